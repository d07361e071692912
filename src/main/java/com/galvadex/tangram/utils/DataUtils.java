/*
 * Builds, once per singleton instance, an in-memory catalogue of resource ids for the game: puzzle
 * sheet tables for each board kind, sound effect ids, piece texture sets and visual themes. The
 * constructor fills every collection in a fixed order. Callers then pick one through getMap,
 * getBitmap or getBackground, using App constants as selectors. Each getter hands back the live
 * field itself, not a copy, so a change made by one caller is seen by every other. dispose empties
 * the collections and drops the singleton, so the next getInstance rebuilds everything, which
 * again needs App.context.
 */
package com.galvadex.tangram.utils;

import com.galvadex.tangram.App;
import com.galvadex.tangram.R;
import com.galvadex.tangram.common.BackgroundData;
import com.galvadex.tangram.common.BitmapData;
import com.galvadex.tangram.common.MapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All catalogue collections are instance fields created empty with the object and filled only by
 * the load methods the constructor calls.
 */
public class DataUtils {
    /** 单例. */
    private static DataUtils instance = null;
    /** 音效列表. */
    private List<Integer> audio = new ArrayList<Integer>();
    /** 索引列表. */
    private List<Integer> indexs = new ArrayList<Integer>();
    /** 图片列表. */
    private List<BitmapData> bitmap = new ArrayList<BitmapData>();
    /** 图片列表. */
    private List<BitmapData> bitmap2 = new ArrayList<BitmapData>();
    /** 图片列表. */
    private List<BitmapData> bitmap3 = new ArrayList<BitmapData>();
    /** 图片列表. */
    private List<BitmapData> bitmap4 = new ArrayList<BitmapData>();
    /** 图片列表. */
    private List<BitmapData> bitmap5 = new ArrayList<BitmapData>();
    /** 主题列表. */
    private List<BackgroundData> background = new ArrayList<BackgroundData>();
    /** 地图列表:七巧板规整版. */
    private HashMap<Integer, MapData> map7_regular = new HashMap<Integer, MapData>();
    /** 地图列表:七巧板进阶版. */
    private HashMap<Integer, MapData> map7_upgrade = new HashMap<Integer, MapData>();
    /** 地图列表:七巧板完美版. */
    private HashMap<Integer, MapData> map7_ultimate = new HashMap<Integer, MapData>();
    /** 地图列表:巧板种类3(暂为空). */
    private HashMap<Integer, MapData> map8 = new HashMap<Integer, MapData>();
    /** 地图列表:巧板种类4(暂为空). */
    private HashMap<Integer, MapData> map9 = new HashMap<Integer, MapData>();

    /**
     * 单例.
     *
     * @return the DataUtils
     */
    public static synchronized DataUtils getInstance() {
        // Because the method is synchronized, concurrent first calls build only one instance;
        // after dispose sets the field back to null, the next call constructs a new object and
        // reloads every table.
        if (instance == null) {
            instance = new DataUtils();
        }
        return instance;
    }

    /**
     * 私有构造函数.
     */
    private DataUtils() {
        // loadBackground resolves colours through App.context, so App.context must be set before
        // the first getInstance call or construction fails.
        loadMap();
        loadAudio();
        loadBitmap();
        loadBackground();
    }

    /**
     * 获取地图数据.
     */
    private void loadMap() {
        // Only the seven-piece loader adds entries; the other two leave their maps empty, so
        // getMap for those board kinds returns an empty map rather than null.
        loadMap7();
        loadMap8();
        loadMap9();
    }

