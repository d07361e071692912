/*
 * Exercises SettingsActivity, reached from the main menu, under Robolectric. A theme pick must
 * repaint every screen, the second texture set must retexture the pieces, reset must delete solved
 * puzzles and progress only when confirmed, and the sound button must toggle playback. Helpers
 * open a setting's Gallery dialog, click one of its items, and read the resource an activity's
 * root background was made from.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;

import com.galvadex.tangram.common.BitmapData;
import com.galvadex.tangram.geometry.Polygon;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.SoundUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

public class SettingsTest extends AppTest {
	/**
	 * findViewById looks the settings buttons up by these plain ids.
	 */
	private static final int THEME = 1, BOARD = 2, RESET = 3, SOUND = 4;

	@Before
	public void runBackgroundWorkInline() {
		// AsyncTask work then runs on the calling thread, so its results are in place before the
		// next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Gallery openGallery(SettingsActivity settings, int button) {
		settings.findViewById(button).performClick();
		idle(100);
		// The setting's dialog has the Gallery as its custom view.
		return (Gallery) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void pick(Gallery gallery, int position) {
		// Builds a fresh item view from the adapter and clicks it as if it were touched.
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, 0);
	}

	private static int background(android.app.Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content frame's first child is the activity's root layout, the view the theme's
		// background is checked on.
		return shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aChosenThemeRepaintsSettingsMenuAndGame() {
		MainActivity main = menu();
		SettingsActivity settings = tap(main, 6, SettingsActivity.class).get();
		Gallery gallery = openGallery(settings, THEME);
		assertEquals(3, gallery.getAdapter().getCount());
		pick(gallery, 2);
		assertEquals(R.drawable.wood_bg, background(settings));
		// A newly opened menu and game must show the theme too, not only the screen it was chosen
		// on.
		assertEquals(R.drawable.wood_bg, background(menu()));
		assertEquals(R.drawable.wood_bg, background(firstPuzzle(main)));
	}

	@Test
	public void theSecondTextureSetRetexturesThePieces() {
		MainActivity main = menu();
		SettingsActivity settings = tap(main, 6, SettingsActivity.class).get();
		Gallery gallery = openGallery(settings, BOARD);
		assertEquals(2, gallery.getAdapter().getCount());
		// An entry without a resource holds no bitmap, and the next texture load passes over it.
		BitmapUtils.getInstance().loadBitmap(Arrays.asList(new BitmapData(0, 0), new BitmapData(1, R.drawable.bitmap_green)));
		pick(gallery, 1);
		Polygon piece = controller(firstPuzzle(main)).DynamicBoards.get(App.shape_sq);
		Bitmap bitmap = piece.getBitmap();
		// The square's bitmap is sampled at its centre and compared with a fixed color expected
		// from the second set.
		assertEquals(Color.rgb(0xD2, 0x69, 0x1E), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}

	@Test
	public void resetEmptiesSolvedPuzzlesAndProgressOnlyOnOk() {
		MainActivity main = menu();
		GameActivity game = firstPuzzle(main);
		player(game).solve();
		// Solving writes this category's solved-puzzle file and its progress file.
		File solved = new File(App.cache_path + "board_7_regular_people_1.xml");
		File progress = new File(App.cache_path + "board_7_regular_progress");
		assertTrue(solved.exists() && progress.exists());
		File works = new File(App.cache_path + "works.xml");
		// A works file is written only to show that reset leaves it in place.
		App.writeString(works, "<group/>");
		SettingsActivity settings = tap(main, 6, SettingsActivity.class).get();
		settings.findViewById(RESET).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling must leave both files.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertTrue(solved.exists() && progress.exists());
		settings.findViewById(RESET).performClick();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(solved.exists() || progress.exists());
		assertTrue(works.exists());
		CategoryActivity categories = tap(main, 1, CategoryActivity.class).get();
		// The first category cell's count text must read 0/3 again after the reset.
		assertEquals("0/3", ((android.widget.TextView) ((ViewGroup) cell(categories, 0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void soundLabelNamesTheActionAndPlayIsSilentWhenOff() {
		SettingsActivity settings = tap(menu(), 6, SettingsActivity.class).get();
		Button sound = (Button) settings.findViewById(SOUND);
		// The label names the action the button will take, so it reads Sound off while sound is
		// on.
		assertEquals("Sound off", sound.getText().toString());
		SoundPool pool = soundPool();
		SoundUtils.getInstance().play(App.audio_button);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button));
		sound.performClick();
		assertEquals("Sound on", sound.getText().toString());
		// Cleared so the next check sees only plays made after sound was turned off.
		shadowOf(pool).clearPlayed();
		SoundUtils.getInstance().play(App.audio_button);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.button));
		sound.performClick();
		assertEquals("Sound off", sound.getText().toString());
	}
}
