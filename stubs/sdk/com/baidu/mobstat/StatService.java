// Stand-in for the Baidu mobile statistics SDK (StatService): keeps the configuration, page sessions and events in memory instead of reporting them.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatService {

	/** One recorded statistics entry: an event or a page visit. */
	public static class Record {
		public final String kind;
		public final String id;
		public final String label;
		public final long time;
		public final long duration;
		public final String channel;

		Record(String kind, String id, String label, long time, long duration, String channel) {
			this.kind = kind;
			this.id = id;
			this.label = label;
			this.time = time;
			this.duration = duration;
			this.channel = channel;
		}

		@Override
		public String toString() {
			return kind + ":" + id + (label != null ? "/" + label : "") + (duration > 0 ? " " + duration + "ms" : "");
		}
	}

	private static String appKey;
	private static String appChannel;
	private static boolean channelSaved;
	private static int sessionTimeOutSeconds = 30;
	private static final List<Record> records = new ArrayList<Record>();
	private static final Map<String, Long> openPages = new LinkedHashMap<String, Long>();
	private static long lastPauseTime;
	private static int sessionCount;

	public static synchronized void setAppKey(String key) {
		appKey = key;
	}

	public static synchronized void setAppChannel(Context context, String channel, boolean saveChannel) {
		appChannel = channel;
		channelSaved = saveChannel;
		if (saveChannel && context != null && channel != null) {
			context.getSharedPreferences("baidu_mobstat", Context.MODE_PRIVATE).edit()
					.putString("channel", channel).apply();
		}
	}

	public static synchronized void setSessionTimeOut(int seconds) {
		sessionTimeOutSeconds = seconds;
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		records.add(new Record("event", eventId, label, System.currentTimeMillis(), 0, appChannel));
	}

	public static synchronized void onResume(Context page) {
		long now = System.currentTimeMillis();
		// A new session starts when the app was in the background longer than the session timeout.
		if (openPages.isEmpty() && (lastPauseTime == 0 || now - lastPauseTime > sessionTimeOutSeconds * 1000L)) {
			sessionCount++;
			records.add(new Record("session", String.valueOf(sessionCount), null, now, 0, appChannel));
		}
		openPages.put(pageName(page), now);
	}

	public static synchronized void onPause(Context page) {
		long now = System.currentTimeMillis();
		String name = pageName(page);
		Long start = openPages.remove(name);
		records.add(new Record("page", name, null, now, start != null ? now - start : 0, appChannel));
		lastPauseTime = now;
	}

	private static String pageName(Context page) {
		return page == null ? "null" : page.getClass().getName();
	}

	public static synchronized List<Record> getRecords() {
		return new ArrayList<Record>(records);
	}

	public static synchronized String getAppKey() {
		return appKey;
	}

	public static synchronized String getAppChannel() {
		return appChannel;
	}
}
