/*
 * Drives a game loading screen: engine messages and host calls become stages, progress values and
 * error states on a GameLoadingView, and clicks on that view become restart, login, exit, stop or
 * reload actions. Delayed or repeated work (the info stage, the install stage and tip rotation)
 * goes through a main-looper Handler keyed by message codes 0 to 3. Tip rotation is a
 * self-rescheduling message that stops once the view is no longer visible, attached and in the
 * loading state. The tips listener is registered only in the constructor and removed in
 * detachFrom, so a panel reattached after detaching no longer receives tip updates.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.game.api.GameEngineListener;
import com.tencent.mtt.game.base.task.TaskRunner;
import com.tencent.mtt.game.base.util.DevicePerformance;
import com.tencent.mtt.game.internal.gameplayer.tips.GameTipsManager;
import com.tencent.mtt.game.stat.GameStatReporter;
import com.tencent.mtt.game.util.model.GameEventData;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameLoadingPanel implements Handler.Callback, View.OnClickListener,
        GameTipsManager.TipsListener {

    /**
     * onClick picks the recovery action, and reportErrorStat picks the reported phase, from the
     * value of this type returned by the view's getErrorType.
     */
    enum ErrorState {
        NONE, PLUGIN_LOAD_ERROR, SPACE_NOT_ENOUGHT_ERROR, LOAD_ERROR,
        ERROR_GAME_IMFORATION, CPU_UNSUPPORT, ENGINEFRAMEWORK_LOAD_ERROR,
        RUNTIME_GAME_LOADING_ERROR, ENGINE_INIT_ERROR
    }

    /**
     * Stages passed to GameLoadingView.setStage; onClick reads the current one back to decide
     * between stopping a plugin download and resuming a paused one.
     */
    enum LoadingState {
        NONE, IMFORATION_START, PLUGIN_LOADING, PLUGIN_LOADING_PAUSE, PLUGIN_INSTALLING, RUNTIME_GAME_LOADING
    }

    enum PanelState {
        NONE, GAME_LOADING, GAME_ERROR
    }

    private GameLoadingView loadingView;
    private Handler handler;
    /**
     * Position of the next tip to show; reset to 0 whenever the list is replaced and wrapped back
     * to 0 after the last entry.
     */
    private int tipIndex;
    GameActionListener actionListener;
    /**
     * Replaced on every onEngineMessage call whatever the code, so onClick acts on the callback of
     * the most recent engine message; null until the first one.
     */
    GameEngineListener.EngineCallback engineCallback;
    /**
     * Shuffled tips from GameTipsManager, replaced on attach and on each tips callback; null until
     * the first of these.
     */
    private ArrayList<String> tips;
    /**
     * True on devices reported as low end and not high end; rotation is then not started on
     * attach, tip callbacks or resume, only once runtime loading is shown.
     */
    private boolean skipTips;

    public GameLoadingPanel(Context context) {
        loadingView = new GameLoadingView(context);
        loadingView.setOnClickListener(this);
        // The panel is the callback of a main-looper handler, so delayed stages and tip rotation
        // run on the UI thread whatever thread posts them.
        handler = new Handler(Looper.getMainLooper(), this);
        GameTipsManager.getInstance().addListener(this);
        // The tips refresh runs on the TaskRunner instead of the constructing thread.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GameTipsManager.getInstance().refresh();
            }
        });
        skipTips = !DevicePerformance.isHighEnd() && (DevicePerformance.isLowEnd());
    }

    @Override
    public void onTipsUpdated() {
        // Takes a fresh shuffled list from its first entry; message 3 starts message 2 only if
        // none is pending, so a running rotation keeps its 3-second rhythm with the new list.
        tips = GameTipsManager.getInstance().getShuffledTips();
        tipIndex = 0;
        if (!skipTips) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Low-end devices start tip rotation here, since skipTips keeps it off everywhere else; on
     * other devices this only updates the stage and progress.
     */
    public void showRuntimeLoading(int progress) {
        if (skipTips) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
        loadingView.setStage(LoadingState.RUNTIME_GAME_LOADING, null, progress);
    }

    /**
     * Negative codes are errors. They cancel the pending delayed install stage (message 1) so it
     * cannot overwrite the error.
     */
    public void onEngineMessage(int what, int arg1, String arg2,
                                GameEngineListener.EngineCallback listener, JSONObject params) {
        this.engineCallback = listener;
        switch (what) {
            case -5:
            case -1:
                handler.removeMessages(1);
                loadingView.handleError(ErrorState.PLUGIN_LOAD_ERROR, arg2);
                break;
            // Code 2 starts a plugin download: arg1 is shown as the size in MB and progress
            // restarts at 0, and a pending install stage is dropped so it cannot replace the
            // download stage.
            case 2:
                handler.removeMessages(1);
                loadingView.setSizeMb(arg1);
                loadingView.setStage(LoadingState.PLUGIN_LOADING, arg2, 0);
                break;
            case 4:
                showRuntimeLoading(0);
                break;
            // Code 3 is a progress update in PLUGIN_LOADING with arg1 as the progress.
            case 3:
                loadingView.setStage(LoadingState.PLUGIN_LOADING, arg2, arg1);
                break;
            case 5:
                handler.removeMessages(1);
                showRuntimeLoading(0);
                break;
            case 1:
                // 使用延迟显示方式，消减太快导致的闪烁感
                handler.removeMessages(1);
                // The message carries arg2 as the install text; a second code 1 within 1000 ms
                // replaces the first, and a code 2, 5 or error in that window cancels it.
                Message msg = handler.obtainMessage(1);
                msg.obj = arg2;
                handler.sendMessageDelayed(msg, 1000);
                break;
            case -6:
                handler.removeMessages(1);
                loadingView.handleError(ErrorState.ENGINE_INIT_ERROR, "");
                break;
            // Codes 6 and 7 both show runtime loading with arg1 as progress; codes 4 and 5 show it
            // at 0.
            case 6:
                showRuntimeLoading(arg1);
                break;
            case 7:
                showRuntimeLoading(arg1);
                break;
            case -2:
                handler.removeMessages(1);
                loadingView.handleError(ErrorState.RUNTIME_GAME_LOADING_ERROR, arg2);
                break;
            case -3:
                handler.removeMessages(1);
                loadingView.handleError(ErrorState.SPACE_NOT_ENOUGHT_ERROR, "");
                break;
            // Unlisted codes, such as -4, change nothing but the stored callback.
            default :
                break;
        }
    }

    public void detachFrom(ViewGroup parent) {
        // Only message 3 is removed; a pending message 2 still fires once, but isLoadingVisible
        // then fails because the view has no parent, so it does not reschedule.
        parent.removeView(loadingView);
        handler.removeMessages(3);
        GameTipsManager.getInstance().removeListener(this);
    }

    public void attachTo(ViewGroup parent, ViewGroup.LayoutParams lp) {
        // Adding is skipped when the view already has a parent, which also skips restarting tips,
        // so a second call while attached changes nothing.
        if (loadingView.getParent() == null) {
            parent.addView(loadingView, lp);
            if (!skipTips) {
                tips = GameTipsManager.getInstance().getShuffledTips();
                tipIndex = 0;
                handler.removeMessages(3);
                handler.sendEmptyMessage(3);
            }
        }
    }

    public void setActionListener(GameActionListener listener) {
        actionListener = listener;
    }

    /**
     * Same handling as onTipsUpdated.
     */
    @Override
    public void onTipsLoaded() {
        tips = GameTipsManager.getInstance().getShuffledTips();
        tipIndex = 0;
        if (!skipTips) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    public boolean isLoadingVisible() {
        // All three must hold for tips to keep rotating, so hiding the view, detaching it or
        // moving it to the error state stops rotation after the current tip.
        return loadingView.getVisibility() == View.VISIBLE
                && loadingView.getParent() != null
                && loadingView.getMainState() == PanelState.GAME_LOADING;
    }

    public ErrorState getErrorState() {
        return loadingView.getErrorType();
    }

    public boolean isAttached() {
        return loadingView.getParent() != null;
    }

    public void reportErrorStat() {
        // Every report uses event type 10 and error code 1498; phase is 1 for plugin load, 3 for
        // runtime game loading, 0 for other errors, and left unset for CPU or engine framework
        // errors.
        GameEventData gd = GameEventData.create(10);
        gd.errorCode = 1498;
        if (loadingView.getErrorType() == ErrorState.PLUGIN_LOAD_ERROR) {
            gd.phase = 1;
        } else if (loadingView.getErrorType() == ErrorState.RUNTIME_GAME_LOADING_ERROR) {
            gd.phase = 3;
        } else if (loadingView.getErrorType() == ErrorState.CPU_UNSUPPORT || loadingView.getErrorType() == ErrorState.ENGINEFRAMEWORK_LOAD_ERROR) {
            // 设备不支持，不设置错误类型
        } else {
            // 其他错误
            gd.phase = 0;
        }
        GameStatReporter.getInstance().reportEventInfo(gd);
    }

    public void showGameInfoError() {
        // Cancels a queued info stage first, so a message 0 already posted by showGameInformation
        // cannot replace the error afterwards.
        handler.removeMessages(0);
        loadingView.handleError(ErrorState.ERROR_GAME_IMFORATION, "");
    }

    public void showGameInformation() {
        // Posting instead of setting the stage directly lets cancelInfoMessage or
        // showGameInfoError still withdraw the IMFORATION_START stage before it runs.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // 游戏信息加载
            loadingView.setStage(LoadingState.IMFORATION_START, "", 0);
            return true;
        } else if (msg.what == 1) {
            // 游戏包安装中状态
            loadingView.setStage(LoadingState.PLUGIN_INSTALLING, (String) msg.obj, 0);
            return true;
        } else if (msg.what == 2) {
            // 轮换Tips. The tips listener may replace the list and tipIndex from another thread, so
            // the list is read once and the index is kept inside it.
            ArrayList<String> tips = this.tips;
            if (tips != null && tips.size() > 0) {
                // Example: with 3 tips and tipIndex 2, tip 2 is shown and the index wraps to 0;
                // the modulo keeps an index left past a shorter list inside it.
                loadingView.setGameName(tips.get(tipIndex % tips.size()));
                tipIndex = ++tipIndex >= tips.size() ? 0 : tipIndex;
                if (isLoadingVisible()) {
                    // Reschedules every 3000 ms only while isLoadingVisible holds; once it fails,
                    // rotation stays stopped until message 3 is posted again.
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        } else if (msg.what == 3) {
            // Message 3 only starts rotation: it posts message 2 at once unless one is already
            // pending, so repeated triggers never run two rotations side by side.
            if (tips != null && tips.size() > 0) {
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessage(2);
                }
            }
        }
        return false;
    }

    public void cancelInfoMessage() {
        handler.removeMessages(0);
    }

    public void showCpuUnsupported() {
        loadingView.handleError(ErrorState.CPU_UNSUPPORT, "");
    }

    /**
     * The game came back to the front: the tips rotate again.
     */
    public void onGameResume() {
        if (!skipTips) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onClick(View v) {
        // Id 0 is the error action, chosen by the current error type; a branch does nothing, not
        // even its stat report, while its listener or callback is null.
        if (v.getId() == 0) {
            switch (loadingView.getErrorType()) {
                case ERROR_GAME_IMFORATION:
                case LOAD_ERROR:
                    if (actionListener != null) {
                        // 打点
                        reportErrorStat();
                        actionListener.onRestart();
                    }
                    break;
                case CPU_UNSUPPORT:
                case SPACE_NOT_ENOUGHT_ERROR:
                    if (actionListener != null) {
                        actionListener.onLogin();
                    }
                    break;
                case ENGINEFRAMEWORK_LOAD_ERROR:
                case ENGINE_INIT_ERROR:
                    if (actionListener != null) {
                        actionListener.onExit();
                    }
                    break;
                case PLUGIN_LOAD_ERROR:
                case RUNTIME_GAME_LOADING_ERROR:
                    if (engineCallback != null) {
                        // 打点
                        reportErrorStat();
                        // 重试游戏
                        engineCallback.reloadGame();
                    }
                    break;
                default :
                    break;
            }
        } else if (v.getId() == 2) {
            if (engineCallback != null) {
                if (loadingView.getStage() == LoadingState.PLUGIN_LOADING) {
                    engineCallback.stopGame();
                } else if (loadingView.getStage() == LoadingState.PLUGIN_LOADING_PAUSE) {
                    engineCallback.reloadGame();
                }
            }
        }
    }

}
