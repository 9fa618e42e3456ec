/*
 * Moves a plain View through GameViewController's modes inside a Robolectric activity, and checks
 * the view's parent, its visibility, the activity's requested orientation and each onStatusChanged
 * call, recorded as "old>new". In the assertions, mode 1 floats the view on the decor view, mode 2
 * hides it and clears the orientation, and mode 0 returns it to its page or detaches it. A
 * DeviceInfo built with 2 keeps the mode unchanged.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewParent;

import com.tencent.mtt.game.api.DeviceInfo;
import com.tencent.mtt.game.api.GameEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameViewControllerTest {
    private final List<String> changes = new ArrayList<>();
    private final GameEventListener listener = new GameEventListener() {
        @Override
        public void onStatusChanged(int oldMode, int newMode) {
            changes.add(oldMode + ">" + newMode);
        }
    };

    @Test
    public void floatingHidingAndEmbeddingMoveTheViewAndTheOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // This view has no parent yet, so it has no page to return to later.
        GameViewController controller = new GameViewController(view, new DeviceInfo(activity, 1), listener);
        View decor = activity.getWindow().getDecorView();

        controller.setMode(1);
        // Floating re-parents the view onto the decor view and requests the USER orientation.
        assertSame(decor, view.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        controller.setOrientation(2);
        // Orientation value 2 maps to SENSOR_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        controller.setMode(2);
        // Hiding uses GONE and drops the requested orientation back to UNSPECIFIED.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // back from hidden, the game's own orientation comes back with the view
        controller.setMode(1);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The landscape choice made before hiding is requested again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        controller.setMode(0);
        // With no page to return to, normal mode leaves the view detached.
        assertNull(view.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Each of the four mode changes produced exactly one notice.
        assertEquals("[0>1, 1>2, 2>1, 1>0]", changes.toString());
    }

    @Test
    public void backFromHiddenToNormalTheViewShowsInItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // The page parent is saved so the test can show that the view comes back to this same
        // parent.
        ViewParent page = view.getParent();
        GameViewController controller = new GameViewController(view, new DeviceInfo(activity, 1), listener);
        controller.setMode(2);
        controller.setMode(0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertSame(page, view.getParent());
    }

    @Test
    public void fromHiddenToFloatingTheViewFloatsOverTheDecorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        GameViewController controller = new GameViewController(view, new DeviceInfo(activity, 1), listener);
        controller.setMode(2);
        // Going from hidden straight to floating makes the view visible and moves it onto the
        // decor view.
        controller.setMode(1);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertSame(activity.getWindow().getDecorView(), view.getParent());
    }

    @Test
    public void aFixedPlatformKeepsItsMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameViewController controller = new GameViewController(new View(activity), new DeviceInfo(activity, 2), listener);
        controller.setMode(1);
        // The mode stays 0 and no listener call is made.
        assertEquals(0, controller.mode);
        assertEquals(0, changes.size());
    }
}
