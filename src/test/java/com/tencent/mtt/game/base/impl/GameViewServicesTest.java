package com.tencent.mtt.game.base.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.mtt.game.base.api.IWebView;
import com.tencent.mtt.game.base.api.IWebViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameViewServicesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSystemImpl.getInstance().setApplicationContext(activity.getApplicationContext());
    }

    @Test
    public void pathsEndInSlash() {
        GamePathProvider paths = new GamePathProvider(activity);
        assertTrue(paths.getDataDir().endsWith("/app_files/"));
        assertTrue(new java.io.File(paths.getDataDir()).isDirectory());
        assertTrue(paths.getExternalDir().endsWith("/"));
    }

    @Test
    public void dialogCancelButtonCallsListenerWith101() {
        final int[] which = {0};
        GameDialog dialog = new GameDialog(activity);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setCancelButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                which[0] = w;
            }
        });
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Close", ((TextView) shown.findViewById(101)).getText().toString());
        shown.findViewById(101).performClick();
        assertEquals(101, which[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void webViewLoadsReportsEventsAndStoresCookies() {
        final List<String> events = new ArrayList<String>();
        GameWebView web = new GameWebView(activity);
        web.setListener(new IWebViewListener() {
            public void onReceivedError(IWebView v, int code, String d, String url) { events.add("error " + code + " " + url); }
            public void onPageStarted(IWebView v, String url) { events.add("start " + url); }
            public void onOverrideUrlLoading(IWebView v, String url) { events.add("override " + url); }
            public void onPageFinished(IWebView v, String url) { events.add("finish " + url); }
        });
        web.loadUrl("https://game.example/index.html");
        WebView view = (WebView) web.getView();
        assertEquals("https://game.example/index.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://game.example/index.html", (Bitmap) null);
        assertFalse(client.shouldOverrideUrlLoading(view, "https://game.example/next"));
        client.onPageFinished(view, "https://game.example/next");
        client.onReceivedError(view, -2, "offline", "https://game.example/x");
        assertEquals(Arrays.asList("start https://game.example/index.html", "override https://game.example/next",
                "finish https://game.example/next", "error -2 https://game.example/x"), events);

        web.setCookies("https://game.example/", Arrays.asList("token=abc"));
        assertEquals("token=abc", CookieManager.getInstance().getCookie("https://game.example/"));
    }

    @Test
    public void resourcesByName() {
        GameResources res = GameResources.getInstance();
        assertEquals("Log in", res.getString("game_login_title"));
        assertNotNull(res.getDrawable("game_loading_icon"));
        assertTrue(res.getBitmap("game_loading_icon").getWidth() > 0);
    }
}
