package com.tencent.mtt.game.internal.account.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.bridge.GameJsBridge;

import org.json.JSONObject;

/**
 * Hands a share, or the game's icon and link for a desktop shortcut, to the host's bridge and
 * answers the host's result.
 */
public class ImageUploader {

    /** The share in shareJson (url, title, description, img_url, ...) goes to the host as is. */
    public static void share(Context context, GameJsBridge bridge, String url, String title, String desc,
            String imgUrl, String imgTitle, String cusTxt, final int toApp,
            final ValueCallback<GamePayApi.ShareResult> callback, String shareJson) {
        bridge.postWithArg("share", shareJson, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject reply) {
                // toApp is echoed from this call, not read from the host's reply. A reply without
                // "result" gives -2.
                callback.onReceiveValue(new GamePayApi.ShareResult(reply.optInt("result", -2), toApp));
            }
        });
    }

    /** Send to desktop: the icon is saved by the host under the game's name, with link in linkJson. */
    public static void shareImage(Context context, GameJsBridge bridge, String gameName, Bitmap icon,
            final ValueCallback<GamePayApi.ShareImageResult> callback, String linkJson) {
        // The host does the saving. Its result and message come back as given, or -2 and "" when
        // missing.
        bridge.saveImage(linkJson, icon, gameName, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject reply) {
                callback.onReceiveValue(new GamePayApi.ShareImageResult(reply.optInt("result", -2),
                        reply.optString("msg")));
            }
        });
    }
}
