/*
 * Stand-in for the browser host's sign-in controller (a sign-in service): prepare() reports to the
 * init listener, a login shows the loading hooks and, a moment later, signs in through AccountService
 * on the main thread, and the account reaches the account listener.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.utils.PackageUtils;

public abstract class BaseLoginController {
    static final String KEY_ACCOUNT = "account";
    static final long SIGN_IN_MILLIS = 500;

    protected Context context;
    protected String loadingTip;
    public LoginListeners.InitListener initListener;
    private int loginChannel;
    private AccountNotifier.Listener accountListener;
    private LoginListeners.ErrorListener errorListener;
    private byte state;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable signIn;

    public BaseLoginController(Context context) {
        this.context = context;
    }

    public void setLoginChannel(int channel) {
        loginChannel = channel;
    }

    public void setAccountListener(AccountNotifier.Listener listener) {
        accountListener = listener;
    }

    public void setErrorListener(LoginListeners.ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * The sign-in needs a context; without one its init fails.
     */
    public void prepare() {
        if (initListener == null) {
            return;
        }
        if (context != null) {
            initListener.onInitSuccess();
        } else {
            initListener.onInitFailed();
        }
    }

    public boolean canLoginByQQ() {
        return PackageUtils.getPackageInfo("com.tencent.mobileqq", context) != null;
    }

    public void loginByQQ() {
        startSignIn();
    }

    public void loginByWx() {
        startSignIn();
    }

    private void startSignIn() {
        onLoginStarted();
        showLoadingDialog();
        signIn = new Runnable() {
            public void run() {
                signIn = null;
                updateLoadingText();
                AccountInfo info = AccountService.getInstance().login(loginChannel);
                if (accountListener != null) {
                    accountListener.onDataChanged(KEY_ACCOUNT, info);
                }
            }
        };
        // The round trip to the sign-in app takes a moment.
        handler.postDelayed(signIn, SIGN_IN_MILLIS);
    }

    /**
     * Hands the signed-in account on; with none and no sign-in under way, the login failed.
     */
    public void checkLoginState() {
        AccountInfo info = AccountService.getInstance().getAccount();
        if (info != null && accountListener != null) {
            accountListener.onDataChanged(KEY_ACCOUNT, info);
        } else if (info == null && signIn == null && errorListener != null) {
            errorListener.onError();
        }
    }

    /**
     * Only a change of state returns true.
     */
    public synchronized boolean switchState(byte newState) {
        if (state == newState) {
            return false;
        }
        state = newState;
        return true;
    }

    public boolean handleAccountCheck(Object tag) {
        if (!(tag instanceof AccountInfo)) {
            return false;
        }
        AccountInfo info = (AccountInfo) tag;
        return !TextUtils.isEmpty(info.skey) || !TextUtils.isEmpty(info.access_token);
    }

    public void abortLogin() {
        onBackAction();
    }

    /**
     * Stops a sign-in under way and closes the loading dialog.
     */
    public void onBackAction() {
        stopSignIn();
        dismissLoadingDialog();
    }

    private void stopSignIn() {
        if (signIn != null) {
            handler.removeCallbacks(signIn);
            signIn = null;
        }
    }

    public void onCommand(String namespace, int methodId, Bundle args) {
    }

    public void release() {
        stopSignIn();
        accountListener = null;
        errorListener = null;
        initListener = null;
        switchState((byte) 0);
        onClose();
    }

    protected void onLoginStarted() {
    }

    protected void showLoadingDialog() {
    }

    public void dismissLoadingDialog() {
    }

    public void updateLoadingText() {
    }

    public void onClose() {
    }
}
