/*
 * Runs a bridge activity that performs one login, pay or share request taken from its launch
 * intent, then returns the outcome as the activity result. onCreate makes the window fullscreen,
 * creates the handler, fetches the shared GameHostEnvironment and dispatches the intent. Each
 * action checks its extras, records an action type and calls the host bridge. Its callback then
 * sets a result code, or an intent carrying the JSON reply, before finishing. The owning activity
 * must forward onCreate, onRestart, onResume and onDestroy, or the finish guard and the restart
 * hook will not work.
 */
package com.tencent.mtt.game.outhost.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.game.outhost.bridge.host.GameHostEnvironment;
import com.tencent.mtt.game.outhost.bridge.host.HostBridge;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONObject;

public class GameHostActivityDelegate {
	/**
	 * This is the host activity: the delegate sets its window flags, reads its intent, sets its
	 * result and finishes it.
	 */
	Activity activity;
	private HostBridge hostEnvironment;
	private Handler handler;
	/**
	 * Set by onRestart and cleared by the next onResume, so resumeAction runs once per restart.
	 */
	private boolean restarted;
	/**
	 * Lets a posted finish call activity.finish at most once; onDestroy also sets it, so finishes
	 * still queued after destruction do nothing.
	 */
	private boolean finishing;
	/**
	 * Pending action: 0 none, 1 login, 2 share, 3 pay. It is passed to resumeAction and reset to 0
	 * on finish or destroy.
	 */
	private int actionType;

