/*
 * Answers for six game-facing interfaces at once, mostly by forwarding to host utilities. It
 * covers network state through Apn, screen metrics through DeviceUtils, file, hashing, compression
 * and encoding helpers, and statistics reports. setApplicationContext stores the context in Apn
 * and ContextHolder, and getAppContext, the statistics reports and GameDownloader read it back
 * from ContextHolder. It should therefore be called before those are used. All six factory getters
 * that return it share one instance, created on first request.
 */
package com.tencent.mtt.game.base.impl;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.Base64;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.SignatureUtil;
import com.tencent.common.utils.TEACoding;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.DebugStatReporter;
import com.tencent.mtt.base.stat.GameStatReporter;
import com.tencent.mtt.base.utils.AppVersionUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ZipUtils;
import com.tencent.mtt.browser.plugin.PluginUtils;
import com.tencent.mtt.browser.setting.manager.SettingPreferences;
import com.tencent.mtt.game.base.api.IDeviceInfo;
import com.tencent.mtt.game.base.api.IEnvironment;
import com.tencent.mtt.game.base.api.IFileSystem;
import com.tencent.mtt.game.base.api.ISecurity;
import com.tencent.mtt.game.base.api.IStatistics;
import com.tencent.mtt.game.base.api.ISystemInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSystemImpl implements IEnvironment, ISystemInfo, ISecurity, IDeviceInfo, IFileSystem, IStatistics
{
    private static GameSystemImpl instance;
    
    private GameSystemImpl()
    {
    }
    
    public static GameSystemImpl getInstance()
    {
        if (instance == null) {
            instance = new GameSystemImpl();
        }
        return instance;
    }
    
    @Override
    public void setApplicationContext(Context context)
    {
        Apn.setApplicationContext(context);
        ContextHolder.setAppContext(context);
    }

    @Override
    public void release() {
        
    }
    
    @Override
    public boolean isNetworkAvailable()
    {
        return Apn.isNetworkAvailable();
    }
    
    @Override
    public boolean isWifiMode()
    {
        return Apn.isWifiMode();
    }
    
    @Override
    public boolean is2GMode()
    {
        return Apn.is2GMode();
    }
    
    @Override
    public boolean is3GMode()
    {
        return Apn.is3GMode();
    }
    
    @Override
    public boolean is4GMode() {
        return Apn.is4GMode();
    }
    
    @Override
    public int getScreenWidth()
    {
        return DeviceUtils.getScreenWidth();
    }
    
    @Override
    public int getScreenHeight()
    {
        return DeviceUtils.getScreenHeight();
    }
    
    @Override
    public int getStatusBarHeight()
    {
        return DeviceUtils.getStatusBarHeight();
    }
    
    @Override
    public float getScreenDensity()
    {
        return DeviceUtils.getDensity();
    }
    
    @Override
    public File getFilesDir(Context context)
    {
        return FileUtils.getFilesDir(context);
    }
    
    @Override
    public String md5Text(String text)
    {
        return Md5Utils.getMD5(text);
    }
    
    @Override
    public String md5File(File file)
    {
        return Md5Utils.getMD5(file);
    }
    
    @Override
    public String readFileText(File file)
    {
        ByteBuffer byteBuffer = FileUtils.read(file);
        // Only bytes before the buffer's position are decoded, using the platform's default
        // charset. If the buffer's position is 5, bytes 0 to 4 become the string, whatever the
        // buffer's capacity.
        return new String(byteBuffer.array(), 0, byteBuffer.position());
    }

    @Override
    public OutputStream openOutputStream(File file) throws IOException {
        return FileUtils.openOutputStream(file);
    }

    @Override
    public InputStream openInputStream(File file) throws IOException {
        return FileUtils.openInputStream(file);
    }

    @Override
    public boolean deleteFileQuietly(File file) {
        return FileUtils.deleteQuietly(file);
    }

    @Override
    public boolean renameFile(File srcFile,File destFile) {
        return FileUtils.renameTo(srcFile, destFile);
    }

    @Override
    public void chmod(File file, String permit) {
        LinuxToolsJni linuxTools = new LinuxToolsJni();
        // The permission string goes to the native call as given.
        linuxTools.Chmod(file.getAbsolutePath(), permit);
    }

    @Override
    public long getFreeDiskSpace(Context context) {
        return FileUtils.getDataFreeSpace(context);
    }

    @Override
    public boolean clearDirectory(File file) throws IllegalArgumentException, IOException {
        FileUtils.cleanDirectory(file);
        // True whenever cleanDirectory returns; failures show up as the declared exceptions
        // instead.
        return true;
    }

    @Override
    public byte[] compress(byte[] data) {
        // A null input gives null without calling ZipUtils; otherwise the whole array is
        // compressed.
        return (null == data ? null : ZipUtils.compress(data, data.length));
    }

    @Override
    public byte[] decompress(byte[] compressData) {
        return ZipUtils.decompress(compressData);
    }

    @Override
    public String encodeBase64(byte[] byteData) {
        return Base64.encode(byteData);
    }

    @Override
    public String encryptToBase64(byte[] key, byte[] clearData) {
        // A new coder is built from the key on every call, so no coder state carries over between
        // calls.
        TEACoding teaCoding = new TEACoding(key);
        return teaCoding.encode2HexBase64(clearData);
    }

    @Override
    public String urlDecode(String urlString) {
        return UrlUtils.decode(urlString);
    }

    @Override
    public Signature[] getSignatures(String packageName) {
        return SignatureUtil.collectCertificates(packageName);
    }

    @Override
    public int getGameEnv() {
        // Gives 0 when the setting was never stored.
        return SettingPreferences.getInstance().getInt("key_game_env", 0);
    }
    
    @Override
    public Context getAppContext()
    {
        return ContextHolder.getAppContext();
    }
    
    @Override
    public String getAppVersion()
    {
        return AppVersionUtils.getAppVersion();
    }
    
    @Override
    public Signature getAppSignature()
    {
        return PluginUtils.getHostSignature();
    }
    
    @Override
    public boolean isDebugMode()
    {
        // Always false.
        return false;
    }
    
    @Override
    public String getQUA()
    {
        return com.tencent.mtt.base.wup.WupManager.getInstance().getQUA();
    }
    
    /**
     * The device id the host gives every request (its GUID).
     */
    public String getQimei()
    {
        return com.tencent.mtt.base.wup.WupManager.getInstance().getGUID();
    }
    
    @Override
    public void reportUserBehavior(String message)
    {
        Context context = getAppContext();
        // Without an app context the message is dropped silently.
        if (context != null)
            QBServiceProxy.getInstance(context).userBehaviorStatistics(
                    message);
    }
    
    @Override
    public void reportDebugEvent(String eventId, List<IStatistics.StatParam> params, boolean isAtOnce)
    {
        Map<String, String> paramMap = new HashMap<String, String>();
        // params must not be null. Null entries and entries with an empty key or value are
        // skipped, and a repeated key keeps its last value: [(a,1),(b,""),(a,2)] sends {a=2}.
        for (IStatistics.StatParam item : params) {
            if (item != null && !TextUtils.isEmpty(item.key)
                    && !TextUtils.isEmpty(item.value)) {
                paramMap.put(item.key, item.value);
            }
        }
        
        // The same filtered map goes to both the host service and the debug reporter.
        QBServiceProxy.getInstance(ContextHolder.getAppContext()).statDebugEvent(eventId, paramMap);
        DebugStatReporter.getInstance().report(eventId, paramMap);
    
    }

    @Override
    public void reportGameStart(JSONObject gameInfo, JSONObject gameEngineInfo) {
        // Stays empty when gameInfo is null or building the JSON fails, and the empty string is
        // still reported.
        String info = "";
        if (gameInfo != null) {
            try {
                JSONObject gameStartInfo = new JSONObject();
                // opt gives null for a missing key, and org.json's put with a null value stores
                // nothing, so absent fields are left out. For example,
                // {"gameId":"g1","engineName":"e"} yields
                // {"gameId":"g1","gameEngineName":"e","gameDuration":0}.
                gameStartInfo.put("gameId", gameInfo.opt("gameId"));
                gameStartInfo.put("gameName", gameInfo.opt("gameName"));
                gameStartInfo.put("gameEngineName", gameInfo.opt("engineName"));
                gameStartInfo.put("gameRunUrl", gameInfo.opt("runUrl"));
                gameStartInfo.put("gameDuration", 0);
                if (gameEngineInfo != null) {
                    gameStartInfo.put("gameEngineDetails", gameEngineInfo);
                }
                info = gameStartInfo.toString();
            } catch (JSONException e) {
            }
        }
        GameStatReporter.getInstance().reportGameStart(info);
    }
}
