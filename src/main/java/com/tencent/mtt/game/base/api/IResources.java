/*
 * Looks up each resource by its string name instead of by a numeric resource id, for colors,
 * drawables, pixel dimensions, strings and bitmaps.
 */
package com.tencent.mtt.game.base.api;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by their resource name.
 */
public interface IResources
{
    int getColor(String name);

    Drawable getDrawable(String name);

    int getDimenPixelSize(String dimensionName);

    String getString(String stringName);

    Bitmap getBitmap(String name);
}
