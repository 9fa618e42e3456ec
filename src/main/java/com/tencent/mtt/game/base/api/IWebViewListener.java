/*
 * Page events of an IWebView, each naming the view: a load error with its code and failing URL,
 * page start and finish, and URL overrides.
 */
package com.tencent.mtt.game.base.api;

public interface IWebViewListener
{
    void onReceivedError(IWebView webView, int errorCode, String description, String failingUrl);

    void onPageStarted(IWebView webView, String url);

    void onOverrideUrlLoading(IWebView webView, String url);

    void onPageFinished(IWebView webView, String url);
}
