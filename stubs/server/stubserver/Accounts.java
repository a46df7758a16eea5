// Stand-in for the lender's server: keys, SMS codes, accounts, passwords and the account state.
package stubserver;

import static stubserver.LenderServer.map;
import static stubserver.LenderServer.matchIdentity;
import static stubserver.LenderServer.refuse;
import static stubserver.LenderServer.requireLoginPasswordRule;
import static stubserver.LenderServer.requireMobile;
import static stubserver.LenderServer.requireTradePasswordRule;

import java.math.BigDecimal;
import java.util.Map;

import stubserver.LenderServer.Call;
import stubserver.LenderServer.Handler;

/** Endpoints of keys, codes, registration, login, passwords, identity, mobile change and member/index.json. */
final class Accounts {
	private final LenderServer s;

	Accounts(LenderServer s) {
		this.s = s;
	}

	void register(Map<String, Handler> t) {
		t.put("secure/radomNum.json", c -> map("key", s.issueKey(c.session)));
		t.put("secure/sendDyCodeWithMobile.json", this::sendCodeToMobile);
		t.put("member/secure/sendDyCode.json", c -> {
			s.issueCode(c.user().mobile, c.t("type"));
			return map();
		});
		t.put("checkMobile.json", c -> map("isLoginId", s.users.containsKey(c.t("mobile")) ? 1 : 0));
		t.put("register.json", this::register);
		t.put("login.json", this::login);
		t.put("logOut.json", c -> {
			c.session.user = null;
			c.session.marks.clear();
			return map();
		});
		t.put("member/index.json", this::index);
		t.put("secure/loginPwd/verifyDyCode.json", this::forgotCheckCode);
		t.put("secure/loginPwd/checkIdentity.json", this::forgotCheckIdentity);
		t.put("secure/loginPwd/resetPwd.json", this::forgotReset);
		t.put("member/secure/verifyMobile.json", this::verifyMobile);
		t.put("member/secure/updateLoginPwd.json", this::changeLoginPassword);
		t.put("member/secure/updatePayPwd.json", this::changeTradePassword);
		t.put("member/secure/checkIdentity.json", this::checkIdentity);
		t.put("member/secure/initTradePwdCheck.json", this::setTradePassword);
		t.put("member/secure/hasTradePwd.json", c -> map("result", c.user().tradePassword != null));
		t.put("member/secure/resetPayPwd.json", this::resetTradePassword);
		t.put("member/secure/validPwdByUpMobile.json", this::checkPasswordBeforeMobileChange);
		t.put("member/secure/modifyMobile/check.json", this::checkBeforeMobileChange);
		t.put("member/secure/modifyMobile/modify.json", this::changeMobile);
		t.put("member/secure/validPayPwd.json", this::checkTradePassword);
		t.put("member/secure/getUserIdCardInfo.json", c -> map("realName", c.user().realName, "idCardNo", c.user().idNo));
		t.put("gesturePassword.json", c -> {
			c.user().gestureFlag = c.t("flag");
			return map();
		});
	}

	/** Scenes: 001 register, 101 forgotten login password, 103 card of a trade-password reset, 105 new mobile. */
	private Object sendCodeToMobile(Call c) {
		String mobile = c.t("mobile");
		String type = c.t("type");
		requireMobile(mobile, "请输入正确的手机号");
		boolean known = s.users.containsKey(mobile);
		if ("001".equals(type) && known) {
			throw refuse("您输入的手机号已经被注册，请直接登录");
		}
		if ("101".equals(type) && !known) {
			throw refuse("该手机号尚未注册");
		}
		if ("105".equals(type) && known) {
			throw refuse("该手机号已被其他账户使用");
		}
		s.issueCode(mobile, type);
		return map();
	}

	private Object register(Call c) {
		String mobile = c.t("mobile");
		requireMobile(mobile, "请输入正确的手机号");
		if (s.users.containsKey(mobile)) {
			throw refuse("您输入的手机号已经被注册，请直接登录");
		}
		String password = s.passwords(c, "loginPassword")[0];
		requireLoginPasswordRule(password);
		String referee = c.t("refereeMobile");
		User inviter = referee.isEmpty() ? null : s.users.get(referee);
		if (!referee.isEmpty() && inviter == null) {
			throw refuse("推荐人手机号未注册");
		}
		s.useCode(mobile, c.p("dynamicCode"), "001");
		User u = new User(s.newId(""), mobile, password);
		u.refereeMobile = referee;
		s.users.put(mobile, u);
		if (inviter != null) {
			User.RedPacket packet = new User.RedPacket(Long.parseLong(s.newId("")), "邀请好友红包", new BigDecimal("20.00"),
					"好友首次借款成功后可提现", "100", s.today().plusDays(90));
			packet.waitsForUserId = u.userId;
			inviter.redPackets.add(packet);
		}
		c.session.user = u;
		c.session.marks.clear();
		return map("userId", u.userId, "userName", u.mobile);
	}

