/*
 * Checks the board rules end to end through taps. Each test writes a saved game with Host.save,
 * continues it and plays moves by tapping cells. It then reads the result from getGameMap, the
 * score and level fields and the sprites on the ball layer. setUp resets the statics the
 * activities share, so no test depends on a camera size or sound state that an earlier test left
 * behind.
 */
package com.melravan.ballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melravan.ballpuzzle.util.BallSprite;
import com.melravan.ballpuzzle.util.PraiseSprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Each tapCell runs the clock for a second, so the selection settles before the target tap,
	 * and the move, its clears and its drops finish before the next call.
	 */
	private static void move(BallPuzzleActivity game, int row, int column, int toRow, int toColumn) {
		Host.tapCell(game, row, column);
		Host.tapCell(game, toRow, toColumn);
	}

	/** Moves the ball of map value v to the first free cell it reaches. */
	private static void step(BallPuzzleActivity game, int v) {
		// Cells are indexed 0 to 79 row by row, with row = i / 8 and column = i % 8; for example,
		// index 13 is row 1, column 5.
		int[][] map = game.getGameMap();
		int from = 0;
		// The search has no bound, so the value v must be on the board.
		while (map[from / 8][from % 8] != v)
			from++;
		// Tries each empty cell in order until the origin no longer holds v, so targets the ball
		// cannot reach are passed over. The origin is tapped again for every try because a failed
		// target drops the selection.
		for (int to = 0; map[from / 8][from % 8] == v; to++)
			if (map[to / 8][to % 8] == 0) {
				Host.tapCell(game, from / 8, from % 8);
				Host.tap(game, Host.cellX(to % 8), Host.cellY(to / 8));
			}
		Host.run(1000);
	}

	private static int balls(BallPuzzleActivity game) {
		int n = 0;
		for (int[] row : game.getGameMap())
			for (int v : row)
				n += v > 0 ? 1 : 0;
		return n;
	}

	/** Counts the sprites of a class on the ball layer. */
	private static int sprites(BallPuzzleActivity game, Class<?> type) {
		// Layer 1 of the game scene holds placed balls, previews and praise sprites alike, so the
		// class filter tells them apart.
		IEntity layer = game.game.gameScene.getChildByIndex(1);
		int n = 0;
		for (int i = 0; i < layer.getChildCount(); i++)
			n += type.isInstance(layer.getChildByIndex(i)) ? 1 : 0;
		return n;
	}

	@Test
	public void linesOfFiveClearInAllFourDirections() {
		// Each line has a gap with two balls on either side: row 0, column 7, both diagonals.
		Host.save(1, 1, 10, "11.11..2", "..1....2", "......2.", "3......2", ".3.....2", ".3.....4",
				"...3..4.", "....3.4.", "....4...", "...4....");
		BallPuzzleActivity game = Host.game(false);
		// Every move completes its line at once; because the board ends empty, a move that clears
		// a line must drop no previews.
		move(game, 1, 2, 0, 2);
		move(game, 2, 6, 2, 7);
		move(game, 5, 1, 5, 2);
		move(game, 7, 6, 7, 5);
		assertEquals(0, balls(game));
		// five cleared: no praise
		assertEquals(0, sprites(game, PraiseSprite.class));
	}

	@Test
	public void lineOfFourStaysAndThePreviewsDropIn() {
		Host.save(1, 1, 10, "111.2", "...1");
		BallPuzzleActivity game = Host.game(false);
		// Four 1s in row 0 stay on the board. The five placed balls plus the two previews that
		// easy level 1 drops make seven, and the score stays at 10.
		move(game, 1, 3, 0, 3);
		for (int j = 0; j < 4; j++)
			assertEquals(1, game.getGameMap()[0][j]);
		assertEquals(5 + 2, balls(game));
		assertEquals(10, game.game.score);
	}

	@Test
	public void colourBallJoinsTwoColoursAndSixOrMoreShowPraise() {
		Host.save(1, 1, 10, "...1", "...1", "...1", "...1", "", "...2", "...2", "...2", "...2", "8");
		BallPuzzleActivity game = Host.game(false);
		// The ball of value 8 fills the gap at (4, 3), making one column of nine: four 1s, itself
		// and four 2s.
		move(game, 9, 0, 4, 3);
		assertEquals(1, sprites(game, PraiseSprite.class));
		Host.run(1000);
		assertEquals(0, balls(game));
		assertEquals(10 + 5 * 45, game.game.score);
	}

	@Test
	public void bombClearsItsBlockChainsAndShakesTheCamera() {
		Host.save(1, 1, 10, "", "", "", "...3", "..1", "", "....9", ".....2", "", ".......9");
		BallPuzzleActivity game = Host.game(false);
		Camera camera = game.mCamera;
		// The bomb at (9, 7) goes to (5, 3). The 1 at (4, 2) and the bomb at (6, 4) sit next to
		// that cell, and the second bomb takes the 2 at (7, 5). Four cells are emptied, and only
		// the 3 at (3, 3), two rows up, is left.
		Host.tapCell(game, 9, 7);
		Host.tap(game, Host.cellX(3), Host.cellY(5));
		boolean shaken = false;
		for (int i = 0; i < 60; i++) {
			Host.run(20);
			// Sampled every 20 ms because the shake is brief; 240, 360 is the centre of the 480 ×
			// 720 camera that Host.reset sets.
			shaken |= camera.getCenterX() != 240 || camera.getCenterY() != 360;
		}
		assertTrue(shaken);
		Host.run(1000);
		assertEquals(240, camera.getCenterX(), 0);
		assertEquals(360, camera.getCenterY(), 0);
		assertEquals(1, balls(game));
		assertEquals(3, game.getGameMap()[3][3]);
		assertEquals(10 + 4 * 20, game.game.score);
	}

	@Test
	public void levelRisesAboveTheThresholdWithTheNewLevelsBalls() {
		// Medium level 10 up to 3300; its colours (1-6) and level 11's (1-5) never draw a 7.
		Host.save(2, 10, 3295, "", "", "", "", "...7");
		BallPuzzleActivity game = Host.game(false);
		step(game, 7);
		assertEquals(10, game.currLevel);
		step(game, 7);
		assertEquals(11, game.currLevel);
		// Slot 10 of the medium tables holds level 11's entry, so the tables start with level 1 in
		// slot 0.
		assertEquals(game.mediumBallColor[10], game.game.ballTopColor);
		// A third move lets the new level's previews appear; they are counted as ball sprites that
		// have no board value.
		step(game, 7);
		// Previews: ball sprites not yet on the board.
		assertEquals(game.mediumNextBallNum[10], sprites(game, BallSprite.class) - balls(game));
	}

	@Test
	public void levelStaysAt20() {
		Host.save(1, 20, 11600, "7");
		BallPuzzleActivity game = Host.game(false);
		step(game, 7);
		assertEquals(20, game.currLevel);
	}

	@Test
	public void givingUpKeepsTheTop50AndBestOnlyWhenBeaten() {
		// Fifty scores, from 500 down to 10 in steps of 10, fill the ranking, and the best of 200
		// is below the saved 305.
		StringBuilder rank = new StringBuilder();
		for (int s = 500; s >= 10; s -= 10)
			rank.append(s).append(' ');
		Host.prefs().edit().putString("rankscore", rank.toString()).putInt("best", 200).commit();
		Host.save(1, 1, 305, "1");
		BallPuzzleActivity game = Host.game(false);
		// Child 2 of layer 0 is the give-up button.
		IEntity last = game.game.gameScene.getChildByIndex(0).getChildByIndex(2);
		// 305 goes in after 310 and the last entry, 10, drops out, so the list stays fifty long in
		// descending order.
		String expected = rank.substring(0, rank.length() - 3).replace("310 ", "310 305 ");
		// A second give-up must leave both the ranking and the best untouched.
		for (int i = 0; i < 2; i++) {
			Host.tap(game, last);
			Host.run(1000);
			// The second time the new game's score is 0.
			assertEquals(expected, Host.prefs().getString("rankscore", null));
			assertEquals(305, Host.prefs().getInt("best", 0));
		}
	}

	@Test
	public void touchesOffTheBoardDeselectAndAMenuBlocksTheBoard() {
		Host.save(1, 1, 10, "1");
		BallPuzzleActivity game = Host.game(false);
		// above the board (y < 120) and right of it (column 8)
		float[][] outside = { { 240, 100 }, { 476, 300 } };
		// Each off-board tap drops the selection, so the following tap on (0, 3) moves nothing;
		// 476 is past the board's right edge at 8 + 8 × 58 = 472.
		for (float[] p : outside) {
			Host.tapCell(game, 0, 0);
			Host.tap(game, p[0], p[1]);
			Host.tapCell(game, 0, 3);
			assertEquals(1, game.getGameMap()[0][0]);
		}
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(game.pauseScene, game.game.gameScene.getChildScene());
		// With the pause scene open over the game, cell taps must not reach the board.
		move(game, 0, 0, 0, 3);
		assertEquals(1, game.getGameMap()[0][0]);
		assertEquals(0, game.getGameMap()[0][3]);
	}
}
