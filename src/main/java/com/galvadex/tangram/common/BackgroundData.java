/*
 * Holds one theme's colour values and drawable resource ids for the shape, category and game
 * screens. Each setter fills one group of fields, and the constructor sets only id and background.
 * A value of 0 means unset: saveFinalData replaces any unset screen background with the base
 * background. It should therefore run after the setters and before any screen reads shape_bg_bmp,
 * category_bg_bmp or game_bg_bmp.
 */
package com.galvadex.tangram.common;

public class BackgroundData {
	public int id;
	public int background;
	
	/**
	 * Passed as the render colour for previews built from cached data in the works grid.
	 */
	public int shape_board_color;
	public int shape_shape_color;
	/**
	 * Not written by setShapeDrawableData's caller order alone; it is the second argument, after
	 * the background.
	 */
	public int shape_selector_bmp;
	public int shape_bg_bmp;
	
	public int category_label_color;
	public int category_progress_color;
	public int category_shape_color;
	public int category_board_color;
	/**
	 * Used in the works grid as each preview image's background.
	 */
	public int category_selector_bmp;
	public int category_bg_bmp;
	
	public int game_shape_color;
	public int game_point_color;
	public int game_board_color;
	public int game_progress_color;
	public int game_flip_bmp;
	public int game_rotate_bmp;
	public int game_board_bmp;
	public int game_bg_bmp;
	
	public int game_next_btn;
	public int game_reset_btn;
	public int game_add_btn;
	public int game_save_btn;
	
	public int game_remove_btn;
	public int game_design_btn;
	public int game_redesign_btn;
	
	public BackgroundData(int id, int background) {
		this.id = id;
		this.background = background;
		
	}
	
	public void setShapeDrawableData(int bg, int selector) {
		shape_bg_bmp = bg;
		shape_selector_bmp = selector;
	}
	
	public void setShapeColorData(int shape, int board) {
		shape_shape_color = shape;
		shape_board_color = board;
	}
	
	public void setCategoryDrawableData(int bg, int selector) {
		category_bg_bmp = bg;
		category_selector_bmp = selector;
	}
	
	public void setCategoryColorData(int shape, int board, int label, int progress) {
		category_shape_color = shape;
		category_board_color = board;
		category_label_color = label;
		category_progress_color = progress;
	}
	
	public void setGameDrawableData(int bg, int flip, int board, int rotate) {
		game_bg_bmp = bg;
		game_flip_bmp = flip;
		game_board_bmp = board;
		game_rotate_bmp = rotate;
	}
	
	public void setGameBtnDrawableData(int next, int reset, int add, int save, int remove, int design, int redesign) {
		game_next_btn = next;
		game_reset_btn = reset;
		game_add_btn = add;
		game_save_btn = save;
		
		game_remove_btn = remove;
		game_design_btn = design;
		game_redesign_btn = redesign;
	}
	
	public void setGameColorData(int shape, int board, int point, int progress) {
		game_shape_color = shape;
		game_board_color = board;
		game_point_color = point;
		game_progress_color = progress;
	}
	
	/**
	 * Example: if only setShapeDrawableData(0, sel) ran, all three screen backgrounds end up equal
	 * to background.
	 */
	public void saveFinalData() {
		if(shape_bg_bmp == 0) shape_bg_bmp = background;
		if(category_bg_bmp == 0) category_bg_bmp = background;
		if(game_bg_bmp == 0) game_bg_bmp = background;
	}
}