	private Object login(Call c) {
		User u = s.users.get(c.t("userName"));
		String password = s.passwords(c, "password")[0];
		if (u == null || !u.loginPassword.equals(password)) {
			throw refuse("用户名或密码错误");
		}
		c.session.user = u;
		c.session.marks.clear();
		return map("userId", u.userId, "userName", u.mobile, "realName", u.realName);
	}

	/** The account state: application, credit line, repayment notice, maintenance, profile. */
	private Object index(Call c) {
		User u = c.user();
		s.applications.refresh(u);
		Map<String, Object> m = map("applyInfo", s.applications.applyInfo(u));
		if ("PS".equals(u.applyStatus)) {
			m.put("limit", s.money.creditInfo(u));
		}
		BigDecimal overdue = s.money.overdueSum(u);
		BigDecimal due = s.money.dueToday(u);
		if (overdue.signum() > 0) {
			m.put("noticeType", "-1");
			m.put("repaySum", LenderServer.money(overdue));
		} else if (due.signum() > 0) {
			m.put("noticeType", "1");
			m.put("repaySum", LenderServer.money(due));
		} else {
			m.put("noticeType", "0");
		}
		m.putAll(s.content.maintenance());
		m.put("overdueMark", overdue.signum() > 0 ? "1" : "0");
		m.put("limitAdd", "PS".equals(u.applyStatus) ? "1" : "0");
		m.put("realName", u.realName);
		m.put("mobile", u.mobile);
		m.put("passwordSet", u.tradePassword != null ? "1" : "0");
		return m;
	}

	/** Forgotten login password, step 1: isVerified 1 means the identity check comes next. */
	private Object forgotCheckCode(Call c) {
		String mobile = c.t("mobile");
		User u = s.users.get(mobile);
		if (u == null) {
			throw refuse("该手机号尚未注册");
		}
		s.useCode(mobile, c.p("code"), "101");
		c.session.forgotMobile = mobile;
		s.mark(c, "forgot:code");
		return map("isVerified", u.idNo.isEmpty() ? 0 : 1);
	}

	private Object forgotCheckIdentity(Call c) {
		s.requireMark(c, "forgot:code", "请先验证手机号");
		matchIdentity(s.users.get(c.session.forgotMobile), c.p("name"), c.p("idNo"), false);
		s.mark(c, "forgot:identity");
		return map();
	}

	private Object forgotReset(Call c) {
		s.requireMark(c, "forgot:code", "请先验证手机号");
		User u = s.users.get(c.session.forgotMobile);
		if (!u.idNo.isEmpty()) {
			s.requireMark(c, "forgot:identity", "请先验证身份信息");
		}
		String password = s.passwords(c, "newpwd")[0];
		requireLoginPasswordRule(password);
		u.loginPassword = password;
		c.session.marks.clear();
		c.session.forgotMobile = null;
		return map();
	}

	/** An SMS check before a password change: type updateLoginPwd (code 104), updatePayPwd (106), resetPayPwd (102). */
	private Object verifyMobile(Call c) {
		String type = c.t("type");
		String scene = "updateLoginPwd".equals(type) ? "104" : "updatePayPwd".equals(type) ? "106"
				: "resetPayPwd".equals(type) ? "102" : null;
		if (scene == null) {
			throw refuse("验证类型不正确");
		}
		s.useCode(c.user().mobile, c.p("dynamicCode"), scene);
		s.mark(c, "mobile:" + type);
		return map();
	}

	private Object changeLoginPassword(Call c) {
		s.requireMark(c, "mobile:updateLoginPwd", "请先完成短信验证");
		User u = c.user();
		String[] p = s.passwords(c, "newPassWord", "oldPassWord");
		if (!u.loginPassword.equals(p[1])) {
			throw refuse("原登录密码错误");
		}
		requireLoginPasswordRule(p[0]);
		if (p[0].equals(p[1])) {
			throw refuse("新密码不能与原密码相同");
		}
		u.loginPassword = p[0];
		c.session.marks.remove("mobile:updateLoginPwd");
		return map();
	}

