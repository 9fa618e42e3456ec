/*
 * Turns game-center model requests into WUP request structs, sends them with WupTaskSender, and
 * converts each reply back into a model result delivered through a RequestCallback. Every public
 * method follows the same path: copy the input's fields into a request struct, build a WUPRequest
 * with this class's loader, a server name, a function name and a payload key, attach an anonymous
 * listener, then send. The listener sorts each outcome into one of four cases: onFail for a
 * transport failure or a null response, onSuccess with a null result when the payload is missing
 * or of the wrong type, onError with the server's code and message, or onSuccess with a filled
 * result. The only shared state is the lazily created singleton; each call builds its own request
 * and listener.
 */
package com.tencent.mtt.game.base.impl.wup;

import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.QBIdRequest;
import MTT.QBIdResponse;

import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupTaskSender;
import com.tencent.mtt.game.base.api.GameWupService;
import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.config.WupServers;
import com.tencent.mtt.game.base.impl.wup.MTT.CircleConfigDetailReq;
import com.tencent.mtt.game.base.impl.wup.MTT.CircleConfigDetailRsp;
import com.tencent.mtt.game.base.impl.wup.MTT.GPReqHead;
import com.tencent.mtt.game.base.impl.wup.MTT.PaymentGradeRebateInfo;
import com.tencent.mtt.game.base.impl.wup.MTT.PaymentQueryGradeRebateReq;
import com.tencent.mtt.game.base.impl.wup.MTT.PaymentQueryGradeRebateRsp;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterFriendsRequest;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterFriendsResponse;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterLoginRequest;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterLoginResponse;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterRefreshRequest;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterRefreshResponse;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterTokenVerify;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterUserToken;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebH5AppDescReq;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebH5AppDescRsp;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebH5AppResReq;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebH5AppResRsp;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebMenuInfo;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebOptnMenuReq;
import com.tencent.mtt.game.base.impl.wup.MTT.QBOpenWebOptnMenuRsp;
import com.tencent.mtt.game.base.model.CircleConfigRequest;
import com.tencent.mtt.game.base.model.CircleConfigResult;
import com.tencent.mtt.game.base.model.FriendsRequest;
import com.tencent.mtt.game.base.model.FriendsResult;
import com.tencent.mtt.game.base.model.GradeRebateRequest;
import com.tencent.mtt.game.base.model.GradeRebateResult;
import com.tencent.mtt.game.base.model.H5AppDescRequest;
import com.tencent.mtt.game.base.model.H5AppDescResult;
import com.tencent.mtt.game.base.model.H5AppResRequest;
import com.tencent.mtt.game.base.model.H5AppResResult;
import com.tencent.mtt.game.base.model.LoginRequest;
import com.tencent.mtt.game.base.model.LoginResult;
import com.tencent.mtt.game.base.model.MenuItem;
import com.tencent.mtt.game.base.model.OptionalMenuRequest;
import com.tencent.mtt.game.base.model.OptionalMenuResult;
import com.tencent.mtt.game.base.model.QbIdQuery;
import com.tencent.mtt.game.base.model.QbIdResult;
import com.tencent.mtt.game.base.model.RefreshRequest;
import com.tencent.mtt.game.base.model.RefreshResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callers reach this service only through getInstance, since the constructor is private. No call
 * depends on an earlier call, so the methods may be used in any order.
 */
public class GameCenterWupClient implements GameWupService {
    /**
     * Stays null until the first getInstance call and is reused for every call after that.
     */
    private static GameCenterWupClient instance;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private GameCenterWupClient() {
    }

    /**
     * Check-then-create: the first call builds the client, and later calls return the same object.
     */
    public static GameCenterWupClient getInstance() {
        if (instance == null) {
            instance = new GameCenterWupClient();
        }
        return instance;
    }

    @Override
    public int convertTokenType(int type) {
        // Maps the model's token type onto the server's code: 2 stays 2, 1 becomes 5, and any
        // other value passes through unchanged (for example 3 gives 3 and 0 gives 0).
        return type == 2 ? 2 : type == 1 ? 5 : type;
    }

