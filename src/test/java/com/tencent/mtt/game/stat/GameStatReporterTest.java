package com.tencent.mtt.game.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.util.model.GameEventData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStatReporterTest {
    /**
     * The reporter is a singleton shared by every test.
     */
    private final GameStatReporter reporter = GameStatReporter.getInstance();

    @Before
    public void setUp() {
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        // lastEvent is reset so an event left by an earlier test cannot cause the next one to be
        // dropped.
        reporter.lastEvent = null;
    }

    /**
     * Sent reports are read back from the log under this tag.
     */
    private List<ShadowLog.LogItem> sent() {
        return ShadowLog.getLogsForTag("QBServiceProxy");
    }

    private void reportTwice(GameEventData first, GameEventData second) {
        reporter.reportEventInfo(first);
        reporter.reportEventInfo(second);
    }

    @Test
    public void repeatedType10EventsAreDropped() {
        reportTwice(GameEventData.create(10), GameEventData.create(10));
        assertEquals(1, sent().size());

        // Only one of these is sent, taking the count from 1 to 2.
        reportTwice(GameEventData.create(10, 0), GameEventData.create(10, 0));
        assertEquals(2, sent().size());

        // With error code 108 both are sent, taking the count from 2 to 4.
        reportTwice(GameEventData.create(10, 108), GameEventData.create(10, 108));
        assertEquals(4, sent().size());

        // These type 4 reports are not dropped, taking the count from 4 to 6.
        reporter.reportEventBasic(4, 2, -1, 0, "");
        reporter.reportEventBasic(4, 2, -1, 0, "");
        assertEquals(6, sent().size());
    }

    @Test
    public void unsetFieldsAreSentEmpty() {
        reporter.reportEventInfo(GameEventData.create(10));
        String unset = sent().get(0).msg;
        assertTrue(unset.contains("event_type=10"));
        // An event without an error code is sent with result 2, and its unset fields are left out
        // of the message.
        assertTrue(unset.contains("event_result=2"));
        assertFalse(unset.contains("error_code")
                || unset.contains("cost") || unset.contains("loginType"));

        // With error code 108 the result becomes 1, and every given field is sent.
        reporter.reportEventInfo(GameEventData.create(10, 108, 3, "why"));
        String set = sent().get(1).msg;
        assertTrue(set.contains("event_result=1") && set.contains("error_code=108")
                && set.contains("extra_error_code=3") && set.contains("expand=why"));
    }
}
