/*
 * Stand-in for the host's WUP task: server and function names, the named request structs, the class
 * loader that decodes the reply, the callback, and after a failure the transport's status and reason.
 */
package com.tencent.common.wup;

import java.util.LinkedHashMap;
import java.util.Map;

public class WUPRequestBase {
    private String serverName;
    private String funcName;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private ClassLoader classLoader;
    private IWUPRequestCallBack callBack;
    private int networkStatus;
    private String failedReason;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return callBack;
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack) {
        this.callBack = callBack;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailed(int networkStatus, String failedReason) {
        this.networkStatus = networkStatus;
        this.failedReason = failedReason;
    }
}
