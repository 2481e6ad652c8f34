// Stand-in for the game engine's sound manager: there is no audio device.
package org.andengine.audio.sound;

public class SoundManager {
	public SoundManager() {
	}
}
