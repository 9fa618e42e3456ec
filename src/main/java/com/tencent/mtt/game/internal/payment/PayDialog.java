/*
 * Builds a dimmed full-size overlay holding a white vertical panel in the constructor, fills the
 * panel in show, and puts the overlay on screen in attachTo, so nothing appears until attachTo has
 * added it to a decor view. Every button first removes the overlay and then calls the listener
 * once, so the listener never runs with the panel still showing.
 */
package com.tencent.mtt.game.internal.payment;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.external.R;

/**
 * The cashier: a panel over the activity showing the order and its coupons. The user pays with a
 * coupon, pays without one, or closes it; each choice removes the panel and goes to the listener.
 */
public class PayDialog {
    private final Activity activity;
    private final PayDialogListener listener;
    private final FrameLayout overlay;
    private final LinearLayout panel;

    public PayDialog(Activity activity, PayDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
        overlay = new FrameLayout(activity);
        // Translucent black dims the game behind the panel.
        overlay.setBackgroundColor(0x99000000);
        // Touches outside the panel must not reach the game below.
        overlay.setClickable(true);
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(32, 32, 32, 32);
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(PayOrder order, String payInfo) {
        // Each call appends to the panel, so a second call would list the order and all buttons
        // twice.
        addText(activity.getString(R.string.game_pay_order, order.gameName, order.orderNo));
        addText(payInfo);
        // hasCoupon is false when the reply had no coupons, so the loop never sees a null list.
        if (order.hasCoupon()) {
            for (final Coupon coupon : order.coupons) {
                // Each coupon button reports true with its own coupon; a coupon worth 5 gets the
                // coupon label formatted with 5.
                addButton(activity.getString(R.string.game_pay_use_coupon, coupon.value), true, coupon);
            }
        }
        // Reports false with a null coupon.
        addButton(activity.getString(R.string.game_pay_without_coupon), false, null);
        Button close = addButton(activity.getString(R.string.game_pay_close), false, null);
        // Replaces the listener that addButton gave, so closing calls onConfirm and never
        // onCouponSelected.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
    }

    public void attachTo(FrameLayout decorView) {
        decorView.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addText(String text) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        panel.addView(view);
    }

    private Button addButton(String text, final boolean isSelected, final Coupon coupon) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCouponSelected(isSelected, coupon);
            }
        });
        panel.addView(button);
        return button;
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        // A null parent means the overlay was never attached or is already removed; the listener
        // is called either way.
        if (parent != null) {
            parent.removeView(overlay);
        }
    }
}
