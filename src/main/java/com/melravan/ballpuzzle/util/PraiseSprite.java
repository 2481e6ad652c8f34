/*
 * A praise sprite that floats up and fades out once its score state is set to rising. Each frame
 * it moves up one pixel and lowers its alpha by 0.01. When alpha reaches zero it detaches itself
 * and clears its in-use flag through the activity's update thread. In the default state it stays
 * still. The type is only stored for callers.
 */
package com.melravan.ballpuzzle.util;

import android.opengl.GLES20;

import com.melravan.ballpuzzle.BallPuzzleActivity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class PraiseSprite extends Sprite {
	public static final int SCORE_NORMAL = 1; // 默认状态
	public static final int SCORE_UP = 2; // 上升状态
	private int scoreState; // 分数状态
	private boolean inUse;
	/**
	 * Not read in this class; it is only handed back through getType.
	 */
	private int type;
	private BallPuzzleActivity cnx;

	public PraiseSprite(float pX, float pY, TextureRegion pTextureRegion, BallPuzzleActivity cnx,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		this.cnx = cnx;
		// Alpha blending is what lets the per-frame drop in alpha show on screen as a fade.
		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (scoreState == PraiseSprite.SCORE_UP) {
			// The steps are fixed per frame and not scaled by pSecondsElapsed. Starting from alpha
			// 1, about 100 frames pass before alpha reaches zero, and by then the sprite has risen
			// about 100 pixels.
			setPosition(getX(), getY() - 1);
			setAlpha(getAlpha() - 0.01f);
			if (getAlpha() <= 0) {
				// Detachment is posted to the update thread rather than done inline during this
				// entity's own update.
				cnx.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachSelf();
						// Clearing the flag makes the sprite available again, but scoreState and
						// alpha are left unchanged. A caller reusing it must reset both, or it
						// will detach again as soon as it updates.
						setInUse(false);
					}
				});
			}
		}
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

	/**
	 * 设置分数状态
	 * 
	 * @param state
	 *            1:默认状态 2:上升状态
	 */
	public void setScoreState(int state) {
		this.scoreState = state;
	}

	/**
	 * 分数状态
	 */
	public int getScoreState() {
		return this.scoreState;
	}

	/**
	 * 设置赞扬信息的类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
}
