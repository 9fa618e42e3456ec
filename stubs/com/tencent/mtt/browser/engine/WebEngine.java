/*
 * Stand-in for the browser host's web engine: stores "set-cookie" values with Android's CookieManager.
 */
package com.tencent.mtt.browser.engine;

import android.webkit.CookieManager;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebEngine {
    private static final WebEngine instance = new WebEngine();

    public static WebEngine getInstance() {
        return instance;
    }

    public void setCookies(URL url, Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("set-cookie".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                for (String cookie : header.getValue())
                    CookieManager.getInstance().setCookie(url.toString(), cookie);
            }
        }
    }
}
