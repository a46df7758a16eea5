/*
 * Screen of the loan application where the user fills in personal details: name, ID number, email,
 * education, marital and housing status, area and street address, plus optional extras edited on a
 * separate screen. On create it wires the views and starts request 100, whose response prefills
 * each field that is not empty and not the literal "null"; request 101 submits the form. Text
 * watchers keep the commit button enabled only while all eight required fields are non-empty, and
 * the click handler checks formats before it starts 101. Picker dialogs, the area picker and the
 * ID scan callback write back into the same text views. The optional values live in seven string
 * fields that are passed to and from the optional-info screen.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.ScanNameIdInfo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请-个人信息
 */
public class ApplyPersonalActivity extends BaseActivity
{
	/**
	 * One picker dialog shared by the education, marital and housing choices; a showing one is
	 * dismissed before a new one is built, and onDestroy closes it.
	 */
	private BankCardPickerDialog popupDialog;
	/**
	 * Created only after a submit whose response reports complete info; dismissed in onDestroy.
	 */
	private MessageDialog2 confirmDialog;

	private ImageView scanImage;

	private LinearLayout nameLayout;
	private TextView nameText;

	private LinearLayout idLayout;
	private TextView idText;

	private LinearLayout emailLayout;
	private ZlEditText emailEdit;

	private LinearLayout educationLayout;
	private TextView educationText;

	private LinearLayout maritalStatusLayout;
	private TextView maritalStatusText;

	private LinearLayout housingStatusLayout;
	private TextView housingStatusText;

	private RelativeLayout areaLayout;
	private TextView areaTitleText;
	private TextView areaText;
	private RelativeLayout detailAddressLayout;
	private TextView detailAddressText;
	private ZlEditText detailAddressEdit;

	// 选填
	private TextView optionalInfoText;
	/**
	 * The optional values start as empty strings, not null. Request 100 fills them, and
	 * onActivityResult replaces all seven together.
	 */
	private String graduationYear = "";// 毕业学年
	private String creditCard = "";// 是否持有信用卡
	private String creditCardLimit = "";// 信用卡最大额度
	private String housingLoan = "";// 是否有房贷
	private String cardLoan = "";// 是否有卡贷
	private String homePhone = "";// 家庭电话
	private String qq = "";// qq号码

	private Button commitButton;

	/**
	 * Holds the last scan object delivered under code 401; code 402 copies its name and ID number
	 * into the text views. It starts as an empty instance, so a 402 that arrives before any 401
	 * still has an object to read.
	 */
	ScanNameIdInfo scanInfo = new ScanNameIdInfo();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("个人信息");
		setContentView(R.layout.activity_apply_person);

		scanImage = (ImageView) findViewById(R.id.apply_person_id_scan_image);

		nameLayout = (LinearLayout) findViewById(R.id.apply_person_name_layout);
		nameText = (TextView) findViewById(R.id.apply_person_name_text);

		idLayout = (LinearLayout) findViewById(R.id.apply_person_id_layout);
		idText = (TextView) findViewById(R.id.apply_person_id_text);

		emailLayout = (LinearLayout) findViewById(R.id.apply_person_email_layout);
		emailEdit = (ZlEditText) findViewById(R.id.apply_person_email_edit);

		educationLayout = (LinearLayout) findViewById(R.id.apply_person_education_layout);
		educationText = (TextView) findViewById(R.id.apply_person_education_text);

		maritalStatusLayout = (LinearLayout) findViewById(R.id.apply_person_marital_status_layout);
		maritalStatusText = (TextView) findViewById(R.id.apply_person_marital_status_text);

		housingStatusLayout = (LinearLayout) findViewById(R.id.apply_person_housing_status_layout);
		housingStatusText = (TextView) findViewById(R.id.apply_person_housing_status_text);

