/*
 * Stand-in for the browser host's function window: a page the host window shows and drives.
 */
package com.tencent.mtt.base.functionwindow;

public interface FunctionWindow {
    boolean onBackPressed(int source);

    void onDestroy();

    void startBusiness();
}
