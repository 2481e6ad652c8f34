/*
 * Stands between the tests and Robolectric. It resets the activities' shared statics, writes saved
 * games into the "data" preferences and launches activities. It also turns scene points and board
 * cells into touch events on the engine's surface view, advances the main looper's clock and
 * collects log messages by tag. The tap helpers run the clock afterwards so that animations and
 * moves finish before the next check.
 */
package com.melravan.ballpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's and the user's part in the tests: launching, touching the engine's surface view,
 * the clock, the "data" preferences and the stand-ins' log lines.
 */
final class Host {
	private Host() {
	}

	/** The statics the activities keep between launches start as on a fresh process. */
	static void reset() {
		// The chained assignments give both activities the same 480 × 720 camera.
		MainActivity.CAMERA_WIDTH = BallPuzzleActivity.CAMERA_WIDTH = 480;
		MainActivity.CAMERA_HEIGHT = BallPuzzleActivity.CAMERA_HEIGHT = 720;
		MainActivity.backMusic = null;
		MainActivity.buttonSound = null;
		MainActivity.musicState = MainActivity.effectState = false;
		// Clears the log as well, so each test's Audio and Ads lines start empty.
		ShadowLog.clear();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	static MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the game as MainActivity does, and lets it load. */
	static BallPuzzleActivity game(boolean newGame) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BallPuzzleActivity.class);
		intent.putExtra("newGame", newGame);
		BallPuzzleActivity game = Robolectric.buildActivity(BallPuzzleActivity.class, intent).setup().get();
		// 100 ms lets the engine make its first updates and finish loading.
		run(100);
		return game;
	}

	/**
	 * Saves a game to continue: rows of 8 characters, '.' empty, '1' to '9' the map value (tile
	 * + 1), missing rows empty.
	 */
	static void save(int grade, int level, int score, String... rows) {
		StringBuilder map = new StringBuilder();
		// Each cell writes its value and a space, 80 cells in row-major order, so save(1, 1, 0,
		// "12") starts "1 2 0 0 ". Characters past the eighth in a row are ignored.
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 8; j++)
				map.append(i < rows.length && j < rows[i].length() && rows[i].charAt(j) != '.' ? rows[i].charAt(j) : '0').append(' ');
		prefs().edit().putInt("grade", grade).putInt("currLevel", level).putInt("score", score)
				.putString("mapdata", map.toString()).commit();
	}

	/** Advances the main looper's clock, so the engine updates about 60 times a second. */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A touch at a point of the scene, given to the surface view in its pixels. */
	static void touch(BaseGameActivity activity, int action, float x, float y) {
		// The menu and the game give their engine surfaces different ids.
		View view = activity.findViewById(activity instanceof MainActivity ? R.id.main_surface : R.id.andengine_surface);
		Camera camera = activity.getEngine().getCamera();
		// Scene to view pixels: px = (x − xMin) × view width / camera width; with a 480-wide
		// camera on a 960 px view, x 240 becomes 480.
		float px = (x - camera.getXMin()) * view.getWidth() / camera.getWidth();
		float py = (y - camera.getYMin()) * view.getHeight() / camera.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, px, py, 0));
	}

	static void tap(BaseGameActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of an entity and lets the button's animation play. */
	static void tap(BaseGameActivity activity, IEntity entity) {
		// Only Rectangle shapes have their size read here; any other entity fails the cast.
		Rectangle shape = (Rectangle) entity;
		float x = shape.getX() + shape.getWidth() / 2, y = shape.getY() + shape.getHeight() / 2;
		// Adds each parent's position to turn the entity's local position into scene coordinates.
		for (IEntity parent = shape.getParent(); parent != null; parent = parent.getParent()) {
			x += parent.getX();
			y += parent.getY();
		}
		tap(activity, x, y);
		run(300);
	}

	static float cellX(int column) {
		// The board's left edge is at 8, cells are 58 wide and 29 is half a cell, so column 3
		// gives 211.
		return 8 + column * 58 + 29;
	}

	static float cellY(int row) {
		// The board starts at y 120, so row 4 gives 120 + 232 + 29 = 381.
		return 120 + row * 58 + 29;
	}

	static void tapCell(BallPuzzleActivity game, int row, int column) {
		tap(game, cellX(column), cellY(row));
		// One second lets any move, clear and drop that the tap starts finish.
		run(1000);
	}

	/** The messages logged under a tag, e.g. "Audio" by the sound stand-in. */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
