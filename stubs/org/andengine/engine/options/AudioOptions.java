// Stand-in for the game engine: audio options; sound and music are always available here.
package org.andengine.engine.options;

public class AudioOptions {
	public AudioOptions setNeedsSound(final boolean pNeedsSound) {
		// Ignored; in the engine, getSoundManager throws when sound was not asked for.
		return this;
	}

	public AudioOptions setNeedsMusic(final boolean pNeedsMusic) {
		return this;
	}
}
