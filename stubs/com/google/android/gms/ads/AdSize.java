// Stand-in for the Google Mobile Ads SDK: no network, no ad is shown.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * There is no width or height here, unlike the SDK's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
