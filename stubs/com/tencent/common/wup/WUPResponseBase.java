/*
 * Stand-in for the host's WUP response: the reply's structs by name, decoded by the transport.
 */
package com.tencent.common.wup;

import java.util.Map;

public class WUPResponseBase {
    private final Map<String, Object> data;

    public WUPResponseBase(Map<String, Object> data) {
        this.data = data;
    }

    public Object getResponseData(String key) {
        return data.get(key);
    }

    public Object get(String key) {
        return data.get(key);
    }
}
