// Stand-in for the game engine: a plain rectangle entity, kept as data (Sprite builds on it); no drawing.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Entity {
	private final float mWidth;
	private final float mHeight;

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		// The manager is not kept here, while AndEngine builds the rectangle's vertex buffer from
		// it.
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getWidthScaled() {
		return this.mWidth * getScaleX();
	}

	public float getHeightScaled() {
		return this.mHeight * getScaleY();
	}
}
