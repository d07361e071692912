/*
 * Hosts one tangram board session: it reads the shape id, mode and source from the launching
 * intent or from saved state, reloads the shape lists held in App's static fields, then builds a
 * BoardsController and a TangramView that draws it, with buttons and text views laid over it.
 * Button taps go through onClick to a controller action chosen by the current mode, after which
 * updateGame reshapes the buttons for the new mode. The controller reports back through the
 * BoardsListener callbacks, which refresh the views and post sounds to mSoundHandler. When a board
 * is finished, mHandler scales each board listed in controller.Indexs in turn and then calls
 * updateGame. A native ad view sits at the bottom centre, with load requests driven through the
 * same handler.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.galvadex.tangram.analytics.EasyTracker;
import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.board.BoardsListener;
import com.galvadex.tangram.common.MapData;
import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Polygon;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.DataUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameActivity extends Activity implements View.OnClickListener,
		BoardsListener {

	/**
	 * Event category for every ad analytics event sent from this activity.
	 */
	private static final String AdMobNativeTag = "admob_native";

	private TangramView gameView;
	private RelativeLayout rootView;
	private Animation mAdPushUpIn, mAdPushUpOut;
	private ImageButton flipButton, rightButton, medButton, leftButton;
	private TextView progressView, areaView;
	private BoardsController controller;
	/**
	 * Base margin unit in pixels, used doubled, so buttons sit 10 px from the edges they are
	 * aligned to.
	 */
	public static final int padding = 5;

	/**
	 * Dialog id passed to showDialog in onKeyDown and handled in onCreateDialog.
	 */
	public static final int DIALOG_EXIT_DESIGN = 1;
	// game modes: 0 = level, 1 = free, 2 = design
	private int mSapid = 0, mMode = 1, mFrom = 0;

	/**
	 * Gap in milliseconds between animation steps; the first step of a run waits four times this,
	 * 140 ms.
	 */
	public static final long ANIMATION_DELAY = 35L;

	/**
	 * Message codes for mHandler; they must stay distinct, because handleMessage switches on them
	 * and stopAnimation removes them by code.
	 */
	private final int ANIM_START = 2, ANIM_RUN = 3, ANIM_STOP = 4,REQUEST_NATIVE_ADS=5;

	/**
	 * Every sound is posted this many milliseconds after its event.
	 */
	public static final long SOUND_DELAY = 35L;
	/**
	 * Multiplier on App.adheight for the bottom margins of the bottom-row views; at 1.0 the margin
	 * equals App.adheight.
	 */
	public static final float var = 1.0f;

	/**
	 * View ids given to the buttons in initGameView and matched again in onClick.
	 */
	private final int adsId = 1, flipId = 2, leftId = 3, medId = 4, rightId = 5;

	/**
	 * Board being scaled by the running animation, and its position in controller.Indexs.
	 */
	private Polygon board;
	private int index;
	/**
	 * Stays true on a fresh start; only a restored bundle overwrites it before it reaches the
	 * controller.
	 */
	private boolean isPassed = true;

	/**
	 * Runs the finish animation as a chain of messages: ANIM_START picks the board at
	 * Indexs[index] and starts it scaling, ANIM_RUN repeats every 35 ms while runScale returns
	 * true, and ANIM_STOP ends that board and moves on. With three indexed boards, index goes 0,
	 * 1, 2, and after the third board the animation flag is cleared and updateGame runs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIM_START:
				if (controller != null) {
					// DynamicBoards is looked up by the id stored in Indexs; a missing entry gives
					// null, and the chain ends here because no ANIM_RUN is posted.
					board = controller.DynamicBoards.get(controller.Indexs
							.get(index));
				} else {
					board = null;
				}
				if (board != null) {
					board.startScale();
					mHandler.sendEmptyMessage(ANIM_RUN);
				}
				break;
			case ANIM_RUN:
				if (board != null) {
					if (board.runScale()) {
						mHandler.sendEmptyMessageDelayed(ANIM_RUN,
								ANIMATION_DELAY);
					} else {
						mHandler.sendEmptyMessageDelayed(ANIM_STOP,
								ANIMATION_DELAY);
					}
				}
				break;
			case ANIM_STOP:
				if (board != null) {
					board.stopScale();
				}
				if (controller != null) {
					// Example: with Indexs of size 3, indexes 0 and 1 advance to the next board,
					// while index 2 ends the chain.
					if (index < controller.Indexs.size() - 1) {
						index++;
						mHandler.sendEmptyMessageDelayed(ANIM_START,
								ANIMATION_DELAY);
					} else {
						if (gameView != null) {
							gameView.setAnimation(false);
						}
						App.checkClickAd();
						updateGame();
					}
				}
				break;
			// Posted 500 ms after the ad view is created and 15 s after each failed load.
			case REQUEST_NATIVE_ADS:
				requestNativeAds();
				break;
			default:
				break;
			}
			// Every message, ad requests included, ends in a redraw, so each scale step is shown.
			if (gameView != null) {
				gameView.invalidate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Both window features must be set before setContentView further down, or
		// requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		if (App.cache != null) {
                App.cache.clear();
            }
		// App.maps is reloaded on every creation, because the code below reads categories and
		// boards from it.
		App.maps = DataUtils.getInstance().getMap();

		// On restore, App.datas, App.caches and App.boards are rebuilt from resources and stored
		// preferences; the bundle holds only the ids, the mode, the source and the shape list in
		// progress.
		if (savedInstanceState != null) {
			mSapid = savedInstanceState.getInt(App.shapes_id, 0);
			mMode = savedInstanceState.getInt(App.game_mode, App.mode_init);
            mFrom = savedInstanceState.getInt(App.game_from, App.from_shapes);
			// The category id stored through App.setIntData chooses the resource and cache path;
			// an unknown id empties both lists instead.
			if (mFrom == App.from_shapes) {
				int ctyid = App.getIntData(App.category_id, App.inval);
				if (App.maps.containsKey(ctyid)) {
					MapData map = App.maps.get(ctyid);
					App.datas = App.loadLocalShapesData(map.res);
					App.loadCacheShapesData(map.path, App.caches);
				} else {
					if (App.datas != null) {
                        App.datas.clear();
                    }
					App.caches.clear();
				}
				App.boards = App.loadLocalShapesData(App.maps
						.get(App.map_board).res);
			} else {
				App.datas = App.loadCacheShapesData(App.works);
				App.boards = App.loadLocalShapesData(R.raw.map_board_7);
				if (mFrom == App.from_creative) {
                    App.datas.add(0, App.boards.get(0));
                }
			}
			// An id of -1 means onSaveInstanceState wrote no shape data, which happens when the
			// controller was null or in mode_init.
			int id = savedInstanceState.getInt("id", -1);
			if (id != -1) {
				int child = savedInstanceState.getInt("child");
				float divisor = savedInstanceState.getFloat("divisor");
				isPassed = savedInstanceState.getBoolean(App.is_passed);
				ArrayList<com.galvadex.tangram.common.Shape> shapes = new ArrayList<com.galvadex.tangram.common.Shape>();
				ArrayList<String> datas = savedInstanceState
						.getStringArrayList("data");
				// Each string is parsed back with Shape(String), the reverse of the toString used
				// when saving, so the order of the shapes is kept.
				for (String s : datas) {
					shapes.add(new com.galvadex.tangram.common.Shape(s));
				}
				ShapesData data = new ShapesData(id, child, divisor, shapes);
				// Replaces any cached entry with the same id loaded above, so the unfinished
				// arrangement wins.
				App.caches.put(id, data);
			}
		} else {
			// A fresh start reads the same three keys with the same defaults from the intent; only
			// the shapes source reloads App.boards, and the others keep whatever App already
			// holds.
			mSapid = getIntent().getIntExtra(App.shapes_id, 0);
			mMode = getIntent().getIntExtra(App.game_mode, App.mode_init);
			mFrom = getIntent().getIntExtra(App.game_from, App.from_shapes);
			if (mFrom == App.from_shapes) {
				App.boards = App.loadLocalShapesData(App.maps
						.get(App.map_board).res);
			}
		}
		
		// Built after the data loading above and before initGameView, which hands this controller
		// to the view.
		controller = new BoardsController(mSapid, mMode, isPassed);
		controller.setBoardsListener(this);

		rootView = initGameView();
		
		mAdPushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		mAdPushUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

		setContentView(rootView);
		
		// Runs after rootView exists, because the ad view is added to it without a null check.
		initNativeAds(false);
		
		// Static link to the live activity, cleared first in onDestroy.
		App.mGameActivity = this;
	}

	private NativeExpressAdView mNativeExpressAdView = null;

	/**
	 * Asks for a new ad only when the view exists and no load is in progress. Any throwable is
	 * caught and reported under a label naming its kind; the specific errors are listed before
	 * Error, and Exception comes last.
	 */
	private void requestNativeAds() {
		try {
			if (mNativeExpressAdView != null) {
				if (!mNativeExpressAdView.isLoading()) {

					AdRequest adRequest = new AdRequest.Builder().build();
					if (adRequest != null) {
						mNativeExpressAdView.loadAd(adRequest);
					}
				}
			}
		} catch (NoClassDefFoundError ex) {
			EasyTracker.getInstance().sendEvent(AdMobNativeTag,
					"native_exception", "NoClassDefFoundError_" + App.mLocale,
					1L);
		} catch (UnsatisfiedLinkError ex) {
			EasyTracker.getInstance().sendEvent(AdMobNativeTag,
					"native_exception",
					"UnsatisfiedLinkError_" + App.mLocale, 1L);
		} catch (Error ex) {
			EasyTracker.getInstance().sendEvent(AdMobNativeTag,
					"native_exception", "OtherError_" + App.mLocale, 1L);
		} catch (Exception ex) {
			EasyTracker.getInstance().sendEvent(AdMobNativeTag,
					"native_exception", "Exception_" + App.mLocale, 1L);
		}
	}

	/**
	 * Set when a new ad view is created and cleared by the first success or the first failure, so
	 * only the first failure is reported and later retries stay silent.
	 */
	private boolean isFirstNativeLoadFailed = false;

	/**
	 * On reload, the old view is detached and destroyed and its queued request dropped, so a fresh
	 * view is built. The ad width is the screen width in dp, clamped to 280..1200: 1080 px at
	 * density 3.0 gives 360 dp, while 2400 px at density 1.5 gives 1600 and is cut to 1200. The
	 * height is always 80 dp.
	 */
	public void initNativeAds(final boolean isReload) {
		if(isReload) {
			if (rootView != null) {
					if (mNativeExpressAdView != null) {
						if(mHandler.hasMessages(REQUEST_NATIVE_ADS)){
							mHandler.removeMessages(REQUEST_NATIVE_ADS);
						}
						rootView.removeView(mNativeExpressAdView);
						mNativeExpressAdView.destroy();
						mNativeExpressAdView = null;
					}
				}
		}
		if (mNativeExpressAdView == null) {
			isFirstNativeLoadFailed = true;
			// Resources.getSystem() gives the metrics of the whole display, not of this activity's
			// window.
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			float widthDp = (float) metrics.widthPixels / metrics.density;
			int width = (int) (widthDp);
			if (width > 1200) {
				width = 1200;
			}
			if (width < 280) {
				width = 280;
			}
			if (width >= 280) {
				mNativeExpressAdView = new NativeExpressAdView(this);
				if (mNativeExpressAdView != null) {
					mNativeExpressAdView.setAdSize(new AdSize(width, 80));
					mNativeExpressAdView.setAdUnitId(App.mAdUnitId2);
					mNativeExpressAdView.setAdListener(new AdListener() {
						public void onAdClosed() {
							EasyTracker.getInstance().sendEvent(
									AdMobNativeTag, "native_close",
									App.mLocale, 1L);
							super.onAdClosed();
						}

						public void onAdFailedToLoad(int n) {
							if (mHandler.hasMessages(REQUEST_NATIVE_ADS)) {
								mHandler.removeMessages(REQUEST_NATIVE_ADS);
							}
							// Only one retry is ever queued: any pending request is removed before
							// a new one is posted for 15 seconds later.
							mHandler.sendEmptyMessageDelayed(REQUEST_NATIVE_ADS, 15000L);
							if (isFirstNativeLoadFailed) {
								isFirstNativeLoadFailed = false;
								EasyTracker.getInstance()
										.sendEvent(
												AdMobNativeTag,
												"native_failed",
												App.mLocale
														+ "_"
														+ n, 1L);
							}
							super.onAdFailedToLoad(n);
						}

						public void onAdLeftApplication() {
							EasyTracker.getInstance().sendEvent(
									AdMobNativeTag, "native_clicked",
									App.mLocale, 1L);
							super.onAdLeftApplication();
						}

						public void onAdLoaded() {
							isFirstNativeLoadFailed = false;
							EasyTracker.getInstance().sendEvent(
									AdMobNativeTag, "native_loaded",
									App.mLocale, 1L);
							super.onAdLoaded();
						}

						public void onAdOpened() {
							EasyTracker.getInstance().sendEvent(
									AdMobNativeTag, "native_opened",
									App.mLocale, 1L);
							super.onAdOpened();
						}
					});

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// Added last, so it draws above the game layout at the bottom centre.
					rootView.addView(mNativeExpressAdView, layoutParams);
					// The first load is requested 500 ms after the view is attached.
					mHandler.sendEmptyMessageDelayed(REQUEST_NATIVE_ADS, 500L);
				}
			}
		}
	}

	/**
	 * mFrom is always saved, but the mode and shapes are saved only outside mode_init. Play mode
	 * is stored as play, and any other mode becomes mode_init once the design is finished and
	 * mode_design before that. With no saved "id", onCreate falls back to shape 0 and
	 * App.mode_init.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(App.game_from, mFrom);
		App.setIntData(App.aty_level, App.aty_level_0);
		if (controller != null && controller.getMode() != App.mode_init) {
			int mode = controller.getMode();
			outState.putInt(App.shapes_id, controller.getSapid());
			outState.putInt(App.game_mode, mode != App.mode_play ? (controller
                    .isDesigned() ? App.mode_init : App.mode_design)
                    : App.mode_play);
			outState.putBoolean(App.is_passed, controller.isPassed());
			ShapesData data = controller.getShapesData();
			outState.putInt("id", data.id);
			outState.putInt("child", data.child);
			outState.putFloat("divisor", data.divisor);
			ArrayList<String> shapes = new ArrayList<String>();
			for (com.galvadex.tangram.common.Shape s : data.shapes) {
				shapes.add(s.toString());
			}
			outState.putStringArrayList("data", shapes);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * TangramView is added first and fills the layout, so every later child draws on top of it.
	 * flipButton and areaView share the top centre, and progressView and rightButton share the
	 * bottom right; in each mode, updateGame makes at most one view of each pair visible.
	 */
	private RelativeLayout initGameView() {
		areaView = new TextView(this);
		areaView.setGravity(Gravity.CENTER);
		areaView.setTextColor(Color.BLACK);
		areaView.setMinLines(2);
		areaView.setTextSize(18);

		progressView = new TextView(this);
		progressView.setTextColor(App.bgdata.game_progress_color);
		progressView.setMaxLines(1);
		// setTextSize takes sp, so a 1080 px wide screen at density 3.0 gives 1080 / 20 / 3 = 18
		// sp.
		progressView.setTextSize(App.screen_width / 20f / App.screen_density);
		progressView.setPadding(0, 2, 0, 0);
		progressView.setTypeface(Typeface.SERIF, Typeface.NORMAL);

		flipButton = new ImageButton(this);
		flipButton.setBackgroundResource(App.bgdata.game_flip_bmp);
		flipButton.setOnClickListener(this);
		flipButton.setId(flipId);

		rightButton = new ImageButton(this);
		rightButton.setOnClickListener(this);
		rightButton.setId(rightId);

		medButton = new ImageButton(this);
		medButton.setOnClickListener(this);
		medButton.setId(medId);

		leftButton = new ImageButton(this);
		leftButton.setOnClickListener(this);
		leftButton.setId(leftId);

		LayoutParams he = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		RelativeLayout gamelayout = new RelativeLayout(this);
		gamelayout.setBackgroundResource(App.bgdata.game_bg_bmp);
		gamelayout.setLayoutParams(he);

		gameView = new TangramView(this);
		gameView.setController(controller);
		gamelayout.addView(gameView, he);

		RelativeLayout.LayoutParams buttonParameter_flip = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParameter_flip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParameter_flip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParameter_flip.setMargins(0, padding * 2, 0, 0);
		gamelayout.addView(flipButton, buttonParameter_flip);

		RelativeLayout.LayoutParams buttonParameter_area = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParameter_area.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParameter_area.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParameter_area.setMargins(0, padding * 2, 0, 0);
		gamelayout.addView(areaView, buttonParameter_area);

		RelativeLayout.LayoutParams buttonParameter_left = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParameter_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonParameter_left.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin lifts the lower row by App.adheight pixels, the height kept free for
		// the bottom ad.
		buttonParameter_left.setMargins(padding * 2, 0, 0, (int) (App.adheight * var));
		gamelayout.addView(leftButton, buttonParameter_left);

		RelativeLayout.LayoutParams buttonParameter_med = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParameter_med.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParameter_med.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParameter_med.setMargins(0, 0, 0, (int) (App.adheight * var));
		gamelayout.addView(medButton, buttonParameter_med);

		RelativeLayout.LayoutParams buttonParameter_right = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParameter_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParameter_right.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParameter_right.setMargins(0, 0, padding * 2, (int) (App.adheight * var));
		gamelayout.addView(rightButton, buttonParameter_right);

		RelativeLayout.LayoutParams buttonParameter_progress = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParameter_progress.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParameter_progress.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParameter_progress.setMargins(0, 0, padding * 2, (int) (App.adheight * var));
		gamelayout.addView(progressView, buttonParameter_progress);

		return gamelayout;
	}

	/**
	 * Runs on every start, so the buttons match the controller's mode after returning to the
	 * screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		updateGame();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT_DESIGN:
			// OK cancels the design and closes the activity; Cancel only dismisses the dialog.
			dialog = new AlertDialog.Builder(this)
					.setIcon(BitmapUtils.createDialogIcon())
					.setTitle(R.string.app_title)
					.setMessage(R.string.exit_design_waring_msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (controller != null) {
										controller.cancelDesign();
									}
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Sets the icons and visibility of the buttons for the controller's mode. The flip button is
	 * enabled only while getIndex is not -1, and it is disabled once a design or level is done.
	 */
	public void updateGame() {
		if (controller != null) {
			switch (controller.getMode()) {
			case App.mode_init:
				rightButton.setBackgroundResource(App.bgdata.game_design_btn);
				medButton.setBackgroundResource(App.bgdata.game_remove_btn);
				leftButton.setBackgroundResource(App.bgdata.game_add_btn);
				areaView.setVisibility(View.VISIBLE);
				areaView.setText(controller.getArea());
				flipButton.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				leftButton.setVisibility(View.VISIBLE);
				medButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				break;
			case App.mode_design:
				rightButton.setBackgroundResource(App.bgdata.game_save_btn);
				leftButton.setBackgroundResource(App.bgdata.game_redesign_btn);
				medButton.setVisibility(View.GONE);
				areaView.setVisibility(View.GONE);
				flipButton.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				if (controller.isDesigned()) {
					flipButton.setEnabled(false);
					leftButton.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.GONE);
				} else {
					flipButton.setEnabled(controller.getIndex() != -1);
					leftButton.setVisibility(View.GONE);
					rightButton.setVisibility(View.VISIBLE);
				}
				break;
			case App.mode_play:
				rightButton.setBackgroundResource(App.bgdata.game_next_btn);
				leftButton.setBackgroundResource(App.bgdata.game_reset_btn);
				areaView.setVisibility(View.GONE);
				// Example: a stored name "Animals" with sapid 4 and 20 shapes shows "Animals:
				// 5/20"; a stored value of -1 drops the prefix, giving "5/20".
				String category_name = "";
				int index = App.getIntData(App.category_name_res, App.inval);
				if (index != -1) {
					category_name = getString(index);
					if (category_name != null && category_name.length() > 0) {
						category_name = category_name + ": ";
					}
				}
				progressView.setText(category_name + (controller.getSapid() + 1)
						+ "/" + App.datas.size());
				medButton.setVisibility(View.GONE);
				flipButton.setVisibility(View.VISIBLE);
				if (controller.isPassed()) {
					flipButton.setEnabled(false);
					leftButton.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					if (controller.isLast()) {
						rightButton.setVisibility(View.GONE);
						rightButton.setVisibility(View.VISIBLE);
					} else {
						rightButton.setVisibility(View.VISIBLE);
					}
				} else {
					flipButton.setEnabled(controller.getIndex() != -1);
					progressView.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.GONE);
					leftButton.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Back outside play mode with an unfinished design shows the exit dialog and skips super, so
	 * the activity stays open. In every other case the default handling runs. controller is used
	 * without a null check here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (controller.getMode() != App.mode_play) {
				if (!controller.isDesigned()) {
					showDialog(DIALOG_EXIT_DESIGN);
					flag = false;
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	@Override
	protected void onPause() {
		// The ad view is paused and resumed together with the activity.
		if (mNativeExpressAdView != null) {
			mNativeExpressAdView.pause();
		}
		super.onPause();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		if (mNativeExpressAdView != null) {
			mNativeExpressAdView.resume();
		}
    }
	
	/**
	 * The animation is stopped while gameView and controller still exist, because stopAnimation
	 * uses both. All messages on mHandler are then dropped, so nothing runs against the disposed
	 * objects.
	 */
	@Override
	protected void onDestroy() {
		App.mGameActivity = null;
		stopAnimation();
		mHandler.removeCallbacksAndMessages(null);
		if (mNativeExpressAdView != null) {
			mNativeExpressAdView.destroy();
			mNativeExpressAdView = null;
		}
		if (gameView != null) {
			gameView.dispose();
			gameView = null;
		}
		if (controller != null) {
			controller.dispose();
			controller = null;
		}
		if (App.cache != null) {
			App.cache.clear();
		}
		super.onDestroy();
	}

	/**
	 * The action depends on the button and the mode; the right button, for example, starts the
	 * design in init, saves it in design and moves to the next level in play. Every button except
	 * flip also plays the click sound, and every tap ends with updateGame and a redraw.
	 */
	@Override
	public void onClick(View v) {
		if (controller != null) {
			int mode = controller.getMode();
			switch (v.getId()) {
			case flipId:
				switch (mode) {
				case App.mode_design:
				case App.mode_play:
					controller.flipBoard();
					break;
				default:
					break;
				}
				break;
			case leftId:
				switch (mode) {
				case App.mode_init:
					controller.addBoard();
					break;
				case App.mode_design:
					controller.reDesign();
					break;
				case App.mode_play:
					controller.resetBoards();
					break;
				default:
					break;
				}
				clicked();
				break;
			case medId:
				switch (mode) {
				case App.mode_init:
					controller.removeBoard();
					break;
				default:
					break;
				}
				clicked();
				break;
			case rightId:
				switch (mode) {
				case App.mode_init:
					controller.startDesign();
					break;
				case App.mode_design:
					controller.saveDesign();
					break;
				case App.mode_play:
					controller.nextLevel();
					break;
				default:
					break;
				}
				clicked();
				break;
			default:
				break;
			}
			updateGame();
			if (gameView != null) {
				gameView.invalidate();
			}
		}
	}

	@Override
	public void touched() {
		if (controller != null) {
			if (controller.getMode() == App.mode_init) {
				areaView.setText(controller.getArea());
			}
			flipButton.setEnabled(controller.getIndex() != -1);
			// Each sound plays SOUND_DELAY ms later on mSoundHandler.
			mSoundHandler.sendEmptyMessageDelayed(App.audio_touched,
					SOUND_DELAY);
		}
	}

	@Override
	public void flipped() {
		// No controller check is needed, since only a sound is posted.
		mSoundHandler.sendEmptyMessageDelayed(App.audio_flipped, SOUND_DELAY);
	}

	@Override
	public void pressed() {
		if (controller != null) {
			if (controller.getMode() == App.mode_init) {
				areaView.setText(controller.getArea());
			}
			flipButton.setEnabled(controller.getIndex() != -1);
			mSoundHandler.sendEmptyMessageDelayed(App.audio_pressed,
					SOUND_DELAY);
		}
	}

	@Override
	public void finished() {
		if (controller != null) {
			flipButton.setEnabled(controller.getIndex() != -1);
			startAnimation();
			mSoundHandler.sendEmptyMessageDelayed(App.audio_finished,
					SOUND_DELAY);
		}
	}

	@Override
	public void clicked() {
		mSoundHandler.sendEmptyMessageDelayed(App.audio_button, SOUND_DELAY);
	}

	/**
	 * Any running chain is cancelled first, so a repeated finish restarts from board 0. With an
	 * empty Indexs list no message is posted.
	 */
	private void startAnimation() {
		stopAnimation();
		if (gameView != null) {
			gameView.setAnimation(true);
		}
		if (controller != null) {
			List<Integer> indexs = controller.Indexs;
			if (indexs.size() > 0) {
				index = 0;
				mHandler.sendEmptyMessageDelayed(ANIM_START,
						ANIMATION_DELAY * 4);
			}
		}
	}

	/**
	 * Removes every pending animation message. When the level is passed, every indexed board has
	 * its scale reset, so no board stays mid-animation.
	 */
	private void stopAnimation() {
		if (gameView != null) {
			gameView.setAnimation(false);
		}
		if (mHandler.hasMessages(ANIM_START)) {
			mHandler.removeMessages(ANIM_START);
		}
		if (mHandler.hasMessages(ANIM_RUN)) {
			mHandler.removeMessages(ANIM_RUN);
		}
		if (mHandler.hasMessages(ANIM_STOP)) {
			mHandler.removeMessages(ANIM_STOP);
		}
		if (controller != null) {
			if (controller.isPassed()) {
				List<Integer> indexs = controller.Indexs;
				HashMap<Integer, Polygon> boards = controller.DynamicBoards;
				for (int i = 0; i < indexs.size(); i++) {
					Polygon polygon = boards.get(indexs.get(i));
					polygon.stopScale();
				}
			}
		}
		if (gameView != null) {
			gameView.invalidate();
		}
	}

	// plays the sound whose id is the message code
	Handler mSoundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries an App.audio_* id posted by the listener callbacks.
			SoundUtils.getInstance().play(msg.what);
		}
	};
}
