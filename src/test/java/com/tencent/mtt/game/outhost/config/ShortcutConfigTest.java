package com.tencent.mtt.game.outhost.config;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutConfigTest {
    @Test
    public void flagIsKeptInThePreferences() {
        Context app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        ShortcutConfig.getInstance().markDesktopShortcutCreated();
        assertTrue(app.getSharedPreferences("x5_gameplayer_config", 0).getBoolean("portal_desktop_shortcut", false));
        assertTrue(ShortcutConfig.getInstance().isDesktopShortcutCreated());
    }
}
