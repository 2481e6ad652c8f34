package com.melravan.ballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** The menu's buttons, in the order initButton attaches them. */
	private static IEntity button(MainActivity menu, int index) {
		Scene scene = menu.getEngine().getScene();
		return scene.getChildByIndex(1).getChildByIndex(index);
	}

	@Test
	public void launchShowsTheMenuAndPlaysMusic() {
		MainActivity menu = Host.menu();
		Host.run(500);
		Scene scene = menu.getEngine().getScene();
		assertEquals(480, menu.getEngine().getCamera().getWidth(), 0);
		assertEquals(720, menu.getEngine().getCamera().getHeight(), 0);
		assertEquals(4, scene.getChildByIndex(0).getChildCount());
		assertEquals(8, scene.getChildByIndex(1).getChildCount());
		assertTrue(Host.log("Audio").get(0).matches("music play audio/back[01]\\.ogg"));
	}

	@Test
	public void startButtonOpensTheChoiceDialogAndEasyStartsANewGame() {
		MainActivity menu = Host.menu();
		Host.tap(menu, button(menu, 0));
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		assertFalse(dialog.findViewById(R.id.contbutton).isEnabled());
		((Button) dialog.findViewById(R.id.easybutton)).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(BallPuzzleActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("newGame", false));
		assertEquals(1, Host.prefs().getInt("grade", 0));
	}
}
