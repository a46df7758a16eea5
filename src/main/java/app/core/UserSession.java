package app.core;

import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.haoqidai.doman.OverdueInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;

/**
 * 当前用户会话: 登录状态, 登录用户和账户信息, 以及每个服务器(URL authority)的cookie
 */
public final class UserSession {

	private static UserSession instance = null;

	/** 每个服务器的cookie, 键为URL的authority(host:port); 请求线程同时读写 */
	public final Map<String, CookieStore> cookieStores = new ConcurrentHashMap<String, CookieStore>();
	/** 是否已登录 */
	public boolean loggedIn = false;
	/** 登录用户 */
	public LoginUserBean loginUser = null;
	public String userId = null;
	public String realName = null;
	/** 手机号, 即登录名 */
	public String mobile = null;
	/** 申请信息 */
	public ApplyInfo applyInfo = null;
	/** 额度信息 */
	public CreditInfo creditInfo = null;
	/** 交易密码状态, "1" 已设置 */
	public String passwordSet = null;
	/** 是否逾期(有待还账单) */
	public boolean overdue = false;
	/** 借款状态: -1 未确定, 1 已绑卡, 0 未绑卡 */
	public int loanState = -1;
	/** The loans and what they owe, as the overdue page last brought them. */
	public OverdueInfo overdueInfo = new OverdueInfo();

	private UserSession() {
	}

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/**
	 * 保存登录用户
	 */
	public final void saveUser(LoginUserBean user) {
		loginUser = user;
		if (user != null) {
			userId = user.getUserId();
			realName = user.getRealName();
			mobile = user.getUserName();
		}
	}

	/**
	 * 退出登录或会话超时: 清除用户, 账户信息和所有cookie
	 */
	public final void clear() {
		loggedIn = false;
		loginUser = null;
		userId = null;
		realName = null;
		mobile = null;
		applyInfo = null;
		creditInfo = null;
		passwordSet = null;
		overdue = false;
		loanState = -1;
		overdueInfo = new OverdueInfo();
		cookieStores.clear();
	}
}
