/*
 * A draggable floating ball that follows the finger, settles against a side of the host's bounds
 * on release, can be tucked out past that side (hide) and brought back (show), and can draw a
 * small red dot on its top corner. Every state change goes through a main-looper Handler: public
 * calls and touch logic post message codes, and the handler calls setState, which reports old and
 * new state to the StateListener. On API 11+ moves are property animations, and one listener fixed
 * in the constructor posts the follow-up message for the state current when an animation ends.
 * Below API 11 the code jumps to the target and posts that message itself. A tap that ends a short
 * drag sets pendingClick, and the click then runs once SHOWN is reached.
 */
package com.tencent.mtt.game.internal.gameplayer.floatball;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.game.base.util.DeviceUtils;

public class FloatBall extends FrameLayout {

    /* 角上的小红点 */
    private volatile boolean showDot;
    /**
     * Recomputed in onDraw on every draw that shows the dot, so the stored values only reflect the
     * last draw.
     */
    private volatile float dotX, dotY;
    private Paint dotPaint = new Paint();

    /** 移动过程中，通知状态变化的listener */
    private StateListener stateListener;

    /** 当前状态 */
    FloatBallHost.State state = FloatBallHost.State.NONE;

    /** 悬浮球尺寸 */
    private int size = DeviceUtils.dp2px(43);
    /** 露出宿主边缘一半后的距离 */
    private int edgeGap = DeviceUtils.dp2px(43);
    /** 上下边框的距离 */
    private int verticalMargin = DeviceUtils.dp2px(50);
    /** 初始位置y坐标 */
    private int defaultY = DeviceUtils.dp2px(100);

    /** 悬浮球常态时的透明度 */
    float idleAlpha = 0.8f;
    /** 悬浮球激活时的透明度 */
    float activeAlpha = 1f;
    /** 悬浮球贴在边界时的透明度 */
    float hiddenAlpha = 0.5f;
    /** 锁定不可移动的状态 */
    volatile boolean locked;
    /** 点击回调 */
    private View.OnClickListener clickListener;
    /** 悬浮球的宿主 */
    private FloatBallHost host;
    /** 本次触碰是否在View上开始 */
    boolean touchInside = false;

    /** 当前动画结束后是否需要执行一次点击 */
    volatile boolean pendingClick;

    /**
     * In milliseconds: hideToEdge and the right-side return in showFromEdge use the full 400,
     * while snapToEdge and the left-side return use 200.
     */
    protected final long animDuration = 400;

    /**
     * Screen coordinates at ACTION_DOWN; ACTION_UP compares against them to tell a tap from a
     * drag.
     */
    int downRawX;
    int downRawY;

    /**
     * Screen coordinates of the previous event, so each ACTION_MOVE applies only the change since
     * the last one.
     */
    int lastRawX;
    int lastRawY;

    /**
     * Kept squared so ACTION_UP can compare squared distances without a sqrt: a release within 15
     * dp of the down point counts as a tap.
     */
    int clickSlopSquared = DeviceUtils.dp2px(15) * DeviceUtils.dp2px(15);

    Handler handler;
    VelocityTracker velocityTracker;
    /**
     * Compared with the speed from computeCurrentVelocity(1000), so the unit is pixels per second.
     */
    int flingVelocity = 1300;

