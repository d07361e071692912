/*
 * Base for the screen tests. Robolectric runs each one with native graphics, and static helpers
 * start activities, follow the intents a tap produced and press grid cells as a player would. App
 * keeps singletons and caches that outlive an activity, so they are disposed or cleared after each
 * test; otherwise data from one test would show up in the next.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.utils.BitmapUtils;
import com.galvadex.tangram.utils.DataUtils;
import com.galvadex.tangram.utils.SettingUtils;
import com.galvadex.tangram.utils.SoundUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts screens the way a player reaches them, and drops App's singletons after each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@After
	public void disposeSingletons() {
		SettingUtils.getInstance().dispose();
		DataUtils.getInstance().dispose();
		SoundUtils.getInstance().dispose();
		BitmapUtils.getInstance().dispose();
		// App's static caches also survive between tests in one process, so they are emptied too.
		App.cache.clear();
		App.caches.clear();
	}

	static MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the screen the last tap on from started. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// Takes the intent the activity last started and fails if it targets another screen, so a
		// wrong navigation shows up here rather than as a cast error later.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> ActivityController<T> tap(Activity from, int buttonId, Class<T> screen) {
		// Robolectric records a started intent instead of launching it; next builds the screen
		// from that record.
		from.findViewById(buttonId).performClick();
		return next(from, screen);
	}

	static GridView grid(Activity activity) {
		// Assumes the grid is the root view of the activity's content.
		return (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static View cell(Activity activity, int position) {
		GridView grid = grid(activity);
		// Builds a fresh cell view from the adapter instead of reading a laid-out child, so it
		// works before any layout pass.
		return grid.getAdapter().getView(position, null, grid);
	}

	static void tapCell(Activity activity, int position) {
		GridView grid = grid(activity);
		// Sends the click through the grid's item listener, with the adapter's id for that
		// position.
		grid.performItemClick(cell(activity, position), position, grid.getAdapter().getItemId(position));
	}

	/** Normal, first category, first puzzle. */
	static GameActivity firstPuzzle(MainActivity main) {
		// Follows menu, category grid, shapes grid, game, and each step checks that the expected
		// screen was started.
		CategoryActivity categories = tap(main, 1, CategoryActivity.class).get();
		tapCell(categories, 0);
		ShapesActivity shapes = next(categories, ShapesActivity.class).get();
		tapCell(shapes, 0);
		return next(shapes, GameActivity.class).get();
	}

	static BoardsController controller(GameActivity game) {
		// Reads the private controller field by reflection, so renaming that field in GameActivity
		// breaks these tests.
		return ReflectionHelpers.getField(game, "controller");
	}

	static Player player(final GameActivity game) {
		TangramView view = ReflectionHelpers.getField(game, "gameView");
		// The Player gets the view, the controller and a callback that clicks the view with id 2.
		return new Player(view, controller(game), () -> game.findViewById(2).performClick());
	}

	/** Draws a view as the screen shows it into target/NAME.png, for a person to look at. */
	static void snapshot(View view, String name) throws Exception {
		// Uses the view's current size, so the view must already be laid out; a zero width or
		// height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static SoundPool soundPool() {
		return ReflectionHelpers.getField(SoundUtils.getInstance(), "soundPool");
	}

	static void idle(long millis) {
		// Runs main-looper tasks due within the given time and advances the fake clock; posts
		// delayed beyond it stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
