/*
 * Shows a two-column grid of shape categories, where each cell has a generated bitmap, the
 * category name, and a progress count over data.child. Tapping a cell stores the chosen category
 * in App's shared settings and opens ShapesActivity. onCreate builds the grid and loads the
 * category list for the current map. onStart rereads saved progress every time the screen becomes
 * visible and passes it to the adapter. The adapter keeps one generated bitmap per category id,
 * and onDestroy recycles those bitmaps.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.DataUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryActivity extends Activity implements OnItemClickListener {
	private GridView mGridView;
	private CategoryAdapter mAdapter;
	private List<ShapesData> mDatas;
	/**
	 * Starts in density-independent units; onCreate scales it to pixels and derives mWidth from
	 * it.
	 */
	private int mPad = 4;
	private int mWidth = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// The compound assignment truncates to int. For example, density 2 turns 4 into 8, and a
		// 720 px screen then gives mWidth = (720 - 32) / 2 = 344, the side of each square cell
		// image.
		mPad*=App.screen_density;
		mWidth=(int)((App.screen_width-mPad*4)/2);

		mGridView=new GridView(this);
		mGridView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mGridView.setBackgroundResource(App.bgdata.category_bg_bmp);
		mGridView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);
		mGridView.setPadding(mPad, mPad, mPad, mPad);
		mGridView.setOnItemClickListener(this);
		mGridView.setNumColumns(2);
		setContentView(mGridView);

		// App.maps is refreshed here, and onStart reads it afterwards, relying on onCreate having
		// run first.
		App.maps=DataUtils.getInstance().getMap();
		mAdapter=new CategoryAdapter(this);
		mDatas=App.loadLocalShapesData(App.maps.get(App.map_category).res);
		mAdapter.setData(mDatas);
		mGridView.setAdapter(mAdapter);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The current map's path is stored before readProgress is called.
		App.setStringData(App.category_progress, App.maps.get(App.map_category).path);
		String s=App.readProgress();
		List<Integer> cache=new ArrayList<Integer>();
		// Progress is a space-separated list of integers in category order. Missing entries become
		// 0, so cache always holds one value per category. For example, "3 5" with four categories
		// gives [3, 5, 0, 0]. A non-numeric token makes parseInt throw.
		if(s==null||s.equals("")){
			for(int i=0;i<mDatas.size();i++){
				cache.add(0);
			}
		}else{
			String[] s1=s.split(" ");
			for(int i=0;i<mDatas.size();i++){
				if(i<s1.length){
					cache.add(Integer.parseInt(s1[i]));
				}else{
					cache.add(0);
				}
			}
		}
		// The list is replaced on every onStart so that progress labels reflect changes made in
		// other screens.
		mAdapter.setCache(cache);
		mAdapter.notifyDataSetChanged();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset make a second cleanup call do nothing.
		if(mAdapter!=null){
			mAdapter.recycleAllCache();
			mAdapter=null;
		}
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		SoundUtils.getInstance().play(App.audio_button);
		Intent i=new Intent(this,ShapesActivity.class);
		// Position, id and name resource are handed to the next screen through App's int settings.
		// When the map has no entry for the id, App.inval is stored as the name.
		App.setIntData(App.category_position, position);
		App.setIntData(App.category_id, (int)mAdapter.getItemId(position));
		ShapesData data=(ShapesData) mAdapter.getItem(position);
		if(App.maps.containsKey(data.id)){
			App.setIntData(App.category_name_res, App.maps.get(data.id).name);
		}else{
			App.setIntData(App.category_name_res, App.inval);
		}
		startActivity(i);
	}




	/**
	 * Builds grid cells and caches generated bitmaps by category id. Progress values come from
	 * cache by position.
	 */
	class CategoryAdapter extends BaseAdapter {
		private Context context;
		private List<ShapesData> datas=new ArrayList<ShapesData>();
		private HashMap<Integer,Bitmap> bcache=new HashMap<Integer,Bitmap>();
		private List<Integer> cache=new ArrayList<Integer>();

		public CategoryAdapter(Context context){
			this.context=context;
		}

		public void setCache(List<Integer> cache){
			// A null argument leaves the previous progress list in place.
			if(cache!=null)this.cache=cache;
		}

		/**
		 * 设置数据
		 */
		public void setData(List<ShapesData> datas) {
			// A non-null list is kept by reference. A null list empties the current one instead of
			// replacing it.
			if(datas!=null){
				this.datas=datas;
			}else{
				this.datas.clear();
			}
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			if(position>=0&&position<datas.size()){
				return datas.get(position);
			}else{
				return null;
			}

		}

		public long getItemId(int position) {
			ShapesData obj=(ShapesData)getItem(position);
			if(obj==null){
				// Out-of-range positions yield -1.
				return -1;
			}else{
				return obj.id;
			}
		}


		public void recycleCache(List<Integer> ids){
			if(ids!=null){
				for(int i=0;i<ids.size();i++){
					recycleCache(ids.get(i));
				}
			}
		}


		/**
		 * Removes the bitmap from the cache before recycling it, so a recycled bitmap is never
		 * handed out again by getView.
		 */
		public void recycleCache(int id){
			if(bcache.containsKey(id)){
				Bitmap bmp=bcache.remove(id);
				if(bmp!=null)bmp.recycle();
			}
		}

		/**
		 * datas is the same list object as mDatas, so clearing it also empties the activity's
		 * list.
		 */
		public void recycleAllCache(){
			// Recycles each category's bitmap by id. The final bcache.clear also drops entries
			// whose ids are not in datas, without recycling them.
			for(int i=0;i<datas.size();i++){
				recycleCache(datas.get(i).id);
			}
			datas.clear();
			bcache.clear();
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			if(position>=0&&position<datas.size()){
				GridViewHolder holder=null;
				// A cell is built only when no view is offered for reuse. The holder keeps its
				// child views so reused cells skip rebuilding.
				if(convertView==null){
					RelativeLayout content=new RelativeLayout(context);
					content.setPadding(mPad, mPad/2, mPad, mPad/2);

					holder=new GridViewHolder();

					ImageView shapes=new ImageView(context);
					// Gives the image a fixed id so the progress and label layout rules can anchor
					// to it.
					shapes.setId("shapes".hashCode());
					shapes.setScaleType(ScaleType.CENTER);
					shapes.setBackgroundResource(App.bgdata.category_selector_bmp);
					RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(mWidth,mWidth);
					content.addView(shapes, p);
					holder.shapes=shapes;

					TextView progress=new TextView(context);
					p=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.ALIGN_RIGHT, shapes.getId());
					p.addRule(RelativeLayout.ALIGN_BOTTOM, shapes.getId());
					progress.setMaxLines(1);
					// Converts a pixel-based size to sp. For example, 720 px at density 2 gives
					// 720 / 24 / 2 = 15.
					progress.setTextSize(App.screen_width/24.0f/App.screen_density);
					progress.setPadding(0, 0, (int)(10*App.screen_density), (int)(6*App.screen_density));
					progress.setTextColor(App.bgdata.category_progress_color);
					progress.setTypeface(Typeface.SERIF, Typeface.BOLD);
					content.addView(progress, p);
					holder.progress=progress;

					TextView label=new TextView(context);
					p=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					p.addRule(RelativeLayout.BELOW, shapes.getId());
					label.setMaxLines(1);
					label.setTextSize(App.screen_width/20.0f/App.screen_density);
					label.setPadding(0, 2, 0, 0);
					label.setTextColor(App.bgdata.category_label_color);
					label.setGravity(Gravity.CENTER);
					label.setTypeface(Typeface.SERIF, Typeface.BOLD);
					content.addView(label, p);
					holder.label=label;


					content.setTag(holder);
					convertView=content;
				}else{
					holder=(GridViewHolder)convertView.getTag();
				}

				ShapesData data=datas.get(position);
				if(data!=null){
					Bitmap bitmap=null;
					// A bitmap is generated once per id at the image view's height, which is
					// mWidth, and reused afterwards.
					if(bcache.containsKey(data.id)){
						bitmap=bcache.get(data.id);
					}else{
						ViewGroup.LayoutParams p=holder.shapes.getLayoutParams();
						bitmap=BitmapUtils.generateBitmap(p.height,data,App.bgdata.category_shape_color,true);
						bcache.put(data.id, bitmap);
					}
					holder.shapes.setImageBitmap(bitmap);
					// A name of 0 means no string resource, so the label is left empty.
					int name=0;
					if(App.maps.containsKey(data.id)){
						name=App.maps.get(data.id).name;
					}
					holder.label.setText(name!=0?context.getString(name):"");

					// This needs cache to hold an entry for this position, which onStart sizes to
					// match the categories.
					holder.progress.setText(String.valueOf(cache.get(position))+"/"+data.child);

				}
			}else{
				// Positions outside the list return no view.
				convertView=null;
			}
			return convertView;
		}




		class GridViewHolder{
			public ImageView shapes;
			public TextView label;
			public TextView progress;
		}
	}

}
