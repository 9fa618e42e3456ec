package com.tencent.mtt.game.base.model;

/**
 * Statistics records.
 */
public class StatModel {
    /** One key and value of a statistics event. */
    public static class KeyValue {
        public String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
