/*
 * Declares the login, signature and token-refresh operations the host app implements. Each reports
 * asynchronously through an android.webkit ValueCallback with a LoginResult, a signature string or
 * a TokenRefreshResult.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.content.Context;
import android.webkit.ValueCallback;

public abstract interface GameHostApi {
	public abstract void login(int appId, int loginType, ValueCallback<LoginResult> callback);

	public abstract void loginWithContext(Context context, int appId, int loginType, ValueCallback<LoginResult> callback);

	public abstract void requestSignature(int appId, int loginType, String data, ValueCallback<String> callback);
	
	public abstract void refreshToken(int appId, int loginType, String token, ValueCallback<TokenRefreshResult> callback);
}
