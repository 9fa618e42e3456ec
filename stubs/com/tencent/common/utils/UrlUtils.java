/*
 * Stand-in for the browser host's UrlUtils: URL decoding with java.net.URLDecoder (UTF-8).
 */
package com.tencent.common.utils;

import java.net.URLDecoder;

public class UrlUtils {
    /** The decoded text; text that is not validly encoded comes back unchanged. */
    public static String decode(String url) {
        if (url == null)
            return null;
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
