package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubserver.LenderServer;

import static app.core.LaunchApp.click;
import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, log out, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void welcomePagesSeen() {
		// The welcome pages were seen before: home opens straight away.
		RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
	}

	/** Register a new mobile from the home screen; the code arrives by SMS. */
	@Test
	public void registerNewMobile() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			RegisterActivity reg = (RegisterActivity) openRegister(home);
			reg.phoneEdit.setText("13912345678");
			assertEquals("发送成功", LaunchApp.clickForToast(reg.findViewById(R.id.register_send_code_button)));
			String code = server.lastSmsCode("13912345678");
			assertNotNull(code);
			// The phone receives the SMS; SmsCodeReceiver fills the code in.
			reg.sendBroadcast(LaunchApp.sms("10655", "【招联金融】您的验证码为" + code + "，请勿泄露。"));
			LaunchApp.waitUntil(() -> code.equals(reg.verifyCodeEdit.getValue()));
			reg.passwordEdit.passwordInput.setText("abc123");
			reg.confirmPasswordEdit.passwordInput.setText("abc123");
			// The agreement list opens; an agreement link opens in the web view.
			click(reg.findViewById(R.id.register_agreement_contract_text));
			LaunchApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog agreements = ShadowDialog.getLatestDialog();
			ListView list = (ListView) agreements.findViewById(R.id.agreementList);
			assertEquals(2, list.getAdapter().getCount());
			shadowOf(list).performItemClick(1);
			Intent web = shadowOf(reg).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("url").startsWith(server.baseUrl() + "agreement/agreement_2.html?"));
			assertTrue(get(web.getStringExtra("url"), null).contains("用户注册协议"));
			reg.agreementCheck.setChecked(true);
			assertTrue(reg.registerButton.isEnabled());
			click(reg.registerButton);
			LaunchApp.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
			Activity result = LaunchApp.current(reg);
			assertTrue(result instanceof RegisterResultActivity);
			assertTrue(texts(result).contains(result.getString(R.string.register_success_title)));
			assertNotNull(server.user("13912345678"));
			assertEquals("abc123", server.user("13912345678").loginPassword);
			assertTrue(UserSession.getInstance().loggedIn);
			assertEquals(server.user("13912345678").userId, UserSession.getInstance().userId);
			// The already-registered check now refuses the same mobile.
			RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			again.phoneEdit.setText("13912345678");
			assertEquals("您输入的手机号已经被注册，请重新输入。", LaunchApp.clickForToast(again.findViewById(R.id.register_send_code_button)));
			click(result.findViewById(R.id.register_result_button));
			Activity home2 = LaunchApp.current(result);
			assertTrue(home2 instanceof MainActivity);
			assertTrue(texts(home2).contains("139****5678"));
		} finally {
			server.stop();
		}
	}

	/** Log in with mobile and password; a wrong password shows the server's message. */
	@Test
	public void logInWithMobileAndPassword() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			registerAndLeave(server, "13811112222", "pass1234");
			Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertFalse(texts(home).contains("138****2222"));
			LoginActivity login = openLogin(home);
			login.accountInput.setText("13811112222");
			login.passwordInput.setText("wrong999");
			assertEquals("用户名或密码错误", LaunchApp.clickForToast(login.loginButton));
			assertFalse(UserSession.getInstance().loggedIn);
			login.passwordInput.setText("pass1234");
			click(login.loginButton);
			LaunchApp.waitUntil(login::isFinishing);
			assertTrue(UserSession.getInstance().loggedIn);
			assertEquals(server.user("13811112222").userId, UserSession.getInstance().userId);
			assertTrue(texts(home).contains("138****2222"));
			assertEquals(View.VISIBLE, home.findViewById(R.id.main_menu_logout_button).getVisibility());
			assertEquals("0", memberIndexRet(server, sessionId(server)));
		} finally {
			server.stop();
		}
	}

	/** Log out from the menu. */
	@Test
	public void logOutFromMenu() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			registerAndLeave(server, "13733334444", "pass1234");
			org.robolectric.android.controller.ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
			Activity home = homeScreen.get();
			LoginActivity login = openLogin(home);
			login.accountInput.setText("13733334444");
			login.passwordInput.setText("pass1234");
			click(login.loginButton);
			LaunchApp.waitUntil(login::isFinishing);
			String session = sessionId(server);
			assertEquals("0", memberIndexRet(server, session));
			click(home.findViewById(R.id.main_menu_logout_button));
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定退出？"));
			click(confirm.findViewById(R.id.confirm));
			LaunchApp.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, next).setup();
			LoginActivity shown = loginScreen.get();
			assertEquals("", shown.passwordInput.getText().toString());
			// The saved mobile is filled in, so the password field has the focus and the safe keyboard shows.
			assertEquals("13733334444", shown.accountInput.getText().toString());
			LaunchApp.waitFor(200);
			assertTrue(ShadowDialog.getLatestDialog() instanceof SafeKeyboardDialog && ShadowDialog.getLatestDialog().isShowing());
			// Closing the login screen (the system then destroys it) shows home again, logged out.
			homeScreen.pause().stop();
			click(shown.findViewById(R.id.login_close_image));
			assertTrue(shown.isFinishing());
			loginScreen.pause().stop().destroy();
			LaunchApp.waitFor(200);
			homeScreen.restart().resume();
			assertFalse(UserSession.getInstance().loggedIn);
			assertNull(UserSession.getInstance().loginUser);
			assertTrue(UserSession.getInstance().cookieStores.isEmpty());
			assertTrue(texts(home).contains("点此登录"));
			// The server's session no longer holds the user.
			assertEquals("1", memberIndexRet(server, session));
		} finally {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the register screen from home: menu name → login screen → register link. */
	private static Activity openRegister(Activity home) throws InterruptedException {
		LoginActivity login = openLogin(home);
		click(login.findViewById(R.id.login_register_text));
		return LaunchApp.current(login);
	}

	private static LoginActivity openLogin(Activity home) throws InterruptedException {
		click(home.findViewById(R.id.main_menu_userName_text));
		return (LoginActivity) LaunchApp.current(home);
	}

	/** Registers through the register screen, then leaves the app logged out (as a fresh start). */
	private static void registerAndLeave(LenderServer server, String mobile, String password) throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.phoneEdit.setText(mobile);
		assertEquals("发送成功", LaunchApp.clickForToast(reg.findViewById(R.id.register_send_code_button)));
		reg.verifyCodeEdit.setText(server.lastSmsCode(mobile));
		reg.passwordEdit.passwordInput.setText(password);
		reg.confirmPasswordEdit.passwordInput.setText(password);
		reg.agreementCheck.setChecked(true);
		click(reg.registerButton);
		LaunchApp.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertNotNull(server.user(mobile));
		LaunchApp.current(reg).finish();
		UserSession.getInstance().clear();
	}

	/** The app's JSESSIONID cookie for the server. */
	private static String sessionId(LenderServer server) {
		for (org.apache.http.client.CookieStore store : UserSession.getInstance().cookieStores.values()) {
			for (org.apache.http.cookie.Cookie c : store.getCookies()) {
				if (c.getName().equals("JSESSIONID")) {
					return c.getValue();
				}
			}
		}
		throw new AssertionError("no session cookie");
	}

	/** "ret" of member/index.json asked with the given session: "0" while the server holds a user there. */
	private static String memberIndexRet(LenderServer server, String session) throws Exception {
		return new org.json.JSONObject(get(server.baseUrl() + "member/index.json", session)).optString("ret");
	}

	private static String get(String url, String session) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (session != null) {
			con.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		try (Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.next();
		}
	}
}
