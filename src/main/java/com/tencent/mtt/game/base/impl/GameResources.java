/*
 * Exposes the host's named resources (colors, drawables, dimensions, strings and bitmaps) to game
 * code by passing each lookup by name to TESResources. One shared instance, made on first request,
 * serves every caller and holds no state of its own.
 */
package com.tencent.mtt.game.base.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.game.base.api.IResources;

public class GameResources implements IResources
{
    private static GameResources instance;
    
    private GameResources()
    {
    }
    
    public static GameResources getInstance()
    {
        if (instance == null)
            instance = new GameResources();
        return instance;
    }
    
    @Override
    public int getColor(String name)
    {
        return TESResources.getColor(name);
    }
    
    @Override
    public Drawable getDrawable(String name)
    {
        return TESResources.getDrawable(name);
    }
    
    @Override
    public int getDimenPixelSize(String dimensionName)
    {
        // Returns a size in pixels, not the raw dimension value.
        return TESResources.getDimensionPixelSize(dimensionName);
    }
    
    @Override
    public String getString(String stringName)
    {
        return TESResources.getString(stringName);
    }
    
    @Override
    public Bitmap getBitmap(String name)
    {
        return TESResources.getBitmap(name);
    }
    
}
