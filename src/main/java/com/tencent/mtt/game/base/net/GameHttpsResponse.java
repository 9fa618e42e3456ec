package com.tencent.mtt.game.base.net;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of one GameHttpsRequest: decodeData() parses the body bytes (JSON text in the charset
 * encodeName, UTF-8 when it is null) into the wrapped JSON object, which get() reads.
 */
public class GameHttpsResponse
{
    /**
     * Final, so decodeData merges into the object given to the constructor rather than replacing
     * it.
     */
    private final JSONObject json;
    private byte[] data;
    private String encodeName;
    private long recvTime;
    private long buildTime;
    private long callbackTime;
    private long flow;
    private String apn;
    private boolean needStatFlow;

    public GameHttpsResponse(JSONObject json)
    {
        this.json = json;
    }

    public void setData(byte[] data) { this.data = data; }
    public void setEncodeName(String encodeName) { this.encodeName = encodeName; }
    public void setRecvTime(long recvTime) { this.recvTime = recvTime; }
    public void setBuildTime(long buildTime) { this.buildTime = buildTime; }
    public void setCallbackTime(long callbackTime) { this.callbackTime = callbackTime; }
    public void setFlow(long flow) { this.flow = flow; }
    public void setApn(String apn) { this.apn = apn; }
    public void setNeedStatFlow(boolean needStatFlow) { this.needStatFlow = needStatFlow; }

    /** A body that is not a JSON object leaves the object empty. */
    public void decodeData()
    {
        // With no body, the object stays as it was given.
        if (data == null)
            return;
        // An unknown charset name makes Charset.forName throw, and that exception leaves this
        // method.
        Charset charset = encodeName == null ? StandardCharsets.UTF_8 : Charset.forName(encodeName);
        try {
            JSONObject body = new JSONObject(new String(data, charset));
            for (Iterator<String> keys = body.keys(); keys.hasNext();) {
                String key = keys.next();
                // Copied key by key, so entries not in the body survive and keys in the body
                // overwrite existing ones.
                json.put(key, body.get(key));
            }
        } catch (JSONException e) {
        }
    }

    public Object get(String key)
    {
        // opt returns null for a missing key instead of throwing.
        return json.opt(key);
    }
}
