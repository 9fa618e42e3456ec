package com.tencent.mtt.game.api.util.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * The game being played: what the run description gave, and what the session learned since.
 */
public class GameInfo {
	public String configJson;
	public String engineName;
	public String gameId;
	public String url;
	// 1 portrait, 0 landscape
	public int orientation;
	public String gameName;
	public String gameIconUrl;
	public String gameUrl;
	public String runUrl;
	public long playTime;
	public JSONObject engineInfo;
	public Bitmap icon;
	public String topicUrl;
	public String openId;
}
