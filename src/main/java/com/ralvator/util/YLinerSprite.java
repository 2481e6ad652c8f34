/*
 * A sprite that bobs vertically around a fixed point. Each frame it sets its position to initX,
 * and to initY plus range times the cosine of a steadily increasing phase. With range at its
 * default of zero it stays where it is. setPhase chooses where in the swing it starts.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class YLinerSprite extends Sprite {
	private float phase;
	private float range;
	private float initX;
	private float initY;

	public YLinerSprite(final float pX, final float pY, final TextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		setInitXY(pX, pY);
	}

	public YLinerSprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final TextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
		setInitXY(pX, pY);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// The phase grows by 0.05 per frame regardless of elapsed time, so one swing takes about
		// 126 frames.
		this.phase += 0.05f;
		// Any setPosition call made from outside is overwritten on the next frame, so to move the
		// sprite, change the centre with setInitXY. Example: initY 100 and range 10 keep y between
		// 90 and 110.
		setPosition(this.initX, (float) (this.initY + (this.range * Math.cos(this.phase))));
	}

	/**
	 * Both constructors call this with the starting position, so the position passed at
	 * construction becomes the centre of the bobbing.
	 */
	public void setInitXY(final float x, final float y) {
		this.initX = x;
		this.initY = y;
	}

	public void setRange(final float r) {
		this.range = r;
	}

	public void setPhase(final float p) {
		this.phase = p;
	}
}
