/*
 * Stand-in for the payment CGI server (billing service): a small HTTP server on loopback that
 * answers createOrder, userCancelOrder and receiveDeductConfirm. Every deduct answers not paid
 * unless a test calls setPaid(true).
 */
package com.tencent.mtt.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServer implements HttpHandler {
    /** The setting that GameHttpsRequest reads the pay server's address from. */
    public static final String PROPERTY = "game.pay.url";

    /** The functions called, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Integer> savings = new HashMap<String, Integer>();
    private final HttpServer server;
    private volatile boolean paid;
    private int orders;

    /** Starts on a free loopback port and points the pay server setting at it. */
    public static BillingServer start() throws Exception {
        return new BillingServer();
    }

    private BillingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty(PROPERTY, "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/");
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            calls.add(request.optString("func"));
            byte[] reply = new JSONObject().put("rsp", answer(request.optString("func"),
                    request.optJSONObject("data"))).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        }
        exchange.close();
    }

    /**
     * createOrder gives an order number; the order's sCustomMeta may ask, as JSON, for coupons
     * ("coupons": their values) and for the cashier ("cashier": true).
     */
    private synchronized JSONObject answer(String func, JSONObject data) throws Exception {
        JSONObject rsp = new JSONObject().put("iResult", 0).put("sErrMsg", "");
        if ("createOrder".equals(func)) {
            String orderNo = "order" + (++orders);
            JSONObject meta;
            try {
                meta = new JSONObject(data.optString("sCustomMeta"));
            } catch (JSONException e) {
                meta = new JSONObject();
            }
            JSONArray values = meta.optJSONArray("coupons");
            JSONArray coupons = new JSONArray();
            for (int i = 0; values != null && i < values.length(); i++) {
                String id = orderNo + "-coupon" + i;
                savings.put(id, values.getInt(i));
                coupons.put(new JSONObject().put("sCouponId", id).put("iValue", values.getInt(i)));
            }
            rsp.put("sOrderNo", orderNo).put("vCoupon", coupons)
                    .put("bNeedCashier", meta.optBoolean("cashier"));
        } else if ("receiveDeductConfirm".equals(func)) {
            if (!paid) {
                return rsp.put("iResult", 1).put("sErrMsg", "not paid");
            }
            JSONArray used = data.optJSONArray("vPaymentCoupon");
            Integer saved = used == null ? null : savings.get(used.optString(0));
            rsp.put("iRealSaveNum", saved == null ? 0 : saved);
        } else if (!"userCancelOrder".equals(func)) {
            rsp.put("iResult", -1).put("sErrMsg", "unknown function");
        }
        return rsp;
    }
}
