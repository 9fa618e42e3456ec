/*
 * Stand-in for the browser host's function window (window 0x89, the game login window): builds the
 * plug-in's window, starts its business, shows its content and hands it the back key.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.game.outhost.QBGamePlayerFakeActivityManager;

public class FunctionWindowActivity extends Activity implements FunctionWindowHost {
    private FunctionWindow window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = QBGamePlayerFakeActivityManager.getInstance().createQBGameInputLoginWindow(this, this);
        window.startBusiness();
    }

    public void setWindowParams(FunctionWindowInfo.Params params, FunctionWindowInfo.Params landscapeParams) {
        setTitle(params.title);
    }

    public Bundle getExtras() {
        return getIntent().getExtras();
    }

    public void closeWindow(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    public void setContent(View view) {
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        if (!window.onBackPressed(0)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        window.onDestroy();
        super.onDestroy();
    }
}
