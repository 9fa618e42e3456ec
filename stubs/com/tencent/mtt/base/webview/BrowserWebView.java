/*
 * Stand-in for the browser host's web view: Android's WebView, passing its page events to a BrowserWebViewClient.
 */
package com.tencent.mtt.base.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserWebView extends WebView {
    public BrowserWebView(Context context) {
        super(context);
    }

    public void setWebViewClient(final BrowserWebViewClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(BrowserWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(BrowserWebView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(BrowserWebView.this, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrl(BrowserWebView.this, url);
            }
        });
    }
}
