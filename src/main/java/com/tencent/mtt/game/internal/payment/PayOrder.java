package com.tencent.mtt.game.internal.payment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An order created by the pay server, read from its createOrder reply: the order number, the
 * coupons offered (null when none) and whether the user must confirm it in the cashier.
 */
public class PayOrder {
    public String gameName;
    public String orderNo;
    public List<Coupon> coupons;
    private boolean needCashier;

    public PayOrder(String gameName, JSONObject rsp) {
        this.gameName = gameName;
        // optString gives "" for a missing field, so orderNo is never null.
        orderNo = rsp.optString("sOrderNo");
        needCashier = rsp.optBoolean("bNeedCashier");
        JSONArray list = rsp.optJSONArray("vCoupon");
        // An empty array leaves coupons null, the same as no array, so hasCoupon means there is at
        // least one coupon.
        if (list != null && list.length() > 0) {
            coupons = new ArrayList<Coupon>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Missing fields give "" and 0.
                coupons.add(new Coupon(item.optString("sCouponId"), item.optInt("iValue")));
            }
        }
    }

    public boolean needsDialog() {
        return needCashier;
    }

    public boolean hasCoupon() {
        return coupons != null;
    }
}