    @Override
    public void refresh(final RefreshRequest input, final boolean isTest, final RequestCallback<RefreshRequest, RefreshResult> callback) {
        // A null input returns at once without sending anything or calling the callback, so the
        // caller never gets a reply in that case.
        if (input != null) {
            QBGameCenterRefreshRequest request = new QBGameCenterRefreshRequest();
            request.sAppid = input.appId;
            request.sQBOpenid = input.qbOpenId;
            request.sRefreshToken = input.refreshToken;
            request.sSignature = input.signature;
            request.sChannel = input.channel;
            request.sQBID = input.qbId;
            request.sID = input.id;
            // stTokenInfo is created even when the input has no token, so the struct is never
            // null; with no token its type, token and appID keep their default values.
            request.stTokenInfo = new QBGameCenterTokenVerify();
            if (input.token != null) {
                request.stTokenInfo.iTokenType = convertTokenType(input.token.type);
                request.stTokenInfo.sToken = input.token.token;
                request.stTokenInfo.sAppID = input.token.appId;
            }

            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            // isTest selects the second entry of gameCenterServers, and false selects the first;
            // login and getFriends pick their server the same way.
            wup.setServerName(WupServers.gameCenterServers[isTest ? 1 : 0]);
            wup.setFuncName("refresh");
            // The struct goes in under the key "req", and the listener reads the reply under
            // "resp"; the two names must match what the server function uses.
            wup.put("req", request);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    // No binder backs this listener, so asBinder returns null. The listener is
                    // passed straight to the request object.
                    return null;
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        // Detaches this listener from the task before the caller is notified, so
                        // the task no longer holds the listener, the input or the callback.
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            // A success event with no response object is reported as a failure,
                            // using the task's network status and a fixed message.
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("resp");
                            // A missing or wrongly typed payload is not treated as an error: the
                            // caller gets onSuccess with a null result and must check for null.
                            if (response == null || !(response instanceof QBGameCenterRefreshResponse)) {
                                callback.onSuccess(input, null);
                            } else {
                                QBGameCenterRefreshResponse refresponse = (QBGameCenterRefreshResponse) response;
                                // onError fires only when stResult is present and non-zero. A
                                // reply with no stResult is treated as success, just as an iResult
                                // of 0 is.
                                if (refresponse.stResult != null && refresponse.stResult.iResult != 0) {
                                    callback.onError(input, refresponse.stResult.iResult, refresponse.stResult.sMessage);
                                } else {
                                    RefreshResult result = new RefreshResult();
                                    // expireIn, qbOpenKey and responseSignature are copied as
                                    // received, with no checks or conversion.
                                    result.expireIn = refresponse.iExpireIn;
                                    result.qbOpenKey = refresponse.sQBOpenKey;
                                    result.responseSignature = refresponse.sRspSig;
                                    callback.onSuccess(input, result);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        // The failure path reports the task's network status and its own failure
                        // reason instead of the fixed "response is empty" text.
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }
            });
            // The emergency tag is set on every request in this class except the one built by
            // checkOptionalMenu.
            wup.setEmergencyTag(true);
            // Sending does not return a value; the outcome reaches the caller only through the
            // listener attached above.
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void login(final LoginRequest input, final boolean isTest, final RequestCallback<LoginRequest, LoginResult> callback) {
        if (input != null) {
            QBGameCenterLoginRequest request = new QBGameCenterLoginRequest();
            request.sAppid = input.appId;
            request.sURL = input.url;
            request.sAppData = input.appData;
            request.sQBID = input.qbId;
            request.sID = input.id;
            request.vPrivilege = input.privileges;
            request.sSignature = input.signature;
            request.sChannel = input.channel;
            // sQBChannel is always sent as an empty string, whatever the input holds.
            request.sQBChannel = "";
            // As in refresh, the token struct always exists, and its fields are filled only when
            // input.token is present.
            request.stTokenInfo = new QBGameCenterTokenVerify();
            if (input.token != null) {
                request.stTokenInfo.iTokenType = convertTokenType(input.token.type);
                request.stTokenInfo.sToken = input.token.token;
                request.stTokenInfo.sAppID = input.token.appId;
            }
            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            wup.setServerName(WupServers.gameCenterServers[isTest ? 1 : 0]);
            wup.setFuncName("login");
            wup.put("req", request);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("resp");
                            if (response == null || !(response instanceof QBGameCenterLoginResponse)) {
                                callback.onSuccess(input, null);
                            } else {
                                QBGameCenterLoginResponse loginresponse = (QBGameCenterLoginResponse) response;
                                // The same rule as in refresh, tested the other way round: a
                                // missing stResult or an iResult of 0 leads to the success branch.
                                if (loginresponse.stResult == null || loginresponse.stResult.iResult == 0) {
                                    LoginResult result = new LoginResult();
                                    result.expireIn = loginresponse.iExpireIn;
                                    result.qbOpenId = loginresponse.sQBOpenid;
                                    result.qbOpenKey = loginresponse.sQBOpenKey;
                                    // The refresh token returned here is the same kind of value
                                    // that refresh sends later in sRefreshToken.
                                    result.refreshToken = loginresponse.sRefreshToken;
                                    result.responseSignature = loginresponse.sRspSig;
                                    callback.onSuccess(input, result);
                                } else {
                                    callback.onError(input, loginresponse.stResult.iResult, loginresponse.stResult.sMessage);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }
            });
            wup.setEmergencyTag(true);
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void getFriends(final FriendsRequest input, final boolean isTest, final RequestCallback<FriendsRequest, FriendsResult> callback) {
        if (input != null) {
            QBGameCenterFriendsRequest request = new QBGameCenterFriendsRequest();
            request.sAppid = input.appId;
            request.sQBOpenid = input.qbOpenId;
            request.sQBOpenKey = input.qbOpenKey;
            request.sSignature = input.signature;
            // The friends call uses QBGameCenterUserToken, which takes only a type and a token, so
            // the token's appId is not sent here.
            request.stToken = new QBGameCenterUserToken();
            if (input.token != null) {
                request.stToken.iType = convertTokenType(input.token.type);
                request.stToken.sToken = input.token.token;
            }

            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            wup.setServerName(WupServers.gameCenterServers[isTest ? 1 : 0]);
            wup.setFuncName("getFriends");
            wup.put("req", request);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("resp");
                            if (response == null || !(response instanceof QBGameCenterFriendsResponse)) {
                                callback.onSuccess(input, null);
                            } else {
                                QBGameCenterFriendsResponse fresponse = (QBGameCenterFriendsResponse) response;
                                if (fresponse.stResult == null || fresponse.stResult.iResult == 0) {
                                    FriendsResult result = new FriendsResult();
                                    result.qbOpenId = fresponse.sQBOpenid;
                                    // openIds is always a non-null list. It is empty when the
                                    // server sent no vQBOpenid, and otherwise holds each entry in
                                    // the server's order.
                                    result.openIds = new ArrayList();
                                    if (fresponse.vQBOpenid != null) {
                                        for (String str : fresponse.vQBOpenid) {
                                            result.openIds.add(str);
                                        }
                                    }
                                    callback.onSuccess(input, result);
                                } else {
                                    callback.onError(input, fresponse.stResult.iResult, fresponse.stResult.sMessage);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }
            });
            wup.setEmergencyTag(true);
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void getCircleConfigDetail(final CircleConfigRequest input, final boolean isTest, final RequestCallback<CircleConfigRequest, CircleConfigResult> callback) {
        if (input != null) {
            CircleConfigDetailReq req = new CircleConfigDetailReq();
            if (input.header != null) {
                // stReqHead is built only when a header is given; without one it keeps its
                // default. The head takes the constant 3 and empty strings around the header's
                // guid, qua and stamp.
                req.stReqHead = new GPReqHead(3, input.header.guid, input.header.qua, "", input.header.stamp, "");
            }
            req.sSource = input.source;
            req.sGameId = input.gameId;
            req.sChannel = input.channel;

            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            // The circle call always uses the first entry of circleServers, so isTest has no
            // effect on where it is sent.
            wup.setServerName(WupServers.circleServers[0]);
            wup.setFuncName("getCircleConfigDetail");
            wup.put("req", req);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("resp");
                            if (response == null || !(response instanceof CircleConfigDetailRsp)) {
                                callback.onSuccess(input, null);
                            } else {
                                CircleConfigDetailRsp circleResponse = (CircleConfigDetailRsp) response;
                                CircleConfigResult result = new CircleConfigResult();
                                // No result code is checked here, so any correctly typed reply
                                // reaches onSuccess. bbsUrl keeps its default when the reply has
                                // no circle.
                                if (circleResponse.circle != null) {
                                    result.bbsUrl = circleResponse.circle.bbsUrl;
                                }
                                callback.onSuccess(input, result);
                            }
                        }
                    }
                }
            });
            wup.setEmergencyTag(true);
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void getH5AppDesc(final H5AppDescRequest input, final boolean isTest, final RequestCallback<H5AppDescRequest, H5AppDescResult> callback) {
        if (input != null) {
            QBOpenWebH5AppDescReq req = new QBOpenWebH5AppDescReq();
            req.sAppId = input.appId;
            // The local resource version and local time tell the server what the client already
            // has. The reply's stMainResInfo carries the new version and zip details.
            req.iLocalResVer = input.localResVersion;
            req.lLocalTime = input.localTime;

            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            wup.setServerName(WupServers.openWebServers[isTest ? 1 : 0]);
            wup.setFuncName("getH5AppDesc");
            // Unlike the game-center calls, this server function uses the keys "stReq" and
            // "stRsp".
            wup.put("stReq", req);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("stRsp");
                            if (response == null || !(response instanceof QBOpenWebH5AppDescRsp)) {
                                callback.onSuccess(input, null);
                            } else {
                                QBOpenWebH5AppDescRsp descResponse = (QBOpenWebH5AppDescRsp) response;
                                // iResult is read straight from the reply, and any non-zero value
                                // goes to onError together with sMessage.
                                if (descResponse.iResult == 0) {
                                    H5AppDescResult result = new H5AppDescResult();
                                    // Each section of the reply is optional. appDesc, mainResource
                                    // and tips are set only when the matching section is present;
                                    // otherwise they keep their defaults.
                                    if (descResponse.stH5AppDesc != null) {
                                        H5AppDescResult.AppDesc desc = new H5AppDescResult.AppDesc();
                                        desc.engineType = descResponse.stH5AppDesc.cEngineName;
                                        desc.engineName = descResponse.stH5AppDesc.sEngineName;
                                        desc.orientation = descResponse.stH5AppDesc.cOrientation;
                                        desc.appName = descResponse.stH5AppDesc.sAppName;
                                        desc.logoUrl = descResponse.stH5AppDesc.sLogoUrl;
                                        desc.openUrl = descResponse.stH5AppDesc.sOpenUrl;
                                        desc.appUrl = descResponse.stH5AppDesc.sAppUrl;
                                        desc.ext = descResponse.stH5AppDesc.sExt;
                                        result.appDesc = desc;
                                    }
                                    if (descResponse.stMainResInfo != null) {
                                        H5AppDescResult.ResourceInfo res = new H5AppDescResult.ResourceInfo();
                                        res.newResVersion = descResponse.stMainResInfo.iNewResVer;
                                        res.zipMd5 = descResponse.stMainResInfo.sNewResZipMd5;
                                        res.zipUrl = descResponse.stMainResInfo.sNewResZipUrl;
                                        res.validFlag = descResponse.stMainResInfo.cValidFlag;
                                        result.mainResource = res;
                                    }
                                    if (descResponse.stTipsInfo != null) {
                                        H5AppDescResult.Tips tips = new H5AppDescResult.Tips();
                                        // When a tips section exists, its contents list is always
                                        // non-null, and it is empty if vTipContent is null.
                                        tips.contents = new ArrayList();
                                        if (descResponse.stTipsInfo.vTipContent != null) {
                                            for (String str : descResponse.stTipsInfo.vTipContent) {
                                                tips.contents.add(str);
                                            }
                                        }
                                        tips.latestUpdateTime = descResponse.stTipsInfo.lLatestUpdateTime;
                                        result.tips = tips;
                                    }

                                    // resRootUrls is always set to a non-null list, even if the
                                    // server left out vResRootUrl.
                                    ArrayList resRootUrl = new ArrayList();
                                    if (descResponse.vResRootUrl != null) {
                                        for (String rootUrl : descResponse.vResRootUrl) {
                                            resRootUrl.add(rootUrl);
                                        }
                                    }
                                    result.resRootUrls = resRootUrl;
                                    callback.onSuccess(input, result);
                                } else {
                                    callback.onError(input, descResponse.iResult, descResponse.sMessage);
                                }
                            }
                        }
                    }
                }
            });
            wup.setEmergencyTag(true);
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void queryGradeRebate(final GradeRebateRequest input, final RequestCallback<GradeRebateRequest, GradeRebateResult> callback) {
        if (input != null) {
            PaymentQueryGradeRebateReq paymentQueryGradeRebateReq = new PaymentQueryGradeRebateReq();
            paymentQueryGradeRebateReq.sAppid = input.appId;
            // The platform field is always sent as "ADR".
            paymentQueryGradeRebateReq.sPlatform = "ADR";
            paymentQueryGradeRebateReq.sQBID = input.qbId;

            WUPRequest wup = new WUPRequest();
            wup.setServerName("payment");
            wup.setFuncName("queryGradeRebate");
            wup.put("stReq", paymentQueryGradeRebateReq);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("stRsp");
                            if (response == null || !(response instanceof PaymentQueryGradeRebateRsp)) {
                                callback.onSuccess(input, null);
                            } else {
                                PaymentQueryGradeRebateRsp rebateResponse = (PaymentQueryGradeRebateRsp) response;
                                if (rebateResponse.iResult == 0) {
                                    GradeRebateResult result = new GradeRebateResult();
                                    result.rechargeTitle = rebateResponse.sRechargeTitle;
                                    result.ruleContent = rebateResponse.sRuleContent;
                                    result.ruleTitle = rebateResponse.sRuleTitle;
                                    result.grades = new ArrayList();
                                    if (rebateResponse.vGradeRebateList != null) {
                                        // Null entries are skipped rather than mapped. For
                                        // example, a list [a, null, b] gives a grades list of size
                                        // 2 that holds a and b in order.
                                        for (PaymentGradeRebateInfo info : rebateResponse.vGradeRebateList) {
                                            if (info != null) {
                                                GradeRebateResult.Grade item = new GradeRebateResult.Grade();
                                                item.goodsName = info.sGoodsName;
                                                item.gradeId = info.sGradeId;
                                                // The cast is needed to store iPrice in Grade.price,
                                                // which is an int.
                                                item.price = (int) info.iPrice;
                                                item.rebateDesc = info.sRebatedesc;
                                                result.grades.add(item);
                                            }
                                        }
                                    }
                                    callback.onSuccess(input, result);
                                } else {
                                    // This reply names its error text sErrMsg, not the sMessage
                                    // used by the other replies.
                                    callback.onError(input, rebateResponse.iResult, rebateResponse.sErrMsg);
                                }
                            }
                        }
                    }
                }
            });
            wup.setEmergencyTag(true);
            // The class loader is set here, just before sending, instead of right after
            // construction. It only needs to be in place before send.
            wup.setClassLoader(getClass().getClassLoader());
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void getQBId(final QbIdQuery input, final RequestCallback<QbIdQuery, QbIdResult> callback) {
        if (input != null) {
            QBIdRequest request = new QBIdRequest();
            request.idInfo = new IDCenterIdStruct();
            request.idInfo.id = input.id;
            request.tokens = new HashMap();
            // The token struct is always created, but it is stored in the map only when loginType
            // matches. With a null or unknown loginType, equalsIgnoreCase returns false, the map
            // stays empty and idInfo.type keeps its default.
            IDCenterTokenStruct tokenStruct = new IDCenterTokenStruct();
            if (input.token != null) {
                tokenStruct.appId = input.token.appId;
                tokenStruct.token = input.token.token;
            }
            if ("wx".equalsIgnoreCase(input.loginType)) {
                request.idInfo.type = 2;
                request.tokens.put(Integer.valueOf(2), tokenStruct);
            } else if ("qq".equalsIgnoreCase(input.loginType)) {
                request.idInfo.type = 1;
                request.tokens.put(Integer.valueOf(5), tokenStruct);
            }

            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            wup.setServerName("idcenter4client");
            wup.setFuncName("getQBId");
            wup.put("stReq", request);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("stRsp");
                            if (response == null || !(response instanceof QBIdResponse)) {
                                callback.onSuccess(input, null);
                            } else {
                                QBIdResponse rsp = (QBIdResponse) response;
                                // Here success means the code 200 or no result object at all. Any
                                // other code, such as 500, goes to onError.
                                if (rsp.result == null || rsp.result.code == 200) {
                                    QbIdResult result = new QbIdResult();
                                    // qbId keeps its default when the reply has no idInfo, but
                                    // onSuccess is still called.
                                    if (rsp.idInfo != null) {
                                        result.qbId = rsp.idInfo.id;
                                    }
                                    callback.onSuccess(input, result);
                                    // This return stops the onError call below from running after
                                    // a success.
                                    return;
                                }
                                callback.onError(input, rsp.result.code, rsp.result.message);
                            }
                        }
                    }
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }
            });
            wup.setEmergencyTag(true);
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void getH5AppRes(final H5AppResRequest input, final RequestCallback<H5AppResRequest, H5AppResResult> callback) {
        if (input != null) {
            QBOpenWebH5AppResReq request = new QBOpenWebH5AppResReq();
            request.sAppId = input.appId;
            request.iLocalResVer = input.localResVersion;
            request.sResName = input.resName;

            WUPRequest wup = new WUPRequest();
            wup.setClassLoader(getClass().getClassLoader());
            wup.setServerName("qbopenwebserver");
            wup.setFuncName("getH5AppRes");
            wup.put("stReq", request);
            wup.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        if (taskResponse == null) {
                            callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        } else {
                            Object response = taskResponse.getResponseData("stRsp");
                            if (response == null || !(response instanceof QBOpenWebH5AppResRsp)) {
                                callback.onSuccess(input, null);
                            } else {
                                QBOpenWebH5AppResRsp res = (QBOpenWebH5AppResRsp) response;
                                // A non-zero iResult returns early after onError, so the result
                                // below is built only for a reply of 0.
                                if (res.iResult != 0) {
                                    callback.onError(input, res.iResult, res.sMessage);
                                    return;
                                }
                                H5AppResResult result = new H5AppResResult();
                                // Without stResInfo the caller gets a success whose version, md5,
                                // url and flag all keep their defaults.
                                if (res.stResInfo != null) {
                                    result.newResVersion = res.stResInfo.iNewResVer;
                                    result.zipMd5 = res.stResInfo.sNewResZipMd5;
                                    result.zipUrl = res.stResInfo.sNewResZipUrl;
                                    result.validFlag = res.stResInfo.cValidFlag;
                                }
                                callback.onSuccess(input, result);
                            }
                        }
                    }
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                    if (task != null) {
                        task.setRequestCallBack(null);
                        callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                    }
                }
            });
            wup.setEmergencyTag(true);
            WupTaskSender.send(wup);
        }
    }

    @Override
    public void checkOptionalMenu(final OptionalMenuRequest input, boolean isTest, final RequestCallback<OptionalMenuRequest, OptionalMenuResult> callback) {
        // This constructor takes the server name and the function name together. isTest picks the
        // openWebServers entry in the same way as getH5AppDesc.
        WUPRequest wup = new WUPRequest(WupServers.openWebServers[isTest ? 1 : 0], "checkOptionalMenu");
        wup.setClassLoader(getClass().getClassLoader());
        wup.setRequestCallBack(new IWUPRequestCallBack() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase task) throws RemoteException {
                // On failure the caller is told only when a callback was supplied.
                if (task != null && callback != null) {
                    task.setRequestCallBack(null);
                    callback.onFail(input, task.getNetworkStatus(), task.getFailedReason());
                }
            }

            @Override
            public void onWUPTaskSuccess(WUPRequestBase task, WUPResponseBase taskResponse) throws RemoteException {
                if (task != null) {
                    task.setRequestCallBack(null);
                    if (taskResponse == null) {
                        callback.onFail(input, task.getNetworkStatus(), "response is empty");
                        return;
                    }
                    // The payload is read with get("stRsp") rather than getResponseData.
                    Object result = taskResponse.get("stRsp");
                    if (result == null || !(result instanceof QBOpenWebOptnMenuRsp)) {
                        callback.onSuccess(input, null);
                        return;
                    }
                    QBOpenWebOptnMenuRsp rsp = (QBOpenWebOptnMenuRsp) result;
                    OptionalMenuResult menu = new OptionalMenuResult();
                    // This method never calls onError. The server's iResult and sMessage are
                    // copied into the result, so the caller must check menu.result to tell a real
                    // menu from a server error.
                    menu.result = rsp.iResult;
                    menu.message = rsp.sMessage;
                    // items is assigned only when vMenuList is present; otherwise it keeps
                    // whatever OptionalMenuResult starts with. Each entry's fields are copied as
                    // they are, in list order.
                    if (rsp.vMenuList != null) {
                        menu.items = new ArrayList();
                        for (QBOpenWebMenuInfo info : rsp.vMenuList) {
                            MenuItem item = new MenuItem();
                            item.actionType = info.eActionType;
                            item.menuType = info.eMenuType;
                            item.expireTime = info.lExpireTime;
                            item.param = info.sParam;
                            item.showText = info.sShowText;
                            menu.items.add(item);
                        }
                    }
                    callback.onSuccess(input, menu);
                }
            }
        });
        // The payload is built and added after the listener is attached, which is fine as long as
        // it is in place before send.
        QBOpenWebOptnMenuReq req = new QBOpenWebOptnMenuReq();
        req.sAppid = input.appId;
        req.sQBID = input.qbId;
        req.sPlatform = input.platform;
        wup.put("stReq", req);
        // Unlike the other methods, this request is sent without the emergency tag.
        WupTaskSender.send(wup);
    }
}
