/*
 * Stand-in for the Google Mobile Ads SDK (Play Services ads is not served to this build): the
 * listener an ad view reports its load result to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
