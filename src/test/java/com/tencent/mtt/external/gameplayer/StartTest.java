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
    /** Runs the start with the given "name=value" input, as its command line would, and returns what it printed. */
    static String start(String... input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        for (String property : input) System.setProperty(property.split("=")[0], property.split("=", 2)[1]);
        System.setOut(new PrintStream(out, true));
        try {
            new Start().run();
        } finally {
            System.setOut(console);
            for (String property : input) System.clearProperty(property.split("=")[0]);
        }
        return out.toString();
    }

    /** The README's login type 1 command: the login window opens, its button is clicked, the account comes back. */
    @Test
    public void startLogsInThroughTheWindow() throws Exception {
        String printed = start("action=login", "type=1", "click=Log in");
        assertTrue(printed, printed.contains("screen: | Log in | User agreement | Privacy policy"));
        assertTrue(printed, printed.contains("result: -1\nEXTRA_ACCOUNT_INFO: {\"result\":0,"));
        assertTrue(printed, printed.contains("\"loginType\":1"));
        assertTrue(new File("target/start.png").length() > 0);
    }
}