	public GameHostActivityDelegate(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Dispatches on the intent action; an action matching none of the three leaves the activity
	 * open with no result set.
	 */
	private void handleIntent(Intent initIntent) {
		if (this.hostEnvironment == null) {
		}
		if ("com.tencent.tbs.gamesdk.ACTION_LOGIN".equals(initIntent.getAction())) {
			// A missing login type sets result -2 and finishes without a login call.
			String loginType = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_LOGIN_TYPE");
			if (loginType == null) {
				this.activity.setResult(-2);
				finishActivity();
				return;
			}
			this.actionType = 1;
			// A null reply still returns RESULT_OK, but with no data intent; a non-null reply is
			// returned as JSON text in EXTRA_ACCOUNT_INFO.
			this.hostEnvironment.login(this.activity, loginType, new ValueCallback<JSONObject>() {
				public void handleResult(JSONObject json) {
					if (json == null) {
						activity.setResult(Activity.RESULT_OK);
						finishActivity();
					} else {
						Intent intent = new Intent("com.tencent.tbs.gamesdk.ACTION_LOGIN");
						intent.putExtra("com.tencent.tbs.gamesdk.EXTRA_ACCOUNT_INFO", json.toString());
						activity.setResult(Activity.RESULT_OK, intent);
						finishActivity();
					}
				}

				// The SDK callback entry point; it only forwards to handleResult.
				public void onReceiveValue(JSONObject json) {
					handleResult(json);
				}
			});
		} else if ("com.tencent.tbs.gamesdk.ACTION_PAY".equals(initIntent.getAction())) {
			String uin = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_PAY_UIN");
			String offerId = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_PAY_OFFER_ID");
			String tokenUrl = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_PAY_TOKEN_URL");
			boolean sandbox = initIntent.getBooleanExtra("com.tencent.tbs.gamesdk.EXTRA_PAY_SANDBOX", false);
			// An empty token URL sets result -11 and finishes without a pay call.
			if (TextUtils.isEmpty(tokenUrl)) {
				this.activity.setResult(-11);
				finishActivity();
				return;
			} 
			this.actionType = 3;
			// A null pay reply maps to result -10; a non-null one returns RESULT_OK with the JSON
			// text in EXTRA_PAY_RESULT.
			this.hostEnvironment.pay(this.activity, uin, offerId, tokenUrl, sandbox, new ValueCallback<JSONObject>() {
				public void handleResult(JSONObject json) {
					if (json == null) {
						activity.setResult(-10);
						finishActivity();
					} else {
						Intent intent = new Intent("com.tencent.tbs.gamesdk.ACTION_PAY");
						intent.putExtra("com.tencent.tbs.gamesdk.EXTRA_PAY_RESULT", json.toString());
						activity.setResult(Activity.RESULT_OK, intent);
						finishActivity();
					}
				}

				public void onReceiveValue(JSONObject json) {
					handleResult(json);
				}
			});
		} else if ("com.tencent.tbs.gamesdk.ACTION_SHARE".equals(initIntent.getAction())) {
			// Missing int extras default to 0 for both the share type and the target app.
			int shareType = initIntent.getIntExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_TYPE", 0);
			String url = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_URL");
			String iconUrl = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_ICON");
			String title = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_TITLE");
			String message = initIntent.getStringExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_MESSAGE");
			int toApp = initIntent.getIntExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_TO_APP", 0);
			// Share requires a non-empty URL and a non-null icon; otherwise result -6 is set
			// and no share call runs.
			if ((TextUtils.isEmpty(url)) || (iconUrl== null)) {
				this.activity.setResult(-6);
				finishActivity();
				return;
			} 
			this.actionType = 2;
			// A null share reply maps to result -5; otherwise RESULT_OK with the JSON text in
			// EXTRA_SHARE_RESULT.
			this.hostEnvironment.share(this.activity, shareType, url, iconUrl, title, message, toApp, new ValueCallback<JSONObject>() {
				public void handleResult(JSONObject json) {
					if (json == null) {
						activity.setResult(-5);
						finishActivity();
					} else {
						Intent intent = new Intent("com.tencent.tbs.gamesdk.ACTION_SHARE");
						intent.putExtra("com.tencent.tbs.gamesdk.EXTRA_SHARE_RESULT", json.toString());
						activity.setResult(Activity.RESULT_OK, intent);
						finishActivity();
					}
				}

				public void onReceiveValue(JSONObject json) {
					handleResult(json);
				}
			});
		} 
	}
	
	private void enableFullscreen() {
		Window window = this.activity.getWindow();
		// Returns quietly when there is no window or attributes, leaving the activity
		// non-fullscreen.
		if ((window == null) || (window.getAttributes() == null)) {
			return;
		}
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Adds FLAG_FULLSCREEN to the existing window flags rather than replacing them.
		layoutParams.flags = (WindowManager.LayoutParams.FLAG_FULLSCREEN | layoutParams.flags);
		window.setAttributes(layoutParams);
	}

	/**
	 * Resets the action type at once but defers finish to the handler, so the result set just
	 * before is in place and repeated calls finish only once. The handler must already exist, so
	 * onCreate has to run first.
	 */
	private void finishActivity() {
		this.actionType = 0;
		this.handler.post(new Runnable() {
			public void run() {
				if (!finishing) {
					activity.finish();
				}
				finishing = true;
			}
		});
	}

	/**
	 * Throws IllegalStateException when GameHostEnvironment.getInstance() returns null; onCreate
	 * relies on this before using the instance.
	 */
	protected void checkEnvironment() {
		if (GameHostEnvironment.getInstance() == null){
			throw new IllegalStateException("GameHostBridgeActivity is used without GameHostEnvironment initialed.");
		}
	}

	// Hook invoked when the activity resumes after a restart, with the pending action type.
	protected void resumeAction(int action) {
	}

	public void onCreate(Bundle savedInstanceState) {
		enableFullscreen();
		this.actionType = 0;
		this.finishing = false;
		// A no-arg Handler binds to the calling thread's looper, so posted finishes run on the
		// thread that ran onCreate.
		this.handler = new Handler();
		if (GameHostEnvironment.getInstance() == null) {
			checkEnvironment();
		}
		this.hostEnvironment = GameHostEnvironment.getInstance();
		handleIntent(this.activity.getIntent());
	}

	public void onDestroy() {
		this.actionType = 0;
		// Setting finishing here stops a still-queued finish runnable from calling finish on a
		// destroyed activity.
		this.finishing = true;
	}

	public void onRestart() {
		this.restarted = true;
	}

	public void onResume() {
		if (this.restarted) {
			this.restarted = false;
			// Hands the hook the still-pending action, which is 0 if a finish has already started.
			resumeAction(this.actionType);
		}
	}
}
