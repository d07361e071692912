/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad. loadAd reports
 * onRewardedVideoAdLoaded on the main thread (or the network error without a connected
 * network); the ad stays loaded until show(), which reports opened, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String adUnitId;
	private RewardedVideoAdListener listener;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(final AdRequest request) {
		loading = true;
		handler.post(new Runnable() {
			public void run() {
				loading = false;
				// No ad is fetched: connectivity alone decides the result, and adUnitId is never
				// read.
				loaded = request.canLoad(context);
				if (listener == null)
					return;
				if (loaded)
					listener.onRewardedVideoAdLoaded();
				else
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		// Opened and closed come back to back with nothing shown, unlike the SDK.
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRewardedVideoAdOpened();
					listener.onRewardedVideoAdClosed();
				}
			}
		});
	}
}
