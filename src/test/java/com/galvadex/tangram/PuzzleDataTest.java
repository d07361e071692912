/*
 * Walks every category of the three map sets, checking the puzzle data and then playing each
 * puzzle with Player. For each puzzle it checks a unique id, seven shapes with sapid equal to
 * index, and a figure no wider than center_x nor taller than center_y. Six placed pieces must
 * leave it unpassed; the seventh must pass it and leave an entry in App.caches.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvadex.tangram.board.BoardUtils;
import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.common.MapData;
import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Rectangle;
import com.galvadex.tangram.utils.DataUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PuzzleDataTest extends AppTest {

	@Test
	public void everyPuzzleParsesFitsTheBoardAndPassesInItsOwnPlaces() {
		List<ShapesData> boards = App.loadLocalShapesData(R.raw.map_board_7);
		assertEquals(5, boards.size());
		for (int set = 0; set < 3; set++) {
			HashMap<Integer, MapData> maps = DataUtils.getInstance().getMap(set);
			List<ShapesData> categories = App.loadLocalShapesData(maps.get(App.map_category).res);
			// One of the two entries in maps beyond the categories is map_category, the category
			// list itself.
			assertEquals(maps.size() - 2, categories.size());
			for (ShapesData category : categories) {
				App.datas = App.loadLocalShapesData(maps.get(category.id).res);
				assertEquals(category.child, App.datas.size());
				assertTrue(App.datas.size() >= 2);
				Set<Integer> ids = new HashSet<Integer>();
				for (int i = 0; i < App.datas.size(); i++) {
					ShapesData puzzle = App.datas.get(i);
					assertTrue(ids.add(puzzle.id));
					assertEquals(7, puzzle.shapes.size());
					for (Shape shape : puzzle.shapes) {
						assertEquals(shape.sapid, shape.index);
					}
					// App.datas, App.boards and App.caches are static, so they are set for each
					// puzzle before its controller is built.
					App.boards = boards;
					// Cleared so that the cache check after passing can only be met by this
					// puzzle's entry.
					App.caches.clear();
					BoardsController controller = new BoardsController(i, App.mode_play, false);
					Rectangle figure = BoardUtils.getRectangle(controller.Indexs2, controller.StaticShapes);
					assertTrue(figure.width <= App.center_x && figure.height <= App.center_y);
					TangramView view = new TangramView(RuntimeEnvironment.getApplication());
					view.setController(controller);
					Player player = new Player(view, controller, controller::flipBoard);
					List<Integer> indexes = new java.util.ArrayList<Integer>(controller.Indexs2);
					player.place(indexes.subList(0, 6));
					assertFalse(controller.isPassed());
					player.place(indexes.subList(6, 7));
					// The failure message names the map file and the puzzle index.
					assertTrue(maps.get(category.id).path + " #" + i, controller.isPassed());
					assertNotNull(App.caches.get(puzzle.id));
					controller.dispose();
				}
			}
		}
	}
}
