// Stand-in for the Baidu push SDK (PushManager): binds the app locally (a per-install channel id kept in preferences) and hands the bind result to the app by the SDK's broadcast; no push server is contacted.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	/** Broadcast through which the bind result reaches the app's push receiver, if it has one. */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_CONTENT = "content";
	public static final String METHOD_BIND = "method_bind";

	private static final String PREFS = "baidu_push_standin";
	private static final String TAG = "PushManager";

	private static volatile boolean lbsEnabled = true;
	private static volatile PushNotificationBuilder defaultBuilder;
	private static volatile String apiKey;
	private static volatile String channelId;
	private static volatile String userId;

	public static void disableLbs(Context context) {
		lbsEnabled = false;
	}

	public static void startWork(Context context, int loginType, String key) {
		int errorCode = 0;
		if (TextUtils.isEmpty(key)) {
			// The SDK refuses to bind without an api key.
			errorCode = 10001;
		} else {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			SharedPreferences p = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String cid = p.getString("channel_id", null);
			String uid = p.getString("user_id", null);
			// A new api key means a new binding.
			if (cid == null || !key.equals(p.getString("api_key", null))) {
				cid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000000000000L));
				uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000000L));
				p.edit().putString("api_key", key).putString("channel_id", cid).putString("user_id", uid).apply();
			}
			apiKey = key;
			channelId = cid;
			userId = uid;
		}
		if (PushSettings.debugMode) {
			Log.d(TAG, "startWork type=" + loginType + " lbs=" + lbsEnabled + " error=" + errorCode + " channel=" + channelId);
		}
		Intent bind = new Intent(ACTION_RECEIVE);
		bind.setPackage(context.getPackageName());
		bind.putExtra(EXTRA_METHOD, METHOD_BIND);
		bind.putExtra(EXTRA_ERROR_CODE, errorCode);
		bind.putExtra(EXTRA_CONTENT, errorCode == 0
				? ("{\"response_params\":{\"appid\":\"local\",\"channel_id\":\"" + channelId + "\",\"user_id\":\"" + userId + "\"}}")
				: "");
		context.sendBroadcast(bind);
	}

	public static void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {
		defaultBuilder = builder;
	}
}
