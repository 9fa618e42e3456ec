/*
 * Works out two base directories once, at construction, and hands them out as strings ending in
 * "/". One is an app-private data directory; the other is a fixed folder under external storage.
 */
package com.tencent.mtt.game.base.impl;

import android.content.Context;
import android.os.Environment;

import com.tencent.mtt.game.base.api.IPathProvider;

import java.io.File;

public class GamePathProvider implements IPathProvider
{
    private String dataDir = "";
    private String externalDir = "";
    
    public GamePathProvider(Context context)
    {
        boolean getDirExSuccess = false;
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            // Android's getDir creates the directory if needed and names it with an "app_" prefix.
            File dir = appContext.getDir("files",
                    Context.MODE_PRIVATE);
            if (dir != null) {
                dataDir = dir.getAbsolutePath() + "/";
                getDirExSuccess = true;
            }
        }
        // Used when there is no application context or getDir gives null; the path is then built
        // by hand from the package name.
        if (!getDirExSuccess) {
            dataDir = "/data/data/"
                    + context.getApplicationInfo().packageName
                    + "/files/";
        }
        
        externalDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/QQBrowser/";
        
    }
    
    @Override
    public String getDataDir()
    {
        return dataDir;
    }
    
    @Override
    public String getExternalDir()
    {
        return externalDir;
    }
}
