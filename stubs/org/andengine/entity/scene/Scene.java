// Stand-in for the game engine: the root of an entity tree, with update handlers, touch areas
// and a child scene shown over it.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Sprite> mTouchAreas = new ArrayList<Sprite>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private Sprite mBoundTouchArea;
	private Scene mChildScene;
	/** No effect: there is no drawing. */
	public void setBackgroundEnabled(final boolean pEnabled) {
	}

	// ===========================================================
	// Child scene
	// ===========================================================

	/**
	 * The child scene is shown over this one: it is updated after this scene and gets touches
	 * first.
	 */
	public void setChildScene(final Scene pChildScene) {
		this.mChildScene = pChildScene;
	}

	public Scene getChildScene() {
		return this.mChildScene;
	}

	public boolean hasChildScene() {
		return this.mChildScene != null;
	}

	public void clearChildScene() {
		this.mChildScene = null;
	}

	// ===========================================================
	// Updates
	// ===========================================================

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	/**
	 * The update handlers first, then the entities (modifiers and children), then the child
	 * scene.
	 */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
		if (this.mChildScene != null) {
			this.mChildScene.onUpdate(pSecondsElapsed);
		}
	}

	// ===========================================================
	// Touch
	// ===========================================================

	/**
	 * A touch area is asked about touches on it, whether it is visible or not, and whether it is
	 * attached or not.
	 */
	public void registerTouchArea(final Sprite pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/**
	 * When enabled, the touch area that takes a down also gets the moves and the up that follow,
	 * wherever they are.
	 */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	/**
	 * A touch in scene coordinates goes to the child scene first. If that does not take it, it
	 * goes to the touch area that the down was bound to, if any; otherwise to the touch areas
	 * under it, the last registered first. The first one to take it (onAreaTouched returns true)
	 * ends the search. A touch no area took goes to the scene touch listener. Returns whether the
	 * touch was taken.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (this.mChildScene != null && this.mChildScene.onSceneTouchEvent(pSceneTouchEvent)) {
			return true;
		}

		final int action = pSceneTouchEvent.getAction();
		if (action == TouchEvent.ACTION_DOWN) {
			// There is one bound area for all fingers, while AndEngine keeps a binding per pointer
			// ID.
			this.mBoundTouchArea = null;
		} else if (this.mBoundTouchArea != null) {
			final Sprite boundTouchArea = this.mBoundTouchArea;
			if (action == TouchEvent.ACTION_UP) {
				this.mBoundTouchArea = null;
			}
			return touchArea(boundTouchArea, pSceneTouchEvent) || touchListener(pSceneTouchEvent);
		}

		final ArrayList<Sprite> touchAreas = new ArrayList<Sprite>(this.mTouchAreas);
		for (int i = touchAreas.size() - 1; i >= 0; i--) {
			final Sprite touchArea = touchAreas.get(i);
			if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
					&& touchArea(touchArea, pSceneTouchEvent)) {
				if (action == TouchEvent.ACTION_DOWN && this.mTouchAreaBindingOnActionDownEnabled) {
					this.mBoundTouchArea = touchArea;
				}
				return true;
			}
		}
		return touchListener(pSceneTouchEvent);
	}

	/**
	 * The local point is relative to the area's top-left corner in the scene.
	 */
	private static boolean touchArea(final Sprite pTouchArea, final TouchEvent pSceneTouchEvent) {
		float left = pTouchArea.getX();
		float top = pTouchArea.getY();
		for (IEntity parent = pTouchArea.getParent(); parent != null; parent = parent.getParent()) {
			left += parent.getX();
			top += parent.getY();
		}
		// Only the positions are subtracted, so the local point ignores the scale and rotation of
		// the area and its parents. AndEngine converts the scene point through the full
		// transformation.
		return pTouchArea.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX() - left, pSceneTouchEvent.getY() - top);
	}

	private boolean touchListener(final TouchEvent pSceneTouchEvent) {
		return this.mOnSceneTouchListener != null
				&& this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}
}