    public FloatBall(Activity activity, FloatBallHost p) {
        super(activity);

        host = p;

        // Bound to the main looper, so state changes and moves run on the UI thread no matter
        // which thread posts the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case STATE_TOMOVE_EDGE_HIDE:
                        setState(FloatBallHost.State.HIDING);
                        hideToEdge();
                        break;

                    case STATE_TOMOVE_EDGE:// 从边缘出来
                        setState(FloatBallHost.State.SHOWING);
                        showFromEdge();
                        break;

                    case STATE_SHOWN:
                        setState(FloatBallHost.State.SHOWN);
                        // The click goes out as its own message after SHOWN is set, so the click
                        // listener sees the settled state.
                        if (pendingClick) {
                            handler.sendEmptyMessage(MSG_PERFORM_CLICK);
                            pendingClick = false;
                        }
                        break;

                    case STATE_HIDDEN:
                        setState(FloatBallHost.State.HIDDEN);
                        break;

                    case MSG_PERFORM_CLICK:
                        onBallClick(FloatBall.this);
                        break;

                    // Reset skips animation: it jumps to the default spot and posts SHOWN right
                    // away.
                    case STATE_RESET_POSITION:
                        setState(FloatBallHost.State.NONE);
                        placeAtDefault();
                        handler.sendEmptyMessage(STATE_SHOWN);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // API 11 以上才有属性动画
        if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
         // 侦听悬浮球移动的状态
            animate().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // snapToEdge animates while state is still MOVING, so a MOVING end means the
                    // snap finished; NONE and SHOWN post nothing.
                    switch (state) {
                        case HIDING:
                            handler.sendEmptyMessage(STATE_HIDDEN);
                            break;
                        case SHOWING:
                            handler.sendEmptyMessage(STATE_SHOWN);
                            break;
                        case MOVING:
                            handler.sendEmptyMessage(STATE_SHOWN);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    /**
     * Asynchronous: the move happens when the handler runs STATE_RESET_POSITION.
     */
    public void resetPosition() {
        handler.sendEmptyMessage(STATE_RESET_POSITION);
    }

    /**
     * Only stores the values; the current alpha is left unchanged until the next touch, hide or
     * show sets one.
     */
    public void setAlphas(float idle, float active, float hidden) {
        idleAlpha = idle;
        activeAlpha = active;
        hiddenAlpha = hidden;
    }

    /**
     * 设置悬浮球尺寸，宽高相同
     */
    public void setBallSize(int s) {
        // The argument is in dp. Its pixel value drives clamping in moveTo, the dot position, and,
        // through these layout params, the width that showFromEdge reads.
        s = DeviceUtils.dp2px(s);
        this.size = s;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(s, s);
        setLayoutParams(params);
    }

    /**
     * Horizontally the ball may go past the bounds by edgeGap, while vertically it stays fully
     * inside. For example, with right 1080, size 129 and edgeGap 129, x 1100 is clamped to 1080.
     */
    protected void moveTo(int x, int y) {
        int maxOffset = edgeGap;
        int ballSize = size;

        // 左右越界
        if (x < host.getBounds().left - maxOffset) {
            x = host.getBounds().left - maxOffset;
        } else if (x + ballSize > host.getBounds().right + maxOffset) {
            x = host.getBounds().right - ballSize + maxOffset;
        }

        // 上下过界
        if (y < host.getBounds().top) {
            y = host.getBounds().top;
        } else if (y + ballSize > host.getBounds().bottom) {
            y = host.getBounds().bottom - ballSize;
        }

        ViewPosition.setX(this, x);
        ViewPosition.setY(this, y);
    }

    protected void onBallClick(View v) {
        setDotVisible(false);
        if (clickListener != null)
            clickListener.onClick(v);
    }

    /**
     * Setting the same state again is a no-op, so the listener never gets a change where old and
     * new are equal.
     */
    void setState(FloatBallHost.State newState) {
        if (state != newState) {
            FloatBallHost.State old = state;
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(old, newState);
            }
        }
    }

    /**
     * 锁定不可移动的状态
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    /**
     * Acts only from SHOWN; calls made during any other state are dropped, not queued.
     */
    public void hide() {
        if (state == FloatBallHost.State.SHOWN)
            handler.sendEmptyMessage(STATE_TOMOVE_EDGE_HIDE);
    }

    public void setDotVisible(boolean visible) {
        showDot = visible;
        postInvalidate();
    }

    /**
     * The argument is in dp. It sets both how far moveTo lets the ball pass a side and how far
     * hideToEdge pushes it.
     */
    public void setEdgeGap(int s) {
        s = DeviceUtils.dp2px(s);
        edgeGap = s;
    }

    public void show() {
        if (state == FloatBallHost.State.HIDDEN)
            handler.sendEmptyMessage(STATE_TOMOVE_EDGE);
    }

    /**
     * The argument is in dp. snapToEdge uses it for both the top limit (compared with y directly)
     * and the bottom limit.
     */
    public void setVerticalMargin(int bottom) {
        verticalMargin = DeviceUtils.dp2px(bottom);
    }

    /**
     * Message codes for the handler; only their distinctness matters.
     */
    static final int MSG_PERFORM_CLICK = 4;
    static final int STATE_TOMOVE_EDGE_HIDE = 1;
    static final int STATE_TOMOVE_EDGE = 2;
    static final int STATE_RESET_POSITION = 3;
    static final int STATE_HIDDEN = 11;
    static final int STATE_SHOWN = 12;

    /**
     * 悬浮球移动到边缘
     * @param pendingClick 动画结束后是否执行一次点击
     */
    protected void snapToEdge(boolean pendingClick) {

        // Read by the STATE_SHOWN handler after the snap finishes.
        this.pendingClick = pendingClick;

        // 计算飞行的速度
        int vx = 0, vy = 0, v = 0;
        // A tracker exists only after an ACTION_DOWN; on ACTION_CANCEL no computeCurrentVelocity
        // call is made before this read.
        if (velocityTracker != null) {
            vx = (int) velocityTracker.getXVelocity();
            vy = (int) velocityTracker.getYVelocity();
            // For example, vx 1200 and vy 800 give v ≈ 1442, which is above 1300 and so takes the
            // fling path.
            v = (int) Math.sqrt(vx * vx + vy * vy);
        }

        int tox = (int) ViewPosition.getX(this);
        int toy = (int) ViewPosition.getY(this);

        // Fling: follow the velocity direction to whichever bound it reaches first.
        if (v > flingVelocity) {
            if (vx == 0) {
                if (vy > 0) {
                    toy = host.getBounds().bottom - getHeight();
                } else {
                    toy = host.getBounds().top;
                }
            } else if (vy == 0) {
                tox = vx > 0 ? host.getBounds().right - getWidth() : host.getBounds().left;
            } else {
                int dx = vx > 0 ? host.getBounds().right - tox : tox - host.getBounds().left;
                int gy = vy > 0 ? host.getBounds().bottom - getHeight() - toy : toy - host.getBounds().top;

                // cdy is the horizontal travel by the time the top or bottom is reached; cdx is
                // the vertical travel by the time a side is reached. With tox 500, toy 600, right
                // 1080, bottom 1920, height 129, vx 1200, vy 800: dx is 580, gy is 1191 and cdy is
                // 1786, which is more than 580, so the side is hit first and toy becomes 600 + 386
                // = 986.
                int cdy = (int) Math.abs(gy * ((float) vx / vy));
                int cdx = (int) Math.abs(dx * ((float) vy / vx));
                if (cdy > dx) {
                    tox = vx > 0 ? host.getBounds().right - getWidth() : host.getBounds().left;
                    toy = vy > 0 ? toy + cdx : toy - cdx;
                } else {
                    tox = vx > 0 ? tox + cdy : tox - cdy;
                    toy = vy > 0 ? host.getBounds().bottom - getHeight() : host.getBounds().top;
                }
            }
        } else {

            // 速度不够时贴向最近的边

            int dx = Math.min(tox - host.getBounds().left, host.getBounds().right - getWidth() - tox);
            int dy = Math.min(toy - host.getBounds().top, host.getBounds().bottom - getHeight() - toy);

            // dx and dy are the distances to the nearest side and to the nearest top or bottom;
            // the nearer of the two edge kinds wins.
            if (dx > dy) {
                // 上下
                if (toy - host.getBounds().top < host.getBounds().bottom - getHeight() - toy) {
                    toy = host.getBounds().top;
                } else {
                    toy = host.getBounds().bottom - getHeight();
                }
            } else {
                // 左右
                tox = (tox - host.getBounds().left) < (host.getBounds().right - getWidth() - tox) ? host.getBounds().left : host.getBounds().right -
                        getWidth();
            }
        }

        // 判断目标方向
        int dir = (tox + getWidth() / 2) > ((host.getBounds().right + host.getBounds().left) / 2) ? -1 : 1;

        // 如果飞向右侧
        if (dir < 0) {
            // Whatever the branches above chose for x, the ball ends on the left or right side,
            // picked by whether its centre is past the middle of the bounds. For example, a centre
            // at 600 with bounds 0–1080 goes right. Only toy survives from the earlier choice.
            tox = host.getBounds().right - getWidth();
        }
        // 如果向左
        else {
            tox = host.getBounds().left;
        }

        // 校验边框
        if (toy < verticalMargin) {
            // For example, with verticalMargin 150, bottom 1920 and size 129, toy is kept within
            // 150–1641.
            toy = verticalMargin;
        } else if (toy > host.getBounds().bottom - verticalMargin - size) {
            toy = host.getBounds().bottom - verticalMargin - size;
        }

        // On API 11+ the shared animation listener posts SHOWN when this ends. Below that the code
        // jumps through moveTo and posts SHOWN here.
        if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
            animate().translationY(toy).translationX(tox).setDuration(animDuration / 2).setInterpolator(new
                    DecelerateInterpolator()).start();
        } else {
            moveTo(tox, toy);
            handler.sendEmptyMessage(STATE_SHOWN);
        }
    }

