/*
 * Drives the game activity as the player and the host would. It writes saves, launches with the
 * newGame extra, taps cells, buttons and the back key, and runs the clock. It then reads the
 * board, the HUD digit sprites, the ball layer, the preferences and the Audio and Ads log lines.
 * Helpers map cells to sprite positions and HUD fields to numbers, and gameOver builds a board
 * that fills up after one move so the end-of-game tests can share it.
 */
package com.melravan.ballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** The first digit sprites of the HUD's level, score and best numbers in layer 0. */
	private static final int LEVEL = 7, SCORE = 9, BEST = 15;
	/** Buttons: home and last in layer 0; resume and menu of the pause menu; replay, menu, share of the over menu. */
	private static final int HOME = 1, LAST = 2, RESUME = 2, MENU = 3, REPLAY = 16, OVER_MENU = 17, SHARE = 18;
	/**
	 * Ten rows of eight zeros: the board string that an empty game saves.
	 */
	private static final String EMPTY = "0 ".repeat(80);

	@Before
	public void setUp() {
		Host.reset();
	}

	/** Launches the game as MainActivity does, without letting the engine run. */
	private static ActivityController<BallPuzzleActivity> launch(boolean newGame) {
		// Unlike Host.game it skips run, so the test sees the activity before the engine's first
		// updates.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BallPuzzleActivity.class);
		return Robolectric.buildActivity(BallPuzzleActivity.class, intent.putExtra("newGame", newGame)).setup();
	}

	private static IEntity layer(BallPuzzleActivity game, int index) {
		return game.game.gameScene.getChildByIndex(index);
	}

	/** The number a HUD field shows: its visible digits, read left to right. */
	private static int hud(BallPuzzleActivity game, int first, int length) {
		// Hidden digits are skipped, so visible digits 2, 6, 0 read as 2, then 26, then 260.
		int number = 0;
		for (int i = first; i < first + length; i++) {
			AnimatedSprite digit = (AnimatedSprite) layer(game, 0).getChildByIndex(i);
			if (digit.isVisible())
				number = number * 10 + digit.getCurrentTileIndex();
		}
		return number;
	}

	private static int balls(BallPuzzleActivity game) {
		int count = 0;
		for (int[] row : game.getGameMap())
			for (int cell : row)
				count += cell == 0 ? 0 : 1;
		return count;
	}

	/** The board as "mapdata" holds it. */
	private static String board(BallPuzzleActivity game) {
		StringBuilder map = new StringBuilder();
		for (int[] row : game.getGameMap())
			for (int cell : row)
				map.append(cell).append(' ');
		return map.toString();
	}

	/** The ball sprite standing on a cell. */
	private static IEntity ballAt(BallPuzzleActivity game, int row, int column) {
		// A cell's top-left corner is at 8 + column × 58, 120 + row × 58, so (2, 1) is at 66, 236.
		// The loop has no bound of its own, so the cell must hold a sprite.
		for (int i = 0; ; i++) {
			IEntity ball = layer(game, 1).getChildByIndex(i);
			if (ball.getX() == 8 + column * 58 && ball.getY() == 120 + row * 58)
				return ball;
		}
	}

	private static AnimatedSprite alarm(BallPuzzleActivity game) {
		// In these tests, tile 0 marks a target the ball cannot reach and tile 1 a target it can
		// reach.
		return (AnimatedSprite) layer(game, 2).getChildByIndex(0);
	}

	private static void back(BallPuzzleActivity game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(100);
	}

	private static List<String> music() {
		List<String> lines = new ArrayList<>();
		// The track name is dropped so that either background track compares equal.
		for (String line : Host.log("Audio"))
			if (line.startsWith("music"))
				lines.add(line.replaceAll(" audio/back.\\.ogg", ""));
		return lines;
	}

	/**
	 * A full board of colours 4 to 7 with no line, but for a ball of colour 1 at (0,0) and two
	 * empty cells next to it; moving the ball leaves two cells for the two new balls.
	 */
	private static BallPuzzleActivity gameOver() {
		String[] rows = new String[10];
		for (int i = 0; i < 10; i++) {
			StringBuilder row = new StringBuilder(i == 0 ? "1.." : "");
			// Cells take values 4 to 7 from (i + 2j) % 4. Neighbours in a row differ by 2, in a
			// column by 1, and diagonally by 3 or 1, so no two equal balls touch; row 1, for
			// example, is 57575757.
			for (int j = row.length(); j < 8; j++)
				row.append((char) ('4' + (i + 2 * j) % 4));
			rows[i] = row.toString();
		}
		Host.save(1, 1, 100, rows);
		// A best of 60 is below the score of 100, so the end of the game must raise it.
		Host.prefs().edit().putInt("best", 60).commit();
		BallPuzzleActivity game = Host.game(false);
		Host.tapCell(game, 0, 0);
		Host.tapCell(game, 0, 2);
		// The move fills the board, and four seconds cover the drop and the appearance of the over
		// menu.
		Host.run(4000);
		return game;
	}

	@Test
	public void newGameStartsEmptyAndDropsTheFirstPreviewsIn() {
		// A new game ignores the saved board, but it takes the grade from the preferences and
		// shows the best from "best".
		Host.save(2, 1, 0, "12121212", "21212121");
		Host.prefs().edit().putInt("best", 345).commit();
		BallPuzzleActivity game = launch(true).get();
		assertEquals(0, balls(game));
		assertEquals(2, game.grade);
		assertEquals(1, hud(game, LEVEL, 2));
		assertEquals(0, hud(game, SCORE, 6));
		assertEquals(345, hud(game, BEST, 6));
		// Before any engine update the board is empty and the loading image still shows; 100 ms
		// later the previews have dropped in and the image is gone.
		assertEquals(View.VISIBLE, game.findViewById(R.id.loadingImage).getVisibility());
		Host.run(100);
		assertEquals(game.getNextBallNum(), balls(game));
		assertEquals(View.GONE, game.findViewById(R.id.loadingImage).getVisibility());
		assertEquals(2, game.game.gameState);
	}

	@Test
	public void continueLoadsTheSavedGameAndKeepsThePreviews() {
		Host.save(3, 4, 260, "12", "3.4", ".....9");
		BallPuzzleActivity game = Host.game(false);
		// The board reloads exactly: the save string rebuilt from the map equals the stored one.
		assertEquals(Host.prefs().getString("mapdata", null), board(game));
		assertEquals(3, game.grade);
		assertEquals(4, game.currLevel);
		assertEquals(260, game.game.score);
		assertEquals(4, hud(game, LEVEL, 2));
		assertEquals(260, hud(game, SCORE, 6));
		// Five placed balls plus the waiting previews, which are also sprites on the layer.
		assertEquals(5 + game.getNextBallNum(), layer(game, 1).getChildCount());
	}

	@Test
	public void tapSelectsAndMovesAlongThePathOrShowsTheAlarm() {
		// (9, 7) is walled in by the 7 at (9, 6) and the 6 at (8, 7), and the 6 at (1, 0) blocks
		// the straight way down from (0, 0) to (2, 0).
		Host.save(2, 1, 10, "1.5", "6.7", "..5", "", "", "", "", "", ".......6", "......7.");
		BallPuzzleActivity game = Host.game(false);
		IEntity ball = ballAt(game, 0, 0);
		Host.tapCell(game, 0, 0);
		Host.touch(game, MotionEvent.ACTION_DOWN, Host.cellX(7), Host.cellY(9));
		assertTrue(alarm(game).isVisible());
		assertEquals(0, alarm(game).getCurrentTileIndex());
		Host.touch(game, MotionEvent.ACTION_UP, Host.cellX(7), Host.cellY(9));
		// The failed target dropped the selection, so tapping (2, 0) now moves nothing.
		Host.tapCell(game, 2, 0);
		assertEquals(0, game.getGameMap()[2][0]);

		Host.tapCell(game, 0, 0);
		Host.tap(game, Host.cellX(0), Host.cellY(2));
		List<String> seen = new ArrayList<>();
		float lastX = 8, lastY = 120;
		// The way to (2, 0) runs right to x 66, down to y 236 and back left to x 8, one 58 px cell
		// at a time.
		for (int i = 0; i < 30; i++) {
			Host.run(16);
			float x = ball.getX(), y = ball.getY();
			// on the way round the wall, a slide of at most 16 px a frame
			assertTrue(x + "," + y, (y == 120 && x <= 66 || x == 66 && y <= 236 || y == 236 && x <= 66)
					&& Math.abs(x - lastX) + Math.abs(y - lastY) <= 16);
			seen.add(x + "," + y);
			lastX = x;
			lastY = y;
		}
		assertTrue(seen.toString(), seen.containsAll(List.of("66.0,120.0", "66.0,236.0", "8.0,236.0")));
		Host.run(1000);
		assertEquals(1, game.getGameMap()[2][0]);
		assertEquals(15, game.game.score);
		// Seven placed balls plus two that dropped in, with two more previews waiting on the
		// layer.
		assertEquals(7 + 2, balls(game));
		assertEquals(7 + 2 + 2, layer(game, 1).getChildCount());
	}

	@Test
	public void dragFollowsTheFingerAndMovesOnRelease() {
		Host.save(3, 1, 10, "1", "", "", "", "", "", "", "", ".......6", "......7.");
		BallPuzzleActivity game = Host.game(false);
		IEntity ball = ballAt(game, 0, 0);
		Host.touch(game, MotionEvent.ACTION_DOWN, Host.cellX(0), Host.cellY(0));
		Host.touch(game, MotionEvent.ACTION_MOVE, 200, 380);
		// The ball is centred under the finger, half of a 58 px cell away: 200 − 29 = 171 and 380
		// − 29 = 351.
		assertEquals(171, ball.getX(), 0);
		assertEquals(351, ball.getY(), 0);
		// The point (200, 380) lies over row 4, column 3, which the ball can reach, so the tile is
		// 1; over the walled-in (9, 7) it turns to 0.
		assertEquals(1, alarm(game).getCurrentTileIndex());
		Host.touch(game, MotionEvent.ACTION_MOVE, Host.cellX(7), Host.cellY(9));
		assertEquals(0, alarm(game).getCurrentTileIndex());
		// y 110 is above the board, so this release cancels the drag and the ball slides back to
		// its own cell.
		Host.touch(game, MotionEvent.ACTION_UP, 240, 110);
		Host.run(500);
		assertEquals(8, ball.getX(), 0);
		assertEquals(120, ball.getY(), 0);
		assertEquals(1, game.getGameMap()[0][0]);

		Host.touch(game, MotionEvent.ACTION_DOWN, Host.cellX(0), Host.cellY(0));
		Host.touch(game, MotionEvent.ACTION_MOVE, 200, 380);
		Host.touch(game, MotionEvent.ACTION_UP, 200, 380);
		Host.run(1000);
		assertEquals(1, game.getGameMap()[4][3]);
		assertEquals(20, game.game.score);
	}

	@Test
	public void aLineOfFiveIsClearedAndScored() {
		Host.save(1, 1, 10, "1111", "....1");
		BallPuzzleActivity game = Host.game(false);
		Host.tapCell(game, 1, 4);
		Host.tapCell(game, 0, 4);
		Host.run(1000);
		assertEquals(0, balls(game));
		assertEquals(85, hud(game, SCORE, 6));
	}

	@Test
	public void pauseMenuResumesOrSavesAndReturns() {
		// The menu is launched first, as in the app, so the game has the menu's music to pause and
		// play.
		Host.menu();
		Host.save(2, 3, 10, "1");
		BallPuzzleActivity game = Host.game(false);
		Scene scene = game.game.gameScene;
		Host.tap(game, layer(game, 0).getChildByIndex(HOME));
		assertSame(game.pauseScene, scene.getChildScene());
		assertEquals("music pause", music().get(music().size() - 1));
		Host.tap(game, game.pauseScene.getChildByIndex(RESUME));
		assertFalse(scene.hasChildScene());
		assertEquals("music play", music().get(music().size() - 1));
		Host.tapCell(game, 0, 0);
		Host.tapCell(game, 0, 5);
		assertEquals(1, game.getGameMap()[0][5]);

		back(game);
		assertSame(game.pauseScene, scene.getChildScene());
		assertEquals("music pause", music().get(music().size() - 1));
		// The preferences are cleared so the values read below can only come from the save the
		// menu button makes.
		Host.prefs().edit().clear().commit();
		Host.tap(game, game.pauseScene.getChildByIndex(MENU));
		assertEquals(board(game), Host.prefs().getString("mapdata", null));
		assertEquals(2, Host.prefs().getInt("grade", 0));
		assertEquals(3, Host.prefs().getInt("currLevel", 0));
		// The score is 15, not the saved 10, because the move made after resuming raised it.
		assertEquals(15, Host.prefs().getInt("score", 0));
		assertTrue(game.isFinishing());

		// Back while the game still loads, before its scene is made, is taken and opens nothing.
		BallPuzzleActivity loading = Robolectric.buildActivity(BallPuzzleActivity.class).get();
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void giveUpSavesTheRankingAndStartsANewGame() {
		Host.save(1, 3, 120, "12", "21");
		Host.prefs().edit().putInt("best", 50).commit();
		BallPuzzleActivity game = Host.game(false);
		Host.tap(game, layer(game, 0).getChildByIndex(LAST));
		// Two seconds cover the give-up and the first drop of the new game.
		Host.run(2000);
		assertEquals(120, Host.prefs().getInt("best", 0));
		// The ranking had no saved scores, so 120 leads and forty-nine zeros follow.
		assertEquals("120 " + "0 ".repeat(49), Host.prefs().getString("rankscore", null));
		assertEquals(0, Host.prefs().getInt("score", -1));
		assertEquals(1, Host.prefs().getInt("currLevel", 0));
		assertEquals(EMPTY, Host.prefs().getString("mapdata", null));
		assertEquals(2, game.game.gameState);
		assertEquals(1, hud(game, LEVEL, 2));
		assertEquals(0, hud(game, SCORE, 6));
		assertEquals(game.getNextBallNum(), balls(game));
	}

	@Test
	public void gameOverShowsTheOverMenuThenShareAndReplay() {
		BallPuzzleActivity game = gameOver();
		assertSame(game.overScene, game.game.gameScene.getChildScene());
		assertEquals(0, balls(game));
		// The over menu shows the finished score and the best as it stood before, 60, while the
		// preferences already hold 100.
		assertEquals(100, game.scoreString.getNumber());
		assertEquals(60, game.bestScoreString.getNumber());
		assertEquals(100, Host.prefs().getInt("best", 0));
		assertEquals("100 " + "0 ".repeat(49), Host.prefs().getString("rankscore", null));
		assertEquals(0, Host.prefs().getInt("score", -1));
		assertEquals(EMPTY, Host.prefs().getString("mapdata", null));
		assertTrue(Host.log("Ads").contains("interstitial show"));

		Host.tap(game, game.overScene.getChildByIndex(SHARE));
		Host.run(100);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" 100 "));

		Host.tap(game, game.overScene.getChildByIndex(REPLAY));
		Host.run(100);
		assertFalse(game.game.gameScene.hasChildScene());
		assertEquals(2, game.game.gameState);
		assertEquals(game.getNextBallNum(), balls(game));
	}

	@Test
	public void overMenuReturnsWithoutSavingTheFinishedGame() {
		BallPuzzleActivity game = gameOver();
		Host.tap(game, game.overScene.getChildByIndex(OVER_MENU));
		// The over menu finishes the activity without writing the finished board back, so the
		// cleared save stays.
		assertTrue(game.isFinishing());
		assertEquals(0, Host.prefs().getInt("score", -1));
		assertEquals(EMPTY, Host.prefs().getString("mapdata", null));
	}

	@Test
	public void adsBannerOnTallScreensAndInterstitialsOnStartPauseResumeLevelUp() {
		Host.save(1, 1, 160, "1");
		BallPuzzleActivity game = Host.game(false);
		// At 720 high the content view holds only the engine surface; at 800, set before the next
		// launch, a banner AdView is added as its second child.
		assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
		Host.tap(game, layer(game, 0).getChildByIndex(HOME));
		Host.tap(game, game.pauseScene.getChildByIndex(RESUME));
		back(game);
		Host.tap(game, game.pauseScene.getChildByIndex(RESUME));
		Host.tapCell(game, 0, 0);
		Host.tapCell(game, 0, 5);
		assertEquals(2, game.currLevel);
		String load = "interstitial load", show = "interstitial show";
		// This whole sequence must log exactly three load-and-show pairs.
		assertEquals(List.of(load, show, load, show, load, show), Host.log("Ads"));

		// Host.reset sets the height back to 720 before the next test.
		MainActivity.CAMERA_HEIGHT = 800;
		BallPuzzleActivity tall = Host.game(true);
		assertTrue(((ViewGroup) tall.findViewById(android.R.id.content)).getChildAt(1) instanceof AdView);
		assertTrue(Host.log("Ads").contains("banner load"));
	}

	@Test
	public void musicPausesInTheBackgroundAndPlaysOnReturn() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		menu.pause();
		ActivityController<BallPuzzleActivity> game = launch(true);
		game.pause();
		game.resume();
		game.pause();
		menu.resume();
		menu.pause();
		// With music switched off, the last two resumes must log nothing.
		MainActivity.musicState = false;
		game.resume();
		menu.resume();
		String play = "music play", pause = "music pause";
		// Each resume of either activity plays and each pause pauses, so the eight lines
		// alternate.
		assertEquals(List.of(play, pause, play, pause, play, pause, play, pause), music());
	}
}
