package com.tencent.mtt.game.base.util;

import com.tencent.mtt.game.base.api.IStatistics;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.base.model.StatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends statistics events to the host's statistics through the system facade.
 */
public class StatUtils {
    /** realTime events are sent at once; isSuccess has no field in the host's report. */
    public static void report(String eventId, List<StatModel.KeyValue> params, boolean isSuccess,
            boolean realTime) {
        // params is copied into a new list, so later changes to the caller's list do not reach the
        // report.
        GameSystemImpl.getInstance().reportDebugEvent(eventId,
                new ArrayList<IStatistics.StatParam>(params), realTime);
    }

    /** Events are handed on as they come, so no state is kept here to reset. */
    public static void reset() {
    }
}
