/*
 * Screen width and height, status bar height and screen density.
 */
package com.tencent.mtt.game.base.api;

public interface IDeviceInfo
{
    int getScreenWidth();

    int getScreenHeight();

    int getStatusBarHeight();

    float getScreenDensity();
}
