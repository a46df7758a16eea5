package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverix.haoqidai.activity.WelcomeActivity;
import com.obverix.haoqidai.activity.myfinger.FingerPswActivity;
import com.obverix.haoqidai.activity.myfinger.SettingFingerActivity;
import com.obverix.hqdapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.LenderServer;

import static app.core.LaunchApp.click;
import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock, set after login, verified on start and on return, its settings. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	static final String MOBILE = PasswordAndSessionTest.MOBILE;
	static final String PATTERN = "14789";

	@Before
	public void freshStart() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
	}

	/** After logging in, the offer leads to the set screen; the pattern is drawn twice. */
	@Test
	public void afterLoginTheOfferSetsAGesture() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc123", PasswordAndSessionTest.NAME, PasswordAndSessionTest.ID_NO);
			ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity home = homeScreen.get();
			Dialog offer = logInFromHome(homeScreen);
			assertTrue(texts(offer.getWindow().getDecorView()).contains("设置您的专属手势密码"));
			click(offer.findViewById(R.id.confirm));
			Activity set = LaunchApp.current(home);
			assertTrue(set instanceof FingerPswActivity);
			draw(set, "123");
			assertEquals("至少连接4个点，请重新输入", tip(set));
			draw(set, "1235");
			assertEquals("再次绘制解锁图案", tip(set));
			draw(set, "1236");
			assertEquals("与上一次绘制不一致，请重新绘制", tip(set));
			LaunchApp.waitFor(1100);
			draw(set, "1235");
			assertEquals("开启手势密码成功", ShadowToast.getTextOfLatestToast());
			assertTrue(set.isFinishing());
			assertTrue(pref().getBoolean("isFingerSetting", false));
			assertFalse(pref().getString("encryptStr", "").isEmpty());
			LaunchApp.waitUntil(() -> "register".equals(server.user(MOBILE).gestureFlag));
		} finally {
			server.stop();
		}
	}

	/** Declining the offer keeps it from asking again on the next open of the app. */
	@Test
	public void declinedOfferIsNotAskedAgain() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc123", PasswordAndSessionTest.NAME, PasswordAndSessionTest.ID_NO);
			ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
			Dialog offer = logInFromHome(homeScreen);
			click(offer.findViewById(R.id.cancel));
			assertFalse(offer.isShowing());
			assertNull(shadowOf(homeScreen.get()).getNextStartedActivity());
			// The next open: log in again from home.
			restartApp();
			assertNull(logInFromHome(Robolectric.buildActivity(MainActivity.class).setup()));
			assertFalse(pref().getBoolean("isFingerSetting", false));
		} finally {
			server.stop();
		}
	}

	/** The next start opens the lock screen; the right pattern restores the saved session and goes home. */
	@Test
	public void nextStartOpensTheLockAndTheRightPatternRestoresTheSession() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInAndSetGesture(server, PATTERN);
			String session = sessionId();
			restartApp();
			assertFalse(UserSession.getInstance().loggedIn);
			Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			for (int i = 0; i < 60 && !(shown instanceof FingerPswActivity); i++) {
				LaunchApp.waitFor(100);
				shown = LaunchApp.current(shown);
			}
			assertTrue("lock screen: " + shown, shown instanceof FingerPswActivity);
			assertTrue(texts(shown), texts(shown).contains("138****8000"));
			draw(shown, PATTERN);
			Activity home = LaunchApp.current(shown);
			assertTrue(home instanceof MainActivity);
			assertTrue(UserSession.getInstance().loggedIn);
			assertEquals(MOBILE, UserSession.getInstance().mobile);
			assertEquals(session, sessionId());
			assertTrue(texts(home), texts(home).contains("138****8000"));
		} finally {
			server.stop();
		}
	}

	/** The attempts rule: each wrong pattern says how many are left; at none left the gesture and session go. */
	@Test
	public void wrongPatternsUseUpTheAttemptsThenLeadToLogin() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInAndSetGesture(server, PATTERN);
			restartApp();
			Activity lock = Robolectric.buildActivity(FingerPswActivity.class, lockIntent("MainActivity")).setup().get();
			String wrong = wrongPattern();
			for (int left = 4; left >= 1; left--) {
				draw(lock, wrong);
				assertEquals("密码错误，还可再试" + left + "次", tip(lock));
				assertFalse(lock.isFinishing());
				LaunchApp.waitFor(600);
			}
			draw(lock, wrong);
			assertTrue(lock.isFinishing());
			assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
			assertFalse(pref().getBoolean("isFingerSetting", true));
			assertEquals("", pref().getString("encryptStr", null));
			assertTrue(pref().getBoolean("is_first_open_app", false));
			assertTrue(new CookieStore2(RuntimeEnvironment.getApplication()).getCookies().isEmpty());
		} finally {
			server.stop();
		}
	}

	/** The lock on return, and its 60-second rule: back after 59 s in the background, no lock; after 60 s, the lock. */
	@Test
	public void lockOnReturnOnlyAfterSixtySecondsInTheBackground() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInAndSetGesture(server, PATTERN);
			restartApp();
			ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
			start.pause();
			ActivityController<FingerPswActivity> lock = Robolectric.buildActivity(FingerPswActivity.class,
					shadowOf(start.get()).getNextStartedActivity()).setup();
			start.stop();
			draw(lock.get(), PATTERN);
			lock.pause();
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
					shadowOf(lock.get()).getNextStartedActivity()).setup();
			lock.stop().destroy();
			assertTrue(UserSession.getInstance().loggedIn);

			home.pause().stop();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
			home.restart().resume();
			assertNull(shadowOf(home.get()).getNextStartedActivity());

			home.pause().stop();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			home.restart().resume();
			Intent next = shadowOf(home.get()).getNextStartedActivity();
			assertEquals(FingerPswActivity.class.getName(), next.getComponent().getClassName());
			Activity again = Robolectric.buildActivity(FingerPswActivity.class, next).setup().get();
			assertTrue(texts(again), texts(again).contains("138****8000"));
		} finally {
			server.stop();
		}
	}

	/** From the menu's settings, "show trail" off and on, reset after verifying, and the switch off. */
	@Test
	public void settingsChangeTrailResetAndCloseTheLock() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logInAndSetGesture(server, PATTERN);
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(home.findViewById(R.id.main_menu_userSetting_layout));
			Activity settings = LaunchApp.current(home);
			click(settings.findViewById(R.id.setting_finger_layout));
			Activity finger = LaunchApp.current(settings);
			assertTrue(finger instanceof SettingFingerActivity);
			assertEquals(View.VISIBLE, finger.findViewById(R.id.reset_finger_layout).getVisibility());

			tap(finger.findViewById(R.id.show_finger_trail));
			assertFalse(pref().getBoolean("show_finger_trail", true));
			click(finger.findViewById(R.id.reset_finger_layout));
			Activity verify = LaunchApp.current(finger);
			press(verify, PATTERN);
			assertEquals(R.drawable.shape_cycle_normal, nodeBackground(verify, 1));
			lift(verify);
			Activity set = LaunchApp.current(verify);
			assertFalse(pref().getBoolean("isFingerSetting", true));
			String before = pref().getString("encryptStr", null);
			draw(set, "2589");
			draw(set, "2589");
			assertTrue(pref().getBoolean("isFingerSetting", false));
			assertFalse(before.equals(pref().getString("encryptStr", null)));
			assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

			tap(finger.findViewById(R.id.show_finger_trail));
			assertTrue(pref().getBoolean("show_finger_trail", false));
			tap(finger.findViewById(R.id.setting_finger));
			assertEquals(View.GONE, finger.findViewById(R.id.show_finger_trail_layout).getVisibility());
			Activity close = LaunchApp.current(finger);
			press(close, "2589");
			assertEquals(R.drawable.gesture_node_pressed, nodeBackground(close, 2));
			lift(close);
			assertEquals("关闭手势密码成功", ShadowToast.getTextOfLatestToast());
			assertFalse(pref().getBoolean("isFingerSetting", true));
			LaunchApp.waitUntil(() -> "remove".equals(server.user(MOBILE).gestureFlag));
		} finally {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in on the login screen and sets the pattern on the screen the offer opens. */
	private static void logInAndSetGesture(LenderServer server, String pattern) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc123", PasswordAndSessionTest.NAME, PasswordAndSessionTest.ID_NO);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		PasswordAndSessionTest.logIn(login, MOBILE, "abc123");
		Activity set = Robolectric.buildActivity(FingerPswActivity.class, lockIntent("")).setup().get();
		draw(set, pattern);
		draw(set, pattern);
		assertTrue(pref().getBoolean("isFingerSetting", false));
		// The screens opened on the way are left behind.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * A wrong pattern that the saved value refuses. The lock tells a wrong pattern by the padding
	 * of the decryption, which about one wrong key in 256 passes; this picks one that does not.
	 */
	private static String wrongPattern() throws Exception {
		String saved = pref().getString("encryptStr", "");
		byte[] bytes = new byte[saved.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(saved.substring(2 * i, 2 * i + 2), 16);
		}
		for (String p : new String[] { "3578", "1236", "9632", "7415" }) {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
					ViewRecycler.generateAesKey(GestureActivity.formatPattern(p).getBytes()), "AES"));
			try {
				cipher.doFinal(bytes);
			} catch (javax.crypto.BadPaddingException refused) {
				return p;
			}
		}
		throw new AssertionError("no refused pattern");
	}

	/** The intent FingerPswActivity.start makes for the given source. */
	private static Intent lockIntent(String source) {
		return new Intent(RuntimeEnvironment.getApplication(), FingerPswActivity.class).putExtra("FingerPswActivity", source);
	}

	/** A new start of the app's process: the in-memory session and gesture state are gone, the saved ones stay. */
	private static void restartApp() throws Exception {
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** The app's JSESSIONID for the server. */
	private static String sessionId() throws Exception {
		org.apache.http.client.CookieStore store = UserSession.getInstance().cookieStores.get(new java.net.URL(ApiUrls.apiBaseUrl).getAuthority());
		for (org.apache.http.cookie.Cookie c : store.getCookies()) {
			if (c.getName().equals("JSESSIONID")) {
				return c.getValue();
			}
		}
		return null;
	}

	/** Taps a switch with a finger. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The drawable resource a point of the lock grid shows now. */
	private static int nodeBackground(Activity lock, int point) {
		ViewGroup grid = (ViewGroup) ((ViewGroup) lock.findViewById(R.id.gesture_container)).getChildAt(1);
		return shadowOf(grid.getChildAt(point - 1).getBackground()).getCreatedFromResId();
	}


	/** From home: menu name, log in; home shows again and offers the gesture. */
	private static Dialog logInFromHome(ActivityController<MainActivity> homeScreen) throws Exception {
		click(homeScreen.get().findViewById(R.id.main_menu_userName_text));
		LoginActivity login = (LoginActivity) LaunchApp.current(homeScreen.get());
		homeScreen.pause();
		PasswordAndSessionTest.logIn(login, MOBILE, "abc123");
		assertTrue(UserSession.getInstance().loggedIn);
		homeScreen.resume();
		LaunchApp.waitFor(100);
		return shownDialog("手势密码");
	}

	/** The last dialog shown that holds the text, or null. */
	private static Dialog shownDialog(String text) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static android.content.SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
	}

	/** Draws a pattern on the lock view with a finger: down on the first point, through the rest, up. */
	static void draw(Activity lock, String pattern) {
		press(lock, pattern);
		lift(lock);
	}

	/** Puts the finger down on the first point and moves it through the rest. */
	private static void press(Activity lock, String pattern) {
		View view = lockView(lock);
		float cell = view.getLayoutParams().width / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			int n = pattern.charAt(i) - '1';
			float x = (n % 3 + 0.5f) * cell;
			float y = (n / 3 + 0.5f) * cell;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
	}

	private static void lift(Activity lock) {
		long t = SystemClock.uptimeMillis();
		lockView(lock).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View lockView(Activity lock) {
		return ((ViewGroup) lock.findViewById(R.id.gesture_container)).getChildAt(0);
	}
}
