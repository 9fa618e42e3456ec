/*
 * Hosts a login panel inside a function window that LoginLauncher opens for type-1 logins it
 * cannot hand off. It reads a callback index and a login type from the window extras, takes the
 * caller's callback out of LoginLauncher, and runs an internal-page NormalLoginController. The
 * panel appears only once the controller's init has finished, by success or failure, and the host
 * has called startBusiness, in either order. Each result is forwarded to the caller's callback and
 * then closes the window.
 */
package com.tencent.mtt.game.outhost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.functionwindow.BaseFunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowInfo;
import com.tencent.mtt.base.res.ResUtils;
import com.tencent.mtt.browser.account.LoginListeners;
import com.tencent.mtt.browser.account.LoginPanel;
import com.tencent.mtt.external.R;
import com.tencent.mtt.game.outhost.bridge.LoginResult;

public class GameLoginWindow  extends BaseFunctionWindow implements FunctionWindow  {

    Context context;
    FunctionWindowHost windowHost;
    NormalLoginController loginController;
    public GameLoginWindow(Context context, FunctionWindowHost windowHost){
        this.context = context;
        this.windowHost = windowHost;
        initWindow();
    }

    private void initWindow(){
        FunctionWindowInfo.Params params = new FunctionWindowInfo.Params();
        params.showMenuButton = false;

        params.title = ResUtils.getString(R.string.game_login_title);
        windowHost.setWindowParams(params, params);
        Bundle bundle = windowHost.getExtras();
        // Index 0 means no callback. LoginLauncher's ids start at 100, so a real registration is
        // never 0.
        int cbIdx = bundle.getInt("com.tencent.mtt.game.EXTRA_CALLBACK_IDX", 0);
        final int loginType = bundle.getInt("com.tencent.mtt.game.EXTRA_LOGIN_TYPE", 1);
        ValueCallback <LoginResult> cb = null;
        if(cbIdx!=0){
            // takeCallback removes the entry, so a callback can be claimed only once; a second
            // window with the same index gets null.
            cb = LoginLauncher.takeCallback(cbIdx);
        }
        loginController = new NormalLoginController(context, NormalLoginController.INTERNAL_LOGIN_PAGE);
        final ValueCallback <LoginResult> savedCallback = cb;
        // In internal-page mode, startLogin only records the type and callback and skips prepare.
        // That is why the initListener below can still be assigned before prepare runs.
        loginController.startLogin(loginType, new ValueCallback<LoginResult>() {
            @Override
            public void onReceiveValue(LoginResult result) {
                if(savedCallback!=null){
                    savedCallback.onReceiveValue(result);
                }
                windowHost.closeWindow(0, null);
            }
        });
        loginController.initListener = new LoginListeners.InitListener() {
            public void onInitSuccess() {
                // Init failure also opens the panel, so the panel appears either way.
                loginReady = true;
                if(businessStarted){
                    showLoginPanel();
                }

            }

            public void onInitFailed() {
                loginReady = true;
                if(businessStarted){
                    showLoginPanel();
                }
            }
        };
        loginController.prepare();
    }

    boolean loginReady;
    boolean businessStarted;
    private boolean panelCreated;
    private LoginPanel loginPanel;

    /**
     * Synchronized together with the panelCreated flag, so the two triggers (init completion and
     * startBusiness) create at most one panel.
     */
    synchronized void showLoginPanel(){
        if(panelCreated){
            return;
        }
        panelCreated = true;
        loginPanel = new LoginPanel(context, loginController){
           private void openUrl(String url){
               Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW_IN_CURRENT");
               intent.setData(Uri.parse(url));
               // Starting an activity from a Context that may not be an Activity requires
               // FLAG_ACTIVITY_NEW_TASK.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.setPackage("com.tencent.mttkankan");
               GameLoginWindow.this.context.startActivity(intent);
           }
            @Override
            public void onClick(View view) {
                if(view.getId()==10000001){
                    openUrl(ResUtils.getString(R.string.game_login_agreement_url));
                    // In internal mode with closedByUser unset, onBackAction delivers a cancelled
                    // result. Its callback then closes this window after the link opens.
                    loginController.onBackAction();
                }else if(view.getId()==10000002){
                    openUrl(ResUtils.getString(R.string.game_login_privacy_url));
                    loginController.onBackAction();
                }else{
                    super.onClick(view);
                }
            }
        };
        windowHost.setContent(loginPanel);
    }

    public boolean enableMenu() {
        return false;
    }

    public int getWindowId() {
        // Must match the window id that LoginLauncher passes to openWindow.
        return 0x89;
    }

    public boolean onBackPressed(int source) {
        if(loginController!=null){
            loginController.onBackAction();
        }
        if(loginPanel!=null){
            loginPanel.dismiss();
        }
        // Returning true marks back as handled; the cancelled result from onBackAction is what
        // closes the window.
        return true;
    }

    public void onStart(boolean isSwitch) {

    }

    public void onStop(boolean isSwitch) {

    }

    public void onDestroy() {

    }

    public void startBusiness() {
        businessStarted = true;
        if(loginReady){
            showLoginPanel();
        }
    }

    public void onRequestResult(int requestCode, int resultCode, Intent ret) {

    }

    public void onReceiveInfo(Bundle bundle) {

    }

}
