// Stand-in for the lender's server: bank cards, loans and their arithmetic, coupons and red packets.
package stubserver;

import static stubserver.LenderServer.DAY;
import static stubserver.LenderServer.TIME;
import static stubserver.LenderServer.lastFour;
import static stubserver.LenderServer.map;
import static stubserver.LenderServer.maskMobile;
import static stubserver.LenderServer.money;
import static stubserver.LenderServer.refuse;
import static stubserver.LenderServer.requireMobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.LenderServer.Call;
import stubserver.LenderServer.Handler;

/**
 * Cards (member/secure/*Bank*, *Card*), loans (member/loan/*), coupons (member/coupon/*) and red
 * packets (member/cashBonus/*). Loans are equal monthly instalments at the daily rate times 30;
 * a "100" coupon takes its amount off the interest, a "103" coupon charges that many tenths of the
 * rate; RPT26 adds a service fee to the first instalment.
 */
final class Money {
	private final LenderServer s;

	Money(LenderServer s) {
		this.s = s;
	}

	void register(Map<String, Handler> t) {
		t.put("member/secure/getSupportedBanks.json", c -> {
			List<Map<String, Object>> banks = new ArrayList<>();
			for (String[] b : ShippedData.BANKS) {
				banks.add(map("bankOrgCode", b[0], "bankOrgName", b[1]));
			}
			return map("banks", banks);
		});
		t.put("member/secure/getBank.json", c -> {
			String digits = c.t("cardNo").replace(" ", "");
			String[] bank = digits.matches("[0-9]{6,}") ? ShippedData.bankByCardNo(digits) : null;
			if (bank == null) {
				throw refuse("暂不支持该银行卡，请更换");
			}
			return map("orgCode", bank[0], "bankName", bank[1]);
		});
		t.put("member/secure/listBankCards.json", c -> {
			List<Map<String, Object>> cards = new ArrayList<>();
			for (User.Card k : c.user().cards) {
				cards.add(cardJson(c, k));
			}
			return map("bankCards", cards);
		});
		t.put("member/secure/addBankCardSendDyCode.json", this::addCardSendCode);
		t.put("member/secure/addBankCardSave.json", this::addCardSave);
		t.put("member/secure/setDefaultCard.json", c -> {
			User.Card card = ownCard(c);
			for (User.Card k : c.user().cards) {
				k.isDefault = k == card;
			}
			return map();
		});
		t.put("member/secure/cancelDefaultCard.json", c -> {
			User.Card card = ownCard(c);
			if (!card.isDefault) {
				throw refuse("该卡不是默认卡");
			}
			card.isDefault = false;
			return map();
		});
		t.put("member/secure/delBank.json", this::deleteCard);
		t.put("member/loan/toLoan.json", this::loanInfo);
		t.put("member/loan/calculateInterest.json", this::calculate);
		t.put("member/coupon/loanCoupon.json", this::couponsForLoan);
		t.put("member/loan/doLoan.json", this::borrow);
		t.put("member/coupon/couponList.json", this::coupons);
		t.put("member/cashBonus/myCashBonus.json", this::redPackets);
		t.put("member/cashBonus/withdrawMyCashBonus.json", this::withdraw);
	}

	// ---------------------------------------------------------------- cards

	/**
	 * A card of this customer's name: number checked against the BIN table and the bank chosen. A
	 * card the customer already has is returned (checked again) when the mobile is its reserved one.
	 */
	User.Card newCard(User u, String cardNo, String orgCode, String mobile) {
		cardNo = cardNo.replace(" ", "");
		if (!cardNo.matches("[0-9]{15,19}")) {
			throw refuse("请输入正确的银行卡号");
		}
		String[] bank = ShippedData.bankByCardNo(cardNo);
		if (bank == null) {
			throw refuse("暂不支持该银行卡，请更换");
		}
		if (!orgCode.isEmpty() && !orgCode.equals(bank[0])) {
			throw refuse("银行卡号与所选银行不一致");
		}
		requireMobile(mobile, "请输入正确的银行预留手机号");
		for (User.Card k : u.cards) {
			if (k.cardNo.equals(cardNo)) {
				if (k.mobile.equals(mobile)) {
					return k;
				}
				throw refuse("银行预留手机号与已绑定的该卡不一致");
			}
		}
		for (User other : s.users.values()) {
			for (User.Card k : other.cards) {
				if (other != u && k.cardNo.equals(cardNo)) {
					throw refuse("该银行卡已被其他账户绑定");
				}
			}
		}
		User.Card card = new User.Card(s.newId("C"), cardNo, bank[0], bank[1], mobile, u.realName);
		card.verified = !"1".equals(bank[2]);
		return card;
	}

