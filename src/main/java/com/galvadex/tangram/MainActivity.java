/*
 * Builds the home menu entirely in code: a logo pinned near the top of a full-screen
 * RelativeLayout and a centred vertical column of seven identically styled buttons. Each button
 * carries one of the id constants, so the single onClick can switch on it. The three puzzle
 * buttons store a board choice in App before opening CategoryActivity, and the others open a
 * screen or a share chooser. onCreate sets up the window, builds the view and fetches the
 * connectivity service before running the rating prompt and analytics, because the prompt reads
 * that service. onStart re-applies the background each time the screen becomes visible.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvadex.tangram.analytics.EasyTracker;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.SettingUtils;
import com.galvadex.tangram.utils.SoundUtils;

public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * setId gives each button one of these values and onClick switches on v.getId(), so the values
	 * must stay distinct.
	 */
	private static final int regular_id = 1;
	private static final int upgrade_id = 2;
	private static final int ultimate_id = 3;
	private static final int works_id = 4;
	private static final int creative_id = 5;
	private static final int setting_id = 6;
	private static final int share_id = 7;
	
	/**
	 * Id handled by onCreateDialog, which builds the exit confirmation for it.
	 */
	private static final int DIALOG_EXIT_GAME = 1;
	
	/**
	 * Created in initMainView and kept so onStart can reset its background on every start.
	 */
	private RelativeLayout main_view;
	/**
	 * Built on first need and then reused; the isShowing check keeps it from being shown twice.
	 */
	private AlertDialog mRatioDialog;
	/**
	 * Assigned in onCreate; when it is null, showRateDialog skips the prompt entirely.
	 */
	private ConnectivityManager mManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hardware volume keys adjust the media stream instead of the ringer while this
		// activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Window features must be requested before content is set, otherwise requestWindowFeature
        // throws; this is why it runs before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(initMainView());
		
		// Must be assigned before showRateDialog, which reads mManager.
		mManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		showRateDialog();
		
		initAppInfo();
	}
	
	/**
	 * Sends two analytics events: the SDK level, and the versionName ("none" when null). Any
	 * failure during the package lookup sends "exception" as the version label instead, so exactly
	 * one version event is sent either way.
	 */
	public void initAppInfo() {
		EasyTracker.getInstance().sendEvent("app_info", "sdkint",
				""+Build.VERSION.SDK_INT, 1L);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			String appver = pi.versionName;
			appver = appver == null ? "none" : appver;
			EasyTracker.getInstance().sendEvent("app_info", "version", appver, 1L);
		} catch(Exception e) {
			EasyTracker.getInstance().sendEvent("app_info", "version", "exception", 1L);
		}
	}
	
	private View initMainView() {
		
		ImageView logo = new ImageView(this);
		logo.setBackgroundResource(R.drawable.game_logo);
		// setTextSize takes sp, so dividing one-fifteenth of the width in pixels by density gives
		// a size that scales with the screen. For example, 1080 px wide at density 3 gives 72 / 3
		// = 24 sp.
		float fsize = ((float)App.screen_width/15)/App.screen_density;
		int color = getResources().getColor(R.color.white);
		// Every button is half the screen width, for example 540 px on a 1080 px screen.
		int width = (int) (App.screen_width/2.0F);
		int bgres = R.drawable.button_blue;
		Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		
		// All seven buttons share the same size, colour, typeface, width and background; only the
		// id and text differ.
		Button regular = new Button(this);
		regular.setId(regular_id);
		regular.setTextSize(fsize);
		regular.setTextColor(color);
		regular.setTypeface(typeface);
		regular.setWidth(width);
		regular.setOnClickListener(this);
		regular.setText(R.string.normal);
		regular.setBackgroundResource(bgres);
		
		Button upgrade = new Button(this);
		upgrade.setId(upgrade_id);
		upgrade.setTextSize(fsize);
		upgrade.setTextColor(color);
		upgrade.setTypeface(typeface);
		upgrade.setWidth(width);
		upgrade.setOnClickListener(this);
		upgrade.setText(R.string.upgrade_1);
		upgrade.setBackgroundResource(bgres);
		
		Button ultimate = new Button(this);
		ultimate.setId(ultimate_id);
		ultimate.setTextSize(fsize);
		ultimate.setTextColor(color);
		ultimate.setTypeface(typeface);
		ultimate.setWidth(width);
		ultimate.setOnClickListener(this);
		ultimate.setText(R.string.upgrade_2);
		ultimate.setBackgroundResource(bgres);
		
		Button works = new Button(this);
		works.setId(works_id);
		works.setTextSize(fsize);
		works.setTextColor(color);
		works.setTypeface(typeface);
		works.setWidth(width);
		works.setOnClickListener(this);
		works.setText(R.string.works);
		works.setBackgroundResource(bgres);
		works.setVisibility(View.VISIBLE);
		
		Button creative = new Button(this);
		creative.setId(creative_id);
		creative.setTextSize(fsize);
		creative.setTextColor(color);
		creative.setTypeface(typeface);
		creative.setWidth(width);
		creative.setOnClickListener(this);
		creative.setText(R.string.creative);
		creative.setBackgroundResource(bgres);
		creative.setVisibility(View.VISIBLE);
		
		Button settings = new Button(this);
		settings.setId(setting_id);
		settings.setTextSize(fsize);
		settings.setTextColor(color);
		settings.setTypeface(typeface);
		settings.setWidth(width);
		settings.setOnClickListener(this);
		settings.setText(R.string.settings);
		settings.setBackgroundResource(bgres);
		
		Button share = new Button(this);
		share.setId(share_id);
		share.setTextSize(fsize);
		share.setTextColor(color);
		share.setTypeface(typeface);
		share.setWidth(width);
		share.setOnClickListener(this);
		share.setText(R.string.share);
		share.setBackgroundResource(bgres);
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		main_view = new RelativeLayout(this);
		main_view.setLayoutParams(rparams);
		
		RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rparams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top margin is one-sixtieth of the screen height, for example 32 px on a 1920 px tall
		// screen.
		rparams1.setMargins(0, (int) (App.screen_height/60.0F), 0, 0);
		
		main_view.addView(logo, rparams1);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout subly = new LinearLayout(this);
		subly.setOrientation(LinearLayout.VERTICAL);
		subly.setGravity(Gravity.CENTER);
		subly.setLayoutParams(lparams);
		
		// Buttons stack from top to bottom in the order they are added here.
		subly.addView(regular, lparams);
		subly.addView(upgrade, lparams);
		subly.addView(ultimate, lparams);
		subly.addView(works, lparams);
		subly.addView(creative, lparams);
		subly.addView(settings, lparams);
		subly.addView(share, lparams);
		
		RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The column is centred in the root on its own, independently of where the logo sits.
		rparams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		main_view.addView(subly, rparams2);
		
		return main_view;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart rather than onCreate, so a background changed elsewhere shows up when the
		// user returns to this screen.
		main_view.setBackgroundResource(App.bgdata.background);
	}
	
	// Asks for a market rating once the launch counter reaches 3 and a network is available
	private void showRateDialog() {
		// The stored counter is raised by one on each call while it is below 3. At exactly 3 the
		// prompt appears, but only with an available network, and either button raises the counter
		// to 4. After that no branch matches, so the prompt never returns. At 3 with no network
		// the counter stays at 3, and the next launch tries again.
		int rate = SettingUtils.getInstance().getRate();
		if(rate == 3) {
			if(mManager != null) {
				NetworkInfo networkinfo = mManager.getActiveNetworkInfo();
				// A missing active network or one that reports unavailable leaves the counter at
				// 3.
				if (networkinfo != null && networkinfo.isAvailable()) {
					if(mRatioDialog == null) {
						mRatioDialog = new AlertDialog.Builder(this)
		    			.setIcon(BitmapUtils.createDialogIcon())
		    			.setTitle(R.string.app_title)
		    			.setMessage(R.string.rate_market_msg)
		    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					// Opens the store listing through ACTION_VIEW, then moves the
		    					// counter past 3.
		    					Uri uri = Uri.parse("http://market.android.com/details?id=com.galvadex.tangram");  
		    					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    		    		startActivity(intent);
		    					int rate = SettingUtils.getInstance().getRate();
		    		    		SettingUtils.getInstance().setRate(++rate);
		    				}
		    				
		    			})
		    			.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
		
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					// "Later" also pushes the counter past 3, so no later launch
		    					// reaches the rate == 3 branch again.
		    					int rate = SettingUtils.getInstance().getRate();
		    		    		SettingUtils.getInstance().setRate(++rate);
		    				}
		    				
		    			})
		    			.create();
					}
		    		if(!mRatioDialog.isShowing()) {
		    			mRatioDialog.show();
		    		}
				}
			}
		} else if(rate < 3) {
			SettingUtils.getInstance().setRate(++rate);
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click, including ids with no matching case.
		SoundUtils.getInstance().play(App.audio_button);
		switch(v.getId()) {
			case regular_id:
				// The three puzzle buttons differ only in the board value stored under
				// App.board_id before CategoryActivity starts.
				App.setIntData(App.board_id, App.board_seven_regular);
				startActivity(new Intent(this, CategoryActivity.class));
				break;
			case upgrade_id:
				App.setIntData(App.board_id, App.board_seven_upgrade);
				startActivity(new Intent(this, CategoryActivity.class));
				break;
			case ultimate_id:
				App.setIntData(App.board_id, App.board_seven_ultimate);
				startActivity(new Intent(this, CategoryActivity.class));
				break;
			case works_id:
				startActivity(new Intent(this, WorksActivity.class));
				break;
			case creative_id:
				startActivity(new Intent(this, CreativeActivity.class));
				break;
			case setting_id:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case share_id:
				// Sends plain text whose subject is the share string and whose body is that
				// string, a blank line and the store link. createChooser shows the app picker
				// every time.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				String subject = getString(R.string.share_extra_subject);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, subject +
						"\n\nhttp://market.android.com/details?id=com.galvadex.tangram");
				startActivity(Intent.createChooser(intent,
						getString(R.string.share_apps_chooser_title)));
				break;
			default:
		}
	}
	
	@Override
    protected void onDestroy() 
    {
    	super.onDestroy();
		// Ends the whole process when the activity is really going away; a configuration change
		// such as rotation recreates the activity instead, so the process must stay alive for that
		// case.
		if (!isChangingConfigurations())
			System.exit(0);
    }
	
	/**
	 * For DIALOG_EXIT_GAME, builds a confirmation whose OK button finishes the activity and whose
	 * Cancel button only dismisses it; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		
		switch(id) {
		case DIALOG_EXIT_GAME:
			dialog = new AlertDialog.Builder(this)
			.setIcon(BitmapUtils.createDialogIcon())
			.setTitle(R.string.app_title)
			.setMessage(R.string.exit_game_waring_msg)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// finish leads to onDestroy, which then ends the process because this is not a
					// configuration change.
					finish();
				}
				
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				
			})
			.create();
			break;
		}
		
		return dialog;
		
	}

}
