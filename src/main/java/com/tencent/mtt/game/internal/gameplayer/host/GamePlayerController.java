/*
 * Runs the startup sequence for one game: startGame records the request and start time,
 * prepareGame reuses any cached orientation and queries the game description on a worker thread,
 * and the request callbacks either report an error or turn the description into a run JSON. That
 * JSON is kept as runInfo, its orientation is cached through GameConfig, and readiness is
 * announced through GameStateListener after the device API level is checked against the chosen
 * engine. Callbacks raised off the main thread are posted to a main-looper handler with codes 0
 * engine ready, 1 game ready, 2 error and 3 engine unsupported, each replacing any pending copy.
 * Errors and the load duration are also sent to GameStatReporter as event type 10.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;
import com.tencent.mtt.game.base.model.H5AppDescRequest;
import com.tencent.mtt.game.base.model.H5AppDescResult;
import com.tencent.mtt.game.base.task.TaskRunner;
import com.tencent.mtt.game.base.util.DeviceUtils;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;
import com.tencent.mtt.game.internal.gameplayer.tips.GameTipsManager;
import com.tencent.mtt.game.internal.resource.ResourceConfig;
import com.tencent.mtt.game.internal.resource.ResourcePackage;
import com.tencent.mtt.game.stat.GameStatReporter;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.util.model.GameEventData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 游戏运行控制器
 */
public class GamePlayerController implements RequestCallback<H5AppDescRequest, H5AppDescResult>
{
    /**
     * Indexed by engineType minus one in resolveEngineName; onGameLoaded checks entries 3, 4, 5
     * and 8 against the API level.
     */
    private static String[] engineNames = new String[]{"",
            "x5GamePlayer",
            "egret",
            "LayaBoxPlayer",
            "cocos-v3",
            "cocos-v2",
            "cocos-lua-v2",
            "cocos-lua-v3",
            "cocos-js-v3"
    };
    /**
     * Set to 2 by startWithJson once a run description is accepted.
     */
    int status = 0;
    private Context context;
    /**
     * Set by prepareGame from the request, then replaced by the gameId read from the run JSON.
     */
    private String gameId = "";
    /**
     * Start time in ms of the current load; cleared to 0 after onGameLoaded reports the duration,
     * so it is reported once per startGame.
     */
    private long startTime;
    /**
     * -1 while unknown, 0 landscape, 1 portrait; prepareGame loads it from GameConfig and
     * startWithJson stores the server's value there.
     */
    private int orientation = -1;
    /**
     * Last GameInfo passed to startGame, kept so relaunch can repeat the same start.
     */
    private GameInfo pendingRequest;

    public void setCallback(GameStateListener callback)
    {
        this.callback = callback;
    }

    GameStateListener callback;

    /**
     * Null until a description is accepted; onGameLoaded skips the engine checks while it is null.
     */
    private JSONObject runInfo;

    public GamePlayerController(Context context)
    {
        this.context = context;

    }

