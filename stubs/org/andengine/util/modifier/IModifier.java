// Stand-in for the game engine: something that changes an item step by step over time.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/**
	 * Moves the modifier on by up to pSecondsElapsed and returns the seconds it used: less than
	 * given only when it finished within them.
	 */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	/**
	 * Makes the modifier as new, to be played again.
	 */
	void reset();

	boolean isAutoUnregisterWhenFinished();

	/**
	 * Whether the item drops the modifier once it has finished (the default).
	 */
	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

	/**
	 * A new modifier doing the same, not yet started.
	 */
	IModifier<T> deepCopy();

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
