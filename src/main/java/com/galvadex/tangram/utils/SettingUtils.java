package com.galvadex.tangram.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvadex.tangram.App;

import java.io.File;

/**
 * Singleton around the "tangram_settings" preference file. Values persist across instances and app
 * restarts.
 */
public class SettingUtils {
    /** 单例. */
    private static SettingUtils instance = null;
    /** 参数. */
    private final SharedPreferences share;
    /** 
     * 私有构造函数
     **/
    private SettingUtils(){
    	// Needs App.context to be set before the first getInstance() call.
    	share = App.context.getSharedPreferences(App.settings_name, Context.MODE_PRIVATE);
    }
    
    /**
     * 单例.
     * @return the SettingUtils
     */
    public static synchronized SettingUtils getInstance() {        
        if(instance == null) {
            instance = new SettingUtils();
        }
        return instance;
    }

    /**
     * 获取参数.
     * @return the share
     */
    public SharedPreferences getShare() { return share; }

    /**
     * 设置应用选择的背景图.
     * @param value 背景索引
     */
    public void setBackground(int value) { setIntValue(App.settings_background, value); }
    
    /**
     * 获取应用选择的背景图.
     * @return 背景索引
     */
    public int getBackground() { return getIntValue(App.settings_background, 0); }
    
    /**
     * 设置应用选择的巧板种类.
     * @param value 巧板种类
     */
    public void setBoard(int value) { setIntValue(App.settings_board, value); }
    
    /**
     * 获取应用选择的巧板种类.
     * @return 巧板种类
     */
    public int getBoard() { return getIntValue(App.settings_board, 0); }
    
    /**
     * 设置声音.
     * @param value 是否开启声音
     */
    public void setSound(boolean value) { 
    	Editor shareEditor = share.edit();
    	shareEditor.putBoolean(App.settings_sound, value);
    	// commit() writes synchronously, so the value is on disk when this returns, and the
    	// calling thread waits for the write.
    	shareEditor.commit();
    }
    
    /**
     * 获取声音.
     * @return 声音
     */
    public boolean getSound() { return share.getBoolean(App.settings_sound, true); }
    
    /**
     * 设置计时.
     * @param value 是否显示计时
     */
    public void setTimer(boolean value) { 
    	Editor shareEditor = share.edit();
    	shareEditor.putBoolean(App.settings_timer, value);
    	shareEditor.commit();
    }

    /**
     * 获取计时.
     * @return 计时
     */
    public boolean getTimer() { return share.getBoolean(App.settings_timer, true); }
    
    /**
     * 设置应用选择的图纸难度.
     * @param value 难度
     */
    public void setRate(int value) { setIntValue(App.settings_rate, value); }
    
    /**
     * 获取图纸难度.
     * @return 难度
     */
    public int getRate() { return getIntValue(App.settings_rate, 1); }
        
    /**
     * 根据key保存String值.
     * @param key 键值
     * @param value 保存的值
     */
    public void setStringValue(String key, String value) {
    	Editor shareEditor = share.edit();
        shareEditor.putString(key, value);
        shareEditor.commit();      
    }

    /**
     * 根据key获取String值.
     * @param key 键值
     * @param defValue 默认值
     * @return 当前键值对象的值
     */
    public String getStringValue(String key, String defValue) {
        return share.getString(key, defValue);
    }
    
    /**
     * 根据key保存int值.
     * @param key 键值
     * @param value 保存的值
     */
    public void setIntValue(String key, int value) {
    	Editor shareEditor = share.edit();
        shareEditor.putInt(key, value);
        shareEditor.commit();      
    }

    /**
     * 根据key获取int值.
     * @param key 键值
     * @param defValue 默认值
     * @return 当前键值对象的值
     */
    public int getIntValue(String key, int defValue) {
        // SharedPreferences throws ClassCastException if the key was stored with a non-int type.
        // The default is returned only when the key is absent.
        return share.getInt(key, defValue);
    }
    
    /**
     * 根据key保存boolean值.
     * @param key 键值
     * @param value 保存的值
     */
    public void setBooleanValue(String key, boolean value) {
    	Editor shareEditor = share.edit();
        shareEditor.putBoolean(key, value);
        shareEditor.commit();      
    }
    
    /**
     * 根据key获取boolean值.
     * @param key 键值
     * @param defValue 默认值
     * @return 当前键值对象的值
     */
    public Boolean getBooleanValue(String key, boolean defValue) {
        // The boolean from getBoolean is autoboxed, so the result is never null.
        return share.getBoolean(key, defValue);
    }
        
    /**
     * 清空游戏缓存数据.
     */
    public static void clearGameDataCache() {
        // listFiles() returns null when the cache directory cannot be listed, hence the check.
        File[] files = App.context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files in the top level of the cache directory are removed.
                // Subdirectories and files with other names are left alone.
                if(file.exists() && file.isFile()) {
                    if(file.getName().startsWith(App.board_7_head) || file.getName().startsWith(App.works_cache)) {file.delete();}
                }
            }
        }
    }
    
    /**
     * 释放资源.
     */
    public void dispose() {
    	// Only the singleton is dropped. The stored preferences remain, and the next getInstance()
    	// reopens the same file.
    	instance = null;
    }
}
