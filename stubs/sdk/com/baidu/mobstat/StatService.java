// Stand-in for the Baidu mobile statistics SDK (StatService): keeps the configuration and writes the events and page visits to the log instead of reporting them.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";
	private static String appKey;
	private static String appChannel;
	private static int sessionTimeOutSeconds = 30;

	public static synchronized void setAppKey(String key) {
		appKey = key;
	}

	public static synchronized void setAppChannel(Context context, String channel, boolean saveChannel) {
		appChannel = channel;
		if (saveChannel && context != null && channel != null) {
			context.getSharedPreferences("baidu_mobstat", Context.MODE_PRIVATE).edit()
					.putString("channel", channel).apply();
		}
	}

	public static synchronized void setSessionTimeOut(int seconds) {
		sessionTimeOutSeconds = seconds;
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, appKey + "/" + appChannel + " event " + eventId + (label != null ? "/" + label : ""));
	}

	public static synchronized void onResume(Context page) {
		Log.d(TAG, appKey + "/" + appChannel + " page start " + pageName(page) + " (session timeout " + sessionTimeOutSeconds + " s)");
	}

	public static synchronized void onPause(Context page) {
		Log.d(TAG, appKey + "/" + appChannel + " page end " + pageName(page));
	}

	private static String pageName(Context page) {
		return page == null ? "null" : page.getClass().getName();
	}
}
