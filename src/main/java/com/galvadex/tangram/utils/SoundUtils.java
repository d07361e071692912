/*
 * Plays short sound effects through one shared SoundPool. loadSound loads each resource id and
 * stores it under its list position, so play(i) plays the i-th id passed in. Each play first
 * checks the sound switch in SettingUtils. dispose releases the pool and drops the singleton, so a
 * new instance must be loaded again.
 */
package com.galvadex.tangram.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galvadex.tangram.App;

import java.util.HashMap;
import java.util.List;

public class SoundUtils {
    /** 最大声音管道数. */
    private static final int MAX_STREAMS = 4;
    /** 单例. */
    private static SoundUtils instance = null;
    /** 声音池. */
    private SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);  
	/** 声音池索引. */
    private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
    /** 音频管理器. */
    private AudioManager audioMgr = (AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE);
    /** 
     * 私有构造函数
     **/
    private SoundUtils(){}
    
    /**
     * 单例.
     * @return the SoundUtils
     */
    public static synchronized SoundUtils getInstance() {        
        if(instance == null) {
            instance = new SoundUtils();
        }
        return instance;
    }
    
    /**
     * 加载声音.
     * @param soundPoolResIds 音效索引
     */
    public void loadSound(List<Integer> soundPoolResIds) {   
		for (int i = 0; i < soundPoolResIds.size(); i++) {
    		soundPoolMap.put(i, soundPool.load(App.context, soundPoolResIds.get(i), 1));
		}
	}
    
    /**
     * 播放声音.
     * @param soundID 声音索引
     */
    public void play(int soundID) {
    	play(soundID, 0);
    }
    
    /**
     * 播放声音.
     * @param soundID 声音索引
	 * @param loop loop==0不循环 , loop==-1循环
     */
    public void play(int soundID, int loop) {        
    	
    	if(SettingUtils.getInstance().getSound()) {
    		// If soundID was never loaded, get returns null and unboxing it into an int throws
    		// NullPointerException.
    		int sid = soundPoolMap.get(soundID);
        	int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        	// A loop of 0 plays once and -1 repeats; the rate of 1.0f plays at normal speed.
        	soundPool.play(sid, volume, volume, 0, loop, 1.0f);
    	}
    }
        
	/**
	 * 清除声音池及声音池索引.
	 */
	private void clear() {
		if (soundPool != null) {
			soundPool.release();
		}
		if (soundPoolMap != null) {
			soundPoolMap.clear();
		}
	}
	
	/**
     * 释放资源.
     */
    public void dispose() {
    	instance = null;
    	clear();
    }
}
