/*
 * Paths of the internal data directory and the external directory, as strings.
 */
package com.tencent.mtt.game.base.api;

public interface IPathProvider
{
    String getDataDir();

    String getExternalDir();
}
