/*
 * Builds a settings screen in code: a centred vertical column of identically styled buttons for
 * background theme, board, progress reset, a sound toggle and a hidden about entry. Clicks go
 * through onClick to the managed-dialog API, where showDialog calls onCreateDialog the first time
 * each id is shown. The theme and board pickers are Gallery dialogs backed by an ImageAdapter.
 * Each picker gets its first thumbnail synchronously, then a LoadThumbs AsyncTask decodes the rest
 * off the UI thread and appends them one at a time. Adapter bitmaps are recycled, and loaders
 * stopped, when a picker is rebuilt or the activity is destroyed.
 */
package com.galvadex.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvadex.tangram.common.BackgroundData;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.DataUtils;
import com.galvadex.tangram.utils.SettingUtils;
import com.galvadex.tangram.utils.SoundUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener for every settings button; onClick tells them apart by
 * the ids set in initSettingView.
 */
public class SettingsActivity extends Activity
        implements
        OnClickListener {

    /**
     * Ids handed to showDialog and matched in onCreateDialog; any other id falls through to the
     * default branch.
     */
    private static final int DIALOG_ABOUT      = 1;
    private static final int DIALOG_BOARD      = 2;
    private static final int DIALOG_RESET      = 3;
    private static final int DIALOG_BLACKGROUND = 4;

    /**
     * The single argument passed to LoadThumbs.execute, choosing which list to decode; any other
     * value makes doInBackground publish nothing and return true.
     */
    private static final int THUMB_TYPE_BG = 1;
    private static final int THUMB_TYPE_BD = 2;

    /**
     * Kept as a field because updateText rewrites its label after each toggle.
     */
    private Button sound;

    /**
     * At most one loader per picker is referenced, so it can be stopped before being replaced and
     * in onDestroy.
     */
    private LoadThumbs bgtmb;
    private LoadThumbs bdtmb;

    /**
     * adapter backs the board gallery and badapter the background gallery; both are kept so their
     * bitmaps can be recycled later.
     */
    private ImageAdapter adapter;
    private ImageAdapter badapter;

    /**
     * Kept so updateView can repaint the screen background after a new theme is picked.
     */
    private LinearLayout setting_view;

    /**
     * View ids given with setId and switched on in onClick, so the five values must stay distinct.
     */
    private static final int background_id = 1;
    private static final int board_id      = 2;
    private static final int reset_id      = 3;
    private static final int sound_id      = 4;
    private static final int about_id      = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Set volume up down key to game music */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        /* remove title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // remove bar at fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window flags and requestWindowFeature are applied before setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // initSettingView must run first: updateView dereferences setting_view and updateText
        // dereferences sound, and both fields are only assigned there.
        setContentView(initSettingView());
        updateView();
        updateText();
    }

    private View initSettingView() {
        // Text size scales with the screen: 720 px width at density 2.0 gives 720 / 18 / 2 = 20,
        // which setTextSize reads as sp; the button width is half the screen, 360 px here.
        float fsize = (App.screen_width / 18F / App.screen_density);
        int color = getResources().getColor(R.color.white);
        int width = (int)(App.screen_width/2F);
        int bgres = R.drawable.button_blue;
        Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);

        Button theme = new Button(this);
        theme.setId(background_id);
        theme.setTextSize(fsize);
        theme.setTextColor(color);
        theme.setTypeface(typeface);
        theme.setWidth(width);
        theme.setOnClickListener(this);
        theme.setText(R.string.theme_selector);
        theme.setBackgroundResource(bgres);

        Button board = new Button(this);
        board.setId(board_id);
        board.setTextSize(fsize);
        board.setTextColor(color);
        board.setTypeface(typeface);
        board.setWidth(width);
        board.setOnClickListener(this);
        board.setText(R.string.board_selector);
        board.setBackgroundResource(bgres);

        Button reset = new Button(this);
        reset.setId(reset_id);
        reset.setTextSize(fsize);
        reset.setTextColor(color);
        reset.setTypeface(typeface);
        reset.setWidth(width);
        reset.setOnClickListener(this);
        reset.setText(R.string.reset_progress);
        reset.setBackgroundResource(bgres);

        // No text is set here because updateText fills it in from the stored sound flag.
        sound = new Button(this);
        sound.setId(sound_id);
        sound.setTextSize(fsize);
        sound.setTextColor(color);
        sound.setTypeface(typeface);
        sound.setWidth(width);
        sound.setOnClickListener(this);
        sound.setBackgroundResource(bgres);

        Button about = new Button(this);
        about.setId(about_id);
        about.setTextSize(fsize);
        about.setTextColor(color);
        about.setTypeface(typeface);
        about.setWidth(width);
        about.setOnClickListener(this);
        about.setText(R.string.about);
        about.setBackgroundResource(bgres);
        // the about entry is hidden
        about.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        setting_view = new LinearLayout(this);
        setting_view.setOrientation(LinearLayout.VERTICAL);
        setting_view.setGravity(Gravity.CENTER);
        setting_view.setLayoutParams(params);

        LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The order of the addView calls is the top-to-bottom order of the buttons on screen.
        setting_view.addView(theme, cparams);
        setting_view.addView(board, cparams);
        setting_view.addView(reset, cparams);
        setting_view.addView(sound, cparams);
        setting_view.addView(about, cparams);

        return setting_view;
    }

    /**
     * Reads the stored background index and looks up that entry's drawable resource; called at
     * creation and again after a background is picked.
     */
    private void updateView() {
        int theme = SettingUtils.getInstance().getBackground();
        setting_view.setBackgroundResource(DataUtils.getInstance().getBackground(theme).background);
    }

    // Set the text regards to status
    private void updateText() {

        // Chooses the sounds_off string when the stored flag is true and sounds_on when it is
        // false, so the label is recomputed after every toggle.
        int id = SettingUtils.getInstance().getSound() ? 
                R.string.sounds_off : R.string.sounds_on;
        sound.setText(id);
    }

    @Override
    public void onClick(View v) {
        // every time we need to play button tick sound
        SoundUtils.getInstance().play(App.audio_button);

        // Ids outside these cases do nothing beyond the tick sound played above.
        switch(v.getId()) {
        case board_id:
            showDialog(DIALOG_BOARD);
            break;
        case background_id:
            showDialog(DIALOG_BLACKGROUND);
            break;
        case reset_id:
            showDialog(DIALOG_RESET);
            break;
        case about_id:
            showDialog(DIALOG_ABOUT);
            break;
        case sound_id:
            // Reads the current flag, stores its negation, then refreshes the label so it matches
            // the new state.
            SettingUtils.getInstance().setSound(!SettingUtils.getInstance().getSound());
            updateText();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each adapter's bitmaps are recycled and its list is emptied; the null checks cover
        // pickers that were never opened.
        if (adapter != null) {
            adapter.recycleAllCache();
        }
        if (badapter != null) {
            badapter.recycleAllCache();
        }
        // Running thumbnail loaders stop too, so no more bitmaps reach the recycled adapters.
        if (bdtmb != null) bdtmb.stop();
        if (bgtmb != null) bgtmb.stop();
    }

    /**
     * The framework caches each dialog after its first creation, so the galleries, adapters and
     * loaders below are built only once per activity instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = new AlertDialog.Builder(SettingsActivity.this)
            .setIcon(BitmapUtils.createDialogIcon())
            .setTitle(R.string.app_title)
            .setMessage(R.string.about_msg)
            .setPositiveButton(R.string.cancel, null)
            .create();
            break;
        case DIALOG_BOARD: {

            // The fling is turned into a single D-pad key press, so one swipe moves the selection
            // by exactly one item instead of scrolling freely.
            Gallery gallery = new Gallery(SettingsActivity.this) {

                /*
                 * Override this to provide same key code with press key. 
                 * @see android.widget.Gallery#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
                 */
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    int kEvent;
                    if(isScrollingLeft(e1, e2)){ // Check if scrolling left
                        kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                    } else {
                        kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                    }
                    // A null event is passed to onKeyDown; only the key code is needed to step the
                    // selection.
                    return onKeyDown(kEvent, null);
                }

                private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
                    // A finger moving right counts as scrolling left: e1.x = 300 and e2.x = 500
                    // gives true, and the gallery steps to the previous item with DPAD_LEFT.
                    return e2.getX() > e1.getX();
                }
            };

            gallery.setSpacing(100);
            gallery.setPadding(0, 10, 0, 0);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {
                    // The clicked position is stored as the board index, which relies on adapter
                    // order matching getBitmapIndex order: item 0 is added below and items 1
                    // onward are appended by LoadThumbs in sequence.
                    SettingUtils.getInstance().setBoard(position);
                    App.resetBoardData();
                    dismissDialog(DIALOG_BOARD);
                }});

            // The previous adapter's bitmaps are recycled before it is replaced, so their memory
            // is released.
            if (adapter != null) {
                adapter.recycleAllCache();
            }
            adapter = new ImageAdapter(SettingsActivity.this);
            List<Integer> indexs = DataUtils.getInstance().getBitmapIndex();
            // The first thumbnail is built on the UI thread so the gallery has an item to show
            // immediately; the 32f and 10f arguments match those in LoadThumbs, so all items look
            // the same.
            adapter.addData(BitmapUtils.generateRoundCornerBitmap(
                    BitmapUtils.generateThumbnailsBitmap(
                    App.groups.get(0), 32f,
                    DataUtils.getInstance().getBitmap(indexs.get(0))), 10f));

            gallery.setAdapter(adapter);

            // stop only raises a flag that is checked between items, so the old task ends at its
            // next check.
            if (bdtmb != null) {
                bdtmb.stop();
            }
            bdtmb = new LoadThumbs();
            bdtmb.setAdapter(adapter);
            bdtmb.execute(THUMB_TYPE_BD);

            dialog = new AlertDialog.Builder(SettingsActivity.this)
                    .setIcon(BitmapUtils.createDialogIcon())
                    .setTitle(R.string.app_title)
                    .setView(gallery)
                    .create();
            break;
        }
        // OK clears the saved game data through SettingUtils; the cancel listener is empty, so
        // that button only closes the dialog.
        case DIALOG_RESET:
            dialog = new AlertDialog.Builder(SettingsActivity.this)
            .setIcon(BitmapUtils.createDialogIcon())
            .setTitle(R.string.app_title)
            .setMessage(R.string.reset_progress_warning)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reset progress here.
                    SettingUtils.clearGameDataCache();
                }})
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }})
                    .create();
            break;
        case DIALOG_BLACKGROUND:
            // Same fling-to-key behaviour as the board gallery, with wider spacing for the larger
            // background thumbnails.
            Gallery bgallery = new Gallery(SettingsActivity.this) {

                /*
                 * Override this to provide same key code with press key. 
                 * @see android.widget.Gallery#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
                 */
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    int kEvent;
                    if(isScrollingLeft(e1, e2)){ // Check if scrolling left
                        kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                    } else {
                        kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                    }
                    return onKeyDown(kEvent, null);
                }

                private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
                    return e2.getX() > e1.getX();
                }
            };

            bgallery.setSpacing(160);
            bgallery.setPadding(0, 10, 0, 0);
            bgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {
                    // The clicked position becomes the stored background index, and updateView
                    // repaints this screen with it before the dialog closes.
                    SettingUtils.getInstance().setBackground(position);
                    App.resetBackgroundData();
                    updateView();
                    dismissDialog(DIALOG_BLACKGROUND);
                }});

            if (badapter != null) {
                badapter.recycleAllCache();
            }
            badapter = new ImageAdapter(SettingsActivity.this);
            List<BackgroundData> background = DataUtils.getInstance().getBackground();

            // Thumbnails are half the screen wide with a 2:3 aspect ratio: 720 px gives 360 × 540.
            // LoadThumbs uses the same formula, so all items are the same size.
            int width = (int)(App.screen_width/2F);
            int height = (int)(width*1.5f);
            badapter.addData(BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
                    App.context.getResources(), background.get(0).background), width, height));

            bgallery.setAdapter(badapter);

            if (bgtmb != null) {
                bgtmb.stop();
            }
            bgtmb = new LoadThumbs();
            bgtmb.setAdapter(badapter);
            bgtmb.execute(THUMB_TYPE_BG);

            dialog = new AlertDialog.Builder(SettingsActivity.this)
                    .setIcon(BitmapUtils.createDialogIcon())
                    .setTitle(R.string.app_title)
                    .setView(bgallery)
                    .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Holds the gallery bitmaps in display order. getView builds a fresh ImageView on every call
     * and ignores convertView, and getItem and getItemId return only placeholders.
     */
    class ImageAdapter extends BaseAdapter {

        private Context context;

        private List<Bitmap> thumbs = new ArrayList<Bitmap>();

        public ImageAdapter(Context context) {
            this.context = context;
        }

        /**
         * A non-null list replaces the current list reference; null empties the current list
         * instead.
         */
        public void setData(List<Bitmap> data){
            if (data != null)
                thumbs = data;
            else
                thumbs.clear();
        }

        /**
         * Null bitmaps are dropped, so getCount counts only real images.
         */
        public void addData(Bitmap bmp){
            if (bmp != null) {
                thumbs.add(bmp);
            }
        }

        public int getCount() {
            return thumbs.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every bitmap is recycled and the list is cleared, leaving the adapter empty; it must not
         * be drawn from again until new data is added.
         */
        public void recycleAllCache() {
            Bitmap thumb;
            for (int i = 0; i < thumbs.size(); i ++) {
                thumb = thumbs.get(i);
                if (thumb!= null) {
                    thumb.recycle();
                }
            }
            thumbs.clear();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView iv = new ImageView(context);
            iv.setImageBitmap(thumbs.get(position));
            return iv;
        }
    }

    /**
     * The Integer parameter picks the thumbnail type, each progress value is one finished bitmap,
     * and the Boolean result is false only when the task was stopped.
     */
    class LoadThumbs extends AsyncTask<Integer, Bitmap, Boolean> {

        private ImageAdapter adapter;

        /**
         * Set by stop on the UI thread and polled by doInBackground before each item.
         */
        private boolean isStoped;

        public void setAdapter(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        public void stop() {
            this.isStoped = true;
        }

        /**
         * Runs on the UI thread, so the adapter is changed and notified there; with no adapter
         * set, the bitmap is dropped.
         */
        @Override
        protected void onProgressUpdate(Bitmap... values) {
            if (adapter != null) {
                adapter.addData(values[0]);
                adapter.notifyDataSetChanged();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Both loops start at index 1 because onCreateDialog has already added item 0; a list
            // with zero or one entries publishes nothing and returns true.
            if (params[0] == THUMB_TYPE_BG) {
                List<BackgroundData> background = DataUtils.getInstance().getBackground();
                int width = (int)(App.screen_width/2F);
                int height = (int)(width*1.5f);
                for (int i = 1; i < background.size(); ++i) {
                    // The stop flag is checked before each decode, so a stopped task ends after at
                    // most the item already in progress.
                    if(isStoped) return false;
                    publishProgress(BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
                            App.context.getResources(), background.get(i).background), width, height));
                }
            } else if (params[0] == THUMB_TYPE_BD) {
                List<Integer> indexs = DataUtils.getInstance().getBitmapIndex();
                for (int i = 1; i < indexs.size(); i++) {
                    if(isStoped) return false;
                    publishProgress(BitmapUtils.generateRoundCornerBitmap(
                            BitmapUtils.generateThumbnailsBitmap(
                                    App.groups.get(0), 32f,
                                    DataUtils.getInstance().getBitmap(indexs.get(i))), 10f));
                }
            }
            return true;
        }
    }
}
