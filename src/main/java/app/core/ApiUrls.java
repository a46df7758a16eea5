/*
 * Picks one set of four base addresses from the configured server type, lets a saved test-server
 * choice override them, then builds each endpoint constant by appending a relative path to one of
 * those bases. The static block and the constants are initialized once, when the class is first
 * loaded, in the order they appear. The block must therefore stay above the constants that read
 * the bases. isAppPage and resolveWebUrl read the same bases each time they are called.
 */
package app.core;

public final class ApiUrls {

	/**
	 * Base for pages built by resolveWebUrl, and one of the hosts isAppPage accepts.
	 */
	private static String webBaseUrl = null;
	/**
	 * Public and not final, but the endpoint constants below copy its value at class load, so
	 * assigning it later changes none of them.
	 */
	public static String apiBaseUrl = null;
	private static String mobileBaseUrl = null;
	private static String appBaseUrl = null;
	/** 更新检测地址: 正式环境在 BankCardApi.checkVersion 中给出, 测试服务器在下面设置 */
	public static String checkVersionUrl = null;

	static{
		// A server type other than the two matched below, including null, falls to the last
		// branch; equals is called on the literal, so a null type is never dereferenced.
		String serverType = AppConfig.getInstance().serverType;

		// The sit and st branches share the same app and mobile bases; st uses the same web and
		// api bases as the last branch.
		if("sit".equals(serverType)){
			webBaseUrl = "http://10.75.201.71:3089/";
			apiBaseUrl = "http://10.75.201.71:3089/";
			appBaseUrl = "http://10.75.201.71:3088/app-web/";
			mobileBaseUrl = "http://mobile-sit.lender.example/";
		}
		else if("st".equals(serverType)){
			webBaseUrl = "https://web.lender.example/";
			apiBaseUrl = "https://api.lender.example/";
			appBaseUrl = "http://10.75.201.71:3088/app-web/";
			mobileBaseUrl = "http://mobile-sit.lender.example/";
		}
		else{
			webBaseUrl = "https://web.lender.example/";
			apiBaseUrl = "https://api.lender.example/";
			appBaseUrl = "https://app.lender.example/";
			mobileBaseUrl = "https://mobile.lender.example/";
		}

		// The test server chosen in ServerTypeSettingActivity takes effect here, on the next start.
		android.content.SharedPreferences sp = AppConfig.getInstance().getSharedPreferences(
				AppConfig.getInstance().getPackageName(), android.content.Context.MODE_PRIVATE);
		// Read at class load only, so a changed preference is seen only after the process restarts
		// and the class loads again.
		if (sp.getBoolean("isTestServer", false)) {
			// In test mode the web, api and app bases all become the one saved api_url. When none
			// is saved, the api base chosen above is used for all three, so they stop differing.
			webBaseUrl = apiBaseUrl = appBaseUrl = sp.getString("api_url", apiBaseUrl);
			// The mobile base is overridden separately, by resource_url, and keeps its branch
			// value when that key is absent.
			mobileBaseUrl = sp.getString("resource_url", mobileBaseUrl);
			// This block is the only place here that assigns checkVersionUrl, so outside test mode
			// it stays null after class load.
			checkVersionUrl = apiBaseUrl + "update/check.jhtml";
		}

		// The web and api bases are logged under the same label; after a test-server override both
		// lines show the same value.
		LogUtil2.info("ConstUrl","serverUrl : " + webBaseUrl);
		LogUtil2.info("ConstUrl","serverUrl : " + apiBaseUrl);

	}