    /**
     * 初始化七巧板(100为背景图,101为图纸分类进度图)
     */
    private void loadMap7() {
        // 规整版
        map7_regular.clear();
        // The key of each entry matches the MapData's first argument. The board and category
        // entries are keyed by App.map_board and App.map_category, so those constants must differ
        // from the sheet keys 0 to 9 or a put would overwrite a sheet. These two entries pass 0
        // where sheet entries pass a title string id.
        map7_regular.put(App.map_board, new MapData(App.map_board, R.raw.map_board_7, 0, "board_7_regular"));
        map7_regular.put(App.map_category, new MapData(App.map_category, R.raw.map_category_7_regular, 0, "board_7_regular_progress"));
        // The regular set uses keys 0 to 9, ten sheets, with people split across keys 0 and 1.
        map7_regular.put(0, new MapData(0, R.raw.map_regular_shapes_7_people_1, R.string.people_1, "board_7_regular_people_1"));
        map7_regular.put(1, new MapData(1, R.raw.map_regular_shapes_7_people_2, R.string.people_2, "board_7_regular_people_2"));
        map7_regular.put(2, new MapData(2, R.raw.map_regular_shapes_7_animals_1, R.string.animal_1, "board_7_regular_animals_1"));
        map7_regular.put(3, new MapData(3, R.raw.map_regular_shapes_7_animals_2, R.string.animal_2, "board_7_regular_animals_2"));
        map7_regular.put(4, new MapData(4, R.raw.map_regular_shapes_7_animals_3, R.string.animal_3, "board_7_regular_animals_3"));
        map7_regular.put(5, new MapData(5, R.raw.map_regular_shapes_7_boats, R.string.boat, "board_7_regular_boats"));
        map7_regular.put(6, new MapData(6, R.raw.map_regular_shapes_7_num_and_alphabet, R.string.number_and_alphabet, "board_7_regular_num_and_alphabet"));
        map7_regular.put(7, new MapData(7, R.raw.map_regular_shapes_7_stuff_and_buildings, R.string.stuff_and_buildings, "board_7_regular_stuff_and_buildings"));
        map7_regular.put(8, new MapData(8, R.raw.map_regular_shapes_7_geometry_1, R.string.geometry, "board_7_regular_geometry_1"));
        map7_regular.put(9, new MapData(9, R.raw.map_regular_shapes_7_geometry_2, R.string.geometry_2, "board_7_regular_geometry_2"));
        // 进阶版
        map7_upgrade.clear();
        // All three sets share the same R.raw.map_board_7 board resource; they differ in name
        // string and category resource.
        map7_upgrade.put(App.map_board, new MapData(App.map_board, R.raw.map_board_7, 0, "board_7_upgrade"));
        map7_upgrade.put(App.map_category, new MapData(App.map_category, R.raw.map_category_7_upgrade, 0, "board_7_upgrade_progress"));
        // The upgrade set has a single people sheet, so its keys run 0 to 8 and are shifted
        // against the regular set: boats is key 5 in regular but key 4 here. Code must not assume
        // one key means the same category across sets.
        map7_upgrade.put(0, new MapData(0, R.raw.map_upgrade_shapes_7_people_1, R.string.people, "board_7_upgrade_people_1"));
        map7_upgrade.put(1, new MapData(1, R.raw.map_upgrade_shapes_7_animals_1, R.string.animal_1, "board_7_upgrade_animals_1"));
        map7_upgrade.put(2, new MapData(2, R.raw.map_upgrade_shapes_7_animals_2, R.string.animal_2, "board_7_upgrade_animals_2"));
        map7_upgrade.put(3, new MapData(3, R.raw.map_upgrade_shapes_7_animals_3, R.string.animal_3, "board_7_upgrade_animals_3"));
        map7_upgrade.put(4, new MapData(4, R.raw.map_upgrade_shapes_7_boats, R.string.boat, "board_7_upgrade_boats"));
        map7_upgrade.put(5, new MapData(5, R.raw.map_upgrade_shapes_7_num_and_alphabet, R.string.number_and_alphabet, "board_7_upgrade_num_and_alphabet"));
        map7_upgrade.put(6, new MapData(6, R.raw.map_upgrade_shapes_7_stuff_and_buildings, R.string.stuff_and_buildings, "board_7_upgrade_stuff_and_buildings"));
        map7_upgrade.put(7, new MapData(7, R.raw.map_upgrade_shapes_7_geometry_1, R.string.geometry, "board_7_upgrade_geometry_1"));
        map7_upgrade.put(8, new MapData(8, R.raw.map_upgrade_shapes_7_geometry_2, R.string.geometry_2, "board_7_upgrade_geometry_2"));
        // 完美版
        map7_ultimate.clear();
        // The ultimate set uses the same nine-key layout as the upgrade set.
        map7_ultimate.put(App.map_board, new MapData(App.map_board, R.raw.map_board_7, 0, "board_7_ultimate"));
        map7_ultimate.put(App.map_category, new MapData(App.map_category, R.raw.map_category_7_ultimate, 0, "board_7_ultimate_progress"));
        map7_ultimate.put(0, new MapData(0, R.raw.map_ultimate_shapes_7_people_1, R.string.people, "board_7_ultimate_people_1"));
        map7_ultimate.put(1, new MapData(1, R.raw.map_ultimate_shapes_7_animals_1, R.string.animal_1, "board_7_ultimate_animals_1"));
        map7_ultimate.put(2, new MapData(2, R.raw.map_ultimate_shapes_7_animals_2, R.string.animal_2, "board_7_ultimate_animals_2"));
        map7_ultimate.put(3, new MapData(3, R.raw.map_ultimate_shapes_7_animals_3, R.string.animal_3, "board_7_ultimate_animals_3"));
        map7_ultimate.put(4, new MapData(4, R.raw.map_ultimate_shapes_7_boats, R.string.boat, "board_7_ultimate_boats"));
        map7_ultimate.put(5, new MapData(5, R.raw.map_ultimate_shapes_7_num_and_alphabet, R.string.number_and_alphabet, "board_7_ultimate_num_and_alphabet"));
        map7_ultimate.put(6, new MapData(6, R.raw.map_ultimate_shapes_7_stuff_and_buildings, R.string.stuff_and_buildings, "board_7_ultimate_stuff_and_buildings"));
        map7_ultimate.put(7, new MapData(7, R.raw.map_ultimate_shapes_7_geometry_1, R.string.geometry, "board_7_ultimate_geometry_1"));
        map7_ultimate.put(8, new MapData(8, R.raw.map_ultimate_shapes_7_geometry_2, R.string.geometry_2, "board_7_ultimate_geometry_2"));
    }

