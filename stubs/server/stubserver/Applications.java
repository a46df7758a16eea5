// Stand-in for the lender's server: the credit application, its review, and raising the limit.
package stubserver;

import static stubserver.LenderServer.map;
import static stubserver.LenderServer.refuse;
import static stubserver.LenderServer.requireMobile;
import static stubserver.LenderServer.validEmail;
import static stubserver.LenderServer.validIdNo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.LenderServer.Call;
import stubserver.LenderServer.Handler;
import stubserver.LenderServer.Refusal;

/**
 * member/apply/*, member/limit/*, member/limitAdd/*, member/zhima/* and the Zhima authorisation
 * page. Status: NA (nothing saved) -> WT (steps being saved) -> AP (submitted; reviewed after
 * LenderServer.reviewMillis) -> PS (passed, credit line set), RJ (age outside 18-60) or FIX
 * (uploaded ID scan differs from the identity given).
 */
final class Applications {
	private static final String[] FIX_FIELDS = {"graduateYear", "isCreditCard", "creditCardLimit", "isHouseLoan", "isCarLoan",
			"houseTel", "companyTel", "qq"};
	private static final String[] JOB_FIELDS = {"companyName", "areaId", "companyAddress", "companyEmail", "companySize",
			"industry", "industryCategory", "position", "wageIncome", "companyTel"};
	private static final String[] CONTACT_FIELDS = {"contactName", "contactMobile", "relation", "match", "contactNameSecond",
			"contactMobileSecond", "relationSecond", "matchSecond", "isOpen", "contactCount"};
	/** Each finished limit-raise item (Zhima, extra details, company e-mail) adds this much. */
	private static final BigDecimal RAISE_STEP = new BigDecimal("2000");

	private final LenderServer s;
	private final Map<String, User> zhimaTokens = new HashMap<>();

	Applications(LenderServer s) {
		this.s = s;
	}

	void register(Map<String, Handler> t) {
		t.put("member/apply/queryApplyProcess.json", c -> map("process", process(c.user())));
		t.put("member/apply/queryUserInfo.json", this::queryUserInfo);
		t.put("member/apply/saveUserInfo.json", this::saveUserInfo);
		t.put("member/apply/queryApplyContactInfo.json", this::queryContacts);
		t.put("member/apply/saveContactsInfo.json", this::saveContacts);
		t.put("member/apply/queryJobInfo.json", c -> map("jobInfo", jobInfo(c.user())));
		t.put("member/apply/saveJobInfo.json", this::saveJob);
		t.put("member/limit/fuzzyMacthing.json", this::searchCompanies);
		t.put("member/limitAdd/authEmail.json", this::companyEmail);
		t.put("member/limitAdd/sendEmail.json", this::sendEmailCode);
		t.put("member/apply/bindCardSendDyCode.json", this::bindCardSendCode);
		t.put("member/apply/bindBankCardVerify.json", this::bindCardVerify);
		t.put("member/apply/queryVerifyCardInfo.json", this::cardsAwaitingSmallSum);
		t.put("member/apply/smallSumVerify.json", this::smallSumVerify);
		t.put("member/apply/submitApply.json", this::submit);
		t.put("member/apply/uploadIdcardFront.json", c -> upload(c, "uploadIdcardFront"));
		t.put("member/apply/uploadIdcardback.json", c -> upload(c, "uploadIdcardback"));
		t.put("member/apply/uploadFace.json", c -> upload(c, "uploadFace"));
		t.put("member/limitAdd/queryFixProcess.json", c -> map("zmAuth", c.user().zhimaAuthorised ? 1 : 0,
				"fixUserInfo", c.user().fixInfoDone ? 1 : 0, "authEmail", c.user().verifiedCompanyEmail.isEmpty() ? 0 : 1));
		t.put("member/limitAdd/queryUserFixInfo.json", c -> map("fixInfo", fixInfo(c.user())));
		t.put("member/limitAdd/fixApplyUserInfo.json", this::saveFixInfo);
		t.put("member/zhima/getAuthUrl.json", this::zhimaUrl);
		t.put("member/zhima/checkAuth.json", c -> map("authResult", c.user().zhimaAuthorised ? "Y" : "N"));
		t.put("zhima/auth.html", this::zhimaPage);
		t.put("zhima/authorize.html", this::zhimaAuthorise);
	}

