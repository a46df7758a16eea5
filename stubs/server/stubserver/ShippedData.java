// Stand-in for the lender's server: the small data set it hands out (banks, BINs, companies, areas, agreements, banners).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Fixed data the stand-in server serves. Companies and addresses in it are made up. */
final class ShippedData {
	private ShippedData() {
	}

	/** Banks: orgCode, name, asks for the small-sum check ("1"/"0"), payment limit. */
	static final String[][] BANKS = {
			{"ICBC", "中国工商银行", "0", "单笔5万，单日5万"},
			{"CCB", "中国建设银行", "0", "单笔5万，单日10万"},
			{"ABC", "中国农业银行", "0", "单笔2万，单日5万"},
			{"BOC", "中国银行", "1", "单笔1万，单日2万"},
			{"CMB", "招商银行", "0", "单笔5万，单日5万"},
			{"COMM", "交通银行", "1", "单笔1万，单日5万"},
	};

	/** Debit-card number prefixes (BIN) and their bank's orgCode. */
	static final String[][] BINS = {
			{"622202", "ICBC"}, {"622208", "ICBC"}, {"621226", "ICBC"},
			{"621700", "CCB"}, {"436742", "CCB"},
			{"622848", "ABC"}, {"622845", "ABC"},
			{"621661", "BOC"}, {"601382", "BOC"},
			{"621483", "CMB"}, {"622588", "CMB"}, {"621485", "CMB"},
			{"622262", "COMM"}, {"622260", "COMM"},
	};

	/** Areas: provinceId, province, cityId, city, countyId, county. */
	static final String[][] AREAS = {
			{"440000", "广东省", "440300", "深圳市", "440305", "南山区"},
			{"440000", "广东省", "440300", "深圳市", "440304", "福田区"},
			{"440000", "广东省", "440300", "深圳市", "440306", "宝安区"},
			{"440000", "广东省", "440100", "广州市", "440106", "天河区"},
			{"440000", "广东省", "440100", "广州市", "440104", "越秀区"},
			{"110000", "北京市", "110100", "北京市", "110105", "朝阳区"},
			{"110000", "北京市", "110100", "北京市", "110108", "海淀区"},
			{"310000", "上海市", "310100", "上海市", "310115", "浦东新区"},
			{"310000", "上海市", "310100", "上海市", "310104", "徐汇区"},
			{"330000", "浙江省", "330100", "杭州市", "330106", "西湖区"},
			{"330000", "浙江省", "330100", "杭州市", "330108", "滨江区"},
	};

	/** Companies for the name search: name, address, areaId, mail suffixes (";"-separated), phone. */
	static final String[][] COMPANIES = {
			{"深圳示例科技有限公司", "科技园南区示例大厦12楼", "440305", "@example-tech.com", "0755-86000001"},
			{"深圳示例物流有限公司", "宝安大道样例物流园3号", "440306", "", "0755-27000002"},
			{"广州样例贸易有限公司", "体育西路样例中心18楼", "440106", "@sample-trade.cn", "020-38000003"},
			{"北京测试软件有限公司", "中关村测试大街1号", "110108", "@test-soft.com.cn", "010-62000004"},
			{"上海演示信息服务有限公司", "陆家嘴演示路8号", "310115", "@demo-info.com;@demo-info.cn", "021-58000005"},
			{"杭州示范网络科技有限公司", "滨江区示范路66号", "330108", "@shifan-net.com", "0571-87000006"},
	};

	/** Relations of the first (family) contact: key, text. */
	static final String[][] FAMILY_RELATIONS = {{"01", "父母"}, {"02", "配偶"}, {"03", "子女"}, {"04", "兄弟姐妹"}};
	/** Relations of the second contact: key, text. */
	static final String[][] OTHER_RELATIONS = {{"05", "同事"}, {"06", "朋友"}, {"07", "同学"}, {"08", "其他"}};

