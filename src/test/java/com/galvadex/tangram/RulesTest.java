/*
 * Checks App's progress string and its XML cache of solved puzzles, and that parseShapesData gives
 * null for malformed XML.
 */
package com.galvadex.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules of the cache and progress files that solving and saving rest on. */
public class RulesTest extends AppTest {

	/**
	 * One shape whose x varies, so a rewrite of the same id can be told from its first save.
	 */
	private static ShapesData puzzle(int id, float x) {
		ArrayList<Shape> shapes = new ArrayList<Shape>();
		shapes.add(new Shape(0, 0, 45f, 1, x, 0.25f));
		return new ShapesData(id, 0, 4f, shapes);
	}

	@Test
	public void progressPadsMissingCategoriesAndCountsEachPuzzleOnce() throws Exception {
		App.setStringData(App.category_progress, "progress_test");
		App.saveProgress(2);
		// Categories before the saved one are padded with 0, and each count is followed by a
		// space.
		assertEquals("0 0 1 ", App.readProgress());
		App.saveProgress(0);
		App.saveProgress(4);
		assertEquals("1 0 1 0 1 ", App.readProgress());

		App.setIntData(App.category_position, 1);
		File file = new File(App.cache_path + "rules_test.xml");
		App.replaceShapesDataCache(file, puzzle(3, 0.5f), true);
		App.replaceShapesDataCache(file, puzzle(5, 0.5f), true);
		App.replaceShapesDataCache(file, puzzle(3, 0.75f), true);
		// Category 1 gains one for id 3 and one for id 5; saving id 3 again replaces its entry
		// without counting, so the total is 2, not 3.
		assertEquals("1 2 1 0 1 ", App.readProgress());
		List<ShapesData> saved = App.loadCacheShapesData(file);
		assertEquals(2, saved.size());
		assertEquals(3, saved.get(0).id);
		assertEquals(0.75f, saved.get(0).shapes.get(0).x, 0f);
		assertEquals(45f, saved.get(0).shapes.get(0).angle, 0f);

		List<Integer> ids = new ArrayList<Integer>();
		ids.add(3);
		// The returned list is what remains in the file after removal.
		assertEquals(5, App.removeShapesDataCache(file, ids).get(0).id);
		assertEquals(1, App.loadCacheShapesData(file).size());
	}

	@Test
	public void aBrokenMapParsesToNothing() {
		// First an unclosed document, then a shapes element without an id.
		assertNull(App.parseShapesData(new ByteArrayInputStream("<group><shapes id=\"1\">".getBytes())));
		assertNull(App.parseShapesData(new ByteArrayInputStream("<group><shapes child=\"1\"/></group>".getBytes())));
	}
}
