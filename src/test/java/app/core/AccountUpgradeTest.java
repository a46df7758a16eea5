package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.LenderServer;
import stubserver.User;

import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Raising the limit (攒信用刷额度), from the menu's account-upgrade item through its
 * screens, against the stand-in server. The customer's application has passed (set on the server,
 * as the application flow leaves it).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUpgradeTest {

	static final String MOBILE = "13600002222";
	static final String EMAIL = "zhang.san@example-tech.com";
	static final String COMPANY = "深圳示例科技有限公司";
	private Location fix;

	@Before
	public void phoneWithLocation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
	}

	/** A person's tap on a control that is enabled. */
	static void tap(View v) throws InterruptedException {
		assertTrue(v.isEnabled());
		LaunchApp.click(v);
	}

	/** Types as a person does, one character at a time (the screens' length filters act on typing). */
	static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			field.getText().append(c);
		}
	}

	/** Picks an option in the list the screen shows at the bottom. */
	static void pick(String option) {
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = find(picker.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains("[" + option + "]")) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(option + " not offered");
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The customer with a passed application (job details from the application), logged in; home opens. */
	private static MainActivity home(LenderServer server) throws Exception {
		MainActivity home = WebPagesTest.loggedInHome(server, MOBILE);
		synchronized (server) {
			User u = server.user(MOBILE);
			u.jobInfo.put("companyName", COMPANY);
			u.jobInfo.put("companyEmail", "");
			u.fixInfo.put("qq", "12345678");
			u.fixInfo.put("graduateYear", "2010年");
		}
		return home;
	}

	/** Taps the menu's account-upgrade item; the overview opens and shows the steps' state. */
	private static ActivityController<AccountUpgradeActivity> overview(MainActivity home) throws Exception {
		tap(home.findViewById(R.id.main_menu_account_upgrade_layout));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountUpgradeActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<AccountUpgradeActivity> c = Robolectric.buildActivity(AccountUpgradeActivity.class, next).setup();
		LaunchApp.waitUntil(() -> answered(c.get()));
		assertTrue(texts(c.get()), texts(c.get()).contains("攒信用刷额度"));
		return c;
	}

	/** The screen's request has been answered: its progress dialog is gone. */
	static boolean answered(BaseActivity screen) {
		return screen.progressDialog == null || !screen.progressDialog.isShowing();
	}

	private static int tag(Activity overview, int id) {
		return overview.findViewById(id).getVisibility();
	}

	/** Leaves the overview for a step's screen, which the test then drives. */
	private static Activity step(ActivityController<AccountUpgradeActivity> overview, int row) throws Exception {
		tap(overview.get().findViewById(row));
		Intent next = shadowOf(overview.get()).getNextStartedActivity();
		overview.pause();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		return screen;
	}

	/** Back on the overview: it asks the server again which steps are done. */
	private static void back(ActivityController<AccountUpgradeActivity> overview) throws Exception {
		overview.resume();
		LaunchApp.waitUntil(() -> answered(overview.get()));
	}

	/** The overview shows the steps done; submit needs the agreement and sends the location. */
	@Test
	public void overviewShowsDoneStepsAndSubmitsWithLocation() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			MainActivity home = home(server);
			synchronized (server) {
				server.user(MOBILE).zhimaAuthorised = true;
			}
			AccountUpgradeActivity up = overview(home).get();
			assertEquals(View.VISIBLE, tag(up, R.id.account_upgrade_main_zhimaCredits_validation_tag_text));
			assertEquals(View.INVISIBLE, tag(up, R.id.account_upgrade_main_company_validation_tag_text));
			assertEquals(View.INVISIBLE, tag(up, R.id.account_upgrade_main_personalInfo__validation_tag_text));
			assertFalse(up.submitButton.isEnabled());
			tap(up.findViewById(R.id.account_upgrade_main_agreementCheck_layout));
			assertTrue(up.submitButton.isEnabled());

			tap(up.findViewById(R.id.account_upgrade_main_applying_contract_text));
			LaunchApp.waitUntil(() -> shadowOf(up).peekNextStartedActivity() != null);
			Intent agreement = shadowOf(up).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
			assertTrue(agreement.getStringExtra("url"), agreement.getStringExtra("url").startsWith(server.baseUrl()));

			shadowOf((LocationManager) up.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			LaunchApp.waitUntil(() -> LocationHelper2.getInstance().hasLocation());
			tap(up.submitButton);
			LaunchApp.waitUntil(() -> shadowOf(up).peekNextStartedActivity() != null);
			assertEquals(MainActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
			User u = server.user(MOBILE);
			assertTrue(u.longitude + "," + u.latitude, u.longitude.startsWith("113.9") && u.latitude.startsWith("22.5"));
			assertTrue(u.limit.toString(), u.limit.compareTo(u.baseLimit) > 0);
		} finally {
			server.stop();
		}
	}

	/** Company and e-mail, the code sent and entered; a wrong code shows the server's message. */
	@Test
	public void companyEmailIsVerifiedWithTheMailedCode() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			ActivityController<AccountUpgradeActivity> up = overview(home(server));
			AccountUpgradeCompanyEmailValidationActivity mail = (AccountUpgradeCompanyEmailValidationActivity) step(up,
					R.id.account_upgrade_main_company_validation_layout);
			assertTrue(texts(mail), texts(mail).contains("公司邮箱验证"));
			// The page opens with the company saved with the job details; the person searches anew.
			LaunchApp.waitUntil(() -> COMPANY.equals(mail.companyNameField.getInputText()));
			mail.companyNameField.setText("");
			type(mail.companyNameField.editText, "示例科技");
			// The search starts once the person has stopped typing for a second.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			LaunchApp.waitUntil(() -> mail.popupHelper.companyPopup != null && mail.popupHelper.companyPopup.isShowing());
			shadowOf(mail.popupHelper.companyPopup.getListView()).performItemClick(0);
			assertEquals(COMPANY, mail.companyNameField.getInputText());
			type(mail.emailField.editText, EMAIL);
			tap(mail.findViewById(R.id.account_upgrade_company_email_validation_verifying_button));
			LaunchApp.waitUntil(() -> server.lastSmsCode(EMAIL) != null);
			LaunchApp.waitUntil(() -> "邮箱验证码已经发送到您公司邮箱上，请在24小时之内输入".equals(PasswordAndSessionTest.toastText()));

			String code = server.lastSmsCode(EMAIL);
			type(mail.verifyCodeField.editText, code.equals("000000") ? "111111" : "000000");
			tap(mail.nextStepButton);
			LaunchApp.waitUntil(() -> "验证码错误或已失效".equals(PasswordAndSessionTest.toastText()));
			assertEquals("", mail.verifyCodeField.getInputText());
			assertEquals("", server.user(MOBILE).verifiedCompanyEmail);
			type(mail.verifyCodeField.editText, code);
			tap(mail.nextStepButton);
			LaunchApp.waitUntil(mail::isFinishing);
			assertEquals(EMAIL, server.user(MOBILE).verifiedCompanyEmail);

			back(up);
			assertEquals(View.VISIBLE, tag(up.get(), R.id.account_upgrade_main_company_validation_tag_text));
			Activity verified = step(up, R.id.account_upgrade_main_company_validation_layout);
			assertEquals(CompanyVerifiedActivity.class, verified.getClass());
			LaunchApp.waitUntil(() -> texts(verified).contains(EMAIL));
			assertTrue(texts(verified), texts(verified).contains(COMPANY));
		} finally {
			server.stop();
		}
	}

	/** The saved details come back; the eight fields are saved and the overview shows the step done. */
	@Test
	public void extraPersonalInformationIsSaved() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			ActivityController<AccountUpgradeActivity> up = overview(home(server));
			AccountUpgradePersonalInfoActivity info = (AccountUpgradePersonalInfoActivity) step(up,
					R.id.account_upgrade_main_personalInfo_validation_layout);
			LaunchApp.waitUntil(() -> answered(info));
			assertTrue(texts(info), texts(info).contains("[12345678]") && texts(info).contains("[2010年]"));
			View creditLimit = info.findViewById(R.id.account_upgrade_personal_info_creditCard_highestCredit_layout);
			assertEquals(View.GONE, creditLimit.getVisibility());
			type(((com.obverix.common.widget.ZlEditText) info.findViewById(R.id.account_upgrade_personal_info_company_phone_edit)).editText,
					"0755-86000001");
			type(((com.obverix.common.widget.ZlEditText) info.findViewById(R.id.account_upgrade_personal_info_home_phone_edit)).editText,
					"0755-26000002");
			tap(info.findViewById(R.id.account_upgrade_personal_info_graduate_date_text));
			pick("2012年");
			tap(info.findViewById(R.id.account_upgrade_personal_info_creditCard_check_text));
			pick("有");
			assertEquals(View.VISIBLE, creditLimit.getVisibility());
			View save = info.findViewById(R.id.account_upgrade_personal_info_save_button);
			assertFalse(save.isEnabled());
			type(((com.obverix.common.widget.ZlEditText) info.findViewById(R.id.account_upgrade_personal_info_creditCard_highestCredit_edit)).editText,
					"20000");
			tap(info.findViewById(R.id.account_upgrade_personal_info_house_loan_text));
			pick("房贷已还清");
			tap(info.findViewById(R.id.account_upgrade_personal_info_car_loan_text));
			pick("目前未有过车贷");
			tap(save);
			LaunchApp.waitUntil(info::isFinishing);
			User u = server.user(MOBILE);
			assertTrue(u.fixInfoDone);
			assertEquals("0755-86000001", u.fixInfo.get("companyTel"));
			assertEquals("0755-26000002", u.fixInfo.get("houseTel"));
			assertEquals("12345678", u.fixInfo.get("qq"));
			assertEquals("2012年", u.fixInfo.get("graduateYear"));
			assertEquals("有", u.fixInfo.get("isCreditCard"));
			assertEquals("20000", u.fixInfo.get("creditCardLimit"));
			assertEquals("房贷已还清", u.fixInfo.get("isHouseLoan"));
			assertEquals("目前未有过车贷", u.fixInfo.get("isCarLoan"));

			back(up);
			assertEquals(View.VISIBLE, tag(up.get(), R.id.account_upgrade_main_personalInfo__validation_tag_text));
		} finally {
			server.stop();
		}
	}

	/** Zhima authorisation through the web page and its JS-bridge plugin. */
	@Test
	public void zhimaIsAuthorisedOnItsPage() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			ActivityController<AccountUpgradeActivity> up = overview(home(server));
			ZhimaCreditAuthActivity zhima = (ZhimaCreditAuthActivity) step(up, R.id.account_upgrade_main_zhimaCredits_validation_layout);
			LaunchApp.waitUntil(() -> answered(zhima));
			TextView authorise = (TextView) zhima.findViewById(R.id.account_upgrade_zhima_auth_save_button);
			tap(authorise);
			IntentForResult[] opened = new IntentForResult[1];
			LaunchApp.waitUntil(() -> {
				IntentForResult r;
				while ((r = shadowOf(zhima).getNextStartedActivityForResult()) != null) {
					if (r.intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
						opened[0] = r;
					}
				}
				return opened[0] != null;
			});
			IntentForResult open = opened[0];
			assertEquals(200, open.requestCode);
			WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open.intent).setup().get();
			assertTrue(texts(page), texts(page).contains("芝麻授权"));
			WebView web = (WebView) page.findViewById(R.id.webview);
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith(server.baseUrl() + "zhima/auth.html?token="));

			// The page's part: the person taps 同意授权; the answer's script hands the result to the bridge.
			Matcher agree = Pattern.compile("href=\"(authorize\\.html\\?token=[^\"]+)\">同意授权").matcher(WebPagesTest.fetch(url));
			assertTrue(agree.find());
			String answer = WebPagesTest.fetch(server.baseUrl() + "zhima/" + agree.group(1));
			Matcher call = Pattern.compile("href=\"(jsbridge:[^\"]+)\"").matcher(answer);
			assertTrue(answer, call.find());
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call.group(1).replace("&amp;", "&")));
			assertTrue(page.isFinishing());
			assertEquals(1, shadowOf(page).getResultCode());
			shadowOf(zhima).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
			assertEquals("已授权查询", authorise.getText().toString());
			assertFalse(authorise.isEnabled());
			assertTrue(server.user(MOBILE).zhimaAuthorised);

			back(up);
			assertEquals(View.VISIBLE, tag(up.get(), R.id.account_upgrade_main_zhimaCredits_validation_tag_text));
		} finally {
			server.stop();
		}
	}

	/** Buttons stay disabled until the fields are filled; the length and character limits hold; nothing is sent. */
	@Test
	public void inputChecksHoldBackIncompleteForms() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			ActivityController<AccountUpgradeActivity> up = overview(home(server));
			AccountUpgradeCompanyEmailValidationActivity mail = (AccountUpgradeCompanyEmailValidationActivity) step(up,
					R.id.account_upgrade_main_company_validation_layout);
			LaunchApp.waitUntil(() -> COMPANY.equals(mail.companyNameField.getInputText()));
			assertFalse(mail.nextStepButton.isEnabled());
			type(mail.companyNameField.editText, "一二三四五六七八九十".repeat(10));
			assertEquals(100, mail.companyNameField.getInputText().length());
			type(mail.emailField.editText, EMAIL);
			assertFalse(mail.nextStepButton.isEnabled());
			type(mail.verifyCodeField.editText, "123456789012");
			assertEquals("1234567890", mail.verifyCodeField.getInputText());
			assertTrue(mail.nextStepButton.isEnabled());
			mail.emailField.setText("");
			assertFalse(mail.nextStepButton.isEnabled());
			mail.finish();

			up.resume();
			AccountUpgradePersonalInfoActivity info = (AccountUpgradePersonalInfoActivity) step(up,
					R.id.account_upgrade_main_personalInfo_validation_layout);
			LaunchApp.waitUntil(() -> answered(info));
			View save = info.findViewById(R.id.account_upgrade_personal_info_save_button);
			EditText companyTel = ((com.obverix.common.widget.ZlEditText) info.findViewById(R.id.account_upgrade_personal_info_company_phone_edit)).editText;
			type(companyTel, "0755-8600abc0001234567890");
			assertEquals("0755-860000012345678", companyTel.getText().toString());
			type(((com.obverix.common.widget.ZlEditText) info.findViewById(R.id.account_upgrade_personal_info_home_phone_edit)).editText,
					"0755-26000002");
			tap(info.findViewById(R.id.account_upgrade_personal_info_house_loan_text));
			pick("未有过房贷");
			assertFalse(save.isEnabled());
			tap(info.findViewById(R.id.account_upgrade_personal_info_car_loan_text));
			pick("目前有车贷");
			assertTrue(save.isEnabled());
			tap(info.findViewById(R.id.account_upgrade_personal_info_creditCard_check_text));
			pick("有");
			assertFalse(save.isEnabled());
			assertTrue(texts(info), info.findViewById(R.id.account_upgrade_personal_info_creditCard_highestCredit_layout).isShown());
			tap(info.findViewById(R.id.account_upgrade_personal_info_creditCard_check_text));
			pick("无");
			assertTrue(save.isEnabled());

			User u = server.user(MOBILE);
			assertNull(server.lastSmsCode(EMAIL));
			assertEquals("", u.verifiedCompanyEmail);
			assertFalse(u.fixInfoDone);
		} finally {
			server.stop();
		}
	}
}
