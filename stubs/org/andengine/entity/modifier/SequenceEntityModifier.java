// Stand-in for the game engine: plays modifiers one after another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	/**
	 * The listener hears when the sequence starts and when its last modifier has finished.
	 */
	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pModifiers) {
		super(pListener);
		this.mModifiers = pModifiers;
	}

	/**
	 * Time left over when one modifier finishes goes to the next.
	 */
	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float secondsUsed = 0;
		while (this.mCurrentIndex < this.mModifiers.length) {
			final IEntityModifier current = this.mModifiers[this.mCurrentIndex];
			secondsUsed += current.onUpdate(Math.max(0, pSecondsElapsed - secondsUsed), pItem);
			if (!current.isFinished()) {
				break;
			}
			this.mCurrentIndex++;
		}
		if (this.mCurrentIndex == this.mModifiers.length) {
			setFinished();
		}
		return secondsUsed;
	}

	@Override
	protected void onReset() {
		this.mCurrentIndex = 0;
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		final IEntityModifier[] modifiers = new IEntityModifier[this.mModifiers.length];
		for (int i = 0; i < modifiers.length; i++) {
			modifiers[i] = this.mModifiers[i].deepCopy();
		}
		return new SequenceEntityModifier(getListener(), modifiers);
	}
}
