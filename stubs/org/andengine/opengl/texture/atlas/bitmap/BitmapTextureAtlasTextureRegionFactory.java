// Stand-in for the game engine's texture region factory: no OpenGL; it reads only the asset image's pixel size.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		// The path is not checked here, while AndEngine throws IllegalStateException unless it is
		// empty or ends with a slash, since asset names are appended straight after it.
		sAssetBasePath = pAssetBasePath;
	}

	/** The region is placed in the atlas when the atlas is built. */
	public static TextureRegion createFromAsset(final BuildableBitmapTextureAtlas pTextureAtlas,
			final Context pContext, final String pAssetName) {
		final IBitmapTextureAtlasSource source = loadSource(pContext, pAssetName);
		pTextureAtlas.addTextureAtlasSource(source);
		return new TextureRegion(source.getTextureWidth(), source.getTextureHeight());
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pTextureAtlas, final Context pContext,
			final String pAssetName, final int pX, final int pY) {
		final IBitmapTextureAtlasSource source = loadSource(pContext, pAssetName);
		pTextureAtlas.addTextureAtlasSource(source, pX, pY);
		// The region keeps only the size, while AndEngine's region also records pX, pY as its
		// place in the atlas.
		return new TextureRegion(source.getTextureWidth(), source.getTextureHeight());
	}

	/** The image is cut into pColumns by pRows equal tiles. */
	public static TiledTextureRegion createTiledFromAsset(final BuildableBitmapTextureAtlas pTextureAtlas,
			final Context pContext, final String pAssetName, final int pColumns, final int pRows) {
		final IBitmapTextureAtlasSource source = loadSource(pContext, pAssetName);
		pTextureAtlas.addTextureAtlasSource(source);
		return new TiledTextureRegion((float) source.getTextureWidth() / pColumns,
				(float) source.getTextureHeight() / pRows, pColumns * pRows);
	}

	/** Reads the image size only; a missing or unreadable asset throws IllegalArgumentException. */
	private static IBitmapTextureAtlasSource loadSource(final Context pContext, final String pAssetName) {
		final String path = sAssetBasePath + pAssetName;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Cannot open asset " + path, e);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("Asset is not a readable image: " + path);
		}
		return new AssetSource(path, options.outWidth, options.outHeight);
	}

	private static class AssetSource implements IBitmapTextureAtlasSource {
		private final String mAssetPath;
		private final int mWidth;
		private final int mHeight;

		AssetSource(final String pAssetPath, final int pWidth, final int pHeight) {
			this.mAssetPath = pAssetPath;
			this.mWidth = pWidth;
			this.mHeight = pHeight;
		}

		@Override
		public String getAssetPath() {
			return this.mAssetPath;
		}

		@Override
		public int getTextureWidth() {
			return this.mWidth;
		}

		@Override
		public int getTextureHeight() {
			return this.mHeight;
		}
	}
}
