/*
 * Registers the device with the push SDK and reports the device key, the push token and a user id
 * to the server. The upload needs two values, and they arrive on separate paths. The token comes
 * from the SDK's bind broadcast. The device key comes from SharedPreferences or from an async
 * server fetch. Each path, and each login event 10, calls uploadUserId, which does nothing until
 * both values are set. So the later of the two triggers the report. The instance is a lazily
 * created singleton that shares these fields.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushNotificationBuilder;
import com.baidu.android.pushservice.PushSettings;
import com.obverix.haoqidai.doman.LoginUserBean;

import org.json.JSONObject;

import java.util.HashMap;

public class PushRegistry {
	private static PushRegistry instance = null;

	/**
	 * Starts null; set from preferences or from a successful fetch. Along with token, it gates
	 * every upload.
	 */
	private String deviceKey = null;
	/**
	 * The push channel id from the bind broadcast; it stays null until a broadcast parses.
	 */
	public String token = null;

	private DataCallback loginListener;

	private PushRegistry() {
		loginListener = new DataCallback() {
			@Override
			public final void onSuccess(int event, Object obj) {
				// Event 10 carries the current user; report it with the push binding
				if (event == 10) {
					// A null user still triggers an upload, with an empty id.
					String id = "";
					if (obj != null) {
						id = ((LoginUserBean) obj).getUserId();
					}
					uploadUserId(id);
				}
			}
		};
		// Subscribes once, at construction, so every event 10 after the first getInstance call
		// triggers an upload if the device key and token are already set by then.
		loginListener.register(10);
	}

	public static PushRegistry getInstance() {
		if (instance == null) {
			synchronized (PushRegistry.class) {
				if (instance == null) {
					instance = new PushRegistry();
				}
			}
		}
		return instance;
	}

	/**
	 * The receiver is registered before startWork, so the bind broadcast can be caught.
	 * loadDeviceKey runs last and may upload at once if a token is already set.
	 */
	public final void startPush(MainActivity homeActivity, String ak) {
		// 推送 SDK 绑定成功后以广播交回 channel id, 即上报设备用的 token
		homeActivity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// A null extra or a missing field throws, which leaves token unchanged.
					token = new JSONObject(intent.getStringExtra(PushManager.EXTRA_CONTENT))
							.getJSONObject("response_params").getString("channel_id");
					// This is reported with an empty user id, because only login events supply
					// one.
					uploadUserId("");
				} catch (Exception e) {
					// 绑定失败时不上报
				}
			}
		}, new IntentFilter(PushManager.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
		PushNotificationBuilder b = new PushNotificationBuilder();
		PushSettings.enableDebugMode(homeActivity, false);
		PushManager.disableLbs(homeActivity);
		PushManager.startWork(homeActivity, 0, ak);
		PushManager.setDefaultNotificationBuilder(homeActivity, b);
		loadDeviceKey(homeActivity);
	}

	public final void uploadUserId(String userId) {
		// Returns silently while either value is missing. A later arrival of the other value calls
		// this again.
		if (TextUtils.isEmpty(deviceKey) || TextUtils.isEmpty(token)) {
			return;
		}
		// Each call starts a new task on the thread pool, so several uploads may run at once.
		new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
	}

	private void loadDeviceKey(MainActivity homeActivity) {
		// The file is named after the package, the same one readDeviceKey and FetchDeviceKeyTask
		// use.
		SharedPreferences p = homeActivity.getSharedPreferences(homeActivity.getPackageName(), Context.MODE_PRIVATE);
		deviceKey = p.getString("device_key", null);

		if (TextUtils.isEmpty(deviceKey)) {
			// The fetched key is stored, and the upload follows, in onPostExecute.
			new FetchDeviceKeyTask(homeActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
		} else {
			uploadUserId("");
		}
	}

	public static String readDeviceKey(AppConfig appConfig) {
		SharedPreferences p = appConfig.getSharedPreferences(appConfig.getPackageName(), Context.MODE_PRIVATE);
		return p.getString("device_key", null);
	}

	final class UploadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return reportDevice(params);
		}

		private Boolean reportDevice(String... params) {
			try {
				// params[0] is the user id passed to uploadUserId.
				BankCardApi.uploadDeviceInfo("YOUR_BAIDU_PUSH_APP_ID", deviceKey, token, "baidu", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	final class FetchDeviceKeyTask extends AsyncTask<String, Integer, String> {

		private Context appContext;

		public FetchDeviceKeyTask(MainActivity homeActivity) {
			// Keeps the application context rather than the activity for the later preferences
			// write.
			appContext = homeActivity.getApplicationContext();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchDeviceKey();
		}

		private String fetchDeviceKey() {
			String deviceKey = null;
			try {
				HashMap<String, Object> result = BankCardApi.getDeviceId();
				// Only retCode "0" yields a key; any other code or an exception returns null.
				if ("0".equals(result.get("retCode"))) {
					deviceKey = (String) result.get("retResult");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return deviceKey;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread. An empty result leaves deviceKey unset, with no retry
			// here.
			if (!TextUtils.isEmpty(result)) {
				deviceKey = result;
				appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE)
						.edit()
						.putString("device_key", deviceKey)
						.commit();
				uploadUserId("");
			}
		}
	}
}
