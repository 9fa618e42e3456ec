/*
 * Stand-in for the browser host's resource table: resources looked up by name in the app's resources.
 */
package com.tencent.common.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;

public class TESResources {
    private static int id(String name, String type) {
        Context context = ContextHolder.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getColor(String name) {
        return ContextHolder.getAppContext().getResources().getColor(id(name, "color"), null);
    }

    public static Drawable getDrawable(String name) {
        return ContextHolder.getAppContext().getResources().getDrawable(id(name, "drawable"), null);
    }

    public static int getDimensionPixelSize(String name) {
        return ContextHolder.getAppContext().getResources().getDimensionPixelSize(id(name, "dimen"));
    }

    public static String getString(String name) {
        return ContextHolder.getAppContext().getResources().getString(id(name, "string"));
    }

    public static Bitmap getBitmap(String name) {
        return BitmapFactory.decodeResource(ContextHolder.getAppContext().getResources(), id(name, "drawable"));
    }
}
