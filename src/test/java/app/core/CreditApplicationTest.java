package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LenderServer;
import stubserver.User;

import static app.core.LaunchApp.click;
import static app.core.LaunchApp.current;
import static app.core.LaunchApp.texts;
import static app.core.LaunchApp.waitUntil;
import static app.core.PasswordAndSessionTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The credit application, from home through its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreditApplicationTest {

	static final String MOBILE = "13800138000";
	static final String NAME = "张三";
	static final String ID_NO = "11010519491231002X";

	@Before
	public void welcomePagesSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
	}

	/** Registers (identity bound) and logs in through the login screen. */
	private static void logIn(LenderServer server) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc123", NAME, ID_NO);
		PasswordAndSessionTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, "abc123");
		waitUntil(() -> UserSession.getInstance().loggedIn);
	}

	/** Home shows the application's state; its button opens the overview. */
	private static ApplyMainActivity openFromHome() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView button = (TextView) home.findViewById(R.id.main_info_status_button);
		waitUntil(() -> button.isShown() && "继续申请额度".contentEquals(button.getText()));
		click(button);
		return (ApplyMainActivity) current(home);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the shown view in the latest dialog (or, with none showing, the screen) whose text is the label. */
	static void tap(Activity screen, String label) throws InterruptedException {
		Dialog d = dialog();
		View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : screen.getWindow().getDecorView();
		View v = find(root, label);
		assertTrue("no " + label + " in" + texts(root), v != null);
		click(v);
	}

	private static View find(View v, String label) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, list)).contains("[" + label + "]")) {
					final int at = i;
					return new View(v.getContext()) {
						@Override
						public boolean performClick() {
							return list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
						}
					};
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the option list of a field and chooses the option. */
	static void choose(Activity screen, int field, String option) throws InterruptedException {
		click(screen.findViewById(field));
		tap(screen, option);
	}

	static void type(Activity screen, int field, String text) {
		((ZlEditText) screen.findViewById(field)).editText.setText(text);
	}

	/** Taps the row of the area picker's wheel that shows the name (five rows, the current one in the middle). */
	private static void turn(WheelView wheel, String name) {
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		for (int i = 0; i < wheel.items.getCount(); i++) {
			if (texts(wheel.items.getItem(i, null, wheel)).contains(name)) {
				float y = 2.5f * row + (i - wheel.currentItem) * row;
				wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
				wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(name + " not on the wheel");
	}

	static void pickArea(Activity screen, int field, String province, String city, String county) throws InterruptedException {
		click(screen.findViewById(field));
		AreaPicker picker = (AreaPicker) dialog();
		turn(picker.provinceWheel, province);
		turn(picker.cityWheel, city);
		turn(picker.countyWheel, county);
		click(picker.findViewById(R.id.done));
	}

	/** Fills and saves the personal page (from the overview) and returns the screen shown after. */
	private static void fillPersonal(ApplyPersonalActivity personal) throws InterruptedException {
		type(personal, R.id.apply_person_email_edit, "zhangsan@example.com");
		choose(personal, R.id.apply_person_education_text, "本科");
		choose(personal, R.id.apply_person_marital_status_text, "已婚");
		choose(personal, R.id.apply_person_housing_status_text, "租房");
		pickArea(personal, R.id.apply_person_area_text, "广东省", "深圳市", "南山区");
		type(personal, R.id.apply_person_detail_address_edit, "科技园路1号");
	}

	/** The saved values come back, area from the picker, optional page, save. */
	@Test
	public void personalInformationIsLoadedFilledAndSaved() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			ApplyMainActivity main = openFromHome();
			waitUntil(() -> texts(main).contains("填写个人信息"));
			click(main.findViewById(R.id.apply_main_fill_information_button));
			ApplyPersonalActivity personal = (ApplyPersonalActivity) current(main);
			waitUntil(() -> texts(personal).contains(ID_NO) && texts(personal).contains(NAME));
			fillPersonal(personal);
			assertTrue(texts(personal), texts(personal).contains("广东省深圳市南山区"));

			click(personal.findViewById(R.id.apply_person_optional_info_text));
			Activity optional = current(personal);
			choose(optional, R.id.apply_person_optional_credit_card_text, "有");
			type(optional, R.id.apply_person_optional_credit_card_limit_edit, "20000");
			type(optional, R.id.apply_person_optional_qq_edit, "123456");
			click(optional.findViewById(R.id.apply_person_optional_commit_button));
			assertTrue(optional.isFinishing());
			shadowOf(personal).receiveResult(optional.getIntent(), shadowOf(optional).getResultCode(), shadowOf(optional).getResultIntent());

			click(personal.findViewById(R.id.apply_person_commit_button));
			waitUntil(() -> personal.isFinishing());
			assertTrue(current(personal) instanceof ApplyMainActivity);
			User u = server.user(MOBILE);
			assertEquals("本科", u.userInfo.get("education"));
			assertEquals("440305", u.userInfo.get("houseAreaId"));
			assertEquals("科技园路1号", u.userInfo.get("houseAddress"));
			assertEquals("zhangsan@example.com", u.userInfo.get("email"));
			assertEquals("有", u.fixInfo.get("isCreditCard"));
			assertEquals("20000", u.fixInfo.get("creditCardLimit"));
			assertEquals("123456", u.fixInfo.get("qq"));
			assertEquals("WT", u.applyStatus);

			// Opened again, the page shows what the server keeps.
			ApplyPersonalActivity again = Robolectric.buildActivity(ApplyPersonalActivity.class).setup().get();
			waitUntil(() -> texts(again).contains("科技园路1号"));
			assertTrue(texts(again), texts(again).contains("广东省深圳市南山区") && texts(again).contains("已婚"));
		} finally {
			server.stop();
		}
	}

	/** One contact from the phone book, one typed; relations from the server's lists. */
	@Test
	public void contactsFromPhoneBookAndTypedAreSaved() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			PhoneBook.install("李四", "139 0013 9000", "王五", "137-0013-7000", "赵六", "13600136000");
			ApplyContactActivity contacts = Robolectric.buildActivity(ApplyContactActivity.class).setup().get();
			waitUntil(() -> contacts.progressDialog == null);
			click(contacts.findViewById(R.id.apply_contacts_family_contact_query_phonebook_button));
			Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
			shadowOf(contacts).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
			choose(contacts, R.id.apply_contacts_family_contact_relationship_text, "父母");
			type(contacts, R.id.apply_contacts_other_contact_name_edit, "钱七");
			type(contacts, R.id.apply_contacts_other_contact_mobile_edit, "13500135000");
			choose(contacts, R.id.apply_contacts_other_contact_relationship_text, "同事");
			click(contacts.findViewById(R.id.apply_contacts_commit_button));
			waitUntil(() -> contacts.isFinishing());
			assertTrue(current(contacts) instanceof ApplyMainActivity);
			User u = server.user(MOBILE);
			assertEquals("李四", u.contacts.get("contactName"));
			assertEquals("13900139000", u.contacts.get("contactMobile"));
			assertEquals("01", u.contacts.get("relation"));
			assertEquals("1", u.contacts.get("match"));
			assertEquals("钱七", u.contacts.get("contactNameSecond"));
			assertEquals("13500135000", u.contacts.get("contactMobileSecond"));
			assertEquals("05", u.contacts.get("relationSecond"));
			assertEquals("0", u.contacts.get("matchSecond"));
			assertEquals("3", u.contacts.get("contactCount"));
			assertEquals("1", u.contacts.get("isOpen"));
		} finally {
			server.stop();
		}
	}

	/** Company from the server's matches, industry from the asset, changed e-mail checked by code, saved with the location. */
	@Test
	public void jobWithCompanySearchIndustryAndEmailCheckIsSaved() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			locationFix(22.54, 113.94);
			ApplyProfessionalActivity job = Robolectric.buildActivity(ApplyProfessionalActivity.class).setup().get();
			waitUntil(() -> job.progressDialog == null);
			type(job, R.id.apply_professional_company_name_edit, "示例科技");
			waitUntil(() -> job.companyNamePopup != null && job.companyNamePopup.isShowing());
			assertEquals(1, job.companyNamePopup.getListView().getCount());
			job.companyNamePopup.performItemClick(0);
			assertEquals("科技园南区示例大厦12楼", job.detailAddressEdit.getValue());
			assertEquals("广东省深圳市南山区", job.areaText.getText().toString());
			choose(job, R.id.apply_professional_company_size_text, "100-500人");
			click(job.findViewById(R.id.apply_professional_industry_text));
			ProfessionalIndustryActivity industries = (ProfessionalIndustryActivity) current(job);
			ExpandableListView list = (ExpandableListView) industries.findViewById(R.id.apply_professional_industry_listview);
			waitUntil(() -> list.getExpandableListAdapter() != null);
			list.expandGroup(0);
			shadowOf(Looper.getMainLooper()).idle();
			tap(industries, "软件开发");
			assertTrue(industries.isFinishing());
			shadowOf(job).receiveResult(industries.getIntent(), shadowOf(industries).getResultCode(), shadowOf(industries).getResultIntent());
			choose(job, R.id.apply_professional_job_text, "一般职工");
			choose(job, R.id.apply_professional_monthly_income_text, "6000-8000元");
			type(job, R.id.apply_professional_company_email_edit, "zhangsan@example-tech.com");

			click(job.findViewById(R.id.apply_professional_commit_button));
			waitUntil(() -> job.emailVerifyDialog != null && job.emailVerifyDialog.isShowing());
			click(job.emailVerifyDialog.verifyButton);
			waitUntil(() -> server.lastSmsCode("zhangsan@example-tech.com") != null);
			job.emailVerifyDialog.verifyingView.editText.setText(server.lastSmsCode("zhangsan@example-tech.com"));
			click(job.emailVerifyDialog.findViewById(R.id.okBtn));
			waitUntil(() -> job.isFinishing());
			assertTrue(current(job) instanceof ApplyMainActivity);
			User u = server.user(MOBILE);
			assertEquals("深圳示例科技有限公司", u.jobInfo.get("companyName"));
			assertEquals("440305", u.jobInfo.get("areaId"));
			assertEquals("软件开发", u.jobInfo.get("industry"));
			assertEquals("IT/互联网", u.jobInfo.get("industryCategory"));
			assertEquals("6000-8000元", u.jobInfo.get("wageIncome"));
			assertEquals("zhangsan@example-tech.com", u.jobInfo.get("companyEmail"));
			assertEquals("zhangsan@example-tech.com", u.verifiedCompanyEmail);
		} finally {
			server.stop();
		}
	}

	/** No location: the screen's dialog leads to the location settings and nothing is sent. */
	@Test
	public void jobWithoutLocationOffersTheLocationSettings() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			noLocationFix();
			ApplyProfessionalActivity job = Robolectric.buildActivity(ApplyProfessionalActivity.class).setup().get();
			waitUntil(() -> job.progressDialog == null);
			type(job, R.id.apply_professional_company_name_edit, "某公司");
			pickArea(job, R.id.apply_professional_company_area_text, "广东省", "深圳市", "南山区");
			type(job, R.id.apply_professional_company_detail_address_edit, "科技园路1号");
			type(job, R.id.apply_professional_company_email_edit, "a@b.com");
			click(job.findViewById(R.id.apply_professional_commit_button));
			String seen = texts(dialog().getWindow().getDecorView());
			assertTrue(seen, seen.contains("无法定位您所在城市信息"));
			tap(job, "确定");
			assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(job).getNextStartedActivity().getAction());
			assertTrue(server.user(MOBILE).jobInfo.isEmpty());
		} finally {
			server.stop();
		}
	}

	/** The first three steps, saved through the app's own API calls (what the personal, contact and job pages do). */
	static void saveFirstThreeSteps() throws Exception {
		assertEquals("0", BankCardApi.submitUserFixInfo(NAME, ID_NO, MOBILE, "zhangsan@example.com", "本科", "已婚", "租房", "440305",
				"科技园路1号", "", "", "", "", "", "", "").get("retCode"));
		assertEquals("0", BankCardApi.submitContacts("李四", "13900139000", "01", "0", "钱七", "13500135000", "05", "0", "1", "3").get("retCode"));
		assertEquals("0", BankCardApi.submitCompanyInfo("深圳示例科技有限公司", "440305", "科技园南区示例大厦12楼", "", "100-500人", "一般职工",
				"6000-8000元", "", "软件开发", "IT/互联网").get("retCode"));
	}

	/** Home opens the overview; the steps saved show ticked, and commit is refused until all four are done. */
	@Test
	public void overviewFromHomeShowsStepsAndRefusesCommitUntilAllDone() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveFirstThreeSteps();
			ApplyMainActivity main = openFromHome();
			waitUntil(() -> texts(main).contains("绑定银行卡"));
			assertEquals(View.VISIBLE, main.findViewById(R.id.apply_main_person_status_image).getVisibility());
			assertEquals(View.VISIBLE, main.findViewById(R.id.apply_main_professional_status_image).getVisibility());
			assertTrue(main.findViewById(R.id.apply_main_bankcard_status_image).getVisibility() != View.VISIBLE);
			click(main.findViewById(R.id.apply_main_commit_button));
			assertEquals("请您将信息填写完整。", toastText());
			assertTrue(shadowOf(main).peekNextStartedActivity() == null);
			assertEquals("WT", server.user(MOBILE).applyStatus);
		} finally {
			server.stop();
		}
	}

	/** Personal page: short name, bad ID number, bad e-mail, bad address; nothing is sent. */
	@Test
	public void personalPageInputChecks() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			ApplyPersonalActivity personal = Robolectric.buildActivity(ApplyPersonalActivity.class).setup().get();
			waitUntil(() -> texts(personal).contains(ID_NO));
			fillPersonal(personal);
			View save = personal.findViewById(R.id.apply_person_commit_button);
			// The scan fills name and ID number.
			((TextView) personal.findViewById(R.id.apply_person_name_text)).setText("张");
			click(save);
			assertEquals("请输入真实姓名", toastText());
			((TextView) personal.findViewById(R.id.apply_person_name_text)).setText(NAME);
			((TextView) personal.findViewById(R.id.apply_person_id_text)).setText("110105194912310021");
			click(save);
			assertEquals("请输入正确的身份证号", toastText());
			((TextView) personal.findViewById(R.id.apply_person_id_text)).setText(ID_NO);
			type(personal, R.id.apply_person_email_edit, "zhangsan@example");
			click(save);
			assertEquals("邮箱格式错误，请重新输入", toastText());
			type(personal, R.id.apply_person_email_edit, "zhangsan@example.com");
			type(personal, R.id.apply_person_detail_address_edit, "号");
			click(save);
			assertEquals("请输入正确的住房地址", toastText());
			assertTrue(server.user(MOBILE).userInfo.isEmpty());
		} finally {
			server.stop();
		}
	}

	/** Contacts page: malformed or equal mobiles, the user's own mobile, short or equal names; nothing is sent. */
	@Test
	public void contactsPageInputChecks() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			ApplyContactActivity contacts = Robolectric.buildActivity(ApplyContactActivity.class).setup().get();
			waitUntil(() -> contacts.progressDialog == null);
			type(contacts, R.id.apply_contacts_family_contact_name_edit, "李四");
			type(contacts, R.id.apply_contacts_family_contact_mobile_edit, "1390013900");
			choose(contacts, R.id.apply_contacts_family_contact_relationship_text, "父母");
			type(contacts, R.id.apply_contacts_other_contact_name_edit, "钱七");
			type(contacts, R.id.apply_contacts_other_contact_mobile_edit, "13500135000");
			choose(contacts, R.id.apply_contacts_other_contact_relationship_text, "同事");
			View save = contacts.findViewById(R.id.apply_contacts_commit_button);
			click(save);
			assertEquals("请输入正确的家庭联系人手机号", toastText());
			type(contacts, R.id.apply_contacts_family_contact_mobile_edit, MOBILE);
			click(save);
			assertEquals("家庭联系人手机号不能与注册手机号一样", toastText());
			type(contacts, R.id.apply_contacts_family_contact_mobile_edit, "13500135000");
			click(save);
			assertEquals("家庭联系人与其他联系人的手机号不能相同", toastText());
			type(contacts, R.id.apply_contacts_family_contact_mobile_edit, "13900139000");
			type(contacts, R.id.apply_contacts_other_contact_name_edit, "钱");
			click(save);
			assertEquals("请输入其他联系人真实姓名", toastText());
			type(contacts, R.id.apply_contacts_other_contact_name_edit, "李四");
			click(save);
			assertEquals("家庭联系人与其他联系人不能相同", toastText());
			assertTrue(server.user(MOBILE).contacts.isEmpty());
		} finally {
			server.stop();
		}
	}

	/** Opens the bank-card step of the overview. */
	static Activity openBankCardStep() throws Exception {
		ApplyMainActivity main = Robolectric.buildActivity(ApplyMainActivity.class).setup().get();
		waitUntil(() -> texts(main).contains("绑定银行卡"));
		click(main.findViewById(R.id.apply_main_fill_information_button));
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return current(main);
	}

	/** No card bound; name and ID from the server, bank from the card number, SMS code, then the small-sum check. */
	@Test
	public void firstCardIsBoundByCodeAndPassesTheSmallSumCheck() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveFirstThreeSteps();
			BankCardContext add = (BankCardContext) openBankCardStep();
			waitUntil(() -> texts(add).contains(ID_NO) && texts(add).contains(NAME));
			type(add, R.id.apply_bankcard_add_bankcard_edit, "6222620000000001");
			waitUntil(() -> texts(add).contains("交通银行"));
			type(add, R.id.apply_bankcard_add_bankcard_phonenumber_edit, "13800138000");
			click(add.findViewById(R.id.apply_bankcard_add_agreement_contract_text));
			waitUntil(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("协议"));
			dialog().dismiss();
			((android.widget.CheckBox) add.findViewById(R.id.apply_bankcard_add_agreement_contract_checkbox)).setChecked(true);
			click(add.findViewById(R.id.apply_bankcard_add_next_step_button));
			waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
			ApplyBankcardPhoneVerifyActivity verify = (ApplyBankcardPhoneVerifyActivity) current(add);
			((ZlEditText) verify.findViewById(R.id.apply_bankcard_phone_verify_code_edit)).editText.setText(server.lastSmsCode("13800138000"));
			click(verify.findViewById(R.id.apply_bankcard_phone_verify_commit_button));
			waitUntil(() -> verify.isFinishing());
			ApplyBankcardTransferValidationActivity transfer = (ApplyBankcardTransferValidationActivity) current(verify);
			User u = server.user(MOBILE);
			assertEquals(1, u.cards.size());
			assertEquals("6222620000000001", u.cards.get(0).cardNo);
			assertEquals("2", u.bankCardStep());

			waitUntil(() -> texts(transfer).contains("0001"));
			java.math.BigDecimal sum = u.cards.get(0).smallSum;
			type(transfer, R.id.apply_bankcard_transfer_validation_amount_edit, sum.add(new java.math.BigDecimal("0.01")).toPlainString());
			click(transfer.findViewById(R.id.apply_bankcard_transfer_validation_submit_button));
			waitUntil(() -> transfer.progressDialog == null);
			assertEquals("金额不正确，您还有2次机会", toastText());
			assertEquals("2", u.bankCardStep());
			type(transfer, R.id.apply_bankcard_transfer_validation_amount_edit, sum.toPlainString());
			click(transfer.findViewById(R.id.apply_bankcard_transfer_validation_submit_button));
			waitUntil(() -> transfer.isFinishing() || (dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("是否提交")));
			assertEquals("1", u.bankCardStep());
			assertTrue(u.cards.get(0).verified);
		} finally {
			server.stop();
		}
	}

	/** Cards bound; a new one added from the list joins it, is chosen and becomes the application's card. */
	@Test
	public void boundCardsAreListedAndANewOneAddedThereIsChosen() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveFirstThreeSteps();
			assertEquals("0", BankCardApi.bindCardWithOrg("6222020000000001", MOBILE, "ICBC", "中国工商银行").get("retCode"));
			assertEquals("0", BankCardApi.getBankCardInfo(server.lastSmsCode(MOBILE)).get("retCode"));
			BankCardInfoContext choose = (BankCardInfoContext) openBankCardStep();
			waitUntil(() -> texts(choose).contains(ID_NO) && texts(choose).contains("中国工商银行(0001)"));

			choose(choose, R.id.apply_bankcard_choose_bankcard_choose_text, "添加新银行卡");
			AddBankCardActivity add = (AddBankCardActivity) current(choose);
			waitUntil(() -> add.progressDialog == null);
			type(add, R.id.bankcard_manager_add_bankcard_step1_bankno_edit, "6225880000000002");
			waitUntil(() -> texts(add).contains("招商银行"));
			type(add, R.id.bankcard_manager_add_bankcard_step1_phone_edit, "13700137000");
			((android.widget.CheckBox) add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_checkbox)).setChecked(true);
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_next_button));
			waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
			Activity step2 = current(add);
			waitUntil(() -> server.lastSmsCode("13700137000") != null);
			type(step2, R.id.bankcard_manager_add_bankcard_step2_code_edit, server.lastSmsCode("13700137000"));
			click(step2.findViewById(R.id.bankcard_manager_add_bankcard_step2_confirm_button));
			waitUntil(() -> step2.isFinishing());
			shadowOf(add).receiveResult(step2.getIntent(), shadowOf(step2).getResultCode(), shadowOf(step2).getResultIntent());
			assertTrue(add.isFinishing());
			shadowOf(choose).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
			assertTrue(texts(choose), texts(choose).contains("招商银行(0002)"));
			click(choose.findViewById(R.id.apply_bankcard_choose_bankcard_choose_text));
			String listed = texts(dialog().getWindow().getDecorView());
			assertTrue(listed, listed.contains("中国工商银行(0001)") && listed.contains("招商银行(0002)"));
			dialog().dismiss();

			((android.widget.CheckBox) choose.findViewById(R.id.apply_bankcard_choose_agreement_contract_checkbox)).setChecked(true);
			click(choose.findViewById(R.id.apply_bankcard_choose_next_step_button));
			waitUntil(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("是否提交"));
			tap(choose, "是");
			assertTrue(current(choose) instanceof AccountUpgradeStartActivity);
			User u = server.user(MOBILE);
			assertEquals(2, u.cards.size());
			assertEquals("6225880000000002", u.card(u.applyCardId).cardNo);
			assertEquals("1", u.bankCardStep());
		} finally {
			server.stop();
		}
	}

	/** Three wrong amounts use the check up; the failed page opens. */
	@Test
	public void smallSumCheckFailsAfterThreeWrongAmounts() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveFirstThreeSteps();
			assertEquals("0", BankCardApi.bindBankCard("6222620000000001", "COMM", "交通银行", MOBILE, "", NAME, ID_NO).get("retCode"));
			assertEquals("0", BankCardApi.verifyDynamicCode(server.lastSmsCode(MOBILE)).get("retCode"));
			ApplyBankcardTransferValidationActivity transfer = (ApplyBankcardTransferValidationActivity) openBankCardStep();
			waitUntil(() -> texts(transfer).contains("0001"));
			User u = server.user(MOBILE);
			String wrong = u.cards.get(0).smallSum.add(new java.math.BigDecimal("0.01")).toPlainString();
			for (int i = 0; i < 3; i++) {
				type(transfer, R.id.apply_bankcard_transfer_validation_amount_edit, wrong);
				click(transfer.findViewById(R.id.apply_bankcard_transfer_validation_submit_button));
				waitUntil(() -> transfer.progressDialog == null);
			}
			waitUntil(() -> transfer.isFinishing());
			Activity failed = current(transfer);
			assertTrue(failed instanceof ApplyBankcardTransferValidationFailedActivity);
			assertEquals("0", u.bankCardStep());
			assertEquals(null, u.applyCardId);
		} finally {
			server.stop();
		}
	}

	/** All four steps through the app's own API calls, the card of a bank that needs no transfer check. */
	static void saveAllFourSteps(LenderServer server) throws Exception {
		saveFirstThreeSteps();
		assertEquals("0", BankCardApi.bindBankCard("6225880000000001", "CMB", "招商银行", MOBILE, "", NAME, ID_NO).get("retCode"));
		assertEquals("0", BankCardApi.verifyDynamicCode(server.lastSmsCode(MOBILE)).get("retCode"));
	}

	/** Home, overview, commit, submit with the location fix; home then shows the application under review. */
	@Test
	public void submitSendsTheLocationAndHomeShowsTheReview() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			server.reviewMillis = 600000;
			logIn(server);
			saveAllFourSteps(server);
			locationFix(22.54, 113.94);
			ApplyMainActivity main = openFromHome();
			waitUntil(() -> main.findViewById(R.id.apply_main_bankcard_status_image).getVisibility() == View.VISIBLE);
			click(main.findViewById(R.id.apply_main_commit_button));
			waitUntil(() -> main.isFinishing());
			AccountUpgradeStartActivity submit = (AccountUpgradeStartActivity) current(main);
			tap(submit, "直接提交申请");
			waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
			User u = server.user(MOBILE);
			assertEquals("AP", u.applyStatus);
			assertEquals(113.94, Double.parseDouble(u.longitude), 0.02);
			assertEquals(22.54, Double.parseDouble(u.latitude), 0.02);
			Activity home = current(submit);
			assertTrue(home instanceof MainActivity);
			waitUntil(() -> texts(home).contains("额度审核中，请耐心等待"));
		} finally {
			server.stop();
		}
	}

	/** The same without a fix: the screen's dialog toward the location settings, nothing submitted. */
	@Test
	public void submitWithoutLocationShowsTheDialog() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveAllFourSteps(server);
			noLocationFix();
			AccountUpgradeStartActivity submit = Robolectric.buildActivity(AccountUpgradeStartActivity.class).setup().get();
			tap(submit, "直接提交申请");
			String seen = texts(dialog().getWindow().getDecorView());
			assertTrue(seen, seen.contains("无法定位您所在城市信息"));
			tap(submit, "确定");
			assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(submit).getNextStartedActivity().getAction());
			assertEquals("WT", server.user(MOBILE).applyStatus);
		} finally {
			server.stop();
		}
	}

	/** All four steps done: saving the personal page offers to submit, and "是" opens the submit screen. */
	@Test
	public void personalSaveWithEverythingDoneOffersToSubmit() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveAllFourSteps(server);
			ApplyPersonalActivity personal = Robolectric.buildActivity(ApplyPersonalActivity.class).setup().get();
			waitUntil(() -> texts(personal).contains("科技园路1号"));
			type(personal, R.id.apply_person_detail_address_edit, "科技园路2号");
			click(personal.findViewById(R.id.apply_person_commit_button));
			waitUntil(() -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("是否提交"));
			assertEquals("科技园路2号", server.user(MOBILE).userInfo.get("houseAddress"));
			tap(personal, "是");
			assertTrue(current(personal) instanceof AccountUpgradeStartActivity);
		} finally {
			server.stop();
		}
	}

	/** Job page: with the company name empty there is nothing to tap; a bad e-mail is refused; nothing is sent. */
	@Test
	public void jobPageInputChecks() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			locationFix(22.54, 113.94);
			ApplyProfessionalActivity job = Robolectric.buildActivity(ApplyProfessionalActivity.class).setup().get();
			waitUntil(() -> job.progressDialog == null);
			pickArea(job, R.id.apply_professional_company_area_text, "广东省", "深圳市", "南山区");
			type(job, R.id.apply_professional_company_detail_address_edit, "科技园路1号");
			choose(job, R.id.apply_professional_company_size_text, "10人以下");
			choose(job, R.id.apply_professional_job_text, "其他");
			choose(job, R.id.apply_professional_monthly_income_text, "3000元以下");
			((TextView) job.findViewById(R.id.apply_professional_industry_text)).setText("软件开发");
			type(job, R.id.apply_professional_company_email_edit, "zhangsan@example");
			View save = job.findViewById(R.id.apply_professional_commit_button);
			assertTrue(!save.isEnabled());
			type(job, R.id.apply_professional_company_name_edit, "某公司");
			assertTrue(save.isEnabled());
			click(save);
			assertEquals("邮箱格式错误，请重新输入", toastText());
			assertTrue(server.user(MOBILE).jobInfo.isEmpty());
		} finally {
			server.stop();
		}
	}

	/** Bank-card page: a bad reserved mobile is refused; without the agreement ticked there is nothing to tap. */
	@Test
	public void bankCardPageInputChecks() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			logIn(server);
			saveFirstThreeSteps();
			BankCardContext add = (BankCardContext) openBankCardStep();
			waitUntil(() -> texts(add).contains(ID_NO));
			type(add, R.id.apply_bankcard_add_bankcard_edit, "6225880000000001");
			waitUntil(() -> texts(add).contains("招商银行"));
			type(add, R.id.apply_bankcard_add_bankcard_phonenumber_edit, "2380013800");
			View next = add.findViewById(R.id.apply_bankcard_add_next_step_button);
			assertTrue(!next.isEnabled());
			((android.widget.CheckBox) add.findViewById(R.id.apply_bankcard_add_agreement_contract_checkbox)).setChecked(true);
			assertTrue(next.isEnabled());
			click(next);
			assertEquals("请输入正确的手机号码", toastText());
			((android.widget.CheckBox) add.findViewById(R.id.apply_bankcard_add_agreement_contract_checkbox)).setChecked(false);
			assertTrue(!next.isEnabled());
			assertTrue(server.user(MOBILE).cards.isEmpty());
			assertEquals(null, server.lastSmsCode("2380013800"));
		} finally {
			server.stop();
		}
	}

	/** The host's position: one fix from GPS (a new start of the app forgets any fix it kept). */
	static void locationFix(double latitude, double longitude) throws Exception {
		freshLocationState();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static void noLocationFix() throws Exception {
		freshLocationState();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/** As on a new start of the process: the location helpers' singletons (built on an earlier test's app) are gone. */
	private static void freshLocationState() throws Exception {
		for (String[] f : new String[][] {{"LocationHelper", "instance"}, {"LocationHelper", "lastLocation"}, {"LocationHelper2", "instance"}}) {
			java.lang.reflect.Field field = Class.forName("app.core." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		java.lang.reflect.Field time = LocationHelper.class.getDeclaredField("lastLocationTime");
		time.setAccessible(true);
		time.setLong(null, 0L);
	}

	/** The host's phone book: a provider for the contacts authority, and the system picker for it. */
	public static final class PhoneBook extends ContentProvider {
		static final List<String[]> rows = new ArrayList<>();

		static void install(String... namesAndNumbers) {
			rows.clear();
			for (int i = 0; i < namesAndNumbers.length; i += 2) {
				rows.add(new String[] {String.valueOf(rows.size() + 1), namesAndNumbers[i], namesAndNumbers[i + 1]});
			}
			Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
			Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			ResolveInfo picker = new ResolveInfo();
			picker.activityInfo = new ActivityInfo();
			picker.activityInfo.packageName = "com.android.contacts";
			picker.activityInfo.name = "ContactPicker";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, picker);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[] {"contact_id", "display_name", "data1"}
					: new String[] {"_id", "display_name", "has_phone_number"});
			String only = phones ? null : uri.getLastPathSegment();
			for (String[] r : rows) {
				boolean match = phones ? (selection == null || selection.equals("contact_id=" + r[0])
						|| (args != null && r[2].replaceAll("[^0-9]", "").equals(args[0])))
						: (only.equals("contacts") || only.equals(r[0]));
				if (match) {
					c.addRow(phones ? new Object[] {r[0], r[1], r[2]} : new Object[] {r[0], r[1], 1});
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
