// Stand-in for the game engine: an image entity, kept as a rectangle of its size; no drawing. It can be a touch area.
package org.andengine.entity.sprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Rectangle {
	/**
	 * The sprite takes the region's size.
	 */
	public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final TextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
	}

	/**
	 * For subclasses whose image is not a TextureRegion (AnimatedSprite).
	 */
	protected Sprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
	}

	/**
	 * Whether the scene point is on the sprite's unscaled rectangle. The parents' positions are
	 * added to the sprite's own.
	 */
	public boolean contains(final float pX, final float pY) {
		float left = getX();
		float top = getY();
		for (IEntity parent = getParent(); parent != null; parent = parent.getParent()) {
			left += parent.getX();
			top += parent.getY();
		}
		// The scale and rotation of the sprite and its parents are ignored. AndEngine tests the
		// point against the transformed shape, so there a scaled sprite is hit over its scaled
		// size.
		return pX >= left && pX <= left + getWidth() && pY >= top && pY <= top + getHeight();
	}

	/**
	 * Called by a scene this sprite is registered with as a touch area, for touches on it. The
	 * local point is relative to the sprite's top-left corner. Returns whether the touch was
	 * taken; here it is not.
	 */
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		return false;
	}
}