	/** Whether url is on the host of one of the four bases, whose pages may call the app's plugins. */
	public static boolean isAppPage(String url) {
		// Only hosts are compared, so scheme, port and path do not matter: any path on the api
		// host returns true, while a different subdomain of the same domain returns false.
		String host = android.net.Uri.parse(url).getHost();
		for (String base : new String[] { webBaseUrl, apiBaseUrl, appBaseUrl, mobileBaseUrl }) {
			// The loop checks the four bases in order and returns on the first host match; if none
			// match, it falls through to false.
			if (android.net.Uri.parse(base).getHost().equals(host)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each constant from here on is concatenated once, at class load, from whatever base values
	 * the static block left. For example, in test mode this becomes the saved api_url followed by
	 * login.json.
	 */
	public final static String loginUrl = apiBaseUrl + "login.json";
	public final static String logOutUrl = apiBaseUrl + "logOut.json";
	public final static String randomNumUrl = apiBaseUrl + "secure/radomNum.json";

	// 广告
	public final static String bannerListUrl = apiBaseUrl + "bannerList.json";
	/**
	 * Endpoints on the api base move to the test server whenever api_url is saved, because they
	 * share apiBaseUrl.
	 */
	public final static String initImgUrl = apiBaseUrl + "initImg.json";


	public final static String memberIndexUrl = apiBaseUrl + "member/index.json";
	public final static String toLoanUrl = apiBaseUrl + "member/loan/toLoan.json";
	public final static String calculateInterestUrl = apiBaseUrl + "member/loan/calculateInterest.json";

	public final static String validPayPwdUrl = apiBaseUrl + "member/secure/validPayPwd.json";
	public final static String verifyMobileUrl = apiBaseUrl + "member/secure/verifyMobile.json";

	public final static String updateLoginPwdUrl = apiBaseUrl + "member/secure/updateLoginPwd.json";
	/** 设置支付密码 */
	public final static String updatePayPwdUrl = apiBaseUrl + "member/secure/updatePayPwd.json";


	// -------- 设置支付密码，校验真实身份 --------
	public final static String checkIdentityUrl = apiBaseUrl + "member/secure/checkIdentity.json";

	// -------- 绑卡有关 ----------
	/** 添加银行卡，发送短信验证码 */
	public final static String addBankCardSendDyCodeUrl = apiBaseUrl + "member/secure/addBankCardSendDyCode.json";
	/** 保存新银行卡 */
	public final static String addBankCardSaveUrl = apiBaseUrl + "member/secure/addBankCardSave.json";

	/** 重置支付密码 */
	public final static String resetPayPwdUrl = apiBaseUrl + "member/secure/resetPayPwd.json";
	/** 更换手机号，校验当前密码 */
	public final static String validPwdByUpMobileUrl = apiBaseUrl + "member/secure/validPwdByUpMobile.json";

	/** 修改手机号，验证手机号和短信验证码接口 */
	public final static String modifyMobileCheckUrl = apiBaseUrl + "member/secure/modifyMobile/check.json";
	/** 修改手机号，输入新手机号并保存 */
	public final static String modifyMobileModifyUrl = apiBaseUrl + "member/secure/modifyMobile/modify.json";

	/** 密保手机,校验短信验证码 */
	public final static String loginPwdVerifyDyCodeUrl = apiBaseUrl + "secure/loginPwd/verifyDyCode.json";
	/** 登录密保短信检测身份 */
	public final static String loginPwdCheckIdentityUrl = apiBaseUrl + "secure/loginPwd/checkIdentity.json";
	/** 密保手机修改登录密码 */
	public final static String loginPwdResetUrl = apiBaseUrl + "secure/loginPwd/resetPwd.json";


	public final static String listBankCardsUrl = apiBaseUrl + "member/secure/listBankCards.json";
	public final static String getSupportedBanksUrl = apiBaseUrl + "member/secure/getSupportedBanks.json";
	/**
	 * Same path as addBankCardSendDyCodeUrl, and the next line has the same path as
	 * addBankCardSaveUrl, so either name reaches the same endpoint.
	 */
	public final static String bankCardDyCodeUrl = apiBaseUrl + "member/secure/addBankCardSendDyCode.json";
	public final static String bankCardSaveUrl = apiBaseUrl + "member/secure/addBankCardSave.json";
	public final static String delBankUrl = apiBaseUrl + "member/secure/delBank.json";

	public final static String fuzzyMatchingUrl = apiBaseUrl + "member/limit/fuzzyMacthing.json";

	/** 查看身份信息 */
	public final static String getUserIdCardInfoUrl = apiBaseUrl + "member/secure/getUserIdCardInfo.json";

	public final static String protocolListUrl = apiBaseUrl + "member/protocol/protocolList.json";
	/**
	 * Built on the mobile base rather than the api base, so in test mode it follows resource_url,
	 * not api_url.
	 */
	public final static String addressDataUrl = mobileBaseUrl + "modules/staticData/address.json";

	/** 发送短信验证码 */
	public final static String sendDyCodeUrl= apiBaseUrl + "member/secure/sendDyCode.json";

	/** 生成设备ID */
	public final static String generateDeviceIdUrl= appBaseUrl + "device/generateId.json";

	/** 注册设备 */
	public final static String deviceRegisterUrl= appBaseUrl + "device/register.json";
	/**
	 * Device-ID and device-register endpoints above use appBaseUrl, which in test mode equals the
	 * api base; this one uses apiBaseUrl directly.
	 */
	public final static String sendDyCodeWithMobileUrl= apiBaseUrl + "secure/sendDyCodeWithMobile.json";


	public final static String checkMobileUrl= apiBaseUrl + "checkMobile.json";
	public final static String registerUrl= apiBaseUrl + "register.json";

	/** 查询当前进行的申请 */
	public final static String queryApplyProcessUrl= apiBaseUrl + "member/apply/queryApplyProcess.json";

	/** 查询个人信息 */
	public final static String queryUserInfoUrl= apiBaseUrl + "member/apply/queryUserInfo.json";

	/** 保存个人信息 */
	public final static String saveUserInfoUrl= apiBaseUrl + "member/apply/saveUserInfo.json";

	/** 查询紧急联系人信息 */
	public static final String queryApplyContactInfoUrl = apiBaseUrl
			+ "member/apply/queryApplyContactInfo.json";

	/** 保存紧急联系人信息 */
	public static final String saveContactsInfoUrl = apiBaseUrl
			+ "member/apply/saveContactsInfo.json";

	/** 查询职业信息 */
	public static final String queryJobInfoUrl = apiBaseUrl + "member/apply/queryJobInfo.json";

	/** 保存职业信息 */
	public static final String saveJobInfoUrl = apiBaseUrl+ "member/apply/saveJobInfo.json";

	/** 发起额度提升申请 */
	public static final String fixApplyUrl = apiBaseUrl	+ "member/apply/fixApply.json";

	/** 上传身份证正面 */
	public static final String uploadIdcardFrontUrl = apiBaseUrl+ "member/apply/uploadIdcardFront.json";

	/** 上传身份证反面 */
	public static final String uploadIdcardBackUrl = apiBaseUrl	+ "member/apply/uploadIdcardback.json";

	/** 上传人脸图片 */
	public static final String uploadFaceUrl = apiBaseUrl+ "member/apply/uploadFace.json";

	/** 额度调剂_发送邮件验证码 */
	public static final String limitAddSendEmailUrl = apiBaseUrl + "member/limitAdd/sendEmail.json";

	/** 小额验证 */
	public static final String smallSumVerifyUrl = apiBaseUrl + "member/apply/smallSumVerify.json";

	/** 查询验证卡信息 */
	public static final String queryVerifyCardInfoUrl = apiBaseUrl	+ "member/apply/queryVerifyCardInfo.json";

	/** 绑定银行卡发送短信验证码 */
	public static final String bindCardSendDyCodeUrl = apiBaseUrl+ "member/apply/bindCardSendDyCode.json";

	/** 绑定银行卡验证 */
	public static final String bindBankCardVerifyUrl = apiBaseUrl+ "member/apply/bindBankCardVerify.json";

	/** 额度验证邮箱地址 */
	public static final String limitAddAuthEmailUrl = apiBaseUrl + "member/limitAdd/authEmail.json";

	/**
	 * 交易密码实名检查
	 */
	public static final String initTradePwdCheckUrl = apiBaseUrl + "member/secure/initTradePwdCheck.json";

	/**
	 * 初始化交易密码
	 */
	public static final String initTradePwdUrl = apiBaseUrl + "member/secure/initTradePwd.json";
	/**
	 * 是否有交易密码
	 */
	public static final String hasTradePwdUrl = apiBaseUrl + "member/secure/hasTradePwd.json";

	/**
	 * 获取银行信息
	 */
	public static final String getBankUrl = apiBaseUrl + "member/secure/getBank.json";
	
	/**
	 * 是否有交易密码
	 */
	public static final String hasTradePwdAgainUrl = apiBaseUrl + "member/secure/hasTradePwd.json";
	
	/**
	 * 公司名称接口
	 */
	public static final String companyWhiteListUrl = apiBaseUrl + "member/limit/companyWhiteList.json";

	/**
	 * Sits at the api root rather than under member/, like login and register.
	 */
	public static final String gesturePasswordUrl = apiBaseUrl + "gesturePassword.json";
	
	/** 广告位 */
	public static final String queryAdUrl = apiBaseUrl + "queryAd.json";
	/**
	 * Also at the api root, beside queryAdUrl.
	 */
	public static final String sysMaintenanceUrl = apiBaseUrl + "sysMaintenance.json";

	/** 查询额度申请进程*/
	public static final String queryFixProcessUrl =apiBaseUrl + "member/limitAdd/queryFixProcess.json";

	/** 额度调剂_发送邮件验证码*/
	public static final String limitAddSendEmailAltUrl =apiBaseUrl + "member/limitAdd/sendEmail.json";

	/** 保存邮箱接口*/
	public static final String limitAddAuthEmailAltUrl = apiBaseUrl + "member/limitAdd/authEmail.json";

	/** 查询已填职业信息和联系人信息*/
	public static final String queryUserFixInfoUrl =apiBaseUrl + "member/limitAdd/queryUserFixInfo.json";

	/** 额度调剂申请提交接口*/
	public static final String fixApplyUserInfoUrl =apiBaseUrl + "member/limitAdd/fixApplyUserInfo.json";

	/** 芝麻信用-检查认证是否成功*/
	public static final String zhimaCheckAuthUrl =apiBaseUrl + "member/zhima/checkAuth.json";
	
	/** 芝麻信用-获取认证地址*/
	public static final String zhimaGetAuthUrlUrl =apiBaseUrl + "member/zhima/getAuthUrl.json";

	/** 提交申请*/
	public static final String submitApplyUrl =apiBaseUrl + "member/apply/submitApply.json";

	/** 申请借款接口*/
	public static final String doLoanUrl =apiBaseUrl + "member/loan/doLoan.json";

	/** 还款详情, 试算, 还款 */
	public static final String loanListUrl =apiBaseUrl + "member/repay/loanList.json";
	/**
	 * The repayment constants from loanListUrl through repayUrl share the member/repay/ prefix;
	 * repayUrl points at doRepay.json.
	 */
	public static final String tradeRecordsUrl =apiBaseUrl + "member/repay/tradeRecords.json";
	public static final String overdueInfoUrl =apiBaseUrl + "member/repay/overdueInfo.json";
	public static final String repaymentDetailUrl =apiBaseUrl + "member/repay/repaymentDetail.json";
	public static final String calculateRepaymentUrl =apiBaseUrl + "member/repay/calculateRepayment.json";
	public static final String repayUrl =apiBaseUrl + "member/repay/doRepay.json";

	/** 提交现金红包提现*/
	public static final String withdrawMyCashBonusUrl =apiBaseUrl + "member/cashBonus/withdrawMyCashBonus.json";

	/** 获取我的红包*/
	public static final String myCashBonusUrl =apiBaseUrl + "member/cashBonus/myCashBonus.json";

	/** 获取我的优惠券*/
	public static final String couponListUrl =apiBaseUrl + "member/coupon/couponList.json";

	/** 提交使用优惠券*/
	public static final String loanCouponUrl =apiBaseUrl + "member/coupon/loanCoupon.json";

	/** 设置默认银行卡*/
	public static final String setDefaultCardUrl =apiBaseUrl + "member/secure/setDefaultCard.json";

	/** 取消默认银行卡*/
	public static final String cancelDefaultCardUrl =apiBaseUrl + "member/secure/cancelDefaultCard.json";


	/**
	 * Joins a resource name onto the web base. Because every base ends in a slash, one leading
	 * slash is dropped: "/help/faq.html" becomes the web base plus "help/faq.html", with no double
	 * slash.
	 */
	public static String resolveWebUrl(String resName){
		String tempUrl = resName;
		// Only the first slash is removed, so "//x" still yields one slash. A null name skips this
		// check and is concatenated as the text null.
		if(resName!=null && resName.startsWith("/") ){
			tempUrl = resName.substring(1);
		}
		return webBaseUrl + tempUrl;
	}

}
