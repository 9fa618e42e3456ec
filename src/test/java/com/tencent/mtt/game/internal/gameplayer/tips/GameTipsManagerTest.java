/*
 * Tests how GameTipsManager saves, loads and replaces tips, each time on fresh singletons. reset
 * clears the static instance field of GameConfig or GameTipsManager by reflection. For the tips
 * manager it also creates the new instance at once and registers a listener that adds "updated" to
 * events on each update notice. Lists are sorted before comparing because the manager's order is
 * not fixed.
 */
package com.tencent.mtt.game.internal.gameplayer.tips;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTipsManagerTest {

    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        reset(GameConfig.class);
        reset(GameTipsManager.class);
    }

    /** Tips are saved with their time; a new process loads them once; callers get a copy. */
    @Test
    public void tipsAreSavedAndLoadedOnce() throws Exception {
        GameTipsManager.getInstance().updateTips(list("a", "b"), 100);
        // One update notice, and the time 100 is stored in GameConfig along with the tips.
        assertEquals(Arrays.asList("updated"), events);
        assertEquals(100, GameConfig.getInstance().getSplashTipsTimeStamp());
        // Clearing the returned list leaves the manager's tips unchanged, which shows the caller
        // got a copy.
        GameTipsManager.getInstance().getShuffledTips().clear();
        assertEquals(list("a", "b"), sorted(GameTipsManager.getInstance().getShuffledTips()));

        // A fresh instance loads the saved tips. Calling refresh twice still yields the same two
        // tips, with no duplicates.
        reset(GameTipsManager.class);
        GameTipsManager.getInstance().refresh();
        GameTipsManager.getInstance().refresh();
        assertEquals(list("a", "b"), sorted(GameTipsManager.getInstance().getShuffledTips()));
    }

    /** Only a time newer than the stored one (1 before any update) replaces the tips. */
    @Test
    public void onlyNewerTimeReplacesTips() throws Exception {
        GameTipsManager tips = GameTipsManager.getInstance();
        // Time 1 is not newer than the stored 1, so the list stays empty and no notice is sent.
        tips.updateTips(list("first"), 1);
        assertEquals(list(), tips.getShuffledTips());
        tips.updateTips(list("a"), 100);
        // The same time 100 is refused, while 101 replaces the tips. That makes two notices in
        // all.
        tips.updateTips(list("same"), 100);
        assertEquals(list("a"), tips.getShuffledTips());
        tips.updateTips(list("newer"), 101);
        assertEquals(list("newer"), tips.getShuffledTips());
        assertEquals(Arrays.asList("updated", "updated"), events);
    }

    private void reset(Class<?> singleton) throws Exception {
        // getDeclaredField throws if the class has no field named instance, so the test depends on
        // that name.
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        // A null target is accepted because the field is static.
        field.set(null, null);
        if (singleton == GameTipsManager.class) {
            // Every reset of the tips manager adds a new listener, and all of them write to the
            // same events list.
            GameTipsManager.getInstance().addListener(new GameTipsManager.TipsListener() {
                public void onTipsUpdated() { events.add("updated"); }
                public void onTipsLoaded() {}
            });
        }
    }

    private static ArrayList<String> list(String... tips) {
        return new ArrayList<String>(Arrays.asList(tips));
    }

    private static List<String> sorted(ArrayList<String> tips) {
        // Sorts in place and returns the same list it was given.
        Collections.sort(tips);
        return tips;
    }
}
