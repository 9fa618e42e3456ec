package com.tencent.mtt.game.internal.account.session.result;

import java.util.List;

import org.json.JSONArray;

/**
 * The outcome of an account request: the server's code (also kept as subCode for statistics
 * while code may be rewritten), its message and the listed open ids, if any. The open id the
 * reply names is not kept; the request's own open id keys the callers.
 */
public class LoginResult {
    public int code;
    public int subCode;
    public String message;
    public JSONArray data;

    public LoginResult(LoginError error, String openId, List<String> data) {
        this.code = error.code;
        // subCode copies code at construction, so it keeps the server's value if code is rewritten
        // later.
        this.subCode = error.code;
        this.message = error.message;
        // A null list leaves data null rather than an empty array.
        this.data = data == null ? null : new JSONArray(data);
    }
}
