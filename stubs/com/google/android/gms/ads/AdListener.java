// Stand-in for the Google Mobile Ads SDK (an ad service, not served by any registry here).
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
