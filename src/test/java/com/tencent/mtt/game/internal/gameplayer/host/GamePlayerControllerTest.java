/*
 * Checks two lookups of GamePlayerController: compareGameId before and after a game has started,
 * and resolveEngineName with and without a given name.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.api.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerControllerTest {
    @Test
    public void comparesTheGameIdIgnoringCase() {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        GamePlayerController controller = new GamePlayerController(RuntimeEnvironment.getApplication());
        // An empty id gives -1, and a non-empty id with no game started gives 2.
        assertEquals(-1, controller.compareGameId(""));
        assertEquals(2, controller.compareGameId("g1"));
        GameInfo info = new GameInfo();
        info.gameId = "Game1";
        controller.startGame(info);
        // "Game1" matches "game1" with result 0 because case is ignored, while a different id
        // gives 1.
        assertEquals(0, controller.compareGameId("game1"));
        assertEquals(1, controller.compareGameId("game2"));
    }

    @Test
    public void aGivenEngineNameWinsElseTheTypeNamesIt() {
        GamePlayerController controller = new GamePlayerController(RuntimeEnvironment.getApplication());
        // A non-empty name is returned as it is. An empty or null name falls back to the type: 2
        // and 9 each give a name, while 1, 10 and 0 give an empty string.
        assertEquals("egret", controller.resolveEngineName(2, "egret"));
        assertEquals("x5GamePlayer", controller.resolveEngineName(2, ""));
        assertEquals("cocos-js-v3", controller.resolveEngineName(9, null));
        assertEquals("", controller.resolveEngineName(1, ""));
        assertEquals("", controller.resolveEngineName(10, ""));
        assertEquals("", controller.resolveEngineName(0, ""));
    }
}