	private Object changeTradePassword(Call c) {
		s.requireMark(c, "mobile:updatePayPwd", "请先完成短信验证");
		User u = c.user();
		if (u.tradePassword == null) {
			throw refuse("您还未设置交易密码");
		}
		String[] p = s.passwords(c, "newPayPassWord", "oldPayPassWord");
		if (!u.tradePassword.equals(p[1])) {
			throw refuse("原交易密码错误");
		}
		requireTradePasswordRule(p[0]);
		if (p[0].equals(p[1])) {
			throw refuse("新密码不能与原密码相同");
		}
		u.tradePassword = p[0];
		c.session.marks.remove("mobile:updatePayPwd");
		return map();
	}

	/**
	 * Identity check (name or realName, idNo); with dynamicCode it is also the SMS check (102) that
	 * setting the first trade password needs. A customer without an identity takes this one.
	 */
	private Object checkIdentity(Call c) {
		User u = c.user();
		String code = c.t("dynamicCode");
		if (!code.isEmpty()) {
			s.useCode(u.mobile, code, "102");
		}
		matchIdentity(u, c.params.containsKey("name") ? c.p("name") : c.p("realName"), c.p("idNo"), true);
		s.mark(c, "identity");
		if (!code.isEmpty()) {
			s.mark(c, "identity+code");
		}
		return map();
	}

	private Object setTradePassword(Call c) {
		s.requireMark(c, "identity+code", "请先完成身份验证");
		User u = c.user();
		if (u.tradePassword != null) {
			throw refuse("交易密码已设置");
		}
		String password = s.passwords(c, "pwd")[0];
		requireTradePasswordRule(password);
		u.tradePassword = password;
		c.session.marks.remove("identity+code");
		return map();
	}

	/** Forgotten trade password: SMS check, then the identity or a newly added card. */
	private Object resetTradePassword(Call c) {
		s.requireMark(c, "mobile:resetPayPwd", "请先完成短信验证");
		if (!s.hasMark(c, "identity") && !s.hasMark(c, "cardAdded")) {
			throw refuse("请先验证身份信息");
		}
		String password = s.passwords(c, "newPayPassWord")[0];
		requireTradePasswordRule(password);
		c.user().tradePassword = password;
		c.session.marks.remove("mobile:resetPayPwd");
		c.session.marks.remove("identity");
		c.session.marks.remove("cardAdded");
		return map();
	}

	private Object checkPasswordBeforeMobileChange(Call c) {
		String password = s.passwords(c, "pwd")[0];
		if (!c.user().loginPassword.equals(password)) {
			throw refuse("登录密码错误");
		}
		s.mark(c, "mobile:password");
		return map();
	}

	private Object checkBeforeMobileChange(Call c) {
		s.requireMark(c, "mobile:password", "请先验证登录密码");
		User u = c.user();
		s.useCode(u.mobile, c.p("dynamicCode"), "105");
		matchIdentity(u, c.p("name"), c.p("idNo"), false);
		s.mark(c, "mobile:checked");
		return map();
	}

	private Object changeMobile(Call c) {
		s.requireMark(c, "mobile:checked", "请先验证原手机号");
		User u = c.user();
		String mobile = c.t("newMobile");
		requireMobile(mobile, "请输入正确的手机号");
		if (mobile.equals(u.mobile)) {
			throw refuse("新手机号和旧手机号不能相同");
		}
		if (s.users.containsKey(mobile)) {
			throw refuse("该手机号已被其他账户使用");
		}
		s.useCode(mobile, c.p("dynamicCode"), "105");
		s.users.remove(u.mobile);
		u.mobile = mobile;
		s.users.put(mobile, u);
		c.session.marks.remove("mobile:checked");
		c.session.marks.remove("mobile:password");
		return map();
	}

	private Object checkTradePassword(Call c) {
		User u = c.user();
		if (u.tradePassword == null) {
			throw refuse("您还未设置交易密码");
		}
		String password = s.passwords(c, "pwd")[0];
		if (!u.tradePassword.equals(password)) {
			throw refuse("交易密码错误");
		}
		s.mark(c, "tradePassword");
		return map();
	}
}
