// Stand-in for the game engine: what every entity modifier shares (start, finish, listener).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	private final IEntityModifierListener mListener;
	private boolean mStarted;
	private boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;

	protected EntityModifier(final IEntityModifierListener pListener) {
		this.mListener = pListener;
	}

	protected IEntityModifierListener getListener() {
		return this.mListener;
	}

	/**
	 * The listener hears of the start on the first update and of the finish on the update that
	 * finishes the modifier.
	 */
	@Override
	public final float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mListener != null) {
				this.mListener.onModifierStarted(this, pItem);
			}
		}
		final float secondsUsed = onManagedUpdate(pSecondsElapsed, pItem);
		if (this.mFinished && this.mListener != null) {
			this.mListener.onModifierFinished(this, pItem);
		}
		return secondsUsed;
	}

	/**
	 * Moves the modifier on by up to pSecondsElapsed, calls setFinished() if that finishes it, and
	 * returns the seconds used.
	 */
	protected abstract float onManagedUpdate(float pSecondsElapsed, IEntity pItem);

	protected void setFinished() {
		this.mFinished = true;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mStarted = false;
		this.mFinished = false;
		onReset();
	}

	protected abstract void onReset();

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return this.mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		this.mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}
}
