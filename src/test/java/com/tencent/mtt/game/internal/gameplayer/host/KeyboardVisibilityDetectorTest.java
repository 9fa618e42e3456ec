/*
 * Gives KeyboardVisibilityDetector a view whose visible window frame has a height the test sets,
 * and records the listener calls in order. A frame more than 200 px shorter than the view counts
 * as a shown keyboard, and each change is reported once.
 */
package com.tencent.mtt.game.internal.gameplayer.host;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardVisibilityDetectorTest {
    private int visibleHeight;
    private final StringBuilder events = new StringBuilder();

    @Test
    public void aFrameMoreThan200pxShorterThanTheViewMeansTheKeyboardIsShown() {
        // The visible frame is 100 px wide and visibleHeight tall, so the test controls the height
        // difference directly.
        View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 100, visibleHeight);
            }
        };
        view.layout(0, 0, 100, 1000);
        KeyboardVisibilityDetector detector = new KeyboardVisibilityDetector(view,
                new KeyboardVisibilityDetector.KeyboardListener() {
                    @Override
                    public void onKeyboardShown() {
                        events.append("shown ");
                    }

                    @Override
                    public void onKeyboardHidden() {
                        events.append("hidden ");
                    }
                });
        // Against the 1000 px view, the heights differ by 0, 200, 201, 400, 150 and 0. Only 201 (a
        // change to shown) and 150 (a change to hidden) report anything: 200 is not more than 200,
        // and 400 and the final 0 repeat the current state.
        for (int height : new int[] {1000, 800, 799, 600, 850, 1000}) {
            visibleHeight = height;
            detector.onGlobalLayout();
            // Each step idles the looper so that a posted listener call has run before the next
            // height is set.
            ShadowLooper.idleMainLooper();
        }
        assertEquals("shown hidden ", events.toString());
    }

    @Test
    public void aViewOutOfItsWindowHearsNoLayoutsUntilItIsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 100, visibleHeight);
            }
        };
        activity.setContentView(view);
        ViewGroup page = (ViewGroup) view.getParent();
        // No reference is kept; the detector hears layouts through the observer of the view it was
        // given.
        new KeyboardVisibilityDetector(view, new KeyboardVisibilityDetector.KeyboardListener() {
            public void onKeyboardShown() { events.append("shown "); }
            public void onKeyboardHidden() { events.append("hidden "); }
        });
        page.removeView(view);
        view.layout(0, 0, 100, 1000);
        visibleHeight = 500;
        // With the view removed from the page, a layout dispatched on the window's observer
        // reaches no listener, although 500 against 1000 would count as shown.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
        assertEquals("", events.toString());
        page.addView(view);
        view.layout(0, 0, 100, 1000);
        // Back in the page, the same 500 px difference is reported as shown.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
        assertEquals("shown ", events.toString());
    }
}
