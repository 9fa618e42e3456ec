/*
 * A web view behind an interface: its Android view, a page listener, URL loading, and cookies set
 * for a URL.
 */
package com.tencent.mtt.game.base.api;

import android.view.View;

import java.util.List;

public interface IWebView
{
    View getView();

    void setListener(IWebViewListener listener);

    void loadUrl(String url);

    void setCookies(String url, List<String> cookies);
}