    /**
     * A null appDesc gives error 106, any exception while building gives 102, and a JSON rejected
     * by startWithJson gives 105 with the JSON text as reason.
     */
    private void handleRunDescription(H5AppDescResult desc)
    {
        JSONObject json;
        try
        {
            H5AppDescResult.AppDesc appDesc = desc.appDesc;
            // 基本数据不能为空
            if (appDesc == null)
            {
                reportError(106, 0, "desc is empty");
                return;
            }
            json = new JSONObject();
            json.put("gameId", gameId);
            json.put("engineName", resolveEngineName(appDesc.engineType, appDesc.engineName));
            json.put("localDebug", false);
            // Only orientation 1 counts as landscape; any other value, including 0, is written as
            // portrait.
            json.put("orientation", (appDesc.orientation == 1) ? "landscape" : "portrait");
            json.put("gameName", appDesc.appName);
            json.put("gameIconUrl", appDesc.logoUrl);
            json.put("gameUrl", appDesc.appUrl);
            json.put("runUrl", appDesc.openUrl);
            json.put("ext", appDesc.ext);
            H5AppDescResult.Tips tipsDesc = desc.tips;
            if (tipsDesc != null)
            {
                // The update time stored here is sent back as localTime by the next
                // queryGameInfoAsync.
                GameTipsManager.getInstance().updateTips(tipsDesc.contents, tipsDesc.latestUpdateTime);
            }
            H5AppDescResult.ResourceInfo resc = desc.mainResource;
            ArrayList<String> gameRoots = desc.resRootUrls;
            // 引擎类型为1且带有资源配置和资源根路径时，设置游戏资源根路径并请求资源更新
            if (appDesc.engineType == 1 && resc != null && gameRoots != null && !gameRoots.isEmpty())
            {
                json.put("gameResRoot", gameRoots);
                ResourceConfig.getInstance().setGameRoots(gameId, gameRoots);
                ResourcePackage gameRes = ResourcePackage.getInstance(context, gameId,
                        "main");
                ResourcePackage.UpdateInfo updateInfo = null;
                // An update is described only when a positive version, a zip URL and a checksum
                // are all present; otherwise requestUpdateWithInfo gets null.
                if (resc.newResVersion > 0 && !TextUtils.isEmpty(resc.zipUrl) && !TextUtils.isEmpty(resc.zipMd5))
                {
                    updateInfo = new ResourcePackage.UpdateInfo();
                    updateInfo.url = resc.zipUrl;
                    updateInfo.sha1 = resc.zipMd5;
                    updateInfo.version = resc.newResVersion;
                    // A non-zero validFlag sets clearExisting on the update.
                    updateInfo.clearExisting = resc.validFlag != 0;
                }
                gameRes.requestUpdateWithInfo(0, updateInfo, null);
            }
        } catch (Throwable e)
        {
            reportError(102, 0, e.getMessage());
            return;
        }
        if (json == null || !startWithJson(json))
        {
            reportError(105, 0,
                    json == null ? "run json is null" : json.toString());
        }
    }

    /**
     * 使用合适的启动间来启动一个游戏
     *
     * @return 如果游戏数据正常，并成功发起执行游戏，则返回true，否则false
     */
    private boolean startWithJson(JSONObject json)
    {
        // runInfo is replaced even when the gameId turns out empty and false is returned.
        runInfo = json;
        gameId = runInfo.optString("gameId");
        if (!TextUtils.isEmpty(gameId))
        {
            orientation = 1;
            // Only the orientation field selects orientation 0.
            if ("landscape".equals(runInfo.optString("orientation")))
            {
                orientation = 0;
            }
            // Caching per game lets the next prepareGame announce engine ready before the server
            // replies.
            GameConfig.getInstance().setRotateGameId(gameId, orientation);
            // Engine ready is announced before onGameLoaded reports the duration and chooses
            // between game ready and engine unsupported.
            setStatus(2);
            notifyReady();
            onGameLoaded();
            return true;
        }
        return false;
    }

