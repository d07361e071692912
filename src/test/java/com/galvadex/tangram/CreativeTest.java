/*
 * Covers the designer for user works: making a work from the blank board, saving it to works.xml,
 * replaying and redesigning it, and deleting and sharing selected works. createWork is the common
 * setup and leaves one saved work of eight pieces. The checks reread the stored XML through
 * App.loadCacheShapesData. Background tasks run inline, so a save has finished before the next
 * line reads the file.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CreativeTest extends AppTest {
	/**
	 * SAVE and DESIGN share one id, and ADD and REDESIGN another, because the same view is clicked
	 * for both roles one after the other.
	 */
	private static final int ADD = 3, REMOVE = 4, DESIGN = 5, SAVE = 5, REDESIGN = 3;

	@Before
	public void runBackgroundWorkInline() {
		// Makes each AsyncTask run on the calling thread as soon as it is executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static List<ShapesData> works() {
		return App.loadCacheShapesData(new File(App.cache_path + "works.xml"));
	}

	private static String area(GameActivity game) {
		// Returns the area view's text, two numbers on two lines, which the asserts compare as a
		// whole.
		return ((TextView) ReflectionHelpers.getField(game, "areaView")).getText().toString();
	}

	/** Drags a piece so that its centroid lands on the given point. */
	private static void drag(GameActivity game, Polygon piece, Point to) {
		player(game).drag(Player.centroid(piece), to);
	}

	/** New work: a second small triangle is added and set apart in the middle of the grid. */
	private static CreativeActivity createWork(CreativeActivity creative) {
		tapCell(creative, 0);
		GameActivity game = next(creative, GameActivity.class).get();
		BoardsController controller = controller(game);
		assertEquals(App.mode_init, controller.getMode());
		// Selects the first small triangle, the piece ADD will copy.
		player(game).tap(Player.centroid(controller.DynamicBoards.get(App.shape_s1)));
		// Trace: one ADD turns 32/4 into 31/3, and a second ADD followed by REMOVE leaves 31/3.
		assertEquals("32\n4", area(game));
		game.findViewById(ADD).performClick();
		assertEquals("31\n3", area(game));
		game.findViewById(ADD).performClick();
		game.findViewById(REMOVE).performClick();
		assertEquals("31\n3", area(game));
		game.findViewById(DESIGN).performClick();
		assertEquals(App.mode_design, controller.getMode());
		// DynamicBoards index 7 is the eighth piece, the copy that follows the seven standard
		// ones.
		drag(game, controller.DynamicBoards.get(7), new Point(App.screen_width / 2, App.screen_height / 2));
		game.findViewById(SAVE).performClick();
		assertTrue(controller.isDesigned());
		return creative;
	}

	@Test
	public void aNewWorkIsSavedAndShowsInCreativeAndWorks() {
		MainActivity main = menu();
		ActivityController<CreativeActivity> creative = tap(main, 5, CreativeActivity.class);
		// Before any work exists the grid holds one cell, cell 0, which starts a new work.
		assertEquals(1, grid(creative.get()).getAdapter().getCount());
		createWork(creative.get());
		List<ShapesData> saved = works();
		assertEquals(1, saved.size());
		assertEquals(8, saved.get(0).shapes.size());
		// restart brings the screen back, so its grid now shows the saved work after cell 0.
		creative.restart();
		assertEquals(2, grid(creative.get()).getAdapter().getCount());
		WorksActivity works = tap(main, 4, WorksActivity.class).get();
		// The works screen lists only saved works, so it has one cell where the creative screen
		// has two.
		assertEquals(1, grid(works).getAdapter().getCount());
	}

	@Test
	public void theDesignerLimitsCopiesAndDropsARemovedPiece() {
		CreativeActivity creative = tap(menu(), 5, CreativeActivity.class).get();
		tapCell(creative, 0);
		GameActivity game = next(creative, GameActivity.class).get();
		BoardsController controller = controller(game);
		player(game).tap(Player.centroid(controller.DynamicBoards.get(App.shape_s1)));
		// Trace: from 32/4 each ADD takes one off both numbers, so four copies reach 28/0 and the
		// fifth click adds nothing.
		for (int i = 0; i < 5; i++) {
			game.findViewById(ADD).performClick();
		}
		assertEquals("28\n0", area(game));
		player(game).tap(Player.centroid(controller.DynamicBoards.get(App.shape_sq)));
		game.findViewById(REMOVE).performClick();
		// Removing the square turns 28/0 into 30/5; the save then holds 7 pieces + 4 copies -
		// square = 10 shapes.
		assertEquals("30\n5", area(game));
		game.findViewById(DESIGN).performClick();
		game.findViewById(SAVE).performClick();
		ShapesData work = works().get(0);
		assertEquals(10, work.shapes.size());
		assertEquals(-1, indexOf(work, App.shape_sq));
		// The work keeps the divisor of entry 1 of map_board_7.
		assertEquals(App.loadLocalShapesData(R.raw.map_board_7).get(1).divisor, work.divisor, 0f);
	}

	@Test
	public void backOnAnUnfinishedDesignAsksAndOkDropsIt() {
		CreativeActivity creative = tap(menu(), 5, CreativeActivity.class).get();
		tapCell(creative, 0);
		GameActivity game = next(creative, GameActivity.class).get();
		player(game).tap(Player.centroid(controller(game).DynamicBoards.get(0)));
		game.findViewById(ADD).performClick();
		// Back with an unsaved design open does not finish the game; it asks first.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exit_design_waring_msg), shadowOf(ask).getMessage().toString());
		// Confirming drops the design. The template still has 7 pieces and works.xml stays empty,
		// so neither the copy nor the work was written.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(game.isFinishing());
		assertEquals(7, App.datas.get(0).shapes.size());
		assertEquals(0, works().size());
	}

	@Test
	public void aSavedWorkIsShownDesignedAndASecondDesignReplacesIt() {
		ActivityController<CreativeActivity> creative = tap(menu(), 5, CreativeActivity.class);
		createWork(creative.get());
		ShapesData work = works().get(0);
		// After restart, cell 1 is the work just saved.
		creative.restart();
		tapCell(creative.get(), 1);
		GameActivity game = next(creative.get(), GameActivity.class).get();
		BoardsController controller = controller(game);
		assertTrue(controller.isDesigned());
		// 0 is View.VISIBLE, so the redesign button shows for a designed work.
		assertEquals(0, game.findViewById(REDESIGN).getVisibility());
		game.findViewById(REDESIGN).performClick();
		assertFalse(controller.isDesigned());
		Polygon square = controller.DynamicBoards.get(App.shape_sq);
		// Copied because Point is mutable.
		Point before = new Point(square.getOrigin());
		// Moves the square's centroid by an eighth of the screen height.
		drag(game, square, new Point(Player.centroid(square)).add(0, App.screen_height / 8));
		game.findViewById(SAVE).performClick();
		List<ShapesData> saved = works();
		assertEquals(1, saved.size());
		// The list still has one entry with the same id, so the second save replaced the work
		// instead of adding one.
		assertEquals(work.id, saved.get(0).id);
		// The stored y is compared in units of App.center_y and must differ from the old one by
		// more than 0.01.
		assertNotEquals(before.y / App.center_y, saved.get(0).shapes.get(indexOf(saved.get(0), App.shape_sq)).y, 0.01f);
	}

	private static void select(GameActivity game, int index) {
		// Taps near the bottom-left corner before the piece's centroid, so every selection starts
		// from the same state.
		player(game).tap(new Point(2, App.screen_height - 2));
		player(game).tap(Player.centroid(controller(game).DynamicBoards.get(index)));
	}

	private static void moveTheSquareAndSave(GameActivity game) {
		game.findViewById(REDESIGN).performClick();
		Polygon square = controller(game).DynamicBoards.get(App.shape_sq);
		drag(game, square, new Point(Player.centroid(square)).add(0, App.screen_height / 8));
		game.findViewById(SAVE).performClick();
	}

	private static List<Integer> ids(String name) {
		List<Integer> ids = new ArrayList<Integer>();
		// Ids come back in file order.
		for (ShapesData work : App.loadCacheShapesData(new File(App.cache_path + name + ".xml")))
			ids.add(work.id);
		return ids;
	}

	@Test
	public void worksKeepTheirIdsAfterADeleteAndPiecesTheirIndexesAfterARemoval() {
		MainActivity main = menu();
		ActivityController<CreativeActivity> creative = tap(main, 5, CreativeActivity.class);
		createWork(creative.get());
		creative.restart();
		createWork(creative.get());
		WorksActivity worksScreen = tap(main, 4, WorksActivity.class).get();
		tapCell(worksScreen, 1);
		// Solving cell 1 of the works screen, work 2, records it in works_cache.
		player(next(worksScreen, GameActivity.class).get()).solve();
		assertEquals(Arrays.asList(2), ids("works_cache"));

		// delete work 1, then edit work 2, now in cell 1: its kept solution goes and its
		// thumbnail is redrawn
		CreativeActivity again = tap(main, 5, CreativeActivity.class).get();
		GridView grid = grid(again);
		// The long press enters selection mode without selecting anything (see
		// selectedWorksAreDeleted). Tapping cell 1 selects work 1, tapping cell 0 opens the action
		// list, item 0 deletes and the positive button confirms.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(again, 1), 1, 1);
		tapCell(again, 1);
		tapCell(again, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Only work 2 remains, and it keeps id 2 instead of being renumbered.
		assertEquals(Arrays.asList(2), ids("works"));
		// The adapter's private thumbnail map, read here under work id 2.
		Map<Integer, Bitmap> thumbnails = ReflectionHelpers.getField(grid.getAdapter(), "bcache");
		// Building cell 1 puts an entry in the map before it is read.
		cell(again, 1);
		Bitmap before = thumbnails.get(2);
		tapCell(again, 1);
		GameActivity game = next(again, GameActivity.class).get();
		moveTheSquareAndSave(game);
		// Editing the work drops its kept solution from works_cache.
		assertTrue(ids("works_cache").isEmpty());
		cell(again, 1);
		// A different bitmap object under id 2 shows the thumbnail was drawn again after the edit.
		assertNotSame(before, thumbnails.get(2));

		// a new work: a copy added after another was removed takes an index of its own
		tapCell(again, 0);
		game = next(again, GameActivity.class).get();
		BoardsController controller = controller(game);
		// Trace: copy s1, copy s2, remove s1, copy tm. 7 + 3 - 1 gives 9 pieces, and the set check
		// fails if two pieces share an index, as they would if the tm copy reused the freed one.
		select(game, App.shape_s1);
		game.findViewById(ADD).performClick();
		select(game, App.shape_s2);
		game.findViewById(ADD).performClick();
		select(game, App.shape_s1);
		game.findViewById(REMOVE).performClick();
		select(game, App.shape_tm);
		game.findViewById(ADD).performClick();
		assertEquals(new HashSet<Integer>(controller.Indexs).size(), controller.Indexs.size());
		assertEquals(9, controller.DynamicBoards.size());
		game.findViewById(DESIGN).performClick();
		game.findViewById(SAVE).performClick();
		// The new work gets id 3, not the freed id 1.
		assertEquals(Arrays.asList(2, 3), ids("works"));

		// a second save on the same screen replaces the work just made
		moveTheSquareAndSave(game);
		assertEquals(Arrays.asList(2, 3), ids("works"));
		assertEquals(3, App.datas.get(2).id);
	}

	private static int indexOf(ShapesData data, int index) {
		for (int i = 0; i < data.shapes.size(); i++) {
			// Gives the list position of the shape with that index field, or -1 when the work
			// lacks it, as after the square's removal.
			if (data.shapes.get(i).index == index)
				return i;
		}
		return -1;
	}

	private static void selectAll(CreativeActivity creative) {
		GridView grid = grid(creative);
		// Enters selection mode, selects every work cell from 1 on, then taps cell 0 to open the
		// action list.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(creative, 1), 1, 1);
		for (int i = 1; i < grid.getAdapter().getCount(); i++) {
			tapCell(creative, i);
		}
		tapCell(creative, 0);
	}

	@Test
	public void selectedWorksAreDeleted() {
		ActivityController<CreativeActivity> creative = tap(menu(), 5, CreativeActivity.class);
		createWork(creative.get());
		creative.restart();
		createWork(creative.get());
		creative.restart();
		assertEquals(2, works().size());
		GridView grid = grid(creative.get());
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(creative.get(), 1), 1, 1);
		tapCell(creative.get(), 0);
		// With nothing selected, tapping cell 0 only shows a warning toast.
		assertEquals(creative.get().getString(R.string.selection_waring_msg), ShadowToast.getTextOfLatestToast());
		selectAll(creative.get());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(100);
		// The positive button confirms the delete chosen as item 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(0, works().size());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void selectedWorksArePackedAndSent() {
		ActivityController<CreativeActivity> creative = tap(menu(), 5, CreativeActivity.class);
		createWork(creative.get());
		creative.restart();
		// Mounted external storage with 1000 free and available blocks lets packing go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		selectAll(creative.get());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(100);
		File[] packed = new File(App.sdcard_cache).listFiles();
		// One work packs into two files in the sdcard cache, its XML and a PNG.
		assertEquals(2, packed.length);
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(creative.get().getString(R.string.send_works_waring_msg), shadowOf(send).getMessage().toString());
		send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Confirming shares through a chooser whose wrapped send intent carries both files.
		Intent chooser = shadowOf(creative.get()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());
		assertTrue(streams.get(0).getPath().endsWith(".xml"));
		assertTrue(streams.get(1).getPath().endsWith(".png"));

		selectAll(creative.get());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(100);
		// Declining the send deletes the packed files.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals(0, new File(App.sdcard_cache).listFiles().length);

		// With zero free and available blocks, packing stops with the low-space toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		selectAll(creative.get());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(100);
		assertEquals(creative.get().getString(R.string.space_waring_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWorkPlaysAsAPuzzleEvenWithItsCopyPlacedLast() {
		MainActivity main = menu();
		createWork(tap(main, 5, CreativeActivity.class).get());
		WorksActivity works = tap(main, 4, WorksActivity.class).get();
		tapCell(works, 0);
		GameActivity game = next(works, GameActivity.class).get();
		BoardsController controller = controller(game);
		// Indexs2 is the placing order; index 7 is taken out and appended, so the copy is placed
		// after everything else.
		List<Integer> order = new ArrayList<Integer>(controller.Indexs2);
		order.remove(Integer.valueOf(7));
		order.add(7);
		player(game).place(order);
		// Passing a work saves it to works_cache.xml under the work's own id.
		assertTrue(controller.isPassed());
		List<ShapesData> solved = App.loadCacheShapesData(new File(App.cache_path + "works_cache.xml"));
		assertEquals(1, solved.size());
		assertEquals(works().get(0).id, solved.get(0).id);
	}
}
