// Stand-in for the game engine's texture sources: an asset image with its pixel size.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	/** The asset path as opened, e.g. "gfx/mainbg.tex". */
	String getAssetPath();

	int getTextureWidth();

	int getTextureHeight();
}
