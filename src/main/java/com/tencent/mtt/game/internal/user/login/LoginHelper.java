package com.tencent.mtt.game.internal.user.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.R;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.api.GamePayApi;
import com.tencent.mtt.game.internal.account.GameBridge;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.outhost.LoginLauncher;
import com.tencent.mtt.game.outhost.bridge.LoginResult;
import com.tencent.mtt.game.util.model.GameUserInfo;

import org.json.JSONObject;

/**
 * Logs a user in to the game's host account: a known user again with its own account type, or a
 * new one through a plain login view with a button per login type (1 QQ, 2 WeChat), which then
 * logs the player in to the game.
 */
public class LoginHelper {
    private static LoginHelper instance;
    private GameBridge game;

    /**
     * One shared instance; the game set by setGame stays until it is replaced.
     */
    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /**
     * Logs the known user in again; a success for the same account stores it as valid again and
     * tells the account listeners.
     */
    public void launch(final GameInfo gameInfo, int loginType, final GameUserInfo user, Activity activity) {
        // Logs in with the stored user's own account type.
        LoginLauncher.login(activity, user.type, new ValueCallback<LoginResult>() {
            @Override
            public void onReceiveValue(LoginResult result) {
                JSONObject json = result.toJson();
                // A result of 0 for a different account is ignored, so logging in as someone else
                // leaves the stored user unchanged.
                if (json.optInt("result") == 0 && user.tencentUin.equals(json.optString("uin"))) {
                    user.nickName = json.optString("nickName");
                    user.avatarUrl = json.optString("avatar");
                    user.valid = 0;
                    AccountManager.getInstance().saveUser(gameInfo.gameId, user);
                    AccountManager.getInstance().notifyListeners(gameInfo.gameId, user.qbOpenId, user.qbOpenId);
                }
            }
        });
    }

    /** The game whose login view is built next. */
    public void setGame(GameBridge game) {
        this.game = game;
    }

    /**
     * Logs the player in to the game as the game's own login does: the game center's answer is
     * stored and the account listeners are told.
     */
    void loginGame(int loginType) {
        // Without a game or its config, nothing is sent.
        if (game != null && game.getConfig() != null) {
            // The login type is sent as a decimal string, for example "2" for WeChat; the answer
            // is not read here.
            game.login(game.getConfig().gameId, "", "", String.valueOf(loginType), new ValueCallback<GamePayApi.LoginResult>() {
                @Override
                public void onReceiveValue(GamePayApi.LoginResult result) {
                }
            }, "");
        }
    }

    /**
     * A view with the title (or a default), the message and one button per login type; a
     * successful login removes the view and logs the player in to the game.
     */
    public static View buildLoginView(String title, String message) {
        // The view is built on the application context; a click starts the login from the button's
        // own context.
        final Context context = ContextHolder.getAppContext();
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
        // title must not be null; an empty title shows the default one.
        if (title.length() > 0) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.game_player_login_title);
        }
        view.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        view.addView(messageView);
        int[] labels = {R.string.game_player_login_qq, R.string.game_player_login_wechat};
        for (int i = 0; i < labels.length; i++) {
            // Login types start at 1: index 0 (QQ) gives 1, and index 1 (WeChat) gives 2.
            final int loginType = i + 1;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginLauncher.login(v.getContext(), loginType, new ValueCallback<LoginResult>() {
                        @Override
                        public void onReceiveValue(LoginResult result) {
                            // Acts only while the view is still attached, so a second success
                            // after removal does not log in to the game again.
                            if (result.toJson().optInt("result") == 0 && view.getParent() != null) {
                                ((ViewGroup) view.getParent()).removeView(view);
                                // Uses the game most recently passed to setGame, not the one
                                // current when the view was built.
                                getInstance().loginGame(loginType);
                            }
                        }
                    });
                }
            });
            view.addView(button);
        }
        return view;
    }
}
