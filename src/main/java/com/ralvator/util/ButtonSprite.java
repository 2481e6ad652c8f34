/*
 * An animated sprite used as a button: a touch that goes down on it calls buttonAction. That
 * method is empty here, so an override has to supply the button's effect.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * 按钮精灵
 * 
 */
public class ButtonSprite extends AnimatedSprite {
	public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void buttonAction() {

	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		// Only the down action triggers the button. Move and up events still return true, so they
		// count as handled without firing the button again.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			this.buttonAction();
		}
		return true;
	}
}
