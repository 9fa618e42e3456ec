package com.tencent.mtt.external.gameplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /** Runs the start with the given "name=value" input, as its command line would, and returns what it printed. */
    static String start(String... input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The limit of 2 keeps later '=' and empty values, so "until=a=b" gives "a=b" and "icon="
        // gives "".
        for (String property : input) System.setProperty(property.split("=")[0], property.split("=", 2)[1]);
        // Autoflush, so output printed before a failure still reaches the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            new Start().run();
        } finally {
            System.setOut(console);
            // Cleared even when the run fails, so the next start does not inherit them; any value
            // set before the call is lost too.
            for (String property : input) System.clearProperty(property.split("=")[0]);
        }
        return out.toString();
    }

    /** The README's login type 1 command: the login window opens, its button is clicked, the account comes back. */
    @Test
    public void startLogsInThroughTheWindow() throws Exception {
        // Deleted first, so the check below proves this run saved the image.
        new File("target/start.png").delete();
        String printed = start("action=login", "type=1", "click=Log in");
        assertTrue(printed, printed.contains("screen: | Log in | User agreement | Privacy policy"));
        assertTrue(printed, printed.contains("\nscreen: | Loading...\n"));
        // The outer -1 is Activity.RESULT_OK; the inner result 0 is the login's own code.
        assertTrue(printed, printed.contains("result: -1\nEXTRA_ACCOUNT_INFO: {\"result\":0,"));
        assertTrue(printed, printed.contains("\"loginType\":1"));
        assertTrue(new File("target/start.png").exists());
    }

    /**
     * Login type 2, pay (the host's billing answers unpaid) and share; the bridge service, bound
     * on its own, hands out the host environment, and nothing to another action.
     */
    @Test
    public void startCarriesOutBridgeActions() throws Exception {
        String printed = start("action=login", "type=2");
        assertTrue(printed, printed.contains("EXTRA_ACCOUNT_INFO: {\"result\":0,") && printed.contains("\"loginType\":2"));
        printed = start("action=pay", "uin=42", "offer=offer", "tokenUrl=/token");
        assertTrue(printed, printed.contains("result: -1\nEXTRA_PAY_RESULT: {\"result\":-1,"));
        // "icon=" sends an empty icon URL rather than none.
        printed = start("action=share", "url=https://game/", "icon=", "toApp=1");
        assertTrue(printed, printed.contains("EXTRA_SHARE_RESULT: {\"result\":0,\"toApp\":1}"));
        printed = start("action=bind");
        assertTrue(printed, printed.contains("binder: com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment"));
        printed = start("action=bind", "bindAction=login");
        assertTrue(printed, printed.contains("binder: null"));
    }

    /**
     * The catalogue's H5 game shows its tips, installs its resource package and loads (the panel
     * goes: only the title stays); its float ball's user center asks for a login, and after the login
     * from that view opens; a plugin-engine game plays once its engine is downloaded; an unknown id gets
     * the error screen.
     */
    @Test
    public void startPlaysGames() throws Exception {
        // Tap the ball, open the user center, pick QQ login and log in, then open the user center
        // again. The run stops once only the title is left.
        String printed = start("game=1001", "seconds=120", "until=Game Player",
                "click=ball,个人中心,QQ登录,Log in,ball,个人中心");
        assertTrue(printed, printed.contains("screen: | Tap to jump(") || printed.contains("screen: | Collect every star("));
        assertTrue(printed, printed.contains("\nscreen: | Game Player\nclick: ball"));
        assertTrue(printed, printed.contains("click: 个人中心\nscreen: | 登录后继续游戏 | QQ登录 | 微信登录"));
        assertTrue(printed, printed.contains("opens: android.intent.action.VIEW http://games.example/?ch=003503&qbid="));
        // Waits up to 600 × 100 ms = 60 s, since the package install can outlast the run; the stub
        // server stays up for it.
        for (int i = 0; i < 600 && !installed(); i++) Thread.sleep(100);
        assertTrue(installed());
        // No event of type 13 may be logged with an error_code field.
        assertFalse(ShadowLog.getLogsForTag("DebugStatReporter").stream().anyMatch(log -> log.msg.contains("event_type=13") && log.msg.contains("error_code")));
        printed = start("game=1002", "seconds=120", "click=Download", "until=Egret Run | Game Player");
        assertTrue(printed, printed.contains("The game engine needs a 2.0 MB download. Go on? | Download | Cancel"));
        assertTrue(printed, printed.contains("screen: | Egret Run"));
        // The spaces around 重新加载 are part of the label's text and must match exactly.
        printed = start("game=9999", "seconds=120", "until=游戏信息获取失败 |  重新加载 ");
        assertTrue(printed, printed.contains("screen: | 游戏信息获取失败 |  重新加载 "));
    }

    /** The resource package update ended without an error (its last statistics event, of result 0). */
    static boolean installed() {
        // The update counts as ended only when an event 13 with result 0 and an expand field has
        // been logged.
        return ShadowLog.getLogsForTag("DebugStatReporter").stream().anyMatch(log -> log.msg.contains("event_type=13")
                && log.msg.contains("event_result=0") && log.msg.contains("expand="));
    }
}
