// Stand-in for the game engine's atlas builder: a plain shelf packing, tallest sources first, row by row.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BlackPawnTextureAtlasBuilder<S extends IBitmapTextureAtlasSource, A extends BitmapTextureAtlas>
		implements ITextureAtlasBuilder<S, A> {
	private final int mBorderSpacing;
	private final int mSourceSpacing;
	private final int mSourcePadding;

	public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing,
			final int pTextureAtlasSourcePadding) {
		this.mBorderSpacing = pTextureAtlasBorderSpacing;
		this.mSourceSpacing = pTextureAtlasSourceSpacing;
		this.mSourcePadding = pTextureAtlasSourcePadding;
	}

	/** Places every source or none: when one does not fit, nothing is added and the exception names it. */
	@Override
	public void build(final A pTextureAtlas, final List<S> pTextureAtlasSources) throws TextureAtlasBuilderException {
		final List<S> sources = new ArrayList<S>(pTextureAtlasSources);
		Collections.sort(sources, new Comparator<S>() {
			@Override
			public int compare(final S a, final S b) {
				return b.getTextureHeight() - a.getTextureHeight();
			}
		});

		final int right = pTextureAtlas.getWidth() - this.mBorderSpacing;
		final int bottom = pTextureAtlas.getHeight() - this.mBorderSpacing;
		final int[][] positions = new int[sources.size()][];
		int x = this.mBorderSpacing;
		int y = this.mBorderSpacing;
		int shelfHeight = 0;
		for (int i = 0; i < sources.size(); i++) {
			final S source = sources.get(i);
			final int width = source.getTextureWidth() + 2 * this.mSourcePadding;
			final int height = source.getTextureHeight() + 2 * this.mSourcePadding;
			if (x + width > right && x > this.mBorderSpacing) {
				// start a new shelf below the current one
				x = this.mBorderSpacing;
				y += shelfHeight + this.mSourceSpacing;
				shelfHeight = 0;
			}
			if (x + width > right || y + height > bottom) {
				throw new TextureAtlasBuilderException("Could not place " + source.getAssetPath() + " ("
						+ source.getTextureWidth() + "x" + source.getTextureHeight() + ") into the "
						+ pTextureAtlas.getWidth() + "x" + pTextureAtlas.getHeight() + " atlas.");
			}
			positions[i] = new int[] { x + this.mSourcePadding, y + this.mSourcePadding };
			x += width + this.mSourceSpacing;
			shelfHeight = Math.max(shelfHeight, height);
		}

		for (int i = 0; i < sources.size(); i++) {
			pTextureAtlas.addTextureAtlasSource(sources.get(i), positions[i][0], positions[i][1]);
		}
	}
}
