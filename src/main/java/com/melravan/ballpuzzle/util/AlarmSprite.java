/*
 * An animated sprite that only carries a single in-use flag, so callers can mark a sprite as taken
 * or as free for reuse. The sprite itself never reads the flag.
 */
package com.melravan.ballpuzzle.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AlarmSprite extends AnimatedSprite {
	/**
	 * Starts false, so a newly built sprite counts as free until setInUse(true) is called.
	 */
	private boolean inUse;

	public AlarmSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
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
