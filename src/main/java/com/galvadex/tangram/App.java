/*
 * Sets up the game process at start-up and holds static state and helpers that the rest of the app
 * reads. onCreate fills the screen layout values, board, background, sound and bundled shape
 * groups, reads the stored ad settings and schedules the first ad loads through mHandler. It may
 * also ask FBFirebaseWrapper for remote settings; callbackActions hands the reply to
 * saveActionData, which stores it and rebuilds the ads. The cache helpers rewrite an XML shapes
 * file in full each time: they load it through parseShapesData, rebuild the document with
 * XmlWriter into a StringWriter and overwrite the file with writeString. onCreate must run first,
 * because the static helpers rely on context and cache_path, which it sets.
 */
package com.galvadex.tangram;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galvadex.tangram.analytics.EasyTracker;
import com.galvadex.tangram.board.ShapesDataHandler;
import com.galvadex.tangram.common.BackgroundData;
import com.galvadex.tangram.common.MapData;
import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.common.XmlWriter;
import com.galvadex.tangram.firebase.FBFirebaseWrapper;
import com.galvadex.tangram.firebase.IFBFirebaseCallback;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.DataUtils;
import com.galvadex.tangram.utils.SettingUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class App extends Application implements RewardedVideoAdListener, IFBFirebaseCallback
{
	public static List<ShapesData> datas;
	public static List<ShapesData> boards;
	/**
	 * Filled in onCreate from the bundled map_group raw resource; it is null when parsing fails,
	 * because parseShapesData returns null on any exception.
	 */
	public static List<ShapesData> groups;
	public static List<ShapesData> category;

	public static HashMap<Integer, MapData> maps;
	
	public static final String game_from = "game_from";
	public static final String game_mode = "game_mode";
	public static final String aty_level = "aty_level";
	public static final String board_id = "board_id";
	public static final String shapes_id = "shapes_id";
	
	public static final int aty_level_0 = 0;
	public static final int aty_level_1 = 1;
	public static final int aty_level_2 = 2;
	public static final int aty_level_3 = 3;
	public static final int aty_level_4 = 4;
	
	public static final String works = "works";
	public static final String board_7_head = "board_7_";
	public static final String works_cache = "works_cache";
	
	public static final String category_id = "category_id";
	public static final String category_name_res = "category_name_res";
	public static final String category_position = "category_position";
	
	public static final String is_passed = "is_passed";
	public static final String category_progress = "category_progress";
	/**
	 * Serves both as the default for the category_progress preference and as what readProgress
	 * returns when it has nothing to read; saveProgress and readProgress compare against it to
	 * mean "no progress file chosen".
	 */
	public static final String category_def = "";
	public static final String settings_name = "tangram_settings";
	public static final String settings_board = "tangram_board";
	public static final String settings_timer = "tangram_timer";
	public static final String settings_sound = "tangram_sound";
	public static final String settings_background = "tangram_background";
	public static final String settings_rate = "tangram_rate";
	public static final String extension = ".xml";
	
	/**
	 * Keys into the SettingUtils shared preferences that hold the remote ad configuration and when
	 * it was last fetched; saveActionData writes them and onCreate reads them back.
	 */
	private static final String SHARED_KEY_WAIT_TIME = "wait_time";
	private static final String SHARED_KEY_ADUNIT_ID = "adunit_id_2";
	private static final String SHARED_KEY_ADUNIT_ID2 = "adunit_id_native";
	private static final String SHARED_KEY_ADS_SHOW_COUNT = "show_count2";
	private static final String SHARED_KEY_ADS_SHOW_STATE = "show_state2";
	/**
	 * Used as a countdown through getIntData/setIntData: checkClickAd lowers it and clickVideoAd
	 * resets it to mIntersAdShowCount after showing an interstitial.
	 */
	public static final String SHARED_KEY_ADS_SHOW_TIME = "show_time";
	private static final String SHARED_KEY_ACTION_TIME = "action_time";
	private static final String SHARED_KEY_ADS_SHOW_LEVEL = "show_adlvl";
	private static final String SHARED_KEY_ADUNIT_NATIVE_LARGE = "adunit_id_native_large";
	
	public static final int def = 0;
	public static final int def2 = 2;	
	/**
	 * Marks "no position"; saveProgress returns without writing when given this value, for example
	 * when category_position was never stored.
	 */
	public static final int inval = -1;
	
	public static final int map_board = 100;
	public static final int map_category = 101;
	public static final int map_category_0 = 0;
	public static final int map_category_1 = 1;
	public static final int map_category_2 = 2;
	public static final int map_category_3 = 3;
	public static final int map_category_4 = 4;
	public static final int map_category_5 = 5;
	public static final int map_category_6 = 6;
	public static final int map_category_7 = 7;
	public static final int map_category_8 = 8;
	public static final int map_category_9 = 9;
	public static final int map_category_10 = 10;
	public static final int map_category_11 = 11;
	
	public static final int from_shapes = 0;
	public static final int from_works = 1;
	public static final int from_creative = 2;
	
	public static final int board_seven_regular = 0;
	public static final int board_seven_upgrade = 1;
	public static final int board_seven_ultimate = 2;
	public static final int board_eight = 3;
	public static final int board_nine = 4;

	public static final int mode_play = 0;
	public static final int mode_init = 1;
	public static final int mode_design = 2;
	public static final int shape_l1 = 0;
	public static final int shape_l2 = 1;
	public static final int shape_tm = 2;
	public static final int shape_sq = 3;
	public static final int shape_s1 = 4;
	public static final int shape_s2 = 5;
	public static final int shape_pm = 6;
	public static final int shape_rt = 7;
	public static final int shape_bg = 8;
	public static final int shape_co = 9;

	public static final int background_0 = 0;
	public static final int background_1 = 1;
	public static final int background_2 = 2;
	public static final int background_3 = 3;
	public static final int background_4 = 4;
	public static final int background_5 = 5;
	public static final int background_6 = 6;
	public static final int background_7 = 7;
	public static final int background_8 = 8;

	public static final int app_rate = 3;

	public static final int board_bitmap_0 = 0;
	public static final int board_bitmap_1 = 1;
	public static final int board_bitmap_2 = 2;
	public static final int board_bitmap_3 = 3;
	public static final int board_bitmap_4 = 4;

	public static final int no_works = 1;
	public static final int no_about = 0;
	public static final int no_ad = 1;

	public static final int state_works = 0;
	public static final int state_about = 0;
	public static final int state_ad = 0;
	
	public static final int audio_button = 0;
    public static final int audio_touched = 1;
    public static final int audio_flipped = 2;
    public static final int audio_pressed = 3;
	public static final int audio_finished = 4;
	
	public static final boolean show_works = true;
	public static final boolean show_about = false;
	public static final boolean show_ad = true;
	
	/**
	 * Starts in density-independent units. initScreen multiplies it by density in place, so after
	 * one call it holds pixels and each later call scales it again.
	 */
	public static float adheight = 80;
	public static final float space = 20.0f;
	/**
	 * Height-to-width ratio of the board area that initScreen fits on screen.
	 */
	public static final float ratio = 1.5f;

	/**
	 * center_x and center_y hold the width and height in pixels of the board area that initScreen
	 * computes; delta_x and delta_y are the offsets that centre it on the screen.
	 */
	public static float center_x;
	public static float center_y;
	public static float delta_x;
	public static float delta_y;
	public static float radius;
	public static float offset;

	public static final String save_state = "save_state";
	public static final String progress = "progress";	
	/**
	 * Built once when the class loads, from the external storage root; createWorksData writes its
	 * export files here.
	 */
	public static final String sdcard_cache = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.galvadex.tangram/cache/";

	/**
	 * Element and attribute names used by every cache writer below; the files written with them
	 * are read back through parseShapesData.
	 */
	public static final String ELEM_GROUP = "group";
    public static final String ELEM_SHAPES = "shapes";
	public static final String ELEM_SHAPE = "shape";
	
	public static final String ATTR_GROUP_COUNT = "count";
	
	public static final String ATTR_SHAPES_ID = "id";
	public static final String ATTR_SHAPES_CHILD = "child";
	public static final String ATTR_SHAPES_DIVISOR = "divisor";
	public static final String ATTR_SHAPES_DATA = "data";

	public static final String ATTR_SHAPE_SAPID = "sapid";
	public static final String ATTR_SHAPE_INDEX = "index";
	public static final String ATTR_SHAPE_ANGLE = "angle";
	public static final String ATTR_SHAPE_FLIP = "flip";
	public static final String ATTR_SHAPE_ORIGIN_X = "x";
	public static final String ATTR_SHAPE_ORIGIN_Y = "y";
	public static float screen_width;
	public static float screen_height;
	public static float screen_density;
		
	public static HashMap<Integer, ShapesData> cache = new HashMap<Integer, ShapesData>();
	public static HashMap<Integer, ShapesData> caches = new HashMap<Integer, ShapesData>();
	private static final String ACTION_1 = "act1";
	
	/**
	 * Set in onCreate to the app's internal cache directory with a trailing slash; every cache
	 * file path is this plus a name and extension.
	 */
	public static String cache_path = "";
	/**
	 * The last name passed to either loadCacheShapesData(String...) overload. Both
	 * saveShapesDataCache overloads write to this file, so a load must come before a save.
	 */
	public static String cache_name = "";

	public static boolean isupbmp = true;
	public static BackgroundData bgdata;
		
	public static Context context;
	/**
	 * Set from outside; clickVideoAd and saveActionData use it only when it is not null, to start
	 * the large native screen or rebuild the banner ads.
	 */
	public static GameActivity mGameActivity = null;
	public static NativeExpressAdView mNativeExpressAdView = null;
	
	public static final boolean DEBUG = false;
	
	public static final String TAG = "App";
	private static final String AdMobTag = "admob_inters";
	public static final String AdMobLargeTag = "admob_native_large";
	/**
	 * What codes for mHandler. Keeping each delayed ad job as a message lets the code cancel a
	 * pending retry with removeMessages before it schedules another.
	 */
	private static final int REQUEST_NEW_INTERSTITIAL = 1003;
	private static final int RUN_CHEK_CLICK = 1004;
	private static final int REQUEST_NATIVE = 1005;
	private static final int REQUEST_RELOAD_NATIVE = 1006;
	
	/**
	 * True only between onAdLoaded and the next close, failure or click. clickVideoAd opens the
	 * large native screen only while it is true.
	 */
	public static boolean mNativeLoaded = false;
	public static String mLocale = "";
	/**
	 * Reset on each native init, so only the first load failure after an init is sent to
	 * analytics; retries every 15 seconds do not flood the tracker.
	 */
	private boolean isNativeFirstLoad = true;
	/**
	 * Set by onRewardedVideoAdLoaded and cleared only by onRewardedVideoAdFailedToLoad;
	 * clickVideoAd checks it before trying the interstitial.
	 */
	private static boolean isAdMobFetchCompleted = false;
	private static boolean isFirstLoadFailed = false;
	
	/**
	 * Fallback unit ids used until the preferences hold ids written by saveActionData.
	 */
	private static final String DefaultAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String DefaultLargeAdUnitId = "YOUR_NATIVE_LARGE_AD_UNIT_ID";
	private static final String DefaultAdUnitId2 = "YOUR_NATIVE_AD_UNIT_ID";
	/**
	 * Enables only bit 1, so by default the large native ad is on and the interstitial is off.
	 */
	private static final int DefaultAdState = 1;
	
	private static float mDefaultMetrics = 1.0f;
	/**
	 * Default wait between remote settings fetches: 30*60*1000 = 1,800,000 ms, which is 30
	 * minutes.
	 */
	private static final long MAX_ACTION_TIME = 30*60*1000;
			
	private static App mAppInstance;
	private InterstitialAd mInterstitialAd = null;
	private static String mAdUnitId = DefaultAdUnitId;
	private static String mLargeAdUnitId = DefaultLargeAdUnitId;
	public static String mAdUnitId2 = DefaultAdUnitId2;
	/**
	 * How many checkClickAd calls pass between interstitial shows; clickVideoAd writes it back
	 * into the countdown key.
	 */
	public static int mIntersAdShowCount = 3;
	
	// bit 1: native large ad enabled, bit 2: interstitial ad enabled
	private static int mAdShowState = DefaultAdState;
	/**
	 * 0 makes clickVideoAd try the large native ad first; any other value makes it try the
	 * interstitial first.
	 */
	private static int mAdShowLevel = 0;
	
	private static int mScreenWidth;
	private static int mScreenHeight;
		
	/**
	 * The order matters. context is set first because initScreen, the resource loaders and
	 * initNativeAd read it. cache_path must be set before any cache helper runs. The ad settings
	 * are read before initNativeAd and initInter, because those check mAdShowState and use the
	 * stored unit ids.
	 */
	@Override
	public void onCreate() 
	{	
		super.onCreate();

		mAppInstance = this;
		context = getApplicationContext();
		cache_path = context.getCacheDir().toString() + "/";
		
		initScreen();
		
		resetBoardData();
		resetBackgroundData();
		
		SoundUtils.getInstance().loadSound(DataUtils.getInstance().getAudio());
		groups = loadLocalShapesData(R.raw.map_group);
		
		Firebase.setAndroidContext(this);
		// Country code in lower case joined with the SDK level, for example "us_23". It is
		// appended to every analytics event label.
		mLocale = getResources().getConfiguration().locale.getCountry().toLowerCase()+"_"+Build.VERSION.SDK_INT;
		
		EasyTracker tracker = EasyTracker.init(this);
		tracker.setScreenName("TangramPro");
		
		long maxT = SettingUtils.getInstance().getShare().getLong(SHARED_KEY_WAIT_TIME, MAX_ACTION_TIME);
		long time = SettingUtils.getInstance().getShare().getLong(SHARED_KEY_ACTION_TIME, 0);
		
		// Fetches again only when the stored fetch time is at least maxT away. For example, with
		// the default 30-minute wait and a fetch 40 minutes ago, it fetches. Math.abs also
		// triggers a fetch when the clock has moved back. The reply arrives later through
		// callbackActions, so the values read below are the previously saved ones.
		if (Math.abs(System.currentTimeMillis()-time)>=maxT) {
			FBFirebaseWrapper wrapper = new FBFirebaseWrapper(this);
			wrapper.getActionInfo();
		}
		
		mAdUnitId = SettingUtils.getInstance().getShare().getString(SHARED_KEY_ADUNIT_ID, DefaultAdUnitId);
		mAdUnitId2 = SettingUtils.getInstance().getShare().getString(SHARED_KEY_ADUNIT_ID2, DefaultAdUnitId2);
		mLargeAdUnitId = SettingUtils.getInstance().getShare().getString(SHARED_KEY_ADUNIT_NATIVE_LARGE, DefaultLargeAdUnitId);
		mIntersAdShowCount = SettingUtils.getInstance().getShare().getInt(SHARED_KEY_ADS_SHOW_COUNT, 3);
		mAdShowState = SettingUtils.getInstance().getShare().getInt(SHARED_KEY_ADS_SHOW_STATE, DefaultAdState);
		
		mAdShowLevel = SettingUtils.getInstance().getShare().getInt(SHARED_KEY_ADS_SHOW_LEVEL, 0);
		
		initNativeAd(false);
		initInter(false);
	}

	/**
	 * When forced, drops the current interstitial and any pending load request, so the rebuild
	 * uses the current unit id. With bit 2 cleared, a forced call leaves no ad at all, which is
	 * how the interstitial is turned off. A new ad's first load runs after 50 ms when forced and
	 * after 2000 ms at start-up. isFirstLoadFailed makes sure only the first failure is tracked.
	 */
	private void initInter(boolean ifForce)
	{
		if (ifForce && mInterstitialAd!=null)
		{
			if (mHandler.hasMessages(REQUEST_NEW_INTERSTITIAL))
			{
				mHandler.removeMessages(REQUEST_NEW_INTERSTITIAL);
			}
			mInterstitialAd = null;
		}
		
		if ((mAdShowState&2)!=0 && mInterstitialAd==null) 
		{
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(mAdUnitId);
			mInterstitialAd.setRewardedVideoAdListener(this);
			isFirstLoadFailed = true;
			mHandler.sendEmptyMessageDelayed(REQUEST_NEW_INTERSTITIAL, ifForce?50:2000);
		}
	}
	
	/**
	 * Looks up the system status_bar_height dimen. When the lookup returns 0 (not found), it
	 * returns the fallback of 100 pixels.
	 */
	public int getStatusBarHeight()
	{
		int result = 100;
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resId>0) {
			result = getResources().getDimensionPixelSize(resId);
		}
		return result;
	}
	
	/**
	 * Builds the large native ad sized to fill the screen below the status bar. For example,
	 * 1080x1920 px at density 3 with a 72 px status bar gives width 1080/3-20 = 340 and height
	 * (1920-72)/3-25 = 591, both within the clamps. A forced rebuild destroys the old view and
	 * requests at once; the start-up path waits 1 second through mHandler.
	 */
	private void initNativeAd(boolean ifForce)
	{
		if (ifForce && mNativeExpressAdView!=null) {
			mNativeExpressAdView.destroy();
			mNativeExpressAdView = null;
		}
		
		if ((mAdShowState&1)!=0&&mNativeExpressAdView==null) {
			mNativeLoaded = false;
			isNativeFirstLoad = true;
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int adWidth = (int)(dm.widthPixels/dm.density)-20;
			int adHeight = (int)((dm.heightPixels-getStatusBarHeight())/dm.density)-25;
			
			// Clamps the size to 280..1200 for width and 250..1200 for height, so small or very
			// large screens still get a size inside these bounds.
			if (adWidth>1200) {
				adWidth = 1200;
			} else if (adWidth<280) {
				adWidth = 280;
			}
			if (adHeight>1200) {
				adHeight = 1200;
			} else if (adHeight<250) {
				adHeight = 250;
			}

			mNativeExpressAdView = new NativeExpressAdView(this);
			if (mNativeExpressAdView!=null) {
				mHandler.removeMessages(REQUEST_NATIVE);
				mNativeExpressAdView.setAdSize(new AdSize(adWidth, adHeight));
				mNativeExpressAdView.setAdUnitId(mLargeAdUnitId);
				mNativeExpressAdView.setAdListener(new AdListener()
				{
					public void onAdClosed()
					{
						EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_close", mLocale, 1L);
						mNativeLoaded = false;
						super.onAdClosed();
					}

					// Clears the loaded flag and schedules a retry in 15 seconds. Any pending
					// request is removed first, so at most one retry is queued.
					public void onAdFailedToLoad(int errorCode)
					{
						mNativeLoaded = false;

						if (isNativeFirstLoad)
						{
							isNativeFirstLoad = false;
							EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_failed", mLocale+"_errorCode_"+errorCode, 1L);
						}
						
						if (mHandler!=null) {
							if (mHandler.hasMessages(REQUEST_NATIVE))
							{
								mHandler.removeMessages(REQUEST_NATIVE);
							}
							mHandler.sendEmptyMessageDelayed(REQUEST_NATIVE, 15*1000);
						}
						super.onAdFailedToLoad(errorCode);
					}

					// A click leaves the app, so the ad is marked as not loaded and clickVideoAd
					// will not show it again until a reload sets the flag.
					public void onAdLeftApplication()
					{
						mNativeLoaded = false;
						EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_click", mLocale, 1L);
						super.onAdLeftApplication();
					}

					public void onAdLoaded()
					{
						mNativeLoaded = true;
						isNativeFirstLoad = false;
						EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_loaded", mLocale, 1L);
						super.onAdLoaded();
					}

					public void onAdOpened()
					{
						EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_opened", mLocale, 1L);
						super.onAdOpened();
					}
				});

				if (ifForce) {
					requestNativeAd();
				} else {
					mHandler.sendEmptyMessageDelayed(REQUEST_NATIVE, 1000);
				}
			}
		}
	}

	/**
	 * Does nothing while a load is already running. The catches include Error subclasses, so a
	 * missing class or native library in the ad library is recorded as an analytics event instead
	 * of ending the process; the specific catches come before Error so that each gets its own
	 * label.
	 */
	private void requestNativeAd()
	{
		try
		{
			if (mNativeExpressAdView!=null&&!mNativeExpressAdView.isLoading())
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				if (adRequest!=null) {
					mNativeExpressAdView.loadAd(adRequest);
				}
			}
		}
		catch (NoClassDefFoundError e) /* 繼承自Error */
		{
			EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_exception", "NoClassDefFoundError_"+mLocale, 1L);
		}
		catch (UnsatisfiedLinkError e) /* 繼承自Error */
		{
			EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_exception", "UnsatisfiedLinkError_"+mLocale, 1L);
		}
		catch (Error e)
		{
			EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_exception", "OtherError_"+mLocale, 1L);
		}
		catch (Exception e)
		{
			EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_exception", "Exception_"+mLocale, 1L);
		}
	}
	
	/**
	 * Fits a board area of height = width * ratio into the screen above the ad strip. For
	 * 1080x1920 at density 3, adheight becomes 240 and 1920-240 = 1680 is not below 1620, so the
	 * board is 1080x1620 with delta_y = 150. For 1200x1920 at density 2, 1760 < 1800, so the
	 * height is capped at 1760 and the width is 1173.3, giving delta_x of about 13.3.
	 */
	public static void initScreen()
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		screen_density = dm.density;
		adheight = adheight * dm.density;
		mDefaultMetrics = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		if (screen_height - adheight < screen_width * ratio) {
			center_y = screen_height - adheight;
			center_x = center_y / ratio;
		} else {
			center_x = screen_width;
			center_y = center_x * ratio;
		}
		
		delta_x = (screen_width - center_x) / 2;
		delta_y = (screen_height - center_y) / 2;
	}

	/**
	 * Loads the board bitmap for the board index stored in settings; resetBackgroundData does the
	 * same for bgdata and the stored background index.
	 */
	public static void resetBoardData()
	{
		int index = SettingUtils.getInstance().getBoard();
		BitmapUtils.getInstance().loadBitmap(DataUtils.getInstance().getBitmap(index));
	}

	public static void resetBackgroundData()
	{
		int index = SettingUtils.getInstance().getBackground();
		bgdata = DataUtils.getInstance().getBackground(index);
	}

    /**
     * These four are thin pass-throughs to the SettingUtils preference store.
     */
    public static void setIntData(String key, int data)
    {
    	SettingUtils.getInstance().setIntValue(key, data);
    }
    
    public static int getIntData(String key, int def)
    {
    	return SettingUtils.getInstance().getIntValue(key, def);
    }
    
    public static void setStringData(String key, String data)
    {
    	SettingUtils.getInstance().setStringValue(key, data);
    }
    
    public static String getStringData(String key, String def)
    {
    	return SettingUtils.getInstance().getStringValue(key, def);
    }
	
	/**
	 * Fills the map keyed by id. It records name as cache_name even when the file is missing, so a
	 * later saveShapesDataCache creates that file. When the file is missing the map is left as it
	 * was. When it exists the map is cleared first, so a parse failure leaves it empty. Duplicate
	 * ids keep the later entry.
	 */
	public static void loadCacheShapesData(String name, HashMap<Integer, ShapesData> map) {
		cache_name = name;

		File file = new File(cache_path + name + extension);

		if (file == null || !file.exists()) {
			return;
		}
		
		InputStream stream = null;
				
		try {
			map.clear();
			
			stream = new BufferedInputStream(new FileInputStream(file));
			List<ShapesData> data = parseShapesData(stream);
			
			if (data == null) {
				return;
			}
			
			for (int i = 0; i < data.size(); i++) {
				ShapesData sd = data.get(i);
				map.put(sd.id, sd);
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * When the file is missing, saveShapesDataCache(null) writes a group document with no entries
	 * under the cache_name just set. The load that follows therefore parses that document instead
	 * of returning null for a missing file.
	 */
	public static List<ShapesData> loadCacheShapesData(String name) {
		cache_name = name;

		File file = new File(cache_path + name + extension);
		
		if (file == null || !file.exists()) {
			saveShapesDataCache(null);
		}

		return loadCacheShapesData(file);
	}
	
	/**
	 * Deletes only regular files directly inside dir; subdirectories and everything in them are
	 * left in place.
	 */
	public static void clearAllCacheData(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		
		File files[] = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null && file.exists() && file.isFile()) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Exports the chosen entries of the works cache file to name.xml under sdcard_cache. It always
	 * reads the works file, never cache_name, and keeps the stored order. Entries whose id is not
	 * in ids are skipped. A missing works file gives an empty group element.
	 */
	public static File createWorksData(List<Integer> ids, String name) {
		if (!(ids.size() >= 0) || name == null) {
			return null;
		}
		
		File xml = new File(sdcard_cache + name + extension);
		
		try {			
			List<ShapesData> list = loadCacheShapesData(new File(cache_path + works + extension));
			
			StringWriter sw = new StringWriter();
			sw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			
			XmlWriter writer = new XmlWriter(sw);
			writer.element(ELEM_GROUP);
			
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ShapesData data = list.get(i);
					
					boolean isSave = false;
					for (int j = 0; j < ids.size(); j++) {
						if (data.id == ids.get(j)) {
							isSave = true;
							break;
						}
					}
					
					if (isSave) {
						// Each element call is matched by a pop placed after its children, so
						// every shape closes inside its shapes element, and the group closes after
						// all of them.
						writer.element(ELEM_SHAPES).attribute(ATTR_SHAPES_ID, data.id)
						.attribute(ATTR_SHAPES_CHILD, data.child)
						.attribute(ATTR_SHAPES_DIVISOR, data.divisor);
						
						List<Shape> shapes = data.shapes;
						for (int j = 0; j < shapes.size(); j++) {
							Shape shape = shapes.get(j);
							writer.element(ELEM_SHAPE)
							.attribute(ATTR_SHAPE_INDEX, shape.index)
							.attribute(ATTR_SHAPE_SAPID, shape.sapid)
							.attribute(ATTR_SHAPE_ANGLE, shape.angle)
							.attribute(ATTR_SHAPE_FLIP, shape.flip)
							.attribute(ATTR_SHAPE_ORIGIN_X, shape.x)
							.attribute(ATTR_SHAPE_ORIGIN_Y, shape.y).pop();
						}
						
						writer.pop();
					}
				}
			}
			
			writer.pop();
			
			writeString(xml, sw.toString());
		} catch (IOException e) {
			Log.e(TAG, "create works data error!");
			return null;
		}
		
		return xml;
	}

	/**
	 * Same as the two-argument form with need_save true, so adding a new entry always bumps the
	 * category progress.
	 */
	public static void saveShapesDataCache(ShapesData data) {
		File file = new File(cache_path + cache_name + extension);

		try {
			replaceShapesDataCache(file, data, true);
		} catch (IOException e) {
			Log.e(TAG, "save shapes data error!");
		}
	}
	
	public static void saveShapesDataCache(ShapesData data, boolean need_save) {
		File file = new File(cache_path + cache_name + extension);

		try {
			replaceShapesDataCache(file, data, need_save);
		} catch (IOException e) {
			Log.e(TAG, "save shapes data error!");
		}
	}
	
	/**
	 * Returns the parsed list, or null when the file is missing or cannot be opened. If closing
	 * the stream throws, the return null in that catch replaces the parsed list, because a return
	 * in finally overrides the one in try.
	 */
	public static List<ShapesData> loadCacheShapesData(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		
		InputStream stream = null;
		
		try {
			stream = new BufferedInputStream(new FileInputStream(file));
			List<ShapesData> list = parseShapesData(stream);
			return list;
		} catch (FileNotFoundException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Rewrites the file with data replacing each entry that has the same id, in place, or appended
	 * at the end when none matches. For example, with stored ids [3,5], data id 5 gives [3, new 5]
	 * and no progress change, while data id 7 gives [3,5,7]. When need_save is true, only the
	 * append case calls saveProgress for the stored category_position. With null data the file is
	 * rewritten unchanged, or created empty.
	 */
	public static void replaceShapesDataCache(File file, ShapesData data, boolean need_save) throws IOException {		
		List<ShapesData> list = loadCacheShapesData(file);
		
		StringWriter sw = new StringWriter();
		sw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		
		XmlWriter writer = new XmlWriter(sw);
		writer.element(ELEM_GROUP);
		
		boolean isSave = false;
		
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ShapesData sd = list.get(i);
				
				if (data != null && sd.id == data.id) {
					sd = data;
					isSave = true;
				}

				writer.element(ELEM_SHAPES).attribute(ATTR_SHAPES_ID, sd.id)
				.attribute(ATTR_SHAPES_CHILD, sd.child)
				.attribute(ATTR_SHAPES_DIVISOR, sd.divisor);
				
				List<Shape> shapes = sd.shapes;
				for (int j = 0; j < shapes.size(); j++) {
					Shape shape = shapes.get(j);
					writer.element(ELEM_SHAPE)
					.attribute(ATTR_SHAPE_INDEX, shape.index)
					.attribute(ATTR_SHAPE_SAPID, shape.sapid)
					.attribute(ATTR_SHAPE_ANGLE, shape.angle)
					.attribute(ATTR_SHAPE_FLIP, shape.flip)
					.attribute(ATTR_SHAPE_ORIGIN_X, shape.x)
					.attribute(ATTR_SHAPE_ORIGIN_Y, shape.y).pop();
				}
				
				writer.pop();
			}
		}
		
		if (data != null && !isSave) {
			writer.element(ELEM_SHAPES).attribute(ATTR_SHAPES_ID, data.id)
					.attribute(ATTR_SHAPES_CHILD, data.child)
					.attribute(ATTR_SHAPES_DIVISOR, data.divisor);
			
			List<Shape> shapes = data.shapes;
			for (int j = 0; j < shapes.size(); j++) {
				Shape shape = shapes.get(j);
				writer.element(ELEM_SHAPE)
				.attribute(ATTR_SHAPE_INDEX, shape.index)
				.attribute(ATTR_SHAPE_SAPID, shape.sapid)
				.attribute(ATTR_SHAPE_ANGLE, shape.angle)
				.attribute(ATTR_SHAPE_FLIP, shape.flip)
				.attribute(ATTR_SHAPE_ORIGIN_X, shape.x)
				.attribute(ATTR_SHAPE_ORIGIN_Y, shape.y).pop();
			}
			
			writer.pop();

			if (need_save) {
				saveProgress(getIntData(category_position, inval));
			}
		}
		
		writer.pop();
		
		writeString(file, sw.toString());
	}
	
	/**
	 * Returns null when the file-based overload throws IOException; otherwise it returns the
	 * entries that remain.
	 */
	public static List<ShapesData> removeShapesDataCache(String name, List<Integer> ids) {
		File file = new File(cache_path + name + extension);
		
		List<ShapesData> data = null;
		
		try {
			data = removeShapesDataCache(file, ids);
		} catch (IOException e) {
			Log.e(TAG, "remove shapes data error!");
		}
		
		return data;
	}

	/**
	 * Writes back only the entries whose id is not in ids and returns them in file order. A
	 * missing or unreadable file gives an empty group on disk and an empty list.
	 */
	public static List<ShapesData> removeShapesDataCache(File file, List<Integer> ids) throws IOException {
		if (ids.size() < 0) {
			return null;
		}

		List<ShapesData> list = new ArrayList<ShapesData>();
		List<ShapesData> data = loadCacheShapesData(file);
		
		StringWriter sw = new StringWriter();
		sw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		
		XmlWriter writer = new XmlWriter(sw);
		writer.element(ELEM_GROUP);
		
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				ShapesData sd = data.get(i);
				boolean isDelete = false;
				
				for (int j = 0; j < ids.size(); j++) {
					if (sd.id == ids.get(j)) {
						isDelete = true;
						break;
					}
				}
				
				if (!isDelete) {
					list.add(sd);
					
					writer.element(ELEM_SHAPES).attribute(ATTR_SHAPES_ID, sd.id)
					.attribute(ATTR_SHAPES_CHILD, sd.child)
					.attribute(ATTR_SHAPES_DIVISOR, sd.divisor);
					
					List<Shape> shapes = sd.shapes;
					for (int j = 0; j < shapes.size(); j++) {
						Shape shape = shapes.get(j);
						writer.element(ELEM_SHAPE)
						.attribute(ATTR_SHAPE_INDEX, shape.index)
						.attribute(ATTR_SHAPE_SAPID, shape.sapid)
						.attribute(ATTR_SHAPE_ANGLE, shape.angle)
						.attribute(ATTR_SHAPE_FLIP, shape.flip)
						.attribute(ATTR_SHAPE_ORIGIN_X, shape.x)
						.attribute(ATTR_SHAPE_ORIGIN_Y, shape.y).pop();
					}
					
					writer.pop();
				}
			}
		}
		
		writer.pop();
		
		writeString(file, sw.toString());
		
		return list;
	}
	
	public static void removeShapesDataCache(String name, int id) {
		File file = new File(cache_path + name + extension);

		try {
			removeShapesDataCache(file, id);
		} catch (IOException e) {
			Log.e(TAG, "remove shapes data error!");
		}
	}

	/**
	 * A negative id returns without touching the file. Otherwise every entry with that id is left
	 * out, and the rest are written back in order.
	 */
	public static void removeShapesDataCache(File file, int id) throws IOException {
		if (id < 0) {
			return;
		}
		
		List<ShapesData> list = loadCacheShapesData(file);
		
		StringWriter sw = new StringWriter();
		sw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		
		XmlWriter writer = new XmlWriter(sw);
		writer.element(ELEM_GROUP);
		
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ShapesData sd = list.get(i);
				
				if (sd.id == id) {
					continue;
				}
				
				writer.element(ELEM_SHAPES).attribute(ATTR_SHAPES_ID, sd.id)
				.attribute(ATTR_SHAPES_CHILD, sd.child)
				.attribute(ATTR_SHAPES_DIVISOR, sd.divisor);
				
				List<Shape> shapes = sd.shapes;
				for (int j = 0; j < shapes.size(); j++) {
					Shape shape = shapes.get(j);
					writer.element(ELEM_SHAPE)
					.attribute(ATTR_SHAPE_INDEX, shape.index)
					.attribute(ATTR_SHAPE_SAPID, shape.sapid)
					.attribute(ATTR_SHAPE_ANGLE, shape.angle)
					.attribute(ATTR_SHAPE_FLIP, shape.flip)
					.attribute(ATTR_SHAPE_ORIGIN_X, shape.x)
					.attribute(ATTR_SHAPE_ORIGIN_Y, shape.y).pop();
				}
				
				writer.pop();
			}
		}
		
		writer.pop();
		
		writeString(file, sw.toString());
	}

	/**
	 * Opens the file for overwrite (append false) with the platform default charset. Any exception
	 * while opening or writing, including writer returning null, is swallowed; only a failure to
	 * close is logged.
	 */
	public static void writeString(File out, String string) {
		Writer writer = null;
		
		try {
			writer = writer(out, false, null);
			writer.write(string);
		} catch (Exception e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					Log.e(TAG, "writeString Exception!");
				}
			}
		}
	}

	/**
	 * Creates the parent directories first, so new cache paths work. It returns null when the
	 * stream cannot be opened, and callers must handle that.
	 */
	public static Writer writer(File out, boolean append, String charset) {
		out.getParentFile().mkdirs();
		Writer writer = null;

		try {
			FileOutputStream stream = new FileOutputStream(out, append);
			writer = charset == null ? new OutputStreamWriter(stream)
					: new OutputStreamWriter(stream, charset);
		} catch (IOException e) {
			Log.e(TAG, "writer IOException!");
		}

		return writer;
	}

	/**
	 * The progress file keeps one space-separated counter per category position, and this adds one
	 * at position, padding missing slots with 0. For example, "2 0 " with position 0 becomes "3 0
	 * ". With position 3, split drops the trailing empty token and gives ["2","0"], so the result
	 * is "2 0 0 1 ". With no stored progress, position 2 gives "0 0 1 ".
	 */
	public static void saveProgress(int position) {
		String fileName = getStringData(category_progress, category_def);
		
		if (position == inval || fileName == null||fileName.equals(category_def)) {
			return;
		}
		
		String progress = readProgress();
		
		ArrayList<String> list = new ArrayList<String>();
		
		if (progress == null||progress.equals("")) {
			for (int i = 0; i <=position; i++) {
				if (i == position) {
					list.add(String.valueOf(1));
				} else {
					list.add(String.valueOf(0));
				}
			}
		} else {
			String[] strs = progress.split(" ");
			
			if (position<strs.length) {
				for (int i = 0; i < strs.length; i++) {
					if (position == i) {
						list.add(String.valueOf(Integer.parseInt(strs[i])+1));
					} else {
						list.add(strs[i]);
					}
				}
			} else {
				for (int i = 0; i <=position; i++) {
					if (i<strs.length) {
						list.add(strs[i]);
					} else if (i == position) {
						list.add(String.valueOf(1));
					} else {
						list.add(String.valueOf(0));
					}
				}
			}
		}
		
		StringBuffer str = new StringBuffer();
		
		for (int i = 0; i < list.size(); i++) {
			str.append(list.get(i) + " ");
		}
		
		try {
			File newFile = new File(cache_path+fileName);
			BufferedWriter bw = new BufferedWriter(new FileWriter(newFile));
			bw.write(str.toString());
			bw.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns category_def when no progress file name is stored, the file is missing or reading
	 * fails. Lines are joined without a separator, since saveProgress writes everything on one
	 * line.
	 */
	public static String readProgress() {
		String fileName = getStringData(category_progress, category_def);
		
		if (fileName == null||category_def.equals(fileName)) {
			return category_def;
		}
		
		File file = new File(cache_path+fileName);
		StringBuffer str = new StringBuffer();
		
		if (file.exists()) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String s = null;
				
				while ((s = br.readLine())!=null) {
					str.append(s);
				}
				br.close();
				
				return str.toString();
	        } catch (Exception e) {

	        }
		}
		return category_def;
	}
	
	/**
	 * Parses a bundled raw resource; the result is null when parsing fails, and the stream is
	 * always closed afterwards.
	 */
	public static List<ShapesData> loadLocalShapesData(int rawId) {
        InputStream stream = context.getResources().openRawResource(rawId);
        List<ShapesData> data = parseShapesData(stream);
        try {
        	stream.close();
        } catch (IOException e) {
        }
        return data;
    }
	
	/**
	 * Returns null when the asset cannot be opened or read.
	 */
	public static List<ShapesData> loadLocalShapesData(String asset) {
		List<ShapesData> data = null;
		
		try {
			InputStream stream = context.getAssets().open(asset);
			data = parseShapesData(stream);
			stream.close();
		} catch (IOException e) {
		}
		
		return data;
	}

	/**
	 * Uses a namespace-aware SAX parser with external entities turned off where the parser
	 * supports it. ShapesDataHandler collects the entries, and any parser exception makes the
	 * result null. The caller owns the stream and closes it.
	 */
	public static List<ShapesData> parseShapesData(InputStream stream) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support turning these features off
		}
        ShapesDataHandler handler = new ShapesDataHandler();
        List<ShapesData> data = null;
        
        try {
        	SAXParser sp = spf.newSAXParser();
        	sp.parse(stream, handler);
    		data = handler.getShapesData();
        } catch (Exception e) {
       	}
        
    	return data;
    }

	/**
	 * Counts calls down in the stored countdown, which defaults to 2. For example, starting at 3:
	 * calls lower it to 2, then 1, and the third call sees 1 and schedules RUN_CHEK_CLICK after
	 * 100 ms without lowering it further. Only an interstitial show in clickVideoAd raises it
	 * again, so while it stays at 1 every call schedules a show attempt.
	 */
	public static void checkClickAd()
	{
		if (mAppInstance!=null && mAppInstance.mHandler!=null)
		{
			int time = App.getIntData(SHARED_KEY_ADS_SHOW_TIME, 2);

			if (time<=1)
			{
				mAppInstance.mHandler.sendEmptyMessageDelayed(RUN_CHEK_CLICK, 100);
			} else {
				setIntData(SHARED_KEY_ADS_SHOW_TIME, --time);
			}
		}
	}
	
	/**
	 * Removes any pending reload before posting one, so several calls within 100 ms lead to a
	 * single forced rebuild of the native ad.
	 */
	public static void requestNativeLarge()
	{
		if (mAppInstance!=null&&mAppInstance.mHandler!=null) {
			mAppInstance.mHandler.removeMessages(REQUEST_RELOAD_NATIVE);
			mAppInstance.mHandler.sendEmptyMessageDelayed(REQUEST_RELOAD_NATIVE, 100);
		}
	}
	
	/**
	 * Created as a field initialiser, so it binds to the looper of the thread that constructs App.
	 * All delayed ad loads, retries and show attempts run through it.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			  case REQUEST_NEW_INTERSTITIAL:
				  requestNewInterstitial();
				  break;
			  case RUN_CHEK_CLICK:
				  clickVideoAd("click");
				  break;
			  case REQUEST_NATIVE:
				  requestNativeAd();
				  break;
			  case REQUEST_RELOAD_NATIVE:
				  initNativeAd(true);
				  break;
			}
		};
	};
	
	/**
	 * Picks which ad to show. At level 0 the large native screen wins when bit 1 is set, the ad is
	 * loaded and a GameActivity is present; otherwise the interstitial is tried when bit 2 is set
	 * and a fetch has completed. At any other level the interstitial comes first, and the native
	 * screen is used when bit 2 is off or no fetch has completed. A failed interstitial attempt
	 * requests a new load.
	 */
	private void clickVideoAd(String str)
	{
		if (mAdShowLevel == 0) {
			if ((mAdShowState&1)!=0&&mNativeLoaded&&mNativeExpressAdView!=null&&mGameActivity!=null) 
			{
				try
				{
					Intent intent = new Intent(mGameActivity, NativeLargeActivity.class);
					mGameActivity.startActivity(intent);
				}
				catch (Exception e)
				{
					EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_show_exception", mLocale, 1L);
				}
			} else 
		
			if ((mAdShowState&2)!=0&&isAdMobFetchCompleted)
			{
				if (mInterstitialAd!=null && mInterstitialAd.isLoaded())
				{
					// Resets the countdown only when it has reached 1 or less, so a show triggered
					// before the countdown ran out does not restart it.
					int time = App.getIntData(SHARED_KEY_ADS_SHOW_TIME, mIntersAdShowCount);

					if (time<=1)
					{
						setIntData(SHARED_KEY_ADS_SHOW_TIME, mIntersAdShowCount);
					}
					
					mInterstitialAd.show();
					EasyTracker.getInstance().sendEvent(AdMobTag, "inters_"+str+"_success", mLocale, 1L);
				} else 
				{
					EasyTracker.getInstance().sendEvent(AdMobTag, "inters_"+str+"_failed", mLocale, 1L);
					requestNewInterstitial();
					
					// fall back to the native large ad
					if ((mAdShowState&1)!=0&&mNativeLoaded&&mNativeExpressAdView!=null&&mGameActivity!=null) {
						try
						{
							Intent intent = new Intent(mGameActivity, NativeLargeActivity.class);
							mGameActivity.startActivity(intent);
						}
						catch (Exception e)
						{
							EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_show_exception", mLocale, 1L);
						}
					}
				}
			}
		} else {
			if ((mAdShowState&2)!=0&&isAdMobFetchCompleted)
			{
				if (mInterstitialAd!=null && mInterstitialAd.isLoaded())
				{
					int time = App.getIntData(SHARED_KEY_ADS_SHOW_TIME, mIntersAdShowCount);

					if (time<=1)
					{
						setIntData(SHARED_KEY_ADS_SHOW_TIME, mIntersAdShowCount);
					}
					
					mInterstitialAd.show();
					EasyTracker.getInstance().sendEvent(AdMobTag, "inters_"+str+"_success", mLocale, 1L);
				} else 
				{
					EasyTracker.getInstance().sendEvent(AdMobTag, "inters_"+str+"_failed", mLocale, 1L);
					requestNewInterstitial();
					
					// fall back to the native large ad
					if ((mAdShowState&1)!=0&&mNativeLoaded&&mNativeExpressAdView!=null&&mGameActivity!=null) {
						try
						{
							Intent intent = new Intent(mGameActivity, NativeLargeActivity.class);
							mGameActivity.startActivity(intent);
						}
						catch (Exception e)
						{
							EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_show_exception", mLocale, 1L);
						}
					}
				}
			} else {
				if ((mAdShowState&1)!=0&&mNativeLoaded&&mNativeExpressAdView!=null&&mGameActivity!=null) {
					try
					{
						Intent intent = new Intent(mGameActivity, NativeLargeActivity.class);
						mGameActivity.startActivity(intent);
					}
					catch (Exception e)
					{
						EasyTracker.getInstance().sendEvent(AdMobLargeTag, "native_large_show_exception", mLocale, 1L);
					}
				}
			}
		}
	}
	
	/**
	 * Skips the request while a load is already running; errors from a missing ad class and other
	 * exceptions are dropped.
	 */
	private void requestNewInterstitial()
	{
		try
		{
			if (mInterstitialAd != null && !mInterstitialAd.isLoading())
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}
		}
		catch (NoClassDefFoundError e) /* 繼承自Error */
		{
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onRewarded(RewardItem item)
	{
	}

	/**
	 * Requests the next ad as soon as one closes, so a new one can be ready for the next
	 * clickVideoAd.
	 */
	@Override
	public void onRewardedVideoAdClosed()
	{
		requestNewInterstitial();
	}

	/**
	 * Clears the fetch flag so clickVideoAd skips the interstitial, replaces any pending request
	 * with one retry in 15 seconds, and tracks only the first failure since initInter.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode)
	{
		isAdMobFetchCompleted = false;
		if (mHandler.hasMessages(REQUEST_NEW_INTERSTITIAL))
		{
			mHandler.removeMessages(REQUEST_NEW_INTERSTITIAL);
		}
		
		if (isFirstLoadFailed) {
			isFirstLoadFailed = false;
			EasyTracker.getInstance().sendEvent(AdMobTag, "reward_fetch_failed", mLocale+"_"+errorCode, 1L);
		}
		
		mHandler.sendEmptyMessageDelayed(REQUEST_NEW_INTERSTITIAL, 15 * 1000);
	}

	@Override
	public void onRewardedVideoAdLeftApplication()
	{
		EasyTracker.getInstance().sendEvent(AdMobTag, "reward_clicked", mLocale, 1L);
	}

	@Override
	public void onRewardedVideoAdLoaded()
	{
		isFirstLoadFailed = false;
		EasyTracker.getInstance().sendEvent(AdMobTag, "reward_fetch_completed", mLocale, 1L);
		isAdMobFetchCompleted = true;
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
		EasyTracker.getInstance().sendEvent(AdMobTag, "reward_opened", mLocale, 1L);
	}

	@Override
	public void onRewardedVideoStarted()
	{
		EasyTracker.getInstance().sendEvent(AdMobTag, "reward_started", mLocale, 1L);
	}

	/**
	 * Applies the remote settings. A unit id is taken only when it is non-empty and differs from
	 * the current one. The wait is stored as adtime times ten minutes, so adtime 3 is 1,800,000
	 * ms. Preferences are committed before the rebuilds, and mAdShowState is updated before them
	 * because initInter and initNativeAd check the new bits.
	 */
	private void saveActionData(String auid, String auid2, String naid, int adtime, int adnum, int adstate, int adlevel)
	{
		SharedPreferences.Editor et = SettingUtils.getInstance().getShare().edit();
		
		boolean ifReloadInter = false;
		if (auid!=null&&auid.length()>0&&!auid.equals(mAdUnitId)) 
		{
			mAdUnitId = auid;
			et.putString(SHARED_KEY_ADUNIT_ID, auid);
			ifReloadInter = true;
		}
		
		boolean ifReloadBanner = false;
		if (auid2!=null&&auid2.length()>0&&!auid2.equals(mAdUnitId2)) 
		{
			mAdUnitId2 = auid2;
			ifReloadBanner = true;
			et.putString(SHARED_KEY_ADUNIT_ID2, auid2);
		}
		
		boolean ifReloadNative = false;
		if (naid!=null&&naid.length()>0&&!naid.equals(mLargeAdUnitId)) 
		{
			mLargeAdUnitId = naid;
			ifReloadNative = true;
			et.putString(SHARED_KEY_ADUNIT_NATIVE_LARGE, naid);
		}
		
		et.putLong(SHARED_KEY_WAIT_TIME, adtime*10*60*1000);
		
		mIntersAdShowCount = adnum;
		et.putInt(SHARED_KEY_ADS_SHOW_COUNT, adnum);
		
		// Rebuilds an ad when its enable bit flips in either direction. For example, going from
		// state 1 to 3 turns on bit 2, so the interstitial is rebuilt while the native ad is left
		// alone unless its id changed.
		if (!ifReloadNative) {
			if ((mAdShowState&1)==0&&(adstate&1)!=0) {
				ifReloadNative = true;
			} else if ((mAdShowState&1)!=0&&(adstate&1)==0) {
				ifReloadNative = true;
			}
		}
		
		if (!ifReloadInter) {
			if ((mAdShowState&2)==0&&(adstate&2)!=0) {
				ifReloadInter = true;
			} else if ((mAdShowState&2)!=0&&(adstate&2)==0) {
				ifReloadInter = true;
			}
		}
		
		mAdShowState = adstate;
		et.putInt(SHARED_KEY_ADS_SHOW_STATE, adstate);
		
		mAdShowLevel = adlevel;
		et.putInt(SHARED_KEY_ADS_SHOW_LEVEL, adlevel);
		
		et.putLong(SHARED_KEY_ACTION_TIME, System.currentTimeMillis());
		et.commit();
		
		if (ifReloadInter) {
			initInter(true);
		}
		
		if (ifReloadNative) {
			initNativeAd(true);
		}
		
		if (ifReloadBanner&&mGameActivity!=null) {
			mGameActivity.initNativeAds(true);
		}
	}
	
	/**
	 * Field names read from the act1 entry of the remote map that callbackActions receives.
	 */
	private static final String ADUNIT_ID = "auid";
	private static final String ADUNIT_ID2 = "auid2";
	private static final String ADUNIT_NATIVE = "naid";
	private static final String ADUNIT_COUNT = "count";
	private static final String ADUNIT_TIME = "time";
	private static final String ADUNIT_STATE = "aste";
	private static final String ADUNIT_ADLEVEL = "alvl";

	/**
	 * Only the act1 entry is used. Missing ids stay empty, which saveActionData treats as no
	 * change. Missing numbers default to time 1, count 3, state 1 and level 0. A value that is not
	 * a number makes parseInt throw out of this method before anything is saved.
	 */
	@Override
	public void callbackActions(HashMap<String, HashMap<String, String>> map)
	{
		if (map.containsKey(ACTION_1)) {
			HashMap<String, String> item = map.get(ACTION_1);
			String auid = "";
			if (item.containsKey(ADUNIT_ID)) {
				auid = item.get(ADUNIT_ID);
			}
			String auid2 = "";
			if (item.containsKey(ADUNIT_ID2)) {
				auid2 = item.get(ADUNIT_ID2);
			}
			String naid = "";
			if (item.containsKey(ADUNIT_NATIVE)) {
				naid = item.get(ADUNIT_NATIVE);
			}
			
			int time = 1;
			if (item.containsKey(ADUNIT_TIME)) {
				time = Integer.parseInt(item.get(ADUNIT_TIME));
			}
			
			int adcount = 3;
			if (item.containsKey(ADUNIT_COUNT)) {
				adcount = Integer.parseInt(item.get(ADUNIT_COUNT));
			}
			
			int adstate = 1;
			if (item.containsKey(ADUNIT_STATE)) {
				adstate = Integer.parseInt(item.get(ADUNIT_STATE));
			}
			int adlevel = 0;
			if (item.containsKey(ADUNIT_ADLEVEL)) {
				adlevel = Integer.parseInt(item.get(ADUNIT_ADLEVEL));
			}
			
			saveActionData(auid, auid2, naid, time, adcount, adstate, adlevel);
			
			EasyTracker.getInstance().sendEvent(AdMobTag, "callback_completed", mLocale, 1L);
		}
	}
}
