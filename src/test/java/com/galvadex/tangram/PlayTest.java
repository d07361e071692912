/*
 * Plays the regular puzzles through the screens. It checks the category grids of the three menu
 * sets, solving a puzzle and what that saves, and recreating a game mid-play. Pieces are moved
 * with Player on the real TangramView, and results are read from the controller, the cache files
 * and the grid labels.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayTest extends AppTest {

	/**
	 * Per the asserts below, child 1 of a category cell holds progress and child 2 the name.
	 */
	private static String label(CategoryActivity screen, int position, int child) {
		return ((TextView) ((RelativeLayout) cell(screen, position)).getChildAt(child)).getText().toString();
	}

	@Test
	public void eachSetShowsItsCategoriesWithNamesAndProgress() {
		MainActivity main = menu();
		// Menu ids 1 to 3 open the three sets, with the expected category count and first name for
		// each.
		int[] buttons = { 1, 2, 3 };
		String[] firstNames = { "People 1", "People", "People" };
		int[] counts = { 10, 9, 9 };
		for (int set = 0; set < 3; set++) {
			CategoryActivity screen = tap(main, buttons[set], CategoryActivity.class).get();
			assertEquals(counts[set], grid(screen).getAdapter().getCount());
			assertEquals(firstNames[set], label(screen, 0, 2));
			ShapesData first = (ShapesData) grid(screen).getAdapter().getItem(0);
			// Progress starts at 0 over the category's child count.
			assertEquals("0/" + first.child, label(screen, 0, 1));
			for (int i = 0; i < counts[set]; i++) {
				View cell = cell(screen, i);
				// Measures each cell at the grid's column width with free height, then checks that
				// the name fits on one line.
				cell.measure(MeasureSpec.makeMeasureSpec(grid(screen).getColumnWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
				assertEquals(1, ((TextView) ((RelativeLayout) cell).getChildAt(2)).getLineCount());
			}
		}
		CategoryActivity screen = tap(main, 1, CategoryActivity.class).get();
		// After the first category's entry is removed from App.maps, its name label is empty.
		App.maps.remove(((ShapesData) grid(screen).getAdapter().getItem(0)).id);
		assertEquals("", label(screen, 0, 2));
	}

	@Test
	public void solvingAPuzzleSavesItCountsProgressAndNextAndResetWork() throws Exception {
		ActivityController<CategoryActivity> categories = tap(menu(), 1, CategoryActivity.class);
		tapCell(categories.get(), 0);
		ShapesActivity shapes = next(categories.get(), ShapesActivity.class).get();
		// The first category holds three puzzles.
		assertEquals(3, grid(shapes).getAdapter().getCount());
		tapCell(shapes, 0);
		ActivityController<GameActivity> game = next(shapes, GameActivity.class);
		BoardsController controller = controller(game.get());
		assertFalse(controller.isPassed());
		snapshot(game.get().getWindow().getDecorView(), "start");

		// The square turned to a diamond is picked by a touch level with its side corners.
		Player player = player(game.get());
		Polygon square = controller.DynamicBoards.get(App.shape_sq);
		player.tap(Player.centroid(square));
		// Turns the selected square 45 degrees, then taps near the bottom-left corner before the
		// hit check.
		player.rotate(square, 45);
		player.tap(new Point(2, App.screen_height - 2));
		// The vertex with the largest x is the right side corner of the diamond; one pixel left of
		// it, at the same height, must still hit the square.
		Point corner = square.getVertices().get(0);
		for (Point v : square.getVertices()) {
			if (v.x > corner.x)
				corner = v;
		}
		assertEquals(App.shape_sq, controller.getBoardIdByPoint(new Point(corner.x - 1, corner.y)));

		player.solve();
		assertTrue(controller.isPassed());
		// Five seconds lets the finish sound play and the save run.
		idle(5000);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.finished));
		snapshot(game.get().getWindow().getDecorView(), "solved");
		// The solved puzzle is stored in the cache file for this board, set and category, as one
		// entry with the puzzle's id.
		List<ShapesData> saved = App.loadCacheShapesData(new File(App.cache_path + "board_7_regular_people_1.xml"));
		assertEquals(1, saved.size());
		assertEquals(App.datas.get(0).id, saved.get(0).id);

		// Takes the category screen through its lifecycle so it reloads progress, now one of
		// three.
		categories.pause().stop().restart().start().resume();
		assertEquals("1/3", label(categories.get(), 0, 1));

		Point placed = new Point(controller.DynamicBoards.get(0).getOrigin());
		// Id 3 resets the board: pieces leave their places and the puzzle is no longer passed.
		game.get().findViewById(3).performClick();
		assertFalse(controller.isPassed());
		assertNotEquals(placed, controller.DynamicBoards.get(0).getOrigin());

		// Id 5 moves to the next puzzle, sapid 1, which is entry 1 of App.datas and unsolved.
		game.get().findViewById(5).performClick();
		assertEquals(1, controller.getSapid());
		assertFalse(controller.isPassed());
		assertEquals(App.datas.get(1).id, controller.getShapesData().id);
	}

	@Test
	public void aRecreatedGameKeepsAHalfSolvedBoard() {
		ActivityController<CategoryActivity> categories = tap(menu(), 1, CategoryActivity.class);
		tapCell(categories.get(), 0);
		ShapesActivity shapes = next(categories.get(), ShapesActivity.class).get();
		tapCell(shapes, 1);
		ActivityController<GameActivity> game = next(shapes, GameActivity.class);
		List<Integer> indexes = new ArrayList<Integer>(controller(game.get()).Indexs2);
		// Places only the first three pieces of the order, leaving the board half done.
		player(game.get()).place(indexes.subList(0, 3));
		List<Point> before = new ArrayList<Point>();
		for (int index : indexes) {
			before.add(new Point(controller(game.get()).DynamicBoards.get(index).getOrigin()));
		}

		// recreate destroys the activity and builds it again from saved state, as a configuration
		// change does.
		game.recreate();
		BoardsController restored = controller(game.get());
		assertEquals(1, restored.getSapid());
		assertFalse(restored.isPassed());
		// The restored board is centred again as a whole: every piece keeps its place relative
		// to the others.
		Point shift = new Point(restored.DynamicBoards.get(indexes.get(0)).getOrigin()).sub(before.get(0));
		for (int i = 0; i < indexes.size(); i++) {
			Point moved = new Point(restored.DynamicBoards.get(indexes.get(i)).getOrigin()).sub(before.get(i));
			assertTrue(moved.dst(shift) < 0.01f);
		}
		// The rest of the puzzle can still be solved on the restored board.
		player(game.get()).solve();
		assertTrue(restored.isPassed());
	}
}
