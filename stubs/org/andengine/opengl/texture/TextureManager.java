// Stand-in for the game engine's texture manager: no OpenGL, nothing is kept.
package org.andengine.opengl.texture;

public class TextureManager {
	public TextureManager() {
	}
}
