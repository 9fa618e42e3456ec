package com.tencent.mtt.game.internal.payment;

/**
 * The user's choice in the cashier.
 */
public interface PayDialogListener {
    /** isSelected: pay using the coupon; otherwise pay without one (coupon is then null). */
    void onCouponSelected(boolean isSelected, Coupon coupon);

    /** The user closed the cashier without paying. */
    void onConfirm();
}
