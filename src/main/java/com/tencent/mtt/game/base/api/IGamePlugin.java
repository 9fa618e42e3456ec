package com.tencent.mtt.game.base.api;

/**
 * One game plugin prepared and loaded through the host plugin service.
 */
public interface IGamePlugin
{
    void loadPlugin();

    void reload();

    void stopLoad();

    String getVersion();

    int getPackageSize();

    /**
     * OverlayHelper's prompt is meant for download states 2 and 3.
     */
    int getDownloadState();

    void loadLocal();
}