	/** Adds the card to the customer's list (the first one becomes the default). */
	void keep(User u, User.Card card) {
		if (!u.cards.contains(card)) {
			card.isDefault = u.cards.isEmpty();
			u.cards.add(card);
		}
	}

	Map<String, Object> cardJson(Call c, User.Card k) {
		String[] bank = ShippedData.bank(k.bankOrgCode);
		return map("cardId", k.cardId, "bankName", k.bankName, "bankImgAddress", LenderServer.image(c, "bank_" + k.bankOrgCode),
				"cardType", "1", "cardNo", lastFour(k.cardNo), "name", k.holderName,
				"defaultFlag", k.isDefault, "autoDeduct", k.isDefault, "bankOrgCode", k.bankOrgCode,
				"payLimit", bank == null ? "" : bank[3], "bankMobileNo", maskMobile(k.mobile));
	}

	private User.Card ownCard(Call c) {
		User.Card card = c.user().card(c.t("cardId"));
		if (card == null) {
			throw refuse("银行卡不存在");
		}
		return card;
	}

	private Object addCardSendCode(Call c) {
		User u = c.user();
		if (u.realName.isEmpty()) {
			throw refuse("请先完成实名认证");
		}
		User.Card card = newCard(u, c.t("cardNo"), c.t("orgCode"), c.t("mobile"));
		c.session.pendingCard = card;
		c.session.pendingFor = "manage";
		s.issueCode(card.mobile, "BIND");
		return map();
	}

	/** Saves the card waiting for its code (sent as BIND, or re-sent as scene 103). */
	private Object addCardSave(Call c) {
		User u = c.user();
		User.Card card = c.session.pendingCard;
		if (card == null || !"manage".equals(c.session.pendingFor)) {
			throw refuse("请先获取验证码");
		}
		s.useCode(card.mobile, c.p("dynamicCode"), "BIND", "103");
		keep(u, card);
		c.session.pendingCard = null;
		s.mark(c, "cardAdded");
		return map("bank", cardJson(c, card));
	}

	/** Needs validPayPwd.json passed in this session. */
	private Object deleteCard(Call c) {
		s.requireMark(c, "tradePassword", "请先验证交易密码");
		User u = c.user();
		User.Card card = ownCard(c);
		u.cards.remove(card);
		if (card.cardId.equals(u.applyCardId) && !u.applyStatus.matches("AP|PS")) {
			u.applyCardId = null;
		}
		c.session.marks.remove("tradePassword");
		return map();
	}

	// ---------------------------------------------------------------- credit line and loans

	Map<String, Object> creditInfo(User u) {
		LocalDate maturity = u.putOutDate == null ? null : u.putOutDate.plusYears(1);
		boolean overdue = overdueSum(u).signum() > 0;
		boolean expired = maturity != null && s.today().isAfter(maturity);
		return map("channelId", ShippedData.CHANNEL_ID, "loopLimit", u.limit, "loopLimitUsed", u.limitUsed,
				"loopLimitSurplus", u.limitSurplus(), "initOnceCreditLine", u.baseLimit, "onceCreditLine", u.limit,
				"putOutDate", u.putOutDate == null ? "" : DAY.format(u.putOutDate),
				"maturity", maturity == null ? "" : DAY.format(maturity),
				"freezeFlag", overdue ? "FR" : expired ? "EP" : "NM",
				"freezeFlagDesc", overdue ? "额度已冻结" : expired ? "额度已到期" : "正常");
	}

