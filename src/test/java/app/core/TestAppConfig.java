package app.core;

import android.app.ActivityManager;
import android.content.ComponentName;

import cn.lorreren.android.sdk.entity.FMUDID_service;

import org.robolectric.Robolectric;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every start under Robolectric, which uses this class in place of the
 * manifest's AppConfig: before each start the test-server settings are saved as
 * ServerTypeSettingActivity saves them, pointing at the stand-in server's port on 127.0.0.1, so no
 * start reaches an address the code names (each start is a new process: no tracker, session, Context
 * or listener of an earlier start carries over); the activity manager lists the app's own process and a
 * bind to the app's device-id service gets its binder, as on a device. At a test's end the process
 * ends, and with it the thread that watches the process list.
 */
public class TestAppConfig extends AppConfig implements org.robolectric.TestLifecycleApplication {

	/** The private statics that hold a Context, a session or listeners of an earlier start. */
	private static final String[] PROCESS_STATICS = {"CookieSession.instance", "UserSession.instance", "EventBus.instance",
			"PushRegistry.instance", "LocationHelper.instance", "LocationHelper.appContext", "LocationHelper2.instance"};

	@Override
	public void onCreate() {
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
				.putBoolean("isTestServer", true)
				.putString("api_url", LaunchApp.baseUrl())
				.putString("resource_url", LaunchApp.baseUrl()).commit();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// A new process holds no tracker yet (none with another start's address or events), and none
		// of the app's statics that hold a Context or a session.
		ClickTracker.instance = null;
		AppSettings.instance = null;
		ApplyCreditsManager.instance = null;
		try {
			for (String name : PROCESS_STATICS) {
				java.lang.reflect.Field field = Class.forName("app.core." + name.substring(0, name.indexOf('.')))
						.getDeclaredField(name.substring(name.indexOf('.') + 1));
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
