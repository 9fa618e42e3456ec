/*
 * Drives one login of type 1 or 2 through BaseLoginController and turns account changes, commands
 * and back actions into a LoginResult. In default mode, startLogin installs an init listener and
 * calls prepare, and that listener then starts the login. In INTERNAL_LOGIN_PAGE mode, the owning
 * window installs its own listener and shows a panel. An account update is checked on a worker
 * thread, and each result is delivered on the main thread, followed by release().
 */
package com.tencent.mtt.game.outhost;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.tencent.mtt.BridgeActivityListener;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.res.ResUtils;
import com.tencent.mtt.browser.account.AccountNotifier;
import com.tencent.mtt.browser.account.AccountService;
import com.tencent.mtt.browser.account.BaseLoginController;
import com.tencent.mtt.browser.account.LoginListeners;
import com.tencent.mtt.game.outhost.bridge.LoginResult;

/**
 * 游戏登录控制器：发起QQ(类型1)或微信(类型2)登录，并通过回调返回登录结果
 */
public class NormalLoginController extends BaseLoginController implements AccountNotifier.Listener,BridgeActivityListener, LoginCallback{
    public static final String TAG =NormalLoginController.class.getSimpleName();

    public static final int INTERNAL_LOGIN_PAGE = 1;
    /**
     * Lifecycle: 1 at first, 2 once onLoginStarted fires, and 3 after the next onResumeState.
     */
    private int  state = 1;
    private int mode = 0;
    private long startTime = -1;
    private  Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set after a type-2 login is launched; the next resume while state is 2 logs out before
     * rechecking.
     */
    boolean pendingLogout;
    AccountInfo accountInfo;
    boolean closedByUser;
    int loginType;
    ValueCallback<LoginResult> callback;

    public NormalLoginController(Context context) {
        super(context);
    }
    public NormalLoginController(Context context, int mode) {
        this(context);
        this.mode = mode;
    }
    /**
     * Used by deliverResult so that callbacks and release() run on the main thread, whatever
     * thread produced the result.
     */
    private void postToMain(Runnable r){
        if(mainHandler!=null){
            mainHandler.post(r);
        }
    }

    private LoadingDialog loadingDialog;
    protected void showLoadingDialog(){
        // Creates and shows a dialog only when none is held. dismissLoadingDialog clears the
        // field, so the next call builds a fresh dialog.
        if(loadingDialog==null){
            loadingDialog = new LoadingDialog(context){
                @Override
                public boolean onKeyUp(int keyCode, KeyEvent event) {
                    boolean ret = super.onKeyUp(keyCode, event);
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        // Marks the abort as user-driven, so that in internal mode onBackAction
                        // skips its cancelled result once.
                        closedByUser = true;
                        abortLogin();
                    }
                    return ret;
                }
            };
            loadingDialog.setLoadingText(loadingTip);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog(){
        try{
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }catch (Exception e){

        }finally {
            // Cleared in finally, so even a failed dismiss lets showLoadingDialog create a new
            // dialog.
            loadingDialog = null;
        }
    }


    @Override
    public void onResumeState(){
        if(state == 2){
            if(pendingLogout){
                pendingLogout = false;
                AccountService.getInstance().logout();
            }
            // The account state is rechecked only when resuming from state 2, after a login was
            // launched.
            checkLoginState();
        }
        state = 3;
    }



    public void setStatus(int i) {

    }

    @Override
    public void startLogin(int loginType, ValueCallback<LoginResult> callback) {
        this.loginType = loginType;
        // Type 2 uses channel 4; any other type, including an unknown one, uses channel 3.
        if(this.loginType == 2){
            setLoginChannel(4);
        }else{
            setLoginChannel(3);
        }
        this.callback = callback;
        setAccountListener(this);
        setErrorListener(new LoginListeners.ErrorListener() {
            public void onError() {
                deliverResult(LoginResult.error(0));
            }
        });
        // In internal mode, prepare is left to the caller, who must set initListener first;
        // GameLoginWindow does so after this call.
        if(mode != INTERNAL_LOGIN_PAGE){
            initListener = new LoginListeners.InitListener() {
                public void onInitSuccess() {
                    if(loginType == 2){
                        NormalLoginController.this.loginByWx();
                        pendingLogout = true;
                    }else if(loginType == 1){
                        if(canLoginByQQ()){
                            loginByQQ();
                        }
                    }else{
                        deliverResult(LoginResult.error(0));
                    }
                }

                public void onInitFailed() {
                    deliverResult(LoginResult.error(0));
                }
            };
            prepare();
        }
    }

    public void deliverResult(final LoginResult result){
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The callback may be null; release() runs either way.
                if(callback!=null){
                    callback.onReceiveValue(result);
                }
                release();
            }
        });
    }



    public void onDataChanged(String key, Object value) {
        if(value instanceof AccountInfo){
            accountInfo = (AccountInfo) value;
            // Proceeds only when switchState((byte)2) returns true. The account check and the
            // result building run on a new thread, off the caller's thread.
            if(switchState((byte)2)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(handleAccountCheck(accountInfo)){
                            switchState((byte)3);
                            // For type 2 the result carries openid and access_token, and for type
                            // 1 it carries qq and skey; both add nickName, iconUrl and qbId. Any
                            // other type, or a failed check, gives error(0).
                            if(loginType == 2){
                                LoginResult result = LoginResult.successByType2(accountInfo.openid,
                                        accountInfo.access_token,
                                        accountInfo.nickName,
                                        accountInfo.iconUrl);
                                result.setQbid(accountInfo.qbId);
                                deliverResult(result);
                            }else if(loginType == 1){
                                LoginResult result = LoginResult.successByType1(
                                        accountInfo.qq,
                                        accountInfo.skey,
                                        accountInfo.nickName,
                                        accountInfo.iconUrl
                                );

                                result.setQbid(accountInfo.qbId);
                                deliverResult(result);
                            }else{
                                deliverResult(LoginResult.error(0));
                            }
                        }else{
                            deliverResult(LoginResult.error(0));
                        }
                    }
                }, "QBGameNormalLoginController").start();
            }
        }
    }

    @Override
    public boolean handleAccountCheck(Object tag) {
        return super.handleAccountCheck(tag);
    }

    @Override
    public void onLoginStarted() {
        state = 2;
    }
    @Override
    public void onCommand(String namespace, int methodId, Bundle args) {
        super.onCommand(namespace, methodId, args);
        switch (methodId){
            // This one method id reports a user cancel. Every other id is reported as an error in
            // default mode and ignored in internal mode.
            case -7643123:{
                deliverResult(LoginResult.cancelled());
                break;
            }
            default:{
                if(mode != INTERNAL_LOGIN_PAGE){
                    deliverResult(LoginResult.error(0));
                }
            }
        }
    }
    public void onClose() {
        dismissLoadingDialog();
    }

    @Override
    public void onBackAction() {
        super.onBackAction();
        // Consumes one closedByUser flag set by the loading dialog's back key. Any other back
        // action, in either mode, reports cancelled.
        if(mode == INTERNAL_LOGIN_PAGE && closedByUser){
            closedByUser = false;
        }else{
            deliverResult(LoginResult.cancelled());
        }
    }

    public void onHidden() {

    }

    public void onShown() {

    }

    public void onRefresh() {

    }

    /**
     * 加载框显示时更新其提示文字
     */
    public void updateLoadingText(){
        // Changes the text only while the dialog is showing. Nothing is kept for later shows,
        // which use loadingTip.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.setLoadingText(ResUtils.getString(2131493796));
        }
    }

}
