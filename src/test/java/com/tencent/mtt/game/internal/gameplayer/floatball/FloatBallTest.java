/*
 * Places a FloatBall in a FloatBallHost inside an activity and checks its position rules, with a
 * 43 dp ball and a 21 dp gap. Moves are clamped so that at most the gap sticks out past the left
 * or right edge and nothing past the top or bottom. A release after a drag snaps to the nearer
 * side, below a 50 dp top margin, and the spot is saved in GameConfig. After about 4 s idle the
 * ball hides, and it comes back when tapped.
 */
package com.tencent.mtt.game.internal.gameplayer.floatball;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.base.util.DeviceUtils;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    @Test
    public void theBallStaysInItsBoundsSnapsToASideAndHidesHalfWay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextHolder.setAppContext(activity);
        // The saved spot has x at 5, near the left edge, so the ball starts snapped to x 0.
        GameConfig.getInstance().setMenuPosition(5, 300);
        FloatBallHost host = new FloatBallHost(activity, new GamePlayer(activity, null), null);
        activity.setContentView(host.getView());
        ShadowLooper.idleMainLooper();
        // The ball is the host view's first child.
        FloatBall ball = (FloatBall) ((android.view.ViewGroup) host.getView()).getChildAt(0);
        int size = DeviceUtils.dp2px(43), gap = DeviceUtils.dp2px(21), right = host.getBounds().right;

        // the saved position was on the left
        assertEquals(0, (int) ViewPosition.getX(ball));
        assertEquals(300, (int) ViewPosition.getY(ball));

        // Far off to the top left, x stops at -gap and y stops at 0.
        ball.moveTo(-1000, -50);
        assertEquals(-gap, (int) ViewPosition.getX(ball));
        assertEquals(0, (int) ViewPosition.getY(ball));
        // Far off to the bottom right, x stops at right - size + gap and y stops at bottom - size.
        ball.moveTo(10000, 10000);
        assertEquals(right - size + gap, (int) ViewPosition.getX(ball));
        assertEquals(host.getBounds().bottom - size, (int) ViewPosition.getY(ball));

        // dragged slowly from the left to near the top right, it goes to the right wall, below
        // the top margin
        ball.moveTo(0, 300);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 310, 0));
        // A second later the finger is near the top right, at y 15, above the 50 dp margin.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, right - 3 * size + 10, 15, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, right - 3 * size + 10, 15, 0));
        // One second lets the snap animation finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(right - size, (int) ViewPosition.getX(ball));
        assertEquals(DeviceUtils.dp2px(50), (int) ViewPosition.getY(ball));
        assertEquals(new Point(right - size, DeviceUtils.dp2px(50)), GameConfig.getInstance().getMenuPosition());

        // left alone, it hides half-way; a tap brings it back
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Four more seconds with no touch hide the ball, which slides out by the gap.
        assertEquals(FloatBallHost.State.HIDDEN, ball.state);
        assertEquals(right - size + gap, (int) ViewPosition.getX(ball));
        // A tap brings the ball back to right - size within one second.
        ball.onBallClick(ball);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(right - size, (int) ViewPosition.getX(ball));
    }

    @Test
    public void aBallHiddenAwayFromTheEdgesComesBackShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextHolder.setAppContext(activity);
        FloatBallHost host = new FloatBallHost(activity, new GamePlayer(activity, null), null);
        activity.setContentView(host.getView());
        ShadowLooper.idleMainLooper();
        FloatBall ball = (FloatBall) ((android.view.ViewGroup) host.getView()).getChildAt(0);

        // left alone in the middle, it hides there; a tap shows it again and it takes taps as clicks
        ball.moveTo(host.getBounds().right / 2, 300);
        // In the middle there is no side to slide toward, yet the ball still goes to HIDDEN.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(FloatBallHost.State.HIDDEN, ball.state);
        ball.onBallClick(ball);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The tap turns it back to SHOWN.
        assertEquals(FloatBallHost.State.SHOWN, ball.state);
    }
}