    /**
     * A negative saved coordinate means no usable position, so the ball goes to the right side at
     * defaultY. Otherwise it takes the side of the saved x, with x 0 on the left, and keeps the
     * saved y unless it is below the bounds. The result is saved back to the host.
     */
    protected void placeAtDefault() {
        int x;
        int y;

        int lastX = host.getLastX();
        int lastY = host.getLastY();

        // 任一坐标获取不到
        if (lastX < 0 || lastY < 0) {
            x = host.getBounds().right - size;
            y = defaultY;
        } else {
            if (lastX > host.getBounds().centerX()) {
                x = host.getBounds().right - size;
            } else {
                x = 0;
            }
            y = lastY > host.getBounds().bottom ? defaultY : lastY;
        }

        host.savePosition(x, y);
        moveTo(x, y);
    }

    // 分发触摸坐标
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Below API 11 the hit test is done by hand; a down outside the ball returns false
                // and clears touchInside, so the following MOVE and UP are refused as well.
                if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB) {
                    if (ev.getX() > ViewPosition.getX(this) && ev.getX() < ViewPosition.getX(this) + getWidth() && ev
                            .getY() > ViewPosition.getY(this) && ev.getY() < ViewPosition.getY(this) + getHeight())
                        touchInside = true;
                    else {
                        touchInside = false;
                        return false;
                    }
                }
                // Releases the tracker from an earlier gesture before obtaining a fresh one.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);

                downRawX = lastRawX = (int) ev.getRawX();
                downRawY = lastRawY = (int) ev.getRawY();
                ViewPosition.setAlpha(this, activeAlpha);
                break;

            case MotionEvent.ACTION_MOVE:
                if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB && !touchInside)
                    return false;

                // While locked the event is consumed, but the ball doesn't move and no velocity is
                // recorded.
                if (locked)
                    return true;

                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }

                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();

                int lastX = (int) ViewPosition.getX(this);
                int lastY = (int) ViewPosition.getY(this);

                // Raw screen coordinates are used so the ball's own movement doesn't distort the
                // finger delta.
                int targetX = lastX + rawX - lastRawX;
                int targetY = lastY + rawY - lastRawY;

                // 只有在目标位置有变化时才算移动状态，以免点击被判断为移动
                int diffX = targetX - lastX;
                int diffY = targetY - lastY;
                if (diffX != 0 || diffY != 0) {
                    setState(FloatBallHost.State.MOVING);
                    moveTo(targetX, targetY);
                }

                lastRawX = rawX;
                lastRawY = rawY;

                break;

            case MotionEvent.ACTION_UP:
                if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.HONEYCOMB && !touchInside)
                    return false;

                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);//加入最后一个点，算上最后一个点的速度
                    // 1000 yields pixels per second, the unit flingVelocity uses.
                    velocityTracker.computeCurrentVelocity(1000);
                }

                ViewPosition.setAlpha(this, idleAlpha);

                lastRawX = (int) ev.getRawX();
                lastRawY = (int) ev.getRawY();

                int xDiff = downRawX - lastRawX;
                int yDiff = downRawY - lastRawY;

                // A tap in SHOWN or HIDDEN clicks at once. A tap that ends a small drag (MOVING)
                // snaps first and clicks once SHOWN is reached. A tap during SHOWING, HIDING or
                // NONE is ignored.
                if (xDiff * xDiff + yDiff * yDiff < clickSlopSquared) {
                    if (state == FloatBallHost.State.SHOWN || state == FloatBallHost.State.HIDDEN) {
                        onBallClick(FloatBall.this);
                    }
                    else if (state == FloatBallHost.State.MOVING) {
                        snapToEdge(true);
                    }

                } // 不是点击的情况下，直接滑动到边缘。
                else {
                    // A real drag always snaps without clicking, whatever the state.
                    snapToEdge(false);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A drag taken away by the system or a parent snaps to the edge, with no click.
                ViewPosition.setAlpha(this, idleAlpha);
                if (state == FloatBallHost.State.MOVING)
                    snapToEdge(false);
                return true;
        }
        // All other actions are consumed so the ball keeps the gesture.
        return true;
    }

    /**
     * Pushes the ball edgeGap further out on its nearer side and dims it. If the view has no
     * parent nothing moves and no message is posted, so state stays HIDING.
     */
    protected void hideToEdge() {
        int vx = (int) ViewPosition.getX(this);
        int vy = (int) ViewPosition.getY(this);
        if (getParent() != null) {
            ViewPosition.setAlpha(this, hiddenAlpha);
            final int diff = edgeGap;
            // Below API 11 the push goes through moveTo, whose clamp caps how far past the side
            // the ball can go.
            if (vx > host.getBounds().right / 2) {//飞到右边去
                if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
                    animate().translationY(vy).translationX(vx + diff).setDuration(animDuration).setInterpolator(new
                            DecelerateInterpolator()).start();
                } else {
                    moveTo(vx + diff, vy);
                    handler.sendEmptyMessage(STATE_HIDDEN);
                }
            } else {
                if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
                    animate().translationY(vy).translationX(vx - diff).setDuration(animDuration).setInterpolator(new
                            DecelerateInterpolator()).start();
                } else {
                    moveTo(vx - diff, vy);
                    handler.sendEmptyMessage(STATE_HIDDEN);
                }
            }
        }
    }

    /**
     * Brings a tucked ball back inside its side. For example, with right 1080 and width 129, an x
     * of 1209 is past 951 and slides back to 951 (case A), while an x of -129 slides to 0 (case
     * B).
     */
    protected void showFromEdge() {
        int fromX = (int) ViewPosition.getX(this);
        int fromY = (int) ViewPosition.getY(this);

        // The width comes from the layout params, so setBallSize must have run before this point.
        // Case C and the pre-11 branches move with no animation, so they post SHOWN themselves.
        if (fromX > host.getBounds().right - getLayoutParams().width) {
            // A: 需要恢复到右侧
            if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
                animate().translationY(fromY).translationX(host.getBounds().right - getLayoutParams().width).setDuration(animDuration)
                        .setInterpolator(new AccelerateInterpolator()).start();
            } else {
                moveTo(host.getBounds().right - getLayoutParams().width, fromY);
                handler.sendEmptyMessage(STATE_SHOWN);
            }
        } else if (fromX < 0) {
            // B: 需要恢复左侧
            if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
                animate().translationY(fromY).translationX(0).setDuration(animDuration / 2)
                        .setInterpolator(new AccelerateInterpolator()).start();
            } else {
                moveTo(0, fromY);
                handler.sendEmptyMessage(STATE_SHOWN);
            }
        } else {
            // C: 不需要恢复，直接就近贴边
            if (fromX < host.getBounds().right / 2) {
                moveTo(0, fromY);
            } else {
                moveTo(host.getBounds().right - getLayoutParams().width, fromY);
            }
            handler.sendEmptyMessage(STATE_SHOWN);
        }

        // 恢复透明
        ViewPosition.setAlpha(this, idleAlpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot sits on the top corner that faces the middle: top-left when the ball is on the
        // right half, top-right otherwise. With size 129 the offset is (int)18.834 = 18, so the
        // far-side x is 110. The radius is 3 dp.
        if (showDot) {
            if (ViewPosition.getX(this) > (host.getBounds().width() / 2)) {
                dotX = (int) (size * 0.146);
                dotY = (int) (size * 0.146);
            } else {
                dotX = (int) (size - size * 0.146);
                dotY = (int) (size * 0.146);
            }
            dotPaint.setColor(Color.RED); // 默认红点颜色
            dotPaint.setAntiAlias(true);
            canvas.drawCircle(dotX, dotY, DeviceUtils.dp2px(3), dotPaint);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stores the listener. Clicks come from the touch logic through onBallClick, which
        // also hides the dot.
        clickListener = l;
    }

}
