// Stand-in for the game engine: plays modifiers at the same time; finished when all are.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;

	/**
	 * An empty modifier array is accepted here, so the modifier finishes on its first update,
	 * unlike AndEngine, which throws IllegalArgumentException.
	 */
	public ParallelEntityModifier(final IEntityModifier... pModifiers) {
		super(null);
		this.mModifiers = pModifiers;
	}

	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float secondsUsed = 0;
		boolean allFinished = true;
		for (final IEntityModifier modifier : this.mModifiers) {
			if (!modifier.isFinished()) {
				secondsUsed = Math.max(secondsUsed, modifier.onUpdate(pSecondsElapsed, pItem));
			}
			if (!modifier.isFinished()) {
				allFinished = false;
			}
		}
		if (!allFinished) {
			return pSecondsElapsed;
		}
		setFinished();
		return secondsUsed;
	}

	@Override
	protected void onReset() {
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	public ParallelEntityModifier deepCopy() {
		final IEntityModifier[] modifiers = new IEntityModifier[this.mModifiers.length];
		for (int i = 0; i < modifiers.length; i++) {
			modifiers[i] = this.mModifiers[i].deepCopy();
		}
		return new ParallelEntityModifier(modifiers);
	}
}
