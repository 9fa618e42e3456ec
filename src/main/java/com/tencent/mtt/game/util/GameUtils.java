/*
 * Helpers for the game host. They read a URL query parameter with a case-insensitive fallback,
 * post a short toast on the main thread, set a view background on any API level, test the current
 * thread, derive login and sandbox facts from GameInfo, and merge JSON objects. They also fetch
 * game icons, cached on disk under the data directory in a file named by an MD5 of the URL,
 * downloading over HTTP only when no cached file exists.
 */
package com.tencent.mtt.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.api.GameInfo;
import com.tencent.mtt.game.base.util.GameConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtils
{
    public static final String TAG = GameUtils.class.getSimpleName();

    /**
     * Tries the exact key first, then scans the query names ignoring case and returns the first
     * non-empty value. For example, with a query of ID=5 and key "id", the exact lookup is empty
     * and the scan returns "5". The result is "" rather than null when the URL or key is empty or
     * no match has a value.
     */
    public static String getQueryParam(final String url, final String key)
    {
        String param = "";

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key))
        {
            final Uri url_uri = Uri.parse(url);
            if (url_uri != null)
            {
                param = url_uri.getQueryParameter(key);

                if (!TextUtils.isEmpty(param))
                    return param;

                try
                {
                    Set<String> keys = url_uri.getQueryParameterNames();
                    for (final String key_param : keys)
                    {
                        if (key.equalsIgnoreCase(key_param))
                        {
                            param = url_uri.getQueryParameter(key_param);
                            if (!TextUtils.isEmpty(param))
                                return param;
                        }
                    }
                }
                catch(Throwable ex)
                {

                }
                // getQueryParameter may have left null here, so the result is reset to "".
                param = "";
            }
        }

        return param;
    }

    /**
     * 在主线程弹出短时Toast
     */
    public static void showToast(final Context context, final String msg)
    {
        if ((context == null) || TextUtils.isEmpty(msg))
            return;

        // Posting to the main looper lets callers on any thread show the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setViewBackground(View targetView, Drawable drawable) {
    	if (targetView != null) {
    		// setBackground exists only from API 16 (Jelly Bean), so older devices use
    		// setBackgroundDrawable.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    			targetView.setBackground(drawable);
    		} else {
    			targetView.setBackgroundDrawable(drawable);
    		}
    	}
    }

    /**
     * 判断当前是否在主线程
     */
    public static boolean isMainThread()
    {
        try
        {
            // myLooper is null on a thread without a Looper, which also gives false.
            if (Looper.getMainLooper() == Looper.myLooper())
                return true;
        }
        catch (Exception e)
        {
            return false;
        }
        return false;
    }

    /**
     * 判断是否是QQ登录
     */
    public static boolean isQqUser(GameInfo gameInfo)
    {
        return gameInfo != null && gameInfo.loginType == 1;
    }
    
    /**
     * 是否沙箱环境 (env为1)
     */
    public static boolean isSandbox(GameInfo gameInfo)
    {
        return gameInfo != null && gameInfo.env == 1;
    }

    /**
     * The pay server's service object: the sandbox one for games run in the sandbox.
     */
    public static String getServiceObj(GameInfo gameInfo)
    {
        return isSandbox(gameInfo) ? "gamepay_test" : "gamepay";
    }

    /**
     * 加载游戏图标，同步方法，需要在子线程中调用
     */
    public static Bitmap loadGameIcon(Context context, String url) {
    	Bitmap bitmap = null;
    	
        // This call blocks while it reads a file or opens a network connection. It returns null
        // when the icon directory can't be created, the download fails, or the data can't be
        // decoded.
        File iconDir = new File(GameFactoryImpl.create().createPathProvider(context).getDataDir()+ "game_icon/");
        if (!iconDir.exists()){
        	if (!iconDir.mkdirs()) {
        		return bitmap;
        	}
        	try {
				// The .nomedia marker keeps the media scanner from indexing the icons. It is
				// written only when the directory is first created, and a failed write is ignored.
				new File(iconDir, ".nomedia").createNewFile();
			} catch (IOException e) {
			}
        }
        
        // Naming the file by the MD5 of the URL maps each URL to a single cache file.
        String iconName = GameSystemImpl.getInstance().md5Text(url);
        File iconFile = new File(iconDir, iconName+".ico");
        
        // A cached file is decoded without any age check. If decoding fails, the method returns
        // null and leaves the file in place.
        if(iconFile.exists()){
            try {
            	InputStream fis = new FileInputStream(iconFile);
            	bitmap = BitmapFactory.decodeStream(fis);
            	fis.close();
            } catch (Exception e) {
            	bitmap = null;
            }
        } else {
        	URL myFileUrl = null;  
        	HttpURLConnection conn = null;
            try {  
                // A malformed URL leaves myFileUrl null, so openConnection below throws and the
                // method returns null.
                myFileUrl = new URL(url);  
            } catch (MalformedURLException e1) {  
            	
            }  
            try {  
                conn = (HttpURLConnection) myFileUrl.openConnection();  
                conn.setDoInput(true);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");
                conn.connect();  
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
            	if (conn != null)
            		conn.disconnect();
            	return null;
            } 
            OutputStream fos = null;
            try {  
                // The body has already been read, so the connection is closed before the cache
                // write.
                conn.disconnect(); 
                // A stream BitmapFactory can't decode gives null, which is returned without
                // writing a cache file.
                if (bitmap != null) {
                	fos = new FileOutputStream(iconFile);
                	// The icon is saved as PNG despite the .ico extension. A failed write still
                	// returns the decoded bitmap, and leaves no partial icon behind.
                	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                	fos.flush();
                	fos.close();
                }
            } catch (Exception e) {
            	try {
            		if (fos != null)
            			fos.close();
            	} catch (IOException e2) {
            	}
            	iconFile.delete();
            }
        }
    	
    	return bitmap;
    }
    
    public static String getLoginLabel(GameInfo gameInfo){
    	if(isQqUser(gameInfo)){
    		// QQ users get LOGIN_LABELS[1]. Everyone else, including a null gameInfo, gets
    		// LOGIN_LABELS[0].
    		return GameConstants.LOGIN_LABELS[1];
    	}
    	return GameConstants.LOGIN_LABELS[0];
    }

    /**
     * Copies every key of src into target; a null src or target changes nothing.
     */
    public static void mergeJson(JSONObject target, JSONObject src)
    {
        if (target == null || src == null)
            return;
        Iterator<String> keys = src.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            try
            {
                // Keys already in target are overwritten by src's values. A key whose put throws
                // is skipped, and the remaining keys are still copied.
                target.put(key, src.opt(key));
            }
            catch (JSONException e)
            {
            }
        }
    }

    /**
     * The game-center environment: 0 production, others test.
     */
    public static int getEnvironment()
    {
        return GameSystemImpl.getInstance().getGameEnv();
    }
}
