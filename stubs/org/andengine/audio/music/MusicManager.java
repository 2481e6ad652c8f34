// Stand-in for the game engine's music manager: there is no audio device.
package org.andengine.audio.music;

public class MusicManager {
	public MusicManager() {
	}
}
