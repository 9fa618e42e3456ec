package com.tencent.mtt.external.gameplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.game.internal.gameplayer.floatball.FloatBall;
import com.tencent.mtt.pay.BillingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the host under Robolectric with the input given as system properties, e.g.
 * {@code mvn -q test -Dtest=Start -Dgame=1001} or {@code -Daction=login -Dtype=2}. The host's player
 * activity plays the game ({@code -Dchannel}, {@code -DcustomData}) for {@code -Dseconds}, or its
 * bridge activity carries out the action, or {@code -Daction=bind} binds its bridge service (with
 * {@code -DbindAction}, another action). The windows the host opens are shown, and {@code -Dclick}
 * names the visible texts to click in turn as each appears, "ball" for a tap on the float ball
 * (again until the screen changes). With {@code -Duntil}, it stops once the clicks are done and a
 * screen shows just those texts (as printed). Prints each new screen's visible texts and the activity result with its JSON, and saves the last
 * screen as target/start.png. Unless game.center.base is set, the game center's URLs lead to stubs/,
 * served over HTTP on loopback; unless game.pay.url is set, the billing stand-in answers pay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Action "login" becomes com.tencent.tbs.gamesdk.ACTION_LOGIN, and property uin fills
     * com.tencent.tbs.gamesdk.EXTRA_PAY_UIN.
     */
    static final String PREFIX = "com.tencent.tbs.gamesdk.";
    /** Property name, then the bridge extra it fills. */
    static final String[][] EXTRAS = {{"type", "LOGIN_TYPE"}, {"uin", "PAY_UIN"}, {"offer", "PAY_OFFER_ID"},
            {"tokenUrl", "PAY_TOKEN_URL"}, {"url", "SHARE_URL"}, {"icon", "SHARE_ICON"}, {"title", "SHARE_TITLE"},
            {"message", "SHARE_MESSAGE"}};

    final Application app = RuntimeEnvironment.getApplication();
    final List<Activity> screens = new ArrayList<>();
    /** The URL each web view was last told it had loaded. */
    final Map<WebView, String> pages = new IdentityHashMap<>();
    /** Dialogs shown before this run (by an earlier run in the same test) are not its screens. */
    final int earlierDialogs = ShadowDialog.getShownDialogs().size();
    /**
     * The last printed screen's texts, each led by " | ", in the same form the until text is
     * compared in.
     */
    String shown = "";
    /**
     * The last screen printed. It is saved at the end in place of the host's own window.
     */
    View last;
    final String[] clicks = System.getProperty("click") == null ? new String[0] : System.getProperty("click").split(",");
    /**
     * Index of the next click; it equals clicks.length once every click is done.
     */
    int next;
    /** The screen when the ball was last tapped: the tap is done once the screen changes. */
    String tapped;
    /**
     * Static, so one server serves every run in the JVM.
     */
    static HttpServer stubs;

    static Intent bridgeIntent(String action) {
        Intent intent = new Intent(PREFIX + "ACTION_" + action.toUpperCase(Locale.ROOT));
        for (String[] extra : EXTRAS) {
            if (System.getProperty(extra[0]) != null) intent.putExtra(PREFIX + "EXTRA_" + extra[1], System.getProperty(extra[0]));
        }
        // These three are always sent, defaulting to 0, 0 and false. The string extras are sent
        // only when their property is set.
        intent.putExtra(PREFIX + "EXTRA_SHARE_TYPE", Integer.getInteger("shareType", 0));
        intent.putExtra(PREFIX + "EXTRA_SHARE_TO_APP", Integer.getInteger("toApp", 0));
        return intent.putExtra(PREFIX + "EXTRA_PAY_SANDBOX", Boolean.getBoolean("sandbox"));
    }

    @Test
    public void run() throws Exception {
        // True only when this run sets the base itself and so must clear it; a preset base is left
        // alone.
        boolean base = System.getProperty("game.center.base") == null;
        if (base) System.setProperty("game.center.base", serveStubs());
        // Only a billing server started here is stopped and has its property cleared.
        BillingServer billing = System.getProperty(BillingServer.PROPERTY) == null ? BillingServer.start() : null;
        try {
            play();
        } finally {
            if (base) System.clearProperty("game.center.base");
            if (billing != null) {
                billing.stop();
                System.clearProperty(BillingServer.PROPERTY);
            }
        }
    }

    /**
     * Serves the files under stubs/ over HTTP on loopback, once for all runs (a download may outlast
     * the run that began it), and gives the server's base URL.
     */
    static synchronized String serveStubs() throws Exception {
        // Never stopped. Port 0 lets the system pick a free port.
        if (stubs == null) {
            stubs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            stubs.createContext("/", exchange -> {
                // The request path is looked up under stubs/, so /a/b.json reads stubs/a/b.json. A
                // missing file gets 404 with no body (length -1).
                File file = new File("stubs", exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, file.isFile() ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            stubs.start();
        }
        return "http://" + stubs.getAddress().getHostString() + ":" + stubs.getAddress().getPort();
    }

    void play() throws Exception {
        String game = System.getProperty("game");
        if ("bind".equals(System.getProperty("action"))) {
            // Binding opens no activity; the run only reports the binder's class, or null.
            IBinder binder = Robolectric.setupService(X5GamePlayerBridgeService.class)
                    .onBind(bridgeIntent(System.getProperty("bindAction", "GAME_HOST_BRIDGE_SERVICE")));
            System.out.println("binder: " + (binder == null ? null : binder.getClass().getName()));
            return;
        }
        // Without a game, the bridge activity carries out the action, which is empty when none is
        // given.
        Activity host = game == null ? open(bridgeIntent(System.getProperty("action", "")), X5GamePlayerBridgeActivity.class)
                : open(new Intent().putExtra("gameId", game).putExtra("channel", System.getProperty("channel"))
                        .putExtra("customData", System.getProperty("customData")), X5GamePlayerActivity.class);
        // Gets the same leading " | " as shown, so -Duntil=Game Player matches a screen showing
        // only "Game Player". Unset, it becomes " | null".
        String until = " | " + System.getProperty("until");
        // Each step runs 100 ms of clock, so 10 steps make a second: seconds=120 allows 1200
        // steps.
        for (int i = 0; i < 10 * Integer.getInteger("seconds", 10) && !host.isFinishing()
                && !(next == clicks.length && shown.equals(until)); i++) {
            step();
        }
        System.out.println("result: " + shadowOf(host).getResultCode());
        Intent data = shadowOf(host).getResultIntent();
        // Keys print without PREFIX, so com.tencent.tbs.gamesdk.EXTRA_ACCOUNT_INFO prints as
        // EXTRA_ACCOUNT_INFO.
        for (String key : data == null ? new String[0] : data.getExtras().keySet().toArray(new String[0])) {
            System.out.println(key.substring(PREFIX.length()) + ": " + data.getStringExtra(key));
        }
        // The host's window is saved when no screen with texts was printed.
        save(last != null ? last : host.getWindow().getDecorView());
        System.out.println("png: target/start.png");
    }

    Activity open(Intent intent, Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(activity);
        return activity;
    }

    /** One moment of the host: opens the windows asked for, prints a changed screen, clicks, runs the clock. */
    void step() throws Exception {
        // An intent naming a component opens that activity here; any other, such as a VIEW of a
        // URL, is only printed.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            open(started, Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class));
        } else if (started != null) {
            System.out.println("opens: " + started.getAction() + " " + started.getDataString());
        }
        // The top is the last unfinished activity in opening order, unless a dialog of this run is
        // showing over it.
        View top = null;
        for (Activity screen : screens) {
            if (!screen.isFinishing()) top = screen.getWindow().getDecorView();
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(earlierDialogs, dialogs.size())) {
            if (dialog.isShowing()) top = dialog.getWindow().getDecorView();
        }
        List<TextView> texts = new ArrayList<>();
        if (top != null) collect(top, texts);
        StringBuilder line = new StringBuilder();
        for (TextView text : texts) line.append(" | ").append(text.getText());
        // A screen without texts is neither printed nor counted as a change.
        if (!texts.isEmpty() && !line.toString().equals(shown)) {
            shown = line.toString();
            System.out.println("screen:" + shown);
            save(last = top);
        }
        // The first step taps and remembers the screen. The click counts as done only once the
        // screen differs, so while it has not changed the ball is tapped again each step it is
        // shown.
        if (next < clicks.length && clicks[next].equals("ball")) {
            FloatBall ball = top == null ? null : find(top, FloatBall.class);
            if (tapped != null && !tapped.equals(line.toString())) {
                next++;
                tapped = null;
            } else if (ball != null) {
                System.out.println("click: ball");
                tapped = line.toString();
                long now = SystemClock.uptimeMillis();
                // Down and up at the same instant and point make a tap without movement.
                ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        // At most one text is clicked per step, and only the one the next click names.
        for (TextView text : texts) {
            if (next < clicks.length && text.getText().toString().equals(clicks[next])) {
                System.out.println("click: " + text.getText());
                next++;
                text.performClick();
                break;
            }
        }
        // Every opened screen is rendered, finishing ones too.
        for (Activity screen : screens) render(screen.getWindow().getDecorView());
        // Advances the main looper's clock by 100 ms; the real sleep lets background threads, such
        // as downloads and servers, make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    /**
     * Robolectric's web views have no renderer: stands in for it by telling the client of each web view
     * that has loaded a new URL the page events a renderer would (started, then finished).
     */
    void render(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            WebViewClient client = shadowOf(web).getWebViewClient();
            String url = shadowOf(web).getLastLoadedUrl();
            // put returns the URL seen before, so events fire only when this view's URL has
            // changed; loading the same URL again gives none.
            if (client != null && url != null && !url.equals(pages.put(web, url))) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            render(((ViewGroup) view).getChildAt(i));
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Hidden views and everything under them are skipped. The first match depth-first wins.
        if (!view.isShown()) return null;
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) return;
        // Empty texts are skipped, so they are neither printed nor clickable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static void save(View view) throws Exception {
        // At least 1×1, since createBitmap throws IllegalArgumentException for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Overwritten on each save; the path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
