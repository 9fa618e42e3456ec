package com.tencent.mtt.game.internal.gameplayer.config;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.tencent.mtt.ContextHolder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    /** Rotation per game, float-menu position and tips time are kept in the preferences. */
    @Test
    public void settingsAreKeptInPreferences() throws Exception {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        Field instance = GameConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameConfig config = GameConfig.getInstance();
        assertEquals(-1, config.getRotateGameId("game1"));
        assertEquals(new Point(-1, -1), config.getMenuPosition());
        assertEquals(1, config.getSplashTipsTimeStamp());

        config.setRotateGameId("game1", 2);
        config.setMenuPosition(10, 20);
        config.setSplashTipsTimeStamp(5);
        instance.set(null, null);

        GameConfig again = GameConfig.getInstance();
        assertEquals(2, again.getRotateGameId("game1"));
        assertEquals(-1, again.getRotateGameId("game2"));
        assertEquals(new Point(10, 20), again.getMenuPosition());
        assertEquals(5, again.getSplashTipsTimeStamp());
    }
}
