/*
 * An animated sprite with an in-use flag, built the same way as the alarm sprite. It adds a second
 * constructor that sets the drawn width and height explicitly instead of taking them from the
 * texture region. The flag is only stored here and handed back to callers.
 */
package com.melravan.ballpuzzle.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BombSprite extends AnimatedSprite {
	/**
	 * Defaults to false, so a new bomb reads as free until it is marked as taken.
	 */
	private boolean inUse;

	public BombSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * Takes a concrete TiledTextureRegion rather than the interface, and stretches the frames to
	 * pWidth by pHeight.
	 */
	public BombSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * 设置正在使用状态
	 * 
	 * @param inUse
	 *            true:正在使用中 false:等待使用
	 */
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	/**
	 * 是否在使用状态
	 */
	public boolean isInUse() {
		return this.inUse;
	}

}
