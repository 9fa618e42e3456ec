/*
 * Stand-in for the browser host's function window host: what a function window asks of the window
 * that holds it.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface FunctionWindowHost {
    void setWindowParams(FunctionWindowInfo.Params params, FunctionWindowInfo.Params landscapeParams);

    Bundle getExtras();

    void closeWindow(int resultCode, Intent data);

    void setContent(View view);
}
