// Stand-in for the game engine: plays a modifier over and over, forever.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mModifier;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		super(null);
		this.mModifier = pModifier;
	}

	/**
	 * Time left over when one play ends goes to the next play. Never finishes.
	 */
	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float secondsUsed = 0;
		while (true) {
			final float playSecondsUsed = this.mModifier.onUpdate(Math.max(0, pSecondsElapsed - secondsUsed), pItem);
			secondsUsed += playSecondsUsed;
			if (!this.mModifier.isFinished()) {
				break;
			}
			this.mModifier.reset();
			// A play that takes no time would loop here forever, so it plays once per update.
			if (secondsUsed >= pSecondsElapsed || playSecondsUsed == 0) {
				break;
			}
		}
		return pSecondsElapsed;
	}

	@Override
	protected void onReset() {
		this.mModifier.reset();
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(this.mModifier.deepCopy());
	}
}
