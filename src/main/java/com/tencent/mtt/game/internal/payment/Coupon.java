package com.tencent.mtt.game.internal.payment;

/**
 * A coupon the pay server offers with an order: its id and the amount it saves.
 */
public class Coupon {
    public String id;
    /**
     * Taken from the server's iValue; the cashier shows it in the coupon's button.
     */
    public int value;

    public Coupon(String id, int value) {
        this.id = id;
        this.value = value;
    }
}
