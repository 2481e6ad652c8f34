// Stand-in for the game engine: the screen orientation a game asks for (no effect here).
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
