/*
 * Persists game player settings in a private SharedPreferences file through one lazily created
 * shared instance: a screen orientation per game URL, the floating menu's position and the
 * timestamp of the last splash-tips update. Setters commit synchronously, and getters return -1
 * (or 1 for the timestamp) when nothing is stored.
 */
package com.tencent.mtt.game.internal.gameplayer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;

public class GameConfig
{
	private static GameConfig instance;
    private SharedPreferences prefs = null;

    private GameConfig()
    {
    	prefs = ContextHolder.getAppContext().getSharedPreferences("gameplayer_config", Context.MODE_PRIVATE);
    }
    
    public synchronized static GameConfig getInstance()
    {
        if (instance == null)
        {
            instance = new GameConfig();
        }
        return instance;
    }

    public int getRotateGameId(String url)
    {
        if (url == null || TextUtils.isEmpty(url))
        {
            return -1;
        }
        // The key is the prefix plus the full URL, the same key setRotateGameId writes.
        return prefs.getInt("rotate_gameid_" + url, -1);
    }
    public void setMenuPosition(int x, int y)
    {
        prefs.edit().putInt("menu_pos_x", x).commit();
        prefs.edit().putInt("menu_pos_y", y).commit();
    }
    public void setSplashTipsTimeStamp(long timestamp)
    {
        prefs.edit().putLong("splash_tips_time_stamp", timestamp).commit();
    }
    
    
    public void setRotateGameId(String url, int orientation)
    {
        prefs.edit().putInt("rotate_gameid_" + url, orientation).commit();
    }

    public Point getMenuPosition()
    {
        // -1 marks a coordinate that was never saved, so (-1, -1) means no stored position.
        int x = prefs.getInt("menu_pos_x", -1);
        int y = prefs.getInt("menu_pos_y", -1);
        return new Point(x,y);
    }
    public long getSplashTipsTimeStamp()
    {
        // Defaults to 1, so GameTipsManager accepts the first update whose timestamp is 2 or more.
        return prefs.getLong("splash_tips_time_stamp", 1l);
    }
    
}
