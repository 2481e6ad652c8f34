/*
 * Adds no behaviour to BitmapTextureAtlas: the constructor hands the texture manager, width,
 * height and options straight to the superclass, so everything else is the inherited atlas.
 */
package com.ralvator.util;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * A small atlas whose sources can be cleared and drawn again in place, as the music and effect
 * icons are; the space a source does not cover stays transparent.
 */
public class TransparentBitmapTextureAtlas extends BitmapTextureAtlas {
	public TransparentBitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth,
			final int pHeight, final TextureOptions pTextureOptions) {
		super(pTextureManager, pWidth, pHeight, pTextureOptions);
	}
}
