package com.melravan.ballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void tapMovesABallAlongAPath() {
		Host.save(1, 1, 10, "1.......", "2.......");
		BallPuzzleActivity game = Host.game(false);
		Host.tapCell(game, 0, 0);
		Host.tapCell(game, 0, 5);
		assertEquals(1, game.getGameMap()[0][5]);
		assertNotEquals(1, game.getGameMap()[0][0]);
	}
}
