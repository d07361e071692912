/*
 * Checks the ad flow end to end under Robolectric by driving real screens and reading back the
 * analytics lines EasyTracker writes to the log. It covers the bottom native ad and its retry, the
 * large ad shown after a count of wins, remote settings copied into shared preferences, and the
 * app info sent by the menu. After each test the remote node is emptied, so settings from one test
 * cannot reach the next.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.firebase.client.Firebase;
import com.galvadex.tangram.analytics.EasyTracker;
import com.galvadex.tangram.utils.SettingUtils;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

public class AdsTest extends AppTest {

	@After
	public void emptyRemoteData() {
		// anEmptyRemoteNodeChangesNothing expects to start with no remote data, which this
		// clearing provides.
		new Firebase("https://test.invalid/").child("mbp2").setValue(null);
	}

	private static boolean logged(String event) {
		return count(event) > 0;
	}

	/**
	 * Counts log lines under the tracker tag that contain the text, so a fragment such as category
	 * plus action matches whatever label and value follow.
	 */
	private static int count(String event) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EasyTracker.TAG)) {
			if (item.msg.contains(event))
				count++;
		}
		return count;
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void theGameAddsTheNativeAdAtTheBottomAndRetriesAFailedLoad() {
		// The real network info is kept so it can be put back later; with no active network the
		// first ad load fails.
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		GameActivity game = firstPuzzle(menu());
		NativeExpressAdView ad = null;
		// The activity's root view is the first child of the content frame, and the ad is found
		// among its children by type.
		ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof NativeExpressAdView)
				ad = (NativeExpressAdView) root.getChildAt(i);
		}
		assertNotNull(ad);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// After 600 ms the failed load has been logged exactly once.
		idle(600);
		assertFalse(logged("admob_native native_loaded"));
		assertEquals(1, count("admob_native native_failed"));
		// Another 15 s offline adds no failure line; only after the network is back does a later
		// pass log a load.
		idle(15000);
		assertEquals(1, count("admob_native native_failed"));
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		idle(15000);
		assertTrue(logged("admob_native native_loaded"));
	}

	@Test
	public void aCountdownOfWinsShowsTheLargeAdUntilSkipOrBack() {
		GameActivity game = firstPuzzle(menu());
		// The native ad has to be loaded before a win can lead to the large ad.
		idle(2000);
		assertTrue(App.mNativeLoaded);
		player(game).solve();
		idle(5000);
		// One win is not enough, so nothing starts after the first solve.
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		// The view with id 5 moves to the next puzzle, as PlayTest also shows, so a second win can
		// be counted.
		game.findViewById(5).performClick();
		player(game).solve();
		idle(5000);
		Intent intent = shadowOf(game).getNextStartedActivity();
		NativeExpressAdView shown = App.mNativeExpressAdView;
		// Builds the large-ad screen from the intent the second win started, as the system would.
		ActivityController<NativeLargeActivity> large = Robolectric.buildActivity(NativeLargeActivity.class, intent).setup();
		LinearLayout rootAds = (LinearLayout) large.get().findViewById(R.id.root_ads);
		// The screen shows the very ad view held in App.
		assertSame(shown, rootAds.getChildAt(0));
		assertTrue(logged("native_large_show"));
		// Skip finishes the screen. After destroy, App holds a new ad view that is already loaded
		// for the next showing.
		large.get().findViewById(R.id.ads_skip).performClick();
		assertTrue(large.get().isFinishing());
		large.destroy();
		idle(200);
		assertNotSame(shown, App.mNativeExpressAdView);
		assertTrue(App.mNativeLoaded);

		// Reuses the same intent to check that Back also closes the screen.
		ActivityController<NativeLargeActivity> again = Robolectric.buildActivity(NativeLargeActivity.class, intent).setup();
		again.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.get().isFinishing());
	}

	@Test
	public void remoteSettingsAreStoredAndBringTheInterstitial() {
		// These are remote keys as the app reads them; the values are compared below with what
		// ends up in the preferences.
		Map<String, Object> act = new HashMap<String, Object>();
		act.put("auid", "inters-2");
		act.put("auid2", "native-2");
		act.put("naid", "large-2");
		act.put("time", 2L);
		act.put("count", 2L);
		act.put("aste", 3L);
		act.put("alvl", 1L);
		new Firebase("https://test.invalid/").child("mbp2/act1").setValue(act);
		NativeExpressAdView before = App.mNativeExpressAdView;
		// Lets the remote listener deliver the data and the app store it.
		idle(100);
		SharedPreferences prefs = SettingUtils.getInstance().getShare();
		assertEquals("inters-2", prefs.getString("adunit_id_2", null));
		assertEquals("native-2", prefs.getString("adunit_id_native", null));
		assertEquals("large-2", prefs.getString("adunit_id_native_large", null));
		// A time of 2 arrives as wait_time 20 * 60 * 1000 = 1,200,000 ms.
		assertEquals(20 * 60 * 1000, prefs.getLong("wait_time", 0));
		assertEquals(2, prefs.getInt("show_count2", 0));
		assertEquals(3, prefs.getInt("show_state2", 0));
		assertEquals(1, prefs.getInt("show_adlvl", 0));
		// New ad unit ids make the app replace the native ad view.
		assertNotSame(before, App.mNativeExpressAdView);
		assertTrue(logged("callback_completed"));
		assertTrue(logged("reward_fetch_completed"));

		// After two calls, the interstitial and the reward ad have opened and the stored show
		// count is 2.
		App.checkClickAd();
		App.checkClickAd();
		idle(200);
		assertTrue(logged("inters_click_success"));
		assertTrue(logged("reward_opened"));
		assertEquals(2, prefs.getInt(App.SHARED_KEY_ADS_SHOW_TIME, 0));
	}

	@Test
	public void anEmptyRemoteNodeChangesNothing() {
		// With no remote data nothing is stored and no callback event is logged.
		idle(100);
		SharedPreferences prefs = SettingUtils.getInstance().getShare();
		assertFalse(prefs.contains("show_state2"));
		assertFalse(prefs.contains("action_time"));
		assertFalse(logged("callback_completed"));
	}

	@Test
	public void theMenuSendsAppInfo() {
		menu();
		// The expected text is the screen name set last, then category and action, joined by
		// spaces as sendEvent writes them.
		assertTrue(logged("TangramPro app_info sdkint 35"));
		assertTrue(logged("app_info version 1.0"));
	}
}
