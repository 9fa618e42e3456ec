/*
 * Stand-in for the browser host's interface of the bridge activity's body: the lifecycle its
 * bridge activity hands on.
 */
package com.tencent.mtt.external.gameplayer.inhost;

import android.os.Bundle;

public interface IQBGamePlayerFakeBrigeAcitivity {
    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onResume();

    void onDestroy();
}
