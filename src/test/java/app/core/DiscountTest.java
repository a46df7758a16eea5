package app.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.math.BigDecimal;
import java.time.LocalDate;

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
import static app.core.LaunchApp.waitUntil;
import static app.core.PasswordAndSessionTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons, red packets and withdrawing red packets, from the menu's discount item. */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

	@Test
	public void couponsOfEachStatusAndTheEmptyState() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = BankCardTest.passedUser(server, "123456");
			LocalDate today = LocalDate.now();
			u.coupons.add(new User.Coupon("A1", "20元减息券", "100", "20", new BigDecimal("1000"), today, today.plusDays(30)));
			u.coupons.add(new User.Coupon("A2", "利息8折券", "103", "8", new BigDecimal("500"), today, today.plusDays(30)));
			User.Coupon used = new User.Coupon("A3", "10元减息券", "100", "10", new BigDecimal("500"), today.minusDays(40), today.plusDays(1));
			used.status = "Y";
			u.coupons.add(used);
			u.coupons.add(new User.Coupon("A4", "5元减息券", "100", "5", new BigDecimal("500"), today.minusDays(40), today.minusDays(1)));
			DiscountMainActivity main = openDiscounts();
			waitUntil(() -> texts(main).contains("2张"));

			click(main.findViewById(R.id.discount_main_coupon_layout));
			DiscountCouponActivity unused = (DiscountCouponActivity) LaunchApp.current(main);
			waitUntil(() -> loaded(unused, R.id.discount_coupon_coupon_listview));
			String shown = rows(unused, R.id.discount_coupon_coupon_listview);
			assertTrue(shown, shown.contains("20元减息券") && shown.contains("利息8折券"));
			assertFalse(shown, shown.contains("10元减息券") || shown.contains("5元减息券"));

			// a tap on the footer row beside its link is no coupon, and the list stays
			ListView couponList = (ListView) unused.findViewById(R.id.discount_coupon_coupon_listview);
			couponList.performItemClick(footer(unused, R.id.discount_coupon_coupon_listview), couponList.getCount() - 1, 0);
			click(footer(unused, R.id.discount_coupon_coupon_listview).findViewById(R.id.discount_coupon_footview_overdue_text));
			DiscountCouponActivity expired = (DiscountCouponActivity) LaunchApp.current(unused);
			waitUntil(() -> loaded(expired, R.id.discount_coupon_coupon_listview));
			shown = rows(expired, R.id.discount_coupon_coupon_listview);
			assertTrue(shown, shown.contains("5元减息券"));
			assertFalse(shown, shown.contains("20元减息券") || shown.contains("10元减息券"));

			u.coupons.clear();
			click(main.findViewById(R.id.discount_main_coupon_layout));
			DiscountCouponActivity none = (DiscountCouponActivity) LaunchApp.current(main);
			waitUntil(() -> none.findViewById(R.id.discount_coupon_no_coupon_layout).isShown());
			assertEquals("您暂时没有未使用优惠券",
					((TextView) none.findViewById(R.id.discount_coupon_no_coupon_message_text)).getHint().toString());
			assertTrue(none.findViewById(R.id.discount_coupon_no_coupon_overdue_message_text).isShown());
		} finally {
			server.stop();
		}
	}

	@Test
	public void redPacketsListWithdrawableOnesAndTheOverduePage() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = BankCardTest.passedUser(server, "123456");
			addPackets(u);
			DiscountMainActivity main = openDiscounts();
			waitUntil(() -> texts(main).contains("2个"));
			DiscountRedpacketsActivity packets = openPackets(main);
			ListView list = (ListView) packets.findViewById(R.id.discount_redpackets_redpackets_listview);
			assertEquals(2, list.getAdapter().getCount() - 1);
			View withdrawable = row(list, 0);
			assertTrue(texts(withdrawable), texts(withdrawable).contains("首次借款红包"));
			assertTrue(withdrawable.findViewById(R.id.discount_redpacket_withdraw_button).isEnabled());
			View waiting = row(list, 1);
			assertTrue(texts(waiting), texts(waiting).contains("邀请好友红包") && texts(waiting).contains("好友首次借款成功后可提现"));
			assertFalse(waiting.findViewById(R.id.discount_redpacket_withdraw_button).isEnabled());
			assertTrue(footer(packets, R.id.discount_redpackets_redpackets_listview)
					.findViewById(R.id.discount_redpackets_withdraw_all_button).isEnabled());

			click(footer(packets, R.id.discount_redpackets_redpackets_listview).findViewById(R.id.discount_redpackets_footview_overdue_text));
			DiscountRedpacketOverdueActivity overdue = (DiscountRedpacketOverdueActivity) LaunchApp.current(packets);
			waitUntil(() -> loaded(overdue, R.id.discount_redpackets_redpackets_listview));
			String shown = rows(overdue, R.id.discount_redpackets_redpackets_listview);
			assertTrue(shown, shown.contains("过期红包"));
			assertFalse(shown, shown.contains("首次借款红包") || shown.contains("邀请好友红包"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withdrawChosenPacketsToTheCardWithTheTradePassword() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = BankCardTest.passedUser(server, "123456");
			addPackets(u);
			BankCardTest.addCard(u, "C1", BankCardTest.ICBC_CARD, "ICBC", "中国工商银行", true);
			BankCardTest.addCard(u, "C2", BankCardTest.CMB_CARD, "CMB", "招商银行", false);
			DiscountRedpacketsActivity packets = openPackets(openDiscounts());
			click(footer(packets, R.id.discount_redpackets_redpackets_listview).findViewById(R.id.discount_redpackets_withdraw_all_button));
			DiscountRedpacketWithdrawActivity withdraw = (DiscountRedpacketWithdrawActivity) LaunchApp.current(packets);
			waitUntil(() -> withdraw.bankText.getText().length() > 0);
			assertTrue(texts(withdraw), texts(withdraw).contains("[10.00元]"));
			assertEquals("中国工商银行(0123)", withdraw.bankText.getText().toString());
			click(withdraw.bankText);
			pick(1);
			assertEquals("招商银行(4567)", withdraw.bankText.getText().toString());
			click(withdraw.findViewById(R.id.discount_redpackets_withdraw_confirm_button));

			DiscountRedpacketPayPwdActivity pay = (DiscountRedpacketPayPwdActivity) LaunchApp.current(withdraw);
			TextView password = (TextView) pay.findViewById(R.id.discount_redpackets_withdraw_password_edit);
			View confirm = pay.findViewById(R.id.discount_redpackets_withdraw_password_conform_button);
			password.setText("654321");
			click(confirm);
			waitUntil(() -> "交易密码错误".equals(toastText()));
			assertEquals("N", u.redPackets.get(0).status);

			password.setText("123456");
			click(confirm);
			waitUntil(() -> pay.findViewById(R.id.discount_redpackets_withdraw_result_layout).isShown());
			assertEquals("10.00元", text(pay, R.id.discount_redpackets_withdraw_result_withdraw_amount_text));
			assertEquals("4567", text(pay, R.id.discount_redpackets_withdraw_result_withdraw_account_text));
			assertEquals("Y", u.redPackets.get(0).status);
			assertEquals("C2", u.redPackets.get(0).withdrawnToCardId);
			assertEquals("N", u.redPackets.get(1).status);

			DiscountRedpacketsActivity again = Robolectric.buildActivity(DiscountRedpacketsActivity.class).setup().get();
			waitUntil(() -> loaded(again, R.id.discount_redpackets_redpackets_listview));
			ListView list = (ListView) again.findViewById(R.id.discount_redpackets_redpackets_listview);
			assertEquals(1, list.getAdapter().getCount() - 1);
			assertFalse(footer(again, R.id.discount_redpackets_redpackets_listview)
					.findViewById(R.id.discount_redpackets_withdraw_all_button).isEnabled());

			click(pay.findViewById(R.id.discount_redpackets_withdraw_result_confirm_button));
			assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutTradePasswordSetOneFirstWithoutCardAddOneAndItIsChosen() throws Exception {
		LenderServer server = LaunchApp.startServerAndApp();
		try {
			User u = BankCardTest.passedUser(server, null);
			addPackets(u);
			DiscountRedpacketsActivity packets = openPackets(openDiscounts());
			click(row(packetList(packets), 0).findViewById(R.id.discount_redpacket_withdraw_button));
			DiscountRedpacketWithdrawActivity withdraw = (DiscountRedpacketWithdrawActivity) LaunchApp.current(packets);
			View confirm = withdraw.findViewById(R.id.discount_redpackets_withdraw_confirm_button);
			assertEquals("", withdraw.bankText.getText().toString());
			assertFalse(confirm.isEnabled());

			click(withdraw.bankText);
			pick(0);
			AddBankCardActivity add = (AddBankCardActivity) LaunchApp.current(withdraw);
			add.bankNoEdit.setText(BankCardTest.ICBC_CARD);
			waitUntil(() -> add.bankNameText.getText().length() > 0);
			add.phoneEdit.setText("13900139000");
			click(add.findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_layout));
			click(add.nextButton);
			waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
			BankcardAddStep2Activity step2 = (BankcardAddStep2Activity) LaunchApp.current(add);
			step2.codeEdit.setText(server.lastSmsCode("13900139000"));
			click(step2.confirmButton);
			waitUntil(step2::isFinishing);
			shadowOf(add).receiveResult(new Intent(add, BankcardAddStep2Activity.class), Activity.RESULT_OK,
					shadowOf(step2).getResultIntent());
			shadowOf(withdraw).receiveResult(new Intent(withdraw, AddBankCardActivity.class), shadowOf(add).getResultCode(),
					shadowOf(add).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("中国工商银行(0123)", withdraw.bankText.getText().toString());
			assertEquals(1, u.cards.size());

			click(confirm);
			Dialog ask = ShadowDialog.getLatestDialog();
			assertTrue(texts(ask.getWindow().getDecorView()).contains("您还未设置交易密码"));
			click(ask.findViewById(R.id.confirm));
			assertEquals(SetPayPasswordActivity.class.getName(),
					shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
			assertNull(u.redPackets.get(0).withdrawnToCardId);
		} finally {
			server.stop();
		}
	}

	/** A withdrawable packet, one waiting for a friend's first loan, and an expired one. */
	static void addPackets(User u) {
		LocalDate today = LocalDate.now();
		u.redPackets.add(new User.RedPacket(501, "首次借款红包", new BigDecimal("10.00"), "首次借款成功", "101", today.plusDays(90)));
		u.redPackets.add(new User.RedPacket(502, "邀请好友红包", new BigDecimal("20.00"), "好友首次借款成功后可提现", "100", today.plusDays(90)));
		u.redPackets.add(new User.RedPacket(503, "过期红包", new BigDecimal("5.00"), "首次借款成功", "101", today.minusDays(1)));
	}

	/** Logs in, opens home (which loads the account) and taps the menu's discount item. */
	static DiscountMainActivity openDiscounts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("firstRun", 0).edit().putBoolean("firstRun", false).commit();
		BankCardTest.logIn();
		UserSession.getInstance().passwordSet = null;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> UserSession.getInstance().passwordSet != null);
		click(home.findViewById(R.id.main_menu_discount_layout));
		return (DiscountMainActivity) LaunchApp.current(home);
	}

	static DiscountRedpacketsActivity openPackets(DiscountMainActivity main) throws Exception {
		click(main.findViewById(R.id.discount_main_redpacket_layout));
		DiscountRedpacketsActivity packets = (DiscountRedpacketsActivity) LaunchApp.current(main);
		waitUntil(() -> loaded(packets, R.id.discount_redpackets_redpackets_listview));
		return packets;
	}

	/** The list has its rows. */
	static boolean loaded(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter() != null;
	}

	static ListView packetList(Activity packets) {
		return (ListView) packets.findViewById(R.id.discount_redpackets_redpackets_listview);
	}

	/** Taps a row of the bank-card picker. */
	static void pick(int position) throws Exception {
		ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static View footer(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		return row(list, list.getAdapter().getCount() - 1);
	}

	static String rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(row(list, i)));
		}
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
