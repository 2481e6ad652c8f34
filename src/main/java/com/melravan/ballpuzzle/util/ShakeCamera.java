/*
 * A camera that jitters its centre for a set time and then restores it. shake records the resting
 * centre and arms a timer. Each onUpdate adds the frame's seconds and, while still under the
 * duration, recentres at a random offset from that centre. The first update past the duration
 * clears the flag and snaps back to the recorded centre.
 */
package com.melravan.ballpuzzle.util;

import java.util.Random;

import org.andengine.engine.camera.Camera;

/**
 * 震动的摄像机: shake moves the view by up to intensity pixels around its centre on every update
 * for duration seconds, then puts it back exactly where it was.
 */
public class ShakeCamera extends Camera {
	private boolean shaking;
	private float duration;
	private float intensity;
	private float elapsed;
	private float centerX;
	private float centerY;
	private final Random rand = new Random();

	public ShakeCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	/**
	 * 震动
	 * 
	 * @param duration
	 *            持续时间(秒)
	 * @param intensity
	 *            幅度(像素)
	 */
	public void shake(float duration, float intensity) {
		// A shake during a shake keeps the first centre, so the view still returns home.
		if (!this.shaking) {
			this.centerX = getCenterX();
			this.centerY = getCenterY();
		}
		this.shaking = true;
		this.duration = duration;
		this.intensity = intensity;
		// Because elapsed goes back to 0, a shake called during a shake runs its own full duration
		// from now rather than adding to the old one.
		this.elapsed = 0;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (!this.shaking)
			return;
		this.elapsed += pSecondsElapsed;
		if (this.elapsed < this.duration) {
			// Each offset is nextFloat in [0, 1) scaled to [-1, 1) and multiplied by intensity;
			// with intensity 8 the centre lands anywhere up to 8 px off on each axis.
			setCenter(this.centerX + (rand.nextFloat() * 2 - 1) * this.intensity,
					this.centerY + (rand.nextFloat() * 2 - 1) * this.intensity);
		} else {
			this.shaking = false;
			setCenter(this.centerX, this.centerY);
		}
	}
}
