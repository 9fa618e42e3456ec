/*
 * Keeps the inputs of one HTTPS call and the record of its run in one mutable object. Callers set
 * the service, function name, open id, JSON data, callback, request type and relogin flag. The
 * post body is built from the JSON data on demand, the address comes from a system property, and
 * the transport switches are constants. The outcome of the run comes in through setters; of those
 * values, only the error code and the failure reason can be read back.
 */
package com.tencent.mtt.game.base.net;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One HTTPS call: the JSON data posted to the server at the "game.pay.url" system property, the
 * callback, and what the sender records about the run (error code, status, traces, timings).
 */
public class GameHttpsRequest
{
    private String serviceObj;
    private String funcName;
    private String openId;
    private JSONObject data;
    private HttpCallback callback;
    /**
     * getRequestType and getTaskType both return this field, so the two never disagree.
     */
    private byte requestType;
    private boolean needRelogin;

    private int errorCode;
    private int statusCode;
    private int networkStatus;
    private String failedReason;
    private String taskUrl;
    private byte resultFlag;
    private long startTime;
    /**
     * This is a boxed Long, so it stays null when no wait time was recorded.
     */
    private Long threadWaitTime;
    private ArrayList<Long> netTimeList;
    private ArrayList<String> taskTraces;
    /**
     * Unlike the other lists, traces is created here and is final, so addTrace never meets a null
     * list. taskTraces, by contrast, is replaced wholesale by its setter.
     */
    private final ArrayList<String> traces = new ArrayList<String>();

    public void setServiceObj(String serviceObj) { this.serviceObj = serviceObj; }
    public void setFuncName(String funcName) { this.funcName = funcName; }
    public void setOpenId(String openId) { this.openId = openId; }
    public void setData(JSONObject data) { this.data = data; }
    public void setCallback(HttpCallback callback) { this.callback = callback; }
    public HttpCallback getCallback() { return callback; }
    public void setRequestType(byte requestType) { this.requestType = requestType; }
    public byte getRequestType() { return requestType; }
    public void setNeedRelogin(boolean needRelogin) { this.needRelogin = needRelogin; }
    public boolean isNeedRelogin() { return needRelogin; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public int getErrorCode() { return errorCode; }
    /** The transport's reason for the failure, or null. */
    public String getErrorMsg() { return failedReason; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public void setNetworkStatus(int networkStatus) { this.networkStatus = networkStatus; }
    public void setFailedReason(String failedReason) { this.failedReason = failedReason; }
    public void setTaskUrl(String taskUrl) { this.taskUrl = taskUrl; }
    public void setResultFlag(byte resultFlag) { this.resultFlag = resultFlag; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setThreadWaitTime(Long threadWaitTime) { this.threadWaitTime = threadWaitTime; }
    public void setNetTimeList(ArrayList<Long> netTimeList) { this.netTimeList = netTimeList; }
    public void setTaskTraces(ArrayList<String> taskTraces) { this.taskTraces = taskTraces; }
    public void addTrace(String trace) { traces.add(trace); }

    /** The UTF-8 text of the data, or null when there is none. */
    public byte[] getPostData()
    {
        // The JSON is turned to text on every call, so a change made to the object after setData
        // shows up in the next body.
        return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getUrl()
    {
        // The property is read on every call, so changing it redirects later calls. Without it,
        // the fallback points at the local host.
        return System.getProperty("game.pay.url", "https://localhost/");
    }

    public byte getTaskType() { return requestType; }
    public String getRequestName() { return funcName; }
    /** Server certificates are always verified. */
    public boolean needTrustCertificates() { return false; }
    /**
     * These constant answers keep the connection open and keep the call out of flow statistics and
     * background handling.
     */
    public boolean isConnectionClose() { return false; }
    public boolean isNeedStatFlow() { return false; }
    public boolean isBackgroundTask() { return false; }
    public boolean isBackgroundRequest() { return false; }
    /** The charset of the reply; null is UTF-8. */
    public String getEncodeName() { return null; }
}
