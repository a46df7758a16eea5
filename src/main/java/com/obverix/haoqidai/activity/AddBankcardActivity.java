/*
 * Collects a bank card number, issuing bank, phone number and SMS verification code, and binds the
 * card once the agreement box is ticked. Each user action or background lookup starts a
 * RequestThread with a numeric code. The same code comes back as pollingCount in requestData,
 * which builds the API parameters, and in onRequestSuccess, which applies the response to the
 * views. The bank list, agreement list and a single dialog slot are shared across these callbacks.
 * Typing the card number also triggers a lookup of the bank by its first seven digits.
 */
package com.obverix.haoqidai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import support.AgreementDialog;
import support.AntiFrequentClickListener;
import support.ApiParams;
import support.BankCardScanResult;
import support.BankPickerAdapter;
import support.BankPickerDialog;
import support.ButtonCountdownTimer;
import support.CardScanner;
import support.DataCache;
import support.ToastUtil;
import support.UserManager;

import org.json.JSONException;

/*
 * 添加银行卡
 */
public class AddBankcardActivity extends BaseNetActivity {
	private TextView idNameText;
	private TextView idNoText;
	ZlEditText bankcardNoEdit;
	TextView bankNameText;
	ZlEditText phoneNoEdit;
	private Button getIdentifyCodeBtn;
	ZlEditText identifyCodeEdit;
	CheckBox agreementCheckBox;
	private TextView serviceAgreements;
	private ImageView scanCardNoBtn;//扫描银行卡号按钮
	Button addBtn;
	
	/**
	 * Holds either the bank picker or the agreement dialog; each show method dismisses whatever is
	 * showing here first, so only one is ever open.
	 */
	private Dialog dialog = null;
	/**
	 * Mutated in place with clear and addAll, never reassigned, because the lazily created picker
	 * adapter reads this same list on every getCount and getItemText.
	 */
	private ArrayList<BankBean> bankList = new ArrayList<>(); // 银行列表
	private ArrayList<Agreement> agreements = new ArrayList<>(); // 协议列表
	private BankPickerAdapter bankPickerAdapter;
	
	private final static int REQ_SCAN = 2;//扫描银行卡时的request code
	
	/**
	 * Created and registered only after the first successful code send; onDestroy unregisters it
	 * only if it exists.
	 */
	private MySMSMonitor smsMonitor;
	
	private View agreementCheckLayout;

	/**
	 * Each branch except scanning starts a RequestThread; the foreground requests pass false and
	 * show a loading message first.
	 */
	@Override
	public void onClickAntiFrequent(View v) {
		if (v == getIdentifyCodeBtn) {
			String phoneNo = phoneNoEdit.getUnformattedText();
			// Accepts exactly 11 digits starting with 1 followed by 3, 4, 5, 7 or 8, e.g.
			// 13812345678; anything else stops here with a toast and no request.
			if (phoneNo == null || !phoneNo.matches("1[34578][0-9]{9}")) {
				String prompt = getString(R.string.verify_mobile_no_failed);
				if (prompt != null)
					ToastUtil.show(currentContext, prompt);
				return;
			}
			showLoading("请稍等...");
			// 开一个线程，处理流程见requestData()
			MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
		} else if (v == addBtn) {
			String phoneNo = phoneNoEdit.getUnformattedText();
			if (phoneNo == null || !phoneNo.matches("1[34578][0-9]{9}")) {
				String prompt = getString(R.string.verify_mobile_no_failed);
				if (prompt != null)
					ToastUtil.show(currentContext, prompt);
				return;
			}
			showLoading("请稍等...");
			// 开一个线程，处理流程见requestData()
			MyApplication.getInstance().threadPool.execute(new RequestThread(103, false));
		} else if (v == serviceAgreements) {
			// Agreements are fetched only on the first click; later clicks reuse the cached list
			// unless it came back empty.
			if (agreements.size() > 0) {
				showAgreementDialog();
				return;
			}
			showLoading("请稍等...");
			// 开一个线程，处理流程见requestData()
			MyApplication.getInstance().threadPool.execute(new RequestThread(106, false));
		} else if (v == bankNameText) {
			// Opens the picker straight away when the list was filled from cache or by the startup
			// request 105; otherwise fetches it, and success for 102 opens the picker.
			if (bankList == null || bankList.size() == 0) {
				showLoading("请稍等...");
				// 开一个线程，处理流程见requestData()
				MyApplication.getInstance().threadPool.execute(new RequestThread(102, false));
			} else showBankPicker();
		} else if (v == scanCardNoBtn) {
            CardScanner.startScan(this, CardScanner.ScanType.SCAN_TYPE_BANK, null);
		}
	}