    /**
     * 请求游戏信息
     *
     * @param info
     */
    private void queryGameInfoAsync(final GameInfo info)
    {
        // Runs on a worker thread, so getH5AppDesc callbacks and the reportError/notifyReady
        // paths may arrive off the main thread and go through the handler.
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                H5AppDescRequest request = new H5AppDescRequest();
                request.appId = info.gameId;
                ResourcePackage main = ResourcePackage.getInstance(context, info.gameId,
                        "main");
                // Stays 0 when no main package instance is returned, otherwise it is that
                // package's current version.
                request.localResVersion = 0;
                request.localTime = GameTipsManager.getInstance().getLastUpdateTime();
                if (main != null)
                {
                    request.localResVersion = main.getVersion();
                }
                // For users matching GameUtils.isQqUser the request is sent with debugMode set and
                // a toast is shown.
                boolean debugMode = GameUtils.isQqUser(info);
                GameCenterWupClient.getInstance().getH5AppDesc(request, debugMode, GamePlayerController.this);
                // 调试模式下提示当前为沙箱环境
                if (debugMode)
                {
                    GameUtils.showToast(context, "沙箱环境");
                }
            }
        };
        TaskRunner.getInstance().execute(runnable);
    }

    /**
     * 打开一个游戏
     *
     * @param gameInfo
     * @return 游戏信息有效并已发起请求时返回true
     */
    private boolean prepareGame(GameInfo gameInfo)
    {
        // A cached orientation other than -1 fires engine ready at once; the description query is
        // issued either way.
        boolean ret = false;
        if (gameInfo != null && !TextUtils.isEmpty(gameInfo.gameId))
        {
            this.gameId = gameInfo.gameId;
            if (!TextUtils.isEmpty(this.gameId))
            {
                ret = true;
                orientation = GameConfig.getInstance().getRotateGameId(gameId);
                if (orientation != -1)
                {
                    notifyReady();
                }
                queryGameInfoAsync(gameInfo);
            }
        }
        return ret;
    }
    
    /**
     * Returns -1 when the other id is empty, 2 when no game is set here, 0 when the ids match
     * ignoring case, else 1; for example "ABC" against gameId "abc" gives 0.
     */
    public int compareGameId(String otherGameId)
    {
        if (TextUtils.isEmpty(otherGameId))
        {
            return -1;
        } else {
            if (TextUtils.isEmpty(gameId))
            {
                return 2;
            }
        }
        return otherGameId.equalsIgnoreCase(gameId) ? 0 : 1;
    }

    /**
     * Fills in a name only when defName is empty: engineType 3 gives index 2, "egret"; engineType
     * 1 maps to the empty first entry, and 0 or anything above 9 gives an empty name.
     */
    public String resolveEngineName(int engineType, String defName)
    {
        if (TextUtils.isEmpty(defName))
        {
            int index = engineType - 1;
            if (index >= 0 && index < engineNames.length)
            {
                defName = engineNames[index];
            } else {
                defName = "";
            }
        }
        return defName;
    }

    public void relaunch()
    {
        // Does nothing until startGame has run once.
        if (pendingRequest != null)
        {
            startGame(pendingRequest);
        }
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Delivers the four listener callbacks on the main thread; each reads callback at delivery
     * time, so a listener set after posting still receives the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what == 0)
            {
                if (callback != null)
                {
                    callback.onEngineReady();
                }
            } else if (msg.what == 1)
            {
                if (callback != null)
                {
                    callback.onGameReady();
                }
            } else if (msg.what == 2)
            {
                if (callback != null)
                {
                    callback.onGameError();
                }
            } else if (msg.what == 3)
            {
                if (callback != null)
                {
                    callback.onEngineUnsupported();
                }
            }
        }
    };

    /**
     * Off the main thread a pending error message is replaced, so several quick errors give one
     * onGameError, yet each is still sent as its own stat.
     */
    public void reportError(int errorCode, int detailCode, String reason)
    {
        // 抛出游戏错误事件
        if (isMainThread())
        {
            if (callback != null)
            {
                callback.onGameError();
            }
        } else
        {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
        // 打点
        GameEventData data = GameEventData.create(10, errorCode,
                detailCode, reason);
        data.gameId = gameId;
        GameStatReporter.getInstance().reportEventInfo(data);
    }

    public void startGame(GameInfo gameInfo)
    {
        // onLoadStart fires even when gameInfo is null or has no id; prepareGame then does nothing
        // further and no ready or error callback follows.
        pendingRequest = gameInfo;
        startTime = System.currentTimeMillis();
        // start loading Game
        if (callback != null)
        {
            callback.onLoadStart();
        }
        prepareGame(gameInfo);
    }

    @Override
    public void onCancelled(H5AppDescRequest request)
    {
        // Cancellation reports -2, errors 107 and failures 104, passing the request's code as
        // detail where there is one.
        reportError(-2, 0, "");
    }

    @Override
    public void onError(H5AppDescRequest request, int code, String message)
    {
        reportError(107, code, message);
    }

    @Override
    public void onSuccess(H5AppDescRequest request, H5AppDescResult result)
    {
        if (result == null) {
            reportError(103, 0, "");
            return;
        }
        handleRunDescription(result);
    }

    @Override
    public void onFail(H5AppDescRequest request, int error, String text)
    {
        reportError(104, error, text);
    }

    /**
     * Can run twice for one start: from prepareGame with a cached orientation and again from
     * startWithJson.
     */
    public void notifyReady()
    {
        if (isMainThread())
        {
            if (callback != null)
            {
                callback.onEngineReady();
            }
        } else
        {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    public void onGameLoaded()
    {
        // A second call in the same load skips the duration event because startTime is already 0.
        if (startTime > 0)
        {
            long spentTime = System.currentTimeMillis() - startTime;
            startTime = 0;
            // 抛出游戏加载完成事件
            GameEventData ed = GameEventData.createWithDuration(10,
                    0, spentTime);
            ed.gameId = gameId;
            GameStatReporter.getInstance().reportEventInfo(ed);
        }
        if (runInfo != null) {
            String engineName = runInfo.optString("engineName");
            // engineNames[3] needs API 14 or higher and entries 4, 5 and 8 need API 10; other
            // names, including entries 6 and 7, go straight to game ready. Names compare ignoring
            // case.
            if (engineNames[3].equalsIgnoreCase(engineName)) {
                if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // 系统 API 低于 14 时不允许打开，直接报错误
                    GameEventData ed = GameEventData.create(10,
                            108);
                    ed.gameId = gameId;
                    GameStatReporter.getInstance().reportEventInfo(ed);
                    // On a too-old API, onEngineUnsupported replaces onGameReady for this load and
                    // the stat carries code 108.
                    if (isMainThread()) {
                        if (callback != null) {
                            callback.onEngineUnsupported();
                        }
                    } else {
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(3);
                    }
                    return;
                }
            } else if (engineNames[4].equalsIgnoreCase(engineName)
                    || engineNames[5].equalsIgnoreCase(engineName)
                    || engineNames[8].equalsIgnoreCase(engineName)) {
                if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // 系统 API 低于 10 时不允许打开，直接报错误
                    GameEventData ed = GameEventData.create(10,
                            108);
                    ed.gameId = gameId;
                    GameStatReporter.getInstance().reportEventInfo(ed);
                    if (isMainThread()) {
                        if (callback != null) {
                            callback.onEngineUnsupported();
                        }
                    } else {
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(3);
                    }
                    return;
                }
            }
        }
        if (isMainThread())
        {
            if (callback != null)
            {
                callback.onGameReady();
            }
        } else
        {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    public JSONObject getRunInfo()
    {
        return runInfo;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public boolean isMainThread()
    {
        boolean inMain = false;
        // An exception while comparing loopers counts as off the main thread, so callers then post
        // through the handler.
        try
        {
            if (Looper.getMainLooper() == Looper.myLooper())
            {
                inMain = true;
            }
        } catch (Exception e)
        {
        }
        return inMain;
    }

    /**
     * onLoadStart is called on the thread that calls startGame; the others reach the listener on
     * the main thread, directly or through the handler.
     */
    public interface GameStateListener
    {
        /**
         * 启动游戏
         */
        void onLoadStart();

        /**
         * 执行引擎加载完成
         */
        void onEngineReady();

        /**
         * 游戏加载完成
         */
        void onGameReady();

        /**
         * 游戏加载失败
         */
        void onGameError();

        /**
         * 游戏引擎不受支持
         */
        void onEngineUnsupported();
    }
}
