/*
 * Wraps the app's server calls behind static methods. Each method puts its arguments into a
 * parameter map, sends it with HttpClient2 to an address from ApiUrls, logs the reply and turns
 * the JSON into a HashMap that callers read by key: retCode, retMsg, tips, and either retResult or
 * retError. Most methods go through parseResponseWith, which hands the reply's data object to a
 * ResponseParser callback only when ret is "0". A few methods use parseResponse or read the JSON
 * themselves. Methods that send a password first call getEncryptKey for a key from the server,
 * append it to the password and pass the result to CryptoUtil.rsaEncrypt, so each such action
 * makes two requests in that order.
 */
package app.core;

import android.text.TextUtils;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.ApplyUserFixInfo;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.BannerAdvBean;
import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.doman.LoanCalculateBean;
import com.obverix.haoqidai.doman.LoanInfo;
import com.obverix.haoqidai.doman.LoanResultBean;
import com.obverix.haoqidai.doman.OverdueInfo;
import com.obverix.haoqidai.doman.RepaymentBeanDetail;
import com.obverix.haoqidai.doman.RepaymentCalculateBean;
import com.obverix.haoqidai.doman.RepaymentItemBean;
import com.obverix.haoqidai.doman.RepaymentResultBean;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.haoqidai.doman.ProfessionalInfo;
import com.obverix.haoqidai.doman.RedPacketInfo;
import com.obverix.haoqidai.doman.RedPacketInfos;
import com.obverix.haoqidai.doman.RedPacketWithdraw;
import com.obverix.haoqidai.doman.SkinInfoBean;
import com.obverix.haoqidai.doman.UserRealNameInfo;
import com.obverix.haoqidai.doman.VersionBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final class used only through its static methods; it keeps no per-call state, so concurrent
 * calls share nothing but TAG.
 */
public final class BankCardApi {
	/**
	 * Log tag for the url/response lines written by the request methods. It is public and not
	 * final, so other code can reassign it and change the tag for every later call.
	 */
	public static String TAG = "ParserJson";
	
	/**
	 * Flattens a reply without looking at its code: ret goes to retCode, errMsg to retMsg, tips to
	 * tips, and data as text to retResult. optString turns each missing key into the empty string,
	 * so the reply {"ret":"0"} gives retResult "". Text that is not a JSON object makes the
	 * JSONObject constructor throw JSONException, which leaves through the throws clause.
	 */
	private static HashMap<String, Object> parseResponse(String srt) throws Exception{
		final HashMap<String, Object> result = new HashMap<String, Object>();
		
		JSONObject jo = new JSONObject(srt);
		String retCode = jo.optString("ret");
		String retResult = jo.optString("data");
		String retMsg = jo.optString("errMsg");
		String retTip = jo.optString("tips");
		LogUtil2.debug("Response", "ret = " + retCode + " retMsg = " + retResult + " errMsg=" + retMsg);
		
		// Stored as raw text: a data object comes back as its JSON string, so callers of
		// parseResponse must parse retResult themselves. Because nothing here branches on ret, a
		// failure reply also fills retResult and never sets retError or retErrorCode.
		result.put("retResult",retResult);
		//返回系统级别错码，以及接口业务错码。
		result.put("retCode",retCode);
		result.put("retMsg",retMsg);
		result.put("tips",retTip);		
		return result;
	}
	
