/*
 * Shows a full-screen, two-column grid of shape sets and opens GameActivity on the one tapped.
 * onCreate loads the list from App.works into the shared App.datas. It also loads board data and
 * App.caches, resets the stored category settings, and hands App.datas to the inner adapter by
 * reference. The adapter renders each cell's bitmap on demand and keeps it in an id-keyed map.
 * When rendering, it checks one-shot entries in App.cache first, then its own map, then
 * App.caches, then the item itself. onStart forces a redraw so new App.cache entries are picked
 * up, and onDestroy recycles the bitmaps before clearing the shared lists.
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

import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorksActivity extends Activity implements
						AdapterView.OnItemClickListener {
	private GridView mGridView;
	private ShapesAdapter mAdapter;
	
	/**
	 * Starts as an unscaled value; onCreate multiplies it by screen density, and the result pads
	 * both the grid and every cell.
	 */
	private int mPad = 4;
	/**
	 * Pixel side of each cell's square image, recomputed in onCreate; getView also reads it back
	 * as the bitmap size.
	 */
	private int mWidth = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Clearing force-not-fullscreen lets the fullscreen flag set just above take effect.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// Example: with a density of 2.0 the padding of 4 becomes 8 pixels.
		mPad = (int) (mPad * App.screen_density);
		// Splits the width left after four paddings between two columns; a width of 720 with mPad
		// 8 gives (720 - 32) / 2 = 344 pixels per image.
		mWidth = (int) (App.screen_width - (mPad * 4)) / 2;
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT );
		
		mGridView = new GridView( this );
		mGridView.setLayoutParams( layoutParams );
		mGridView.setBackgroundResource( App.bgdata.shape_bg_bmp );
		mGridView.setPadding(mPad, mPad, mPad, mPad);
		mGridView.setScrollBarStyle( GridView.SCROLLBARS_OUTSIDE_OVERLAY );
		mGridView.setOnItemClickListener( this );
		// Two columns, matching the halving used for mWidth.
		mGridView.setNumColumns(2);
		setContentView( mGridView );
		
		mAdapter = new ShapesAdapter( this );
		
		// App.datas becomes the list the grid shows; App.caches, filled two lines below, is one of
		// the sources getView checks for each id.
		App.datas = App.loadCacheShapesData(App.works);
		App.boards = App.loadLocalShapesData(R.raw.map_board_7);
		App.loadCacheShapesData(App.works_cache, App.caches);
		// Resets the stored category progress, name, id and position to App.category_def and
		// App.inval.
		App.setStringData(App.category_progress, App.category_def);
		App.setIntData(App.category_name_res, App.inval);
		App.setIntData(App.category_id, App.inval);
		App.setIntData(App.category_position, App.inval);
		
		// The adapter keeps this same list object, so later changes to App.datas show up on the
		// next redraw.
		mAdapter.setData(App.datas);
		mGridView.setAdapter( mAdapter );
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Rebuilds the visible cells each time the screen returns, so getView can consume any ids
		// now present in App.cache.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter's previews are recycled first: it shares App.datas, so clearing that list
		// would leave it no ids to recycle.
		if (mAdapter != null) {
			mAdapter.recycleAllCache();
			mAdapter = null;
		}
		if (App.datas != null) {
			App.datas.clear();
		}
		if (App.caches != null) {
			App.caches.clear();
		}
		
		
	}

	/**
	 * Builds each square cell and renders its preview bitmap, choosing the source data per id in a
	 * fixed priority order.
	 */
	class ShapesAdapter extends BaseAdapter {
		
		private Context context;
		/**
		 * Rendered previews keyed by ShapesData.id; a bitmap is recycled when its id is
		 * re-rendered from App.cache or when recycleAllCache runs.
		 */
		private HashMap<Integer, Bitmap> bcache = new HashMap<Integer, Bitmap>();
		private List<ShapesData> datas = new ArrayList<ShapesData>();
		
		public ShapesAdapter(Context c) {
			context = c;
		}
		
		/**
		 * Stores the given list without copying it; a null argument empties the current list
		 * instead, so datas never becomes null.
		 */
		public void setData(List<ShapesData> datas) {
			if (datas != null) {
				this.datas = datas;
			} else {
				this.datas.clear();
			}
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions yield null rather than throwing.
			if(position < 0 || position >= datas.size()) {
				return null;
			}
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			ShapesData data = (ShapesData) getItem(position);
			// Returns -1 when the position is out of range, otherwise the item's own id.
			return data == null ? -1 : data.id;
		}

		/**
		 * Does nothing for an unknown id; a known id is removed even when its stored bitmap is
		 * null.
		 */
		public void recycleCache(int id) {
			if (bcache.containsKey(id)) {
				Bitmap temp = bcache.get(id);
				if (temp != null) {
					temp.recycle();
				}
				bcache.remove(id);
			}
		}
		
		/**
		 * Only bitmaps whose ids are still in datas get recycled, so this must run before the list
		 * is emptied; bcache.clear() then drops any remaining entries.
		 */
		public void recycleAllCache() {
			for (int i = 0; i < datas.size(); i++) {
				int id = datas.get(i).id;
				recycleCache(id);
			}
			datas.clear();
			bcache.clear();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Out-of-range positions yield no view.
			if(position < 0 || position >= datas.size()) {
				return null;
			}
			
			View newView = convertView;
			
			GridViewHolder holder = null;
			// A new cell is a padded RelativeLayout holding the preview image and a small lock
			// image.
			if (null == newView) {
				RelativeLayout rl = new RelativeLayout(context);
				rl.setPadding(mPad, mPad, mPad, mPad);
				
				holder = new GridViewHolder();
				ImageView iv = new ImageView(context);
				// Every cell uses this same fixed id, and the lock image's layout rules refer to
				// it.
				iv.setId("shapes".hashCode());
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setBackgroundResource(App.bgdata.category_selector_bmp);
				
				// A square of mWidth; its height is later read back as the size to render bitmaps
				// at.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mWidth);
				rl.addView(iv, lp);
				holder.shapes = iv;
				
				ImageView lock = new ImageView(context);
				lp = new RelativeLayout.LayoutParams(mWidth / 4, mWidth / 4);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, iv.getId());
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, iv.getId());
				// The lock image starts hidden and takes no space.
				lock.setVisibility(View.GONE);
				rl.addView(lock, lp);
				holder.lock = lock;
				
				// Keeping the holder in the tag lets a recycled convertView skip the lookup and
				// rebuild.
				rl.setTag(holder);
				newView = rl;
			} else {
				holder = (GridViewHolder) newView.getTag();
			}
			
			//draw
			
			ShapesData data = datas.get(position);
			
			if (data != null) {

				int id = data.id;
				
				Bitmap bitmap;
				// An App.cache entry wins over everything else: it is rendered with the board
				// colour, replaces any earlier bitmap for the id, and is then removed, so it is
				// used only once.
				if (App.cache.containsKey(id)) {
					
					boolean b = false;
					ShapesData dd = App.cache.get(id);
					ViewGroup.LayoutParams lp = holder.shapes.getLayoutParams();
					// lp.height equals mWidth, so the bitmap exactly fills the square image.
					bitmap = BitmapUtils.generateBitmap(lp.height, dd, App.bgdata.shape_board_color, b);
					
					if (bcache.containsKey(id)) {
						Bitmap temp = bcache.get(id);
						if (temp != null) {
							// The old bitmap is recycled before being replaced, so repeated
							// updates to one id do not leave stale bitmaps behind.
							temp.recycle();
						}
						bcache.remove(id);
					}
					bcache.put(id, bitmap);
					
					App.cache.remove(id);
				} else if (bcache.containsKey(id)) {

					// Reuses the earlier render; this is the common path on scrolling and redraws.
					bitmap = bcache.get(id);
				} else if (App.caches.containsKey(id)) {
					
					// An App.caches entry is rendered with the board colour and stays in
					// App.caches; later calls find it in bcache first.
					boolean b = false;
					ShapesData dd = App.caches.get(id);
					ViewGroup.LayoutParams lp = holder.shapes.getLayoutParams();
					bitmap = BitmapUtils.generateBitmap(lp.height, dd, App.bgdata.shape_board_color, b);
					
					bcache.put(id, bitmap);
				} else {

					// With no cached data, the item's own shapes are drawn with the shape colour
					// and the flag set to true.
					boolean b = true;
					ViewGroup.LayoutParams lp = holder.shapes.getLayoutParams();
					bitmap = BitmapUtils.generateBitmap(lp.height, data, App.bgdata.shape_shape_color, b);
					
					bcache.put(id, bitmap);
				}
				holder.shapes.setImageBitmap(bitmap);
			}
			
			return newView;
		}
		
		class GridViewHolder {
			public ImageView shapes;
			public ImageView lock;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		
		// Plays the button sound before starting the next screen.
		SoundUtils.getInstance().play(App.audio_button);
		
		Intent intent = new Intent(WorksActivity.this, GameActivity.class);
		// Sends the grid position, not ShapesData.id.
		intent.putExtra(App.shapes_id, position);
		intent.putExtra(App.game_mode, App.mode_play);
		intent.putExtra(App.game_from, App.from_works);
		startActivity(intent);
	}

}
