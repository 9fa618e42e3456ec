/*
 * Wraps a host browser web view for game code. It exposes the view, loads URLs, routes page events
 * to a game listener through GameWebViewClient, and stores cookies for a given URL in the shared
 * web engine.
 */
package com.tencent.mtt.game.base.impl;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.engine.WebEngine;
import com.tencent.mtt.game.base.api.IWebView;
import com.tencent.mtt.game.base.api.IWebViewListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameWebView implements IWebView
{
    private com.tencent.mtt.base.webview.BrowserWebView webView;
    
    public GameWebView(Context context)
    {
        webView = new com.tencent.mtt.base.webview.BrowserWebView(context);
    }
    
    @Override
    public View getView()
    {
        return webView;
    }
    
    @Override
    public void setListener(IWebViewListener listener)
    {
        if (webView == null || listener == null)
            return;
        
        // The client is given this wrapper, not the underlying view, so listener events name the
        // IWebView the game holds. A null listener is ignored and leaves any earlier client in
        // place.
        webView.setWebViewClient(new GameWebViewClient(this, listener));
    }
    
    @Override
    public void loadUrl(String url)
    {
        if (webView != null)
            webView.loadUrl(url);
    }
    
    @Override
    public void setCookies(String url, List<String> cookies)
    {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        // The whole cookie list is handed over as the values of a single "set-cookie" header
        // entry.
        headers.put("set-cookie", cookies);
        URL uri = null;
        try {
            // The cookies are stored for the given URL. On a malformed URL they are silently
            // dropped.
            uri = new URL(url);
            WebEngine.getInstance()
                    .setCookies(uri, headers);
        } catch (MalformedURLException e) {
        }
    }
    
}
