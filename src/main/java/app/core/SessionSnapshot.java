package app.core;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 某一时刻的设备和会话信息
 */
public final class SessionSnapshot {

	public final HashMap<String, Object> data = new HashMap<String, Object>();

	public SessionSnapshot(Context context) {
		data.put("tm", System.currentTimeMillis());
		data.put("packageName", context.getPackageName());
		data.put("appVersion", CryptoUtil.getVersionName(context));
		data.put("os", "android");
		data.put("osVersion", Build.VERSION.RELEASE);
		data.put("manufacturer", Build.MANUFACTURER);
		data.put("phoneModel", Build.MODEL);
		data.put("internetType", CryptoUtil.getNetworkType());
		data.put("loginStatus", UserSession.getInstance().loggedIn ? "1" : "0");
		if (ClickTracker.tdid != null) {
			data.put("tdid", ClickTracker.tdid);
		}
		if (ClickTracker.longitude != null) {
			data.put("longitude", ClickTracker.longitude);
			data.put("latitude", ClickTracker.latitude);
		}
		if (ClickTracker.instance != null && ClickTracker.instance.batteryLevel >= 0) {
			data.put("battery", ClickTracker.instance.batteryLevel);
		}
	}

	public static JSONObject toJsonObject(Map<String, Object> map) {
		return new JSONObject(map);
	}
}