	/**
	 * Only a result with REQ_SCAN and RESULT_OK is handled; the card number is copied only when
	 * result_status is 11 and the extra holds a BankCardScanResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_SCAN && resultCode == RESULT_OK) {//当以扫描银行卡的方式进入证件扫描页面时，识别后会将结果返回
			if (data != null) {
				int status = data.getIntExtra("result_status", 2);
				if (status == 11) {
					BankCardScanResult result = (BankCardScanResult)data.getSerializableExtra("reuslt_Serializable_bean");
					if (result != null) {
						String cardNo = result.cardNumber;
						bankcardNoEdit.setText(cardNo);
					}
				}
			}
		}
	}
	// 选择发卡行
	private void showBankPicker() {
		// The adapter is built once and its overrides read bankList live, so a refreshed list
		// shows without replacing the adapter.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		
		if (bankPickerAdapter == null) {
			bankPickerAdapter = new BankPickerAdapter(this) {
				
				@Override
				public int getCount() {
					return bankList.size();
				}
				
				@Override
				protected CharSequence getItemText(int index) {
					return bankList.get(index).getBankOrgName();
				}
			};
		}
		dialog = new BankPickerDialog(this, bankPickerAdapter, new BankPickerDialog.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int position) {
            	// The BankBean is kept as the view's tag because requestData for code 103 reads
            	// the bank code and name back from it.
            	BankBean bankBean = bankList.get(position);
                bankNameText.setText(bankBean.getBankOrgName());
                bankNameText.setTag(bankBean);
            }
        });
        dialog.show();
	}

	/**
	 * Listeners are attached after all views are looked up, because the watchers read several
	 * fields at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bankcard);
		setTitle("添加银行卡");
		
		idNameText = (TextView) findViewById(R.id.idNameText);
		idNoText = (TextView) findViewById(R.id.idNoText);
		bankcardNoEdit = (ZlEditText) findViewById(R.id.bankcardNoEdit);
		bankNameText = (TextView) findViewById(R.id.bankNameText);
		phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
		getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
		identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
		agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
		serviceAgreements = (TextView) findViewById(R.id.serviceAgreements);
		scanCardNoBtn = (ImageView) findViewById(R.id.scanCardNoBtn);
		addBtn = (Button) findViewById(R.id.addBtn);
		agreementCheckLayout = findViewById(R.id.agreementCheckLayout);
		agreementCheckLayout.setOnClickListener(new AntiFrequentClickListener() {
			@Override
			public void onClickAntiFrequent(View v) {
				agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
			}
		});
		// 显示姓名时，第一个字用*代替
		String userName = null;
		if (UserManager.getInstance().userInfo != null)
			userName = UserManager.getInstance().userInfo.getRealName();
		// Replaces only the first character, so a two-character name becomes "*" plus its second
		// character; a one-character name is shown unmasked and a null name sets null text.
		if (userName != null && userName.length() > 1)
			userName = "*" + userName.substring(1);
		idNameText.setText(userName);
		// 银行卡号，手机号设置输入格式
		bankcardNoEdit.setFormatPattern(24, new int[] {4});
		// The phone grouping 3+4+4 adds up to the 11-digit length.
		phoneNoEdit.setFormatPattern(11, new int[] {3, 4, 4});
		// 按钮单击事件
		getIdentifyCodeBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		serviceAgreements.setOnClickListener(this);
		bankNameText.setOnClickListener(this);
		scanCardNoBtn.setOnClickListener(this);
		// 输入框文字改变事件
		addBtn.setEnabled(false);
		// Enables the add button only when card number, bank name, phone and code are all
		// non-empty and the box is ticked. The same rule is repeated in the checkbox listener, so
		// the two must be changed together.
		TextWatcher inputWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (bankcardNoEdit.getUnformattedText().length() > 0 && bankNameText.getText().length() > 0 &&
						phoneNoEdit.getUnformattedText().length() > 0 && identifyCodeEdit.getUnformattedText().length() > 0 &&
						agreementCheckBox.isChecked())
					addBtn.setEnabled(true);
				else
					addBtn.setEnabled(false);
			}
		};
		// bankNameText is watched as well, so choosing a bank from the picker or from the BIN
		// lookup re-evaluates the button.
		bankcardNoEdit.input.addTextChangedListener(inputWatcher);
		bankNameText.addTextChangedListener(inputWatcher);
		phoneNoEdit.input.addTextChangedListener(inputWatcher);
		identifyCodeEdit.input.addTextChangedListener(inputWatcher);
		TextWatcher binWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String cardNo = bankcardNoEdit.getValue();
				// The lookup runs only when at least seven characters are present and the
				// seven-digit prefix differs from the last one requested. For example, typing
				// 6222021 starts one lookup, and typing an eighth digit does not start another.
				if (cardNo.length() < 7 || cardNo.substring(0, 7).equals(lastBinPrefix))
					return;
				MyApplication.getInstance().threadPool.execute(new RequestThread(104, true));
			}
		};
		bankcardNoEdit.input.addTextChangedListener(binWatcher);
		// 选择“我已阅读并同意”
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Needed because ticking the box changes no text, so the text watcher would not fire.
			// The agreementCheckLayout click also reaches here by toggling the box.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (bankcardNoEdit.getUnformattedText().length() > 0 && bankNameText.getText().length() > 0 &&
						phoneNoEdit.getUnformattedText().length() > 0 && identifyCodeEdit.getUnformattedText().length() > 0 &&
						agreementCheckBox.isChecked())
					addBtn.setEnabled(true);
				else
					addBtn.setEnabled(false);
			}
		});
		
		// 加载银行列表
		List<BankBean> list = (List<BankBean>) DataCache.getInstance().cacheMap.get(1002);
		// The bank list is taken from the shared cache under key 1002 when present; otherwise
		// request 105 loads it silently in the background.
		if (list != null)
			bankList.addAll(list);
		else {// 申请银行数据
			MyApplication.getInstance().threadPool.execute(new RequestThread(105, true));
		}
	}
	/**
	 * Set in requestData for code 104 and compared in the card-number watcher to suppress repeat
	 * lookups for the same prefix.
	 */
	String lastBinPrefix;
	/**
	 * Maps each request code to its API parameters; a code that matches no branch, or a 104 whose
	 * card number has fewer than seven digits, yields an empty map.
	 */
	@Override
	protected HashMap<String, Object> requestData(int pollingCount) throws JSONException {
		if (pollingCount == 101) { // 获取验证码
			return ApiParams.sendIdentifyCode(phoneNoEdit.getUnformattedText(), "103");
		} else if (pollingCount == 102 || pollingCount == 105) { // 获取银行列表，105是为初始化资源获取银行列表
			return ApiParams.getBankList("2");
		} else if (pollingCount == 103) { // 绑定银行卡
			// Relies on a bank having been chosen, which the add-button rule enforces through the
			// non-empty bank name.
			BankBean bankBean = (BankBean) bankNameText.getTag();
			return ApiParams.bindBankcard(bankcardNoEdit.getUnformattedText(), phoneNoEdit.getUnformattedText(),
					identifyCodeEdit.getUnformattedText(), bankBean.getBankOrgCode(), bankBean.getBankOrgName());
		} else if (pollingCount == 106) { // 获取协议列表
			return ApiParams.getAgreements("3");
		} else if(pollingCount == 104){//根据卡号获取银行，卡bin
			String cardNo = bankcardNoEdit.getUnformattedText();
			if(cardNo.length() >= 7){
				lastBinPrefix = cardNo.substring(0, 7);
				return ApiParams.getBankByBin(lastBinPrefix);
			}
		}
		return new HashMap<String, Object>();
	}

