/*
 * A two-button dialog. OverlayHelper sets its title, message, confirm and cancel buttons with
 * their listeners, then calls show.
 */
package com.tencent.mtt.game.base.api;

import android.content.DialogInterface;

public interface IGameDialog
{
    void show();

    void setMessage(String message);

    void setCancelButton(String title, DialogInterface.OnClickListener cancelListener);

    void setConfirmButton(String title, DialogInterface.OnClickListener confirmListener);

    void setTitle(String title);
}