	/**
	 * 根据手机号查询是否存在登陆id
	 */
	public static HashMap<String, Object> checkMobileExistsLoginId(String params)
			throws Exception {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		// Queries by mobile number. Through parseResponseWith, a ret of "0" puts the isLoginId
		// value in retResult, and any other code puts the raw data text under retError.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", params);
		String url = ApiUrls.checkMobileUrl;
		String response = HttpClient2.httpGet(url, map);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		return parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				// optInt gives 0 when isLoginId is missing or not numeric, so a 0 result cannot be
				// told apart from an absent field; the value reaches retResult boxed as an
				// Integer.
				return dataJO.optInt("isLoginId");
			}
		});
	}

	/**
	 * 获取首页信息
	 * 
	 */
	public static HashMap<String, Object> getHomeInfo()
			throws Exception {

		// Sends an empty parameter map and returns parseResponse's flat map, so the caller gets
		// the data section as unparsed text in retResult whatever ret says.
		HashMap<String,String> map = new HashMap<String, String>();

		String url = ApiUrls.queryApplyProcessUrl;
		String response = HttpClient2.httpGet(url, map);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);

		return resultMap;
	}
	
	/**
	 * 提交用户邮箱
	 */
	public static HashMap<String, Object> submitEmail(String email) throws Exception {

		// Sends the address alone; the caller must judge the outcome from retCode, since
		// parseResponse does not branch on it.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		String url = ApiUrls.limitAddSendEmailUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}
	
	/**
	 * 提交公司信息
	 */
	public static HashMap<String, Object> submitCompanyInfo(String companyName,
			String areaId, String companyAddress, String companyEmail,
			String companySize, String position, String wageIncome,
			String companyTel, String industry, String industryCategory) throws Exception {

		// Each argument becomes one request parameter under the key the server reads, so a key
		// here can't be renamed alone. The result comes from parseResponse, with data left as
		// text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("companyName", companyName);
		params.put("areaId", areaId);
		params.put("companyAddress", companyAddress);
		params.put("companyEmail", companyEmail);
		params.put("companySize", companySize);
		params.put("industry", industry);
		params.put("position", position);
		params.put("wageIncome", wageIncome);
		params.put("companyTel", companyTel);
		params.put("industryCategory", industryCategory);
		String url = ApiUrls.saveJobInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}

	/**
	 * 获取用户信息
	 */
	public static HashMap<String, Object> fetchProtocolInfo() throws Exception {

		// Reads queryUserInfoUrl with no parameters; the data section stays as text in retResult,
		// and failures are signalled only by retCode.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.queryUserInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}
	
	/**
	 * 获取用户工作信息
	 */
	public static HashMap<String, Object> fetchProfessionalInfo()
			throws Exception {

		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.queryJobInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		// On success retResult is a ProfessionalInfo built from the nested jobInfo field rather
		// than from the whole data object.
		HashMap<String, Object> resultMap = parseResponseWith(response,
				new ResponseParser() {
					@Override
					public Object parse(JSONObject dataJO) {
						// optString returns a nested object as its JSON text, which JsonMapper
						// then binds; when jobInfo is absent the empty string is passed on. The
						// result is stored with no null check, unlike getRealNameInfo.
						String jobInfoString = dataJO.optString("jobInfo");
						JsonMapper gson = new JsonMapper();
						ProfessionalInfo info = gson.fromJson(jobInfoString,
								ProfessionalInfo.class);

						return info;
					}
				});

		return resultMap;
	}

	/**
	 * 保存用户信息
	 */
	public static HashMap<String, Object> submitUserFixInfo(String realName,
			String idNo, String mobileNumber, String emailAddress,
			String education, String isMarried, String houseStatus,
			String houseAreaId, String houseAddress, String graduateYear,
			String isCreditCard, String creditCardLimit, String isHouseLoan,
			String isCarLoan, String houseTel, String qq) throws Exception {

		// The sixteen arguments map one to one onto request parameters; mobileNumber and
		// emailAddress go out as mobile and email. parseResponse is used, so retResult is raw data
		// text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("realName", realName);
		params.put("idNo", idNo);
		params.put("mobile", mobileNumber);
		params.put("email", emailAddress);
		params.put("education", education);
		params.put("isMarried", isMarried);
		params.put("houseStatus", houseStatus);
		params.put("houseAreaId", houseAreaId);
		params.put("houseAddress", houseAddress);
		params.put("graduateYear", graduateYear);
		params.put("isCreditCard", isCreditCard);
		params.put("creditCardLimit", creditCardLimit);
		params.put("isHouseLoan", isHouseLoan);
		params.put("isCarLoan", isCarLoan);
		params.put("houseTel", houseTel);
		params.put("qq", qq);
		String url = ApiUrls.saveUserInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		return resultMap;
	}

	@SuppressWarnings("rawtypes")
	public static HashMap uploadImages(String filePath,ProgressRequestBody.ProgressListener callback)
			throws Exception {

		// Uploads one file with no other form fields and reports progress through callback. The
		// raw HashMap return type holds the same keys as the other methods.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();

		String url = ApiUrls.uploadFaceUrl;
		// The key names the multipart field and the value is the local file path handed to
		// HttpClient2.uploadImage.
		files.put("images", filePath);

		String response = HttpClient2.uploadImage(url, files, params, callback);
		LogUtil2.info(TAG, "url=" + url + "; response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response,
				new ResponseParser() {

					@Override
					public Object parse(JSONObject dataJO) {
						// success defaults to "true" when data has no such key, so a success reply
						// without the flag yields true. Any other value, such as "false" or "1",
						// yields false.
						String s = dataJO.optString("success","true");
						if("true".equals(s)){
							return true;
						}else{
							return false;
						}
					}

				});

		return resultMap;
	}
	
	/**
	 * 获取授权信息
	 */
	public static HashMap<String, Object> fetchSystemInfo()
			throws Exception {

		// Reads queryApplyContactInfoUrl with no parameters and returns parseResponse's flat map,
		// data unparsed.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.queryApplyContactInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		return resultMap;
	}

	/**
	 * 获取银行卡列表
	 */
	public static HashMap<String, Object> getBankCards() throws Exception {

		// Uses httpGetUrl rather than httpGet. getBoundBankCards calls the same URL the same way
		// with an identical parser.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.listBankCardsUrl;
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				// When bankCards is missing or not an array, optJSONArray gives null and an empty
				// list is returned. A successful reply with a data object therefore never yields a
				// null list here.
				JSONArray array = dataJO.optJSONArray("bankCards");
				ArrayList<BankCardBean> list = new ArrayList<BankCardBean>();
				JsonMapper parser = null;
				if(array != null){
					parser = new JsonMapper();
					BankCardBean item = null;
					for(int i =0;i < array.length();i++){
						// An element that cannot be mapped is dropped silently and the loop goes
						// on, so the list can be shorter than the array: three elements with one
						// bad gives two beans.
						try {
							item = parser.fromJson(array.get(i).toString(), BankCardBean.class);
							list.add(item);
						} catch (Exception e) {
						}
					}
				}
				return list;
			}
		});
		return resultMap;
	}

	public static HashMap<String, Object> withdrawToBankCard(String bankCardNo,
			String money) throws Exception {

		// The card number and amount are sent as given; no formatting or range check happens on
		// this side.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.smallSumVerifyUrl;
		params.put("bankCardNo", bankCardNo);
		params.put("money", money);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		// A refusal's data (its applyResult) reaches the screen's onFailure as "retError".
		HashMap<String, Object> resultMap = parseResponseWith(response, (ResponseParser) null);
		
		return resultMap;
	}

	/**
	 * 获取已提交的银行卡列表
	 */
	public static HashMap<String, Object> getBankCardList() throws Exception {

		// Passes a null parameter map instead of an empty one. Otherwise it reads bankCards from
		// queryVerifyCardInfoUrl exactly as getBankCards does: bad entries are skipped and a
		// missing array gives an empty list.
		HashMap<String, String> params = null;
		String url = ApiUrls.queryVerifyCardInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				JSONArray array = dataJO.optJSONArray("bankCards");
				ArrayList<BankCardBean> list = new ArrayList<BankCardBean>();
				JsonMapper parser = null;
				if(array != null){
					parser = new JsonMapper();
					BankCardBean item = null;
					for(int i =0;i < array.length();i++){
						try {
							item = parser.fromJson(array.get(i).toString(), BankCardBean.class);
							list.add(item);
						} catch (Exception e) {
						}
					}
				}
				return list;
			}
		});
		return resultMap;
	}
	
	/**
	 * 获取公司列表
	 */
	public static HashMap<String, Object> searchCompany(String keyword)
			throws Exception {

		// The keyword goes out as companyName for fuzzy matching.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("companyName", keyword);
		String url = ApiUrls.fuzzyMatchingUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				// Entries come from the companys array, each mapped to CompanyBean. Unmappable
				// entries are skipped, and a missing array gives an empty list.
				JSONArray array = dataJO.optJSONArray("companys");
				ArrayList<CompanyBean> list = new ArrayList<CompanyBean>();
				JsonMapper parser = null;
				if(array != null){
					parser = new JsonMapper();
					CompanyBean item = null;
					for(int i =0;i < array.length();i++){
						try {
							item = parser.fromJson(array.get(i).toString(), CompanyBean.class);
							list.add(item);
						} catch (Exception e) {
						}
					}
				}
				return list;
			}
		});
		return resultMap;
	}
	
	/**
	 * 获取用户实名信息
	 */
	public static HashMap<String, Object> getRealNameInfo()
			throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.getUserIdCardInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper parser = new JsonMapper();
				// The whole data object is bound to UserRealNameInfo. A null result throws
				// RuntimeException, which parseResponseWith does not catch, so the caller sees an
				// exception rather than a failure map.
				UserRealNameInfo info = parser.fromJson(dataJO.toString(), UserRealNameInfo.class);
				if(info == null)
					throw new RuntimeException("返回数据错误");
				return info;
			}
		});
		
		return resultMap;
	}
	
	public static HashMap<String, Object> checkEmailAvailable(String email)
			throws Exception {

		// Shares limitAddAuthEmailUrl with verifyCompanyEmail but sends only email, and turns the
		// answer into a Boolean.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		String url = ApiUrls.limitAddAuthEmailUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				// A result of 1 becomes true. 0, any other number, or a missing key (optInt then
				// gives 0) becomes false.
				int result = dataJO.optInt("result");
				return result == 1;
			}
			
		});
		
		return resultMap;
	}

	public static HashMap<String, Object> queryBankInfo(String cardNo) throws Exception {
		// Looks up the bank behind a card number; on success retResult is a BankBean.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNo); 
		String url = ApiUrls.getBankUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				// The bean is filled by hand from orgCode and bankName. Missing fields become
				// empty strings rather than null, so callers test them with isEmpty.
				BankBean bank = new BankBean();
				bank.setBankOrgCode(dataJO.optString("orgCode"));
				bank.setBankOrgName(dataJO.optString("bankName"));
				return bank;
			}
		});
		return resultMap;
	}
	

	
	public static HashMap<String, Object> checkResult()
			throws Exception {
		// Reads hasTradePwdAgainUrl; checkStatus reads hasTradePwdUrl with the same Boolean
		// parsing.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.hasTradePwdAgainUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap =  parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				// The fallback is false, so a missing or non-boolean result reads as false just
				// like an explicit false.
				return dataJO.optBoolean("result", false);
			}
		});
		return resultMap;
	}

	
	
	public static HashMap<String, Object> checkStatus()
			throws Exception {
		// Same parsing as checkResult but against hasTradePwdUrl. On success retResult is a
		// Boolean, false when the field is absent.
		HashMap<String, String> params = new HashMap<String, String>();
		
		String url = ApiUrls.hasTradePwdUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser() {

			@Override
			public Object parse(JSONObject dataJO) {
				return dataJO.optBoolean("result", false);
			}

		});
		return resultMap;
	}

	
	
	public static HashMap<String, Object> getDataMap()
			throws Exception {
		// Reads initTradePwdUrl and returns parseResponse's flat map, leaving data as text.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.initTradePwdUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap =  parseResponse(response);
		
		return resultMap;
	}
	
	
	
	public static HashMap<String, Object> setLoginPassword(String password)
			throws Exception {
		// Fetches a key first with getEncryptKey, which is its own request. Without a key, no
		// request is sent and a local map with retCode "1" and a fixed message is returned, with
		// no tips or retResult.
		HashMap<String, Object> rMap = new HashMap<String, Object>();
		HashMap<String, String> map = new HashMap<String, String>();
		String pwd = null;

		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			// The string encrypted is the password followed by the key; for example, "abc" with
			// key "123" encrypts "abc123".
			pwd = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		} else {
			rMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			rMap.put("retCode", "1");
			return rMap;
		}

		// Sent as pwd to initTradePwdCheckUrl. The result comes from parseResponse, so data stays
		// text and failure shows only in retCode.
		map.put("pwd", pwd);
		String url = ApiUrls.initTradePwdCheckUrl;
		String response = HttpClient2.httpGet(url, map);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}
	
	
	/**
	 * 提交联系人
	 */
	public static HashMap<String, Object> submitContacts(String firstContactName,
			String firstContactMobile, String firstContactRelation,
			String firstContactType, String secondContactName,
			String secondContactMobile, String secondContactRelation,
			String secondContactType, String contactIsUp,
			String contactIsAll) throws Exception {

		// Two contacts go out under paired keys, the second with a Second suffix. Each Type
		// argument is sent as match, contactIsUp as isOpen and contactIsAll as contactCount.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contactName", firstContactName);
		params.put("contactMobile", firstContactMobile);
		params.put("relation", firstContactRelation);
		params.put("match", firstContactType);
		params.put("contactNameSecond", secondContactName);
		params.put("contactMobileSecond", secondContactMobile);
		params.put("relationSecond", secondContactRelation);
		params.put("matchSecond", secondContactType);
		params.put("isOpen", contactIsUp);
		params.put("contactCount", contactIsAll);
		String url = ApiUrls.saveContactsInfoUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}
	
	/**
	 * 认证银行卡
	 */
	public static HashMap<String, Object> bindBankCard(String bankCardNo,
			String orgCode, String bankName, String phone,
			String bankCardId, String realName, String idNo)
			throws Exception {

		// bankName is sent as orgName and phone as mobile, together with the card, name and ID
		// fields; the result map comes from parseResponse.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bankCardNo", bankCardNo);
		params.put("orgCode", orgCode);
		params.put("orgName", bankName);
		params.put("mobile", phone);
		params.put("bankCardId", bankCardId);
		params.put("realName", realName);
		params.put("idNo", idNo);
		String url = ApiUrls.bindCardSendDyCodeUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}
	
	public static HashMap<String, Object> verifyIdentity(String validationCode,
			String realName, String idNo) throws Exception {
		// Shares checkIdentityUrl with verifyRealName, but names the fields realName and
		// dynamicCode and sends idNo unchanged, while verifyRealName uses name and uppercases
		// idNo.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dynamicCode", validationCode);
		params.put("realName", realName);
		params.put("idNo", idNo);
		String url = ApiUrls.checkIdentityUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response,(ResponseParser) null);

		return resultMap;
	}
	
	/**
	 * 认证银行卡
	 */
	public static HashMap<String, Object> verifyDynamicCode(String dynamicCode)
			throws Exception {

		// Sends only the code to bindBankCardVerifyUrl; parseResponse leaves data as text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dynamicCode", dynamicCode);
		String url = ApiUrls.bindBankCardVerifyUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponse(response);
		
		return resultMap;
	}
	
	public static HashMap<String, Object> verifyCompanyEmail(String verficationCode,
			String company, String email) throws Exception {
		// Same URL as checkEmailAvailable, with code and companyName added. Because the parser is
		// null, a success leaves the raw data text in retResult.
		String url = ApiUrls.limitAddAuthEmailUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", verficationCode);
		params.put("companyName", company);
		params.put("email", email);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		
		HashMap<String, Object> resultMap = parseResponseWith(response,(ResponseParser) null);
		return resultMap;
	}

	

	@SuppressWarnings("rawtypes")
	public static HashMap uploadIdCardFront(String filePath,
			 String customerName, String iDNumber, String scanCustNam, String scanIdNo, String scanNation, String scanAddress, String scanSex, String scanBirthday,ProgressRequestBody.ProgressListener callback) throws Exception {

		// Uploads the image under images with typed and scanned identity fields. An empty scan is
		// replaced by the typed value only for name and ID number; the other scan fields are sent
		// as given, null included.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();

		String url = ApiUrls.uploadIdcardFrontUrl;

		files.put("images", filePath);

		params.put("customerName", customerName);
		params.put("iDNumber", iDNumber);
		// 扫描结果为空时使用用户填写的信息
		if(scanCustNam!=null && !"".equals(scanCustNam)){
			params.put("scanCustName", scanCustNam);
		}else{
			params.put("scanCustName", customerName);
		}
				
		
		// The ID number goes out uppercased whichever source is used: scan "12345x" becomes
		// "12345X". With an empty scan the typed iDNumber is uppercased instead, which requires it
		// to be non-null in that case.
		if(scanIdNo!=null && !"".equals(scanIdNo)){
			params.put("scanIdNo", scanIdNo.toUpperCase());
		}else{
			params.put("scanIdNo", iDNumber.toUpperCase());
		}
		
		

		params.put("scanNation", scanNation);
		params.put("scanAddress", scanAddress);
		params.put("scanSex", scanSex);
		params.put("scanBirthday", scanBirthday);

		
		String response = HttpClient2.uploadImage(url, files, params, callback);
		LogUtil2.info(TAG, "url=" + url + "; response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response,
				new ResponseParser() {

					@Override
					public Object parse(JSONObject dataJO) {
						// Read as in uploadImages: a missing success flag counts as true, and any
						// value other than "true" counts as false.
						String s = dataJO.optString("success","true");
						if("true".equals(s)){
							return true;
						}else{
							return false;
						}
					}

				});
		return resultMap;

	}
	


	@SuppressWarnings("rawtypes")
	public static HashMap uploadSignInfo(String filePath,
			String scanSignDepartment, String scanValidTime,
			ProgressRequestBody.ProgressListener callback) throws Exception {
		// Uploads the back-side image to uploadIdcardBackUrl with the two scanned fields as given;
		// the success flag is read as in uploadImages.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();

		String url = ApiUrls.uploadIdcardBackUrl;

		files.put("images", filePath);

		params.put("scanSignDepartment", scanSignDepartment);
		params.put("scanValidTime", scanValidTime);

		String response = HttpClient2.uploadImage(url, files, params, callback);
		LogUtil2.info(TAG, "url=" + url + "; response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response,
				new ResponseParser() {

					@Override
					public Object parse(JSONObject dataJO) {
						String s = dataJO.optString("success","true");
						if("true".equals(s)){
							return true;
						}else{
							return false;
						}
					}

				});
		return resultMap;
	}

	
	private static HashMap<String, Object> parseResponseWith(String response,ResponseParser parser)
			throws JSONException {

		// Central reply parser for most methods. It copies the common fields, then either lets
		// parser turn the data object into a typed result or keeps data as raw text, depending on
		// ret.
		final HashMap<String, Object> resultMap = new HashMap<String, Object>();

		// Throws JSONException when the reply is not a JSON object, for example an HTML error
		// page; the caller's throws clause passes it on.
		JSONObject json = new JSONObject(response);

		String retCode, retMsg, retResult, retError, tips;
		
		retCode = json.optString("ret");
		retMsg = json.optString("errMsg");
		retResult = json.optString("data");
		// errCode is kept apart from ret as retErrorCode, so callers can tell a business error
		// code from the overall result code.
		retError = json.optString("errCode");
		tips = json.optString("tips");

		JSONObject dataJO = null;
		// data becomes an object only when it is non-empty and object-shaped. A data array or
		// plain string makes the constructor fail, the exception is swallowed, and dataJO stays
		// null, which skips the parser.
		if (!TextUtils.isEmpty(retResult)) {
			try {
				dataJO = new JSONObject(retResult);
			} catch (JSONException e) {

			}
		}

		// These four keys are set on every reply, success or not, each holding an empty string
		// when absent.
		resultMap.put("retMsg", retMsg);
		resultMap.put("retCode", retCode);
		resultMap.put("retErrorCode", retError);
		resultMap.put("tips", tips);
		// Only ret exactly "0" counts as success. On success with a parser and object data,
		// retResult is the parser's return value; otherwise it is the raw data text. On failure,
		// raw data goes to retError and retResult is not set:
		// {"ret":"2","errMsg":"m","data":{"x":1}} gives retCode "2", retMsg "m" and retError
		// "{\"x\":1}".
		if ("0".equals(retCode)) {
			if(parser != null  && dataJO != null){
				// Exceptions thrown inside parse, RuntimeException included, are not caught here
				// and leave through the calling API method.
				resultMap.put("retResult", parser.parse(dataJO));
			}else{
				resultMap.put("retResult", retResult);
			}
		} else {
			resultMap.put("retError", retResult);
		}
		return resultMap;
	}



	/**
	 * 获取短信验证码
	 */
	public static HashMap<String, Object> sendSmsCode(String phone,String type)
			throws Exception {

		// Reads the reply directly instead of via parseResponseWith, so the map holds only retMsg,
		// retCode and tips; data and errCode are dropped. type is passed through unchanged.
		HashMap<String, Object> rMap = new HashMap<String, Object>();

		String errMsg = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("type", type);

		String url = ApiUrls.sendDyCodeWithMobileUrl;
		String response = HttpClient2.httpGet(url, map);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		JSONObject jo = new JSONObject(response);
		String retCode = jo.optString("ret");
		errMsg = jo.optString("errMsg");

		rMap.put("retMsg", errMsg);
		rMap.put("retCode", retCode);
		rMap.put("tips", jo.optString("tips"));

		return rMap;

	}

	
	
	/**
	 * 注册
	 */
	public static HashMap<String, Object> registerUser(String phone,
			String validationCode, String password, String inviteCode)
			throws Exception {

		// Gets the encryption key before anything else. Without it, the local retCode "1" map is
		// returned and no registration request is sent.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		HashMap<String, String> params = new HashMap<String, String>();
		String pwd = null;
		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			pwd = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		} else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}
		// blackBox carries BlackBoxUtil.getDeviceInfo() next to the registration fields, and
		// inviteCode is sent as refereeMobile.
		params.put("blackBox", BlackBoxUtil.getDeviceInfo());
		params.put("mobile", phone);
		params.put("dynamicCode", validationCode);
		params.put("loginPassword", pwd);
		params.put("refereeMobile", inviteCode);

		String url = ApiUrls.registerUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		JSONObject json = new JSONObject(response);
		String retCode = json.optString("ret");
		String retMsg = json.optString("errMsg");
		String retTips = json.optString("tips");
		resultMap.put("retMsg", retMsg);
		resultMap.put("retCode", retCode);
		resultMap.put("tips", retTips);
		// On ret "0" the reply must carry data as an object, since optJSONObject returns null
		// otherwise and user is used without a guard. retResult is then only the userId text,
		// empty when absent.
		if ("0".equals(retCode)) {
			JSONObject user = json.optJSONObject("data");
			String userId = user.optString("userId");

			resultMap.put("retResult", userId);
		}
		return resultMap;

	}
	
	/**
	 * 获取加密因子
	 */
	private static String getEncryptKey()
			throws Exception {
		// Asks randomNumUrl for a key and returns it as a String. It returns null rather than
		// throwing when ret is not "0", when key is missing, or when key is empty or the text
		// "null"; each caller then aborts with retCode "1".
		HashMap<String, String> params = new HashMap<String, String>();

		String url = ApiUrls.randomNumUrl;
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		String encryptKey = null;
		// Only a JSONException from a malformed reply is swallowed here and leaves the key null;
		// errors from HttpClient2 escape through the throws clause.
		try {
			HashMap<String, Object> resultMap = parseResponseWith(response,
					new ResponseParser() {

						@Override
						public Object parse(JSONObject dataJO) {
							// A fallback of null means a missing key leaves retResult null, which
							// the final check also turns into a null return.
							return dataJO.optString("key", null);
						}

					});
			// retResult is read only on success; on any other code the key stays null.
			if ("0".equals(resultMap.get("retCode"))){
				encryptKey = (String)resultMap.get("retResult");
			}
		} catch (JSONException e) {// 接口没有返回key
			
		}

		// An empty string and the literal text "null" are treated like no key, so callers need
		// only test for null.
		return (encryptKey == null || "".equals(encryptKey) || "null".equals(encryptKey)) ? null
				: encryptKey;
	}

	public static HashMap<String, Object> login(String userName,
			String password) throws Exception {

		// Gets the encryption key first; with no key it returns the local retCode "1" map and
		// makes no login request.
		HashMap<String, Object> rMap = new HashMap<String, Object>();

		HashMap<String, String> params = new HashMap<String, String>();
		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			// password is overwritten with its encrypted form, password followed by key, so the
			// plain value is never put into params.
			password = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		} else {
			rMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			rMap.put("retCode", "1");
			return rMap;
		}

		// Sent as blackBox with the user name and encrypted password, as registerUser does.
		String blackBox = BlackBoxUtil.getDeviceInfo();

		params.put("blackBox", blackBox);
		params.put("userName", userName);
		params.put("password", password);

		String url = ApiUrls.loginUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				// The whole data object becomes a LoginUserBean. A null mapping throws
				// RuntimeException out of parseResponseWith and out of login.
				JsonMapper gson = new JsonMapper();
				LoginUserBean user;
				user = gson.fromJson(dataJO.toString(), LoginUserBean.class);
				if(user == null)
					throw new RuntimeException("返回数据错误");
				return user;
			}
		});
		
		return resultMap;
	}
	
	
	/**
	 * 退出登陆
	 */
	public static HashMap<String, Object> logout()
			throws Exception {
		// The parser is null, so a success leaves data as raw text in retResult and a failure puts
		// it under retError.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.logOutUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, null);

		return resultMap;
	}
	
	/**
	 * 首页广告
	 */
	public static HashMap<String, Object> getBanners()
			throws Exception {
		
		// Uses httpGetUrl with no parameters; on success retResult is a list of BannerAdvBean or
		// null.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.bannerListUrl;
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				// Unlike the other list readers, a missing banners array returns null, so
				// retResult is null and callers must test for it before iterating.
				JSONArray array = dataJO.optJSONArray("banners");
				if(array == null)
					return null;
				ArrayList<BannerAdvBean> list = new ArrayList<BannerAdvBean>();
				JsonMapper parser = new JsonMapper();
				for (int i = 0; i < array.length(); i++) {
					// Only DataParseException and JSONException are logged and skipped per item;
					// any other runtime exception from fromJson stops the parse and propagates.
					try {
						BannerAdvBean item = parser.fromJson(array.get(i).toString(), BannerAdvBean.class);
						list.add(item);
					} catch (DataParseException e) {
						LogUtil2.error(TAG, e);
					} catch (JSONException e) {
						LogUtil2.error(TAG, e);
					}
				}
				return list;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 皮肤图片以及启动图片
	 */
	public static HashMap<String, Object> getSkinConfig(String version, String deviceType)
			throws Exception {
		
		// version is sent as oldPicId and deviceType as channel.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.initImgUrl;
		params.put("oldPicId", version);
		params.put("channel", deviceType);
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				// skin is read as JSON text and bound to SkinInfoBean; no null check follows.
				SkinInfoBean skin = gson.fromJson(dataJO.optString("skin"), SkinInfoBean.class);
				String startImg = dataJO.optString("startImg");
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The literal text "null" becomes a Java null so callers can test for null, but a
				// missing startImg still comes through as the empty string. retResult is a map
				// with the keys startImageUrl and skin.
				map.put("startImageUrl", "null".equals(startImg) ? null : startImg);
				map.put("skin", skin);
				return map;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 获取协议列表
	 * 
	 */
	public static HashMap<String, Object> getAgreements(String key) throws Exception {
		// key is sent as sceneType. protocolList entries become Agreement beans; unmappable ones
		// are skipped, and a missing array gives an empty list.
		HashMap<String,String> params = new HashMap<String, String>();
		String url = ApiUrls.protocolListUrl;
		params.put("sceneType", key);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			
			@Override
			public Object parse(JSONObject dataJO) {
				JSONArray array = dataJO.optJSONArray("protocolList");
				ArrayList<Agreement> list = new ArrayList<Agreement>();
				JsonMapper parser = null;
				if(array != null){
					parser = new JsonMapper();
					Agreement item = null;
					for(int i =0;i < array.length();i++){
						try {
							item = parser.fromJson(array.get(i).toString(), Agreement.class);
							list.add(item);
						} catch (Exception e) {
						}
					}
				}
				return list;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 获取登陆后用户的账户状态信息
	 */
	public static HashMap<String, Object> getAccountStatus() throws Exception {
		
		// Reads memberIndexUrl. On success retResult is itself a HashMap of account fields built
		// below, not a bean.
		HashMap<String,String> map = new HashMap<String, String>();
		String url = ApiUrls.memberIndexUrl;
		String response = HttpClient2.httpGet(url, map);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@SuppressWarnings("boxing")
			@Override
			public Object parse(JSONObject dataJO) {
				// Each field is read as text: nested objects such as applyInfo and limit come back
				// as their JSON text for JsonMapper, and missing ones as empty strings.
				String applyInfo = dataJO.optString("applyInfo");
				String limit = dataJO.optString("limit");
				String noticeType = dataJO.optString("noticeType");
				String sysSwitch = dataJO.optString("sysSwitch");
				String overdueMark = dataJO.optString("overdueMark");
				String limitAdd = dataJO.optString("limitAdd");
				String realName = dataJO.optString("realName");
				String mobile = dataJO.optString("mobile");
				String passwordSet = dataJO.optString("passwordSet");
				
				JsonMapper gson = new JsonMapper();
				// This inner map shadows the outer resultMap name. It becomes the outer map's
				// retResult, so callers read these fields one level down.
				HashMap<String,Object> resultMap = new HashMap<String,Object>();
				
				resultMap.put("overdueMark", overdueMark);
				resultMap.put("limitAdd", limitAdd);
				resultMap.put("realName", realName);
				resultMap.put("mobile", mobile);
				resultMap.put("passwordSet", passwordSet);
				
				// applyInfo and creditInfo keys exist only when their text is non-empty, so a
				// missing key means no data. The limit field is stored under the name creditInfo.
				if(!TextUtils.isEmpty(applyInfo)){
					ApplyInfo applyInfoBean = gson.fromJson(applyInfo, ApplyInfo.class);
					resultMap.put("applyInfo", applyInfoBean);
				}
			
				if(!TextUtils.isEmpty(limit)){
					CreditInfo creditInfoBean = gson.fromJson(limit, CreditInfo.class);
					resultMap.put("creditInfo", creditInfoBean);
				}
				
				// noticeType becomes an Integer. "1" gives 1 and "-1" gives -1, both with refund
				// taken from repaySum; anything else, a missing field included, gives 0 and no
				// refund key.
				if("1".equals(noticeType)){
					resultMap.put("noticeType", 1);
					resultMap.put("refund", dataJO.optString("repaySum"));
				}else if("-1".equals(noticeType)){
					resultMap.put("noticeType", -1);
					resultMap.put("refund", dataJO.optString("repaySum"));
					
				}else{
					resultMap.put("noticeType", 0);
				}
				
				// sysSwitch "-1" or "-2" is kept as that Integer together with startTime and
				// endTime. Any other value gives 0 and no time keys, whereas getContractSwitch
				// maps "-1" to 0.
				if("-1".equals(sysSwitch)){
					resultMap.put("sysSwitch", -1);
					resultMap.put("startTime", dataJO.optString("startTime"));
					resultMap.put("endTime", dataJO.optString("endTime"));
				}else if("-2".equals(sysSwitch)){
					resultMap.put("sysSwitch", -2);
					resultMap.put("startTime", dataJO.optString("startTime"));
					resultMap.put("endTime", dataJO.optString("endTime"));
				}else{
					resultMap.put("sysSwitch", 0);
				}
				
				return resultMap;
			}
		});
	
		return resultMap;
	}
	
	/**
	 * 更新检测
	 */
	public static HashMap<String, Object> checkVersion(String key, String p, String dt,
			String dc, String urlconfig) throws Exception {

		// Builds its own map rather than using parseResponseWith. The message comes from lowercase
		// errmsg, not errMsg, no tips are kept, and the bean goes under result, not retResult.
		HashMap<String, Object> rMap = new HashMap<String, Object>();
		HashMap<String, String> params = new HashMap<String, String>();

		String url = ApiUrls.checkVersionUrl;
		
		// When AppConfig's serverType is "prd", a fixed production address replaces
		// ApiUrls.checkVersionUrl; other server types keep the configured URL. serverType must be
		// non-null, as equals is called on it.
		if(AppConfig.getInstance().serverType.equals("prd")){
		 url = "https://app.lender.example/update/check.jhtml";
		}
		// The five arguments go out as appId, pf, dt, dc and vc, in the order they are declared.
		params.put("appId", key);
		params.put("pf", p);
		params.put("dt", dt);
		params.put("dc", dc);
		params.put("vc", urlconfig);
		String response = HttpClient2.httpGetUrl(url, params);
		// The reply is parsed before it is logged, so a non-JSON reply throws here and is never
		// logged.
		JSONObject json = new JSONObject(response);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		String retCode = json.optString("ret");
		String retMsg = json.optString("errmsg");
		rMap.put("retMsg", retMsg);
		rMap.put("retCode", retCode);
		if ("0".equals(retCode)) {
			// On success the whole response text, not only "data", is mapped to the VersionBean.
			VersionBean versionBean = (VersionBean) new JsonMapper()
					.fromJson(response, VersionBean.class); 
			rMap.put("result", versionBean);
		}
		return rMap;

	}

	/**
	 * 获取申请借款信息
	 */
	public static HashMap<String, Object> getLoanInfo()
			throws Exception {
		// Reads toLoanUrl with no parameters. The whole data object is bound to LoanInfo, and a
		// null result throws RuntimeException out of this method.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.toLoanUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				LoanInfo loanInfo = gson.fromJson(dataJO.toString(), LoanInfo.class);
				if(loanInfo == null)
					throw new RuntimeException("返回数据错误");
				return loanInfo;
			}
		});
		return resultMap;
	}

	/**
	 * 计算利息
	 */
	public static HashMap<String, Object> calculateLoan(String money, String loanCycle,
			String repaymentType, String productCode, String awardNo,
			String awardType, String awardAmt, String awardName) throws Exception {
		
		// money goes out as sum, loanCycle as periods and repaymentType as reyPaymentType, spelled
		// that way. getCouponsForLoan sends the same value as repaymentType, so each key must
		// match its own endpoint.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("sum", money);
		params.put("periods", loanCycle);
		params.put("reyPaymentType", repaymentType);
		params.put("productCode", productCode);

		// 红包
		params.put("awardNo", awardNo);
		params.put("awardType", awardType);
		params.put("awardAmt", awardAmt);
		params.put("awardName", awardName);

		String url = ApiUrls.calculateInterestUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			
			@Override
			public Object parse(JSONObject dataJO) {
				// The whole data object becomes a LoanCalculateBean; a null mapping throws
				// RuntimeException to the caller.
				JsonMapper gson = new JsonMapper();
				LoanCalculateBean calculate = gson.fromJson(dataJO.toString(), LoanCalculateBean.class);
				if(calculate == null)
					throw new RuntimeException("返回数据错误");
				return calculate;
			}
		});
		return resultMap;
	}
	
	public static HashMap<String, Object> setTradePassword(String password) throws Exception {
		// Sends the encrypted password, password followed by key, as pwd to validPayPwdUrl. With
		// no key it returns the local retCode "1" map and sends nothing.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		
		HashMap<String, String> other = new HashMap<String, String>();
		String pwd = null;
		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			pwd = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		} else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}
		other.put("pwd", pwd);
		String url = ApiUrls.validPayPwdUrl;
		String response = HttpClient2.httpGet(url, other);

		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);
				
		return result;

	}
	
	public static HashMap<String, Object> verifyCodeByType(String code,String type)
			throws Exception {
		// code is sent as dynamicCode with type unchanged. The parser is null, so success leaves
		// data as raw text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dynamicCode", code);
		
		params.put("type", type);

		String url = ApiUrls.verifyMobileUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response,(ResponseParser) null);

		return resultMap;
	}
	
	/**
	 * 修改登陆密码
	 */
	public static HashMap<String, Object> changeLoginPassword(String password,String oldPassword) throws Exception {

		// One key serves both passwords: the new and the old password are each appended with the
		// same key and encrypted separately, then sent as newPassWord and oldPassWord.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		HashMap<String, String> params = new HashMap<String, String>();
		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			password = CryptoUtil.rsaEncrypt(password + encryptKey, true);
			oldPassword = CryptoUtil.rsaEncrypt(oldPassword + encryptKey, true);
		} else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}

		params.put("newPassWord", password);
		params.put("oldPassWord", oldPassword);

		String url = ApiUrls.updateLoginPwdUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);

		return result;
	}
	
	/**
	 * 修改交易密码
	 */
	public static HashMap<String, Object> changePayPassword(String password,String oldPassword) throws Exception {
		// Same pattern as changeLoginPassword with one shared key, but the values go out as
		// newPayPassWord and oldPayPassWord to updatePayPwdUrl.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		HashMap<String, String> params = new HashMap<String, String>();
		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			password = CryptoUtil.rsaEncrypt(password + encryptKey, true);
			oldPassword = CryptoUtil.rsaEncrypt(oldPassword + encryptKey, true);
		} else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}
		params.put("newPayPassWord", password);
		params.put("oldPayPassWord", oldPassword);
		String url = ApiUrls.updatePayPwdUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
				
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);
		return result;
	}
	
	public static HashMap<String, Object> verifyRealName(String name,String idNo) throws Exception {
		// idNo is uppercased before sending, so a lowercase letter such as x reaches the server as
		// X. A null idNo throws NullPointerException before any request is made.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("idNo", idNo.toUpperCase());
		String url = ApiUrls.checkIdentityUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response,(ResponseParser) null);

		return resultMap;
	}
	
	/**
	 * 绑定新卡发送验证码
	 */
	public static HashMap<String, Object> bindCard(String cardNo, String mobile,
			String orgCode, String orgName) throws Exception {
		// Sends card number, mobile and bank code/name to addBankCardSendDyCodeUrl.
		// bindCardWithOrg sends the same four parameters to bankCardDyCodeUrl.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("cardNo", cardNo);
		params.put("mobile", mobile);
		params.put("orgCode", orgCode);
		params.put("orgName", orgName);
		String url = ApiUrls.addBankCardSendDyCodeUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response,
				(ResponseParser) null);
		return resultMap;
	}
	
	/**
	 * 校验银行卡验证码
	 */
	public static HashMap<String, Object> verifyCode(String code) throws Exception {
		// Sends the code as dynamicCode to addBankCardSaveUrl; the parser is null, so success
		// leaves data as raw text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dynamicCode", code);
		String url = ApiUrls.addBankCardSaveUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response,null);

		return resultMap;
	}
	
	/**
	 * 重置交易密码
	 */
	public static HashMap<String, Object> setPayPassword(String password) throws Exception {
		// Only the new password is sent, encrypted as newPayPassWord; no old password is involved,
		// unlike changePayPassword.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		
		String pwd = null;
		String encryptKey = getEncryptKey();
		if (encryptKey != null)
			pwd = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}

		params.put("newPayPassWord", pwd);

		String url = ApiUrls.resetPayPwdUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);
		return result;
	}
	
	public static HashMap<String, Object> resetLoginPassword(String password) throws Exception {
		// The encrypted password goes out as pwd to validPwdByUpMobileUrl; a missing key returns
		// the local retCode "1" map first.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		

		String pwd = null;
		String encryptKey = getEncryptKey();
		if (encryptKey != null)
			pwd = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}
		params.put("pwd", pwd);
		String url = ApiUrls.validPwdByUpMobileUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);

		return result;
	}
	
	/**
	 * 通过身份证号+姓名+手机验证码验证
	 */
	public static HashMap<String, Object> verifyIdentityCode(String code, String idNo,
			String name) throws Exception {
		
		// idNo is sent as given here, not uppercased, unlike queryRealName and verifyRealName.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dynamicCode", code);
		params.put("idNo", idNo);
		params.put("name", name);

		String url = ApiUrls.modifyMobileCheckUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, (ResponseParser) null);

		return result;
	}
	
	/**
	 * 通过短信修改手机号码
	 */
	public static HashMap<String, Object> changeMobile(String newMobile,String code)
			throws Exception {
		
		// newMobile is sent as newMobile and code as dynamicCode; the parser is null.
		HashMap<String, String> params = new HashMap<String, String>();
		final String validationCode = code;
		params.put("dynamicCode", validationCode);
		final String phone = newMobile;
		params.put("newMobile", phone);

		String url = ApiUrls.modifyMobileModifyUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, null);
		
		return resultMap;
	}
	
	/**
	 *短信验证
	 */
	public static HashMap<String, Object> verifyMobile(String mobile, String verifyCode)
			throws Exception {
		
		// verifyCode is sent under the name code, not dynamicCode as in the other verification
		// calls.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", verifyCode);
		String url = ApiUrls.loginPwdVerifyDyCodeUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				// isVerified becomes an Integer, 0 when the field is missing or not numeric.
				return dataJO.optInt("isVerified");
			}

		});

		return result;
	}
	
	
	/**
	 * 根据证件号+姓名验证用户
	 * 
	 */
	public static HashMap<String, Object> queryRealName(String name, String idNo)
			throws Exception {
		
		// idNo is uppercased as in verifyRealName, so a null idNo throws before the request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("idNo", idNo.toUpperCase());
		String url = ApiUrls.loginPwdCheckIdentityUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, (ResponseParser) null);

		return result;
	}
	
	/**
	 * 重置密码
	 */
	public static HashMap<String, Object> resetPassword(String newpwd) throws Exception {
		
		// The encrypted new password is sent as newpwd to loginPwdResetUrl; with no key the local
		// retCode "1" map is returned.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		
		String pwd = null;
		String encryptKey = getEncryptKey();
		if (encryptKey != null) {
			pwd = CryptoUtil.rsaEncrypt(newpwd + encryptKey, true);
		} else {
			resultMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			resultMap.put("retCode", "1");
			return resultMap;
		}
		params.put("newpwd", pwd);
		String url = ApiUrls.loginPwdResetUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);
		return result;
	}
	
	/**
	 * 用户登陆时获取的短信验证码
	 */
	public static HashMap<String, Object> getSceneData(String type)
			throws Exception {
		// type is sent to sendDyCodeUrl unchanged; with a null parser, retResult holds raw data
		// text on success.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);

		String url = ApiUrls.sendDyCodeUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);

		return result;
	}
	
	/**
	 * 会员银行卡
	 */
	public static HashMap<String, Object> getBoundBankCards() throws Exception {

		// Identical in URL, transport and parsing to getBankCards: a list of BankCardBean, empty
		// when the array is missing, bad entries skipped.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.listBankCardsUrl;
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				JSONArray array = dataJO.optJSONArray("bankCards");
				ArrayList<BankCardBean> list = new ArrayList<BankCardBean>();
				JsonMapper parser = null;
				if(array != null){
					parser = new JsonMapper();
					BankCardBean item = null;
					for(int i =0;i < array.length();i++){
						try {
							item = parser.fromJson(array.get(i).toString(), BankCardBean.class);
							list.add(item);
						} catch (Exception e) {
						}
					}
				}
				return list;
			}
		});
		return resultMap;
	}
	
	/**
	 * 获取支持的可用银行
	 */
	public static HashMap<String, Object> getBanks(String type) throws Exception {
		
		// type is sent as authType. banks entries become BankBean objects, bad ones skipped, and a
		// missing array gives an empty list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authType", type);
		String url = ApiUrls.getSupportedBanksUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				JSONArray array = dataJO.optJSONArray("banks");
				ArrayList<BankBean> list = new ArrayList<BankBean>();
				JsonMapper parser = null;
				if(array != null){
					parser = new JsonMapper();
					BankBean item = null;
					for(int i =0;i < array.length();i++){
						try {
							item = parser.fromJson(array.get(i).toString(), BankBean.class);
							list.add(item);
						} catch (Exception e) {
						}
					}
				}
				return list;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 绑定银行卡发送验证码
	 */
	public static HashMap<String, Object> bindCardWithOrg(String cardNo,
			String mobile, String orgCode, String orgName)
			throws Exception {
		
		// Same four parameters as bindCard, sent to bankCardDyCodeUrl; the parser is null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNo);
		params.put("mobile", mobile);
		params.put("orgCode", orgCode);
		params.put("orgName", orgName);
		String url = ApiUrls.bankCardDyCodeUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response,(ResponseParser) null);
		return resultMap;
	}
	
	/**
	 * 校验验证码
	 */
	public static HashMap<String, Object> getBankCardInfo(String verifyCode)
			throws Exception {
		// Sends the code as dynamicCode to bankCardSaveUrl; on success retResult is the saved
		// card.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("dynamicCode", verifyCode);
		String url = ApiUrls.bankCardSaveUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				// Only the nested bank object is mapped. If bank is missing, the empty string goes
				// to JsonMapper, and a null result throws RuntimeException out of this method.
				String s = dataJO.optString("bank");
				JsonMapper gson = new JsonMapper();
				BankCardBean bankCard = gson.fromJson(s, BankCardBean.class);
				if(bankCard == null)
					throw new RuntimeException("返回数据错误");
				return bankCard;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 银行卡删除
	 */
	public static HashMap<String, Object> deleteCard(String cardId)
			throws Exception {
		
		// Uses httpGetUrl, unlike the default-card calls below, which use httpGet with the same
		// cardId parameter.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardId", cardId);
		String url = ApiUrls.delBankUrl;
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, (ResponseParser) null);
		
		return resultMap;
	}
	
	/**
	 * 设置默认卡
	 */
	public static HashMap<String, Object> cancelCard(String cardId)
			throws Exception {
		// Sends cardId to setDefaultCardUrl; with a null parser the caller reads only the code and
		// messages.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardId", cardId);
		String url = ApiUrls.setDefaultCardUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, (ResponseParser) null);
		return resultMap;
	}
	
	/**
	 * 取消默认卡
	 */
	public static HashMap<String, Object> removeCard(String cardId)
			throws Exception {
		// Sends cardId to cancelDefaultCardUrl; the result map has the usual retCode, retMsg,
		// tips, and retResult or retError.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardId", cardId);
		String url = ApiUrls.cancelDefaultCardUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, (ResponseParser) null);
		return resultMap;
	}
	
	/**
	 * 保存手势密码标志位
	 */
	public static void updateFlag(String pwdFlag) throws Exception {
		// Fire and forget: the reply is neither parsed nor logged, so a failure code from the
		// server goes unseen. Only exceptions thrown by HttpClient2 reach the caller.
		String url = ApiUrls.gesturePasswordUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("flag", pwdFlag);
		
		HttpClient2.httpGet(url, params);
	}
	
	/**
	 * 设备指纹申请
	 */
	public static HashMap<String, Object> getDeviceId() throws Exception {
		
		// Uses httpGetUrl with no parameters; on success retResult is the deviceId value.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.generateDeviceIdUrl;
		String response = HttpClient2.httpGetUrl(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				// opt returns the raw JSON value, so retResult may be a String, a Number or null
				// when absent; callers should not cast it to String without checking.
				return dataJO.opt("deviceId");
			}
			
		});
		
		return resultMap;
	}
	
	/**
	 * 第一次服务器上传机器信息
	 */
	public static HashMap<String, Object> uploadDeviceInfo(String key, String deviceId,
			String channelId, String applicationId, String userId)
			throws Exception {
		
		// key is sent as appRefId and applicationId as thirdPlatform, and appType is fixed to
		// "android".
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.deviceRegisterUrl;
		params.put("appRefId", key);
		params.put("deviceId", deviceId);
		params.put("channelId", channelId);
		params.put("thirdPlatform", applicationId);
		params.put("userId", userId);
		params.put("appType", "android");
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){

			@Override
			public Object parse(JSONObject dataJO) {
				// The parser returns null, so a success stores retResult with a null value:
				// containsKey is true but get gives null.
				return null;
			}
			
		});
		
		return resultMap;
	}
	
	/**
	 * 启动广告
	 */
	public static HashMap<String, Object> getAdvertisement() throws Exception {
		
		// Sends a null parameter map. On success retResult is the map built by parseAdvertisement,
		// or null.
		HashMap<String, String> params = null;
		String url = ApiUrls.queryAdUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				return parseAdvertisement(dataJO);
			}
		});
		
		return resultMap;
	}
	
	/**
	 * Copies the ad object's six fields into a flat String map; any exception during the copy is
	 * printed and turned into a null return.
	 */
	private static HashMap<String, Object> parseAdvertisement(JSONObject dataJO) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// When ad is absent, optJSONObject returns null and the toString call below throws
			// NullPointerException, which the catch turns into a null return.
			JSONObject adInfo = dataJO.optJSONObject("ad");
				if("".equals(adInfo.toString())){
					return null;
				}
				
				// Each field is copied as text, so a missing one becomes an empty string rather
				// than null.
				String title = adInfo.optString("title");
				String content = adInfo.optString("content");
				String adImageUrl = adInfo.optString("adImageUrl");
				String linkUrl = adInfo.optString("linkUrl");
				String adId = adInfo.optString("adId");
				String adType = adInfo.optString("adType");
				
				map.put("title", title);
				map.put("content", content);
				map.put("adImageUrl", adImageUrl);
				map.put("linkUrl", linkUrl);
				map.put("adId", adId);
				map.put("adType", adType);
				return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 合同开关
	 */
	public static HashMap<String, Object> getContractSwitch() throws Exception {
		
		// Sends a null parameter map; on success retResult is a map with contractSwitch, sysSwitch
		// and, for "-2", the time window.
		HashMap<String, String> params = null;
		String url = ApiUrls.sysMaintenanceUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String sysSwitch = dataJO.optString("sysSwitch");
				// contractSwitch is stored as an Integer, 0 when missing or not numeric.
				map.put("contractSwitch", dataJO.optInt("contractSwitch"));
				// Only "-2" keeps the maintenance window with startTime and endTime. "-1" and
				// every other value give 0, unlike getAccountStatus.
				if("-2".equals(sysSwitch)){
					map.put("sysSwitch", -2);
					map.put("startTime", dataJO.optString("startTime"));
					map.put("endTime", dataJO.optString("endTime"));
				}else{
					map.put("sysSwitch", 0);
				}
				return map;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 获取zm,证件,邮箱状态
	 * 
	 */
	public static HashMap<String, Object> getAuthStatus() throws Exception {

		// Sends null parameters. retResult is a map of three Integer flags.
		String url = ApiUrls.queryFixProcessUrl;
		String response = HttpClient2.httpGet(url, null);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				
				// optInt gives 0 for each missing or non-numeric flag, so 0 also stands for
				// absence.
				int zmAuth = dataJO.optInt("zmAuth");
				int fixUserInfo = dataJO.optInt("fixUserInfo");
				int authEmail = dataJO.optInt("authEmail");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("zmAuth", zmAuth);
				map.put("fixUserInfo", fixUserInfo);
				map.put("authEmail", authEmail);
				return map;
			}
		});
		
		return resultMap;
	}

	
	/**
	 * 调用邮箱验证接口
	 */
	public static HashMap<String, Object> bindEmail(String account)
			throws Exception {
		// Sends the address to limitAddSendEmailAltUrl, not the URL used by submitEmail, and
		// parses with a null parser, so failures land under retError.
		String url = ApiUrls.limitAddSendEmailAltUrl;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", account);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> result = BankCardApi.parseResponseWith(response, null);

		return result;
	}
	
	public static HashMap<String, Object> confirmCompanyEmail(String otherData,String company, String email)
			throws Exception {
		// Like verifyCompanyEmail but against limitAddAuthEmailAltUrl; otherData is sent as code.
		String url = ApiUrls.limitAddAuthEmailAltUrl;
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("code", otherData);
		params.put("companyName", company);
		params.put("email", email);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, null);

		return resultMap;

	}
	
	/**
	 * 获取完善用户信息
	 */
	public static HashMap<String, Object> getFixInfo()
			throws Exception {
		
		// Sends null parameters; on success retResult is a map holding one ApplyUserFixInfo.
		String url = ApiUrls.queryUserFixInfoUrl;
		String response = HttpClient2.httpGet(url, null);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {

			@Override
			public Object parse(JSONObject dataJO) {
				// The nested fixInfo text is bound to ApplyUserFixInfo and stored under the key
				// ApplyUserFixInfo, with no null check.
				String s = dataJO.optString("fixInfo");
				JsonMapper gson = new JsonMapper();
				ApplyUserFixInfo userFixInfo = gson.fromJson(s,
						ApplyUserFixInfo.class);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ApplyUserFixInfo", userFixInfo);
				return map;
			}

		});
		return resultMap;
	}
	
	/**
	 * 修改个人信息
	 */
	public static HashMap<String, Object> submitFixInfo(ApplyUserFixInfo userFixBean)
			throws Exception {
		// Only eight of the bean's fields are sent, each read through its getter; userFixBean must
		// be non-null.
		String url = ApiUrls.fixApplyUserInfoUrl;
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("graduateYear", userFixBean.getGraduateYear());
		params.put("isCreditCard", userFixBean.getIsCreditCard());
		params.put("creditCardLimit", userFixBean.getCreditCardLimit());
		params.put("isHouseLoan", userFixBean.getIsHouseLoan());
		params.put("isCarLoan", userFixBean.getIsCarLoan());
		params.put("houseTel", userFixBean.getHouseTel());
		params.put("companyTel", userFixBean.getCompanyTel());
		params.put("qq", userFixBean.getQq());

		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);

		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, null);

		return resultMap;
	}
	
	/**
	 * 获取芝麻授权结果
	 */
	public static HashMap<String, Object> getAuthResult() throws Exception {
		
		// authResult is copied with opt, so its type is whatever the JSON holds, and it is null
		// when the field is absent.
		String url = ApiUrls.zhimaCheckAuthUrl;
		String response = HttpClient2.httpGet(url, null);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("authResult", dataJO.opt("authResult"));
				return map;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 获取芝麻授权url
	 */
	public static HashMap<String, Object> getAuthUrl() throws Exception {
		
		// authUrl is copied as text; a missing field gives the empty string, not null.
		String url = ApiUrls.zhimaGetAuthUrlUrl;
		String response = HttpClient2.httpGet(url, null);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = parseResponseWith(response, new ResponseParser(){
			@Override
			public Object parse(JSONObject dataJO) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("authUrl", dataJO.optString("authUrl"));//授权url
				return map;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * 申请流程上传位置信息
	 */
	public static HashMap<String, Object> uploadLocation(String longitude, String latitude)
			throws Exception {
		// Coordinates are sent as given strings to submitApplyUrl, with no range or format check
		// on this side.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrls.submitApplyUrl;
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, null);
		
		return resultMap;
	}
	
	/**
	 * 提交借款
	 */
	public static HashMap<String, Object> applyLoan(String money, String loanCycle,
			String bankOrgCode, String loanUsage, String password,
			String repaymentType, String verifyCode,
			String awardNo, String awardType,
			String awardAmt, String awardName)
					throws Exception {
		
		HashMap<String, String> params = new HashMap<String, String>();
		final String url = ApiUrls.doLoanUrl;
		// The key is fetched before any parameter is built; with no key the local retCode "1" map
		// is returned and no loan request is sent.
		final String encryptKey = getEncryptKey();
		if(encryptKey != null){
			password = CryptoUtil.rsaEncrypt(password + encryptKey, true);
		} else {
			HashMap<String, Object> rMap = new HashMap<String, Object>();
			rMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			rMap.put("retCode", "1");
			return rMap;
		}
		params.put("sum", money);
		params.put("periods", loanCycle);
		// bankOrgCode is sent as bankId, loanUsage as loanPurpose, verifyCode as dynamicCode and
		// repaymentType as reyPaymentType, the same spelling as calculateLoan.
		params.put("bankId", bankOrgCode);
		params.put("loanPurpose", loanUsage);
		params.put("password", password);
		params.put("reyPaymentType", repaymentType);
		params.put("dynamicCode", verifyCode);
		
		// 红包
		params.put("awardNo", awardNo);
		params.put("awardType", awardType);
		params.put("awardAmt", awardAmt);
		params.put("awardName", awardName);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		
		HashMap<String,Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				// The mapped LoanResultBean is stored without a null check, unlike getLoanInfo.
				LoanResultBean loanResultBean = gson.fromJson(dataJO.toString(), LoanResultBean.class);
				return loanResultBean;
			}
		});
		return resultMap;
	}
	
	/**
	 * 待还借款列表: queryType 1 the last 7 days, 2 the last month, 3 all
	 */
	public static HashMap<String, Object> getLoanList(String queryType) throws Exception {
		// queryType is sent unchanged; on success retResult is a List of RepaymentItemBean.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("queryType", queryType);
		String url = ApiUrls.loanListUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		return BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				// String.valueOf turns the loanList array into JSON text, or "null" when absent,
				// for JsonMapper. Arrays.asList wraps the mapped array in a fixed-size List: set
				// works, but add and remove throw UnsupportedOperationException.
				return Arrays.asList(new JsonMapper().fromJson(String.valueOf(dataJO.optJSONArray("loanList")), RepaymentItemBean[].class));
			}
		});
	}

	/**
	 * 交易记录: type "loan" the loans paid out, "repay" the repayments
	 */
	public static HashMap<String, Object> getTradeRecords(String type) throws Exception {
		// type is sent unchanged; no bean mapping is done for these records.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		String url = ApiUrls.tradeRecordsUrl;
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		return BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				// Returns the records JSONArray itself, or null when the key is missing or not an
				// array; callers read it with JSONArray accessors.
				return dataJO.optJSONArray("records");
			}
		});
	}

	/**
	 * 借款明细: what the loans owe (principal, interest, overdue interest, penalty) and the loans;
	 * retResult holds it under "overdueInfo"
	 */
	public static HashMap<String, Object> getOverdueInfo() throws Exception {
		// Sends an empty map rather than null.
		String url = ApiUrls.overdueInfoUrl;
		String response = HttpClient2.httpGet(url, new HashMap<String, String>());
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		return BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				// The nested overdueInfo object, or the text "null" when absent, is bound to
				// OverdueInfo and stored under the key overdueInfo.
				data.put("overdueInfo", new JsonMapper().fromJson(String.valueOf(dataJO.optJSONObject("overdueInfo")), OverdueInfo.class));
				return data;
			}
		});
	}

	/**
	 * 还款详情
	 */
	public static HashMap<String, Object> getRepaymentDetail(String loanSerialNo) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanSerialNo", loanSerialNo);
		// getBean performs the request and binds the whole data object to RepaymentBeanDetail.
		return getBean(ApiUrls.repaymentDetailUrl, params, RepaymentBeanDetail.class);
	}

	/**
	 * 提前还款试算: the principal and interest that the amount pays off
	 */
	public static HashMap<String, Object> calculateRepayment(String loanSerialNo, String amount) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanSerialNo", loanSerialNo);
		params.put("amount", amount);
		// Both values are sent as given; getBean binds the reply to RepaymentCalculateBean.
		return getBean(ApiUrls.calculateRepaymentUrl, params, RepaymentCalculateBean.class);
	}

	/**
	 * 还款: payType 1 the current period, 0 what is overdue, else the last calculated amount, else all
	 */
	public static HashMap<String, Object> repay(String loanSerialNo, String amount, String payType,
			String cardId, String password) throws Exception {
		// The key is fetched before any parameter is built, so a missing key returns the local
		// retCode "1" map without sending the repayment.
		final String encryptKey = getEncryptKey();
		if (encryptKey == null) {
			HashMap<String, Object> rMap = new HashMap<String, Object>();
			rMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			rMap.put("retCode", "1");
			return rMap;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loanSerialNo", loanSerialNo);
		params.put("cardNo", amount);
		params.put("payType", payType);
		params.put("cardId", cardId);
		// Encrypted inline as password followed by key, in the same way as the other password
		// calls.
		params.put("password", CryptoUtil.rsaEncrypt(password + encryptKey, true));
		return getBean(ApiUrls.repayUrl, params, RepaymentResultBean.class);
	}

	/**
	 * Shared path for replies carrying one object: one httpGet, a log line, then the whole data
	 * object bound to type. The value from fromJson is stored as is, with no null check.
	 */
	private static HashMap<String, Object> getBean(String url, HashMap<String, String> params, final Class<?> type)
			throws Exception {
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		return BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				return new JsonMapper().fromJson(dataJO.toString(), type);
			}
		});
	}

	/**
	 * 获取现金红包列表
	 */
	public static HashMap<String, Object> getRedPacketList(String type) throws Exception {
		
		// type is sent as status; on success retResult is a RedPacketInfos bound from the whole
		// data object.
		HashMap<String, String> params = new HashMap<String, String>();
		final String url = ApiUrls.myCashBonusUrl;
		params.put("status", type);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String, Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				RedPacketInfos redPacketInfos = gson.fromJson(dataJO.toString(), RedPacketInfos.class);
				return redPacketInfos;
			}
		});
		return resultMap;
	}
	
	/**
	 * 提现红包
	 */
	public static HashMap<String, Object> withdrawRedPackets(ArrayList<RedPacketInfo> list,
			String orgCode, String password)
			throws Exception {
		// Uses an ordered FormParams list instead of a HashMap because the same name repeats once
		// per packet, which a HashMap would collapse to one entry.
		final FormParams formParams = new FormParams();
		final String url = ApiUrls.withdrawMyCashBonusUrl;
		HashMap<String, Object> rMap = new HashMap<String, Object>();

		String encryptKey = getEncryptKey();
		// Without a key, nothing is sent and the local retCode "1" map is returned.
		if(encryptKey == null){
			rMap.put("retMsg", "\u52a0\u5bc6\u56e0\u5b50\u672a\u53d6\u5230");
			rMap.put("retCode", "1");
			return rMap;
		}
		password = CryptoUtil.rsaEncrypt(password + encryptKey, true);

		// Each packet adds three name/value pairs in fixed order: awardAmt[], awardNo[],
		// awardType[]. Two packets give six pairs before cardId and password; an empty list sends
		// only cardId and password.
		for (RedPacketInfo info : list) {
			// String.valueOf renders each value as text, giving "null" for a null object.
			String awardAmt = String.valueOf(info.getAwardAmt());
			formParams.add("awardAmt[]");
			formParams.add(awardAmt);
			String awardNo = String.valueOf(info.getAwardNo());
			formParams.add("awardNo[]");
			formParams.add(awardNo);
			String awardType = String.valueOf(info.getAwardType());
			formParams.add("awardType[]");
			formParams.add(awardType);
		}

		// The orgCode argument is sent under the name cardId.
		formParams.add("cardId");
		formParams.add(orgCode);
		formParams.add("password");
		formParams.add(password);

		// httpGetPairs takes the alternating name/value list, so order and repeated names reach
		// the request.
		String response = HttpClient2.httpGetPairs(url, formParams);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		// The whole data object becomes a RedPacketWithdraw, stored without a null check.
		HashMap<String,Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				RedPacketWithdraw redPacketWithdraw = gson.fromJson(dataJO.toString(), RedPacketWithdraw.class);
				return redPacketWithdraw;
			}
		});
		return resultMap;
	}
	
	/**
	 * 获取优惠券列表
	 */
	public static HashMap<String, Object> getCoupons(String type) throws Exception {
		// type is sent as status; the data object is bound to CouponInfos, the same bean type
		// getCouponsForLoan returns.
		HashMap<String, String> params = new HashMap<String, String>();
		final String url = ApiUrls.couponListUrl;
		params.put("status", type);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String,Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				CouponInfos couponInfos = gson.fromJson(dataJO.toString(), CouponInfos.class);
				return couponInfos;
			}
		});
		return resultMap;
	}
	
	/**
	 * 获取借款可用的优惠券
	 */
	public static HashMap<String, Object> getCouponsForLoan(String money, String loanCycle,
			String repaymentType, String productCode)
			throws Exception {
		// The loan terms are sent as sum, periods, repaymentType and productCode. Here the
		// repayment key is spelled repaymentType, unlike reyPaymentType in calculateLoan and
		// applyLoan.
		HashMap<String, String> params = new HashMap<String, String>();
		final String url = ApiUrls.loanCouponUrl;
		params.put("sum", money);
		params.put("periods", loanCycle);
		params.put("repaymentType", repaymentType);
		params.put("productCode", productCode);
		String response = HttpClient2.httpGet(url, params);
		LogUtil2.info(TAG, "url:" + url + ";response=" + response);
		HashMap<String,Object> resultMap = BankCardApi.parseResponseWith(response, new ResponseParser() {
			@Override
			public Object parse(JSONObject dataJO) {
				JsonMapper gson = new JsonMapper();
				CouponInfos couponInfos = gson.fromJson(dataJO.toString(), CouponInfos.class);
				return couponInfos;
			}
		});
		return resultMap;
	}
	
	/**
	 * Callback handed to parseResponseWith. parse receives the data object only when ret is "0"
	 * and data is object text, and its return value, null included, becomes retResult. Any
	 * RuntimeException it throws reaches the API method's caller.
	 */
	interface ResponseParser {
		public Object parse(JSONObject json);
	}
}
