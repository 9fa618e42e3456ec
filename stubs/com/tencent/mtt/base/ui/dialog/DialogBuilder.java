/*
 * Stand-in for the browser host's dialog builder: a title, a message and buttons in a BrowserDialog.
 * Button view ids: 100 the positive button, 101 the negative one.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogBuilder {
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private boolean cancelable = true;
    private View.OnClickListener buttonListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The style (a host button look) is not shown differently here. */
    public void setPositiveButton(String text, int style) {
        positiveText = text;
    }

    public void setNegativeButton(String text, int style) {
        negativeText = text;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }

    public BrowserDialog create(Context context) {
        final BrowserDialog dialog = new BrowserDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (title != null)
            dialog.setTitle(title);
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        if (positiveText != null)
            addButton(dialog, layout, 100, positiveText);
        if (negativeText != null)
            addButton(dialog, layout, 101, negativeText);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private void addButton(final BrowserDialog dialog, LinearLayout layout, int id, String text) {
        Button button = new Button(dialog.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null)
                    buttonListener.onClick(v);
                if (dialog.autoDismiss)
                    dialog.dismiss();
            }
        });
        layout.addView(button);
    }
}
