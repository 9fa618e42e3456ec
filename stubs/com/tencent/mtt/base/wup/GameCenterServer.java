/*
 * Stand-in for the game-center servers behind WUP (game center, topic circle, open web, payment and id
 * center). It reads a request packet, answers its function from the request and from the catalogue
 * stubs/game_catalogue.json (read from the working directory), and writes the reply packet. Open ids,
 * keys and refresh tokens are hashes derived from the app id and token; catalogue paths are answered as
 * URLs under the setting game.center.base (a system property, empty by default).
 */
package com.tencent.mtt.base.wup;

import MTT.IDCenterIdStruct;
import MTT.IDCenterResult;
import MTT.IDCenterTokenStruct;
import MTT.QBIdRequest;
import MTT.QBIdResponse;

import com.taf.JceInputStream;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.game.base.impl.wup.MTT.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class GameCenterServer {
    private static JSONObject catalogue;

    public byte[] handle(byte[] packet) throws Exception {
        JceInputStream is = new JceInputStream(packet);
        String serverName = is.readString(0, true);
        String funcName = is.readString(1, true);
        Map<String, Object> request = WupTaskSender.decode(is, getClass().getClassLoader());
        return WupTaskSender.encode(serverName, funcName, answer(funcName, request));
    }

    /** The reply's structs by key, for one function. */
    protected Map<String, Object> answer(String funcName, Map<String, Object> request) throws Exception {
        switch (funcName) {
            case "login":
                return Collections.singletonMap("resp", login((QBGameCenterLoginRequest) request.get("req")));
            case "refresh":
                return Collections.singletonMap("resp", refresh((QBGameCenterRefreshRequest) request.get("req")));
            case "getFriends":
                return Collections.singletonMap("resp", friends((QBGameCenterFriendsRequest) request.get("req")));
            case "getCircleConfigDetail":
                return Collections.singletonMap("resp", circle((CircleConfigDetailReq) request.get("req")));
            case "getH5AppDesc":
                return Collections.singletonMap("stRsp", appDesc((QBOpenWebH5AppDescReq) request.get("stReq")));
            case "getH5AppRes":
                return Collections.singletonMap("stRsp", appRes((QBOpenWebH5AppResReq) request.get("stReq")));
            case "getQBId":
                return Collections.singletonMap("stRsp", qbId((QBIdRequest) request.get("stReq")));
            case "queryGradeRebate":
                return Collections.singletonMap("stRsp", gradeRebate((PaymentQueryGradeRebateReq) request.get("stReq")));
            case "checkOptionalMenu":
                return Collections.singletonMap("stRsp", optionalMenu((QBOpenWebOptnMenuReq) request.get("stReq")));
            default:
                throw new IllegalArgumentException("no function " + funcName);
        }
    }

    private QBGameCenterLoginResponse login(QBGameCenterLoginRequest req) throws Exception {
        QBGameCenterLoginResponse rsp = new QBGameCenterLoginResponse();
        String token = req.stTokenInfo == null ? null : req.stTokenInfo.sToken;
        if (token == null || token.isEmpty()) {
            rsp.stResult = result(1, "empty token");
            return rsp;
        }
        rsp.stResult = result(0, "ok");
        rsp.sQBOpenid = openId(req.sAppid, token);
        rsp.sRefreshToken = hash("refresh", rsp.sQBOpenid);
        rsp.sQBOpenKey = hash("key", rsp.sRefreshToken, String.valueOf(System.nanoTime()));
        rsp.sRspSig = hash("sig", rsp.sQBOpenKey);
        rsp.iExpireIn = 7200;
        return rsp;
    }

    private QBGameCenterRefreshResponse refresh(QBGameCenterRefreshRequest req) throws Exception {
        QBGameCenterRefreshResponse rsp = new QBGameCenterRefreshResponse();
        if (req.sRefreshToken == null || !req.sRefreshToken.equals(hash("refresh", req.sQBOpenid))) {
            rsp.stResult = result(2, "unknown refresh token");
            return rsp;
        }
        rsp.stResult = result(0, "ok");
        rsp.sQBOpenKey = hash("key", req.sRefreshToken, String.valueOf(System.nanoTime()));
        rsp.sRspSig = hash("sig", rsp.sQBOpenKey);
        rsp.iExpireIn = 7200;
        return rsp;
    }

    private QBGameCenterFriendsResponse friends(QBGameCenterFriendsRequest req) throws Exception {
        QBGameCenterFriendsResponse rsp = new QBGameCenterFriendsResponse();
        rsp.stResult = result(0, "ok");
        rsp.sQBOpenid = req.sQBOpenid;
        rsp.vQBOpenid = new ArrayList<>();
        JSONObject friends = catalogue().getJSONObject("friends");
        for (Iterator<String> users = friends.keys(); users.hasNext(); ) {
            String user = users.next();
            if (openId(req.sAppid, user).equals(req.sQBOpenid)) {
                JSONArray list = friends.getJSONArray(user);
                for (int i = 0; i < list.length(); i++) {
                    rsp.vQBOpenid.add(openId(req.sAppid, list.getString(i)));
                }
            }
        }
        return rsp;
    }

    private CircleConfigDetailRsp circle(CircleConfigDetailReq req) throws Exception {
        JSONObject game = game(req.sGameId);
        CircleConfigDetailRsp rsp = new CircleConfigDetailRsp();
        rsp.stRspHead = new GPRspHead(game == null ? 3 : 0, game == null ? "unknown game" : "ok", req.stReqHead.sGuid, null, null, null, null);
        rsp.circle = new CircleConfig();
        if (game != null) {
            rsp.circle.gameName = game.getString("name");
            rsp.circle.bbsUrl = url(game.getString("circleUrl"));
        }
        return rsp;
    }

    private QBOpenWebH5AppDescRsp appDesc(QBOpenWebH5AppDescReq req) throws Exception {
        JSONObject game = game(req.sAppId);
        QBOpenWebH5AppDescRsp rsp = new QBOpenWebH5AppDescRsp();
        if (game == null) {
            rsp.iResult = 3;
            rsp.sMessage = "unknown game";
            return rsp;
        }
        rsp.stH5AppDesc = new QBOpenWebH5AppDesc();
        rsp.stH5AppDesc.cEngineName = (byte) game.getInt("engineType");
        rsp.stH5AppDesc.sEngineName = game.getString("engine");
        rsp.stH5AppDesc.cOrientation = (byte) game.getInt("orientation");
        rsp.stH5AppDesc.sAppName = game.getString("name");
        String page = "/games/" + req.sAppId + "/";
        rsp.stH5AppDesc.sLogoUrl = url(page + "logo.png");
        rsp.stH5AppDesc.sOpenUrl = url(page);
        rsp.stH5AppDesc.sAppUrl = url(page + "index.html");
        rsp.stMainResInfo = resInfo(game);
        // Tips are sent only when they are newer than the client's copy.
        if (game.has("tips") && game.getLong("tipsTime") > req.lLocalTime) {
            rsp.stTipsInfo = new QBOpenWebTipsInfo();
            rsp.stTipsInfo.vTipContent = strings(game.getJSONArray("tips"), false);
            rsp.stTipsInfo.lLatestUpdateTime = game.getLong("tipsTime");
        }
        rsp.vResRootUrl = game.has("roots") ? strings(game.getJSONArray("roots"), true) : null;
        return rsp;
    }

    private QBOpenWebH5AppResRsp appRes(QBOpenWebH5AppResReq req) throws Exception {
        JSONObject game = game(req.sAppId);
        QBOpenWebH5AppResRsp rsp = new QBOpenWebH5AppResRsp();
        if (game == null) {
            rsp.iResult = 3;
            rsp.sMessage = "unknown game";
        } else {
            rsp.stResInfo = resInfo(game);
        }
        return rsp;
    }

    private QBIdResponse qbId(QBIdRequest req) throws Exception {
        QBIdResponse rsp = new QBIdResponse();
        IDCenterIdStruct id = req.idInfo;
        // The token of an id type is keyed by its token type: 2 for WeChat (type 2), 5 for QQ (type 1).
        IDCenterTokenStruct token = id == null || req.tokens == null ? null : req.tokens.get(id.type == 1 ? 5 : id.type);
        rsp.result = new IDCenterResult();
        if (token == null || token.token == null || token.token.isEmpty() || id.id == null) {
            rsp.result.code = 401;
            rsp.result.message = "no token for the id";
            return rsp;
        }
        rsp.result.code = 200;
        rsp.idInfo = new IDCenterIdStruct();
        rsp.idInfo.id = new BigInteger(hash("qbid", String.valueOf(id.type), id.id).substring(0, 12), 16).toString();
        rsp.idInfo.type = id.type;
        return rsp;
    }

    private PaymentQueryGradeRebateRsp gradeRebate(PaymentQueryGradeRebateReq req) throws Exception {
        PaymentQueryGradeRebateRsp rsp = new PaymentQueryGradeRebateRsp();
        if (game(req.sAppid) == null || req.sQBID == null || req.sQBID.isEmpty()) {
            rsp.iResult = 3;
            rsp.sErrMsg = "unknown game or account";
            return rsp;
        }
        JSONObject rebate = catalogue().getJSONObject("rebate");
        rsp.sRechargeTitle = rebate.getString("title");
        rsp.sRuleTitle = rebate.getString("ruleTitle");
        rsp.sRuleContent = rebate.getString("rule");
        rsp.vGradeRebateList = new ArrayList<>();
        JSONArray grades = rebate.getJSONArray("grades");
        for (int i = 0; i < grades.length(); i++) {
            PaymentGradeRebateInfo info = new PaymentGradeRebateInfo();
            info.sGradeId = grades.getJSONObject(i).getString("id");
            info.sGoodsName = grades.getJSONObject(i).getString("goods");
            info.iPrice = grades.getJSONObject(i).getLong("price");
            info.sRebatedesc = grades.getJSONObject(i).getString("desc");
            rsp.vGradeRebateList.add(info);
        }
        return rsp;
    }

    private QBOpenWebOptnMenuRsp optionalMenu(QBOpenWebOptnMenuReq req) throws Exception {
        QBOpenWebOptnMenuRsp rsp = new QBOpenWebOptnMenuRsp();
        if (game(req.sAppid) == null) {
            rsp.iResult = 3;
            rsp.sMessage = "unknown game";
            return rsp;
        }
        rsp.vMenuList = new ArrayList<>();
        JSONArray menu = catalogue().getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            QBOpenWebMenuInfo info = new QBOpenWebMenuInfo();
            info.eActionType = menu.getJSONObject(i).getInt("action");
            info.eMenuType = menu.getJSONObject(i).getInt("type");
            info.sShowText = menu.getJSONObject(i).getString("text");
            info.sParam = menu.getJSONObject(i).getString("param");
            rsp.vMenuList.add(info);
        }
        return rsp;
    }

    private static QBOpenWebResInfo resInfo(JSONObject game) throws Exception {
        QBOpenWebResInfo info = new QBOpenWebResInfo();
        info.iNewResVer = game.getInt("resVersion");
        info.sNewResZipUrl = url(game.getString("resUrl"));
        info.sNewResZipMd5 = game.getString("resMd5");
        // The flag asks the player for a clean install (ResourcePackage clears its files first).
        info.cValidFlag = (byte) game.optInt("resClear");
        return info;
    }

    private static QBGameCenterResult result(int code, String message) {
        QBGameCenterResult result = new QBGameCenterResult();
        result.iResult = code;
        result.sMessage = message;
        return result;
    }

    private static ArrayList<String> strings(JSONArray array, boolean urls) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(urls ? url(array.getString(i)) : array.getString(i));
        }
        return list;
    }

    private static String url(String path) {
        return System.getProperty("game.center.base", "") + path;
    }

    private static String openId(String appId, String token) throws Exception {
        return hash("openid", appId, token);
    }

    private static String hash(String... parts) throws Exception {
        return Md5Utils.getMD5(String.join("|", parts));
    }

    private static JSONObject game(String appId) throws Exception {
        JSONArray games = catalogue().getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("appId").equals(appId)) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    private static synchronized JSONObject catalogue() throws Exception {
        if (catalogue == null) {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "game_catalogue.json")), StandardCharsets.UTF_8));
        }
        return catalogue;
    }
}
