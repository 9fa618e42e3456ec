/*
 * Stand-in for the browser host's dialog: an Android dialog that can close itself after a button click.
 */
package com.tencent.mtt.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class BrowserDialog extends Dialog {
    boolean autoDismiss;

    BrowserDialog(Context context) {
        super(context);
    }

    /** When set, a button click closes the dialog after its listener ran. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }
}
