package com.melravan.ballpuzzle;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
