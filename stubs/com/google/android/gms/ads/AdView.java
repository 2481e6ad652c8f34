// Stand-in for the Google Mobile Ads SDK: no network, no ad is shown; the banner is an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(final Context pContext) {
		super(pContext);
	}

	/**
	 * The unit id and the size are dropped; the SDK's loadAd throws when either was never set.
	 */
	public void setAdUnitId(final String pAdUnitId) {
	}

	public void setAdSize(final AdSize pAdSize) {
	}

	/** Only logs the request: no ad can arrive. */
	public void loadAd(final AdRequest pAdRequest) {
		Log.i("Ads", "banner load");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
