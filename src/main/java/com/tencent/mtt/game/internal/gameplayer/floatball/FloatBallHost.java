package com.tencent.mtt.game.internal.gameplayer.floatball;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.external.R;
import com.tencent.mtt.game.api.GameEngine;
import com.tencent.mtt.game.api.GameEngineListener;
import com.tencent.mtt.game.internal.account.session.AccountManager;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;
import com.tencent.mtt.game.internal.gameplayer.host.floatball.ViewContainer;
import com.tencent.mtt.game.util.model.GameUserInfo;

/**
 * The layer over the game that holds the float ball and its menu (user center, topic circle,
 * share). The ball keeps its position in GameConfig and hides half-way at the edge when left idle.
 */
public class FloatBallHost implements StateListener, AccountManager.AccountListener, View.OnClickListener {

    public enum State {
        NONE, MOVING, SHOWN, HIDING, HIDDEN, SHOWING
    }

    public interface ReadyListener {
        void onReady();
    }

    /** a shown ball hides half-way after this long without a touch */
    private static final long IDLE_HIDE_DELAY = 3000;

    private GameEngine engine;
    private ViewContainer container;
    private RelativeLayout layer;
    private FloatBall ball;
    private LinearLayout menu;
    private Rect bounds = new Rect();
    private String gameId;
    /**
     * Empty means the game has no user, so the user center asks for a login instead.
     */
    private String qbId = "";
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable idleHide = new Runnable() {
        @Override
        public void run() {
            ball.hide();
        }
    };

    public FloatBallHost(Activity activity, GameEngine engine, ViewContainer container) {
        this.engine = engine;
        this.container = container;
        gameId = engine.getGameInfo().gameId;
        // Reads the current user before any view exists. onChanged touches no view.
        onChanged(gameId, null, null);

        // The layer fills the game view and takes no touch itself, so the game gets every touch
        // outside the ball and the menu.
        layer = new RelativeLayout(activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // bounds is set before the ball repositions, since getBounds is the area it moves
                // in.
                bounds.set(0, 0, w, h);
                ball.resetPosition();
            }
        };
        ball = new FloatBall(activity, this);
        ball.setBallSize(43);
        ball.setEdgeGap(21);
        ball.setBackgroundResource(R.drawable.game_player_float_ball);
        ball.setStateListener(this);
        ball.setOnClickListener(this);
        layer.addView(ball);

