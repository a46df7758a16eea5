package app.core;

import android.app.ActivityManager;
import android.content.ComponentName;

import cn.lorreren.android.sdk.entity.FMUDID_service;

import org.robolectric.Robolectric;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every start under Robolectric, which uses this class in place of the
 * manifest's AppConfig: before the app's first start the test-server settings are saved as
 * ServerTypeSettingActivity saves them, pointing at the stand-in server's port on 127.0.0.1, so no
 * start reaches an address the code names (each start is a new process: no tracker from an earlier
 * start carries its address or events over); the activity manager lists the app's own process and a
 * bind to the app's device-id service gets its binder, as on a device. At a test's end the process
 * ends, and with it the thread that watches the process list.
 */
public class TestAppConfig extends AppConfig implements org.robolectric.TestLifecycleApplication {

	@Override
	public void onCreate() {
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
				.putBoolean("isTestServer", true)
				.putString("api_url", LaunchApp.baseUrl())
				.putString("resource_url", LaunchApp.baseUrl()).commit();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// A new process holds no tracker yet: none with another start's address or events.
		ClickTracker.instance = null;
		super.onCreate();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, FMUDID_service.class),
				Robolectric.setupService(FMUDID_service.class).onBind(null));
	}

	@Override
	public void beforeTest(java.lang.reflect.Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	@SuppressWarnings("deprecation")
	public void afterTest(java.lang.reflect.Method method) {
		if (CacheHelper.instance != null && CacheHelper.instance.monitor != null) {
			// the process dies: no crash report of its own end
			CacheHelper.instance.monitor.setUncaughtExceptionHandler((thread, death) -> { });
			CacheHelper.instance.monitor.stop();
		}
		CacheHelper.instance = null;
	}
}
