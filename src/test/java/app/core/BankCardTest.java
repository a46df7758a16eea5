package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LenderServer;
import stubserver.User;

import static app.core.LaunchApp.click;
import static app.core.LaunchApp.texts;
import static app.core.LaunchApp.waitUntil;
import static app.core.PasswordAndSessionTest.ID_NO;
import static app.core.PasswordAndSessionTest.MOBILE;
import static app.core.PasswordAndSessionTest.NAME;
import static app.core.PasswordAndSessionTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards from settings (list, add, detail, set or cancel default, delete, input checks). */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	static final String ICBC_CARD = "6222021234567890123";
	static final String CMB_CARD = "6214831234567894567";

	@Test
	public void listShowsBankNumberAndDefaultMarkAndOpensTheDetail() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = passedUser(server, "123456");
			addCard(u, "C1", ICBC_CARD, "ICBC", "中国工商银行", true);
			addCard(u, "C2", CMB_CARD, "CMB", "招商银行", false);
			ActivityController<BankCardActivity2> list = openList(openSettings());
			ListView cards = (ListView) list.get().findViewById(R.id.bankcard_manager_main_bankcard_listview);
			assertEquals("[中国工商银行] [0123]", rowTexts(cards, 0));
			assertEquals("[招商银行] [4567]", rowTexts(cards, 1));
			assertTrue(defaultMarkShown(cards, 0));
			assertFalse(defaultMarkShown(cards, 1));

			BankcardDetailActivity detail = openDetail(list.get(), cards, 1);
			assertEquals("C2", detail.bankCard.getCardId());
			assertTrue(texts(detail), texts(detail).contains("[招商银行] [4567]"));
			assertFalse(((CheckBox) detail.findViewById(R.id.bankcard_manager_detail_set_default_card_checkbox)).isChecked());
		} finally {
			server.stop();
		}
	}

	@Test
	public void typedCardIsAddedWithBankFromItsNumberAndSmsCode() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = passedUser(server, "123456");
			ActivityController<BankCardActivity2> list = openList(openSettings());
			assertTrue(list.get().findViewById(R.id.bankcard_manager_main_bankcard_add_layout).isShown());
			click(list.get().findViewById(R.id.bankcard_manager_main_bankcard_add_layout));
			AddBankCardActivity add = (AddBankCardActivity) LaunchApp.current(list.get());
			assertEquals(NAME, ((TextView) add.findViewById(R.id.bankcard_manager_add_bankcard_step1_name_text)).getText().toString());
			add.bankNoEdit.setText(ICBC_CARD);
			waitUntil(() -> add.bankNameText.getText().length() > 0);
			assertEquals("中国工商银行", add.bankNameText.getText().toString());
			add.phoneEdit.setText("13900139000");
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_text));
			waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("《银行卡绑定协议》"));
			ShadowDialog.getLatestDialog().dismiss();
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_layout));
			assertTrue(add.nextButton.isEnabled());
			click(add.nextButton);
			waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);

			BankcardAddStep2Activity step2 = (BankcardAddStep2Activity) LaunchApp.current(add);
			assertTrue(texts(step2), texts(step2).contains("139****9000"));
			step2.codeEdit.setText(server.lastSmsCode("13900139000"));
			click(step2.confirmButton);
			waitUntil(step2::isFinishing);
			assertEquals("添加成功", toastText());
			assertEquals(1, u.cards.size());
			assertEquals(ICBC_CARD, u.cards.get(0).cardNo);
			assertEquals("13900139000", u.cards.get(0).mobile);

			shadowOf(add).receiveResult(new Intent(add, BankcardAddStep2Activity.class), Activity.RESULT_OK,
					shadowOf(step2).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(add.isFinishing());
			ListView cards = reload(list);
			assertEquals("[中国工商银行] [0123]", rowTexts(cards, 0));
			assertTrue(defaultMarkShown(cards, 0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void defaultIsSetAndCancelledInTheDetailAndTheListFollows() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = passedUser(server, "123456");
			addCard(u, "C1", ICBC_CARD, "ICBC", "中国工商银行", true);
			addCard(u, "C2", CMB_CARD, "CMB", "招商银行", false);
			ActivityController<BankCardActivity2> list = openList(openSettings());
			ListView cards = (ListView) list.get().findViewById(R.id.bankcard_manager_main_bankcard_listview);
			BankcardDetailActivity detail = openDetail(list.get(), cards, 1);
			CheckBox box = (CheckBox) detail.findViewById(R.id.bankcard_manager_detail_set_default_card_checkbox);

			click(box);
			waitUntil(box::isChecked);
			assertTrue(u.card("C2").isDefault);
			assertFalse(u.card("C1").isDefault);
			cards = reload(list);
			assertFalse(defaultMarkShown(cards, 0));
			assertTrue(defaultMarkShown(cards, 1));

			click(box);
			waitUntil(() -> !u.card("C2").isDefault);
			waitUntil(() -> !box.isChecked());
			cards = reload(list);
			assertFalse(defaultMarkShown(cards, 0));
			assertFalse(defaultMarkShown(cards, 1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void deleteAsksConfirmAndTradePasswordThenTheCardIsGone() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = passedUser(server, "123456");
			addCard(u, "C1", ICBC_CARD, "ICBC", "中国工商银行", true);
			ActivityController<BankCardActivity2> list = openList(openSettings());
			ListView cards = (ListView) list.get().findViewById(R.id.bankcard_manager_main_bankcard_listview);
			BankcardDetailActivity detail = openDetail(list.get(), cards, 0);
			click(detail.findViewById(R.id.titleRightArea));
			click(ShadowDialog.getLatestDialog().findViewById(R.id.popup_delete_bank));
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认要删除银行卡吗？"));
			click(confirm.findViewById(R.id.confirm));
			BankcardDeletePasswordActivity password = (BankcardDeletePasswordActivity) LaunchApp.current(detail);
			View submit = password.findViewById(R.id.bankcard_manager_delete_password_submit_button);
			TextView input = (TextView) password.findViewById(R.id.bankcard_manager_delete_password_input_password_edit);

			input.setText("654321");
			click(submit);
			waitUntil(() -> "交易密码错误".equals(toastText()));
			assertEquals(1, u.cards.size());
			assertFalse(password.isFinishing());

			click(password.findViewById(R.id.bankcard_manager_delete_password_forget_password_text));
			assertEquals(ForgetPasswordActivity.class.getName(),
					shadowOf(password).getNextStartedActivity().getComponent().getClassName());

			input.setText("123456");
			click(submit);
			waitUntil(password::isFinishing);
			assertEquals("删除成功", toastText());
			assertTrue(u.cards.isEmpty());
			shadowOf(detail).receiveResult(new Intent(detail, BankcardDeletePasswordActivity.class),
					shadowOf(password).getResultCode(), null);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(detail.isFinishing());
			reload(list);
			assertTrue(list.get().findViewById(R.id.bankcard_manager_main_bankcard_add_layout).isShown());
		} finally {
			server.stop();
		}
	}

	@Test
	public void inputChecksShowTheirMessagesAndSendNothing() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = passedUser(server, null);
			addCard(u, "C1", CMB_CARD, "CMB", "招商银行", true);
			SettingActivity settings = openSettings();
			// Without a trade password the bank-card item asks to set one first.
			click(settings.findViewById(R.id.setting_bankcard_manager_layout));
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(texts(ask.getWindow().getDecorView()).contains("您还未设置交易密码"));
			click(ask.findViewById(R.id.confirm));
			assertEquals(SetPayPasswordActivity.class.getName(),
					shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

			u.tradePassword = "123456";
			ActivityController<BankCardActivity2> list = openList(openSettings());
			click(list.get().findViewById(R.id.bankcard_manager_main_add_bankcard_layout));
			AddBankCardActivity add = (AddBankCardActivity) LaunchApp.current(list.get());
			add.phoneEdit.setText("13900139000");
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_layout));
			assertFalse("no card number", add.nextButton.isEnabled());
			add.bankNoEdit.setText(ICBC_CARD);
			waitUntil(() -> add.bankNameText.getText().length() > 0);
			assertTrue(add.nextButton.isEnabled());
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_layout));
			assertFalse("agreement unticked", add.nextButton.isEnabled());
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_layout));
			add.phoneEdit.setText("2390013900");
			click(add.nextButton);
			assertEquals("请输入正确的手机号码", toastText());
			assertNull(server.lastSmsCode("2390013900"));
			assertNull(shadowOf(add).getNextStartedActivity());

			add.phoneEdit.setText("13900139000");
			click(add.nextButton);
			waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
			BankcardAddStep2Activity step2 = (BankcardAddStep2Activity) LaunchApp.current(add);
			assertFalse("no code", step2.confirmButton.isEnabled());

			ListView cards = (ListView) list.get().findViewById(R.id.bankcard_manager_main_bankcard_listview);
			BankcardDetailActivity detail = openDetail(list.get(), cards, 0);
			click(detail.findViewById(R.id.titleRightArea));
			click(ShadowDialog.getLatestDialog().findViewById(R.id.popup_delete_bank));
			click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
			BankcardDeletePasswordActivity password = (BankcardDeletePasswordActivity) LaunchApp.current(detail);
			assertFalse("no password", password.findViewById(R.id.bankcard_manager_delete_password_submit_button).isEnabled());
			assertEquals(1, u.cards.size());
		} finally {
			server.stop();
		}
	}

	/** A registered customer whose application passed, with this trade password (or none). */
	static User passedUser(LenderServer server, String tradePassword) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc123", NAME, ID_NO);
		User u = server.user(MOBILE);
		u.applyStatus = "PS";
		u.tradePassword = tradePassword;
		return u;
	}

	static void addCard(User u, String id, String cardNo, String orgCode, String bankName, boolean isDefault) {
		User.Card card = new User.Card(id, cardNo, orgCode, bankName, "13900139000", u.realName);
		card.verified = true;
		card.isDefault = isDefault;
		u.cards.add(card);
	}

	/**
	 * Logs in and loads the account as the home screen does after a login (member/index.json
	 * into the session), then opens settings.
	 */
	@SuppressWarnings("unchecked")
	static SettingActivity openSettings() throws Exception {
		logIn();
		HashMap<String, Object> account = (HashMap<String, Object>) BankCardApi.getAccountStatus().get("retResult");
		UserSession.getInstance().applyInfo = (ApplyInfo) account.get("applyInfo");
		UserSession.getInstance().passwordSet = (String) account.get("passwordSet");
		UserSession.getInstance().realName = (String) account.get("realName");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Logs in on the login screen. The app's first requests after a start may each take a new
	 * server session; the server then refuses the login key and asks to retry, as a person would.
	 */
	static void logIn() throws Exception {
		UserSession.getInstance().loggedIn = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		PasswordAndSessionTest.logIn(login, MOBILE, "abc123");
		if ("加密因子已失效，请重试".equals(toastText())) {
			Thread.sleep(600);
			PasswordAndSessionTest.logIn(login, MOBILE, "abc123");
		}
		waitUntil(() -> UserSession.getInstance().loggedIn);
	}

	/** Taps the bank-card item and waits for the list's first load. */
	static ActivityController<BankCardActivity2> openList(SettingActivity settings) throws Exception {
		click(settings.findViewById(R.id.setting_bankcard_manager_layout));
		ActivityController<BankCardActivity2> list = Robolectric.buildActivity(BankCardActivity2.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		waitUntil(() -> list.get().progressDialog == null);
		return list;
	}

	/** Back on the list: it loads again when it shows. */
	static ListView reload(ActivityController<BankCardActivity2> list) throws Exception {
		ListView cards = (ListView) list.get().findViewById(R.id.bankcard_manager_main_bankcard_listview);
		list.pause().resume();
		waitUntil(() -> list.get().progressDialog == null);
		return cards;
	}

	static BankcardDetailActivity openDetail(BankCardActivity2 list, ListView cards, int row) throws Exception {
		click(row(cards, row).findViewById(R.id.bankcard_manager_bankcard_front_layout));
		return (BankcardDetailActivity) LaunchApp.current(list);
	}

	static View row(ListView cards, int position) {
		return cards.getAdapter().getView(position, null, cards);
	}

	static String rowTexts(ListView cards, int position) {
		View row = row(cards, position);
		return "[" + ((TextView) row.findViewById(R.id.bankcard_manager_bankcard_bankName_text)).getText() + "] ["
				+ ((TextView) row.findViewById(R.id.bankcard_manager_bankcard_bankcardId_text)).getText() + "]";
	}

	static boolean defaultMarkShown(ListView cards, int position) {
		return row(cards, position).findViewById(R.id.bankcard_manager_bankcard_default_card_text).getVisibility() == View.VISIBLE;
	}
}
