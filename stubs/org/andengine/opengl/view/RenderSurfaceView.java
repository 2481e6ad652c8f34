// Stand-in for the game engine: a plain View that draws nothing and turns its touches into scene touches.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEngine(final Engine pEngine) {
		this.mEngine = pEngine;
	}

	/**
	 * Down, move and up are given to the engine in camera coordinates: the view's width and
	 * height stand for the camera's. Before the view has a size, the pixel values are used as
	 * they are. Other actions (cancel, more fingers) are dropped.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		final int action = pEvent.getActionMasked();
		if (this.mEngine == null || (action != TouchEvent.ACTION_DOWN && action != TouchEvent.ACTION_MOVE
				&& action != TouchEvent.ACTION_UP)) {
			// AndEngine passes cancel and extra fingers on with pointer IDs, but here scenes never
			// see a cancel.
			return true;
		}
		final Camera camera = this.mEngine.getCamera();
		float x = pEvent.getX();
		float y = pEvent.getY();
		if (getWidth() > 0) {
			x = camera.getXMin() + x / getWidth() * camera.getWidth();
		}
		if (getHeight() > 0) {
			y = camera.getYMin() + y / getHeight() * camera.getHeight();
		}
		this.mEngine.onTouch(new TouchEvent(action, x, y));
		return true;
	}
}
