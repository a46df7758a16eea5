package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.math.BigDecimal;

import org.json.JSONObject;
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
import static app.core.LaunchApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Borrow from home (amount, term, repayment type, coupon, plan, confirm), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BorrowTest {

	static final String MOBILE = "13600136000";
	static final String PASSWORD = "abc123";
	static final String TRADE_PASSWORD = "135790";
	static final String CARD_NO = "6222020200112233445";

	@Before
	public void welcomePagesSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
	}

	/** Amount, term and repayment type give the server's interest, fee and plan; the plan lists each period. */
	@Test
	public void amountTermAndRepaymentTypeShowInterestAndPlan() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			LoanMainActivity loan = openLoanFromHome(server);
			assertTrue(texts(loan).contains("[7500元]"));
			fillForm(loan, "3000", 1, 0);
			LaunchApp.waitUntil(() -> calculated(loan));
			assertEquals("159.45元", text(loan, R.id.loan_main_total_interest_amount_text));
			assertTrue(text(loan, R.id.loan_main_first_repayment_text).startsWith("526.58元"));

			// The card field offers the bound card and a new one, which opens the add-card screen.
			pick(loan.bankCardText, 1);
			assertEquals(AddBankCardActivity.class.getName(), shadowOf(loan).getNextStartedActivity().getComponent().getClassName());
			assertEquals("中国工商银行(3445)", loan.bankCardText.getText().toString());
			// The card limits open in the web view, from the server.
			click(loan.findViewById(R.id.loan_main_bankcard_limit_amount_explain_text));
			Intent quota = shadowOf(loan).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), quota.getComponent().getClassName());
			assertEquals(server.baseUrl() + "act/160607/cardQuota.html", quota.getStringExtra("url"));

			click(loan.findViewById(R.id.loan_main_repayment_plan_text));
			Activity plan = LaunchApp.current(loan);
			assertTrue(plan instanceof RepaymentPlanActivity);
			assertTrue(texts(plan).contains("6期"));
			ListView rows = (ListView) plan.findViewById(R.id.loan_repayment_plan_listview);
			assertEquals(6, rows.getAdapter().getCount());
			View last = rows.getAdapter().getView(5, null, rows);
			assertEquals("526.55", ((TextView) last.findViewById(R.id.loan_repament_plan_amount_text)).getText().toString());
		} finally {
			server.stop();
		}
	}


	/** The coupon screen lists what the server offers for the amount and term; the chosen one goes with the calculation. */
	@Test
	public void chosenCouponIsSentWithTheCalculationAndItsDiscountShows() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			LoanMainActivity loan = openLoanFromHome(server);
			fillForm(loan, "3000", 1, 0);
			LaunchApp.waitUntil(() -> "2张可用".contentEquals(loan.couponText.getHint()) && calculated(loan));
			click(loan.couponText);
			CouponSelectActivity coupons = (CouponSelectActivity) LaunchApp.current(loan);
			ListView list = (ListView) coupons.findViewById(R.id.discount_coupon_coupon_listview);
			LaunchApp.waitUntil(() -> list.getAdapter() != null);
			assertEquals(2, list.getAdapter().getCount());
			View rateCoupon = list.getAdapter().getView(1, null, list);
			assertTrue(texts(rateCoupon).contains("利息8折券"));
			click(rateCoupon.findViewById(R.id.discount_coupon_select_selected_checkbox));
			returnResult(loan, coupons);
			assertEquals("利息8折券", loan.couponText.getText().toString());
			LaunchApp.waitUntil(() -> calculated(loan));
			// The server charged eight tenths of the rate: 0.04% instead of 0.05%, 32.19 off the interest.
			assertEquals("127.26元  (已优惠32.19元)", text(loan, R.id.loan_main_total_interest_amount_text));
			assertEquals("0.04%", text(loan, R.id.loan_main_daily_interest_rate_text));
			assertEquals("0.05%", text(loan, R.id.loan_main_daily_interest_rate_before_text));
		} finally {
			server.stop();
		}
	}

	/**
	 * Confirm with the SMS code and the trade password, and the result page's home button; a wrong
	 * password or code shows the server's message and makes no loan.
	 */
	@Test
	public void confirmWithCodeAndTradePasswordPaysOutTheLoan() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			LoanConfirmActivity confirm = toConfirm(openLoanFromHome(server));
			User u = server.user(MOBILE);
			assertTrue(texts(confirm).contains("[3000元]") && texts(confirm).contains("[中国工商银行(3445)]"));
			Button submit = (Button) confirm.findViewById(R.id.loan_confirm_submit_button);
			ZlEditText code = (ZlEditText) confirm.findViewById(R.id.loan_confirm_code_edit);
			PasswordEditText password = (PasswordEditText) confirm.findViewById(R.id.loan_confirm_tradepassword_edit);
			click(confirm.findViewById(R.id.loan_confirm_forget_password_text));
			assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
			String sent = receiveCode(server, confirm);
			assertEquals(sent, code.getText());
			// Submit waits for both the code and the password.
			assertFalse(submit.isEnabled());

			password.setText("246810");
			assertTrue(submit.isEnabled());
			click(submit);
			LaunchApp.waitUntil(() -> "交易密码错误".equals(PasswordAndSessionTest.toastText()));
			assertEquals("", code.getText());
			assertFalse(submit.isEnabled());

			code.setText(sent.substring(0, 5) + (sent.charAt(5) == '9' ? '0' : (char) (sent.charAt(5) + 1)));
			password.setText(TRADE_PASSWORD);
			click(submit);
			LaunchApp.waitUntil(() -> "验证码错误或已失效".equals(PasswordAndSessionTest.toastText()));
			assertTrue(u.loans.isEmpty());
			assertEquals(0, u.limitUsed.signum());

			code.setText(sent);
			click(submit);
			LaunchApp.waitUntil(() -> !u.loans.isEmpty());
			Activity result = waitForScreen(confirm, LoanResultActivity.class);
			User.Loan paid = u.loans.get(0);
			assertEquals(0, paid.sum.compareTo(new BigDecimal("3000")));
			assertEquals(6, paid.periods);
			assertEquals("RPT01", paid.repayType);
			assertEquals(u.cards.get(0).cardId, paid.cardId);
			assertEquals(0, u.limitUsed.compareTo(new BigDecimal("3000")));
			String shown = texts(result);
			assertTrue(shown, shown.contains("[3000元借款申请成功]") && shown.contains("[￥3159.45]") && shown.contains("[￥526.58]")
					&& shown.contains("[从示例钱包转入中国工商银行(3445)]") && shown.contains("[该笔借款的首个还款日为" + paid.plan.get(0).payDate + "]"));

			click(result.findViewById(R.id.loan_result_goToHome_button));
			Activity home = LaunchApp.current(result);
			assertTrue(home instanceof MainActivity);
			LaunchApp.waitUntil(() -> text(home, R.id.main_info_available_credit).equals("4500.00"));
		} finally {
			server.stop();
		}
	}

	/** "loan again" on the result page returns to the loan screen, emptied, with the lower limit. */
	@Test
	public void loanAgainReturnsToAnEmptyLoanScreen() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			LoanMainActivity loan = openLoanFromHome(server);
			LoanConfirmActivity confirm = toConfirm(loan);
			receiveCode(server, confirm);
			((PasswordEditText) confirm.findViewById(R.id.loan_confirm_tradepassword_edit)).setText(TRADE_PASSWORD);
			click(confirm.findViewById(R.id.loan_confirm_submit_button));
			LoanResultActivity result = (LoanResultActivity) waitForScreen(confirm, LoanResultActivity.class);
			click(result.findViewById(R.id.loan_result_loanAgain_button));
			returnResult(confirm, result);
			returnResult(loan, confirm);
			LaunchApp.waitUntil(() -> text(loan, R.id.loan_main_available_amount_text).equals("4500元"));
			assertEquals("", loan.amountInput.getValue());
			assertEquals("", loan.loanTermText.getText().toString());
			assertFalse(loan.agreementCheckBox.isChecked());
			assertEquals(1, server.user(MOBILE).loans.size());
		} finally {
			server.stop();
		}
	}

	/** Terms over the product's limit of 6 offer only the fee-first repayment; changing the term clears the type. */
	@Test
	public void longTermsOfferOnlyTheFeeFirstRepayment() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			LoanMainActivity loan = openLoanFromHome(server);
			loan.amountInput.setText("3000");
			pick(loan.loanTermText, 3);
			assertEquals("12期", loan.loanTermText.getText().toString());
			click(loan.repayTypeText);
			Dialog wheel = ShadowDialog.getLatestDialog();
			assertEquals(1, loan.repayTypes.size());
			click(wheel.findViewById(R.id.done));
			assertEquals("等额本息（服务费随首期收取）", loan.repayTypeText.getText().toString());
			LaunchApp.waitUntil(() -> calculated(loan));
			assertTrue(loan.findViewById(R.id.loan_main_service_amount_layout).isShown());
			assertEquals("60.00元", text(loan, R.id.loan_main_service_amount_text));
			pick(loan.loanTermText, 0);
			assertEquals("", loan.repayTypeText.getText().toString());
			assertFalse(calculated(loan));
			click(loan.repayTypeText);
			assertEquals("等额本息", loan.repayTypes.get(0).getValue());
			assertEquals(1, loan.repayTypes.size());
		} finally {
			server.stop();
		}
	}

	/** The loan screen: each wrong or missing input shows its message and no calculation is made. */
	@Test
	public void loanScreenInputChecks() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			LoanMainActivity loan = openLoanFromHome(server);
			click(loan.repayTypeText);
			assertEquals("请先选择借款期数", PasswordAndSessionTest.toastText());
			click(loan.couponText);
			assertEquals("请先输入借款金额，选择借款期数和还款方式", PasswordAndSessionTest.toastText());
			loan.amountInput.setText("0500");
			pick(loan.loanTermText, 0);
			assertEquals("请输入正确的金额数", PasswordAndSessionTest.toastText());
			loan.amountInput.setText("400");
			pick(loan.repayTypeText, 0);
			assertEquals("借款金额不能低于500", PasswordAndSessionTest.toastText());
			loan.amountInput.setText("8000");
			click(loan.couponText);
			assertEquals("借款金额不能超过可借额度", PasswordAndSessionTest.toastText());
			LaunchApp.waitFor(500);
			assertFalse(loan.findViewById(R.id.loan_main_calculate_result_layout).isShown());
			// With every field filled the next step still waits for the agreement.
			loan.amountInput.setText("1000");
			pick(loan.loanPurposeText, 0);
			assertFalse(loan.confirmButton.isEnabled());
			click(loan.findViewById(R.id.loan_main_agreement_contract_layout));
			assertTrue(loan.confirmButton.isEnabled());
		} finally {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * A customer whose application has passed (limit 7,500 and the welcome coupons), with a trade
	 * password and a card added through the server's card endpoints; the app is logged in.
	 */
	private static void borrower(LenderServer server) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, MOBILE, PASSWORD, "李四", "110105199003071239");
		String[] cookie = new String[1];
		String key = PasswordAndSessionTest.get(server, cookie, "secure/radomNum.json").getJSONObject("data").getString("key");
		PasswordAndSessionTest.get(server, cookie, "login.json", "userName", MOBILE, "password", CryptoUtil.rsaEncrypt(PASSWORD + key, true));
		PasswordAndSessionTest.get(server, cookie, "member/secure/addBankCardSendDyCode.json", "cardNo", CARD_NO, "orgCode", "ICBC", "mobile", MOBILE);
		JSONObject card = PasswordAndSessionTest.get(server, cookie, "member/secure/addBankCardSave.json", "dynamicCode", server.lastSmsCode(MOBILE));
		assertEquals(card.toString(), "0", card.getString("ret"));
		synchronized (server) {
			User u = server.user(MOBILE);
			u.tradePassword = TRADE_PASSWORD;
			u.jobInfo.put("wageIncome", "5000-8000元");
			// The review ends at the next request.
			u.applyStatus = "AP";
			u.reviewEndsAt = 0;
		}
		PasswordAndSessionTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, PASSWORD);
	}

	/** Home shows the limit; its loan button opens the loan screen, which loads the product. */
	private static LoanMainActivity openLoanFromHome(LenderServer server) throws Exception {
		borrower(server);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchApp.waitUntil(() -> text(home, R.id.main_info_available_credit).equals("7500.00"));
		click(home.findViewById(R.id.main_info_loan));
		LoanMainActivity loan = (LoanMainActivity) LaunchApp.current(home);
		LaunchApp.waitUntil(() -> loan.loanInfo != null);
		return loan;
	}

	/** Types the amount and picks the term and the repayment type on their wheels. */
	private static void fillForm(LoanMainActivity loan, String amount, int term, int repayType) throws InterruptedException {
		loan.amountInput.setText(amount);
		pick(loan.loanTermText, term);
		pick(loan.repayTypeText, repayType);
	}

	/** Taps a field, turns its wheel to the row and taps done. */
	private static void pick(View field, int row) throws InterruptedException {
		click(field);
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheelView)).setCurrentItem(row, false, 0);
		click(wheel.findViewById(R.id.done));
	}

	/** The loan form with a purpose, the agreement read and ticked, the tip confirmed: the confirm screen. */
	private static LoanConfirmActivity toConfirm(LoanMainActivity loan) throws Exception {
		fillForm(loan, "3000", 1, 0);
		pick(loan.loanPurposeText, 0);
		LaunchApp.waitUntil(() -> calculated(loan));
		click(loan.findViewById(R.id.loan_main_agreement_contract_text));
		LaunchApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
		Dialog agreements = ShadowDialog.getLatestDialog();
		assertTrue(texts(agreements.getWindow().getDecorView()).contains("《借款协议》"));
		agreements.dismiss();
		click(loan.findViewById(R.id.loan_main_agreement_contract_layout));
		click(loan.confirmButton);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(texts(tip.getWindow().getDecorView()).contains("还款日统一为每月"));
		click(tip.findViewById(R.id.confirm));
		return (LoanConfirmActivity) LaunchApp.current(loan);
	}

	/** Asks for the code (scene 006); the phone receives it by SMS. */
	private static String receiveCode(LenderServer server, LoanConfirmActivity confirm) throws Exception {
		String before = server.lastSmsCode(MOBILE);
		click(confirm.findViewById(R.id.loan_confirm_send_code_button));
		LaunchApp.waitUntil(() -> "发送成功".equals(PasswordAndSessionTest.toastText()));
		assertFalse(server.lastSmsCode(MOBILE).equals(before));
		String sent = server.lastSmsCode(MOBILE);
		confirm.sendBroadcast(LaunchApp.sms("10655", "【招联金融】您的借款验证码为" + sent + "，请勿泄露。"));
		LaunchApp.waitFor(100);
		return sent;
	}

	private static boolean calculated(LoanMainActivity loan) {
		return loan.findViewById(R.id.loan_main_calculate_result_layout).isShown()
				&& text(loan, R.id.loan_main_total_interest_amount_text).length() > 0;
	}

	/** Waits until the screen started from this one is of the class, and shows it. */
	private static Activity waitForScreen(Activity from, Class<? extends Activity> c) throws InterruptedException {
		LaunchApp.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null
				&& c.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return LaunchApp.current(from);
	}

	/** The screen finished: the system hands its result to the screen that started it for a result. */
	private static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
