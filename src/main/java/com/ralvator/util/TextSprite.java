/*
 * Shows a non-negative integer as a row of fixed-width digit sprites, one AnimatedSprite per digit
 * slot. Each slot's tile index is the digit value. setNumber hides the unused leading slots and
 * sets the frames, then adjustPositon lays out the visible digits from the stored origin. The
 * digits are either left-aligned or, when centred, shifted right by half the width of the hidden
 * slots. The sprites are only drawn once one of the attach methods has added them to the scene or
 * a layer.
 */
package com.ralvator.util;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class TextSprite {
	private AnimatedSprite[] texts;
	private int number;
	private int length;
	private float height;
	private float width;
	private float textWidth;
	private Scene scene;
	private float x;
	private float y;
	private boolean center_show;

	/**
	 * The given width is split evenly among the slots. For example, a width of 120 with length 4
	 * gives 30 per digit, and each digit is stretched to that width and the given height.
	 */
	public TextSprite(final int length, final float width, final float height, final boolean center,
			final TiledTextureRegion pTiledTextureRegion, final Scene scene, final BaseGameActivity context) {
		this.length = length;
		this.height = height;
		this.width = width;
		this.scene = scene;
		this.x = 0;
		this.y = 0;
		this.textWidth = width / length;
		this.texts = new AnimatedSprite[length];
		for (int i = 0; i < this.texts.length; i++) {
			this.texts[i] = new AnimatedSprite(0, 0, this.textWidth, height, pTiledTextureRegion.deepCopy(),
					context.getVertexBufferObjectManager());
		}
		this.center_show = center;
		setNumber(0);
	}

	/**
	 * Here the slot size comes from the region's reported size, and the total width is that size
	 * times length. For a region 20 wide and length 5, the row is 100 wide.
	 */
	public TextSprite(final int length, final boolean center, final TiledTextureRegion pTiledTextureRegion,
			final Scene scene, final BaseGameActivity context) {
		this.length = length;
		this.height = pTiledTextureRegion.getHeight();
		this.width = pTiledTextureRegion.getWidth();
		this.scene = scene;
		this.x = 0;
		this.y = 0;
		this.textWidth = this.width;
		this.width = this.textWidth * length;
		this.texts = new AnimatedSprite[length];
		for (int i = 0; i < this.texts.length; i++) {
			this.texts[i] = new AnimatedSprite(0, 0, this.textWidth, this.height, pTiledTextureRegion.deepCopy(),
					context.getVertexBufferObjectManager());
		}
		this.center_show = center;
		setNumber(0);
	}

	/**
	 * Counts the hidden leading slots as last, then places each slot from there onward so the
	 * first visible digit sits at x. Centring adds half the hidden width. Example: length 5,
	 * number 42 and slot width 20 give last = 3, so the centred start is x + 30 and the digits sit
	 * at x + 30 and x + 50.
	 */
	private void adjustPositon() {
		int last = 0;
		if (this.center_show) {
			int i = 0;
			for (; i < this.texts.length; i++) {
				if (this.texts[i].isVisible()) {
					break;
				} else {
					last++;
				}
			}
			float offset_x = this.x + last * this.textWidth / 2;
			for (i = last; i < this.length; i++) {
				this.texts[i].setPosition((i - last) * this.textWidth + offset_x, this.y);
			}
		} else {
			int i = 0;
			for (; i < this.texts.length; i++) {
				if (this.texts[i].isVisible()) {
					break;
				} else {
					last++;
				}
			}
			for (i = last; i < this.texts.length; i++) {
				this.texts[i].setPosition(this.x + (i - last) * this.textWidth, this.y);
			}
		}
	}

	/**
	 * A negative number, or one with more digits than slots, is replaced by 0. With length 3, 1000
	 * fails the check against 10^3 and shows as 0. Zero still shows one digit, because
	 * String.valueOf gives "0".
	 */
	public void setNumber(final int num) {
		this.number = num;
		if (this.number < 0 || this.number >= Math.pow(10, this.length)) {
			this.number = 0;
		}
		String numString = String.valueOf(this.number);
		int strLen = numString.length();
		int i = 0;
		for (; i < this.length - strLen; i++) {
			this.texts[i].setVisible(false);
		}
		int index = 0;
		for (i = this.length - strLen; i < this.length; i++) {
			this.texts[i].setVisible(true);
			// Each character is parsed back to its digit value and used directly as the tile
			// index, so the region's frames must be ordered 0 to 9.
			this.texts[i].setCurrentTileIndex(Integer.parseInt(String.valueOf(numString.charAt(index))));
			index++;
		}
		adjustPositon();
	}

	/**
	 * Changing the alignment lays out the current digits again straight away.
	 */
	public void setCenter_Show(final boolean center) {
		this.center_show = center;
		adjustPositon();
	}

	/**
	 * Attaches every slot, hidden ones included, to the scene's child at index layer, so that
	 * child must already exist.
	 */
	public void attach(final int layer) {
		for (int i = 0; i < this.texts.length; i++) {
			this.scene.getChildByIndex(layer).attachChild(this.texts[i]);
		}
	}

	public void attach() {
		for (int i = 0; i < this.texts.length; i++) {
			this.scene.attachChild(this.texts[i]);
		}
	}

	/**
	 * Number and position are kept after detaching, so the row can be attached again unchanged.
	 */
	public void detachSelf() {
		for (int i = 0; i < this.texts.length; i++) {
			this.texts[i].detachSelf();
		}
	}

	public void setPosition(final float x, final float y) {
		this.x = x;
		this.y = y;
		adjustPositon();
	}

	public int getNumber() {
		return this.number;
	}

	public float getY() {
		return this.y;
	}

	/**
	 * The full row width fixed at construction, not the width of the digits currently visible.
	 */
	public float getWidth() {
		return this.width;
	}
}
