/*
 * A smoke run that asserts nothing: it fails only if launching MainActivity, or three simulated
 * seconds on the main looper, throws.
 */
package com.melravan.ballpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays the Android host. It launches MainActivity through its lifecycle,
 * prints the log on stdout and lets the engine run for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() {
		// Set before the launch so that the activity's earliest log lines are echoed as well.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
