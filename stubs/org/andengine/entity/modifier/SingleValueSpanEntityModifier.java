// Stand-in for the game engine: a modifier moving one value of an entity linearly from one number to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class SingleValueSpanEntityModifier extends EntityModifier {
	private final float mDuration;
	private final float mFromValue;
	private final float mToValue;
	private float mSecondsElapsed;

	protected SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue) {
		super(null);
		this.mDuration = pDuration;
		this.mFromValue = pFromValue;
		this.mToValue = pToValue;
	}

	protected float getDuration() {
		return this.mDuration;
	}

	protected float getFromValue() {
		return this.mFromValue;
	}

	protected float getToValue() {
		return this.mToValue;
	}

	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float secondsLeft = this.mDuration - this.mSecondsElapsed;
		final float secondsUsed;
		if (pSecondsElapsed >= secondsLeft) {
			secondsUsed = secondsLeft;
			this.mSecondsElapsed = this.mDuration;
		} else {
			secondsUsed = pSecondsElapsed;
			this.mSecondsElapsed += pSecondsElapsed;
		}
		final float percentage = this.mDuration > 0 ? this.mSecondsElapsed / this.mDuration : 1;
		onSetValue(pItem, this.mFromValue + (this.mToValue - this.mFromValue) * percentage);
		if (this.mSecondsElapsed >= this.mDuration) {
			setFinished();
		}
		return secondsUsed;
	}

	@Override
	protected void onReset() {
		this.mSecondsElapsed = 0;
	}

	protected abstract void onSetValue(IEntity pItem, float pValue);
}
