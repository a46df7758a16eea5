package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行为统计: 记录页面进出, 点击, 前后台切换和崩溃等事件, 攒够一批或遇到需要立即上报的事件时
 * 交给uploader发送到它的url
 */
public final class ClickTracker {

	public static ClickTracker instance = null;

	/** 攒够这么多条事件就上报一次 */
	private static final int BATCH_SIZE = 20;

	/** 统计服务在cookie中下发的设备标识 */
	static String tdid = null;
	static String longitude = null;
	static String latitude = null;

	public final PingSender uploader = new PingSender();
	public final Object lock = new Object();
	public boolean crashHandlerInstalled = false;
	public final ListenerHolder listenerHolder = new ListenerHolder();
	/** 电量百分比, 未知时为-1 */
	int batteryLevel = -1;
	private JSONArray pending = new JSONArray();

	/**
	 * 记录页面事件
	 *
	 * @param page 页面名
	 * @param title 页面标题, 可为null
	 * @param referrer 来源页面, 可为null
	 * @param enter true 进入页面, false 离开页面
	 */
	public final void recordPageEvent(String page, String title, String referrer, boolean enter, Activity activity) {
		JSONObject event = newEvent(enter ? "PI" : "PO", page);
		try {
			if (title != null) {
				event.put("tt", title);
			}
			if (referrer != null) {
				event.put("rf", referrer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		record(event, activity, false);
	}

	/**
	 * 记录一次点击(手指抬起), 连同点中的控件
	 */
	public final void handleTouch(MotionEvent ev, View root, String page, Activity activity) {
		if (ev.getAction() != MotionEvent.ACTION_UP) {
			return;
		}
		JSONObject event = newEvent("TC", page);
		try {
			event.put("x", (int) ev.getRawX());
			event.put("y", (int) ev.getRawY());
			View target = findTarget(root, (int) ev.getRawX(), (int) ev.getRawY());
			if (target != null) {
				event.put("vi", describe(target));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		record(event, activity, false);
	}

	/**
	 * 记录退出并立即上报
	 */
	public final void recordAndUpload(Activity activity) {
		Context context = activity != null ? activity : AppConfig.getInstance();
		record(newEvent("AX", context.getPackageName()), context, true);
	}

	/**
	 * 加入一条事件; immediate或攒够一批时上报
	 */
	final void record(JSONObject event, Context context, boolean immediate) {
		JSONArray batch = null;
		synchronized (lock) {
			pending.put(event);
			if (immediate || pending.length() >= BATCH_SIZE) {
				batch = pending;
				pending = new JSONArray();
			}
		}
		if (batch != null && context != null) {
			uploader.send(batch, context);
		}
	}

	static JSONObject newEvent(String action, String target) {
		JSONObject event = new JSONObject();
		try {
			event.put("tm", System.currentTimeMillis());
			event.put("ac", action);
			event.put("ta", target);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return event;
	}

	/** 屏幕坐标下最深的可见控件 */
	private static View findTarget(View view, int x, int y) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (x < location[0] || y < location[1] || x >= location[0] + view.getWidth()
				|| y >= location[1] + view.getHeight()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View hit = findTarget(group.getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		return view;
	}

	private static String describe(View view) {
		if (view.getId() != View.NO_ID) {
			try {
				return view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				// 动态生成的id没有资源名
			}
		}
		return view.getClass().getSimpleName();
	}

	/**
	 * 从cookie中读取统计服务下发的设备标识tdid
	 */
	public static void loadTdidFromCookies(CookieStore cookieStore) {
		List<Cookie> cookies = cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			if ("tdid".equals(cookie.getName())) {
				tdid = cookie.getValue();
			}
		}
	}

	/**
	 * 保存最近的位置, 随上报参数发送
	 */
	public static void setPageInfo(String longitude, String latitude) {
		ClickTracker.longitude = longitude;
		ClickTracker.latitude = latitude;
	}

	/**
	 * 电量变化时记下电量
	 */
	public static final class BatteryCallback implements BatteryReceiver.LevelListener {
		private final ClickTracker tracker;

		public BatteryCallback(ClickTracker tracker) {
			this.tracker = tracker;
		}

		@Override
		public final void onLevelChanged(int level) {
			tracker.batteryLevel = level;
		}
	}
}
