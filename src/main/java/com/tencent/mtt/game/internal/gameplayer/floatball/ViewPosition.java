package com.tencent.mtt.game.internal.gameplayer.floatball;

import android.view.View;

/**
 * Position and alpha of a view inside its parent, kept as translation so that the animations of
 * the float ball and the loading view move the same values.
 */
public class ViewPosition {
    /**
     * Sets translation, not layout position: x is an offset from where the parent laid the view
     * out, so 0 puts it back in place.
     */
    public static void setX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setY(View view, float y) {
        view.setTranslationY(y);
    }

    public static float getX(View view) {
        return view.getTranslationX();
    }

    public static float getY(View view) {
        return view.getTranslationY();
    }

    /**
     * Alpha runs from 0 (invisible) to 1 (opaque).
     */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
