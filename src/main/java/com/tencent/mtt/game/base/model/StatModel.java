package com.tencent.mtt.game.base.model;

import com.tencent.mtt.game.base.api.IStatistics;

/**
 * Statistics records.
 */
public class StatModel {
    /** One key and value of a statistics event. */
    public static class KeyValue extends IStatistics.StatParam {
        /**
         * Fills the key and value fields inherited from IStatistics.StatParam.
         */
        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
