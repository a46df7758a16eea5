package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.activity.AutoRepaymentSettingActivity;
import com.obverix.haoqidai.activity.LoanDetailActivity;
import com.obverix.haoqidai.activity.OverdueMarkedActivity;
import com.obverix.haoqidai.activity.RepaymentActivity;
import com.obverix.haoqidai.activity.RepaymentListActivity;
import com.obverix.haoqidai.activity.SpecialOfferActivity;
import com.obverix.haoqidai.activity.TradingRecordActivity;
import com.obverix.haoqidai.gesturepassword.GesturePasswordActivity;
import com.obverix.hqdapp.R;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LenderServer;
import stubserver.User;

/**
 * The old screens that nothing in the program opens start from their Intents against the
 * stand-in server and show what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

	@Test
	public void overdueRepaymentClosesItsDialog() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = customerWithLoan(server);
			u.loans.get(0).plan.set(0, new User.Installment(1, LocalDate.now().minusDays(3), new BigDecimal("1000.00"), new BigDecimal("45.00"), BigDecimal.ZERO));
			// the loan as the loan list opens it
			RepaymentActivity repay = Robolectric.buildActivity(RepaymentActivity.class, new Intent().putExtra("repayment_item", "L1")).setup().get();
			LaunchApp.waitUntil(() -> repay.findViewById(R.id.havetoRepaymentBtn).isShown());
			LaunchApp.click(repay.findViewById(R.id.havetoRepaymentBtn));
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			((com.obverix.common.widget.ZlEditText) dialog.findViewById(R.id.repaymentAmountInput)).setText("1046.57");
			SettingsTest.type((PasswordEditText) dialog.findViewById(R.id.passwordInput), "135790");
			LaunchApp.click(dialog.findViewById(R.id.confirm));
			LaunchApp.waitUntil(() -> u.loans.get(0).plan.get(0).paid);
			assertTrue(!dialog.isShowing());
			assertTrue(!u.loans.get(0).plan.get(1).paid);
		} finally {
			server.stop();
		}
	}

	static final String MOBILE = "13900139000";

	/** A customer with a card and a loan of 3 x 1000 paid out 5 days ago, logged in in the app. */
	private static User customerWithLoan(LenderServer server) throws Exception {
		PasswordAndSessionTest.registerOnServer(server, MOBILE, "abc123", PasswordAndSessionTest.NAME, PasswordAndSessionTest.ID_NO);
		User u = server.user(MOBILE);
		u.tradePassword = "135790";
		u.cards.add(new User.Card("C1", "6222020200001234567", "ICBC", "中国工商银行", MOBILE, u.realName));
		LocalDate today = LocalDate.now();
		User.Loan loan = new User.Loan("L1", new BigDecimal("3000"), 3, "RPT01", "PUR01", "C1", "0.05", "", today.minusDays(5));
		for (int i = 1; i <= 3; i++) {
			loan.plan.add(new User.Installment(i, today.plusDays(30 * i - 5), new BigDecimal("1000.00"), new BigDecimal("45.00"), BigDecimal.ZERO));
		}
		u.loans.add(loan);
		PasswordAndSessionTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, "abc123");
		LaunchApp.waitUntil(() -> UserSession.getInstance().loggedIn);
		return u;
	}

	@Test
	public void loanListOpensTheLoanWhoseCurrentPeriodIsPaid() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = customerWithLoan(server);
			RepaymentListActivity list = Robolectric.buildActivity(RepaymentListActivity.class).setup().get();
			ListView rows = ((PullRefreshListView) list.findViewById(R.id.repaymentListView)).innerListView;
			LaunchApp.waitUntil(() -> rows.getCount() == 1);
			LaunchApp.waitFor(100);
			assertTrue(LaunchApp.texts(list), LaunchApp.texts(list).contains("[3000.00] [每期应还：￥1045.00] [还款期数：1/] [3]"));
			rows.performItemClick(rows.getChildAt(0), 0, 0);
			RepaymentActivity repay = (RepaymentActivity) LaunchApp.current(list);
			TextView total = (TextView) repay.findViewById(R.id.totalAmountText);
			LaunchApp.waitUntil(() -> total.getText().length() > 0);
			assertEquals("3000.00", total.getText().toString());
			assertEquals("第1期", ((TextView) repay.findViewById(R.id.periodNumText)).getText().toString());
			assertEquals("1000.00", ((TextView) repay.findViewById(R.id.curShouldRepaymentAmountText)).getText().toString());
			assertEquals(View.VISIBLE, repay.findViewById(R.id.repaymentNormalView).getVisibility());

			LaunchApp.click(repay.findViewById(R.id.curRepaymentBtn));
			ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
			assertEquals("￥1045.00", ((TextView) dialog.findViewById(R.id.repaymentAmountText)).getText().toString());
			SettingsTest.type((PasswordEditText) dialog.findViewById(R.id.passwordInput), "135790");
			dialog.findViewById(R.id.okBtn).performClick();
			LaunchApp.waitUntil(() -> u.loans.get(0).plan.get(0).paid);
			LaunchApp.waitUntil(() -> repay.findViewById(R.id.repaymentResultAmountText) != null);
			assertEquals("1045.00", ((TextView) repay.findViewById(R.id.repaymentResultAmountText)).getText().toString());
			assertTrue(!u.loans.get(0).plan.get(1).paid);

			Activity records = Robolectric.buildActivity(TradingRecordActivity.class, new Intent().putExtra("type", 2)).setup().get();
			LaunchApp.waitUntil(() -> LaunchApp.texts(records).contains("还款 第1期  ￥1045.00"));
			LaunchApp.click(records.findViewById(R.id.trading_record_loan_button));
			LaunchApp.waitUntil(() -> LaunchApp.texts(records).contains("借款3期  ￥3000.00"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void overduePageShowsWhatTheLoansOweAndListsThem() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = customerWithLoan(server);
			// The first period is 3 days overdue: 0.05% of 1045.00 a day.
			u.loans.get(0).plan.set(0, new User.Installment(1, LocalDate.now().minusDays(3), new BigDecimal("1000.00"), new BigDecimal("45.00"), BigDecimal.ZERO));
			Activity overdue = Robolectric.buildActivity(OverdueMarkedActivity.class).setup().get();
			TextView total = (TextView) overdue.findViewById(R.id.loan_overdue_total);
			LaunchApp.waitUntil(() -> total.getText().length() > 0);
			assertEquals("￥3000.00", ((TextView) overdue.findViewById(R.id.loan_overdue_principal)).getText().toString());
			assertEquals("￥90.00", ((TextView) overdue.findViewById(R.id.loan_overdue_normal_interest)).getText().toString());
			assertEquals("￥45.00", ((TextView) overdue.findViewById(R.id.loan_overdue_overdue_interest)).getText().toString());
			assertEquals("￥1.57", ((TextView) overdue.findViewById(R.id.loan_overdue_penalty)).getText().toString());
			assertEquals("￥3136.57", total.getText().toString());

			LaunchApp.click(overdue.findViewById(R.id.loan_overdue_detail_layout));
			Activity loans = LaunchApp.current(overdue);
			assertTrue(loans instanceof LoanDetailActivity);
			LaunchApp.waitFor(100);
			assertTrue(LaunchApp.texts(loans), LaunchApp.texts(loans).contains("剩余本金：￥3000.00"));
			assertTrue(LaunchApp.texts(loans), LaunchApp.texts(loans).contains("逾期"));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void cardOfferAndGestureScreensStart() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			customerWithLoan(server);
			Activity auto = Robolectric.buildActivity(AutoRepaymentSettingActivity.class).setup().get();
			LaunchApp.waitUntil(() -> LaunchApp.texts(auto).contains("[中国工商银行]"));
			assertTrue(LaunchApp.texts(auto), LaunchApp.texts(auto).contains("[4567]"));
			// Turning the card's switch on offers the auto-repayment terms, for that card.
			View toggle = auto.findViewById(R.id.autoRepaymentSwitch);
			long t = SystemClock.uptimeMillis();
			toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			LaunchApp.click(ShadowDialog.getLatestDialog().findViewById(R.id.serviceAgreements));
			String terms = shadowOf(auto).getNextStartedActivity().getStringExtra("url");
			try (Scanner in = new Scanner(new URL(terms).openStream(), "UTF-8").useDelimiter("\\A")) {
				String page = in.next();
				assertTrue(page, page.contains("自动还款协议") && page.contains("中国工商银行卡4567"));
			}

			Activity offer = Robolectric.buildActivity(SpecialOfferActivity.class).setup().get();
			assertTrue(LaunchApp.texts(offer), LaunchApp.texts(offer).contains("[优惠活动] [敬请期待更多优惠活动]"));

			Activity gesture = Robolectric.buildActivity(GesturePasswordActivity.class).setup().get();
			assertTrue(LaunchApp.texts(gesture), LaunchApp.texts(gesture).contains("[手势解锁]"));
			// On a 1280 px screen the title bar leaves the grid and the ways out on the screen.
			assertTrue(gesture.findViewById(R.id.forgetGesturePasswordText).getGlobalVisibleRect(new Rect()));
		} finally {
			server.stop();
		}
	}
}
