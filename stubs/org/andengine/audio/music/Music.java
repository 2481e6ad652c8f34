// Stand-in for the game engine's music: there is no audio device, so play and pause only write a log line.
package org.andengine.audio.music;

import android.util.Log;

public class Music {
	private final String mAssetPath;
	private boolean mPlaying;

	Music(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	public void play() {
		this.mPlaying = true;
		Log.i("Audio", "music play " + this.mAssetPath);
	}

	public void pause() {
		this.mPlaying = false;
		Log.i("Audio", "music pause " + this.mAssetPath);
	}

	/** True after play until pause. */
	public boolean isPlaying() {
		return this.mPlaying;
	}

	/** Nothing plays, so looping has no effect. */
	public void setLooping(final boolean pLooping) {
	}
}
