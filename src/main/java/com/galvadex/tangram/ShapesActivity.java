/*
 * Shows a fullscreen four-column grid of shape thumbnails for the category stored under
 * App.category_id, and opens GameActivity in play mode for the tapped cell. onCreate fills the
 * shared App.datas and App.caches from the category's MapData, either on first creation or on
 * re-creation when onSaveInstanceState had set the aty_level flag to aty_level_1, then hands
 * App.datas to the adapter. The adapter draws each cell from App.cache, its own bitmap map,
 * App.caches or the shape itself, in that order of preference. onDestroy recycles those bitmaps
 * and empties the shared collections.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvadex.tangram.common.MapData;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.DataUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShapesActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	private ShapesAdapter mAdapter;

	/**
	 * Padding in density-independent units; onCreate scales it to pixels and recomputes mWidth, so
	 * both defaults are replaced before any cell is built.
	 */
	private int mPad = 3;
	private int mWidth = 150;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features must be requested before setContentView, so this setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Density 2.0 turns the 3 into a 6-pixel pad.
		mPad = (int) (mPad * App.screen_density);
		int column = 4;
		// Cell side is the screen width less one pad per column, split four ways: a 720-pixel
		// screen with a 6-pixel pad gives (720 - 24) / 4 = 174.
		mWidth = (int) (App.screen_width - mPad * (column)) / (column);

		mGridView = new GridView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(params);
		mGridView.setBackgroundResource(App.bgdata.shape_bg_bmp);
		mGridView.setPadding(mPad, mPad, mPad, mPad);
		mGridView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);
		mGridView.setOnItemClickListener(this);
		mGridView.setNumColumns(column);
		setContentView(mGridView);

		mAdapter = new ShapesAdapter(this);
		// First creation always loads; a re-created activity reloads only when the saved level
		// flag equals aty_level_1, otherwise it keeps whatever App.datas already holds.
		if (savedInstanceState == null) {
			App.maps = DataUtils.getInstance().getMap();
			int categoryId = App.getIntData(App.category_id, App.inval);
			if (App.maps.containsKey(categoryId)) {
				MapData data = App.maps.get(categoryId);
				App.datas = App.loadLocalShapesData(data.res);
				App.loadCacheShapesData(data.path, App.caches);
			} else {
				if (App.datas != null)
					App.datas.clear();
				App.caches.clear();
			}
		} else {
			if (App.getIntData(App.aty_level, App.aty_level_0) == App.aty_level_1) {
				App.maps = DataUtils.getInstance().getMap();
				int categoryId = App.getIntData(App.category_id, App.inval);
				if (App.maps.containsKey(categoryId)) {
					MapData data = App.maps.get(categoryId);
					App.datas = App.loadLocalShapesData(data.res);
					App.loadCacheShapesData(data.path, App.caches);
				} else {
					if (App.datas != null)
						App.datas.clear();
					App.caches.clear();
				}
			}
		}
		mAdapter.setData(App.datas);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Recording aty_level_1 here is what makes the next onCreate with a bundle reload the
		// category data.
		outState.putBoolean(App.save_state, true);
		App.setIntData(App.aty_level, App.aty_level_1);
		super.onSaveInstanceState(outState);
	}

	protected void onStart() {
		super.onStart();
		// Forces getView to run again, so entries placed in App.cache since the last draw are
		// turned into fresh thumbnails.
		mAdapter.notifyDataSetChanged();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// The adapter holds App.datas by reference, so its clear also empties App.datas; the
			// checks below cover the case where it was never set.
			mAdapter.recycleAllCache();
			mAdapter = null;
		}
		if (App.datas != null)
			App.datas.clear();
		if (App.caches != null)
			App.caches.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		SoundUtils.getInstance().play(App.audio_button);
		Intent intent = new Intent(this, GameActivity.class);
		// The grid position is sent, not the shape's id, so GameActivity is expected to index the
		// same list.
		intent.putExtra(App.shapes_id, position);
		intent.putExtra(App.game_mode, App.mode_play);
		intent.putExtra(App.game_from, App.from_shapes);
		startActivity(intent);
	}

	/**
	 * Holds the list and a bitmap per shape id; the bitmaps belong to this adapter and are
	 * recycled when replaced or when the activity is destroyed.
	 */
	class ShapesAdapter extends BaseAdapter {

		class GridViewHolder {
			public ImageView shapes;
			public ImageView lock;
		}

		private Context context;
		private List<ShapesData> datas = new ArrayList<ShapesData>();
		private HashMap<Integer, Bitmap> bcache = new HashMap<Integer, Bitmap>();

		public ShapesAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the caller's list itself, not a copy; null instead empties the list already held.
		 */
		public void setData(List<ShapesData> data) {
			if (data != null) {
				datas = data;
			} else {
				datas.clear();
			}
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < datas.size() ? datas
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			ShapesData data = (ShapesData) getItem(position);
			// Out-of-range positions give -1 rather than an id.
			return data == null ? -1 : data.id;
		}

		/**
		 * Recycles before removing so the bitmap's pixel memory is released; an id not in the map
		 * is ignored.
		 */
		public void recycleCache(int id) {
			if (bcache.containsKey(id)) {
				Bitmap bitmap = bcache.get(id);
				if (bitmap != null) {
					bitmap.recycle();
				}
				bcache.remove(id);
			}
		}

		public void recycleAllCache() {
			// Ids come from datas, so bitmaps must be recycled before datas is cleared.
			for (int i = 0; i < datas.size(); i++) {
				ShapesData data = datas.get(i);
				recycleCache(data.id);
			}
			datas.clear();
			bcache.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0 || position >= datas.size())
				return null;

			GridViewHolder holder = null;
			// A recycled cell keeps its holder in the tag, so only new cells build views.
			if (convertView != null) {
				holder = (GridViewHolder) convertView.getTag();
			} else {
				RelativeLayout rLayout = new RelativeLayout(context);
				rLayout.setPadding(mPad, mPad, mPad, mPad);
				holder = new GridViewHolder();

				RelativeLayout.LayoutParams params = null;

				ImageView shapes = new ImageView(context);
				params = new RelativeLayout.LayoutParams(mWidth, mWidth);
				// The id lets the lock's layout rules refer to the thumbnail view.
				shapes.setId("shapes".hashCode());
				shapes.setScaleType(ImageView.ScaleType.CENTER);
				shapes.setBackgroundResource(App.bgdata.shape_selector_bmp);
				rLayout.addView(shapes, params);
				holder.shapes = shapes;

				ImageView lock = new ImageView(context);
				// The lock icon is a quarter of the cell side in the top-left corner and starts
				// hidden; nothing here makes it visible.
				params = new RelativeLayout.LayoutParams(mWidth / 4, mWidth / 4);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, shapes.getId());
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, shapes.getId());
				lock.setVisibility(View.GONE);
				rLayout.addView(lock, params);
				holder.lock = lock;

				rLayout.setTag(holder);
				convertView = rLayout;
			}

			ShapesData data = datas.get(position);
			if (data != null) {
				Bitmap bitmap = null;
				int shapesId = data.id;
				// An App.cache entry wins even over an existing bitmap: the old one is recycled,
				// the new one stored, and the entry removed so it is rendered once.
				if (App.cache.containsKey(shapesId)) {
					ShapesData shapesData = App.cache.get(shapesId);
					ViewGroup.LayoutParams params = holder.shapes
							.getLayoutParams();
					// Bitmap size is the view's layout height, which is mWidth for every cell.
					bitmap = BitmapUtils.generateBitmap(params.height,
							shapesData, App.bgdata.shape_board_color, false);
					if (bcache.containsKey(shapesId)) {
						Bitmap cache = bcache.get(shapesId);
						if (cache != null) {
							cache.recycle();
						}
						bcache.remove(shapesId);
					}
					bcache.put(shapesId, bitmap);
					App.cache.remove(shapesId);
				} else if (bcache.containsKey(shapesId)) {
					bitmap = bcache.get(shapesId);
				} else if (App.caches.containsKey(shapesId)) {
					ShapesData shapesData = App.caches.get(shapesId);
					ViewGroup.LayoutParams params = holder.shapes
							.getLayoutParams();
					bitmap = BitmapUtils.generateBitmap(params.height,
							shapesData, App.bgdata.shape_board_color, false);
					bcache.put(shapesId, bitmap);
				} else {
					ViewGroup.LayoutParams params = holder.shapes
							.getLayoutParams();
					bitmap = BitmapUtils.generateBitmap(params.height, data,
							App.bgdata.shape_shape_color, true);
					bcache.put(shapesId, bitmap);
				}
				holder.shapes.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}
}
