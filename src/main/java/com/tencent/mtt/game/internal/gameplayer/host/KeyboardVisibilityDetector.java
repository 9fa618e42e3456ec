/*
 * Detects the soft keyboard by comparing the window's visible display height with the watched
 * view's height on each global layout; a gap above 200 pixels counts as shown. Only changes of
 * state are reported, posted through a main-looper handler as message 1 for shown and 2 for
 * hidden. The constructor hooks both the layout listener and an attach listener, so the layout
 * listener follows the view in and out of windows.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘显示/隐藏监听
 */
public class KeyboardVisibilityDetector implements android.os.Handler.Callback, ViewTreeObserver.OnGlobalLayoutListener,
        View.OnAttachStateChangeListener {

    public interface KeyboardListener {
        /**
         * 键盘显示
         */
        void onKeyboardShown();

        /**
         * 键盘隐藏
         */
        void onKeyboardHidden();
    }

    private View view;
    private Handler handler;
    private Rect visibleFrame = new Rect();
    /**
     * Pixel gap between view height and visible frame height above which the keyboard counts as
     * shown.
     */
    private int threshold = 200;
    private KeyboardListener listener;
    /**
     * -1 so the first layout with a valid frame is always evaluated.
     */
    private int lastHeight = -1;

    public KeyboardVisibilityDetector(View view, KeyboardListener listener) {
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.listener = listener;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.addOnAttachStateChangeListener(this);
    }

    /**
     * The layout listener sits in the window's tree observer while the view is in a window, so it
     * leaves with the view and comes back with it. The first attach brings it along from the
     * view's own observer, hence the remove before the add.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        v.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Starts false, so a keyboard already open at the first layout is reported as shown while a
     * closed one reports nothing.
     */
    private boolean keyboardVisible;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        } else if (msg.what == 1) {
            if (listener != null) {
                listener.onKeyboardShown();
            }
            return false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onGlobalLayout() {
        try {
            // A SecurityException leaves visibleFrame as filled by the previous layout.
            view.getWindowVisibleDisplayFrame(this.visibleFrame);
        } catch (SecurityException e) {
        }
        int curHeight = this.visibleFrame.bottom - this.visibleFrame.top;
        // 如果两次获取到的可见区域高度不一致，则判断键盘的显示隐藏
        if (curHeight >= 0 && lastHeight != curHeight) {
            int viewHeight = view.getHeight();
            if (viewHeight > 0) {
                // Example: a 1920 px view with a 1100 px visible frame gives 820 > 200, so shown;
                // with 1850 px visible the gap is 70, so hidden.
                if (viewHeight - curHeight > threshold) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        handler.removeMessages(1);
                        // Messages fire only on a transition, and a still-pending duplicate is
                        // replaced.
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }
                // Advances only when the view has a height, so a layout before the view is
                // measured is evaluated again next time.
                lastHeight = curHeight;
            }
        }
    }
}
