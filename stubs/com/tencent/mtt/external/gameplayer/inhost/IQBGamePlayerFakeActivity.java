/*
 * Stand-in for the browser host's interface of the player activity's body: the lifecycle its
 * player activity hands on.
 */
package com.tencent.mtt.external.gameplayer.inhost;

import android.os.Bundle;

public interface IQBGamePlayerFakeActivity {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
