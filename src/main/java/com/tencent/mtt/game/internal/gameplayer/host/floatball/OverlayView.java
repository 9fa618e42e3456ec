package com.tencent.mtt.game.internal.gameplayer.host.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.external.R;

/**
 * The small button shown over the activity while the game is minimised; tapping it tells the
 * listener, which brings the game back.
 */
public class OverlayView extends TextView implements View.OnClickListener {

    public interface OverlayListener {
        void onOverlayClick(View overlay);
    }

    private OverlayListener listener;
    private int size;

    /**
     * The button is square; on a screen of density 3 it is 168 px on each side.
     */
    public OverlayView(Context context, DisplayMetrics screen, OverlayListener listener) {
        super(context);
        this.listener = listener;
        // 56dp, the size of a floating action button
        size = (int) (56 * screen.density);
        setText(R.string.game_player_overlay_back);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // An alpha of 0xcc is 204 of 255, about 80% opaque.
        setBackgroundColor(0xcc248bf2);
        setOnClickListener(this);
    }

    /**
     * Puts the button on the right edge of the activity's decor view, half-way down.
     */
    public void show() {
        // The button is added only once, and only when the context is an activity; otherwise the
        // call just makes it visible.
        if (getParent() == null && getContext() instanceof Activity) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this, lp);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Removes the view rather than hiding it, so the next show adds it again; a view with no
     * parent is left as it is.
     */
    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null listener a tap does nothing.
        if (listener != null) {
            listener.onOverlayClick(this);
        }
    }
}