	/** Ends a review whose time is up. */
	void refresh(User u) {
		if ("AP".equals(u.applyStatus) && s.now() >= u.reviewEndsAt) {
			decide(u);
		}
	}

	private void decide(User u) {
		int age = LenderServer.age(u.idNo, s.today());
		if (age < 18 || age > 60) {
			u.applyStatus = "RJ";
			u.rejectReason = "很抱歉，您的年龄不符合申请条件";
			u.applyContinue = 0;
			return;
		}
		Map<String, String> front = u.uploads.get("uploadIdcardFront");
		if (front != null && (!u.idNo.equalsIgnoreCase(front.getOrDefault("scanIdNo", ""))
				|| !u.realName.equals(front.getOrDefault("scanCustName", "")))) {
			u.applyStatus = "FIX";
			return;
		}
		if (u.baseLimit.signum() == 0) {
			u.baseLimit = baseLimit(u);
			u.putOutDate = s.today();
			u.coupons.add(new User.Coupon(s.newId(""), "20元减息券", "100", "20", new BigDecimal("1000"), s.today(),
					s.today().plusDays(30)));
			u.coupons.add(new User.Coupon(s.newId(""), "利息8折券", "103", "8", new BigDecimal(ShippedData.MIN_LOAN), s.today(),
					s.today().plusDays(30)));
		}
		u.limit = u.baseLimit.max(u.limit);
		u.applyStatus = "PS";
		u.rejectReason = "";
	}

	/** 1.5 times the lower end of the monthly income, 2,000 to 30,000, plus education and housing. */
	private static BigDecimal baseLimit(User u) {
		String income = u.jobInfo.getOrDefault("wageIncome", "");
		Matcher m = Pattern.compile("[0-9]+").matcher(income);
		int monthly = m.find() ? Integer.parseInt(m.group()) : 0;
		if (income.contains("以下")) {
			monthly /= 2;
		}
		int limit = Math.max(2000, Math.min(30000, monthly * 3 / 2 / 100 * 100));
		String education = u.userInfo.getOrDefault("education", "");
		limit += education.contains("博士") || education.contains("硕士") ? 2000 : education.contains("本科") ? 1000 : 0;
		limit += u.userInfo.getOrDefault("houseStatus", "").contains("有房") ? 1000 : 0;
		return new BigDecimal(limit).setScale(2);
	}

	Map<String, Object> applyInfo(User u) {
		String name;
		switch (u.applyStatus) {
			case "WT":
				name = "申请资料尚未完善，请继续填写";
				break;
			case "AP":
				name = "额度审核中，请耐心等待";
				break;
			case "PS":
				name = "审核通过";
				break;
			case "RJ":
				name = "很抱歉，您的申请未通过";
				break;
			case "FIX":
				name = "身份证信息与填写的不一致，请重新提交资料";
				break;
			default:
				name = "您还未申请额度";
		}
		int step = (u.personalDone() ? 1 : 0) + (u.contactsDone() ? 1 : 0) + (u.jobDone() ? 1 : 0)
				+ ("1".equals(u.bankCardStep()) ? 1 : 0) + (u.applyStatus.matches("AP|PS|RJ|FIX") ? 1 : 0);
		return map("statusCode", u.applyStatus, "statusCodeName", name, "rjReasonDesc", u.rejectReason,
				"applyContinue", u.applyContinue, "step", step);
	}

	private Map<String, Object> process(User u) {
		refresh(u);
		return map("userInfo", u.personalDone() ? "1" : "0", "contactInfo", u.contactsDone() ? "1" : "0",
				"jobInfo", u.jobDone() ? "1" : "0", "bankCardInfo", u.bankCardStep());
	}

	private static int infoFull(User u) {
		return u.personalDone() && u.contactsDone() && u.jobDone() && "1".equals(u.bankCardStep()) ? 1 : 0;
	}

	/** Application details can change until the application is submitted. */
	private void requireEditable(User u) {
		refresh(u);
		if ("AP".equals(u.applyStatus)) {
			throw refuse("您的申请正在审核中，暂不能修改资料");
		}
		if ("PS".equals(u.applyStatus)) {
			throw refuse("您的额度已审批通过，资料不能再修改");
		}
	}

	private static void saved(User u) {
		if ("NA".equals(u.applyStatus)) {
			u.applyStatus = "WT";
		}
	}