	BigDecimal overdueSum(User u) {
		BigDecimal sum = BigDecimal.ZERO;
		for (User.Loan loan : u.loans) {
			for (User.Installment i : loan.plan) {
				if (!i.paid && i.payDate.isBefore(s.today())) {
					sum = sum.add(i.total());
				}
			}
		}
		return sum;
	}

	BigDecimal dueToday(User u) {
		BigDecimal sum = BigDecimal.ZERO;
		for (User.Loan loan : u.loans) {
			for (User.Installment i : loan.plan) {
				if (!i.paid && i.payDate.isEqual(s.today())) {
					sum = sum.add(i.total());
				}
			}
		}
		return sum;
	}

	private void requirePassed(User u) {
		s.applications.refresh(u);
		if (!"PS".equals(u.applyStatus)) {
			throw refuse("您的额度尚未审批通过");
		}
	}

	private Object loanInfo(Call c) {
		User u = c.user();
		requirePassed(u);
		List<Map<String, Object>> periods = new ArrayList<>();
		for (int p : ShippedData.PERIODS) {
			periods.add(map("key", p, "value", p + "期"));
		}
		List<Map<String, Object>> banks = new ArrayList<>();
		for (User.Card k : u.cards) {
			banks.add(cardJson(c, k));
		}
		return map("limit", creditInfo(u), "dayInterest", ShippedData.DAY_RATE, "productCode", ShippedData.PRODUCT_CODE,
				"supportFeeFirstRepay", 1, "periodsLimit", ShippedData.PERIODS_LIMIT,
				"reyPaymentTypeDesc", ShippedData.REPAY_TYPES[0][1], "loanPeriods", periods, "banks", banks,
				"loanPurose", Applications.options(ShippedData.PURPOSES), "rateType", 0,
				"repayTypeList", Applications.options(ShippedData.REPAY_TYPES));
	}

	/** A priced loan: its plan, the interest with and without the coupon, the fee and the rates. */
	private static final class Quote {
		BigDecimal sum;
		int periods;
		String repayType;
		User.Coupon coupon;
		BigDecimal interest = BigDecimal.ZERO;
		BigDecimal interestWithoutCoupon = BigDecimal.ZERO;
		BigDecimal fee = BigDecimal.ZERO;
		BigDecimal rate;
		int repayDay;
		final List<User.Installment> plan = new ArrayList<>();

		BigDecimal total() {
			return sum.add(interest).add(fee);
		}
	}

