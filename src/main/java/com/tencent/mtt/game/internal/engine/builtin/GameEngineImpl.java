package com.tencent.mtt.game.internal.engine.builtin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.game.base.api.IWebView;
import com.tencent.mtt.game.base.api.IWebViewListener;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.smtt.gameengine.IGameEngine;
import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine built into the plug-in, for H5 games: a web view that loads the game's run URL (else
 * its game URL) and reports the page's start and end as the game's load start and end.
 */
public class GameEngineImpl implements IGameEngine, IWebViewListener {
	private Context context;
	private IGameEngineRuntimeProxy proxy;
	private IWebView webView;
	private String url;

	public GameEngineImpl(Context context) {
		this.context = context;
	}

	// Nothing to prepare: the web view is made on the main thread in game_engine_init.
	public boolean setup() {
		return true;
	}

	@Override
	public void game_engine_set_runtime_proxy(IGameEngineRuntimeProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void game_engine_init(String configJson) {
		try {
			JSONObject config = new JSONObject(configJson);
			// optString gives "" for a missing key, so an absent or empty runUrl falls back to
			// gameUrl.
			url = config.optString("runUrl");
			if (TextUtils.isEmpty(url)) {
				url = config.optString("gameUrl");
			}
		} catch (JSONException e) {
			// Config that does not parse fails init outright instead of loading an empty URL.
			throw new IllegalArgumentException(e);
		}
		webView = GameFactoryImpl.create().createWebView(context);
		// The listener is set before loadUrl, so the first page start is reported.
		webView.setListener(this);
		webView.loadUrl(url);
	}

	@Override
	public View game_engine_get_view() {
		return webView != null ? webView.getView() : null;
	}

	@Override
	public Object game_engine_invoke_method(String method, Bundle param) {
		// No methods are supported: every call answers null.
		return null;
	}

	@Override
	public void game_engine_send_msg(JSONObject msg) {
		// Only "reload_game" is handled, and it reloads the URL chosen at init. After stop the web
		// view is null, so it does nothing.
		if (webView != null && "reload_game".equals(msg.optString("type"))) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void game_engine_onResume() {
		// Only a platform WebView has onResume, onPause and destroy. Any other view is left alone.
		if (webView != null && webView.getView() instanceof WebView) {
			((WebView) webView.getView()).onResume();
		}
	}

	@Override
	public void game_engine_onPause() {
		if (webView != null && webView.getView() instanceof WebView) {
			((WebView) webView.getView()).onPause();
		}
	}

	// The player stops an engine only when it drops it, so the page goes with its web view.
	@Override
	public void game_engine_onStop() {
		if (webView != null && webView.getView() instanceof WebView) {
			((WebView) webView.getView()).destroy();
		}
		// After this, reload, resume and pause do nothing and game_engine_get_view returns null.
		webView = null;
	}

	private void send(String type) {
		// Messages sent before the proxy is set are dropped.
		if (proxy != null) {
			try {
				proxy.x5GamePlayer_send_msg(new JSONObject().put("type", type));
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void onPageStarted(IWebView view, String url) {
		send("ge_load_game_start");
	}

	@Override
	public void onPageFinished(IWebView view, String url) {
		send("ge_load_game_end");
	}

	@Override
	public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
		// Every load error, whatever its code, becomes the one ge_network_err message.
		send("ge_network_err");
	}

	@Override
	public void onOverrideUrlLoading(IWebView view, String url) {
	}
}
