// Stand-in for the game engine's texture options: no OpenGL, the option has no effect.
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
