// Stand-in for the game engine: a scene shown over another one, as a menu; it behaves as a plain scene here.
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	/**
	 * The camera is not needed: nothing is drawn.
	 */
	public MenuScene(final Camera pCamera) {
	}
}
