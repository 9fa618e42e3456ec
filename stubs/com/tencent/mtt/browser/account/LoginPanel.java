/*
 * Stand-in for the browser host's login panel: a messenger login button and the agreement (id 10000001)
 * and privacy (id 10000002) links.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginPanel extends LinearLayout implements View.OnClickListener {
    private final BaseLoginController controller;
    private final Button loginButton;

    public LoginPanel(Context context, BaseLoginController controller) {
        super(context);
        this.controller = controller;
        setOrientation(VERTICAL);
        loginButton = new Button(context);
        loginButton.setText("Log in");
        addLink(loginButton, View.NO_ID);
        addLink(new TextView(context), 10000001).setText("User agreement");
        addLink(new TextView(context), 10000002).setText("Privacy policy");
    }

    private TextView addLink(TextView view, int id) {
        view.setId(id);
        view.setOnClickListener(this);
        addView(view);
        return view;
    }

    public void onClick(View view) {
        if (view == loginButton) {
            controller.loginByQQ();
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
