/*
 * Stand-in for the browser host's web view client: page events of a BrowserWebView, none handled by default.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;

public class BrowserWebViewClient {
    public void onReceivedError(BrowserWebView view, int errorCode, String description, String failingUrl) {
    }

    public void onPageStarted(BrowserWebView view, String url, Bitmap favicon) {
    }

    /** True when the client handles the URL itself, so the view does not load it. */
    public boolean shouldOverrideUrl(BrowserWebView view, String url) {
        return false;
    }

    public void onPageFinished(BrowserWebView view, String url) {
    }
}
