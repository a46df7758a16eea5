package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obverix.haoqidai.activity.WelcomeActivity;
import com.obverix.haoqidai.util.WelcomePager;
import com.obverix.hqdapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LenderServer;

import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static String appPrefs() {
		return RuntimeEnvironment.getApplication().getPackageName();
	}

	@Test
	public void firstRunShowsFourGuidePagesThenHome() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Activity shown = LaunchApp.current(splash);
			assertTrue(shown instanceof MainActivity);
			WelcomePager pager = (WelcomePager) shown.findViewById(R.id.welcome_viewpager);
			assertEquals(5, pager.getAdapter().getCount());
			assertTrue(prefs("firstRun").getBoolean("firstRun", true));
			for (int page = 1; page < 5; page++) {
				pager.setCurrentItem(page);
				LaunchApp.waitFor(300);
			}
			LaunchApp.waitUntil(() -> !prefs("firstRun").getBoolean("firstRun", true));
			String seen = texts(shown.getWindow().getDecorView());
			assertTrue(seen, seen.contains("登录查看额度"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void homeForGuestShowsStateBannersAdAndMaintenance() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity home = laterStart();
			String seen = texts(home.getWindow().getDecorView());
			assertTrue(seen, seen.contains("登录查看额度") && seen.contains("注册账户") && seen.contains("可用额度（元）"));
			// the header's content fits in the height HomeFragment gives it: its buttons can be tapped
			View header = home.findViewById(R.id.main_info_layout);
			View register = home.findViewById(R.id.main_info_register_button);
			int[] at = new int[2], top = new int[2];
			register.getLocationInWindow(at);
			header.getLocationInWindow(top);
			assertTrue(register.getHeight() > 0 && at[1] + register.getHeight() <= top[1] + header.getHeight());
			android.widget.ListView list = ((PullRefreshListView) home.findViewById(R.id.homeListView)).innerListView;
			// the header and the three banners of bannerList.json
			LaunchApp.waitUntil(() -> list.getAdapter().getCount() == 4);
			LaunchApp.waitUntil(() -> dialogTexts().contains("新用户专享"));
			java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			server.maintenanceStart = java.time.LocalDateTime.now().minusHours(1).format(f);
			server.maintenanceEnd = java.time.LocalDateTime.now().plusHours(1).format(f);
			laterStart();
			LaunchApp.waitUntil(() -> dialogTexts().contains("维护时间：" + server.maintenanceStart + "至" + server.maintenanceEnd));
		} finally {
			server.stop();
		}
	}

	/** Runs the launcher on a later start and returns the home screen it leads to. */
	private static Activity laterStart() throws Exception {
		prefs("firstRun").edit().putBoolean("firstRun", false).commit();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LaunchApp.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity shown = LaunchApp.current(splash);
		assertTrue(shown instanceof MainActivity);
		return shown;
	}

	/** The texts of every dialog now showing. */
	private static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				LaunchApp.collectTexts(d.getWindow().getDecorView(), sb);
			}
		}
		return sb.toString();
	}

	@Test
	public void skinAndStartImageAreSavedAndApplied() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			server.skinSwitch = "1";
			Activity home = laterStart();
			SharedPreferences sp = prefs(appPrefs());
			android.widget.ImageView bg = (android.widget.ImageView) home.findViewById(R.id.main_info_background_img);
			LaunchApp.waitUntil(() -> sp.getInt("start_image_type", 0) == 1 && bg.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
			assertEquals("1", sp.getString("skin_switch", null));
			assertEquals(1, sp.getInt("start_image_type", 0));
			assertTrue(new java.io.File(sp.getString("start_image_file", "")).exists());
			assertTrue(new java.io.File(sp.getString("skin_background", "")).exists());
			// the next start fades the saved start image in
			Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			android.widget.ImageView image = (android.widget.ImageView) splash.findViewById(R.id.welcome_image);
			LaunchApp.waitUntil(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && image.getImageAlpha() > 0);
			// a malformed start image address: the start image is dropped
			server.startImageUrl = "not an address";
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			LaunchApp.waitUntil(() -> sp.getInt("start_image_type", 1) == 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void homeForLoggedInUserShowsApplicationState() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			String mobile = "13800138000";
			assertEquals("0", BankCardApi.sendSmsCode(mobile, "001").get("retCode"));
			assertEquals("0", BankCardApi.registerUser(mobile, server.lastSmsCode(mobile), "abc12345", "").get("retCode"));
			java.util.HashMap<String, Object> login = BankCardApi.login(mobile, "abc12345");
			assertEquals("0", login.get("retCode"));
			UserSession.getInstance().saveUser((com.obverix.haoqidai.doman.LoginUserBean) login.get("retResult"));
			UserSession.getInstance().loggedIn = true;
			Activity home = laterStart();
			LaunchApp.waitUntil(() -> texts(home.getWindow().getDecorView()).contains("您还未申请额度"));
			String seen = texts(home.getWindow().getDecorView());
			assertTrue(seen, seen.contains("138****8000") && seen.contains("继续申请额度"));
			assertEquals("NA", server.user(mobile).applyStatus);
			UserSession.getInstance().clear();
		} finally {
			server.stop();
		}
	}

	@Test
	public void versionCheckOffersForcesOrReportsMaintenance() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			server.latestVersionCode = 2;
			server.latestVersionName = "1.1";
			server.latestUpdateLog = "1.1：借款更快。";
			server.latestPackageSize = 3 * 1024 * 1024;
			laterStart();
			LaunchApp.waitUntil(() -> dialogTexts().contains("(v1.1  3.0MB)") && dialogTexts().contains("1.1：借款更快。") && dialogTexts().contains("稍后再说"));
			server.minVersionCode = 2;
			UpdateManager.instance.checkUpdate(false);
			LaunchApp.waitUntil(() -> dialogTexts().contains("退出应用"));
			java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			server.maintenanceStart = java.time.LocalDateTime.now().minusHours(1).format(f);
			server.maintenanceEnd = java.time.LocalDateTime.now().plusHours(1).format(f);
			UpdateManager.instance.checkUpdate(false);
			LaunchApp.waitUntil(() -> dialogTexts().contains("系统维护中（" + server.maintenanceStart));
		} finally {
			server.stop();
		}
	}

	@Test
	public void updateFileMatchesItsHashWhenTheHashStartsWithZero() throws Exception {
		java.io.File file = java.io.File.createTempFile("update", ".apk");
		byte[] digest;
		int i = 0;
		do {
			java.nio.file.Files.write(file.toPath(), ("release " + i++).getBytes());
			digest = java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()));
		} while ((digest[0] & 0xf0) != 0);
		// the server gives the hash as 32 hex digits, its leading zero included
		assertTrue(FileUtils.checkFileMd5(file.getPath(), String.format("%032x", new java.math.BigInteger(1, digest))));
	}

	@Test
	public void hiddenServerSettingStaysClosedForThisPackageAndSaves() throws Exception {
		prefs("firstRun").edit().putBoolean("firstRun", false).commit();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View image = splash.findViewById(R.id.welcome_helloworld_image);
		for (int i = 0; i < 7; i++) {
			image.performClick();
		}
		// the taps open nothing; the splash goes on to home after its time
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		LaunchApp.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		ServerTypeSettingActivity setting = Robolectric.buildActivity(ServerTypeSettingActivity.class).setup().get();
		((android.widget.CheckBox) setting.findViewById(R.id.server_type_settting_testServer_checkbox)).setChecked(true);
		((com.obverix.common.widget.ZlEditText) setting.findViewById(R.id.server_type_settting_apiInput_edit)).setText("http://127.0.0.1:9/");
		((com.obverix.common.widget.ZlEditText) setting.findViewById(R.id.server_type_settting_resourceInput_edit)).setText("http://127.0.0.1:9/res/");
		setting.findViewById(R.id.server_type_settting_restart_button).performClick();
		SharedPreferences sp = prefs(appPrefs());
		assertTrue(sp.getBoolean("isTestServer", false));
		assertEquals("http://127.0.0.1:9/", sp.getString("api_url", null));
		assertEquals("http://127.0.0.1:9/res/", sp.getString("resource_url", null));
		assertTrue(dialogTexts(), dialogTexts().contains("保存成功！重启后生效"));
	}
}
