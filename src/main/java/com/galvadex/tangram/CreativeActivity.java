/*
 * Shows the user's saved tangram works as a two-column grid, with a fixed "create" tile at
 * position 0, and lets them open, multi-select, delete or pack and share works. Item clicks either
 * launch GameActivity or toggle entries in a list of selected grid positions. A long press
 * switches the grid into selection mode, and the first tile then opens an operations dialog.
 * Deleting rebuilds the shared App.datas list, which the adapter renders. Packing runs CreateWorks
 * in the background, which writes a data file plus one PNG per work and then builds a send intent
 * for the share chooser.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreativeActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Ids for the activity-managed dialogs built in onCreateDialog; showDialog and dismissDialog
	 * refer to them by these values.
	 */
	private static final int DIALOG_OPER_WORKS = 1;
	private static final int DIALOG_INIT_WORKS = 2;
	private static final int DIALOG_SEND_WORKS = 3;
	private static final int DIALOG_DELE_WORKS = 4;

	// 1k = 1024 2M = 2 097 152
	private static final long M2 = 2 * 1024 * 1024;

	/**
	 * Free space, in bytes, that hasEnoughSpace requires on external storage before packing works.
	 */
	private GridView mGridView;

	private CategoryAdapter mAdapter;

	/**
	 * Starts as a density-independent pad and is scaled to pixels in onCreate; it is used both as
	 * grid padding and as padding around each tile.
	 */
	private int mPad = 4;
	/**
	 * Side length in pixels of each square tile image, computed in onCreate; the default only
	 * matters before that.
	 */
	private int mWidth = 200;

	// grid positions of the selected works
	private List<Integer> mIndexs = new ArrayList<Integer>();

	/**
	 * When true, taps on works toggle their selection, and tile 0 opens the operations menu
	 * instead of creating a work.
	 */
	private boolean isMultipleChoiceMode = false;

	/**
	 * Kept in a field so the background task can set the progress bar's maximum and current value.
	 */
	private ProgressDialog mCreateWorksDialog;

	/**
	 * The most recent packing task, kept so a new request can flag the previous one to stop.
	 */
	private CreateWorks mCreateWorks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Example: at density 2.0 the pad becomes 8 px; with a 720 px wide screen, mWidth = (720 -
		// 8*4) / 2 = 344 px, so two tiles plus four pads fill the width.
		mPad = (int) (mPad * App.screen_density);
		mWidth = ((int) (App.screen_width - mPad * 4)) / 2;

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		mGridView.setBackgroundResource(App.bgdata.category_bg_bmp);

		mGridView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);

		mGridView.setPadding(mPad, mPad, mPad, mPad);

		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);

		int mNumColumn = 2;

		mGridView.setNumColumns(mNumColumn);

		setContentView(mGridView);

		// Resets the stored category selection to App.inval before this screen loads its own data.
		App.setIntData(App.category_id, App.inval);
		App.setIntData(App.category_position, App.inval);

		// Loads the saved works, then inserts the first board at index 0. That entry becomes the
		// "create new work" tile, so grid position N is always index N of App.datas.
		App.datas = App.loadCacheShapesData(App.works);
		App.boards = App.loadLocalShapesData(R.raw.map_board_7);
		App.datas.add(0, App.boards.get(0));

		mAdapter = new CategoryAdapter(this);
		mAdapter.setData(App.datas);
		mGridView.setAdapter(mAdapter);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the grid each time the activity becomes visible, so edits made in GameActivity
		// show up on return.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycleAllCache also empties its list, and that list is the same object as App.datas,
		// because setData keeps the reference.
		if (mAdapter != null) {
			mAdapter.recycleAllCache();
			mAdapter = null;
		}

	}

	/**
	 * Returns true only when external storage is mounted and has more than M2 bytes free; a name
	 * suggesting the opposite is not what the code returns.
	 */
	private boolean hasEnoughSpace() {
		boolean isNoEnough = false;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Block size times available block count gives the free bytes, both as longs.
			long availableSize = blockSize * availableBlocks;
			if (availableSize > M2) {
				isNoEnough = true;
			}
		}
		return isNoEnough;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		SoundUtils.getInstance().play(App.audio_button);
		// Position 0 is the special tile. In selection mode it opens the operations menu, but only
		// if something is selected; otherwise it starts a new work.
		if (position == 0) {
			if (isMultipleChoiceMode) {
				if (!mIndexs.isEmpty()) {
					showDialog(DIALOG_OPER_WORKS);
				} else {
					Toast.makeText(this, R.string.selection_waring_msg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// create a new work
				Intent intent = new Intent(this, GameActivity.class);
				// shapes_id 0 tells GameActivity to create rather than edit, because no saved work
				// sits at grid position 0.
				intent.putExtra(App.shapes_id, position); // id of create a new
														// work is 0 as
														// position in a grid
				intent.putExtra(App.game_mode, App.mode_init);
				intent.putExtra(App.game_from, App.from_creative);
				startActivity(intent);
			}
		} else {

			if (isMultipleChoiceMode) {
				// Toggles selection: if the position is already in mIndexs, it is removed and the
				// method returns early; otherwise it is appended. Example: taps on 3, 5, 3 leave
				// [5].
				for (int i = 0; i < mIndexs.size(); i++) {
					int j = mIndexs.get(i);
					if (j == position) {
						mIndexs.remove(i);

						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				mIndexs.add(position);

				mAdapter.notifyDataSetChanged();

			} else {
				// edit works
				Intent intent = new Intent(this, GameActivity.class);
				// Passes the grid position, not the work's id; it equals the index into App.datas.
				intent.putExtra(App.shapes_id, position);
				intent.putExtra(App.game_mode, App.mode_init);
				intent.putExtra(App.game_from, App.from_creative);
				startActivity(intent);

			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity-managed dialogs are created once per id and reused by later showDialog calls,
		// so each listener here persists across shows.
		switch (id) {
		case DIALOG_OPER_WORKS:
			dialog = new AlertDialog.Builder(this)
					.setIcon(BitmapUtils.createDialogIcon())
					.setTitle(R.string.app_title)
					.setItems(R.array.works_operation,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The 'which' argument contains the index
									// position
									// of the selected item
									switch (which) {
									// Item indexes follow the order of the R.array.works_operation
									// resource: 0 deletes and 1 packs and sends.
									case 0: // delete works
										showDialog(DIALOG_DELE_WORKS);
										break;
									case 1: // pack works and send them
										// Packing writes files to external storage, so it starts
										// only when more than 2 MiB are free.
										if (hasEnoughSpace()) {
											initWorksData();
										} else {
											Toast.makeText(
													CreativeActivity.this,
													R.string.space_waring_msg,
													Toast.LENGTH_LONG).show();
										}
										break;

									default:
										break;
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id1) {
									updateView(false);
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						// Any key event leaves selection mode, and returning false lets the dialog
						// still handle the key, so Back both dismisses it and clears the
						// selection.
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							updateView(false);
							return false;
						}
					}).create();
			break;
		case DIALOG_DELE_WORKS:
			dialog = new AlertDialog.Builder(this)
					.setIcon(BitmapUtils.createDialogIcon())
					.setTitle(R.string.app_title)
					.setMessage(R.string.delete_works_waring_msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									deleteWorks();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									updateView(false);
								}
							}).create();
			break;
		case DIALOG_INIT_WORKS:
			// Horizontal progress bar whose maximum is set by CreateWorks to the number of works
			// being rendered.
			mCreateWorksDialog = new ProgressDialog(this);
			mCreateWorksDialog.setMessage(getResources().getText(
					R.string.zip_works_msg));
			mCreateWorksDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mCreateWorksDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						// Consumes every key so Back cannot dismiss the dialog while packing runs;
						// only onPostExecute dismisses it.
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// forbid cancel key
							return true;
						}

					});
			dialog = mCreateWorksDialog;
			break;
		case DIALOG_SEND_WORKS:
			dialog = new AlertDialog.Builder(this)
					.setIcon(BitmapUtils.createDialogIcon())
					.setTitle(R.string.app_title)
					.setMessage(R.string.send_works_waring_msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									sendWorks();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// remove cache file
									mIntent = null;
									// Declining to send drops the prepared intent and deletes the
									// packed files from the cache directory.
									App.clearAllCacheData(new File(
											App.sdcard_cache));
									updateView(false);
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						// Swallows keys so the user must choose OK or Cancel, and each path leaves
						// selection mode.
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// forbid cancel key
							return true;
						}

					}).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Selected positions are turned into work ids before App.datas is cleared; after the rebuild
	 * those positions would point at different entries.
	 */
	private void deleteWorks() {
		// remove file
		List<Integer> mWorks = new ArrayList<Integer>();
		for (int i = 0; i < mIndexs.size(); i++) {
			int wID = App.datas.get(mIndexs.get(i)).id;
			mWorks.add(wID);
		}

		if (!mWorks.isEmpty()) {
			// Removes the works from storage and gets back the remaining list, which replaces the
			// contents of App.datas in place so the adapter keeps seeing the same list.
			List<ShapesData> list = App.removeShapesDataCache(App.works, mWorks);

			App.datas.clear();
			if (list != null)
				App.datas.addAll(list);

			// Frees the thumbnails of deleted works; the adapter's bitmap cache is keyed by work
			// id, not by position.
			if (mAdapter != null)
				mAdapter.recycleCache(mWorks);

			// Re-inserts the create tile at index 0 so the grid position and list index stay
			// aligned.
			App.datas.add(0, App.boards.get(0)); // first item is for creating
													// a new work
			// and cache
			App.removeShapesDataCache(App.works_cache, mWorks);

		}
		updateView(false);
	}

	/**
	 * Maps the selected positions to work ids and starts packing; with nothing selected, no task
	 * starts and selection mode stays on.
	 */
	private void initWorksData() {
		// load works packet
		List<Integer> mWorks = new ArrayList<Integer>();
		for (int i = 0; i < mIndexs.size(); i++) {
			int wID = App.datas.get(mIndexs.get(i)).id;
			mWorks.add(wID);
		}

		if (!mWorks.isEmpty()) {
			// stop only sets a flag that doInBackground checks between steps; the old task is not
			// interrupted mid-call.
			if (mCreateWorks != null)
				mCreateWorks.stop();
			mCreateWorks = new CreateWorks();
			mCreateWorks.execute(mWorks);
		}
	}

	/**
	 * Packs the given work ids into a data file, then renders each work to a PNG. Every produced
	 * file is collected in mList, with the data file first, for the send intent.
	 */
	class CreateWorks extends AsyncTask<List<Integer>, File, Boolean> {

		private ArrayList<File> mList = new ArrayList<File>();
		private boolean isStoped = false;

		public void stop() {
			isStoped = true;
		}

		@Override
		protected void onProgressUpdate(File... values) {
			// mList already holds the data file at index 0 when PNGs arrive, so size minus one is
			// the number of PNGs done so far.
			mList.add(values[0]);
			if (mCreateWorksDialog != null && mCreateWorksDialog.isShowing())
				mCreateWorksDialog.setProgress(mList.size() - 1);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the send intent is built from all files and the confirm dialog is shown;
			// on failure or stop the partial files are deleted.
			if (result) {
				mIntent = createWorksIntent(mList);
				showDialog(DIALOG_SEND_WORKS);
			} else {
				mList.clear();
				App.clearAllCacheData(new File(App.sdcard_cache));
			}

			if (mCreateWorksDialog != null)
				mCreateWorksDialog.setProgress(mList.size() - 1);
			dismissDialog(DIALOG_INIT_WORKS);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Clears leftovers from any earlier run, including the cache directory, before showing
			// the progress dialog.
			mList.clear();
			mIntent = null;
			App.clearAllCacheData(new File(App.sdcard_cache));
			showDialog(DIALOG_INIT_WORKS);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(List<Integer>... params) {
			List<Integer> list = params[0];
			long time = System.currentTimeMillis();
			Date curDate = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// The file name is "works-" plus the formatted day plus the millisecond count from its
			// eighth digit on. For example, a 13-digit count keeps its last 6 digits.
			String rand_str = String.valueOf(time);
			String works_name = "works" + "-"
					+ formatter.format(curDate) + "-"
					+ rand_str.substring(7);
			File top = App.createWorksData(list, works_name);

			// A stop requested while the data file was being written ends the task here;
			// onPostExecute then clears the cache.
			if (isStoped)
				return false;
			if (top != null && top.exists()) {
				mList.add(top);

				// Reads the packed file back so each work is rendered from exactly what was
				// written.
				List<ShapesData> datas = App.loadCacheShapesData(top);

				if (mCreateWorksDialog != null) {
					mCreateWorksDialog.setProgress(0);
					mCreateWorksDialog.setMax(datas.size());
				}

				for (int i = 0; i < datas.size(); i++) {
					if (isStoped) {
						return false;
					}
					ShapesData data = datas.get(i);
					Bitmap b = BitmapUtils.generateBitmap(data);

					File f = BitmapUtils.createPngByBitmap(b, works_name,
							data.id, true);

					// Only PNGs that were actually written are reported, so a failed render is
					// skipped rather than counted.
					if (f != null && f.exists()) {
						publishProgress(f);
					}
				}
			}
			// Success depends only on the data file existing; missing PNGs do not fail the task.
			return top != null && top.exists();
		}

	}

	/**
	 * Builds a multi-attachment send intent whose subject is the name of the first file (the data
	 * file) and whose streams are all the files. With an empty or null list it returns null and
	 * leaves selection mode.
	 */
	private Intent createWorksIntent(ArrayList<File> list) {
		if (list != null && !list.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "works@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, list.get(0).getName()); // list[0]
																			// is
																			// the
																			// works
																			// data
																			// file
			intent.putExtra(Intent.EXTRA_TEXT,
					getResources().getText(R.string.send_works_body));
			// add works file
			int size = list.size();
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (int i = 0; i < size; i++) {
				File f = list.get(i);
				uris.add(Uri.fromFile(f));
			}
			intent.putExtra(Intent.EXTRA_STREAM, uris);
			intent.setType("application/octet-stream");

			return intent;
		}
		updateView(false);
		return null;
	}

	private Intent mIntent;

	/**
	 * Opens the system chooser for the intent prepared by CreateWorks, then leaves selection mode
	 * whether or not an intent existed.
	 */
	private void sendWorks() {
		if (mIntent != null) {
			startActivity(Intent.createChooser(mIntent,
					getString(R.string.share_apps_chooser_title)));
		}
		updateView(false);
	}

	/**
	 * Every exit from selection mode goes through here, which also drops the current selection.
	 */
	private void updateView(boolean isMultipleChoice) {
		mIndexs.clear();
		isMultipleChoiceMode = isMultipleChoice;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no item click fires for the same touch. It
		// also means a long press in selection mode does nothing.
		if (!isMultipleChoiceMode) {
			updateView(true);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In selection mode Back only leaves that mode and reports the key as handled;
			// otherwise control falls through to the default handling.
			if (isMultipleChoiceMode) {
				updateView(false);
				break;
			}
			// not in multiple choice mode: handle as usual
		default:

			r = super.onKeyDown(keyCode, event);
			break;
		}

		return r;
	}

	/**
	 * Renders App.datas as square tiles and caches one thumbnail bitmap per work id in bcache, so
	 * scrolling does not redraw shapes.
	 */
	class CategoryAdapter extends BaseAdapter {

		private List<ShapesData> datas = new ArrayList<ShapesData>();
		private Context context;
		private HashMap<Integer, Bitmap> bcache = new HashMap<Integer, Bitmap>();

		public CategoryAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Stores the given list by reference, so later changes to App.datas show up after
		 * notifyDataSetChanged; null only empties the current list.
		 */
		public void setData(List<ShapesData> datas) {
			if (datas != null)
				this.datas = datas;
			else
				this.datas.clear();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return (position < 0 || position >= datas.size()) ? null : datas
					.get(position);
		}

		@Override
		public long getItemId(int position) {

			ShapesData data = (ShapesData) getItem(position);
			// Returns -1 for out-of-range positions, otherwise the work's id.
			return data == null ? -1 : data.id;

		}

		/**
		 * Despite the parameter name, the values are work ids used as bcache keys; deleteWorks
		 * passes ids.
		 */
		public void recycleCache(List<Integer> mIndexs) {
			if (mIndexs != null) {
				for (int i = 0; i < mIndexs.size(); i++) {
					int key = mIndexs.get(i);
					recycleCache(key);
				}
			}
		}

		public void recycleCache(int key) {
			if (bcache.containsKey(key)) {
				Bitmap o = bcache.remove(key);
				if (o != null)
					o.recycle();
			}
		}

		/**
		 * Recycles the thumbnails of every listed work and then empties both the list and the
		 * cache.
		 */
		public void recycleAllCache() {

			for (int i = 0; i < datas.size(); i++) {
				recycleCache(datas.get(i).id);
			}

			datas.clear();
			bcache.clear();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= 0 && position < datas.size()) {

				GridViewHolder holder;
				// When convertView is not null, we can reuse it directly, therefore
				// reducing the number of
				// views created.
				if (convertView == null) {
					// New tiles are a RelativeLayout holding the square image and a checkbox
					// pinned to its top-right corner; the holder in the tag lets recycled views
					// skip this setup.
					RelativeLayout relative_layout = new RelativeLayout(
							context);
					relative_layout.setPadding(mPad, mPad, mPad, mPad);
					holder = new GridViewHolder();

					ImageView shapes = new ImageView(context);
					// A fixed id is needed so the checkbox's ALIGN_RIGHT and ALIGN_TOP rules can
					// refer to the image.
					shapes.setId("shapes".hashCode());
					shapes.setScaleType(ImageView.ScaleType.CENTER);
					shapes.setBackgroundResource(App.bgdata.category_selector_bmp);
					RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
							mWidth, mWidth);
					relative_layout.addView(shapes, l);
					holder.shapes = shapes;

					CheckBox check = new CheckBox(context);
					check.setButtonDrawable(R.drawable.btn_check);
					// The checkbox cannot be clicked or focused, so touches reach the grid item
					// and selection is changed only through onItemClick.
					check.setClickable(false);
					check.setFocusable(false);
					check.setFocusableInTouchMode(false);
					RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					l1.addRule(RelativeLayout.ALIGN_RIGHT, shapes.getId());
					l1.addRule(RelativeLayout.ALIGN_TOP, shapes.getId());
					// Insets the checkbox from the corner by a fifteenth of the tile; with mWidth
					// 344 that is 22 px.
					check.setPadding(0, mWidth / 15, mWidth / 15, 0);
					relative_layout.addView(check, l1);
					holder.check = check;

					relative_layout.setTag(holder);
					convertView = relative_layout;
				} else {
					holder = (GridViewHolder) convertView.getTag();
				}

				if (position != 0) {
					ShapesData data = datas.get(position);
					if (data != null) {
						int key = data.id;
						Bitmap bitmap = null;
						// An entry in App.cache marks a work whose thumbnail must be redrawn. The
						// old bitmap is recycled and replaced, and the entry is removed so the
						// redraw happens once.
						if (App.cache.containsKey(key)) {
							// draw bitmap once
							ShapesData decoded_data = App.cache.get(key);

							ViewGroup.LayoutParams l = (ViewGroup.LayoutParams) holder.shapes
									.getLayoutParams();

							// Drawn at the image's layout height, which is mWidth, so the
							// thumbnail fills the square tile.
							bitmap = BitmapUtils.generateBitmap(
									l.height,
									decoded_data,
									App.bgdata.category_board_color, false);

							if (bcache.containsKey(key)) {
								Bitmap bt = bcache.remove(key);
								if (bt != null)
									bt.recycle();
							}
							bcache.put(key, bitmap);

							App.cache.remove(key);

						} else if (bcache.containsKey(key)) {
							// cache bitmap
							bitmap = bcache.get(key);

						} else {
							// decode works

							ViewGroup.LayoutParams l = (ViewGroup.LayoutParams) holder.shapes
									.getLayoutParams();

							bitmap = BitmapUtils.generateBitmap(l.height,
									data, App.bgdata.category_board_color,
									false);

							bcache.put(key, bitmap);

						}
						holder.shapes.setImageBitmap(bitmap);

					}
					// In selection mode the checkbox is shown and checked when the position is in
					// mIndexs; the early return skips the unchecking below.
					if (isMultipleChoiceMode) {
						holder.check.setVisibility(View.VISIBLE);
						for (int i = 0; i < mIndexs.size(); i++) {
							int j = mIndexs.get(i);
							if (j == position) {
								holder.check.setChecked(true);
								return convertView;
							}
						}
						holder.check.setChecked(false);
					} else {
						holder.check.setVisibility(View.GONE);
						holder.check.setChecked(false);
					}

				} else {
					// first item: create a new work, or the operations menu in
					// multiple choice mode
					if (isMultipleChoiceMode) {
						// Tile 0 shows the operations icon in selection mode and the create icon
						// otherwise, and never shows a checkbox.
						holder.shapes.setImageResource(R.drawable.works_more);
					} else {
						holder.shapes.setImageResource(R.drawable.create_works);
					}

					holder.check.setVisibility(View.GONE);
					holder.check.setChecked(false);
				}

			} else {
				// Out-of-range positions get no view.
				return null;
			}

			return convertView;
		}

		class GridViewHolder {
			ImageView shapes;
			CheckBox check;
		}

	}

}
