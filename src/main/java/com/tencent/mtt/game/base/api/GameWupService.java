/*
 * Declares the game-center requests sent over WUP. Each takes a request model and a
 * RequestCallback typed by that request, so the callback gets its own input back beside the result
 * or the error. Apart from convertTokenType, every call returns void and answers only through its
 * callback.
 */
package com.tencent.mtt.game.base.api;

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
import com.tencent.mtt.game.base.model.OptionalMenuRequest;
import com.tencent.mtt.game.base.model.OptionalMenuResult;
import com.tencent.mtt.game.base.model.QbIdQuery;
import com.tencent.mtt.game.base.model.QbIdResult;
import com.tencent.mtt.game.base.model.RefreshRequest;
import com.tencent.mtt.game.base.model.RefreshResult;

/** The game-center calls over WUP; isTest selects the test servers where a call has them. */
public interface GameWupService {
    /**
     * Maps one token type number to another int. It is the only synchronous call here.
     */
    int convertTokenType(int type);

    void refresh(RefreshRequest input, boolean isTest, RequestCallback<RefreshRequest, RefreshResult> callback);

    /**
     * The LoginResult here is the base.model type, not GamePayApi.LoginResult, which is the one
     * the game sees.
     */
    void login(LoginRequest input, boolean isTest, RequestCallback<LoginRequest, LoginResult> callback);

    void getFriends(FriendsRequest input, boolean isTest, RequestCallback<FriendsRequest, FriendsResult> callback);

    void getCircleConfigDetail(CircleConfigRequest input, boolean isTest, RequestCallback<CircleConfigRequest, CircleConfigResult> callback);

    void getH5AppDesc(H5AppDescRequest input, boolean isTest, RequestCallback<H5AppDescRequest, H5AppDescResult> callback);

    /**
     * This call and the next two take no isTest flag, unlike the other six requests.
     */
    void queryGradeRebate(GradeRebateRequest input, RequestCallback<GradeRebateRequest, GradeRebateResult> callback);

    void getQBId(QbIdQuery input, RequestCallback<QbIdQuery, QbIdResult> callback);

    void getH5AppRes(H5AppResRequest input, RequestCallback<H5AppResRequest, H5AppResResult> callback);

    void checkOptionalMenu(OptionalMenuRequest input, boolean isTest, RequestCallback<OptionalMenuRequest, OptionalMenuResult> callback);
}
