// Stand-in for the game engine's textures: no OpenGL; a region keeps the asset's pixel size.
package org.andengine.opengl.texture.region;

public class TextureRegion {
	private final float mWidth;
	private final float mHeight;

	public TextureRegion(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public TextureRegion deepCopy() {
		return new TextureRegion(this.mWidth, this.mHeight);
	}
}
