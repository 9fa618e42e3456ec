/*
 * Exercises the GameWupService from GameFactoryImpl against the in-process GameCenterServer held
 * in WupTaskSender.server. Each test sends one request, or a pair, and checks which of the four
 * RequestCallback outcomes arrives, with its code or result. Canned game data is behind the ids:
 * 1001, 1002 and 1003 exist and 404 does not. Server-side refusals arrive as error with the
 * server's result code, and a request the server cannot read arrives as fail. checkOptionalMenu is
 * the exception: it reports even a refusal as success. The last test swaps the static server and
 * restores it in a finally block.
 */
package com.tencent.mtt.game.base.impl.wup;

import com.tencent.mtt.base.wup.GameCenterServer;
import com.tencent.mtt.base.wup.WupTaskSender;
import com.tencent.mtt.game.base.api.GameWupService;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.impl.wup.MTT.QBGameCenterLoginResponse;
import com.tencent.mtt.game.base.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameCenterWupClientTest {
    /**
     * Created once per test instance, so every test starts with a new client.
     */
    private final GameWupService client = GameFactoryImpl.create().getWupClient();

    /** Records the one outcome of a call. */
    static class Reply<I, R> implements RequestCallback<I, R> {
        /**
         * One count: await returns at the first outcome. A second outcome would overwrite the
         * fields after the latch had already reached zero.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String kind;
        R result;
        int code;
        String message;

        public void onSuccess(I input, R result) {
            end("success", result, 0, null);
        }

        public void onFail(I input, int networkStatus, String reason) {
            end("fail", null, networkStatus, reason);
        }

        public void onError(I input, int code, String message) {
            end("error", null, code, message);
        }

        public void onCancelled(I input) {
            end("cancelled", null, 0, null);
        }

        /**
         * All four callbacks go through here, so the fields always describe a single outcome. They
         * are set before countDown, and the latch makes them visible to the test thread once await
         * returns.
         */
        private void end(String kind, R result, int code, String message) {
            this.kind = kind;
            this.result = result;
            this.code = code;
            this.message = message;
            done.countDown();
        }

        /**
         * Waits up to 60 seconds and then checks the kind, using the reported message as the
         * assertion text so a wrong outcome shows the server's reason.
         */
        Reply<I, R> await(String expected) throws InterruptedException {
            assertTrue(done.await(60, TimeUnit.SECONDS));
            assertEquals(message, expected, kind);
            return this;
        }
    }

    private static TokenInfo token(int type, String value) {
        TokenInfo token = new TokenInfo();
        token.type = type;
        token.token = value;
        token.appId = "qq-app";
        return token;
    }

    @Test
    public void loginWithEmptyTokenIsServerError() throws Exception {
        LoginRequest request = new LoginRequest();
        request.appId = "1001";
        Reply<LoginRequest, LoginResult> reply = new Reply<>();
        client.login(request, true, reply);
        // A login request with no token is refused by the server with code 1 and the message
        // "empty token".
        assertEquals(1, reply.await("error").code);
        assertEquals("empty token", reply.message);
    }

    @Test
    public void getCircleConfigDetailGivesCircleUrlOrFails() throws Exception {
        CircleConfigRequest request = new CircleConfigRequest();
        request.header = new CircleConfigRequest.Header();
        request.header.guid = "guid";
        request.header.qua = "ua";
        request.header.stamp = "12345";
        request.source = "floatball";
        request.gameId = "1002";
        request.channel = "test";
        Reply<CircleConfigRequest, CircleConfigResult> reply = new Reply<>();
        client.getCircleConfigDetail(request, false, reply);
        // The circle URL is built from the request's gameId: 1002 gives "/circle/1002#/home".
        assertEquals("/circle/1002#/home", reply.await("success").result.bbsUrl);

        // without its head the server cannot read the request: the task's failure is a fail
        request.header = null;
        // A new Reply is needed because the previous latch is already at zero.
        client.getCircleConfigDetail(request, false, reply = new Reply<>());
        reply.await("fail");
    }

    @Test
    public void getH5AppDescDescribesBuiltInGame() throws Exception {
        H5AppDescRequest request = new H5AppDescRequest();
        request.appId = "1001";
        Reply<H5AppDescRequest, H5AppDescResult> reply = new Reply<>();
        client.getH5AppDesc(request, false, reply);
        H5AppDescResult result = reply.await("success").result;
        assertEquals(1, result.appDesc.engineType);
        assertEquals("", result.appDesc.engineName);
        assertEquals("Star Jump", result.appDesc.appName);
        assertEquals("/games/1001/index.html", result.appDesc.appUrl);
        assertEquals(3, result.mainResource.newResVersion);
        assertEquals("/games/1001/res-3.zip", result.mainResource.zipUrl);
        assertEquals(2, result.tips.contents.size());
        assertEquals(Collections.singletonList("/games/1001/"), result.resRootUrls);

        request.appId = "1002";
        // For game 1002 with localTime Long.MAX_VALUE, the reply is expected to carry no tips and
        // an empty root URL list.
        request.localTime = Long.MAX_VALUE;
        Reply<H5AppDescRequest, H5AppDescResult> egret = new Reply<>();
        client.getH5AppDesc(request, false, egret);
        assertEquals("egret", egret.await("success").result.appDesc.engineName);
        assertNull(egret.result.tips);
        assertTrue(egret.result.resRootUrls.isEmpty());
    }

    @Test
    public void getH5AppDescOfUnknownGameIsServerError() throws Exception {
        H5AppDescRequest request = new H5AppDescRequest();
        request.appId = "404";
        Reply<H5AppDescRequest, H5AppDescResult> reply = new Reply<>();
        client.getH5AppDesc(request, false, reply);
        // An unknown app id is a server refusal with code 3, delivered as error, not fail.
        assertEquals(3, reply.await("error").code);
    }

    @Test
    public void getH5AppResGivesResourcePackageOrError() throws Exception {
        H5AppResRequest request = new H5AppResRequest();
        request.appId = "1003";
        request.resName = "main";
        Reply<H5AppResRequest, H5AppResResult> reply = new Reply<>();
        client.getH5AppRes(request, reply);
        H5AppResResult result = reply.await("success").result;
        assertEquals(2, result.newResVersion);
        assertEquals("/games/1003/res-2.zip", result.zipUrl);
        assertEquals(1, result.validFlag);

        request.appId = "404";
        Reply<H5AppResRequest, H5AppResResult> unknown = new Reply<>();
        client.getH5AppRes(request, unknown);
        assertEquals(3, unknown.await("error").code);
    }

    @Test
    public void queryGradeRebateListsGradesOrError() throws Exception {
        GradeRebateRequest request = new GradeRebateRequest();
        request.appId = "1001";
        request.qbId = "42";
        Reply<GradeRebateRequest, GradeRebateResult> reply = new Reply<>();
        client.queryGradeRebate(request, reply);
        GradeRebateResult result = reply.await("success").result;
        assertEquals("Recharge rebates", result.rechargeTitle);
        assertEquals(2, result.grades.size());
        assertEquals("g30", result.grades.get(1).gradeId);
        assertEquals(30, result.grades.get(1).price);

        // An empty qbId is refused with the same code 3 as an unknown app.
        request.qbId = "";
        Reply<GradeRebateRequest, GradeRebateResult> refused = new Reply<>();
        client.queryGradeRebate(request, refused);
        assertEquals(3, refused.await("error").code);
    }

    @Test
    public void getQBIdSucceedsOnCode200Only() throws Exception {
        QbIdQuery query = new QbIdQuery();
        query.id = "10001";
        query.loginType = "QQ";
        query.token = token(1, "alice-token");
        Reply<QbIdQuery, QbIdResult> reply = new Reply<>();
        client.getQBId(query, reply);
        assertTrue(reply.await("success").result.qbId.matches("\\d+"));

        // Only a server code of 200 is success; the "weibo" login type makes the server answer
        // 401, which arrives as the error code.
        query.loginType = "weibo";
        Reply<QbIdQuery, QbIdResult> refused = new Reply<>();
        client.getQBId(query, refused);
        assertEquals(401, refused.await("error").code);
    }

    @Test
    public void checkOptionalMenuCopiesServerResult() throws Exception {
        OptionalMenuRequest request = new OptionalMenuRequest();
        request.appId = "1001";
        Reply<OptionalMenuRequest, OptionalMenuResult> reply = new Reply<>();
        client.checkOptionalMenu(request, false, reply);
        OptionalMenuResult result = reply.await("success").result;
        assertEquals(0, result.result);
        assertEquals("Share", result.items.get(0).showText);
        assertEquals(2, result.items.get(1).menuType);

        request.appId = "404";
        Reply<OptionalMenuRequest, OptionalMenuResult> unknown = new Reply<>();
        client.checkOptionalMenu(request, true, unknown);
        // Unlike the other calls, a refusal here still arrives as success: the server's result 3
        // is copied into the result and items stays null.
        assertEquals(3, unknown.await("success").result.result);
        assertNull(unknown.result.items);
    }

    @Test
    public void convertTokenTypeMapsQqOnly() {
        // Only type 1 is converted, to 5; 2 and 7 come back unchanged.
        assertEquals(5, client.convertTokenType(1));
        assertEquals(2, client.convertTokenType(2));
        assertEquals(7, client.convertTokenType(7));
    }

    @Test
    public void replyOfAnotherTypeIsSuccessWithoutResult() throws Exception {
        // The static server is kept so that the finally block can put it back; otherwise the stub
        // would answer every later test in this JVM.
        GameCenterServer server = WupTaskSender.server;
        WupTaskSender.server = new GameCenterServer() {
            @Override
            protected Map<String, Object> answer(String funcName, Map<String, Object> request) {
                // The reply under "resp" is a login response, not the refresh reply type; the
                // client is expected to report success with a null result rather than fail.
                return Collections.singletonMap("resp", new QBGameCenterLoginResponse());
            }
        };
        try {
            RefreshRequest request = new RefreshRequest();
            Reply<RefreshRequest, RefreshResult> reply = new Reply<>();
            client.refresh(request, false, reply);
            assertNull(reply.await("success").result);
        } finally {
            WupTaskSender.server = server;
        }
    }
}