		areaLayout = (RelativeLayout) findViewById(R.id.apply_person_area_layout);
		areaTitleText = (TextView) findViewById(R.id.apply_person_area_title_text);
		areaText = (TextView) findViewById(R.id.apply_person_area_text);
		detailAddressLayout = (RelativeLayout) findViewById(R.id.apply_person_detail_address_layout);
		detailAddressText = (TextView) findViewById(R.id.apply_person_detail_address_text);
		detailAddressEdit = (ZlEditText) findViewById(R.id.apply_person_detail_address_edit);

		// 选填
		optionalInfoText = (TextView) findViewById(R.id.apply_person_optional_info_text);

		commitButton = (Button) findViewById(R.id.apply_person_commit_button);

		// 添加监听信息是否为空，以更新完成按钮可点状态
		nameText.addTextChangedListener(textWatcher);
		idText.addTextChangedListener(textWatcher);
		// The custom edit widgets expose an inner EditText, and the watcher is attached to it so
		// that typed text triggers the button update.
		emailEdit.editText.addTextChangedListener(textWatcher);
		educationText.addTextChangedListener(textWatcher);
		maritalStatusText.addTextChangedListener(textWatcher);
		housingStatusText.addTextChangedListener(textWatcher);
		areaText.addTextChangedListener(textWatcher);
		detailAddressEdit.editText.addTextChangedListener(textWatcher);

		// 设置监听
		commitButton.setOnClickListener(this);
		scanImage.setOnClickListener(this);
		educationText.setOnClickListener(this);
		maritalStatusText.setOnClickListener(this);
		housingStatusText.setOnClickListener(this);
		areaText.setOnClickListener(this);
		optionalInfoText.setOnClickListener(this);

		// Runs once before any text changes, so the button starts disabled while the fields are
		// blank.
		updateCommitState();

		// 请求个人信息数据
		super.showProgress("请稍等...");
		// Id 100 selects the fetch branch of requestData and the prefill branch of onSuccess.
		AppConfig.getInstance().executor.execute(new TaskRequest(100, false));

		// 监听身份证扫描结果
		dataCallback.register(401);
		// Both codes are needed: 401 delivers the scan object and 402 triggers copying it into
		// name and ID.
		dataCallback.register(402);

		// 埋点-进入个人信息
		StatTracker.trackEvent(this, "apply_personalInfo", "申请-进入个人信息");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (popupDialog != null && popupDialog.isShowing())
		{
			popupDialog.dismiss();
			popupDialog = null;
		}
		if (confirmDialog != null && confirmDialog.isShowing())
		{
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		// Releases the scan callback registrations made in onCreate.
		dataCallback.release();
	}

	@Override
	protected final HashMap<String, Object> requestData(int reqId) throws Exception
	{
		// Ids other than 100 and 101 yield null.
		if (100 == reqId)
		{
			// 请求个人信息数据
			return BankCardApi.fetchProtocolInfo();
		}
		else if (101 == reqId)
		{
			// 提交个人信息
			// 埋点-提交个人信息
			StatTracker.trackEvent(this, "apply_personalInfo_submit", "申请-提交个人信息");
			// 区域id赋值，为空时使用默认值
			String areaIdStr = TextUtils.isEmpty((String) areaText.getTag()) ? "440300" : (String) areaText.getTag();
			// 详细住址为必输字段，需进行非空判断
			String detailAddressStr = TextUtils.isEmpty(detailAddressEdit.getValue()) ? "" : detailAddressEdit.getValue();
			// The area id is the tag set by AreaSelectListener or by the prefill; without one, a
			// fixed default id is sent.
			return BankCardApi.submitUserFixInfo(nameText.getText().toString(), idText.getText().toString(), UserSession.getInstance().userId,
					emailEdit.getValue(), educationText.getText().toString(), maritalStatusText.getText().toString(), housingStatusText.getText()
							.toString(), areaIdStr, detailAddressStr, graduationYear, creditCard, creditCardLimit, housingLoan, cardLoan, homePhone, qq);
		}
		return null;
	}