	private Quote quote(User u, String sumText, String periodsText, String repayType, String awardNo) {
		Quote q = new Quote();
		if (!sumText.matches("[0-9]{1,10}(\\.[0-9]{1,2})?")) {
			throw refuse("请输入正确的金额数");
		}
		q.sum = new BigDecimal(sumText).setScale(2);
		if (q.sum.compareTo(new BigDecimal(ShippedData.MIN_LOAN)) < 0) {
			throw refuse("借款金额不能低于" + ShippedData.MIN_LOAN);
		}
		for (int p : ShippedData.PERIODS) {
			if (String.valueOf(p).equals(periodsText)) {
				q.periods = p;
			}
		}
		if (q.periods == 0) {
			throw refuse("请选择借款期数");
		}
		String allowed = q.periods <= ShippedData.PERIODS_LIMIT ? "RPT01" : "RPT26";
		if (!allowed.equals(repayType)) {
			throw refuse("请选择还款方式");
		}
		q.repayType = repayType;
		if (!awardNo.isEmpty()) {
			for (User.Coupon k : u.coupons) {
				if (k.awardNo.equals(awardNo) && usable(k, q.sum)) {
					q.coupon = k;
				}
			}
			if (q.coupon == null) {
				throw refuse("该优惠券不可用");
			}
		}
		BigDecimal dayRate = new BigDecimal(ShippedData.DAY_RATE);
		q.rate = dayRate;
		if (q.coupon != null && "103".equals(q.coupon.awardUnit)) {
			q.rate = dayRate.multiply(new BigDecimal(q.coupon.awardAmt)).divide(BigDecimal.TEN, 4, RoundingMode.HALF_UP);
		}
		BigDecimal[][] base = amortize(q.sum, q.periods, dayRate);
		BigDecimal[][] lines = amortize(q.sum, q.periods, q.rate);
		BigDecimal cashOff = q.coupon != null && "100".equals(q.coupon.awardUnit) ? new BigDecimal(q.coupon.awardAmt) : BigDecimal.ZERO;
		for (int i = 0; i < q.periods; i++) {
			q.interestWithoutCoupon = q.interestWithoutCoupon.add(base[i][1]);
			BigDecimal off = cashOff.min(lines[i][1]);
			cashOff = cashOff.subtract(off);
			lines[i][1] = lines[i][1].subtract(off);
			q.interest = q.interest.add(lines[i][1]);
		}
		if ("RPT26".equals(repayType)) {
			q.fee = q.sum.multiply(new BigDecimal(ShippedData.SERVICE_FEE_RATE)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
		}
		LocalDate today = s.today();
		q.repayDay = u.repayDayOfMonth > 0 ? u.repayDayOfMonth : Math.min(today.getDayOfMonth(), 28);
		LocalDate first = today.withDayOfMonth(q.repayDay);
		if (!first.isAfter(today)) {
			first = first.plusMonths(1);
		}
		for (int i = 0; i < q.periods; i++) {
			q.plan.add(new User.Installment(i + 1, first.plusMonths(i), lines[i][0], lines[i][1], i == 0 ? q.fee : BigDecimal.ZERO.setScale(2)));
		}
		return q;
	}

	/** Equal instalments at the monthly rate (daily percent x 30): {principal, interest} per period. */
	private static BigDecimal[][] amortize(BigDecimal sum, int n, BigDecimal dayRatePercent) {
		BigDecimal r = dayRatePercent.multiply(new BigDecimal(30)).divide(new BigDecimal(100), 10, RoundingMode.HALF_UP);
		BigDecimal pay;
		if (r.signum() == 0) {
			pay = sum.divide(new BigDecimal(n), 2, RoundingMode.HALF_UP);
		} else {
			BigDecimal f = BigDecimal.ONE.add(r).pow(n);
			pay = sum.multiply(r).multiply(f).divide(f.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
		}
		BigDecimal[][] lines = new BigDecimal[n][2];
		BigDecimal balance = sum;
		for (int i = 0; i < n; i++) {
			BigDecimal interest = balance.multiply(r).setScale(2, RoundingMode.HALF_UP);
			BigDecimal principal = i == n - 1 ? balance : pay.subtract(interest);
			balance = balance.subtract(principal);
			lines[i][0] = principal;
			lines[i][1] = interest;
		}
		return lines;
	}

	private Object calculate(Call c) {
		User u = c.user();
		requirePassed(u);
		Quote q = quote(u, c.t("sum"), c.t("periods"), c.t("reyPaymentType"), c.t("awardNo"));
		List<Map<String, Object>> plan = new ArrayList<>();
		for (User.Installment i : q.plan) {
			plan.add(map("seqNo", String.valueOf(i.seqNo), "payDate", DAY.format(i.payDate), "periodTotal", money(i.total()),
					"statusDesc", "待还"));
		}
		boolean rateCoupon = q.coupon != null && "103".equals(q.coupon.awardUnit);
		return map("total", q.total(), "interestTotal", q.interest, "serviceFee", q.fee,
				"discountAmt", money(q.interestWithoutCoupon.subtract(q.interest)), "currentDay", DAY.format(s.today()),
				"repayDay", DAY.format(q.plan.get(0).payDate), "reyPaymentType", q.repayType,
				"reyPaymentTypeDesc", repayTypeName(q.repayType), "repayPlan", plan, "monthPay", q.plan.get(0).total(),
				"monthPayDay", "每月" + q.repayDay + "日", "unUseCouponInterest", money(q.interestWithoutCoupon),
				"beforeRate", rateCoupon ? ShippedData.DAY_RATE : "0.00", "loanRate", q.rate.stripTrailingZeros().toPlainString());
	}

	private static String repayTypeName(String key) {
		for (String[] r : ShippedData.REPAY_TYPES) {
			if (r[0].equals(key)) {
				return r[1];
			}
		}
		return "";
	}

	/** Pays out a loan: sum within the free limit, own card, purpose, trade password (RSA + key) and SMS code 006. */
	private Object borrow(Call c) {
		User u = c.user();
		requirePassed(u);
		if (overdueSum(u).signum() > 0) {
			throw refuse("您有逾期未还的借款，暂不能借款");
		}
		if (u.tradePassword == null) {
			throw refuse("请先设置交易密码");
		}
		Quote q = quote(u, c.t("sum"), c.t("periods"), c.t("reyPaymentType"), c.t("awardNo"));
		if (q.sum.compareTo(u.limitSurplus()) > 0) {
			throw refuse("借款金额不能超过可借额度");
		}
		User.Card card = u.card(c.t("bankId"));
		if (card == null) {
			throw refuse("请选择收款银行卡");
		}
		String purpose = c.t("loanPurpose");
		boolean knownPurpose = false;
		for (String[] p : ShippedData.PURPOSES) {
			knownPurpose |= p[0].equals(purpose);
		}
		if (!knownPurpose) {
			throw refuse("请选择借款用途");
		}
		String password = s.passwords(c, "password")[0];
		if (!u.tradePassword.equals(password)) {
			throw refuse("交易密码错误");
		}
		s.useCode(u.mobile, c.p("dynamicCode"), "006");
		User.Loan loan = new User.Loan(s.newId("L"), q.sum, q.periods, q.repayType, purpose, card.cardId,
				q.rate.toPlainString(), q.coupon == null ? "" : q.coupon.awardNo, s.today());
		loan.plan.addAll(q.plan);
		if (q.coupon != null) {
			q.coupon.status = "Y";
		}
		boolean first = u.loans.isEmpty();
		u.loans.add(loan);
		u.limitUsed = u.limitUsed.add(q.sum);
		u.repayDayOfMonth = q.repayDay;
		System.out.println("[BANK] paid " + money(q.sum) + " yuan to card " + card.cardNo + " (loan " + loan.loanSerialNo + ")");
		if (first) {
			u.redPackets.add(new User.RedPacket(Long.parseLong(s.newId("")), "首次借款红包", new BigDecimal("10.00"),
					"首次借款成功", "101", s.today().plusDays(90)));
			for (User other : s.users.values()) {
				for (User.RedPacket p : other.redPackets) {
					if (u.userId.equals(p.waitsForUserId)) {
						p.awardStatus = "101";
					}
				}
			}
		}
		return map("loanSerialNo", loan.loanSerialNo, "principal", money(q.sum), "total", money(q.total()),
				"monthRepayment", money(q.plan.get(0).total()), "bankCardNo", lastFour(card.cardNo),
				"bankName", card.bankName, "repaymentDay", DAY.format(q.plan.get(0).payDate));
	}

	// ---------------------------------------------------------------- coupons and red packets

	private boolean usable(User.Coupon k, BigDecimal sum) {
		LocalDate today = s.today();
		return "N".equals(k.status) && !today.isBefore(k.beginDate) && !today.isAfter(k.expireDate)
				&& (sum == null || sum.compareTo(k.minSum) >= 0);
	}

	/** N unused, Y used, O expired. */
	private String status(User.Coupon k) {
		return "N".equals(k.status) && s.today().isAfter(k.expireDate) ? "O" : k.status;
	}

	private Map<String, Object> couponJson(User.Coupon k) {
		boolean cash = "100".equals(k.awardUnit);
		return map("awardAmt", k.awardAmt, "awardMemo", "借款金额满" + k.minSum.toPlainString() + "元可用，抵扣利息",
				"awardName", k.awardName, "awardNo", k.awardNo, "awardPoolId", cash ? 1 : 2, "awardType", "2",
				"awardUnit", k.awardUnit, "beginDate", DAY.format(k.beginDate), "expireDate", DAY.format(k.expireDate),
				"receiveDate", DAY.format(k.beginDate), "status", status(k), "isCheckCoupon", false,
				"reduceType", cash ? "1" : "2", "awardStatus", "N".equals(status(k)) ? "101" : "100",
				"activationCondition", "借款金额满" + k.minSum.toPlainString() + "元", "aliasName2", k.awardName);
	}

	private Object coupons(Call c) {
		String wanted = c.t("status");
		List<Map<String, Object>> list = new ArrayList<>();
		for (User.Coupon k : c.user().coupons) {
			if (wanted.isEmpty() || wanted.equals(status(k))) {
				list.add(couponJson(k));
			}
		}
		return map("couponList", list);
	}

	private Object couponsForLoan(Call c) {
		String sum = c.t("sum");
		BigDecimal amount = sum.matches("[0-9]{1,10}(\\.[0-9]{1,2})?") ? new BigDecimal(sum) : null;
		List<Map<String, Object>> list = new ArrayList<>();
		for (User.Coupon k : c.user().coupons) {
			if (amount != null && usable(k, amount)) {
				list.add(couponJson(k));
			}
		}
		return map("couponList", list);
	}

	/** N unused, Y withdrawn, O expired. */
	private String status(User.RedPacket p) {
		return "N".equals(p.status) && s.today().isAfter(p.expireDate) ? "O" : p.status;
	}

	/** status: N unused, YO withdrawn or expired, O expired, "" all. */
	private Object redPackets(Call c) {
		String wanted = c.t("status");
		List<Map<String, Object>> list = new ArrayList<>();
		for (User.RedPacket p : c.user().redPackets) {
			String st = status(p);
			if (wanted.isEmpty() || wanted.contains(st)) {
				list.add(map("activationCondition", p.activationCondition, "awardStatus", p.awardStatus, "awardNo", p.awardNo,
						"awardAmt", money(p.awardAmt), "awardName", p.awardName, "awardType", "1",
						"expireDate", DAY.format(p.expireDate), "status", st));
			}
		}
		return map("cashBonusList", list);
	}

	/** Withdraws withdrawable packets (awardNo[] with their awardAmt[]) to a bound card, with the trade password. */
	private Object withdraw(Call c) {
		User u = c.user();
		List<String> numbers = c.all("awardNo[]");
		List<String> amounts = c.all("awardAmt[]");
		if (numbers.isEmpty()) {
			throw refuse("请选择要提现的红包");
		}
		if (u.tradePassword == null) {
			throw refuse("请先设置交易密码");
		}
		User.Card card = u.card(c.t("cardId"));
		if (card == null) {
			throw refuse("请选择提现银行卡");
		}
		String password = s.passwords(c, "password")[0];
		if (!u.tradePassword.equals(password)) {
			throw refuse("交易密码错误");
		}
		List<User.RedPacket> chosen = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < numbers.size(); i++) {
			User.RedPacket found = null;
			for (User.RedPacket p : u.redPackets) {
				if (String.valueOf(p.awardNo).equals(numbers.get(i).trim())) {
					found = p;
				}
			}
			if (found == null || !"N".equals(status(found)) || !"101".equals(found.awardStatus) || chosen.contains(found)) {
				throw refuse("红包不可提现");
			}
			if (i < amounts.size() && !sameAmount(amounts.get(i), found.awardAmt)) {
				throw refuse("红包金额不符");
			}
			chosen.add(found);
			total = total.add(found.awardAmt);
		}
		for (User.RedPacket p : chosen) {
			p.status = "Y";
			p.withdrawnToCardId = card.cardId;
		}
		System.out.println("[BANK] paid " + money(total) + " yuan of red packets to card " + card.cardNo);
		return map("awardAmt", money(total), "bankCardNo", lastFour(card.cardNo),
				"drawTime", TIME.format(LocalDateTime.now(s.clock)));
	}

	private static boolean sameAmount(String text, BigDecimal amount) {
		try {
			return new BigDecimal(text.trim()).compareTo(amount) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
