package com.tencent.mtt.game.internal.gameplayer.host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProgressSimulatorTest {
    private int last;
    private int highest;

    @Test
    public void progressWaitsAtEachBandForTheRealStageAndStopsAt99() {
        ProgressSimulator simulator = new ProgressSimulator();
        simulator.setListener(new ProgressSimulator.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                last = progress;
                highest = Math.max(highest, progress);
            }
        });
        simulator.setStage(ProgressSimulator.STAGE_IMFORATION_START);
        // One second covers the fast run to 15 but not a 2 s step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the information stage runs fast to 15, then one step per 2 s
        assertEquals(15, last);

        simulator.setStage(ProgressSimulator.STAGE_PLUGIN_LOAD_START);
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        // the download band runs at one step per 200 ms to 70, then one per 2 s
        assertEquals(70, last);

        simulator.setStage(ProgressSimulator.STAGE_RUNTIME_LOAD_END);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(99, last);
        // Tracking the highest value proves no report ever went past 99.
        assertEquals(99, highest);

        // an error rewinds to the floor of the stage
        simulator.pause();
        // The reset happens while paused, so no tick moves the value between the rewind and the
        // check. 10 ms after resume shows the stage's floor, 95.
        simulator.resetProgressByStage();
        simulator.resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(95, last);
    }
}