	/**
	 * The response object is cast according to the code: a bank list for 102 and 105, a
	 * BankCardBean for 103, an agreement collection for 106, and a BankBean for 104.
	 */
	@Override
	public void onRequestSuccess(int pollingCount, Object responseObject) {
		if (pollingCount == 101) { // 获取验证码
			ToastUtil.show(currentContext, 1, "发送成功");
			// 启动倒计时
			ButtonCountdownTimer timer = new ButtonCountdownTimer(getIdentifyCodeBtn);
			timer.start();
			// 设置短信获取正确短信验证码
			if (smsMonitor == null) {
				smsMonitor = new MySMSMonitor();
				// The weak reference lets the receiver fill the code field without holding the
				// input view alive.
				smsMonitor.editTextRef = new WeakReference<LargeHintDividerEditText>(identifyCodeEdit.input);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsMonitor, filter);
			}
		} else if (pollingCount == 102) { // 获取银行列表
			ArrayList<BankBean> list = (ArrayList<BankBean>) responseObject;
			bankList.clear();
			bankList.addAll(list);
			if (bankPickerAdapter != null)
				bankPickerAdapter.notifyDataChanged();
			// 缓存银行列表
			DataCache.getInstance().cacheMap.put(1002, list);
			// Code 102 comes from a user click, so the picker opens; code 105 below only stores
			// the list.
			showBankPicker();
		} else if (pollingCount == 103) { // 绑定银行卡
			// The new card is returned to the caller under the extra "bankcard" before the
			// activity finishes.
			Intent intent = new Intent();
			intent.putExtra("bankcard", (BankCardBean) responseObject);
			setResult(RESULT_OK, intent);
			ToastUtil.show(currentContext, 1, "添加成功");
			finish();
		} else if (pollingCount == 105) { // 为初始化资源获取银行列表
			ArrayList<BankBean> list = (ArrayList<BankBean>) responseObject;
			bankList.clear();
			bankList.addAll(list);
			if (bankPickerAdapter != null)
				bankPickerAdapter.notifyDataChanged();
			// 缓存银行列表
			DataCache.getInstance().cacheMap.put(1002, list);
		} else if (pollingCount == 106) { // 获取协议列表
			agreements.clear();
			agreements.addAll((Collection<? extends Agreement>) responseObject);
			showAgreementDialog();
		} else if(pollingCount == 104){//根据卡号查询银行
			// Setting both text and tag matches a manual pick, so the bind request 103 sees the
			// looked-up bank.
			BankBean bankBean = (BankBean)responseObject;
			bankNameText.setText(bankBean.getBankOrgName());
			bankNameText.setTag(bankBean);
		}
	}
	
	// 显示协议对话框
	private void showAgreementDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		
		// The dialog receives the current bank name and unformatted card number along with the
		// agreement list.
		dialog = new AgreementDialog(this, bankNameText.getText().toString(), bankcardNoEdit.getUnformattedText(), agreements);
		dialog.show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here, and the field is cleared so it cannot be unregistered
		// twice.
		if(smsMonitor != null){
			unregisterReceiver(smsMonitor);
			smsMonitor = null;
		}
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
