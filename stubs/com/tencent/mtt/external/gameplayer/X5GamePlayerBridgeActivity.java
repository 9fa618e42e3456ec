/*
 * Stand-in for the browser host's bridge activity: it sets up the host's game API once, hands its
 * launch intent and lifecycle to the plug-in's bridge activity body and tells its listener when it
 * resumes.
 */
package com.tencent.mtt.external.gameplayer;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.BridgeActivityListener;
import com.tencent.mtt.external.gameplayer.inhost.IQBGamePlayerFakeBrigeAcitivity;
import com.tencent.mtt.game.outhost.QBGamePlayerFakeActivityManager;

public class X5GamePlayerBridgeActivity extends Activity {
    private IQBGamePlayerFakeBrigeAcitivity delegate;
    private BridgeActivityListener listener;

    public void setListener(BridgeActivityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        X5GameHost.init(this);
        delegate = QBGamePlayerFakeActivityManager.getInstance().createQBPlayerFakeBrigeActivity(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        delegate.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
        if (listener != null) {
            listener.onResumeState();
        }
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }
}
