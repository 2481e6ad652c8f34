/*
 * Drives the main menu through its engine buttons, the back key and the dialogs these open. It
 * checks the started intents, the "data" preferences, the Audio log and the atlas images. Buttons
 * are found by their attach order on the scene's second layer, dialogs through Robolectric's
 * latest-dialog record, and list rows by asking each dialog's adapter for views directly. Some
 * tests relaunch the menu with new resource qualifiers to change the display size or language.
 */
package com.melravan.ballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/** The menu's buttons, in the order initButton attaches them. */
	private static final int START = 0, CONTINUE = 1, RANK = 2, MUSIC = 3, EFFECT = 4, HELP = 5, MORE = 6, SHARE = 7;

	@Before
	public void setUp() {
		Host.reset();
	}

	private static IEntity button(MainActivity menu, int index) {
		// Layer 1 of the menu scene holds the eight buttons, and layer 0 holds the background
		// pieces.
		return menu.getEngine().getScene().getChildByIndex(1).getChildByIndex(index);
	}

	/** Taps a button and returns the dialog showing then. */
	private static Dialog tap(MainActivity menu, int index) {
		Host.tap(menu, button(menu, index));
		// This is the last dialog shown in the test, even if the tap opened none.
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog back(MainActivity menu) {
		// Both the down and the up event go through, as they do in a real key press.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return ShadowDialog.getLatestDialog();
	}

	private static View row(Dialog dialog, int list, int position, View recycled) {
		ListView view = dialog.findViewById(list);
		// Passing in a recycled row checks that the adapter resets any view it reuses.
		return view.getAdapter().getView(position, recycled, view);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void assertGame(MainActivity menu, boolean newGame) {
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(BallPuzzleActivity.class.getName(), started.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails.
		assertEquals(newGame, started.getBooleanExtra("newGame", !newGame));
	}

	private static void assertMarketSearch(MainActivity menu) {
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Lowercased so that letter case in the query does not matter.
		assertEquals("market://search?q=pub:samplestudio", started.getDataString().toLowerCase());
	}

	private static String icon(BitmapTextureAtlas atlas) {
		List<IBitmapTextureAtlasSource> sources = atlas.getTextureAtlasSources();
		// Exactly one source: switching an icon must replace its image, not add another.
		assertEquals(1, sources.size());
		return sources.get(0).getAssetPath();
	}

	private static String last() {
		List<String> audio = Host.log("Audio");
		return audio.get(audio.size() - 1);
	}

	private static long clicks() {
		// Counts plays of the button sound only, ignoring the music lines.
		return Host.log("Audio").stream().filter("sound play audio/button.ogg"::equals).count();
	}

	@Test
	public void launchShowsTheMenuAndPlaysMusic() {
		MainActivity menu = Host.menu();
		Scene scene = menu.getEngine().getScene();
		// Child 1 of the background layer is the light, which turns as the engine runs.
		IEntity light = scene.getChildByIndex(0).getChildByIndex(1);
		Host.run(500);
		assertEquals(480, menu.getEngine().getCamera().getWidth(), 0);
		assertEquals(720, menu.getEngine().getCamera().getHeight(), 0);
		assertEquals(4, scene.getChildByIndex(0).getChildCount());
		assertEquals(8, scene.getChildByIndex(1).getChildCount());
		assertNotEquals(0, light.getRotation(), 0);
		assertEquals("gfx/musicon.tex", icon(menu.musicTexture));
		assertEquals("gfx/effecton.tex", icon(menu.effectTexture));
		// The background track is one of two, and either may start.
		assertTrue(Host.log("Audio").get(0).matches("music play audio/back[01]\\.ogg"));
	}

	@Test
	public void startOffersContinueOnlyForASavedGameAndTheGradesStartNewGames() {
		Host.save(2, 5, 90);
		MainActivity menu = Host.menu();
		int[] grades = { R.id.easybutton, R.id.mediumbutton, R.id.hardbutton };
		for (int grade = 1; grade <= 3; grade++) {
			Dialog dialog = tap(menu, START);
			// Only the first round offers continue: choosing a grade writes the grade, level 1 and
			// score 0, which removes the saved game.
			assertEquals(grade == 1, dialog.findViewById(R.id.contbutton).isEnabled());
			dialog.findViewById(grades[grade - 1]).performClick();
			assertFalse(dialog.isShowing());
			assertGame(menu, true);
			assertEquals(grade, Host.prefs().getInt("grade", 0));
			assertEquals(1, Host.prefs().getInt("currLevel", 0));
			assertEquals(0, Host.prefs().getInt("score", -1));
		}
	}

	@Test
	public void continueInTheChoiceDialogGoesOnWithTheSavedGame() {
		Host.save(2, 5, 90);
		MainActivity menu = Host.menu();
		Dialog dialog = tap(menu, START);
		dialog.findViewById(R.id.contbutton).performClick();
		assertFalse(dialog.isShowing());
		assertGame(menu, false);
		// Continue leaves the saved game as it is, so the score is still 90.
		assertEquals(90, Host.prefs().getInt("score", 0));
	}

	@Test
	public void continueButtonWorksOnlyWithASavedScoreCheckedOnResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity menu = controller.get();
		ButtonSprite cont = (ButtonSprite) button(menu, CONTINUE);
		// With nothing saved, the continue button shows tile 2 and a tap on it starts nothing.
		assertEquals(2, cont.getCurrentTileIndex());
		tap(menu, CONTINUE);
		assertNull(shadowOf(menu).getNextStartedActivity());
		Host.save(1, 3, 40);
		// The tile changes only when the menu resumes and reads the saved score again.
		controller.pause().resume();
		assertEquals(0, cont.getCurrentTileIndex());
		tap(menu, CONTINUE);
		assertGame(menu, false);
	}

	@Test
	public void rankButtonListsTheFiftySavedScores() {
		MainActivity menu = Host.menu();
		Dialog dialog = tap(menu, RANK);
		// With no saved ranking the list still has 50 rows, the last of them showing 0.
		assertEquals("0", text(row(dialog, R.id.list, 49, null), R.id.scoretext));
		dialog.findViewById(R.id.closebutton).performClick();
		assertFalse(dialog.isShowing());
		StringBuilder saved = new StringBuilder();
		for (int i = 0; i < 50; i++)
			saved.append(500 - i * 10).append(' ');
		Host.prefs().edit().putString("rankscore", saved.toString()).commit();
		dialog = tap(menu, RANK);
		assertEquals(50, ((ListView) dialog.findViewById(R.id.list)).getAdapter().getCount());
		int[] cups = { R.drawable.gold, R.drawable.silver, R.drawable.copper };
		View row = null;
		for (int i = 0; i < 50; i++) {
			// Reusing the previous row as the recycled view also checks that row 3 hides the cup
			// that row 2 showed.
			row = row(dialog, R.id.list, i, row);
			assertEquals("NO. " + (i + 1), text(row, R.id.ranktext));
			assertEquals("" + (500 - i * 10), text(row, R.id.scoretext));
			View cup = row.findViewById(R.id.cupimage);
			assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, cup.getVisibility());
			if (i < 3)
				assertEquals(cups[i], shadowOf(cup.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void musicButtonSwitchesSavesAndPlaysOrPausesTheMusic() {
		MainActivity menu = Host.menu();
		// Keeps the track name so the pause can be checked against the same track.
		String music = Host.log("Audio").get(0).substring("music play ".length());
		Host.tap(menu, button(menu, MUSIC));
		assertFalse(Host.prefs().getBoolean("music", true));
		assertEquals("gfx/musicoff.tex", icon(menu.musicTexture));
		assertEquals("music pause " + music, last());
		// Cleared so the relaunch with music off can be shown to log nothing.
		ShadowLog.clear();
		menu = Host.menu();
		assertEquals("gfx/musicoff.tex", icon(menu.musicTexture));
		assertTrue(Host.log("Audio").isEmpty());
		Host.tap(menu, button(menu, MUSIC));
		assertTrue(Host.prefs().getBoolean("music", false));
		assertEquals("gfx/musicon.tex", icon(menu.musicTexture));
		assertTrue(last().startsWith("music play audio/back"));
	}

	@Test
	public void effectButtonSwitchesAndSavesTheClickSound() {
		MainActivity menu = Host.menu();
		Host.tap(menu, button(menu, EFFECT));
		// The switching tap clicks only when effects were on before it: this tap clicks, and the
		// one that turns them back on does not.
		assertEquals(1, clicks());
		assertFalse(Host.prefs().getBoolean("effect", true));
		assertEquals("gfx/effectoff.tex", icon(menu.effectTexture));
		// With effects off, the more button's tap adds no click.
		tap(menu, MORE);
		Host.tap(menu, button(menu, EFFECT));
		assertEquals(1, clicks());
		assertTrue(Host.prefs().getBoolean("effect", false));
		assertEquals("gfx/effecton.tex", icon(menu.effectTexture));
		tap(menu, MORE);
		// With effects on again, the more button's tap clicks.
		assertEquals(2, clicks());
	}

	@Test
	public void helpButtonOpensTheHelpDialogAndCloseClosesIt() {
		MainActivity menu = Host.menu();
		Dialog dialog = tap(menu, HELP);
		assertTrue(dialog instanceof HelpDialog && dialog.isShowing());
		dialog.findViewById(R.id.clbutton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreButtonSearchesTheMarketForThePublisher() {
		MainActivity menu = Host.menu();
		tap(menu, MORE);
		assertMarketSearch(menu);
	}

	@Test
	public void shareButtonOffersTheShareText() {
		MainActivity menu = Host.menu();
		tap(menu, SHARE);
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text ends with a newline followed by the app's store page.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://play.google.com/store/apps/details?id=com.melravan.ballpuzzle"));
	}

	@Test
	public void backKeyOpensTheExitDialogWithItsAppsAndButtons() {
		MainActivity menu = Host.menu();
		Dialog dialog = back(menu);
		// Row 1 shows one of the two apps on offer; its title finds the app in MyApp's tables, and
		// the description and the opened link must come from the same index.
		View row = row(dialog, R.id.id_lv_offer, 1, null);
		int app = Arrays.asList(MyApp.appName).indexOf(text(row, R.id.item_title));
		assertEquals(MyApp.appInfo[app], text(row, R.id.item_desc));
		((ListView) dialog.findViewById(R.id.id_lv_offer)).performItemClick(row, 1, 1);
		assertEquals("market://details?id=" + MyApp.intents[app], shadowOf(menu).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		dialog = back(menu);
		dialog.findViewById(R.id.id_btn_more).performClick();
		assertMarketSearch(menu);
		assertFalse(dialog.isShowing());
		dialog = back(menu);
		dialog.findViewById(R.id.id_btn_no).performClick();
		// No closes the dialog and keeps the menu open, while yes finishes the menu.
		assertFalse(dialog.isShowing() || menu.isFinishing());
		back(menu).findViewById(R.id.id_btn_yes).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void exitDialogAlwaysPromotesTwoDifferentApps() {
		MainActivity menu = Host.menu();
		for (int i = 0; i < 100; i++) {
			// A hundred openings give any repeat of one app in both rows a chance to show.
			Dialog dialog = back(menu);
			assertNotEquals(text(row(dialog, R.id.id_lv_offer, 0, null), R.id.item_title),
					text(row(dialog, R.id.id_lv_offer, 1, null), R.id.item_title));
			dialog.findViewById(R.id.id_btn_no).performClick();
		}
	}

	@Test
	public void tallerDisplaysGetTallerCamerasAndTheButtonsFollow() {
		String[] displays = { "w480dp-h800dp", "w480dp-h854dp", "w854dp-h480dp-land" };
		int[] heights = { 800, 854, 854 };
		for (int i = 0; i < 3; i++) {
			// setQualifiers changes the display for the next launch. The camera stays 480 wide and
			// grows in height with the display, and the landscape display gives the same 854 as
			// its portrait twin.
			RuntimeEnvironment.setQualifiers(displays[i]);
			MainActivity menu = Host.menu();
			assertEquals(480, menu.getEngine().getCamera().getWidth(), 0);
			assertEquals(heights[i], menu.getEngine().getCamera().getHeight(), 0);
			Rectangle share = (Rectangle) button(menu, SHARE);
			// The share button's bottom edge stays 5 px above the camera's bottom edge.
			assertEquals(heights[i] - 5, share.getY() + share.getHeight(), 0);
		}
	}

	@Test
	public void chineseSystemsGetTheChineseImages() throws Exception {
		List<String> zh = Arrays.asList("gfx/titlezh.tex", "gfx/start1.tex", "gfx/cont1.tex", "gfx/rank1.tex");
		List<String> en = Arrays.asList("gfx/titleen.tex", "gfx/start.tex", "gfx/cont.tex", "gfx/rank.tex");
		List<String> images = images(Host.menu());
		assertTrue(images.containsAll(en) && Collections.disjoint(images, zh));
		// The zh qualifier switches all four images, and none of the English ones remain.
		RuntimeEnvironment.setQualifiers("zh");
		images = images(Host.menu());
		assertTrue(images.containsAll(zh) && Collections.disjoint(images, en));
	}

	private static List<String> images(MainActivity menu) throws Exception {
		// The atlas field is private, so it is read by reflection.
		Field field = MainActivity.class.getDeclaredField("mBuildableTexture");
		field.setAccessible(true);
		List<String> images = new ArrayList<>();
		for (IBitmapTextureAtlasSource source : ((BuildableBitmapTextureAtlas) field.get(menu)).getTextureAtlas().getTextureAtlasSources())
			images.add(source.getAssetPath());
		return images;
	}
}
