// Stand-in for the game engine's textures: no OpenGL; the atlas only lists which assets it holds.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas {
	private final int mWidth;
	private final int mHeight;
	private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	/** The place pX, pY is not kept: nothing reads it. */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pX, final int pY) {
		// There is no bounds check here, while AndEngine throws IllegalArgumentException when the
		// source does not fit inside the atlas at pX, pY.
		this.mSources.add(pSource);
	}

	/** The sources now in the atlas, in the order they were added. */
	public List<IBitmapTextureAtlasSource> getTextureAtlasSources() {
		return Collections.unmodifiableList(this.mSources);
	}

	public void clearTextureAtlasSources() {
		this.mSources.clear();
	}

	/** There is no OpenGL, so there is nothing to upload. */
	public void load() {
	}
}
