package app.core;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LenderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Each screen's input checks show their message and send nothing to the server. */
@RunWith(RobolectricTestRunner.class)
public class InputChecksTest {

	private LenderServer server;
	private PrintStream console;
	/** What the server printed: one "[lender] METHOD path" line for every request it received. */
	private final ByteArrayOutputStream served = new ByteArrayOutputStream();

	@Before
	public void startServer() {
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				served.write(b);
			}
		}, true));
		server = LaunchApp.startServerAndApp();
	}

	@After
	public void stopServer() {
		server.stop();
		System.setOut(console);
	}

	@Test
	public void loginScreenChecks() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String badMobile = login.getString(R.string.verify_mobile_no_failed);
		login.passwordInput.setText("abc123");
		login.accountInput.setText("");
		assertEquals(badMobile, LaunchApp.clickForToast(login.loginButton));
		login.accountInput.setText("2380013800");
		assertEquals(badMobile, LaunchApp.clickForToast(login.loginButton));
		login.accountInput.setText("13800138000");
		login.passwordInput.setText("");
		assertEquals("请输入登录密码", LaunchApp.clickForToast(login.loginButton));
		login.passwordInput.setText("abcdef");
		assertEquals(login.getString(R.string.register_check_password_char_failed), LaunchApp.clickForToast(login.loginButton));
		assertSentNothing();
		assertEquals(false, UserSession.getInstance().loggedIn);
	}

	@Test
	public void registerScreenChecks() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View register = reg.findViewById(R.id.register_register_button);
		TextView password = reg.passwordEdit.passwordInput;
		TextView confirm = reg.confirmPasswordEdit.passwordInput;
		reg.verifyCodeEdit.setText("123456");
		password.setText("abc123");
		confirm.setText("abc123");
		reg.agreementCheck.setChecked(true);
		assertEquals(reg.getString(R.string.register_phone_number_empty_failed), LaunchApp.clickForToast(register));
		reg.phoneEdit.setText("1380013800");
		assertEquals(reg.getString(R.string.verify_mobile_no_failed), LaunchApp.clickForToast(register));
		assertEquals(reg.getString(R.string.verify_mobile_no_failed), LaunchApp.clickForToast(reg.findViewById(R.id.register_send_code_button)));
		reg.phoneEdit.setText("13800138000");
		reg.verifyCodeEdit.setText("");
		assertEquals(reg.getString(R.string.register_verify_number_empty_failed), LaunchApp.clickForToast(register));
		reg.verifyCodeEdit.setText("123456");
		password.setText("");
		assertEquals(reg.getString(R.string.register_password_empty_failed), LaunchApp.clickForToast(register));
		password.setText("123456");
		assertEquals(reg.getString(R.string.register_check_password_char_failed), LaunchApp.clickForToast(register));
		password.setText("abc123");
		reg.agreementCheck.setChecked(false);
		assertEquals(reg.getString(R.string.register_contract_not_check_failed), LaunchApp.clickForToast(register));
		reg.agreementCheck.setChecked(true);
		confirm.setText("abc124");
		assertEquals(reg.getString(R.string.register_double_check_failed), LaunchApp.clickForToast(register));
		assertSentNothing();
		assertNull(server.user("13800138000"));
		assertNull(server.lastSmsCode("13800138000"));
	}

	@Test
	public void forgottenPasswordScreenChecks() throws Exception {
		SecurityForgetLoginPwdActivity forgot = Robolectric.buildActivity(SecurityForgetLoginPwdActivity.class).setup().get();
		String badMobile = forgot.getString(R.string.verify_mobile_no_failed);
		forgot.phoneNoEdit.setText("");
		assertEquals(badMobile, LaunchApp.clickForToast(forgot.findViewById(R.id.getIdentifyCodeBtn)));
		forgot.phoneNoEdit.setText("1380013800");
		assertEquals(badMobile, LaunchApp.clickForToast(forgot.findViewById(R.id.getIdentifyCodeBtn)));
		forgot.identifyCodeEdit.setText("123456");
		assertEquals(badMobile, LaunchApp.clickForToast(forgot.phoneInfoSubmitBtn));
		// An empty code leaves the submit button off.
		forgot.phoneNoEdit.setText("13800138000");
		forgot.identifyCodeEdit.setText("");
		assertEquals(false, forgot.phoneInfoSubmitBtn.isEnabled());

		show(forgot, R.id.step2);
		forgot.realNameEdit.setText("张三");
		forgot.idNoEdit.setText("110105194912310021");
		assertEquals("请填写正确的身份证号", LaunchApp.clickForToast(forgot.realNameSubmitBtn));

		show(forgot, R.id.step3);
		forgot.newPasswordEdit.setText("abcdef");
		forgot.confirmPasswordEdit.setText("abcdef");
		assertEquals(forgot.getString(R.string.register_check_password_char_failed), LaunchApp.clickForToast(forgot.pwdSubmitBtn));
		forgot.confirmPasswordEdit.setText("abc123");
		forgot.newPasswordEdit.setText("abc124");
		assertEquals("两次密码不一致，请重新填写", LaunchApp.clickForToast(forgot.pwdSubmitBtn));
		assertSentNothing();
		assertNull(server.lastSmsCode("13800138000"));
	}

	private static void show(Activity screen, int step) {
		for (int id : new int[] { R.id.step1, R.id.step2, R.id.step3, R.id.step4 }) {
			screen.findViewById(id).setVisibility(id == step ? View.VISIBLE : View.GONE);
		}
	}

	/** No request reached the server, apart from what the app sends on its own at start. */
	private void assertSentNothing() throws InterruptedException {
		LaunchApp.waitFor(500);
		StringBuilder requests = new StringBuilder();
		for (String line : new String(served.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
			if (line.contains("[lender]") && !line.contains("/beacon-web/") && !line.contains("/update/check")) {
				requests.append(line).append('\n');
			}
		}
		assertEquals("", requests.toString());
	}
}
