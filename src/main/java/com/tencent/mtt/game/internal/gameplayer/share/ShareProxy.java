/*
 * Forwards share requests from a game to its player's GamePayApi and reports the results back as
 * JSON. share parses the params string and adds the orientation from the given GameInfo. It
 * extracts the link fields and passes both them and the augmented JSON to the service. shareImage
 * passes its arguments through unchanged. When the player or its GamePayApi is missing, both
 * methods answer with ERROR_SERVICE_UNAVAILABLE, though share does so only if a callback was
 * given.
 */
package com.tencent.mtt.game.internal.gameplayer.share;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.api.common.model.ResultCode;
import com.tencent.mtt.game.api.util.model.GameInfo;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareProxy
{
    private GamePlayer player;

    public ShareProxy(GamePlayer player)
    {
        this.player = player;
    }

    /**
     * Time of the last accepted share in milliseconds; 0 before the first.
     */
    private long lastShareTime;

    public void share(String params, final ValueCallback<JSONObject> callback,
            GameInfo shareParams)
    {
        if (params == null)
        {
            params = "";
        }
        // The difference is negative only when the system clock now reads earlier than the last
        // accepted share, so that is the sole case in which the request is dropped; otherwise the
        // time is recorded and the share goes ahead.
        if (System.currentTimeMillis() - lastShareTime >= 0)
        {
            lastShareTime = System.currentTimeMillis();
        }
        else
        {
            return;
        }

        JSONObject json;
        // A JSONException from parsing or from put ends the method silently, without calling the
        // callback.
        try
        {
            json = new JSONObject(params);
            // shareParams must be non-null; its orientation reaches the service inside
            // json.toString().
            json.put("screenOrientation", shareParams.orientation);

            if (player == null || player.getGamePayApi() == null)
            {
                // The player's own share passes no callback.
                if (callback != null)
                    callback.onReceiveValue(new GamePayApi.ShareResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
                            0).toJson());
                return;
            }
            String url = json.optString("url");
            String title = json.optString("title");
            String txt = json.optString("description");
            String img_url = json.optString("img_url");
            String img_title = json.optString("img_title");
            String cus_txt = json.optString("cus_txt");
            // -1 when to_app is absent; the string fields default to "".
            int to_app = json.optInt("to_app", -1);
            player.getGamePayApi().share(url, title, txt, img_url, img_title,
                    cus_txt, to_app, new ValueCallback<GamePayApi.ShareResult>()
                    {

                        @Override
                        public void onReceiveValue(GamePayApi.ShareResult result)
                        {
                            // Exceptions from toJson are swallowed, so in that case the caller
                            // gets no reply.
                            try
                            {
                                if (callback != null)
                                {
                                    callback.onReceiveValue(result.toJson());
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    },
                    json.toString());
        }
        catch (JSONException e1)
        {
        }

    }

    public void shareImage(String params, String compliteUrl, Bitmap image,
            final ValueCallback<JSONObject> callback)
    {
        // Unlike share, this method calls the callback directly on both paths, so it must not be
        // null.
        if (player == null || player.getGamePayApi() == null)
        {
            JSONObject json;
            try
            {
                json = new GamePayApi.ShareImageResult(ResultCode.ERROR_SERVICE_UNAVAILABLE,
                        "service not available").toJson();
            }
            catch (JSONException e1)
            {
                // An empty object still answers the caller if building the error JSON fails; the
                // same fallback is used for the service's result below.
                json = new JSONObject();
            }

            callback.onReceiveValue(json);
            return;
        }

        player.getGamePayApi().shareImage(params, image,
                new ValueCallback<GamePayApi.ShareImageResult>()
                {

                    @Override
                    public void onReceiveValue(GamePayApi.ShareImageResult r)
                    {
                        JSONObject json;
                        try
                        {
                            json = r.toJson();
                        }
                        catch (JSONException e1)
                        {
                            json = new JSONObject();
                        }

                        callback.onReceiveValue(json);
                    }
                }, compliteUrl);
    }

}
