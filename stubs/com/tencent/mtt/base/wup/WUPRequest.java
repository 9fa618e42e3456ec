/*
 * Stand-in for the host's WUP request: a WUPRequestBase that WupTaskSender sends.
 */
package com.tencent.mtt.base.wup;

import com.tencent.common.wup.WUPRequestBase;

public class WUPRequest extends WUPRequestBase {
    public WUPRequest() {
    }

    public WUPRequest(String serverName, String funcName) {
        setServerName(serverName);
        setFuncName(funcName);
    }

    /** The host queues emergency tasks first; this transport sends every task at once. */
    public void setEmergencyTag(boolean emergency) {
    }
}
