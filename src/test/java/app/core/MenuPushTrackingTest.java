package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obverix.haoqidai.activity.WelcomeActivity;
import com.obverix.hqdapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LenderServer;

import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slide-out menu, push registration and page/touch tracking, each
 * driven from the launcher against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPushTrackingTest {

	/** Starts the launcher (past the guide pages) and follows it to the home screen. */
	private static MainActivity launchToHome() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
		Activity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LaunchApp.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Activity shown = LaunchApp.current(launcher);
		assertTrue("home screen reached: " + shown, shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	/** Taps a menu item and returns the screen it starts. */
	private static Intent tap(MainActivity home, int id) throws InterruptedException {
		Thread.sleep(600); // the menu's click debounce
		home.findViewById(id).performClick();
		Intent next = shadowOf(home).peekNextStartedActivity();
		assertNotNull("item " + home.getResources().getResourceEntryName(id) + " opens a screen", next);
		return next;
	}


	@Test
	public void menuItemsOpenWhatTheListenerSays() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			UserSession.getInstance().loggedIn = false;
			MainActivity home = launchToHome();
			assertTrue(texts(home).contains("点此登录"));

			// A guest's coupons item leads to login.
			tap(home, R.id.main_menu_discount_layout);
			Activity login = LaunchApp.current(home);
			assertEquals(LoginActivity.class, login.getClass());
			assertTrue(login.getIntent().getBooleanExtra("logout_to_login", false));
			assertTrue(texts(login), texts(login).contains("登录"));

			tap(home, R.id.main_menu_userInvite_layout);
			Activity invite = LaunchApp.current(home);
			assertEquals(WebViewActivity.class, invite.getClass());
			assertEquals(server.baseUrl() + "act/app/share/nav.html", invite.getIntent().getStringExtra("url"));
			assertTrue(texts(invite), texts(invite).contains("邀请好友"));

			tap(home, R.id.main_menu_personMore_layout);
			Activity more = LaunchApp.current(home);
			assertEquals(MoreSettingActivity.class, more.getClass());
			assertTrue(texts(more), texts(more).contains("更多"));
		} finally {
			server.stop();
		}
	}

	/** The push SDK's bind result hands the channel id to PushRegistry, which registers the device (device/register.json). */
	@Test
	public void pushStartRegistersTheDeviceWithTheServer() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Application app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences(app.getPackageName(), 0).edit().remove("device_key").commit();
			MainActivity home = launchToHome();
			LaunchApp.waitUntil(() -> PushRegistry.readDeviceKey(AppConfig.getInstance()) != null);
			String key = PushRegistry.readDeviceKey(AppConfig.getInstance());
			assertNotNull("server knows the device " + key, server.device(key));
			LaunchApp.waitUntil(() -> server.device(key).get("channelId") != null);
			assertNotNull("registered with the push channel", server.device(key).get("channelId"));
			assertTrue(home.findViewById(R.id.resizeLayout).isShown());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pagesAndTouchesReachTheTrackingUrl() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			MainActivity home = launchToHome();
			assertEquals(server.baseUrl() + "beacon-web/ping/1.0.0", ClickTracker.instance.uploader.url);
			// A batch goes out once 20 events have gathered: the user touches the home screen 20 times.
			for (int i = 0; i < 20; i++) {
				long t = SystemClock.uptimeMillis();
				home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
			}
			LaunchApp.waitUntil(() -> String.join(",", server.pings).contains("\"TC\""));
			String sent = String.join(",", server.pings);
			assertTrue(sent, sent.contains("\"ac\":\"PI\"") && sent.contains("\"ta\":\"MainActivity\""));
			assertTrue(sent, sent.contains("\"ac\":\"TC\""));
			assertTrue(home.findViewById(R.id.resizeLayout).isShown());
		} finally {
			server.stop();
		}
	}
}
