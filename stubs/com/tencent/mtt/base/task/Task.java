/*
 * Stand-in for the browser host's network task: the state one request run keeps, and its observers.
 * mStatus: 5 running, 3 done, 6 cancelled; mRunningState: 1 running, 2 finished.
 */
package com.tencent.mtt.base.task;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.mtt.base.request.MttHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Task {
    public MttHttpRequest mMttRequest;
    public MttResponse mMttResponse;
    public Requester mRequester;
    public volatile int mStatus;
    public volatile int mRunningState;
    public int mNetworkStatus;
    public int mErrorCode;
    public ArrayList<Long> mNetTimeList = new ArrayList<Long>();
    public long mThreadWaitTime;
    public int mWasteTime;

    private final List<TaskObserver> observers = new CopyOnWriteArrayList<TaskObserver>();
    private Throwable failReason;
    private boolean needStatFlow;
    private String encodeName;

    public abstract void doRun();

    public void addObserver(TaskObserver observer) {
        observers.add(observer);
    }

    /** Tells the observers the end of the run: completed when mStatus is 3, else failed. */
    public void fireObserverEvent() {
        for (TaskObserver o : observers) {
            if (mStatus == 3)
                o.onTaskCompleted(this);
            else
                o.onTaskFailed(this);
        }
    }

    public void setMttResponse(MttResponse response) {
        mMttResponse = response;
    }

    public void setFailedReason(Throwable reason) {
        failReason = reason;
    }

    public Throwable getFailReason() {
        return failReason;
    }

    public String failedReason() {
        return failReason == null ? null : failReason.toString();
    }

    public String getTaskUrl() {
        return mMttRequest == null ? null : mMttRequest.getUrl();
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    public long getFlow() {
        return mMttResponse == null ? 0 : mMttResponse.getFlow();
    }

    public String getApn() {
        return Apn.isWifiMode() ? "wifi" : Apn.isNetworkAvailable() ? "mobile" : "none";
    }

    // The stand-in's pool treats every task alike: type, background and name change nothing.
    public void setTaskType(byte type) {
    }

    public boolean getNeedStatFlow() {
        return needStatFlow;
    }

    public void setNeedStatFlow(boolean need) {
        needStatFlow = need;
    }

    public void setIsBackgroudTask(boolean background) {
    }

    public void setEncodeName(String name) {
        encodeName = name;
    }

    public String getEncodeName() {
        return encodeName;
    }

    public void setRequestName(String name) {
    }

    public void setConnectionClose() {
        mMttRequest.replaceHeader("Connection", "close");
    }
}
