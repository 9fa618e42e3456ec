/*
 * A single shared instance that turns a JSON string of source, gameId and channel into a
 * circle-config request and returns the outcome as a JsResult through a ValueCallback. Every
 * failure gives result -1000 and a null url. Success gives result 0 and the response's bbsUrl.
 * requestCircleUrl builds that JSON from the static fields and feeds the result, as JSON text,
 * into handleUrlResult. handleUrlResult adds query parameters before the url's '#' fragment and
 * has the host's listener open the url. setHost must be called before handleUrlResult runs, and
 * setGameId before requestCircleUrl.
 */
package com.tencent.mtt.game.internal.gameplayer.floatball;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.base.api.RequestCallback;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.base.impl.wup.GameCenterWupClient;
import com.tencent.mtt.game.base.model.CircleConfigRequest;
import com.tencent.mtt.game.base.model.CircleConfigResult;
import com.tencent.mtt.game.util.GameUtils;
import com.tencent.mtt.game.internal.gameplayer.GamePlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCircleBridge {

	private GamePlayer host;

	private static TopicCircleBridge instance;

	// sdk注册wup时使用的source
	private static String topicSource = "GameTopicCircle";
	// 请求时使用的gameid
	private static String gameId = null;

	// 请求和圈子url中使用的channel，表明请求来源
	private static String fromChannel = "011";
	// 拼接到圈子url上的ch参数
	private static String channelCode = "20";
	
	// 本类发起请求时使用的source
	private static String playerSource = "GamePlayer";


	/**
	 * 单例，负责js与sdk之间交互的桥接类
	 * 
	 * @return 唯一实例
	 */
	public static TopicCircleBridge getInstance() {
		// Created on first call; every later call returns the same object.
		if (instance == null) {
			instance = new TopicCircleBridge();
		}
		return instance;
	}

	private TopicCircleBridge() {

	}

	/**
	 * GamePlayer对象在创建时传入
	 * 
	 * @param p
	 */
	public void setHost(GamePlayer p) {
		host = p;
	}

	/**
	 * Stored statically, so the value is shared by everything that uses the class.
	 */
	public void setGameId(String gameKey) {
		gameId = gameKey;
	}

	/**
	 * 发起wup请求，jsContent 为包含 source、gameId、channel 的json字符串，
	 * 结果通过 callback 返回；json解析失败时不回调
	 * 
	 * @param jsContent
	 * @param callback
	 */
	public void sendRequest(String jsContent,
			final ValueCallback<JsResult> callback) {

		JSONObject content;
		try {
			// getString throws when a key is missing, and the catch below returns without calling
			// the callback.
			content = new JSONObject(jsContent);
			String source;
			String appId = null;
			String channel = null;

			String qua = GameSystemImpl.getInstance().getQUA();
			String qimei = GameSystemImpl.getInstance().getQimei();
			// Timestamp to the second with a leading underscore, sent as the header stamp.
			String eventId = new SimpleDateFormat("_yyyyMMddHHmmss").format(new Date(
							System.currentTimeMillis()));

			CircleConfigRequest.Header reqHead = new CircleConfigRequest.Header();
			reqHead.qua = qua;
			reqHead.guid = qimei;
			reqHead.stamp = eventId;

			source = content.getString("source");
			appId = content.getString("gameId");
			channel = content.getString("channel");

			final CircleConfigRequest wupReq = new CircleConfigRequest();
			wupReq.header = reqHead;
			wupReq.source = source;
			wupReq.gameId = appId;
			wupReq.channel = channel;

			GameCenterWupClient.getInstance().getCircleConfigDetail(wupReq, false,
					new RequestCallback<CircleConfigRequest, CircleConfigResult>() {

						// Every failure path returns result -1000 with a null url and a reason in
						// msg.
						@Override
						public void onFail(CircleConfigRequest reqBody, int networkStatus, String reason) {
							callback.onReceiveValue(new JsResult(-1000,
									reason, null));
						}

						@Override
						public void onCancelled(CircleConfigRequest reqBody) {
							callback.onReceiveValue(new JsResult(-1000,
									"service not available", null));
						}

						@Override
						public void onError(CircleConfigRequest reqBody, int retCode,
								String retErrMsg) {
							callback.onReceiveValue(new JsResult(-1000,
									"wup fail: " + retErrMsg, null));
						}

						@Override
						public void onSuccess(CircleConfigRequest reqBody,
								CircleConfigResult wupRespBody) {

							if (wupRespBody == null) {
								callback.onReceiveValue(new JsResult(-1000,
										"resp empty in response", null));
							} else {
								// A null bbsUrl still counts as success here, with result 0.
								String wupRespRet = wupRespBody.bbsUrl;
								callback.onReceiveValue(new JsResult(0, "",
										wupRespRet));
							}
						}

					});

		} catch (JSONException e1) {
			return;
		}

	}

	/**
	 * 请求结果：result 为0表示成功，其它表示失败；msg 为文字描述；url 为拿到的地址，失败时为空
	 */
	public class JsResult {

		int result;
		String msg;
		String url;

		public JsResult(int ret, String msg, String url) {
			result = ret;
			this.msg = msg;
			this.url = url;
		}

		/**
		 * JSONObject.put with a null value removes the key. A failure result therefore has no
		 * "url" key, and handleUrlResult's getString then throws and shows the toast.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("result", result);
			json.put("msg", msg);
			json.put("url", url);
			return json;
		}

	}

	public void requestCircleUrl() {
		JSONObject params = new JSONObject();
		try {
			params.put("source", playerSource);
			// If setGameId was never called the value is null, so put drops the key and
			// sendRequest fails parsing and sends nothing.
			params.put("gameId", gameId);
			params.put("channel", fromChannel);
		} catch (JSONException e) {
		}

		// Raw ValueCallback: the value is cast to JsResult, and any exception in the handling is
		// swallowed.
		ValueCallback callback = new ValueCallback() {
			@Override
			public void onReceiveValue(Object value) {
				JsResult result = (JsResult) value;
				try {
					getInstance().handleUrlResult(result.toJson().toString());
				} catch (Exception e) {
				}
			}
		};

		sendRequest(params.toString(), callback);
	}

	public void handleUrlResult(final String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			int retCode = resultObj.getInt("result");
			String url = resultObj.getString("url");
			
			// An empty url, or one with no '#', opens an empty string instead.
			int frgmIndex = url.indexOf("#");
			if (url.length() == 0 || frgmIndex == -1) {
				// 后台没有给出可用地址时传空串
				host.getListener().onOpenUrl("", host.getEngineInfo());
				return;
			}
			if (retCode == 0) {
				url = url.substring(0, frgmIndex) + "?from=" + fromChannel
						+ "&ch=" + channelCode + "&gameId=" + gameId + url.substring(frgmIndex, url.length());
			} else {
				url = url.substring(0, frgmIndex) + "?from=" + fromChannel
						+ "&ch=" + channelCode + url.substring(frgmIndex, url.length());
			}
			// The final url is stored on the game info before the listener opens it.
			host.getGameInfo().topicUrl = url;
			host.getListener().onOpenUrl(url, host.getEngineInfo());
		} catch (JSONException e1) {
			// Any JSON problem, including a missing "url" key, ends here with a toast and nothing
			// opened.
			GameUtils.showToast(GameSystemImpl.getInstance().getAppContext(), "网络异常");
			return;
		}

	}
}
