/*
 * Stand-in for the browser host's network environment set-up before a request; the JDK needs none.
 */
package com.tencent.mtt.base.network;

public class NetworkEnv {
    public static void prepare() {
    }
}