        menu = new LinearLayout(activity);
        menu.setBackgroundColor(Color.WHITE);
        addMenuItem(activity, R.string.game_player_menu_user_center);
        addMenuItem(activity, R.string.game_player_menu_community);
        addMenuItem(activity, R.string.game_player_menu_share);
        // The menu starts hidden. Only openMenu shows it.
        menu.setVisibility(View.GONE);
        layer.addView(menu, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addMenuItem(Activity activity, int text) {
        TextView item = new TextView(activity);
        // The string id doubles as the view id, so performAction and onClick find items by it.
        item.setId(text);
        item.setText(text);
        item.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
        // 12 dp of padding, e.g. 36 px at density 3.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(this);
        menu.addView(item);
    }

    private GameEngineListener.EngineCallback callback() {
        // The engine must also be an EngineCallback, or this cast throws.
        return (GameEngineListener.EngineCallback) engine;
    }

    public void setReadyListener(final ReadyListener listener) {
        // The views are built; the game view adds the layer once this runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public View getView() {
        return layer;
    }

    public void setVisibility(int visibility) {
        layer.setVisibility(visibility);
    }

    /** the area the ball moves in */
    public Rect getBounds() {
        return bounds;
    }

    public int getLastX() {
        return GameConfig.getInstance().getMenuPosition().x;
    }

    public int getLastY() {
        return GameConfig.getInstance().getMenuPosition().y;
    }

    public void savePosition(int x, int y) {
        GameConfig.getInstance().setMenuPosition(x, y);
    }

    /**
     * Performs the menu item the engine names: "usercenter", "community" or "share"; "" is none.
     */
    public void performAction(int actionId, int code, String target, String extra) {
        // Goes through onClick, so the menu closes and login or user center follows exactly as on
        // a tap. Any other target does nothing.
        if ("usercenter".equals(target)) {
            onClick(menu.findViewById(R.string.game_player_menu_user_center));
        } else if ("community".equals(target)) {
            onClick(menu.findViewById(R.string.game_player_menu_community));
        } else if ("share".equals(target)) {
            onClick(menu.findViewById(R.string.game_player_menu_share));
        }
    }

    /**
     * Closes the menu; true when it was open.
     */
    public boolean dismiss(boolean idleHide) {
        // A closed menu is left as is, and the engine is not told.
        if (menu.getVisibility() != View.VISIBLE) {
            return false;
        }
        menu.setVisibility(View.GONE);
        callback().onHoverMenuChanged(false);
        if (idleHide) {
            // The ball hides 3 s later unless a drag or opening the menu cancels it.
            handler.postDelayed(this.idleHide, IDLE_HIDE_DELAY);
        }
        return true;
    }

    /**
     * The game is being minimised: the menu closes and the ball goes to the edge.
     */
    public void prepareOverlay() {
        // No idle timer here: the ball hides at once instead.
        dismiss(false);
        ball.hide();
    }

    private void openMenu() {
        // Cancels a pending idle hide, so the ball stays shown while the menu is open.
        handler.removeCallbacks(idleHide);
        // Measured without limits, so its width is known before it is placed.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // In a 1080 px wide layer, a ball at x 1000 is right of 540, so the menu ends at 1000. A
        // ball at x 20 puts the menu's start at 20 plus the ball's width.
        int x = (int) ViewPosition.getX(ball);
        // beside the ball, on the side away from the edge it sits on
        ViewPosition.setX(menu, x > bounds.centerX() ? x - menu.getMeasuredWidth() : x + ball.getWidth());
        ViewPosition.setY(menu, ViewPosition.getY(ball));
        menu.setVisibility(View.VISIBLE);
        callback().onHoverMenuChanged(true);
    }

    @Override
    public void onClick(View v) {
        if (v == ball) {
            // A tap on a hidden ball only brings it back. The next tap opens the menu, and the one
            // after closes it.
            if (ball.state == State.HIDDEN) {
                ball.show();
            } else if (!dismiss(true)) {
                openMenu();
            }
            return;
        }
        // Any menu item first closes the menu and starts the idle timer.
        dismiss(true);
        if (v.getId() == R.string.game_player_menu_user_center) {
            if (qbId.length() == 0) {
                container.requestLogin();
            } else {
                container.openUserCenter(qbId);
            }
        } else if (v.getId() == R.string.game_player_menu_community) {
            callback().openTopicCircle();
        } else if (v.getId() == R.string.game_player_menu_share) {
            callback().share();
        }
    }

    @Override
    public void onStateChanged(State oldState, State newState) {
        if (newState == State.MOVING) {
            // A drag cancels the idle hide and closes the menu without starting the timer again.
            handler.removeCallbacks(idleHide);
            dismiss(false);
        } else if (newState == State.SHOWN) {
            // Each time the ball settles shown, its position is saved and the 3 s timer restarts.
            savePosition((int) ViewPosition.getX(ball), (int) ViewPosition.getY(ball));
            handler.removeCallbacks(idleHide);
            handler.postDelayed(idleHide, IDLE_HIDE_DELAY);
        }
    }

    /**
     * The account of a game changed: the user center follows the game's current user.
     */
    @Override
    public void onChanged(String appId, String oldAccount, String newAccount) {
        // Changes for other games are ignored, and a null gameId ignores all of them. The stored
        // user is re-read instead of taking newAccount.
        if (gameId != null && gameId.equals(appId)) {
            GameUserInfo user = AccountManager.getInstance().getUserByGameId(appId);
            qbId = user == null || user.qbId == null ? "" : user.qbId;
        }
    }
}