    /**
     * 初始化巧板种类3(暂无图纸)
     */
    private void loadMap8() {
        // Leaves map8 empty; getMap(App.board_eight) yields this map with no entries.
        map8.clear();
    }

    /**
     * 初始化巧板种类4(暂无图纸)
     */
    private void loadMap9() {
        // Leaves map9 empty in the same way, for App.board_nine.
        map9.clear();
    }

    /**
     * 加载音效.
     */
    private void loadAudio() {
        audio.clear();
        // List position is the sound index. SoundUtils.loadSound stores position i as its key, so
        // play(4) plays the finished sound, and inserting an entry in the middle shifts every
        // later index.
        audio.add(R.raw.button); // 0-按钮音
        audio.add(R.raw.touched); // 1-触摸音
        audio.add(R.raw.flipped); // 2-翻转音
        audio.add(R.raw.pressed); // 3-按下音
        audio.add(R.raw.finished); // 4-完成音
    }

    /**
     * 初始化图片材质.
     */
    private void loadBitmap() {
        // indexs is cleared once here, then each set loader appends its own set number, so it ends
        // as [0, 1]. bitmap3 to bitmap5 are never filled, which means
        // getBitmap(App.board_bitmap_2) returns an empty list.
        indexs.clear();
        loadBitmap1();
        loadBitmap2();
    }

    /**
     * 第一套图片材质.
     */
    private void loadBitmap1() {
        bitmap.clear();
        // Set one has eight entries whose ids equal their list positions. Ids 0 to 6 each get a
        // distinct drawable and id 7 gets rotate_blue.
        indexs.add(0);
        bitmap.add(new BitmapData(0, R.drawable.bitmap_green));
        bitmap.add(new BitmapData(1, R.drawable.bitmap_pink));
        bitmap.add(new BitmapData(2, R.drawable.bitmap_ingot));
        bitmap.add(new BitmapData(3, R.drawable.bitmap_yellow));
        bitmap.add(new BitmapData(4, R.drawable.bitmap_blue));
        bitmap.add(new BitmapData(5, R.drawable.bitmap_red));
        bitmap.add(new BitmapData(6, R.drawable.bitmap_orange));
        bitmap.add(new BitmapData(7, R.drawable.rotate_blue));
    }

