/*
 * Stand-in for the Google Mobile Ads SDK: an ad request, and the network check that decides
 * whether a stand-in load succeeds.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	/** A request can be served only while the device has a connected network. */
	boolean canLoad(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
