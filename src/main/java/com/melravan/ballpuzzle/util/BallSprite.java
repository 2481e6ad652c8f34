/*
 * An animated sprite that also carries game state it never reads itself: a pooling flag, a board
 * cell and the points it is worth when cleared. Every setter only stores its value with no range
 * check, so until a caller sets them the flag is false, the cell is 0, 0 and the score is 0.
 */
package com.melravan.ballpuzzle.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Pooled ball like BombSprite: inUse starts false and only callers change it. The tile index is
 * the ball's colour, and row and column are its cell on the board.
 */
public class BallSprite extends AnimatedSprite {
	private boolean inUse;
	private int row;
	private int column;
	private int score;

	public BallSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion,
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

	/**
	 * 设置球所在的单元格
	 * 
	 * @param row
	 *            行
	 * @param column
	 *            列
	 */
	public void setRowColumn(int row, int column) {
		// Only the cell fields change here; the sprite's drawn position is separate and the caller
		// has to move it.
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return this.row;
	}

	public int getColumn() {
		return this.column;
	}

	/**
	 * 设置球被消除时得到的分数
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return this.score;
	}
}
