// Stand-in for the game engine: hears the touches of a scene that no touch area took.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener {
	/**
	 * Returns whether the touch was taken.
	 */
	boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
}
