package com.tencent.mtt.game.internal.gameplayer.host;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardVisibilityDetectorTest {
    private int visibleHeight;
    private final StringBuilder events = new StringBuilder();

    @Test
    public void aFrameMoreThan200pxShorterThanTheViewMeansTheKeyboardIsShown() {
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
        for (int height : new int[] {1000, 800, 799, 600, 850, 1000}) {
            visibleHeight = height;
            detector.onGlobalLayout();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("shown hidden ", events.toString());
    }
}
