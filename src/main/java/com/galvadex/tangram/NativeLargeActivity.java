/*
 * Shows a full-screen native ad that App prepared earlier, with a skip control, and closes when it
 * is dismissed. onCreate locks the current orientation, reads the theme's close animations and
 * positions the skip area near the top-right corner. It then either attaches the shared
 * App.mNativeExpressAdView with an entrance animation or finishes at once when no ad is loaded.
 * Both the skip button and Back go through skipAd, which logs an event and finishes. onDestroy
 * releases the shared ad view and asks App for the next one, so App's ad state is used up here and
 * refilled on exit.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvadex.tangram.analytics.EasyTracker;

public class NativeLargeActivity extends Activity {
	
	/**
	 * Resource ids read from the theme in onCreate and applied in finish; 0 when the theme lacks
	 * them.
	 */
	protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

	private Button mSkipButton = null;
	
	/**
	 * With time 0, logs an event named after flag, tagged with App.mLocale, and finishes; any
	 * other time does nothing.
	 */
	private void refreshTime(String flag, int time) {
		if(time == 0) {
			EasyTracker.getInstance().sendEvent("admob_native_large", "native_service_"+flag, App.mLocale, 1L);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks to the orientation at launch; anything other than landscape, including undefined,
		// becomes portrait.
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.loading);
		
		// Two-step lookup: windowAnimationStyle yields a style resource, and the close enter and
		// exit animations are then read from that style. Each TypedArray is recycled after use.
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();
        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] {
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation });
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
        
        LinearLayout adsAction = (LinearLayout)findViewById(R.id.ads_action);
        AbsoluteLayout.LayoutParams layoutParams =
            (AbsoluteLayout.LayoutParams)adsAction.getLayoutParams();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        // Decoding fills opts.outWidth and opts.outHeight with the ad_close image size. The bitmap
        // is only needed for those numbers, so it is recycled right after.
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad_close, opts);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Places the skip area 43 dp left of the right edge and 35 dp down. For example, 1080 px
        // wide at density 3 gives x = 1080 - 129 = 951 and y = 105.
        int width = metrics.widthPixels - (int) (43 * metrics.density); 
        int height = (int) (35 * metrics.density); 
        layoutParams.x = width;
        layoutParams.y = height;
        layoutParams.width = opts.outWidth;
        layoutParams.height = opts.outHeight;
        if(mBitmap != null) {
        	mBitmap.recycle(); 
        }
        adsAction.setLayoutParams(layoutParams);
        
        mSkipButton = (Button)findViewById(R.id.ads_skip);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				skipAd();
			}
		});
        
        LinearLayout rootAds = (LinearLayout) findViewById(R.id.root_ads);
		// Clearing mNativeLoaded after use means the same load will not pass this check a second
		// time.
		if(App.mNativeExpressAdView != null && App.mNativeLoaded) {
			// Reads "show_time", defaulting to App.mIntersAdShowCount; a value of 1 or less is
			// reset to that count, for example 1 becomes 5 when the count is 5.
			int time = App.getIntData("show_time", App.mIntersAdShowCount);
			if(time <= 1) {
				App.setIntData("show_time", App.mIntersAdShowCount);
			}
			EasyTracker.getInstance().sendEvent("admob_native_large", "native_large_show", App.mLocale, 1L);
			App.mNativeLoaded = false;
			rootAds.addView(App.mNativeExpressAdView);
			// Each child fades in while sliding down from one own-height above, both over 50 ms.
			// The 0.5 delay staggers children by half the animation duration on the next layout of
			// rootAds.
			AnimationSet set = new AnimationSet(true);  
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);  
	        animation.setDuration(50);  
	        set.addAnimation(animation);  
	          
	        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
	                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, 
	                Animation.RELATIVE_TO_SELF, 0);  
	        animation.setDuration(50);  
	        set.addAnimation(animation);  
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);  
	        rootAds.setLayoutAnimation(controller);
		} else {
			// With no ad ready the screen closes immediately; onDestroy still requests the next
			// ad.
			finish();
		}
	}
	
	private void skipAd() {
		// Goes through refreshTime with 0 so the skip event is logged before finishing.
		mSkipButton.setVisibility(View.INVISIBLE);
		refreshTime("skip", 0);
	}
	
	@Override
	protected void onPause() {
		// Forwards pause and resume to the shared ad view while it exists; it is null after
		// onDestroy.
		if (App.mNativeExpressAdView != null) {
			App.mNativeExpressAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (App.mNativeExpressAdView != null) {
			App.mNativeExpressAdView.resume();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and handled as a skip, so it logs the same event instead of doing
			// the default back action.
			skipAd();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed and cleared before App.requestNativeLarge() runs.
		if(App.mNativeExpressAdView != null) {
			App.mNativeExpressAdView.destroy();
			App.mNativeExpressAdView = null;
		}
		// The next ad is requested even when none was shown.
		App.requestNativeLarge();
		super.onDestroy();
	}
	
	@Override
    public void finish() {
        super.finish();
        // Applies the close animations read in onCreate; ids of 0 mean no animation.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

}
