/*
 * Runs a five-step wizard that sets or resets the trade password: SMS check of the account phone,
 * real-name check, bank card binding, new password entry, then a result screen. Each submit or
 * send button validates input on the UI thread, shows a loading message and queues a RequestThread
 * carrying one of the request constants. The overridden requestData and onRequestSuccess branch on
 * those same constants, and a step's success handler is what reveals the next step view. Shared
 * state includes the bank list (seeded from DataCache), the selected BankBean kept as the bank
 * name view's tag, the last card prefix sent for lookup, and one lazily registered SMS receiver
 * that onDestroy releases.
 */
package com.obverix.haoqidai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import support.ApiParams;
import support.BankListAdapter;
import support.BankListDialog;
import support.ButtonCountdownTimer;
import support.CryptoUtil;
import support.DataCache;
import support.ResultBean;
import support.ScanUtil;
import support.ToastUtil;
import support.UserSession;

import org.json.JSONException;

public class SecurityResetTradePwdActivity extends BaseNetActivity {
	private Dialog bankListDialog = null;
	// 可选银行列表
	private ArrayList<BankBean> bankList = new ArrayList<BankBean>();
	/**
	 * Read from the "set_new_trade_password" intent extra; in this class it only chooses the
	 * screen title.
	 */
	private boolean isSettingNewPassword = false;
	/**
	 * Request constants shared by RequestThread, requestData and onRequestSuccess; each must stay
	 * unique, or two branches would match the same request.
	 */
	private static final int requestSmsCode = 101;
	private static final int requestSubmitPhoneInfo = 102;
	private static final int requestVerifyRealName = 103;
	private static final int requestSubmitBankInfo = 104;
	private static final int requestSubmitNewTradePassword = 105;
	private static final int requestBankIdentifyCode = 106;
	private static final int requestBankList = 107;
	private static final int requestCardBin = 108;
	/**
	 * Exactly one of the five step containers is visible at a time: onCreate shows step1, and each
	 * success branch in onRequestSuccess shows the next one and hides the other four.
	 */
	private View step1View;
	private View step2View;
	private View step3View;
	private View step4View;
	private View step5View;
	// step1
	ZlEditText phoneNoEdit;
	private Button getIdentifyCodeBtn;
	ZlEditText identifyCodeEdit;
	Button phoneInfoSubmitBtn;
	/**
	 * Created and registered on the first successful code send, then reused; each later send only
	 * retargets it at a different input field.
	 */
	private MySMSMonitor smsMonitor;
	// step2
	ZlEditText realNameEdit;
	ZlEditText idNoEdit;
	Button realNameSubmitBtn;
	// step3
	ZlEditText bankcardNoEdit;
	private ImageView scanCardNoBtn;
	TextView bankNameText;
	ZlEditText bankPhoneNoEdit;
	private Button getBankIdentifyCodeBtn;
	ZlEditText bankIdentifyCodeEdit;
	Button bankcardSubmitBtn;
	// step4
	private TextView resetPasswordText;
	MyPasswordEdit newPasswordEdit;
	MyPasswordEdit newPasswordEditAgain;
	Button pwdSubmitBtn;
	// step5
	private TextView resultText;
	private ImageView resultImage;
	private TextView resultDescriptionText;
	private Button resultBtn;
	/**
	 * Created once by showBankListDialog; it reads bankList directly, so replacing the list's
	 * contents and calling refresh updates it.
	 */
	private BankListAdapter bankListAdapter;
	/**
	 * First seven card characters last sent for bank lookup; written in requestData and compared
	 * in watcher5 so the same prefix is not looked up twice.
	 */
	String lastCardBinPrefix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_security_reset_trade_pwd);

		isSettingNewPassword = getIntent().getBooleanExtra(
				"set_new_trade_password", false);
		if (isSettingNewPassword) {
			setTitle("设置交易密码");
		} else {
			setTitle("交易密码重置");
		}

		step1View = findViewById(R.id.step1);
		step2View = findViewById(R.id.step2);
		step3View = findViewById(R.id.step3);
		step4View = findViewById(R.id.step4);
		step5View = findViewById(R.id.step5);

		// step1
		phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
		getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
		identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
		phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);
		// The phone field is given a length of 11 and groups of 3, 4 and 4; every read below uses
		// getUnformattedText rather than the displayed text.
		phoneNoEdit.setFormatPattern(11, new int[] { 3, 4, 4 });
		getIdentifyCodeBtn.setOnClickListener(this);
		phoneInfoSubmitBtn.setOnClickListener(this);
		// Disabled until watcher1 sees both fields non-empty; every step's submit button follows
		// the same pattern.
		phoneInfoSubmitBtn.setEnabled(false);
		// One watcher is attached to both fields, so an edit in either re-evaluates the pair.
		TextWatcher watcher1 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (phoneNoEdit.getUnformattedText().length() > 0
						&& identifyCodeEdit.getUnformattedText().length() > 0) {
					phoneInfoSubmitBtn.setEnabled(true);
				} else {
					phoneInfoSubmitBtn.setEnabled(false);
				}

			}
		};
		phoneNoEdit.input.addTextChangedListener(watcher1);
		identifyCodeEdit.input.addTextChangedListener(watcher1);

		// step2
		realNameEdit = (ZlEditText) findViewById(R.id.realNameEdit);
		idNoEdit = (ZlEditText) findViewById(R.id.idNoEdit);
		realNameSubmitBtn = (Button) findViewById(R.id.realNameSubmitBtn);
		// Caps the ID number at 18 characters; the format is checked separately by isValidIdCard
		// on submit.
		idNoEdit.setMaxLength(18);
		realNameSubmitBtn.setOnClickListener(this);
		realNameSubmitBtn.setEnabled(false);
		TextWatcher watcher2 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (realNameEdit.getUnformattedText().length() > 0
						&& idNoEdit.getUnformattedText().length() > 0) {
					realNameSubmitBtn.setEnabled(true);
				} else {
					realNameSubmitBtn.setEnabled(false);
				}

			}
		};
		realNameEdit.input.addTextChangedListener(watcher2);
		idNoEdit.input.addTextChangedListener(watcher2);

		// step3
		bankcardNoEdit = (ZlEditText) findViewById(R.id.bankcardNoEdit);
		scanCardNoBtn = (ImageView) findViewById(R.id.scanCardNoBtn);
		bankNameText = (TextView) findViewById(R.id.bankNameText);
		bankPhoneNoEdit = (ZlEditText) findViewById(R.id.bankPhoneNoEdit);
		getBankIdentifyCodeBtn = (Button) findViewById(R.id.getBankIdentifyCodeBtn);
		bankIdentifyCodeEdit = (ZlEditText) findViewById(R.id.bankIdentifyCodeEdit);
		bankcardSubmitBtn = (Button) findViewById(R.id.bankcardSubmitBtn);
		scanCardNoBtn.setOnClickListener(this);
		bankNameText.setOnClickListener(this);
		getBankIdentifyCodeBtn.setOnClickListener(this);
		bankcardSubmitBtn.setOnClickListener(this);
		bankcardSubmitBtn.setEnabled(false);
		bankcardNoEdit.setFormatPattern(24, new int[] { 4 });
		bankPhoneNoEdit.setFormatPattern(11, new int[] { 3, 4, 4 });
		TextWatcher watcher3 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The bank name counts as a required field, so submit stays disabled until a bank
				// is chosen from the dialog or filled in by the card lookup; requestData relies on
				// the tag set at the same time.
				if (bankcardNoEdit.getUnformattedText().length() > 0
						&& bankNameText.getText().length() > 0
						&& bankPhoneNoEdit.getUnformattedText().length() > 0
						&& bankIdentifyCodeEdit.getUnformattedText().length() > 0) {
					bankcardSubmitBtn.setEnabled(true);
				} else {
					bankcardSubmitBtn.setEnabled(false);
				}

			}
		};
		bankcardNoEdit.input.addTextChangedListener(watcher3);
		// Watching the bank name view lets programmatic setText calls from the dialog or the
		// lookup re-enable the submit button.
		bankNameText.addTextChangedListener(watcher3);
		bankPhoneNoEdit.input.addTextChangedListener(watcher3);
		bankIdentifyCodeEdit.input.addTextChangedListener(watcher3);

		// Starts a bank lookup when the first seven card characters change. For example, typing
		// "1234567" queues a lookup, typing more digits after it keeps the prefix and queues
		// nothing, and editing one of the first seven digits queues a new lookup. Input shorter
		// than seven characters is ignored.
		TextWatcher watcher5 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 卡号前7位变化时查询所属银行
				String cardNo = bankcardNoEdit.getValue();
				if (cardNo.length() >= 7) {
					if (!cardNo.substring(0, 7).equals(lastCardBinPrefix)) {
						// No loading message is shown for this lookup, unlike the button-driven
						// requests.
						MyApplication.getInstance().threadPool
								.execute(new RequestThread(requestCardBin, true));
					}
				}

			}
		};
		bankcardNoEdit.input.addTextChangedListener(watcher5);

		// step4
		resetPasswordText = (TextView) findViewById(R.id.resetPasswordText);
		newPasswordEdit = (MyPasswordEdit) findViewById(R.id.newPasswordEdit);
		newPasswordEditAgain = (MyPasswordEdit) findViewById(R.id.newPasswordEditAgain);
		pwdSubmitBtn = (Button) findViewById(R.id.pwdSubmitBtn);
		pwdSubmitBtn.setOnClickListener(this);
		pwdSubmitBtn.setEnabled(false);
		// Step 4 texts are set here whatever the value of isSettingNewPassword.
		resetPasswordText.setText("请重设交易密码");
		newPasswordEdit.setHint("请输入交易密码");
		newPasswordEditAgain.setHint("请确认交易密码");

		TextWatcher watcher4 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (newPasswordEdit.getText().length() > 0
						&& newPasswordEditAgain.getText().length() > 0) {
					pwdSubmitBtn.setEnabled(true);
				} else {
					pwdSubmitBtn.setEnabled(false);
				}

			}
		};
		newPasswordEdit.addTextChangedListener(watcher4);
		newPasswordEditAgain.addTextChangedListener(watcher4);

		// step5
		resultText = (TextView) findViewById(R.id.resultText);
		resultImage = (ImageView) findViewById(R.id.resultImage);
		resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
		resultBtn = (Button) findViewById(R.id.resultBtn);
		resultText.setText("恭喜您重置交易密码成功！");
		resultBtn.setOnClickListener(this);

		// show step1
		step1View.setVisibility(View.VISIBLE);
		step2View.setVisibility(View.GONE);
		step3View.setVisibility(View.GONE);
		step4View.setVisibility(View.GONE);
		step5View.setVisibility(View.GONE);

		// 已登录时填入用户名且不可编辑
		LoginUserBean userBean = UserSession.getInstance().loginUser;
		if (userBean != null) {
			phoneNoEdit.setText(CryptoUtil.mask(userBean.getUserName()));
			phoneNoEdit.setEditable(false);
		}
		// 取出cache中的bankList
		DataCache cache = DataCache.getInstance();
		List<BankBean> cacheBankList = (List<BankBean>) cache.cacheMap
				.get(1002);
		if (cacheBankList != null) {
			bankList.addAll(cacheBankList);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫描银行卡返回卡号
		if (requestCode == 2
				&& resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			int scanType = data.getIntExtra("result_status", 2);
			if (scanType == 11) {
				ResultBean result = (ResultBean) data
						.getSerializableExtra("reuslt_Serializable_bean");
				if (result != null) {
					String bankCardNo = result.text;
					bankcardNoEdit.setText(bankCardNo);
				}
			}
		}

	}

	@Override
	public void onClickAntiFrequent(View v) {
		if (v == phoneInfoSubmitBtn) {
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool
					.execute(new RequestThread(requestSubmitPhoneInfo, false));
		} else if (v == resultBtn) {
			finish();
		} else if (v == realNameSubmitBtn) {
			// The ID number is checked locally before any network call.
			if (!CryptoUtil.isValidIdCard(idNoEdit.getUnformattedText())) {
				ToastUtil.show(currentContext, "请填写正确的身份证号");
				return;
			}
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool
					.execute(new RequestThread(requestVerifyRealName, false));
		} else if (v == getBankIdentifyCodeBtn) {
			String phoneNo = bankPhoneNoEdit.getUnformattedText();
			// Accepts exactly 11 digits starting with 1 and then 3, 4, 5, 7 or 8. For example
			// "15912345678" passes, while "16912345678" or a 10-digit number fails. Both the
			// send-code and submit buttons repeat this check.
			if (phoneNo == null || !phoneNo.matches("1[34578][0-9]{9}")) {
				String tip = getString(R.string.verify_mobile_no_failed);
				if (tip != null) {
					ToastUtil.show(currentContext, tip);
				}
				return;
			}
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool.execute(new RequestThread(
					requestBankIdentifyCode, false));
		} else if (v == bankcardSubmitBtn) {
			String phoneNo = bankPhoneNoEdit.getUnformattedText();
			if (phoneNo == null || !phoneNo.matches("1[34578][0-9]{9}")) {
				String tip = getString(R.string.verify_mobile_no_failed);
				if (tip != null) {
					ToastUtil.show(currentContext, tip);
				}
				return;
			}
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool
					.execute(new RequestThread(requestSubmitBankInfo, false));
		} else if (v == pwdSubmitBtn) {
			// A false result from init() is treated as the password failing the character rule.
			if (!newPasswordEdit.init()) {
				String tip = getString(R.string.register_check_password_char_failed);
				if (tip != null) {
					ToastUtil.show(currentContext, tip);
				}
				return;
			}
			// Both entries must match exactly before anything is sent.
			if (!newPasswordEdit.getPassword().equals(
					newPasswordEditAgain.getPassword())) {
				ToastUtil.show(currentContext, "两次密码不一致，请重新填写");
				return;
			}
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool
					.execute(new RequestThread(requestSubmitNewTradePassword,
							false));
		} else if (v == getIdentifyCodeBtn) {
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool
					.execute(new RequestThread(requestSmsCode, false));
		} else if (v == bankNameText) {
			// If no bank list is loaded yet, it is fetched first and the requestBankList success
			// branch opens the dialog; otherwise the dialog opens at once.
			if (bankList == null || bankList.size() == 0) {
				showLoading("请稍等...");
				MyApplication.getInstance().threadPool
						.execute(new RequestThread(requestBankList, false));
			} else {
				showBankListDialog();
			}
		} else if (v == scanCardNoBtn) {
			ScanUtil.start(this, ScanUtil.ScanType.SCAN_TYPE_BANK, null);
		}
	}

	/**
	 * Dismisses any dialog still showing and builds a new one on each call, while keeping one
	 * adapter. A selection writes the bank name and stores the whole BankBean as the view's tag,
	 * which the bank-binding request later reads for code and name.
	 */
	private void showBankListDialog() {
		if (bankListDialog != null && bankListDialog.isShowing()) {
			bankListDialog.dismiss();
		}
		// 构造银行列表数据
		if (bankListAdapter == null) {
			bankListAdapter = new BankListAdapter(this) {
				@Override
				protected final CharSequence getItemLabel(int position) {
					return bankList.get(position).getBankOrgName();
				}

				@Override
				public final int getCount() {
					return bankList.size();
				}
			};
		}
		bankListDialog = new BankListDialog(this, bankListAdapter,
				new BankListDialog.OnItemSelectListener() {

					@Override
					public final void onItemSelected(int position) {
						BankBean bean = bankList.get(position);
						bankNameText.setText(bean.getBankOrgName());
						bankNameText.setTag(bean);
					}
				});
		bankListDialog.show();
	}

	@Override
	protected final HashMap<String, Object> requestData(int what) throws JSONException {
		if (what == requestSmsCode) {
			return ApiParams.smsCodeParams("102");
		} else if (what == requestSubmitPhoneInfo) {
			return ApiParams.verifySmsParams(
					identifyCodeEdit.getUnformattedText(),
					"resetPayPwd");
		} else if (what == requestVerifyRealName) {
			return ApiParams.realNameParams(realNameEdit.getUnformattedText(),
					idNoEdit.getUnformattedText());
		} else if (what == requestBankIdentifyCode) {
			return ApiParams.bankSmsParams(bankPhoneNoEdit.getUnformattedText(),
					"103");
		} else if (what == requestSubmitBankInfo) {
			// The tag is the BankBean stored by a dialog selection or a card lookup success.
			BankBean selectedBank = (BankBean) bankNameText.getTag();
			return ApiParams.bindBankParams(
					bankcardNoEdit.getUnformattedText(),
					bankPhoneNoEdit.getUnformattedText(),
					bankIdentifyCodeEdit.getUnformattedText(),
					selectedBank.getBankOrgCode(), selectedBank.getBankOrgName());
		} else if (what == requestSubmitNewTradePassword) {
			return ApiParams
					.setPayPwdParams(newPasswordEdit.getPassword());
		} else if (what == requestBankList) {
			return ApiParams.bankListParams("2");
		} else if (what == requestCardBin) {
			String cardNo = bankcardNoEdit.getUnformattedText();
			if (cardNo.length() >= 7) {
				// The prefix is recorded when parameters are built, not on success, so a failed
				// lookup still blocks retrying the same prefix from watcher5.
				lastCardBinPrefix = cardNo.substring(0, 7);
				return ApiParams.cardBinParams(lastCardBinPrefix);
			}
		}
		return new HashMap<String, Object>();
	}

	@Override
	public final void onRequestSuccess(int what, Object data) {
		if (what == requestSmsCode) {
			ToastUtil.show(currentContext, 1, "发送成功");
			new ButtonCountdownTimer(getIdentifyCodeBtn).start();
			// The receiver is registered for SMS_RECEIVED only once. A WeakReference lets it reach
			// the target field without keeping that field alive.
			if (smsMonitor == null) {
				smsMonitor = new MySMSMonitor();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsMonitor, filter);
			}
			smsMonitor.editTextRef = new WeakReference<LargeHintDividerEditText>(
					identifyCodeEdit.input);
		} else if (what == requestSubmitPhoneInfo) {
			// 验证成功
			step2View.setVisibility(View.VISIBLE);
			step1View.setVisibility(View.GONE);
			step3View.setVisibility(View.GONE);
			step4View.setVisibility(View.GONE);
			step5View.setVisibility(View.GONE);
		} else if (what == requestVerifyRealName) {
			// 验证成功
			step3View.setVisibility(View.VISIBLE);
			step1View.setVisibility(View.GONE);
			step2View.setVisibility(View.GONE);
			step4View.setVisibility(View.GONE);
			step5View.setVisibility(View.GONE);
		} else if (what == requestBankIdentifyCode) {
			ToastUtil.show(currentContext, 1, "发送成功");
			new ButtonCountdownTimer(getBankIdentifyCodeBtn).start();
			if (smsMonitor == null) {
				smsMonitor = new MySMSMonitor();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsMonitor, filter);
			}
			smsMonitor.editTextRef = new WeakReference<LargeHintDividerEditText>(
					bankIdentifyCodeEdit.input);
		} else if (what == requestSubmitBankInfo) {
			// 验证成功
			step4View.setVisibility(View.VISIBLE);
			step1View.setVisibility(View.GONE);
			step2View.setVisibility(View.GONE);
			step3View.setVisibility(View.GONE);
			step5View.setVisibility(View.GONE);
		} else if (what == requestSubmitNewTradePassword) {
			// 验证成功
			step5View.setVisibility(View.VISIBLE);
			step1View.setVisibility(View.GONE);
			step2View.setVisibility(View.GONE);
			step3View.setVisibility(View.GONE);
			step4View.setVisibility(View.GONE);
		} else if (what == requestBankList) {

			// Replaces bankList's contents in place rather than assigning a new list, because the
			// adapter reads this same list. The received list is also cached for later visits and
			// then shown.
			ArrayList<BankBean> bankArrayList = (ArrayList<BankBean>) data;
			bankList.clear();
			bankList.addAll(bankArrayList);
			if (bankListAdapter != null) {
				bankListAdapter.refresh();
			}
			// 缓存数据
			DataCache cache = DataCache.getInstance();
			cache.cacheMap.put(1002, bankArrayList);

			showBankListDialog();
		} else if (what == requestCardBin) {
			// Fills the bank name and tag from the lookup result. The setText call fires watcher3,
			// so submit can become enabled without opening the dialog.
			BankBean bean = (BankBean) data;
			bankNameText.setText(bean.getBankOrgName());
			bankNameText.setTag(bean);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver only if it was ever registered, then clears it so a second call
		// does nothing.
		super.onDestroy();
		if (smsMonitor != null) {
			unregisterReceiver(smsMonitor);
			smsMonitor = null;
		}
	}

}