	/** The loan product. */
	static final String PRODUCT_CODE = "XEXJ";
	static final String CHANNEL_ID = "XEXJ0001";
	/** Daily rate in percent. */
	static final String DAY_RATE = "0.05";
	static final int[] PERIODS = {3, 6, 9, 12};
	/** Terms up to this many periods are repaid by RPT01, longer ones by RPT26. */
	static final int PERIODS_LIMIT = 6;
	static final String[][] REPAY_TYPES = {{"RPT01", "等额本息"}, {"RPT26", "等额本息（服务费随首期收取）"}};
	/** Service fee of RPT26, in percent of the sum, paid with the first period. */
	static final String SERVICE_FEE_RATE = "2";
	static final String[][] PURPOSES = {{"01", "个人消费"}, {"02", "装修"}, {"03", "旅游"}, {"04", "教育培训"}, {"05", "其他"}};
	static final String MIN_LOAN = "500";

	/** Agreements per sceneType (1 register, 2 application / card binding, 3 adding a card, 4 loan): name, page. */
	static final String[][][] AGREEMENTS = {
			{},
			{{"《用户注册协议》", "/app/agreement/register.html"}, {"《隐私政策》", "/app/agreement/privacy.html"}},
			{{"《银行卡绑定协议》", "/app/agreement/bindcard.html"}, {"《征信查询授权书》", "/app/agreement/credit.html"}},
			{{"《银行卡绑定协议》", "/app/agreement/bindcard.html"}, {"《代扣服务协议》", "/app/agreement/withhold.html"}},
			{{"《借款协议》", "/app/agreement/loan.html"}, {"《代扣服务协议》", "/app/agreement/withhold.html"}},
	};

	/** Text of each agreement page; {realName} {idNo} {cardNo} {bankName} {mobile} {amount} are filled in. */
	static final Map<String, String> AGREEMENT_TEXT = new LinkedHashMap<>();
	static {
		AGREEMENT_TEXT.put("register.html", "用户注册协议|本协议由您（手机号{mobile}）与本平台订立。您注册即表示同意按本协议使用借款服务，并对账户及密码的安全负责。");
		AGREEMENT_TEXT.put("privacy.html", "隐私政策|本平台仅为提供借款服务收集您填写的身份、联系人、职业及银行卡信息，不向无关第三方提供。");
		AGREEMENT_TEXT.put("bindcard.html", "银行卡绑定协议|持卡人{realName}（身份证号{idNo}）同意将{bankName}卡{cardNo}绑定为收款及还款账户。");
		AGREEMENT_TEXT.put("credit.html", "征信查询授权书|本人{realName}（身份证号{idNo}）授权本平台在审批额度时查询本人的信用信息。");
		AGREEMENT_TEXT.put("withhold.html", "代扣服务协议|本人{realName}授权本平台在每期还款日从{bankName}卡{cardNo}中扣收当期应还款项。");
		AGREEMENT_TEXT.put("loan.html", "借款协议|借款人{realName}（身份证号{idNo}）向出借人借款，按约定的期数、利率及还款方式按期还款。");
		AGREEMENT_TEXT.put("autorepay.html", "自动还款协议|本人{realName}授权本平台在每期还款日自动从{bankName}卡{cardNo}中扣收当期应还款项，可随时在自动还款设置中关闭。");
		AGREEMENT_TEXT.put("settle.html", "提前结清协议|本人{realName}申请提前结清借款，同意从{bankName}卡{cardNo}中一次扣收{amount}元，结清后剩余各期不再还款。");
	}

	/** Banners: image name, colour (RGB hex), page opened on tap. */
	static final String[][] BANNERS = {
			{"banner_invite", "E8533C", "act/app/share/nav.html"},
			{"banner_faq", "3C8CE8", "act/160607/faq.html"},
			{"banner_quota", "3CB371", "act/160607/cardQuota.html"},
	};

