/*
 * Routes a login request either to an in-app login window or straight to a NormalLoginController.
 * A type-1 login on a device that fails isQQLoginSupported parks its callback in a static map
 * under a numeric id and opens window 0x89, which GameLoginWindow reads back and claims. All other
 * requests run the controller directly.
 */
package com.tencent.mtt.game.outhost;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mtt.BridgeActivityListener;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.external.gameplayer.X5GamePlayerBridgeActivity;
import com.tencent.mtt.game.outhost.bridge.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class LoginLauncher {
    /**
     * Starts at 100 and only grows, so id 0, which GameLoginWindow reads as no callback, is never
     * issued.
     */
    private static int nextCallbackId = 100;
    private static Map<Integer,ValueCallback<LoginResult>> pendingCallbacks = new HashMap<Integer, ValueCallback<LoginResult>>();
    private synchronized static int registerCallback(ValueCallback<LoginResult> callback){
        int savedId = nextCallbackId;
        pendingCallbacks.put(savedId, callback);
        nextCallbackId++;
        return savedId;
    }

    /**
     * Returns null for an unknown or already-taken id; the removal makes each callback single-use.
     */
    public synchronized static ValueCallback<LoginResult> takeCallback(int id){
        ValueCallback<LoginResult> ret = null;
        if(pendingCallbacks.containsKey(id)){
            ret = pendingCallbacks.get(id);
            pendingCallbacks.remove(id);
        }
        return ret;
    }
    public static void login(Context context, int loginType, ValueCallback<LoginResult> callback){
        if(loginType == 1 && !isQQLoginSupported(context)){
            Bundle args = new Bundle();
            args.putInt("com.tencent.mtt.game.EXTRA_CALLBACK_IDX", registerCallback(callback));
            args.putInt("com.tencent.mtt.game.EXTRA_LOGIN_TYPE", loginType);
            FunctionWindowManager.getInstance().openWindow(
                    0x89,
                    args, 0);
        }else{
            LoginCallback controller = new NormalLoginController(context);
            // Registering the controller as the bridge activity's listener lets that activity pass
            // its events to the controller.
            if(context!=null && context instanceof X5GamePlayerBridgeActivity){
                ((X5GamePlayerBridgeActivity) context).setListener((BridgeActivityListener)controller);
            }
            controller.startLogin(loginType, callback);
        }
    }


    public static boolean isQQLoginSupported(Context context){
        boolean ret = false;
        // Returns false for a null context, when FunctionWindowManager reports it is restricted,
        // or when the package is not installed.
        if(context!=null && !FunctionWindowManager.isRestricted()){
            PackageInfo info = PackageUtils.getPackageInfo("com.tencent.mobileqq", context);

            if(info!=null){
                String minVersion = "4.6.0";
                String versionName = info.versionName;

                // The comparison is lexicographic. "8.2.1" passes here directly, while "10.1.0"
                // fails because '1' sorts before '4'; it then falls to the major-number check
                // below, where 10 passes.
                if(versionName.compareTo(minVersion)>=0){
                    ret = true;

                }else{
                    int firstDot = versionName.indexOf(".");
                    if(firstDot>=0){
                        String majorVersion = versionName.substring(0, firstDot);
                        // A non-numeric major part leaves the result false.
                        try{
                            int intMajorVersion = Integer.parseInt(majorVersion);
                            if(intMajorVersion>=10){
                                ret = true;
                            }
                        }catch (Exception e){

                        }
                    }
                }
            }
        }
        return ret;
    }
}
