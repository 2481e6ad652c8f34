// Stand-in for the game engine's sounds: there is no audio device, so play only writes a log line.
package org.andengine.audio.sound;

import android.util.Log;

public class Sound {
	private final String mAssetPath;

	Sound(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	public void play() {
		Log.i("Audio", "sound play " + this.mAssetPath);
	}
}
