package com.tencent.mtt.external.gameplayer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /** The README's login type 1 command: the login window opens, its button is clicked, the account comes back. */
    @Test
    public void startLogsInThroughTheWindow() throws Exception {
        String[][] input = {{"action", "login"}, {"type", "1"}, {"click", "Log in with QQ"}};
        for (String[] property : input) System.setProperty(property[0], property[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            new Start().run();
        } finally {
            System.setOut(console);
            for (String[] property : input) System.clearProperty(property[0]);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("screen: | Log in with QQ | User agreement | Privacy policy"));
        assertTrue(printed, printed.contains("result: -1\nEXTRA_ACCOUNT_INFO: {\"result\":0,"));
        assertTrue(printed, printed.contains("\"loginType\":1"));
        assertTrue(new File("target/start.png").length() > 0);
    }
}
