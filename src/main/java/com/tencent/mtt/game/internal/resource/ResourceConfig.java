/*
 * Lazily creates one shared instance. The path getters rebuild their string from the app's files
 * folder on every call and create no folders, while the two maps change only inside synchronized
 * methods of that instance. For app id "g1", getPackageDir gives <files>/game_res/g1/package/, and
 * getDownloadDir gives <files>/game_res/download/, which all apps share.
 */
package com.tencent.mtt.game.internal.resource;

import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Where resource packages live (per app id, under the application's files folder; every folder
 * ends with a separator), the game root URLs of each game and the names of the installed resources.
 */
public class ResourceConfig {

    private static ResourceConfig instance;

    /**
     * Installed resource names per app id; each is a set, so a name added twice is kept once.
     */
    private final Map<String, Set<String>> resourceNames = new HashMap<String, Set<String>>();
    private final Map<String, ArrayList<String>> gameRoots = new HashMap<String, ArrayList<String>>();

    public static synchronized ResourceConfig getInstance() {
        if (instance == null) {
            instance = new ResourceConfig();
        }
        return instance;
    }

    private String getRootDir() {
        return new File(ContextHolder.getAppContext().getFilesDir(), "game_res").getAbsolutePath() + File.separator;
    }

    private String getAppDir(String appId, String name) {
        return getRootDir() + appId + File.separator + name + File.separator;
    }

    public String getManifestDir(String appId) {
        return getAppDir(appId, "manifest");
    }

    public String getPackageDir(String appId) {
        return getAppDir(appId, "package");
    }

    public String getCacheDir(String appId) {
        return getAppDir(appId, "cache");
    }

    public String getUnpackDir(String appId) {
        return getAppDir(appId, "unpack");
    }

    public String getDownloadDir() {
        return getRootDir() + "download" + File.separator;
    }

    public synchronized void updateResourceNames(String appId, Set<String> names) {
        Set<String> set = resourceNames.get(appId);
        // The first update for an app creates its set; later updates merge into it.
        if (set == null) {
            set = new HashSet<String>();
            resourceNames.put(appId, set);
        }
        set.addAll(names);
    }

    public synchronized void removeResourceNames(String appId, Set<String> names) {
        Set<String> set = resourceNames.get(appId);
        // Unknown app ids are ignored, and a set emptied by removal stays in the map.
        if (set != null) {
            set.removeAll(names);
        }
    }

    public synchronized void setGameRoots(String gameId, ArrayList<String> roots) {
        // Replaces any earlier roots of the game and keeps the given list itself, not a copy.
        gameRoots.put(gameId, roots);
    }
}
