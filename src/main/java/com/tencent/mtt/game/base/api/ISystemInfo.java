/*
 * Whether a network is up, and whether it is Wi-Fi, 2G, 3G or 4G.
 */
package com.tencent.mtt.game.base.api;

/**
 * Network state.
 */
public interface ISystemInfo
{
    boolean isNetworkAvailable();

    boolean isWifiMode();

    boolean is2GMode();

    boolean is3GMode();

    boolean is4GMode();
}