    /**
     * 第二套图片材质.
     */
    private void loadBitmap2() {
        bitmap2.clear();
        indexs.add(1);
        // Set two uses one drawable for ids 0 to 6 and the same id-7 drawable as set one. It keeps
        // eight entries so that lookups by position line up with set one.
        bitmap2.add(new BitmapData(0, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(1, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(2, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(3, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(4, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(5, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(6, R.drawable.bitmap_warm));
        bitmap2.add(new BitmapData(7, R.drawable.rotate_blue));
    }

    /**
     * 加载背景图.
     */
    private void loadBackground() {
        // 1.雪域主题:
        BackgroundData temp1 = new BackgroundData(0, R.drawable.snow_bg);
        // Each theme's id equals its position in the background list, which getBackground(int)
        // relies on. The setters fill the theme first, and saveFinalData is called only after all
        // of them, just before the theme is added.
        temp1.setShapeDrawableData(R.drawable.snow_bg, R.drawable.shapes_blue);
        temp1.setCategoryDrawableData(R.drawable.snow_bg, R.drawable.category_blue);
        temp1.setGameDrawableData(R.drawable.snow_bg, R.drawable.flip_blue, 0, 0);
        // Seven button drawables are passed; next_green and refresh_green each appear twice, in
        // the first and sixth slots and in the second and seventh.
        temp1.setGameBtnDrawableData(R.drawable.next_green, R.drawable.refresh_green, R.drawable.add_green, R.drawable.save_green,
                R.drawable.delete_green, R.drawable.next_green, R.drawable.refresh_green);
        // Colours are resolved to plain ints once, at load time, so a later resource change is not
        // picked up until the singleton is disposed and rebuilt.
        temp1.setShapeColorData(App.context.getResources().getColor(R.color.white), App.context.getResources().getColor(R.color.black));
        temp1.setCategoryColorData(App.context.getResources().getColor(R.color.white), App.context.getResources().getColor(R.color.black),
                App.context.getResources().getColor(R.color.black), App.context.getResources().getColor(R.color.white));
        temp1.setGameColorData(App.context.getResources().getColor(R.color.gray), App.context.getResources().getColor(R.color.black),
                App.context.getResources().getColor(R.color.red), App.context.getResources().getColor(R.color.black));
        temp1.saveFinalData();
        background.add(temp1);

        // 2.沙漠主题:
        BackgroundData temp2 = new BackgroundData(1, R.drawable.sandy_bg);
        // The desert theme repeats the snow theme exactly except for id 1 and the sandy_bg
        // drawable.
        temp2.setShapeDrawableData(R.drawable.sandy_bg, R.drawable.shapes_blue);
        temp2.setCategoryDrawableData(R.drawable.sandy_bg, R.drawable.category_blue);
        temp2.setGameDrawableData(R.drawable.sandy_bg, R.drawable.flip_blue, 0, 0);
        temp2.setGameBtnDrawableData(R.drawable.next_green, R.drawable.refresh_green, R.drawable.add_green, R.drawable.save_green,
                R.drawable.delete_green, R.drawable.next_green, R.drawable.refresh_green);
        temp2.setShapeColorData(App.context.getResources().getColor(R.color.white), App.context.getResources().getColor(R.color.black));
        temp2.setCategoryColorData(App.context.getResources().getColor(R.color.white), App.context.getResources().getColor(R.color.black),
                App.context.getResources().getColor(R.color.black), App.context.getResources().getColor(R.color.white));
        temp2.setGameColorData(App.context.getResources().getColor(R.color.gray), App.context.getResources().getColor(R.color.black),
                App.context.getResources().getColor(R.color.red), App.context.getResources().getColor(R.color.black));
        temp2.saveFinalData();
        background.add(temp2);

        // 3.木纹主题:
        BackgroundData temp3 = new BackgroundData(2, R.drawable.wood_bg);
        // The wood theme again differs only in id 2 and the wood_bg drawable; its buttons and
        // colours are identical to the first two themes.
        temp3.setShapeDrawableData(R.drawable.wood_bg, R.drawable.shapes_blue);
        temp3.setCategoryDrawableData(R.drawable.wood_bg, R.drawable.category_blue);
        temp3.setGameDrawableData(R.drawable.wood_bg, R.drawable.flip_blue, 0, 0);
        temp3.setGameBtnDrawableData(R.drawable.next_green, R.drawable.refresh_green, R.drawable.add_green, R.drawable.save_green,
                R.drawable.delete_green, R.drawable.next_green, R.drawable.refresh_green);
        temp3.setShapeColorData(App.context.getResources().getColor(R.color.white), App.context.getResources().getColor(R.color.black));
        temp3.setCategoryColorData(App.context.getResources().getColor(R.color.white), App.context.getResources().getColor(R.color.black),
                App.context.getResources().getColor(R.color.black), App.context.getResources().getColor(R.color.white));
        temp3.setGameColorData(App.context.getResources().getColor(R.color.gray), App.context.getResources().getColor(R.color.black),
                App.context.getResources().getColor(R.color.red), App.context.getResources().getColor(R.color.black));
        temp3.saveFinalData();
        background.add(temp3);
    }

    /**
     * 获取与当前巧板种类对应的图纸.
     *
     * @return the map
     */
    public HashMap<Integer, MapData> getMap() {
        // When "board_id" has never been stored, this returns the regular set.
        return getMap(App.getIntData(App.board_id, App.board_seven_regular));
    }

    /**
     * 获取与巧板种类对应的图纸.
     *
     * @param boardId the board id
     * @return the map
     */
    public HashMap<Integer, MapData> getMap(int boardId) {
        // 获取当前设置相对应的图纸
        HashMap<Integer, MapData> temp;
        // Any unmatched id, such as a corrupted stored value, falls back to the regular
        // seven-piece set, so the result is never null. An example: App.board_eight gives the
        // empty map8.
        switch (boardId) {
            case App.board_seven_regular: temp = map7_regular; break;
            case App.board_seven_upgrade: temp = map7_upgrade; break;
            case App.board_seven_ultimate: temp = map7_ultimate; break;
            case App.board_eight: temp = map8; break;
            case App.board_nine: temp = map9; break;
            default: temp = map7_regular; break;
        }
        return temp;
    }

    /**
     * 获取音效数据.
     *
     * @return the audio
     */
    public List<Integer> getAudio() {
        return audio;
    }

    /**
     * 获取材质数据.
     *
     * @param index the index
     * @return the bitmap
     */
    public List<BitmapData> getBitmap(int index) {
        // Case labels are distinct constants, so each selector maps to exactly one list. An index
        // outside them, say 99, reaches the fallback below and gets set one.
        switch (index) {
            case App.board_bitmap_0: return bitmap;
            case App.board_bitmap_1: return bitmap2;
            case App.board_bitmap_2: return bitmap3;
            case App.board_bitmap_3: return bitmap4;
            case App.board_bitmap_4: return bitmap5;
        }
        return bitmap;
    }

    /**
     * 获取索引.
     *
     * @return the bitmap index
     */
    public List<Integer> getBitmapIndex() {
        // Returns the live list, which holds [0, 1] after construction.
        return indexs;
    }

    /**
     * 获取背景数据.
     *
     * @param index the index
     * @return the background
     */
    public BackgroundData getBackground(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to 2, such as a stored theme
        // index of 3. After dispose the list is empty, so every index throws.
        return background.get(index);
    }

    /**
     * 获取背景数据.
     *
     * @return the background
     */
    public List<BackgroundData> getBackground() {
        return background;
    }

    /**
     * 释放资源.
     */
    public void dispose() {
        // The field is nulled before clearing, so the next getInstance builds fresh data. Anyone
        // still holding this old object keeps seeing the emptied collections.
        instance = null;
        map7_regular.clear();
        map7_upgrade.clear();
        map7_ultimate.clear();
        map8.clear();
        map9.clear();
        audio.clear();
        bitmap.clear();
        bitmap2.clear();
        bitmap3.clear();
        bitmap4.clear();
        bitmap5.clear();
        background.clear();
    }
}
