/*
 * Checks AStart's getResultPath on 10 by 8 boards built from text: steps verifies each path and
 * counts its moves. One test wants the shortest way round a wall, the other an empty path to a
 * sealed cell and then a normal one from the same finder.
 */
package com.ralvator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class AStartTest {
	/** The board as the game passes it: rows of 8, '#' a ball (blocked). */
	private static int[][] map(String... rows) {
		// Always 10 by 8; rows not given stay free.
		int[][] map = new int[10][8];
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < 8; j++)
				map[i][j] = rows[i].charAt(j) == '#' ? 1 : 0;
		return map;
	}

	/** Checks the path runs from start to end one free neighbour cell a step; returns the steps. */
	private static int steps(List<Node> path, int[][] map, int sx, int sy, int ex, int ey) {
		assertEquals(sx * 8 + sy, path.get(0).getX() * 8 + path.get(0).getY());
		Node end = path.get(path.size() - 1);
		assertEquals(ex * 8 + ey, end.getX() * 8 + end.getY());
		for (int i = 1; i < path.size(); i++) {
			Node a = path.get(i - 1), b = path.get(i);
			assertEquals(1, Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()));
			// The start cell is not checked, and in both tests it holds a ball.
			assertEquals(0, map[b.getX()][b.getY()]);
		}
		return path.size() - 1;
	}

	@Test
	public void pathGoesAroundBallsTheShortestWay() {
		// A wall down column 3 with a near gap in row 4 and a far one in row 9.
		int[][] map = map("#..#....", "...#....", "...#....", "...#....", "........",
				"...#....", "...#....", "...#....", "...#....", "........");
		// Through the row 4 gap it is down 4, right 7 and up 4, which makes 15; through row 9 it
		// would be 25.
		assertEquals(15, steps(new AStart(10, 8).getResultPath(map, 0, 0, 0, 7), map, 0, 0, 0, 7));
	}

	@Test
	public void pathIsEmptyWhenTheEndIsWalledOffAndTheFinderIsReused() {
		int[][] map = map("#.......", "........", "........", "........", "........",
				"........", "........", "......##", "......#.", "......#.");
		AStart star = new AStart(10, 8);
		// (9,7) and (8,7) are shut in by the balls at (7,6), (7,7), (8,6) and (9,6).
		assertTrue(star.getResultPath(map, 0, 0, 9, 7).isEmpty());
		// The game keeps one finder: the next search starts afresh.
		assertEquals(14, steps(star.getResultPath(map, 0, 0, 9, 5), map, 0, 0, 9, 5));
	}
}
