package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obverix.common.widget.ZlEditText;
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

import stubserver.LenderServer;

import static app.core.LaunchApp.click;
import static app.core.LaunchApp.texts;
import static app.core.LaunchApp.waitUntil;
import static app.core.PasswordAndSessionTest.ID_NO;
import static app.core.PasswordAndSessionTest.MOBILE;
import static app.core.PasswordAndSessionTest.NAME;
import static app.core.PasswordAndSessionTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and passwords (trade password, login password, mobile, more settings), each
 * job driven from the home screen's menu through its screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static final String CARD_MOBILE = "13900002222";
	static final String NEW_MOBILE = "13900001111";

	@Before
	public void welcomePagesSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
	}

	/** A user without a trade password is sent from settings to set one. */
	@Test
	public void firstTradePasswordIsSetFromSettings() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			MainActivity home = logInFromMenu(server, "abc123");
			assertEquals("0", UserSession.getInstance().passwordSet);
			Activity setting = openSetting(home);
			click(setting.findViewById(R.id.setting_modify_trade_pwd_layout));
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue(texts(prompt.getWindow().getDecorView()).contains("您还未设置交易密码"));
			click(prompt.findViewById(R.id.confirm));
			SetPayPasswordActivity step1 = (SetPayPasswordActivity) LaunchApp.current(setting);
			// The identity the server holds comes masked: the first character of the name, the ID number's first four.
			waitUntil(() -> texts(step1).contains("1101**********"));
			assertTrue(texts(step1), texts(step1).contains("[张]"));
			assertTrue(texts(step1).contains(MOBILE));
			String code = sendCode(server, step1, step1.findViewById(R.id.security_set_tradepassword_step1_send_code_text));
			assertEquals(code, field(step1, R.id.security_set_tradepassword_step1_code_edit).input.getText().toString());
			field(step1, R.id.security_set_tradepassword_step1_person_name_edit).input.setText("三");
			field(step1, R.id.security_set_tradepassword_step1_person_id_edit).input.setText("002X");
			View next = step1.findViewById(R.id.security_set_tradepassword_step1_next_step_button);
			assertTrue(next.isEnabled());
			click(next);
			SetTradePasswordStep2Activity step2 = (SetTradePasswordStep2Activity) next(step1);
			type((PasswordEditText) step2.findViewById(R.id.security_set_tradepassword_step2_password_edit), "135790");
			type((PasswordEditText) step2.findViewById(R.id.security_set_tradepassword_step2_password_confirm_edit), "135790");
			click(step2.findViewById(R.id.security_set_tradepassword_step2_next_step_button));
			// Back on home, which reloads the account: the user now has one, and the settings row opens the change screen.
			MainActivity home2 = (MainActivity) next(step2);
			assertEquals("密码设置成功", toastText());
			assertEquals("135790", server.user(MOBILE).tradePassword);
			LaunchApp.waitFor(1000);
			assertEquals("1", UserSession.getInstance().passwordSet);
			Activity setting2 = openSetting(home2);
			click(setting2.findViewById(R.id.setting_modify_trade_pwd_layout));
			assertTrue(LaunchApp.current(setting2) instanceof ModifyTradePwdActivity);
		} finally {
			server.stop();
		}
	}

	/** The login password is changed after an SMS check; the next login takes only the new one. */
	@Test
	public void loginPasswordIsChangedFromSettings() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInFromMenu(server, "abc123"));
			click(setting.findViewById(R.id.setting_modify_login_pwd_layout));
			ModifyLoginPwdActivity screen = (ModifyLoginPwdActivity) LaunchApp.current(setting);
			assertEquals("138****8000", screen.phoneNoEdit.getText());
			sendCode(server, screen, screen.findViewById(R.id.getIdentifyCodeBtn));
			assertEquals(server.lastSmsCode(MOBILE), screen.identifyCodeEdit.getText());
			click(screen.phoneInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			type(screen.oldPasswordEdit, "abc123");
			type(screen.newPasswordEdit, "xyz789");
			type(screen.newPasswordEditAgain, "xyz789");
			click(screen.passwordSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step3).isShown());
			assertTrue(texts(screen).contains("恭喜您修改登录密码成功！"));
			assertEquals("xyz789", server.user(MOBILE).loginPassword);

			LoginActivity login = nextLogIn(MOBILE, "abc123");
			assertEquals("用户名或密码错误", toastText());
			assertFalse(UserSession.getInstance().loggedIn);
			Thread.sleep(600);
			PasswordAndSessionTest.logIn(login, MOBILE, "xyz789");
			assertTrue(UserSession.getInstance().loggedIn);
		} finally {
			server.stop();
		}
	}

	/** The trade password is changed after an SMS check; the server then holds only the new one. */
	@Test
	public void tradePasswordIsChangedFromSettings() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInWithTradePassword(server));
			click(setting.findViewById(R.id.setting_modify_trade_pwd_layout));
			ModifyTradePwdActivity screen = (ModifyTradePwdActivity) LaunchApp.current(setting);
			assertEquals("138****8000", screen.phoneEdit.getText());
			sendCode(server, screen, screen.findViewById(R.id.getIdentifyCodeBtn));
			assertEquals(server.lastSmsCode(MOBILE), screen.codeEdit.getText());
			click(screen.phoneSubmitButton);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			type(screen.oldPasswordEdit, "135790");
			type(screen.newPasswordEdit, "246801");
			type(screen.newPasswordEditAgain, "246801");
			click(screen.passwordSubmitButton);
			waitUntil(() -> screen.findViewById(R.id.step3).isShown());
			assertTrue(texts(screen).contains("恭喜您修改交易密码成功！"));
			assertEquals("246801", server.user(MOBILE).tradePassword);
		} finally {
			server.stop();
		}
	}

	/** A forgotten trade password is reset after the SMS check, the identity and a newly bound card. */
	@Test
	public void forgottenTradePasswordIsResetWithIdentityAndCard() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInWithTradePassword(server));
			click(setting.findViewById(R.id.setting_reset_trade_pwd_layout));
			ForgetPasswordActivity screen = (ForgetPasswordActivity) LaunchApp.current(setting);
			assertEquals("138****8000", screen.phoneNoEdit.getText());
			sendCode(server, screen, screen.findViewById(R.id.getIdentifyCodeBtn));
			assertEquals(server.lastSmsCode(MOBILE), screen.identifyCodeEdit.getText());
			click(screen.phoneInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			screen.realNameEdit.setText(NAME);
			screen.idNoEdit.setText(ID_NO);
			click(screen.realNameSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step3).isShown());
			// The card number's first digits name the bank; the list of banks offers the same one.
			screen.bankCardNoEdit.setText("6222021234567890123");
			waitUntil(() -> "中国工商银行".equals(screen.bankNameText.getText().toString()));
			click(screen.bankNameText);
			waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BankCardPickerDialog);
			Dialog banks = ShadowDialog.getLatestDialog();
			assertTrue(texts(banks.getWindow().getDecorView()), texts(banks.getWindow().getDecorView()).contains("招商银行"));
			banks.dismiss();
			screen.bankPhoneNoEdit.setText(CARD_MOBILE);
			assertTrue(screen.bankcardSubmitBtnOne.isEnabled());
			click(screen.bankcardSubmitBtnOne);
			waitUntil(() -> screen.findViewById(R.id.step4).isShown());
			assertNotNull(server.lastSmsCode(CARD_MOBILE));
			// A minute later the code can be asked for again; it arrives by SMS.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
			sendCode(server, screen, screen.findViewById(R.id.getBankIdentifyCodeBtn), CARD_MOBILE);
			assertEquals(server.lastSmsCode(CARD_MOBILE), screen.bankIdentifyCodeEdit.getText());
			click(screen.bankcardSubmitBtnTwo);
			waitUntil(() -> screen.findViewById(R.id.step5).isShown());
			assertEquals(1, server.user(MOBILE).cards.size());
			type(screen.newPasswordEdit, "246801");
			type(screen.newPasswordEditAgain, "246801");
			click(screen.pwdSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step6).isShown());
			assertTrue(texts(screen).contains("恭喜您重置交易密码成功！"));
			assertEquals("246801", server.user(MOBILE).tradePassword);
		} finally {
			server.stop();
		}
	}

	/** The bound mobile is changed after the login password, the old mobile's code and the identity. */
	@Test
	public void mobileIsChangedFromSettings() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInWithTradePassword(server));
			click(setting.findViewById(R.id.setting_modify_phone_layout));
			ModifyMobileActivity screen = (ModifyMobileActivity) LaunchApp.current(setting);
			type((PasswordEditText) screen.findViewById(R.id.passwordEdit), "abc123");
			click(screen.verifyPwdBtn);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			assertEquals("138****8000", screen.oldPhoneNoEdit.getText());
			sendCode(server, screen, screen.findViewById(R.id.oldGetIdentifyCodeBtn));
			assertEquals(server.lastSmsCode(MOBILE), screen.oldIdentifyCodeEdit.getText());
			screen.realNameEdit.setText(NAME);
			screen.idNoEdit.setText(ID_NO);
			click(screen.personInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step3).isShown());
			screen.phoneNoEdit.setText(NEW_MOBILE);
			sendCode(server, screen, screen.findViewById(R.id.getIdentifyCodeBtn), NEW_MOBILE);
			assertEquals(server.lastSmsCode(NEW_MOBILE), screen.identifyCodeEdit.getText());
			click(screen.phoneInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step4).isShown());
			assertTrue(texts(screen), texts(screen).contains("修改后的手机号码为：139****1111"));
			assertNull(server.user(MOBILE));
			assertNotNull(server.user(NEW_MOBILE));

			nextLogIn(NEW_MOBILE, "abc123");
			assertTrue(UserSession.getInstance().loggedIn);
		} finally {
			server.stop();
		}
	}

	/** More settings from the menu: help and agreements from the test server, the version check, the hidden item. */
	@Test
	public void moreSettingsOpenPagesAndCheckTheVersion() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			Activity more = openMore(home);
			assertTrue(more.findViewById(R.id.more_setting_first_layout).isShown());
			assertPageFromServer(server, more, R.id.more_setting_help_center_layout, "app/help/index.html", "帮助中心");
			assertPageFromServer(server, more, R.id.more_setting_service_protocol_layout, "app/agreement/ag_types.html", "协议列表");
			click(more.findViewById(R.id.more_setting_version_update_layout));
			waitUntil(() -> "已是最新版本".equals(toastText()));

			// With the contract switch off, the menu passes the extra that hides the first item.
			server.contractSwitch = 0;
			home = Robolectric.buildActivity(MainActivity.class).setup().get();
			LaunchApp.waitFor(1500);
			more = openMore(home);
			assertFalse(more.findViewById(R.id.more_setting_first_layout).isShown());
		} finally {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- input checks, one test per screen

	/** Setting the first trade password: no step without the code; two entries that differ are refused. */
	@Test
	public void setTradePasswordChecksInput() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInFromMenu(server, "abc123"));
			click(setting.findViewById(R.id.setting_modify_trade_pwd_layout));
			click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
			SetPayPasswordActivity step1 = (SetPayPasswordActivity) LaunchApp.current(setting);
			waitUntil(() -> texts(step1).contains("1101**********"));
			field(step1, R.id.security_set_tradepassword_step1_person_name_edit).input.setText("三");
			field(step1, R.id.security_set_tradepassword_step1_person_id_edit).input.setText("002X");
			View next = step1.findViewById(R.id.security_set_tradepassword_step1_next_step_button);
			assertFalse("no code, no next step", next.isEnabled());
			sendCode(server, step1, step1.findViewById(R.id.security_set_tradepassword_step1_send_code_text));
			assertTrue(next.isEnabled());
			click(next);
			SetTradePasswordStep2Activity step2 = (SetTradePasswordStep2Activity) next(step1);
			View submit = step2.findViewById(R.id.security_set_tradepassword_step2_next_step_button);
			assertFalse(submit.isEnabled());
			type((PasswordEditText) step2.findViewById(R.id.security_set_tradepassword_step2_password_edit), "135790");
			assertFalse("one entry is not enough", submit.isEnabled());
			type((PasswordEditText) step2.findViewById(R.id.security_set_tradepassword_step2_password_confirm_edit), "135791");
			click(submit);
			assertEquals("两次输入不一致，请重新输入", toastText());
			LaunchApp.waitFor(500);
			assertNull(server.user(MOBILE).tradePassword);
			assertNull(shadowOf(step2).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	/**
	 * Changing the login password: no step without the code, a wrong code is refused; the password
	 * rule and two differing entries are refused on the screen, a wrong old password by the server.
	 */
	@Test
	public void modifyLoginPasswordChecksInput() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInFromMenu(server, "abc123"));
			click(setting.findViewById(R.id.setting_modify_login_pwd_layout));
			ModifyLoginPwdActivity screen = (ModifyLoginPwdActivity) LaunchApp.current(setting);
			assertFalse(screen.phoneInfoSubmitBtn.isEnabled());
			View getCode = screen.findViewById(R.id.getIdentifyCodeBtn);
			String code = sendCode(server, screen, getCode);
			assertFalse("a minute before the next code", getCode.isEnabled());
			// A wrong code: the server's message, the field emptied, a new code may be asked for at once.
			screen.identifyCodeEdit.setText(code.equals("000000") ? "111111" : "000000");
			click(screen.phoneInfoSubmitBtn);
			waitUntil(() -> "验证码错误或已失效".equals(toastText()));
			assertEquals("", screen.identifyCodeEdit.getText());
			assertTrue(getCode.isEnabled());
			assertTrue(screen.findViewById(R.id.step1).isShown());
			sendCode(server, screen, getCode);
			click(screen.phoneInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			type(screen.oldPasswordEdit, "abc123");
			type(screen.newPasswordEdit, "abcdef");
			assertFalse(screen.passwordSubmitBtn.isEnabled());
			type(screen.newPasswordEditAgain, "abcdef");
			click(screen.passwordSubmitBtn);
			assertEquals(screen.getString(R.string.register_check_password_char_failed), toastText());
			type(screen.newPasswordEdit, "xyz789");
			type(screen.newPasswordEditAgain, "xyz788");
			click(screen.passwordSubmitBtn);
			assertEquals("两次密码不一致，请重新填写", toastText());
			// A wrong old password passes the screen's checks; the server refuses it.
			type(screen.oldPasswordEdit, "abc124");
			type(screen.newPasswordEditAgain, "xyz789");
			click(screen.passwordSubmitBtn);
			waitUntil(() -> "原登录密码错误".equals(toastText()));
			assertTrue(screen.findViewById(R.id.step2).isShown());
			assertEquals("abc123", server.user(MOBILE).loginPassword);
		} finally {
			server.stop();
		}
	}

	/** Changing the trade password: no step without the code; not six characters, or two differing entries, are refused. */
	@Test
	public void modifyTradePasswordChecksInput() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInWithTradePassword(server));
			click(setting.findViewById(R.id.setting_modify_trade_pwd_layout));
			ModifyTradePwdActivity screen = (ModifyTradePwdActivity) LaunchApp.current(setting);
			assertFalse(screen.phoneSubmitButton.isEnabled());
			sendCode(server, screen, screen.findViewById(R.id.getIdentifyCodeBtn));
			click(screen.phoneSubmitButton);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			type(screen.oldPasswordEdit, "135790");
			type(screen.newPasswordEdit, "24680");
			type(screen.newPasswordEditAgain, "24680");
			click(screen.passwordSubmitButton);
			assertEquals(screen.getString(R.string.trade_password_char_failed), toastText());
			type(screen.newPasswordEdit, "246801");
			type(screen.newPasswordEditAgain, "246802");
			click(screen.passwordSubmitButton);
			assertEquals("两次密码不一致，请重新填写", toastText());
			LaunchApp.waitFor(500);
			assertTrue(screen.findViewById(R.id.step2).isShown());
			assertEquals("135790", server.user(MOBILE).tradePassword);
		} finally {
			server.stop();
		}
	}

	/**
	 * Resetting the forgotten trade password: no step without a code; a wrong ID number, a malformed
	 * card mobile, a password not of six characters and two differing entries are refused.
	 */
	@Test
	public void resetTradePasswordChecksInput() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInWithTradePassword(server));
			click(setting.findViewById(R.id.setting_reset_trade_pwd_layout));
			ForgetPasswordActivity screen = (ForgetPasswordActivity) LaunchApp.current(setting);
			assertFalse(screen.phoneInfoSubmitBtn.isEnabled());
			sendCode(server, screen, screen.findViewById(R.id.getIdentifyCodeBtn));
			click(screen.phoneInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			screen.realNameEdit.setText(NAME);
			screen.idNoEdit.setText("110105194912310021");
			click(screen.realNameSubmitBtn);
			assertEquals("请填写正确的身份证号", toastText());
			LaunchApp.waitFor(500);
			assertTrue(screen.findViewById(R.id.step2).isShown());
			screen.idNoEdit.setText(ID_NO);
			click(screen.realNameSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step3).isShown());
			screen.bankCardNoEdit.setText("6222021234567890123");
			waitUntil(() -> screen.bankNameText.getText().length() > 0);
			screen.bankPhoneNoEdit.setText("2390000222");
			click(screen.bankcardSubmitBtnOne);
			assertEquals(screen.getString(R.string.verify_mobile_no_failed), toastText());
			LaunchApp.waitFor(500);
			assertTrue(screen.findViewById(R.id.step3).isShown());
			assertNull(server.lastSmsCode("2390000222"));
			screen.bankPhoneNoEdit.setText(CARD_MOBILE);
			click(screen.bankcardSubmitBtnOne);
			waitUntil(() -> screen.findViewById(R.id.step4).isShown());
			assertFalse("no code, no step", screen.bankcardSubmitBtnTwo.isEnabled());
			// The person types the code the bank's SMS brought.
			screen.bankIdentifyCodeEdit.setText(server.lastSmsCode(CARD_MOBILE));
			click(screen.bankcardSubmitBtnTwo);
			waitUntil(() -> screen.findViewById(R.id.step5).isShown());
			type(screen.newPasswordEdit, "24680");
			type(screen.newPasswordEditAgain, "24680");
			click(screen.pwdSubmitBtn);
			assertEquals(screen.getString(R.string.trade_password_char_failed), toastText());
			type(screen.newPasswordEdit, "246801");
			type(screen.newPasswordEditAgain, "246802");
			click(screen.pwdSubmitBtn);
			assertEquals("两次密码不一致，请重新填写", toastText());
			LaunchApp.waitFor(500);
			assertTrue(screen.findViewById(R.id.step5).isShown());
			assertEquals("135790", server.user(MOBILE).tradePassword);
		} finally {
			server.stop();
		}
	}

	/** Changing the mobile: a short password, a wrong ID number, a malformed new mobile and the old one are refused. */
	@Test
	public void modifyMobileChecksInput() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			Activity setting = openSetting(logInWithTradePassword(server));
			click(setting.findViewById(R.id.setting_modify_phone_layout));
			ModifyMobileActivity screen = (ModifyMobileActivity) LaunchApp.current(setting);
			type((PasswordEditText) screen.findViewById(R.id.passwordEdit), "abc12");
			assertFalse("under six characters, no step", screen.verifyPwdBtn.isEnabled());
			type((PasswordEditText) screen.findViewById(R.id.passwordEdit), "abc123");
			click(screen.verifyPwdBtn);
			waitUntil(() -> screen.findViewById(R.id.step2).isShown());
			screen.realNameEdit.setText(NAME);
			screen.idNoEdit.setText(ID_NO);
			assertFalse("no code, no step", screen.personInfoSubmitBtn.isEnabled());
			sendCode(server, screen, screen.findViewById(R.id.oldGetIdentifyCodeBtn));
			screen.idNoEdit.setText("11010519491231002");
			click(screen.personInfoSubmitBtn);
			assertEquals("请填写正确的身份证号", toastText());
			LaunchApp.waitFor(500);
			assertTrue(screen.findViewById(R.id.step2).isShown());
			screen.idNoEdit.setText(ID_NO);
			click(screen.personInfoSubmitBtn);
			waitUntil(() -> screen.findViewById(R.id.step3).isShown());
			screen.phoneNoEdit.setText("1390000111");
			click(screen.findViewById(R.id.getIdentifyCodeBtn));
			assertEquals(screen.getString(R.string.verify_mobile_no_failed), toastText());
			screen.identifyCodeEdit.setText("123456");
			click(screen.phoneInfoSubmitBtn);
			assertEquals(screen.getString(R.string.verify_mobile_no_failed), toastText());
			screen.phoneNoEdit.setText(MOBILE);
			click(screen.phoneInfoSubmitBtn);
			assertEquals("新手机号和旧手机号不能相同", toastText());
			LaunchApp.waitFor(500);
			assertTrue(screen.findViewById(R.id.step3).isShown());
			assertNull(server.lastSmsCode("1390000111"));
			assertNotNull(server.user(MOBILE));
		} finally {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Registers a customer with an identity on the server; on home, the guest taps the menu's setting
	 * item, logs in, and is taken back to home, which loads the account.
	 */
	private static MainActivity logInFromMenu(LenderServer server, String password) throws Exception {
		return logInFromMenu(server, password, null);
	}

	private static MainActivity logInFromMenu(LenderServer server, String password, String tradePassword) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, MOBILE, password, NAME, ID_NO);
		server.user(MOBILE).tradePassword = tradePassword;
		UserSession.getInstance().clear();
		MainActivity guestHome = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(guestHome.findViewById(R.id.main_menu_userSetting_layout));
		LoginActivity login = (LoginActivity) LaunchApp.current(guestHome);
		Thread.sleep(600); // the app drops a click closer than 500 ms to the one that opened login
		PasswordAndSessionTest.logIn(login, MOBILE, password);
		assertTrue(UserSession.getInstance().loggedIn);
		MainActivity home = (MainActivity) next(login);
		waitUntil(() -> UserSession.getInstance().passwordSet != null);
		return home;
	}

	/** The next login, on a fresh start of the app. */
	private static LoginActivity nextLogIn(String mobile, String password) throws InterruptedException {
		UserSession.getInstance().clear();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Thread.sleep(600); // the app drops a click closer than 500 ms to the last one
		PasswordAndSessionTest.logIn(login, mobile, password);
		return login;
	}

	/** As logInFromMenu, for a customer who already has the trade password 135790. */
	private static MainActivity logInWithTradePassword(LenderServer server) throws Exception {
		MainActivity home = logInFromMenu(server, "abc123", "135790");
		assertEquals("1", UserSession.getInstance().passwordSet);
		return home;
	}

	private static Activity openMore(MainActivity home) throws InterruptedException {
		click(home.findViewById(R.id.main_menu_personMore_layout));
		Activity more = LaunchApp.current(home);
		assertTrue(more instanceof MoreSettingActivity);
		return more;
	}

	/** The item opens the web view on the page of the test server, which serves it; then the user goes back. */
	private static void assertPageFromServer(LenderServer server, Activity more, int item, String path, String text) throws Exception {
		click(more.findViewById(item));
		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(more).getNextStartedActivity()).setup();
		assertEquals(server.baseUrl() + path, shadowOf(web.get().webView).getLastLoadedUrl());
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + path).openStream()) {
			String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(page, page.contains(text));
		}
		web.pause().stop().destroy();
	}

	private static Activity openSetting(MainActivity home) throws InterruptedException {
		click(home.findViewById(R.id.main_menu_userSetting_layout));
		Activity setting = LaunchApp.current(home);
		assertTrue(setting instanceof SettingActivity);
		return setting;
	}

	/** Waits until the screen starts another, and returns that one. */
	private static Activity next(Activity screen) throws InterruptedException {
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return LaunchApp.current(screen);
	}

	private static ZlEditText field(Activity a, int id) {
		return (ZlEditText) a.findViewById(id);
	}

	/** Taps a send-code button; the SMS the server sends to the mobile arrives and fills the code in. Returns the code. */
	private static String sendCode(LenderServer server, Activity screen, View button) throws Exception {
		return sendCode(server, screen, button, MOBILE);
	}

	private static String sendCode(LenderServer server, Activity screen, View button, String mobile) throws Exception {
		String before = server.lastSmsCode(mobile);
		ShadowToast.reset();
		click(button);
		waitUntil(() -> "发送成功".equals(toastText()));
		String code = server.lastSmsCode(mobile);
		assertTrue(code != null && !code.equals(before));
		screen.sendBroadcast(LaunchApp.sms("10655", "【招联金融】您的验证码为" + code + "，请勿泄露。"));
		LaunchApp.waitFor(100);
		return code;
	}

	/** Types into a password field as a person does: a tap opens the safe keyboard, which clears the field and types. */
	static void type(PasswordEditText2 field, String text) throws InterruptedException {
		// A tap at the field's right end, where the cursor goes.
		long t = SystemClock.uptimeMillis();
		float x = Math.max(field.getWidth() - 2, 1);
		float y = Math.max(field.getHeight() / 2f, 1);
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		LaunchApp.waitFor(200);
		Dialog keyboard = ShadowDialog.getLatestDialog();
		assertTrue("the safe keyboard is open", keyboard instanceof SafeKeyboardDialog && keyboard.isShowing());
		KeyboardView keys = (KeyboardView) keyboard.findViewById(R.id.safe_keyboard_view);
		for (int left = field.getText().length(); left > 0; left--) {
			tap(keys, Keyboard.KEYCODE_DELETE);
		}
		assertEquals("", field.getPassword());
		for (char ch : text.toCharArray()) {
			for (int tries = 0; !hasKey(keys, ch); tries++) {
				// The letters' layout switches to the digits' and back.
				assertTrue("key " + ch + " on the keyboard", tries < 2);
				tap(keys, hasKey(keys, -7) ? -7 : -2);
			}
			tap(keys, ch);
		}
		click(keyboard.findViewById(R.id.muna_safekeyboard_close_button));
		assertEquals(text, field.getPassword());
	}

	private static void tap(KeyboardView keys, int code) {
		assertTrue("key " + code + " on the keyboard", hasKey(keys, code));
		for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				long t = SystemClock.uptimeMillis();
				float x = keys.getPaddingLeft() + k.x + k.width / 2f;
				float y = keys.getPaddingTop() + k.y + k.height / 2f;
				keys.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				keys.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	private static boolean hasKey(KeyboardView keys, int code) {
		for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				return true;
			}
		}
		return false;
	}
}
