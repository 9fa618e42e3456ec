/*
 * Holds a signed-in user's profile and QQ token data. It converts to and from JSON using the same
 * keys in both directions and answers identity and account-type checks.
 */
package com.tencent.mtt.game.util.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户信息的对象
 */
public class GameUserInfo implements Serializable {

    public String nickName = "";

    public String avatarUrl = "";

    /**
     * -1 marks the type as unset, and only the no-argument constructor keeps that value.
     */
    public int type = -1;

    public String qbId = "";

    public String qbOpenId = "";

    public String tencentUin = "";

    public String tencentToken = "";

    public int tokenType;

    public int valid = -1;

    public GameUserInfo() {

    }

    /**
     * The JSON keys differ from the field names: "id" fills tencentUin and "token" fills
     * tencentToken. Missing numeric keys become 0 rather than the -1 defaults, and missing strings
     * become "". A null obj throws NullPointerException.
     */
    public GameUserInfo(JSONObject obj) {

        this.type = obj.optInt("type");
        this.tencentUin = obj.optString("id");
        this.qbId = obj.optString("qbid");
        this.qbOpenId = obj.optString("qbopenid");

        this.nickName = obj.optString("nickName");
        this.avatarUrl = obj.optString("avatarUrl");

        this.valid = obj.optInt("valid");

        this.tencentToken = obj.optString("token");
        this.tokenType = obj.optInt("tokenType");

    }

    /**
     * Writes the same keys the JSON constructor reads, so a round trip keeps every field. Returns
     * null if any put throws.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("qbopenid", this.qbOpenId);
            obj.put("qbid", this.qbId);
            obj.put("type", this.type);
            obj.put("id", this.tencentUin);
            obj.put("avatarUrl", this.avatarUrl);
            obj.put("nickName", this.nickName);
            obj.put("valid", this.valid);
            obj.put("token", this.tencentToken);
            obj.put("tokenType", this.tokenType);
        }
        catch (JSONException e) {
            obj = null;
        }
        return obj;
    }

    /**
     * 判断用户是否有uin和qbId
     */
    public boolean hasIdentity() {
        // Both the uin and qbId must be non-empty.
        return !TextUtils.isEmpty(tencentUin) && !TextUtils.isEmpty(qbId);
    }

    /**
     * 是否QQ用户 (type为1)
     * 不要用!号代替
     */
    public boolean isQq() {
        return type == 1;
    }

    /**
     * 是否WX用户 (type为2)
     * 不要用!号代替
     */
    public boolean isWeChat() {
        // A type of -1, or 0 from JSON with no "type" key, makes both isQq and isWeChat false.
        return type == 2;
    }

    @Override
    public String toString() {
        return "GameUserInfo [nickName=" + nickName
                + ", avatarUrl=" + avatarUrl
                + ", type=" + type
                + ", qbId=" + qbId
                + ", qbOpenId=" + qbOpenId
                + ", tencentUin=" + tencentUin
                + ", tencentToken=" + tencentToken
                + ", tencentTokenType=" + tokenType
                + ", valid=" + valid + "]";
    }
}
