// Stand-in for the Google Mobile Ads SDK: no network and nothing is drawn; a request is answered at
// once with an empty ad, and showing it uses it up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private boolean mLoaded;

	public InterstitialAd(final Context pContext) {
	}

	public void setAdUnitId(final String pAdUnitId) {
	}

	public void loadAd(final AdRequest pAdRequest) {
		// Loaded at once; the SDK loads in the background, so there isLoaded starts out false.
		this.mLoaded = true;
		Log.i("Ads", "interstitial load");
	}

	public boolean isLoaded() {
		return this.mLoaded;
	}

	/** Logs the showing; an ad is shown once, then a new one must be requested. */
	public void show() {
		if (this.mLoaded) {
			this.mLoaded = false;
			Log.i("Ads", "interstitial show");
		}
	}
}
