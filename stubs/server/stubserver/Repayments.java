// Stand-in for the lender's server: a loan's repayment detail, the prepayment calculation and the repayment.
package stubserver;

import static stubserver.LenderServer.DAY;
import static stubserver.LenderServer.map;
import static stubserver.LenderServer.money;
import static stubserver.LenderServer.refuse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.LenderServer.Call;
import stubserver.LenderServer.Handler;

/**
 * member/repay/*: the loans still owing, the records of loans and repayments, what all loans owe, the detail of one loan (overdue periods with their penalty, the current period,
 * what is still outstanding, the cards to pay from), the calculation of a prepayment and the
 * repayment itself. A period is overdue after its pay day and draws a penalty of 0.05% of its total
 * a day; it is the current one ("DQ") within 30 days of its pay day. A loan can be repaid from the
 * day after it was paid out; prepaying settles it all: the principal left and the current period's
 * interest.
 */
final class Repayments {
	private static final BigDecimal PENALTY_PER_DAY = new BigDecimal("0.0005");
	private final LenderServer s;

	Repayments(LenderServer s) {
		this.s = s;
	}

	void register(Map<String, Handler> t) {
		t.put("member/repay/loanList.json", this::loanList);
		t.put("member/repay/tradeRecords.json", this::records);
		t.put("member/repay/overdueInfo.json", this::overdueInfo);
		t.put("member/repay/repaymentDetail.json", c -> detail(c, loan(c)));
		t.put("member/repay/calculateRepayment.json", this::calculate);
		t.put("member/repay/doRepay.json", this::repay);
	}

	private User.Loan loan(Call c) {
		for (User.Loan loan : c.user().loans) {
			if (loan.loanSerialNo.equals(c.t("loanSerialNo"))) {
				return loan;
			}
		}
		throw refuse("借款不存在");
	}

	private boolean overdue(User.Installment i) {
		return !i.paid && i.payDate.isBefore(s.today());
	}

	private BigDecimal penalty(User.Installment i) {
		long days = ChronoUnit.DAYS.between(i.payDate, s.today());
		return i.total().multiply(PENALTY_PER_DAY).multiply(BigDecimal.valueOf(days)).setScale(2, RoundingMode.HALF_UP);
	}

	/** The first unpaid period not yet overdue. */
	private User.Installment current(User.Loan loan) {
		for (User.Installment i : loan.plan) {
			if (!i.paid && !overdue(i)) {
				return i;
			}
		}
		return null;
	}

	private Map<String, Object> item(User.Installment i, BigDecimal fine) {
		boolean due = !i.paid && ChronoUnit.DAYS.between(s.today(), i.payDate) < 30;
		return map("seqNo", String.valueOf(i.seqNo), "payDate", DAY.format(i.payDate), "status", due ? "DQ" : "WD",
				"payPrincipalAmt", i.principal, "payInteAmt", i.interest.add(i.fee), "payFineAmt", fine,
				"principalAmt", i.principal, "inteAmt", i.interest.add(i.fee));
	}

	/** The loans not yet repaid, paid out within the last 7 days (queryType 1), month (2) or at any time (3). */
	private Object loanList(Call c) {
		String type = c.t("queryType");
		java.time.LocalDate since = "1".equals(type) ? s.today().minusDays(7) : "2".equals(type) ? s.today().minusMonths(1) : null;
		List<Map<String, Object>> list = new ArrayList<>();
		for (User.Loan loan : c.user().loans) {
			User.Installment next = null;
			BigDecimal balance = BigDecimal.ZERO;
			for (User.Installment i : loan.plan) {
				if (!i.paid) {
					next = next == null ? i : next;
					balance = balance.add(i.principal);
				}
			}
			if (next == null || (since != null && loan.loanDate.isBefore(since))) {
				continue;
			}
			boolean late = overdue(next);
			list.add(map("loanSerialNo", loan.loanSerialNo, "loanAmt", loan.sum, "loanBalance", balance,
					"currentPeriods", next.seqNo, "totalPeriods", loan.periods, "currentRepayDate", DAY.format(next.payDate),
					"periodsPay", next.total(), "loanStatus", late ? "OD" : "NM", "loanStatusDesc", late ? "逾期" : "正常",
					"overdueDay", late ? String.valueOf(ChronoUnit.DAYS.between(next.payDate, s.today())) : "0"));
		}
		return map("loanList", list);
	}

