/*
 * Wraps the host's dialog builder as a dialog for game code. Callers set the title, message and
 * buttons on the builder, then show() creates and displays the dialog. Button clicks come back
 * through one view listener, which maps the clicked id to the stored confirm or cancel listener.
 * Text and buttons must be set before show(), because show() is where the dialog is built from the
 * builder. The listener fields, by contrast, are read only at click time.
 */
package com.tencent.mtt.game.base.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.mtt.base.ui.dialog.BrowserDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.game.base.api.IGameDialog;

public class GameDialog implements IGameDialog
{
    private Context context;
    
    private DialogBuilder dialog;
    
    /**
     * Read at click time; while null, a click on that button calls nothing.
     */
    DialogInterface.OnClickListener confirmListener;
    DialogInterface.OnClickListener cancelListener;
    
    public GameDialog(Context context)
    {
        this.context = context;
        dialog = new DialogBuilder();
    }
    
    @Override
    public void show()
    {
        if (dialog != null) {
            dialog.setCancelable(false);
            // One listener serves both buttons. The DialogInterface argument is always passed as
            // null, so listeners must not rely on it; they receive the button id as "which".
            dialog.setButtonClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // button ids: 100 = confirm, 101 = cancel
                    if (v.getId() == 100
                            && confirmListener != null) {
                        confirmListener.onClick(null, 100);
                    } else if (v.getId() == 101
                            && cancelListener != null) {
                        cancelListener.onClick(null, 101);
                    }
                    
                }
            });
            // The dialog is created from the builder's current state on every show(), so settings
            // made after this call do not reach a dialog already shown.
            BrowserDialog dlg = dialog.create(context);
            if (dlg != null) {
                dlg.setAutoDismiss(true);
                dlg.show();
            }
        }
    }
    
    @Override
    public void setMessage(String message)
    {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }
    
    @Override
    public void setCancelButton(String title, DialogInterface.OnClickListener cancelListener)
    {
        this.cancelListener = cancelListener;
        if (dialog != null) {
            dialog.setNegativeButton(title, 3);
        }
    }

    @Override
    public void setConfirmButton(String title, DialogInterface.OnClickListener confirmListener)
    {
        this.confirmListener = confirmListener;
        if (dialog != null) {
            dialog.setPositiveButton(title, 1);
        }
    }

    @Override
    public void setTitle(String title) {
        if (dialog != null)
            dialog.setTitle(title);
    }
}
