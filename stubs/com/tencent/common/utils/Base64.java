/*
 * Stand-in for the browser host's Base64: android.util.Base64 without line breaks.
 */
package com.tencent.common.utils;

public class Base64 {
    public static String encode(byte[] data) {
        return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
