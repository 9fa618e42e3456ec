/*
 * Stand-in for the host's WUP request callback (an AIDL interface there): told when a WUP task succeeds
 * with its decoded response, or fails.
 */
package com.tencent.common.wup;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWUPRequestCallBack extends IInterface {
    void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase response) throws RemoteException;

    void onWUPTaskFail(WUPRequestBase task) throws RemoteException;
}
