// Stand-in for the lender's server: what it holds about one customer (read by tests through LenderServer.user).
package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One registered customer. Fields (and the constructors of its parts) are public so a test can
 * check and set up what the server holds; the server changes them only while holding its lock.
 */
public final class User {
	public final String userId;
	public String mobile;
	public String loginPassword;
	/** Null until set (six digits). */
	public String tradePassword;
	public String realName = "";
	public String idNo = "";
	public String refereeMobile = "";
	public String gestureFlag = "";

	/** Application, step 1: realName, idNo, email, education, isMarried, houseStatus, houseAreaId, houseAddress. */
	public final Map<String, String> userInfo = new LinkedHashMap<>();
	/** Optional details (application step 1 and the limit raise): graduateYear ... companyTel, qq. */
	public final Map<String, String> fixInfo = new LinkedHashMap<>();
	/** Application, step 2: the form's field names. */
	public final Map<String, String> contacts = new LinkedHashMap<>();
	/** Application, step 3: the form's field names. */
	public final Map<String, String> jobInfo = new LinkedHashMap<>();
	/** Uploaded scans by endpoint (uploadIdcardFront, uploadIdcardback, uploadFace): the form fields plus "imageBytes". */
	public final Map<String, Map<String, String>> uploads = new LinkedHashMap<>();

	/** The card bound in application step 4 (its cardId), or null. */
	public String applyCardId;
	/** NA (nothing saved), WT (being filled in), AP (under review), PS (passed), RJ (rejected), FIX (papers needed). */
	public String applyStatus = "NA";
	public String rejectReason = "";
	public int applyContinue = 1;
	/** When an AP review ends (server clock, ms). */
	public long reviewEndsAt;
	public String longitude = "";
	public String latitude = "";

	/** Credit line; zero until the application passes. */
	public BigDecimal baseLimit = BigDecimal.ZERO;
	public BigDecimal limit = BigDecimal.ZERO;
	public BigDecimal limitUsed = BigDecimal.ZERO;
	public LocalDate putOutDate;
	public boolean zhimaAuthorised;
	public String verifiedCompanyEmail = "";
	public boolean fixInfoDone;
	/** Day of month all repayments fall on; 0 until the first loan. */
	public int repayDayOfMonth;

	public final List<Card> cards = new ArrayList<>();
	public final List<Loan> loans = new ArrayList<>();
	public final List<Coupon> coupons = new ArrayList<>();
	public final List<RedPacket> redPackets = new ArrayList<>();

	User(String userId, String mobile, String loginPassword) {
		this.userId = userId;
		this.mobile = mobile;
		this.loginPassword = loginPassword;
	}

	public boolean personalDone() {
		return !userInfo.isEmpty();
	}

	public boolean contactsDone() {
		return !contacts.isEmpty();
	}

	public boolean jobDone() {
		return !jobInfo.isEmpty();
	}

	public Card card(String cardId) {
		for (Card c : cards) {
			if (c.cardId.equals(cardId)) {
				return c;
			}
		}
		return null;
	}

	/** "1" done, "2" bound but the small-sum check is open, "0" nothing yet. */
	public String bankCardStep() {
		Card c = applyCardId == null ? null : card(applyCardId);
		if (c == null) {
			return "0";
		}
		return c.smallSum != null ? "2" : (c.verified ? "1" : "0");
	}

	public BigDecimal limitSurplus() {
		return limit.subtract(limitUsed);
	}

	/** A bound bank card. */
	public static final class Card {
		public final String cardId;
		/** Full number. */
		public final String cardNo;
		public final String bankOrgCode;
		public final String bankName;
		public final String mobile;
		public final String holderName;
		public boolean isDefault;
		/** True once the card passed its bank's checks (SMS, and the small sum where asked). */
		public boolean verified;
		/** The small sum sent to the card for the application's check, or null. */
		public BigDecimal smallSum;
		public int smallSumTries;

		public Card(String cardId, String cardNo, String bankOrgCode, String bankName, String mobile, String holderName) {
			this.cardId = cardId;
			this.cardNo = cardNo;
			this.bankOrgCode = bankOrgCode;
			this.bankName = bankName;
			this.mobile = mobile;
			this.holderName = holderName;
		}
	}

	/** A loan paid out. */
	public static final class Loan {
		public final String loanSerialNo;
		public final BigDecimal sum;
		public final int periods;
		public final String repayType;
		public final String purpose;
		public final String cardId;
		public final String dayRate;
		public final String couponNo;
		public final LocalDate loanDate;
		public final List<Installment> plan = new ArrayList<>();

		public Loan(String loanSerialNo, BigDecimal sum, int periods, String repayType, String purpose, String cardId,
				String dayRate, String couponNo, LocalDate loanDate) {
			this.loanSerialNo = loanSerialNo;
			this.sum = sum;
			this.periods = periods;
			this.repayType = repayType;
			this.purpose = purpose;
			this.cardId = cardId;
			this.dayRate = dayRate;
			this.couponNo = couponNo;
			this.loanDate = loanDate;
		}
	}

	/** One period of a loan's plan. */
	public static final class Installment {
		public final int seqNo;
		public final LocalDate payDate;
		public final BigDecimal principal;
		public final BigDecimal interest;
		public final BigDecimal fee;
		public boolean paid;
		/** The day it was repaid. */
		public LocalDate paidOn;

		public Installment(int seqNo, LocalDate payDate, BigDecimal principal, BigDecimal interest, BigDecimal fee) {
			this.seqNo = seqNo;
			this.payDate = payDate;
			this.principal = principal;
			this.interest = interest;
			this.fee = fee;
		}

		public BigDecimal total() {
			return principal.add(interest).add(fee);
		}
	}

	/** An interest coupon: awardUnit "100" takes awardAmt yuan off, "103" charges awardAmt tenths of the rate. */
	public static final class Coupon {
		public final String awardNo;
		public final String awardName;
		public final String awardUnit;
		public final String awardAmt;
		public final BigDecimal minSum;
		public final LocalDate beginDate;
		public final LocalDate expireDate;
		/** N unused, Y used. */
		public String status = "N";

		public Coupon(String awardNo, String awardName, String awardUnit, String awardAmt, BigDecimal minSum,
				LocalDate beginDate, LocalDate expireDate) {
			this.awardNo = awardNo;
			this.awardName = awardName;
			this.awardUnit = awardUnit;
			this.awardAmt = awardAmt;
			this.minSum = minSum;
			this.beginDate = beginDate;
			this.expireDate = expireDate;
		}
	}

	/** A cash red packet: awardStatus "100" not yet withdrawable, "101" withdrawable. */
	public static final class RedPacket {
		public final long awardNo;
		public final String awardName;
		public final BigDecimal awardAmt;
		public final String activationCondition;
		public final LocalDate expireDate;
		public String awardStatus;
		/** N unused, Y withdrawn. */
		public String status = "N";
		public String withdrawnToCardId;
		/** For an invitation packet: the invited customer whose first loan makes it withdrawable. */
		public String waitsForUserId;

		public RedPacket(long awardNo, String awardName, BigDecimal awardAmt, String activationCondition,
				String awardStatus, LocalDate expireDate) {
			this.awardNo = awardNo;
			this.awardName = awardName;
			this.awardAmt = awardAmt;
			this.activationCondition = activationCondition;
			this.awardStatus = awardStatus;
			this.expireDate = expireDate;
		}
	}
}
