// Stand-in for the game engine's textures: no OpenGL; sources wait here until build places them in the atlas.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;

public class BuildableBitmapTextureAtlas {
	private final BitmapTextureAtlas mTextureAtlas;
	private final List<IBitmapTextureAtlasSource> mPendingSources = new ArrayList<IBitmapTextureAtlasSource>();

	public BuildableBitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final TextureOptions pTextureOptions) {
		this.mTextureAtlas = new BitmapTextureAtlas(pTextureManager, pWidth, pHeight, pTextureOptions);
	}

	/** The atlas that build fills. */
	public BitmapTextureAtlas getTextureAtlas() {
		return this.mTextureAtlas;
	}

	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource) {
		this.mPendingSources.add(pSource);
	}

	public BuildableBitmapTextureAtlas build(
			final ITextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas> pTextureAtlasBuilder)
			throws ITextureAtlasBuilder.TextureAtlasBuilderException {
		pTextureAtlasBuilder.build(this.mTextureAtlas, this.mPendingSources);
		this.mPendingSources.clear();
		return this;
	}

	public void load() {
		this.mTextureAtlas.load();
	}
}
