// Stand-in for the game engine: the part of the scene that is shown, kept as a rectangle.
package org.andengine.engine.camera;

public class Camera {
	private float mXMin;
	private float mYMin;
	private float mXMax;
	private float mYMax;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mXMin = pX;
		this.mYMin = pY;
		this.mXMax = pX + pWidth;
		this.mYMax = pY + pHeight;
	}

	public float getXMin() {
		return this.mXMin;
	}

	public float getYMin() {
		return this.mYMin;
	}

	public float getWidth() {
		return this.mXMax - this.mXMin;
	}

	public float getHeight() {
		return this.mYMax - this.mYMin;
	}

	public float getCenterX() {
		return (this.mXMin + this.mXMax) / 2;
	}

	public float getCenterY() {
		return (this.mYMin + this.mYMax) / 2;
	}

	/**
	 * Moves the view so its center is at the point; the size stays.
	 */
	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - getCenterX();
		final float dY = pCenterY - getCenterY();
		this.mXMin += dX;
		this.mXMax += dX;
		this.mYMin += dY;
		this.mYMax += dY;
	}

	/**
	 * Called by the engine on each update, before the scene. Does nothing here; subclasses may
	 * move the view.
	 */
	public void onUpdate(final float pSecondsElapsed) {
	}
}
