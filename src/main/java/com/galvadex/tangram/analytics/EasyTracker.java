/*
 * Holds one process-wide tracker that writes each event as a single info line in the Android log.
 * init creates it on the first call, and getInstance only returns what init made, so it gives null
 * before init runs.
 */
package com.galvadex.tangram.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The app's analytics front. Each event is recorded in the log under the tag "EasyTracker",
 * together with the screen name set last.
 */
public class EasyTracker {
	public static final String TAG = "EasyTracker";

	private static EasyTracker instance;
	private String screenName = "";

	private EasyTracker() {
	}

	/**
	 * The context is not used, and later calls return the first instance.
	 */
	public static synchronized EasyTracker init(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static synchronized EasyTracker getInstance() {
		return instance;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		// Fields are joined by single spaces, so a null label or value prints as "null"; the ad
		// tests find events by substring in this message.
		Log.i(TAG, screenName + " " + category + " " + action + " " + label + " " + value);
	}
}