	private Object queryUserInfo(Call c) {
		User u = c.user();
		String areaId = u.userInfo.getOrDefault("houseAreaId", "");
		String[] area = ShippedData.areaNames(areaId);
		Map<String, Object> info = map("realName", u.realName, "idNo", u.idNo, "mobile", u.mobile,
				"email", u.userInfo.getOrDefault("email", ""), "education", u.userInfo.getOrDefault("education", ""),
				"isMarried", u.userInfo.getOrDefault("isMarried", ""), "houseStatus", u.userInfo.getOrDefault("houseStatus", ""),
				"houseProvince", area == null ? "" : area[0], "houseCity", area == null ? "" : area[1],
				"houseArea", area == null ? "" : area[2], "houseAreaId", areaId,
				"houseAddress", u.userInfo.getOrDefault("houseAddress", ""));
		return map("userInfo", info, "fixInfo", fixInfo(u));
	}

	private Map<String, Object> fixInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : FIX_FIELDS) {
			m.put(f, u.fixInfo.getOrDefault(f, ""));
		}
		return m;
	}

	private Object saveUserInfo(Call c) {
		User u = c.user();
		requireEditable(u);
		String realName = c.t("realName");
		String idNo = c.t("idNo").toUpperCase();
		if (realName.length() < 2) {
			throw refuse("请输入真实姓名");
		}
		if (!validIdNo(idNo)) {
			throw refuse("请输入正确的身份证号");
		}
		boolean sameIdentity = realName.equals(u.realName) && idNo.equalsIgnoreCase(u.idNo);
		if (!u.idNo.isEmpty() && !sameIdentity && (u.tradePassword != null || !u.cards.isEmpty())) {
			throw refuse("姓名或身份证号与实名信息不一致");
		}
		String email = c.t("email");
		if (!email.isEmpty() && !validEmail(email)) {
			throw refuse("邮箱格式错误，请重新输入");
		}
		if (c.t("education").isEmpty() || c.t("isMarried").isEmpty() || c.t("houseStatus").isEmpty()) {
			throw refuse("请将信息填写完整");
		}
		if (ShippedData.areaNames(c.t("houseAreaId")) == null) {
			throw refuse("请选择正确的居住地区");
		}
		String address = c.t("houseAddress");
		if (address.length() < 2 || address.length() > 60) {
			throw refuse("请输入正确的住房地址");
		}
		u.realName = realName;
		u.idNo = idNo;
		for (String f : new String[] {"email", "education", "isMarried", "houseStatus", "houseAreaId", "houseAddress"}) {
			u.userInfo.put(f, c.t(f));
		}
		u.userInfo.put("realName", realName);
		u.userInfo.put("idNo", idNo);
		for (String f : FIX_FIELDS) {
			if (c.params.containsKey(f)) {
				u.fixInfo.put(f, c.t(f));
			}
		}
		saved(u);
		return map("infoFull", infoFull(u));
	}

	private Object queryContacts(Call c) {
		User u = c.user();
		Map<String, Object> contact = new LinkedHashMap<>();
		for (String f : CONTACT_FIELDS) {
			contact.put(f, u.contacts.getOrDefault(f, ""));
		}
		return map("contact", contact, "contactType", options(ShippedData.FAMILY_RELATIONS),
				"emergencyContactType", options(ShippedData.OTHER_RELATIONS));
	}

	static List<Map<String, Object>> options(String[][] rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] r : rows) {
			list.add(map("key", r[0], "value", r[1]));
		}
		return list;
	}

	private static boolean hasKey(String[][] rows, String key) {
		for (String[] r : rows) {
			if (r[0].equals(key)) {
				return true;
			}
		}
		return false;
	}

	private Object saveContacts(Call c) {
		User u = c.user();
		requireEditable(u);
		String name1 = c.t("contactName");
		String name2 = c.t("contactNameSecond");
		String mobile1 = c.t("contactMobile");
		String mobile2 = c.t("contactMobileSecond");
		requireMobile(mobile1, "请输入正确的家庭联系人手机号");
		requireMobile(mobile2, "请输入正确的其他联系人手机号");
		if (mobile1.equals(u.mobile) || mobile2.equals(u.mobile)) {
			throw refuse("联系人手机号不能是本人手机号");
		}
		if (name1.length() < 2 || name2.length() < 2) {
			throw refuse("请输入正确的联系人姓名");
		}
		if (name1.equals(name2) || mobile1.equals(mobile2)) {
			throw refuse("两位联系人不能相同");
		}
		if (!hasKey(ShippedData.FAMILY_RELATIONS, c.t("relation")) || !hasKey(ShippedData.OTHER_RELATIONS, c.t("relationSecond"))) {
			throw refuse("请选择联系人关系");
		}
		for (String f : CONTACT_FIELDS) {
			u.contacts.put(f, c.t(f));
		}
		saved(u);
		return map("infoFull", infoFull(u));
	}

	private Map<String, Object> jobInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : JOB_FIELDS) {
			m.put(f, u.jobInfo.getOrDefault(f, ""));
		}
		String[] area = ShippedData.areaNames(u.jobInfo.getOrDefault("areaId", ""));
		m.put("province", area == null ? "" : area[0]);
		m.put("city", area == null ? "" : area[1]);
		m.put("area", area == null ? "" : area[2]);
		return m;
	}

	private Object saveJob(Call c) {
		User u = c.user();
		requireEditable(u);
		if (c.t("companyName").isEmpty()) {
			throw refuse("请填写正确的公司名称");
		}
		if (ShippedData.areaNames(c.t("areaId")) == null) {
			throw refuse("请选择公司所在地区");
		}
		if (c.t("companyAddress").isEmpty()) {
			throw refuse("请填写公司详细地址");
		}
		String email = c.t("companyEmail");
		if (!email.isEmpty() && !validEmail(email)) {
			throw refuse("邮箱格式错误，请重新输入");
		}
		if (c.t("companySize").isEmpty() || c.t("position").isEmpty() || c.t("wageIncome").isEmpty()) {
			throw refuse("请将信息填写完整");
		}
		for (String f : JOB_FIELDS) {
			u.jobInfo.put(f, c.t(f));
		}
		saved(u);
		return map("infoFull", infoFull(u));
	}

	private Object searchCompanies(Call c) {
		String word = c.t("companyName").toLowerCase();
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] co : ShippedData.COMPANIES) {
			if (!word.isEmpty() && co[0].toLowerCase().contains(word) && list.size() < 10) {
				String[] area = ShippedData.areaNames(co[2]);
				list.add(map("companyName", co[0], "companyAddress", co[1], "areaId", co[2], "province", area[0],
						"city", area[1], "area", area[2], "companyEmail", co[3], "telphone", co[4]));
			}
		}
		return map("companys", list);
	}

	/** The shipped company whose mail suffixes include this address's domain, or null. */
	private static String[] companyOfEmail(String email) {
		String domain = email.substring(email.indexOf('@'));
		for (String[] co : ShippedData.COMPANIES) {
			for (String suffix : co[3].split(";")) {
				if (!suffix.isEmpty() && suffix.equalsIgnoreCase(domain)) {
					return co;
				}
			}
		}
		return null;
	}

	/**
	 * Without code: result 1 when the address is a known company mailbox not yet verified (the app
	 * then has a code sent). With code, companyName and email: checks the mailed code.
	 */
	private Object companyEmail(Call c) {
		User u = c.user();
		String email = c.t("email").toLowerCase();
		if (!validEmail(email)) {
			throw refuse("邮箱格式错误，请重新输入");
		}
		String[] company = companyOfEmail(email);
		if (!c.params.containsKey("code")) {
			return map("result", company != null && !email.equals(u.verifiedCompanyEmail) ? 1 : 0);
		}
		String companyName = c.t("companyName");
		if (company != null && !companyName.isEmpty() && !company[0].equals(companyName)) {
			throw refuse("该邮箱不属于所填公司");
		}
		s.useCode(email, c.p("code"), "MAIL");
		u.verifiedCompanyEmail = email;
		if (u.jobDone()) {
			u.jobInfo.put("companyEmail", email);
		}
		return map();
	}

	private Object sendEmailCode(Call c) {
		String email = c.t("email").toLowerCase();
		if (!validEmail(email)) {
			throw refuse("邮箱格式错误，请重新输入");
		}
		s.issueCode(email, "MAIL");
		return map();
	}

	/**
	 * Application step 4: a new card (bankCardNo, orgCode, orgName, mobile) gets an SMS code to be
	 * checked by bindBankCardVerify; a card the user already bound (bankCardId; its code was
	 * checked when it was added) is taken at once and the answer carries infoFull.
	 */
	private Object bindCardSendCode(Call c) {
		User u = c.user();
		requireEditable(u);
		if (!u.personalDone()) {
			throw refuse("请先填写个人信息");
		}
		if (!c.t("realName").equals(u.realName) || !c.t("idNo").equalsIgnoreCase(u.idNo)) {
			throw refuse("持卡人须为申请人本人");
		}
		User.Card card;
		String cardId = c.t("bankCardId");
		if (!cardId.isEmpty()) {
			card = u.card(cardId);
			if (card == null) {
				throw refuse("银行卡不存在");
			}
			return useForApplication(u, card);
		} else {
			card = s.money.newCard(u, c.t("bankCardNo"), c.t("orgCode"), c.t("mobile"));
		}
		c.session.pendingCard = card;
		c.session.pendingFor = "apply";
		s.issueCode(card.mobile, "BIND");
		return map();
	}

	private Object bindCardVerify(Call c) {
		User u = c.user();
		User.Card card = c.session.pendingCard;
		if (card == null || !"apply".equals(c.session.pendingFor)) {
			throw refuse("请先获取验证码");
		}
		s.useCode(card.mobile, c.p("dynamicCode"), "BIND");
		s.money.keep(u, card);
		c.session.pendingCard = null;
		return useForApplication(u, card);
	}

	/** The card becomes the application's; one not yet verified gets its small sum for the transfer check. */
	private Map<String, Object> useForApplication(User u, User.Card card) {
		u.applyCardId = card.cardId;
		if (!card.verified) {
			card.smallSum = new BigDecimal(1 + s.random.nextInt(99)).movePointLeft(2);
			card.smallSumTries = 0;
			System.out.println("[BANK] sent " + card.smallSum + " yuan to card " + card.cardNo + " for its check");
		}
		saved(u);
		return map("needVerifySmallSum", card.smallSum != null ? 1 : 0, "infoFull", infoFull(u));
	}

	private Object cardsAwaitingSmallSum(Call c) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (User.Card k : c.user().cards) {
			if (k.smallSum != null) {
				list.add(s.money.cardJson(c, k));
			}
		}
		return map("bankCards", list);
	}

	/** The small-sum check: three wrong amounts end it (applyResult -1). */
	private Object smallSumVerify(Call c) {
		User u = c.user();
		String cardNo = c.t("bankCardNo").replace(" ", "");
		String tail = cardNo.replaceAll("^.*\\*", "");
		User.Card card = null;
		for (User.Card k : u.cards) {
			// The full number, or a masked one / last digits as listed, of a card awaiting its check.
			boolean shown = tail.length() >= 4 && tail.length() < k.cardNo.length() && k.cardNo.endsWith(tail) && k.smallSum != null;
			if (k.cardNo.equals(cardNo) || (card == null && shown)) {
				card = k;
			}
		}
		if (card == null) {
			throw refuse("银行卡不存在");
		}
		if (card.smallSum == null) {
			throw refuse("该银行卡无需打款验证");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(c.t("money"));
		} catch (NumberFormatException e) {
			throw refuse("请输入正确的金额");
		}
		if (amount.compareTo(card.smallSum) == 0) {
			card.smallSum = null;
			card.verified = true;
			u.applyCardId = card.cardId;
			return map("infoFull", infoFull(u), "applyResult", 1);
		}
		card.smallSumTries++;
		if (card.smallSumTries >= 3) {
			card.smallSum = null;
			if (card.cardId.equals(u.applyCardId)) {
				u.applyCardId = null;
			}
			throw new Refusal("打款金额验证失败次数过多，请更换银行卡", "1", map("applyResult", -1));
		}
		throw new Refusal("金额不正确，您还有" + (3 - card.smallSumTries) + "次机会", "1", map("applyResult", 0));
	}

	/**
	 * With longitude and latitude: submits the filled-in application for review, or, once passed,
	 * raises the credit line by the limit-raise items finished so far.
	 */
	private Object submit(Call c) {
		User u = c.user();
		double lon;
		double lat;
		try {
			lon = Double.parseDouble(c.t("longitude"));
			lat = Double.parseDouble(c.t("latitude"));
		} catch (NumberFormatException e) {
			throw refuse("无法获取您的位置，请开启定位后重试");
		}
		if (Math.abs(lon) > 180 || Math.abs(lat) > 90 || (lon == 0 && lat == 0)) {
			throw refuse("无法获取您的位置，请开启定位后重试");
		}
		refresh(u);
		u.longitude = c.t("longitude");
		u.latitude = c.t("latitude");
		if ("AP".equals(u.applyStatus)) {
			throw refuse("您的申请正在审核中，请耐心等待");
		}
		if ("PS".equals(u.applyStatus)) {
			int items = (u.zhimaAuthorised ? 1 : 0) + (u.fixInfoDone ? 1 : 0) + (u.verifiedCompanyEmail.isEmpty() ? 0 : 1);
			if (items == 0) {
				throw refuse("请至少完成一项认证后再提交");
			}
			BigDecimal raised = u.baseLimit.add(RAISE_STEP.multiply(new BigDecimal(items))).setScale(2, RoundingMode.HALF_UP);
			u.limit = u.limit.max(raised);
			return map("limit", LenderServer.money(u.limit));
		}
		if ("RJ".equals(u.applyStatus) && u.applyContinue == 0) {
			throw refuse(u.rejectReason);
		}
		if (infoFull(u) != 1) {
			throw refuse("请您将信息填写完整。");
		}
		u.applyStatus = "AP";
		u.reviewEndsAt = s.now() + s.reviewMillis;
		refresh(u);
		return map();
	}

	/**
	 * Uploaded scans (file part "images"); the identity confirmed with the front must be the
	 * customer's, if they have one. An ID scan differing from it, found at review, sends the
	 * application to FIX.
	 */
	private Object upload(Call c, String kind) {
		User u = c.user();
		byte[] image = c.files.get("images");
		if (image == null || image.length == 0) {
			throw refuse("请上传照片");
		}
		if (kind.equals("uploadIdcardFront")) {
			LenderServer.matchIdentity(u, c.t("customerName"), c.t("iDNumber"), false);
		}
		Map<String, String> record = new LinkedHashMap<>();
		for (String key : c.params.keySet()) {
			record.put(key, c.t(key));
		}
		record.put("imageBytes", String.valueOf(image.length));
		u.uploads.put(kind, record);
		if ("FIX".equals(u.applyStatus) && u.uploads.containsKey("uploadIdcardFront") && u.uploads.containsKey("uploadFace")) {
			u.applyStatus = "AP";
			u.reviewEndsAt = s.now() + s.reviewMillis;
		}
		return map("success", "true");
	}

	private Object saveFixInfo(Call c) {
		User u = c.user();
		for (String f : FIX_FIELDS) {
			boolean optional = f.equals("creditCardLimit") && !c.t("isCreditCard").contains("有") && !"1".equals(c.t("isCreditCard"));
			if (!optional && c.t(f).isEmpty()) {
				throw refuse("请将信息填写完整");
			}
		}
		for (String f : FIX_FIELDS) {
			u.fixInfo.put(f, c.t(f));
		}
		u.fixInfoDone = true;
		return map();
	}

	private Object zhimaUrl(Call c) {
		String token = s.randomText(24);
		zhimaTokens.put(token, c.user());
		return map("authUrl", c.base + "zhima/auth.html?token=" + token);
	}

	private Object zhimaPage(Call c) {
		User u = zhimaTokens.get(c.t("token"));
		if (u == null) {
			return Content.page("芝麻信用授权", "授权链接已失效，请返回重新获取。");
		}
		return Content.page("芝麻信用授权", "授权本平台查询" + (u.realName.isEmpty() ? "您" : u.realName) + "的芝麻信用评分，用于提升借款额度。",
				"<p><a href=\"authorize.html?token=" + c.t("token") + "\">同意授权</a></p><p><a href=\"" + bridgeResult("N")
						+ "\">暂不授权</a></p>");
	}

	private Object zhimaAuthorise(Call c) {
		User u = zhimaTokens.remove(c.t("token"));
		if (u == null) {
			return Content.page("芝麻信用授权", "授权链接已失效，请返回重新获取。");
		}
		u.zhimaAuthorised = true;
		String back = bridgeResult("Y");
		return Content.page("芝麻信用授权", "授权成功。", "<p><a id=\"back\" href=\"" + back + "\">返回应用</a></p>"
				+ "<script>location.href = document.getElementById('back').href;</script>");
	}

	/** The app's JS bridge call that hands the result to its ZhimaAuthPlugin (action authResult). */
	private static String bridgeResult(String result) {
		return "jsbridge://call?plugin=ZhimaAuthPlugin&amp;action=authResult&amp;id=zhima&amp;args=%7B%22authResult%22%3A%22" + result + "%22%7D";
	}
}
