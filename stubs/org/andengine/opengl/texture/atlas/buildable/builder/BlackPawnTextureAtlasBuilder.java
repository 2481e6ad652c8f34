// Stand-in for the game engine's atlas builder: hands every pending source to the atlas; no packing.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.List;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BlackPawnTextureAtlasBuilder<S extends IBitmapTextureAtlasSource, A extends BitmapTextureAtlas>
		implements ITextureAtlasBuilder<S, A> {
	/** The spacings are taken and not kept: nothing reads where a source sits. */
	public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing,
			final int pTextureAtlasSourcePadding) {
	}

	@Override
	public void build(final A pTextureAtlas, final List<S> pTextureAtlasSources) throws TextureAtlasBuilderException {
		for (final S source : pTextureAtlasSources) {
			// This never throws, while AndEngine throws TextureAtlasBuilderException when the
			// sources do not fit.
			pTextureAtlas.addTextureAtlasSource(source, 0, 0);
		}
	}
}
