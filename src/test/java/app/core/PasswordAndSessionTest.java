package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.hqdapp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.LenderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forgotten login password and the session timeout, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndSessionTest {

	static final String MOBILE = "13800138000";
	static final String NAME = "张三";
	static final String ID_NO = "11010519491231002X";

	@Test
	public void forgottenLoginPasswordIsResetAfterCodeAndIdentity() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			registerOnServer(server, MOBILE, "abc123", NAME, ID_NO);
			SecurityForgetLoginPwdActivity forgot = Robolectric.buildActivity(SecurityForgetLoginPwdActivity.class).setup().get();
			forgot.phoneNoEdit.setText(MOBILE);
			assertEquals("发送成功", LaunchApp.clickForToast(forgot.findViewById(R.id.getIdentifyCodeBtn)));
			String code = server.lastSmsCode(MOBILE);
			assertNotNull(code);
			forgot.identifyCodeEdit.setText(code);
			assertTrue(forgot.phoneInfoSubmitBtn.isEnabled());
			LaunchApp.click(forgot.phoneInfoSubmitBtn);
			LaunchApp.waitUntil(() -> forgot.findViewById(R.id.step2).getVisibility() == View.VISIBLE);
			forgot.realNameEdit.setText(NAME);
			forgot.idNoEdit.setText(ID_NO);
			LaunchApp.click(forgot.realNameSubmitBtn);
			LaunchApp.waitUntil(() -> forgot.findViewById(R.id.step3).getVisibility() == View.VISIBLE);
			forgot.newPasswordEdit.setText("xyz789");
			forgot.confirmPasswordEdit.setText("xyz789");
			LaunchApp.click(forgot.pwdSubmitBtn);
			LaunchApp.waitUntil(() -> forgot.findViewById(R.id.step4).getVisibility() == View.VISIBLE);
			assertEquals("xyz789", server.user(MOBILE).loginPassword);

			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			logIn(login, MOBILE, "abc123");
			assertEquals("用户名或密码错误", toastText());
			assertFalse(UserSession.getInstance().loggedIn);
			Thread.sleep(600);
			logIn(login, MOBILE, "xyz789");
			assertTrue(UserSession.getInstance().loggedIn);
			assertTrue(login.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void requestOnExpiredSessionLeadsToLoginWithTimeoutToast() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			registerOnServer(server, MOBILE, "abc123", NAME, ID_NO);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			logIn(login, MOBILE, "abc123");
			assertTrue(UserSession.getInstance().loggedIn);
			String codeBefore = server.lastSmsCode(MOBILE);

			ModifyLoginPwdActivity screen = Robolectric.buildActivity(ModifyLoginPwdActivity.class).setup().get();
			server.sessionTimeoutMillis = 1;
			Thread.sleep(50);
			ShadowToast.reset();
			LaunchApp.click(screen.findViewById(R.id.getIdentifyCodeBtn));
			LaunchApp.waitUntil(() -> toastText() != null);

			assertEquals("会话超时，请重新登录!", toastText());
			assertFalse(UserSession.getInstance().loggedIn);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("timeout", false));
			// The server issued no code for the expired session.
			assertEquals(codeBefore, server.lastSmsCode(MOBILE));
		} finally {
			server.stop();
		}
	}

	static void logIn(LoginActivity login, String mobile, String password) throws InterruptedException {
		login.accountInput.setText(mobile);
		login.passwordInput.setText(password);
		assertTrue(login.loginButton.isEnabled());
		ShadowToast.reset();
		LaunchApp.click(login.loginButton);
		LaunchApp.waitUntil(() -> UserSession.getInstance().loggedIn || toastText() != null);
	}

	/** The text of the last toast: the app's toasts carry it in their own layout. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tostText)).getText().toString();
	}

	/** Setup through the server's own endpoints: register with a code, then bind the identity. */
	static void registerOnServer(LenderServer server, String mobile, String password, String name, String idNo) throws Exception {
		String[] cookie = new String[1];
		String key = get(server, cookie, "secure/radomNum.json").getJSONObject("data").getString("key");
		get(server, cookie, "secure/sendDyCodeWithMobile.json", "mobile", mobile, "type", "001");
		JSONObject reg = get(server, cookie, "register.json", "mobile", mobile, "dynamicCode", server.lastSmsCode(mobile),
				"loginPassword", CryptoUtil.rsaEncrypt(password + key, true), "refereeMobile", "");
		assertEquals(reg.toString(), "0", reg.getString("ret"));
		JSONObject id = get(server, cookie, "member/secure/checkIdentity.json", "name", name, "idNo", idNo);
		assertEquals(id.toString(), "0", id.getString("ret"));
	}

	static JSONObject get(LenderServer server, String[] cookie, String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder(server.baseUrl()).append(path).append('?');
		for (int i = 0; i < params.length; i += 2) {
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		if (cookie[0] != null) {
			c.setRequestProperty("Cookie", cookie[0]);
		}
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			cookie[0] = set.split(";")[0];
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
