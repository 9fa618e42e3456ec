/*
 * Adapts the host web view client's callbacks to a game listener. It forwards error, page start,
 * URL override and page finish events, passing the game's IWebView wrapper in place of the host
 * view.
 */
package com.tencent.mtt.game.base.impl;

import android.graphics.Bitmap;

import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.BrowserWebViewClient;
import com.tencent.mtt.game.base.api.IWebView;
import com.tencent.mtt.game.base.api.IWebViewListener;

public class GameWebViewClient extends BrowserWebViewClient {

    private IWebViewListener listener;
    private IWebView webView;
    
    public GameWebViewClient(IWebView webView, IWebViewListener listener)
    {
        this.listener = listener;
        this.webView = webView;
    }
    
    @Override
    public void onReceivedError(BrowserWebView webview, int errorCode, String description, String failingUrl)
    {
        if (listener != null)
            listener.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(BrowserWebView webview, String url, Bitmap bitmap)
    {
        // The bitmap argument is not forwarded.
        if (listener != null)
            listener.onPageStarted(webView, url);
    }
    
    @Override
    public boolean shouldOverrideUrl(BrowserWebView view, String url)
    {
        if (listener != null)
            listener.onOverrideUrlLoading(webView, url);
        
        // Always false after notifying, so the listener only observes the URL and cannot stop or
        // take over the load through this return value.
        return false;
    }
    
    @Override
    public void onPageFinished(BrowserWebView webview, String url) {
        if (listener != null)
            listener.onPageFinished(webView, url);
    }

}