	/** The pop-up ad: adId, adType (1 text, 2 image with text, 3 image), title, content, image, page. */
	static final String[] AD = {"AD2016001", "1", "新用户专享", "完成额度申请即送借款减息券，借款更省钱。", "ad_new_user", "act/app/share/list.html"};

	/** Latest release: versionCode, versionName, notes, package size in bytes; releases below MIN_VERSION_CODE must update. */
	static final int LATEST_VERSION_CODE = 1;
	static final String LATEST_VERSION_NAME = "1.0";
	static final String UPDATE_LOG = "1.0：首个版本。";
	static final int PACKAGE_SIZE = 5 * 1024 * 1024;
	static final int MIN_VERSION_CODE = 1;

	/** Plain pages (path under the web base: title, paragraphs separated by "|"). */
	static final Map<String, String> PAGES = new LinkedHashMap<>();
	static {
		PAGES.put("act/160607/faq.html", "常见问题|如何申请额度？注册登录后在首页点击申请，依次填写个人信息、联系人、职业信息并绑定银行卡后提交。"
				+ "|多久出审批结果？提交后一般几分钟内完成审核，结果在首页显示。"
				+ "|如何借款？额度审批通过并设置交易密码后，在首页点击借款，选择期数和还款方式，用短信验证码和交易密码确认。");
		PAGES.put("app/help/index.html", "帮助中心|忘记登录密码：在登录页点击忘记密码，用短信验证码和实名信息重置。"
				+ "|忘记交易密码：在设置中选择重置交易密码。|更换手机号：在设置中选择修改手机号。");
		PAGES.put("act/app/share/list.html", "活动中心|新用户专享：额度审批通过即送借款减息券。|首次借款红包：首次借款成功即送现金红包，可提现到银行卡。"
				+ "|邀请好友：好友注册时填写您的手机号，好友首次借款后您可提现邀请红包。");
	}

	static String[] bank(String orgCode) {
		for (String[] b : BANKS) {
			if (b[0].equals(orgCode)) {
				return b;
			}
		}
		return null;
	}

	/** The bank whose BIN is the longest prefix of the digits given, or null. */
	static String[] bankByCardNo(String digits) {
		String[] best = null;
		int bestLength = 0;
		for (String[] bin : BINS) {
			if (digits.startsWith(bin[0]) && bin[0].length() > bestLength) {
				best = bank(bin[1]);
				bestLength = bin[0].length();
			}
		}
		return best;
	}

	/** The row whose province, city or county id is areaId: {provinceName, cityName, countyName} (blank below the level found). */
	static String[] areaNames(String areaId) {
		for (String[] a : AREAS) {
			if (a[4].equals(areaId)) {
				return new String[] {a[1], a[3], a[5]};
			}
		}
		for (String[] a : AREAS) {
			if (a[2].equals(areaId)) {
				return new String[] {a[1], a[3], ""};
			}
			if (a[0].equals(areaId)) {
				return new String[] {a[1], "", ""};
			}
		}
		return null;
	}

	/** The area file: provinces, each {areaId, areaName, children} with its cities, whose children are their counties. */
	static List<Map<String, Object>> areaTree() {
		Map<String, Map<String, Object>> provinces = new LinkedHashMap<>();
		Map<String, Map<String, Object>> cities = new LinkedHashMap<>();
		for (String[] a : AREAS) {
			Map<String, Object> province = provinces.computeIfAbsent(a[0], k -> area(a[0], a[1], true));
			Map<String, Object> city = cities.computeIfAbsent(a[2], k -> {
				Map<String, Object> c = area(a[2], a[3], true);
				children(province).add(c);
				return c;
			});
			children(city).add(area(a[4], a[5], false));
		}
		return new ArrayList<>(provinces.values());
	}

	private static Map<String, Object> area(String id, String name, boolean withChildren) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("areaId", id);
		m.put("areaName", name);
		if (withChildren) {
			m.put("children", new ArrayList<Map<String, Object>>());
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(Map<String, Object> m) {
		return (List<Map<String, Object>>) m.get("children");
	}
}
