package com.tencent.mtt.game.base.api;

/**
 * The plugin manager handed out by the factory; no member of it is used.
 */
public interface IPluginManager
{
}