	/** The loans paid out (type "loan") or the periods repaid ("repay"), newest first. */
	private Object records(Call c) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (User.Loan loan : c.user().loans) {
			if ("loan".equals(c.t("type"))) {
				list.add(map("date", DAY.format(loan.loanDate), "title", "借款" + loan.periods + "期", "amount", money(loan.sum)));
			}
			for (User.Installment i : loan.plan) {
				if (i.paidOn != null && "repay".equals(c.t("type"))) {
					list.add(map("date", DAY.format(i.paidOn), "title", "还款 第" + i.seqNo + "期", "amount", money(i.total())));
				}
			}
		}
		list.sort((a, b) -> ((String) b.get("date")).compareTo((String) a.get("date")));
		return map("records", list);
	}

	/**
	 * What all loans owe: the principal left, the interest of the periods not yet overdue, the
	 * interest and the penalty of those overdue, their total; and each loan still owing.
	 */
	private Object overdueInfo(Call c) {
		BigDecimal principal = BigDecimal.ZERO, normal = BigDecimal.ZERO, late = BigDecimal.ZERO, punish = BigDecimal.ZERO;
		List<Map<String, Object>> loans = new ArrayList<>();
		for (User.Loan loan : c.user().loans) {
			BigDecimal left = BigDecimal.ZERO;
			User.Installment next = null;
			for (User.Installment i : loan.plan) {
				if (i.paid) {
					continue;
				}
				next = next == null ? i : next;
				left = left.add(i.principal);
				if (overdue(i)) {
					late = late.add(i.interest).add(i.fee);
					punish = punish.add(penalty(i));
				} else {
					normal = normal.add(i.interest).add(i.fee);
				}
			}
			principal = principal.add(left);
			if (next != null) {
				loans.add(map("loanDate", DAY.format(loan.loanDate), "totalAmount", money(loan.sum), "surplusPrincipal", money(left),
						"currentAmount", money(next.total()), "periods", next.seqNo + "/" + loan.periods,
						"repayDate", DAY.format(next.payDate), "loanStatus", overdue(next) ? "逾期" : "正常"));
			}
		}
		return map("overdueInfo", map("loanList", loans, "surplusPrincipal", money(principal), "normalFee", money(normal),
				"overdueFee", money(late), "renegeFee", money(punish), "total", money(principal.add(normal).add(late).add(punish))));
	}

	private Object detail(Call c, User.Loan loan) {
		BigDecimal overdueSum = BigDecimal.ZERO, overdueInte = BigDecimal.ZERO, punish = BigDecimal.ZERO;
		BigDecimal outstanding = BigDecimal.ZERO, outstandingInte = BigDecimal.ZERO;
		List<Map<String, Object>> overdueList = new ArrayList<>(), outstandingList = new ArrayList<>();
		for (User.Installment i : loan.plan) {
			if (overdue(i)) {
				overdueSum = overdueSum.add(i.principal);
				overdueInte = overdueInte.add(i.interest).add(i.fee);
				punish = punish.add(penalty(i));
				overdueList.add(item(i, penalty(i)));
			} else if (!i.paid) {
				outstanding = outstanding.add(i.principal);
				outstandingInte = outstandingInte.add(i.interest).add(i.fee);
				outstandingList.add(item(i, BigDecimal.ZERO));
			}
		}
		User.Installment cur = current(loan);
		BigDecimal curInte = cur == null ? BigDecimal.ZERO : cur.interest.add(cur.fee);
		List<Map<String, Object>> banks = new ArrayList<>();
		for (User.Card k : c.user().cards) {
			banks.add(s.money.cardJson(c, k));
		}
		return map("bidId", loan.loanSerialNo, "borrowSum", loan.sum, "overdueSum", overdueSum, "overdueInte", overdueInte,
				"overduePunish", punish, "overdueList", overdueList, "currentPeriods", cur == null ? null : item(cur, BigDecimal.ZERO),
				"outstandingSum", outstanding, "outstandingIntel", outstandingInte, "outstandingList", outstandingList,
				"allPrincipalAmt", outstanding, "allInteAmt", curInte, "allSum", outstanding.add(curInte),
				"canRepay", loan.loanDate.isBefore(s.today()) ? 1 : 0, "partPrepayment", 0, "banks", banks);
	}

	/** Splits an amount paid ahead: the current period's interest first, the rest goes to principal. */
	private Object calculate(Call c) {
		User.Loan loan = loan(c);
		BigDecimal amount;
		try {
			amount = new BigDecimal(c.t("amount"));
		} catch (NumberFormatException e) {
			throw refuse("请输入正确的金额");
		}
		User.Installment cur = current(loan);
		BigDecimal inte = cur == null ? BigDecimal.ZERO : cur.interest.add(cur.fee).min(amount);
		return map("principalAmt", money(amount.subtract(inte)), "inteAmt", money(inte));
	}

	/** payType 1 pays the current period; 0 pays what is overdue, or when nothing is, settles the loan. */
	private Object repay(Call c) {
		User u = c.user();
		User.Loan loan = loan(c);
		if (!loan.loanDate.isBefore(s.today())) {
			throw refuse("亲，您的该笔借款最快明天才能还款哦！");
		}
		if (u.tradePassword == null || !u.tradePassword.equals(s.passwords(c, "password")[0])) {
			throw refuse("交易密码错误");
		}
		User.Card card = u.card(c.t("cardId"));
		if (card == null) {
			throw refuse("请选择银行卡");
		}
		BigDecimal sum = BigDecimal.ZERO;
		List<User.Installment> paying = new ArrayList<>();
		for (User.Installment i : loan.plan) {
			if (overdue(i)) {
				sum = sum.add(i.total()).add(penalty(i));
				paying.add(i);
			}
		}
		User.Installment cur = current(loan);
		if ("1".equals(c.t("payType"))) {
			if (cur == null || !paying.isEmpty()) {
				throw refuse(cur == null ? "没有待还的当期账单" : "请先归还逾期的借款");
			}
			sum = cur.total();
			paying.add(cur);
		} else if (paying.isEmpty()) {
			for (User.Installment i : loan.plan) {
				if (!i.paid) {
					sum = sum.add(i == cur ? i.total() : i.principal);
					paying.add(i);
				}
			}
		}
		if (paying.isEmpty()) {
			throw refuse("该笔借款已还清");
		}
		BigDecimal principal = BigDecimal.ZERO;
		for (User.Installment i : paying) {
			i.paid = true;
			i.paidOn = s.today();
			principal = principal.add(i.principal);
		}
		u.limitUsed = u.limitUsed.subtract(principal);
		System.out.println("[BANK] took " + money(sum) + " yuan from card " + card.cardNo + " (loan " + loan.loanSerialNo + ")");
		return map("sum", sum, "paymentDay", DAY.format(s.today()));
	}
}
