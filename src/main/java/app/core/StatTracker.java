/*
 * Wraps StatService so that each tracking call first ensures the service is set up, and does
 * nothing while it is not. Setup proceeds only when the can_get_lbs preference is true. Because of
 * that, ensureInitialized retries on every call and tracking starts as soon as the preference is
 * set. Setup needs AppConfig.getInstance() to be non-null, which holds once AppConfig.onCreate has
 * stored the instance.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.baidu.mobstat.StatService;

/**
 * 百度移动统计sdk统计类
 *
 */
public class StatTracker {
	/**
	 * 统计按钮点击事件,用于分析按钮使用情况等
	 * 例:converId为answer_page,label为预约按钮
	 * 
	 * @param activity 上下文环境
	 * @param converId 统计Id
	 * @param label 标签
	 */
	public static void trackEvent(Activity activity, String converId, String label) {
		if (ensureInitialized()) {
			StatService.onEvent(activity, converId, label);
		}
	}

	public static void trackResume(AppActivity page) {
		if (ensureInitialized()) {
			StatService.onResume(page);
		}
	}

	public static void trackPause(AppActivity page) {
		if (ensureInitialized()) {
			StatService.onPause(page);
		}
	}

	private static boolean initialized = false;

	private static boolean ensureInitialized() {
		if (!initialized) {
			initStatService();
		}
		return initialized;
	}

	public static void initStatService() {
		AppConfig appConfig = AppConfig.getInstance();
		SharedPreferences preferences = appConfig.getSharedPreferences(
				appConfig.getPackageName(), Context.MODE_PRIVATE);
		boolean can_get_lbs = preferences.getBoolean("can_get_lbs", false);
		if (!can_get_lbs) {
			return;
		}
		// The check is repeated inside the lock, so two threads racing here configure StatService
		// only once.
		if (!initialized) {
			synchronized (StatTracker.class) {
				if (!initialized) {
					try {
						PackageManager pm;
						pm = AppConfig.getInstance().getPackageManager();
						ApplicationInfo ai;

						ai = pm.getApplicationInfo(AppConfig.getInstance()
								.getPackageName(), PackageManager.GET_META_DATA);
						Bundle bundle = ai.metaData;
						bundle.getString("BaiduMobAd_STAT_ID");
						String publicChannel = bundle.getString("publicChannel");
						StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
						StatService.setAppChannel(AppConfig.getInstance(), publicChannel, true);
						StatService.setSessionTimeOut(20);
						initialized = true;
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