	@Override
	protected final void onSuccess(int reqId, Object rspObj)
	{
		switch (reqId)
		{
		// 数据返回
			case 100:
				try
				{
					// The response holds two nested JSON strings, userInfo and fixInfo, which are
					// parsed again below. A missing key gives an empty string from optString, and
					// parsing that empty string throws JSONException, which ends the prefill.
					JSONObject jsonObject = new JSONObject((String) rspObj);
					String userInfoStr = jsonObject.optString("userInfo");
					String fixInfoStr = jsonObject.optString("fixInfo");

					JSONObject userInfoObj = new JSONObject(userInfoStr);
					String realName = userInfoObj.optString("realName");
					String idNo = userInfoObj.optString("idNo");
					userInfoObj.optString("mobile");
					String email = userInfoObj.optString("email");
					String education = userInfoObj.optString("education");
					String isMarried = userInfoObj.optString("isMarried");
					String houseStatus = userInfoObj.optString("houseStatus");
					String houseProvince = userInfoObj.optString("houseProvince");
					String houseCity = userInfoObj.optString("houseCity");
					String houseArea = userInfoObj.optString("houseArea");
					String houseAreaId = userInfoObj.optString("houseAreaId");
					// 为空或null，不做处理
					if (!TextUtils.isEmpty(houseStatus) && !houseStatus.equals("null"))
					{
						housingStatusText.setText(houseStatus);
					}
					// 区域字段，为空或null，都不做处理
					StringBuilder areaNameBuilder = new StringBuilder();
					// Example: province "X", city "null" and an empty area give "X". If all three
					// are empty or "null", the builder stays empty and the area text is left as it
					// is.
					areaNameBuilder
							.append(!TextUtils.isEmpty(houseProvince) && !"null".equals(houseProvince) ? houseProvince : "")
							.append(!TextUtils.isEmpty(houseCity) && !"null".equals(houseCity) ? houseCity : "")
							.append(!TextUtils.isEmpty(houseArea) && !"null".equals(houseArea) ? houseArea : "");
					if (!TextUtils.isEmpty(areaNameBuilder))
					{
						areaText.setText(areaNameBuilder);
					}
					// The tag carries the id that request 101 submits, kept separate from the
					// displayed name.
					if (!TextUtils.isEmpty(houseAreaId) && !houseAreaId.equals("null"))
					{
						areaText.setTag(houseAreaId);
					}
					// The address is read three times through optString rather than stored in a
					// local, but it gets the same empty and "null" check as the other fields.
					if (!TextUtils.isEmpty(userInfoObj.optString("houseAddress")) && !userInfoObj.optString("houseAddress").equals("null"))
					{
						detailAddressEdit.setText(userInfoObj.optString("houseAddress"));
					}

					if (!TextUtils.isEmpty(realName) && !realName.equals("null"))
					{
						nameText.setText(realName);
					}
					// 身份证为必填字段
					if (!TextUtils.isEmpty(idNo) && !idNo.equals("null"))
					{
						idText.setText(idNo);
					}
					if (!TextUtils.isEmpty(email) && !email.equals("null"))
					{
						emailEdit.setText(email);
					}
					if (!TextUtils.isEmpty(education) && !education.equals("null"))
					{
						educationText.setText(education);
					}
					if (!TextUtils.isEmpty(isMarried) && !isMarried.equals("null"))
					{
						maritalStatusText.setText(isMarried);
					}

					// 选填信息数据(选填数据，为空或者null都不赋值)
					JSONObject fixInfoObj = new JSONObject(fixInfoStr);
					// If fixInfo fails to parse, the user fields above are already set but the
					// optional fields stay unchanged, because the catch ends the whole case.
					String graduateYear = fixInfoObj.optString("graduateYear");
					String isCreditCard = fixInfoObj.optString("isCreditCard");
					String creditLimit = fixInfoObj.optString("creditCardLimit");
					String isHouseLoan = fixInfoObj.optString("isHouseLoan");
					String isCarLoan = fixInfoObj.optString("isCarLoan");
					String houseTel = fixInfoObj.optString("houseTel");
					String qqStr = fixInfoObj.optString("qq");

					if (!TextUtils.isEmpty(graduateYear) && !graduateYear.equals("null"))
					{
						graduationYear = graduateYear;
					}
					if (!TextUtils.isEmpty(isCreditCard) && !isCreditCard.equals("null"))
					{
						creditCard = isCreditCard;
					}
					if (!TextUtils.isEmpty(creditLimit) && !creditLimit.equals("null"))
					{
						creditCardLimit = creditLimit;
					}
					if (!TextUtils.isEmpty(isHouseLoan) && !isHouseLoan.equals("null"))
					{
						housingLoan = isHouseLoan;
					}
					if (!TextUtils.isEmpty(isCarLoan) && !isCarLoan.equals("null"))
					{
						cardLoan = isCarLoan;
					}
					if (!TextUtils.isEmpty(houseTel) && !houseTel.equals("null"))
					{
						homePhone = houseTel;
					}
					if (!TextUtils.isEmpty(qqStr) && !qqStr.equals("null"))
					{
						qq = qqStr;
					}
				}
				catch (JSONException e)
				{
					// On malformed data the screen keeps whatever was filled before the failure,
					// and no message is shown.
					e.printStackTrace();
				}
				break;
			// 提交成功
			case 101:
				// Event 301 is posted before parsing, so listeners are notified of the submit even
				// when the response cannot be parsed.
				EventBus.getInstance().post(301);
				// 根据个人资料是否全部填写完整，跳转下一个页面
				try
				{
					JSONObject jsonObject = new JSONObject((String) rspObj);
					String infoFull = jsonObject.optString("infoFull");
					// Only the exact string "1" counts as complete. Anything else, including a
					// missing key, sends the user back to ApplyMainActivity.
					if ("1".equals(infoFull))
					{
						// infoFull="1"，即完整，确认是否提交
						if (!destroyed)
						{
							// Guarded by destroyed, so no dialog is built for a window that has
							// already been torn down.
							confirmDialog = new MessageDialog2(ApplyPersonalActivity.this, 2);
							confirmDialog.title = "温馨提示";
							confirmDialog.message = "申请基本信息已填写完毕，请确认是否提交？";
							confirmDialog.confirmText = "是";
							confirmDialog.confirmListener = new ConfirmYesListener(ApplyPersonalActivity.this);
							confirmDialog.cancelText = "否";
							confirmDialog.cancelListener = new ConfirmNoListener(ApplyPersonalActivity.this);
							confirmDialog.show();
						}
					}
					else
					{
						// infoFull不为"1"，即不完整(返回申请主页面)
						startActivity(new Intent(ApplyPersonalActivity.this, ApplyMainActivity.class));
						finish();
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onClickAntiFrequent(View v)
	{
		// 提交资料
		if (v == commitButton)
		{
			// The checks run in order and only the first one that fails shows a toast; request 101
			// starts only when all of them pass. Names shorter than two characters are rejected.
			if (nameText.getText().length() < 2)
			{
				LinkedHashSetFactory.showToast(activity, "请输入真实姓名");
			}
			else if (!CryptoUtil.isValidIdNumber(idText.getText().toString()))
			{
				LinkedHashSetFactory.showToast(activity, "请输入正确的身份证号");
			}
			else if (!checkEmail(emailEdit.getValue()))
			{
				LinkedHashSetFactory.showToast(activity, "邮箱格式错误，请重新输入");
			}
			else if (TextUtils.isEmpty(areaText.getText()) || TextUtils.isEmpty(detailAddressEdit.getValue())
					|| detailAddressEdit.getValue().length() < 2 || detailAddressEdit.getValue().length() > 60)
			{
				// An area must be chosen, and the address must be 2 to 60 characters long
				// inclusive.
				LinkedHashSetFactory.showToast(activity, "请输入正确的住房地址");
			}
			else
			{
				super.showProgress("请稍等...");
				// Id 101 routes to the submit branch of requestData and of onSuccess.
				AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
			}
		}
		// 扫描身份证
		else if (v == scanImage)
		{
			String scanClassName = DiyScanActivity.class.getName();
			// The scan result comes back through dataCallback under codes 401 and 402.
			SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_DIY, scanClassName);
		}
		// 学历
		else if (v == educationText)
		{
			// The chosen option becomes both the displayed text and the tag; the displayed text is
			// what gets submitted.
			ArrayList<String> options = new ArrayList<String>();
			options.add("博士及以上");
			options.add("硕士");
			options.add("本科");
			options.add("大专");
			options.add("高中/中专");
			options.add("初中及以下");
			showOptions(educationText, options);
		}
		// 婚姻状况
		else if (v == maritalStatusText)
		{
			ArrayList<String> options = new ArrayList<String>();
			options.add("未婚");
			options.add("已婚");
			options.add("离异");
			options.add("丧偶");
			showOptions(maritalStatusText, options);
		}
		// 住房状况
		else if (v == housingStatusText)
		{
			// Builds its picker inline rather than through showOptions, but with the same dismiss,
			// adapter and listener steps.
			final TextView textView = housingStatusText;
			ArrayList<String> options = new ArrayList<String>();
			options.add("租房");
			options.add("集体宿舍");
			options.add("与亲戚合住");
			options.add("居住地有房有房贷");
			options.add("居住地有房无房贷");
			if (popupDialog != null && popupDialog.isShowing())
			{
				popupDialog.dismiss();
			}
			OptionAdapter adapter = new OptionAdapter(this, options);
			popupDialog = new BankCardPickerDialog(this, adapter, new OptionSelectListener(this, options, textView));
			popupDialog.show();
		}
		// 所在地区
		else if (v == areaText)
		{
			final TextView textView = areaText;
			DiskCache.getInstance();
			ResourceCache resCache = new ResourceCache(String.valueOf((Object) null) + "/cache");

			// When a cached address data file exists, the picker gets its path; otherwise it gets
			// null.
			AreaPicker areaPicker;
			// 缓存是否有数据
			if (resCache.hasCachedFile(ApiUrls.addressDataUrl))
			{
				// 有缓存数据
				String cacheFileUrl = DiskCache.getInstance().getCachedFilePath(ApiUrls.addressDataUrl);
				areaPicker = new AreaPicker(this, cacheFileUrl);
			}
			else
			{
				// 无缓存
				areaPicker = new AreaPicker(this, null);
			}

			// 地址picker，选择地区监听
			areaPicker.pickListener = new AreaSelectListener(this, textView);
			// The listener writes the joined area name into areaText and the id of the lowest
			// chosen level into its tag.
			areaPicker.show();
		}
		// 完善信息
		else if (v == optionalInfoText)
		{
			// Sends the seven optional values out. The results come back under request code 1,
			// with the same key names plus a "Return" suffix.
			Intent intent = new Intent(this, ApplyPersonOptionalActivity.class);
			intent.putExtra("graduationYear", graduationYear);
			intent.putExtra("creditCard", creditCard);
			intent.putExtra("creditCardLimit", creditCardLimit);
			intent.putExtra("housingLoan", housingLoan);
			intent.putExtra("cardLoan", cardLoan);
			intent.putExtra("homePhone", homePhone);
			intent.putExtra("qq", qq);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 校验邮箱格式：只含一个@，且@后的域名至少含一个点
	 */
	private static boolean checkEmail(String addrss)
	{
		String[] emailParts = addrss.split("@");
		return 2 == emailParts.length && emailParts[1].split("\\.").length >= 2;
	}

	// 完善信息数据返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 1 with RESULT_OK and non-null data replaces the values. All seven are
		// overwritten together, so a key missing from the result sets that field to null through
		// getStringExtra.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
		{
			graduationYear = data.getStringExtra("graduationYearReturn");
			creditCard = data.getStringExtra("creditCardReturn");
			creditCardLimit = data.getStringExtra("creditCardLimitReturn");
			housingLoan = data.getStringExtra("housingLoanReturn");
			cardLoan = data.getStringExtra("cardLoanReturn");
			homePhone = data.getStringExtra("homePhoneReturn");
			qq = data.getStringExtra("qqReturn");
		}
	}

	/**
	 * 选择器弹出(有数据选择，与adapter和option监听方法相关联)
	 * <ul>
	 * <li>学历</li>
	 * <li>婚姻状况</li>
	 * </ul>
	 * 
	 * @param whatTitleText
	 *            显示选中项的文本框
	 * @param options
	 *            选项信息
	 */
	private void showOptions(TextView whatTitleText, ArrayList<String> options)
	{
		// create picker
		if (popupDialog != null && popupDialog.isShowing())
		{
			popupDialog.dismiss();
		}
		// An empty list shows a toast and leaves no picker open, since any previous picker was
		// already dismissed above.
		if (options.size() == 0)
		{
			LinkedHashSetFactory.showToast(activity, "无法获取信息");
			return;
		}

		// 显示数据内容
		OptionAdapter adapter = new OptionAdapter(this, options);
		// 选项监听
		OptionSelectListener optionPickListener = new OptionSelectListener(this, options, whatTitleText);
		// The listener holds the same list as the adapter, so a selected index maps to the row
		// text that was shown.
		popupDialog = new BankCardPickerDialog(this, adapter, optionPickListener);
		// 显示
		popupDialog.show();
	}

	/**
	 * 是否能提交信息的监听(输入框内容改变时，就更新提交按钮状态)
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public final void afterTextChanged(Editable s)
		{
			// Checks all the required fields again on every change, not just the one edited.
			updateCommitState();
		}
	};

	/**
	 * 更新提交按钮状态
	 */
	private void updateCommitState()
	{
		// 必选信息不能为空
		if (TextUtils.isEmpty(nameText.getText()) || TextUtils.isEmpty(idText.getText()) || TextUtils.isEmpty(emailEdit.getValue())
				|| TextUtils.isEmpty(educationText.getText()) || TextUtils.isEmpty(maritalStatusText.getText())
				|| TextUtils.isEmpty(housingStatusText.getText()) || TextUtils.isEmpty(areaText.getText())
				|| TextUtils.isEmpty(detailAddressEdit.getValue()))
		{
			// Only emptiness is checked here; the format rules are enforced when the button is
			// clicked.
			commitButton.setEnabled(false);
		}
		else
		{
			commitButton.setEnabled(true);
		}
	}

	/**
	 * 身份证扫描结果回调
	 */
	private DataCallback dataCallback = new DataCallback()
	{
		@Override
		public final void onSuccess(int code, Object object)
		{
			// 若ScanNameIdInfo对象不为空，则赋值
			// 记录姓名扫描结果
			if (code == 401)
			{
				if (object != null)
				{
					// A non-null result replaces scanInfo; a null result keeps the previous one.
					scanInfo = (ScanNameIdInfo) object;
				}
			}
			// 记录身份证扫描结果
			else if (code == 402)
			{
				if (scanInfo != null)
				{
					// Setting these texts fires the text watchers, which refresh the commit
					// button.
					nameText.setText(scanInfo.getName());
					idText.setText(scanInfo.getIdNum());
				}
			}
		}
	};

	@Override
	public final String getPageName()
	{
		// Returns a fixed string rather than one derived from the class, so renaming the class
		// leaves the page name unchanged.
		return "ApplyPersonalActivity";
	}
}
