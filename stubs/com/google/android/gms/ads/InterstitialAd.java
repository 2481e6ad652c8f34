// Stand-in for the Google Mobile Ads SDK: no network, no ad is shown; an interstitial never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	public InterstitialAd(final Context pContext) {
	}

	public void setAdUnitId(final String pAdUnitId) {
	}

	/** Only logs the request: no ad can arrive. */
	public void loadAd(final AdRequest pAdRequest) {
		Log.i("Ads", "interstitial load");
	}

	/** Always false, since no ad can arrive. */
	public boolean isLoaded() {
		return false;
	}

	/** Logs the call; nothing is loaded, so nothing is shown. */
	public void show() {
		Log.i("Ads", "interstitial show");
	}
}
