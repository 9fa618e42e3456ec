/*
 * Drives a GameLoadingPanel, attached to a plain FrameLayout, with engine messages and checks the
 * stage text, tip or error state it ends up in. The tips manager, the game config and the app
 * context are process-wide singletons, so setUp resets them before each test. Each message is
 * followed by a short idle of the main looper so that posted updates land before the assertion
 * runs. Stage text is read from the view with id 1.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;
import com.tencent.mtt.game.internal.gameplayer.tips.GameTipsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameLoadingPanelTest {
    private GameLoadingPanel panel;
    private FrameLayout parent;

    @Before
    public void setUp() {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // no tips of an earlier test hide the stages
        GameConfig.getInstance().setSplashTipsTimeStamp(0);
        // Time 1 is newer than the 0 stored just above, so this empty list replaces any tips an
        // earlier test left behind.
        GameTipsManager.getInstance().updateTips(new ArrayList<String>(), 1);
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
        panel = new GameLoadingPanel(RuntimeEnvironment.getApplication());
        // The panel adds its views to this parent, which is why the helpers look views up by id on
        // the parent and not on the panel.
        panel.attachTo(parent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private String text(int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** the progress text without its percentage */
    private String stage() {
        // Only an ASCII "(" is cut, together with everything after it. The full-width bracket in
        // the download text is kept, so that stage still reads with its size.
        return text(1).replaceAll("\\(.*", "");
    }

    private void message(int what, int arg1, String arg2) {
        panel.onEngineMessage(what, arg1, arg2, null, null);
        // Runs the tasks posted now or due within 10 ms, which is enough for a stage change but
        // not for the one-second install delay.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void eachStatusShowsItsStage() {
        panel.showGameInformation();
        ShadowLooper.idleMainLooper();
        assertEquals("正在获取游戏信息", stage());
        // The size argument is 1572864 bytes, which is 1.5 × 1048576 and is shown as 1.5MB next to
        // the engine name.
        message(2, 1572864, "egret");
        assertEquals("正在下载egret引擎（1.5MB）", stage());
        // installing shows only if nothing else comes within a second
        message(1, 0, "egret");
        // Advancing the looper by a full second lets the delayed install stage come due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("正在安装游戏引擎", stage());
        message(7, 40, "");
        assertEquals("正在加载游戏", stage());
    }

    @Test
    public void aShorterTipsListStartsAgainAtItsFirstTip() {
        panel.showGameInformation();
        // Time 10 is newer than the 1 stored in setUp, so these five tips take over the rotation.
        GameTipsManager.getInstance().updateTips(new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e")), 10);
        // the fifth tip is next after 4 turns of 3 s
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Time 20 replaces the list while the rotation points at its fifth slot, which lies past
        // the end of a two-tip list.
        GameTipsManager.getInstance().updateTips(new ArrayList<String>(Arrays.asList("x", "y")), 20);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Either tip is accepted because the manager's tips come back in no fixed order (its own
        // tests sort them before comparing).
        assertTrue(stage().equals("x") || stage().equals("y"));
    }

    @Test
    public void aSpaceErrorRightAfterInstallingStaysShown() {
        // the view's fade-in settles first
        ShadowLooper.idleMainLooper();
        message(1, 0, "egret");
        // The error arrives before the one-second install delay has run out.
        message(-3, 0, "");
        // The delayed install stage comes due here, but it must not replace the error state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GameLoadingPanel.ErrorState.SPACE_NOT_ENOUGHT_ERROR, panel.getErrorState());
    }
}
