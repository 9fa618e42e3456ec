/*
 * URL-encodes query values as UTF-8, so spaces become plus signs.
 */
package com.tencent.mtt.game.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {
    /**
     * URL-encodes a query value as UTF-8.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached.
            return value;
        }
    }
}
