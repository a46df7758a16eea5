/*
 * Runs phone-number sign-up with an SMS code. Sending a code first checks the number (request
 * 104), then sends the SMS (101), starts a countdown on the send button, and registers a receiver
 * that writes incoming codes into the code field. Registering checks the inputs in order and then
 * submits (102); on success it opens the result screen, saves the user in UserSession and posts
 * event 10. Every network step runs through the TaskRequest calls in this class, which requestData
 * maps to BankCardApi calls, with results returned to onSuccess, onFailure or onNetworkError.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorreren.android.sdk.DeviceManager;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	ZlEditText phoneEdit;
	private Button sendCodeButton;
	ZlEditText verifyCodeEdit;
	PasswordEditText passwordEdit;
	PasswordEditText confirmPasswordEdit;
	CheckBox agreementCheck;
	Button registerButton;
	private View agreementLayout;
	private TextView agreementText;
	private ArrayList<Agreement> agreements = new ArrayList<Agreement>();
	private AgreementDialog dialog;
	private String phoneNumber;
	private CaptchaCountdownTimer countDownTimer;
	private SmsCodeReceiver smsReceiver;

	private RegisterActivity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final RegisterActivity self = this;
		self.setTitle(R.string.register_title);
		self.setContentView(R.layout.activity_register_main);
		self.registerButton = (Button) super.findViewById(R.id.register_register_button);
		self.sendCodeButton = (Button) super.findViewById(R.id.register_send_code_button);
		self.phoneEdit = (ZlEditText) super.findViewById(R.id.register_phone_number_edit);
		self.phoneEdit.setFormatPattern(11, new int[] { 3, 4, 4 });
		self.verifyCodeEdit = (ZlEditText) super.findViewById(R.id.register_verify_code_edit);
		self.passwordEdit = (PasswordEditText) super.findViewById(R.id.register_login_password_edit);
		self.confirmPasswordEdit = (PasswordEditText) super
				.findViewById(R.id.register_login_password_confirm_edit);
		self.passwordEdit.setMaxLength(16);
		self.confirmPasswordEdit.setMaxLength(16);
		self.agreementCheck = (CheckBox) super.findViewById(R.id.register_agreement_contract_checkbox);
		self.agreementText = (TextView) super.findViewById(R.id.register_agreement_contract_text);
		self.agreementLayout = super.findViewById(R.id.register_agreement_contract_layout);
		// Tapping anywhere on the agreement row toggles the checkbox, and this also fires the
		// checked-change listener below, which updates the register button.
		self.agreementLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				agreementCheck.setChecked(agreementCheck.isChecked() ? false : true);
			}
		});

		self.self = this;

		// Enables the register button only when the phone, code and both password fields are
		// non-empty and the agreement is checked; it runs after every edit in any of the four
		// fields.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (self.phoneEdit.getValue().length() > 0 && self.verifyCodeEdit.getValue().length() > 0
						&& self.passwordEdit.passwordInput.getText().length() > 0
						&& self.confirmPasswordEdit.passwordInput.getText().length() > 0
						&& self.agreementCheck.isChecked()) {
					self.registerButton.setEnabled(true);
				} else {
					self.registerButton.setEnabled(false);
				}
			}
		};
		self.phoneEdit.inputView.addTextChangedListener(watcher);
		self.verifyCodeEdit.inputView.addTextChangedListener(watcher);
		self.passwordEdit.passwordInput.addTextChangedListener(watcher);
		self.confirmPasswordEdit.passwordInput.addTextChangedListener(watcher);
		//add two agreements
		Agreement agreement = new Agreement();
		agreement.setProtocolLink("agreement/agreement_1.html");
		agreement.setProtocolName("沃支付用户协议");
		this.agreements.add(agreement);
		Agreement agreement1 = new Agreement();
		agreement1.setProtocolLink("agreement/agreement_2.html");
		agreement1.setProtocolName("用户注册协议");
		this.agreements.add(agreement1);
		// The device SDK starts here and is shut down by finishDeviceInfo in onDestroy.
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("skipGps", 2);
		DeviceManager.initWithOptions(this, options);

		// Repeats the watcher's check, because checking the box changes no text and so never
		// reaches the watcher; unchecking disables the button at once.
		self.agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (self.phoneEdit.getValue().length() > 0 && self.verifyCodeEdit.getValue().length() > 0
							&& self.passwordEdit.passwordInput.getText().length() > 0
							&& self.confirmPasswordEdit.passwordInput.getText().length() > 0
							&& self.agreementCheck.isChecked()) {
						self.registerButton.setEnabled(true);
					} else {
						self.registerButton.setEnabled(false);
					}
				} else {
					self.registerButton.setEnabled(false);
				}
			}
		});
		// Starts disabled, because the watcher runs only after the first edit.
		self.registerButton.setEnabled(false);

		// Checks run in a fixed order and stop at the first failure with a toast: phone empty,
		// phone format, code empty, password empty, password strength, agreement, then match. The
		// match step compares the inner inputs' plain getPassword values, not the possibly
		// encrypted values from the wrapper's getPassword.
		self.registerButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				String str2;
				if (TextUtils.isEmpty(self.phoneEdit.getText())) {
					str2 = self.getString(R.string.register_phone_number_empty_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				}
				String str = self.phoneEdit.getText().toString();
				// String.matches must match the whole string, so this accepts exactly 11 digits
				// starting with 1: "13812345678" passes, while "1381234567" (10 digits) fails.
				if (str == null || !str.matches("1[0-9][0-9]{9}")) {
					str2 = self.getString(R.string.verify_mobile_no_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				}
				if (TextUtils.isEmpty(self.verifyCodeEdit.getValue())) {
					str2 = self.getString(R.string.register_verify_number_empty_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				}
				if (TextUtils.isEmpty(self.passwordEdit.passwordInput.getPassword())) {
					str2 = self.getString(R.string.register_password_empty_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				} else if (!self.passwordEdit.passwordInput.isStrongPassword()) {
					str2 = self.getString(R.string.register_check_password_char_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				} else if (!self.agreementCheck.isChecked()) {
					str2 = self.getString(R.string.register_contract_not_check_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				} else if (!self.passwordEdit.passwordInput.getPassword()
						.equals(self.confirmPasswordEdit.passwordInput.getPassword())) {
					str2 = self.getString(R.string.register_double_check_failed);
					if (str2 != null) {
						LinkedHashSetFactory.showToast(self.activity, str2);
					}
					return;
				}
				// The code has been entered by this point, so the SMS receiver is removed and
				// later messages no longer overwrite the code field.
				if (self.smsReceiver != null) {
					self.unregisterReceiver(self.smsReceiver);
					self.smsReceiver = null;
				}
				// Saved before the request so that onSuccess for 102 can store it as the user
				// name.
				self.phoneNumber = self.phoneEdit.getText().toString();
				RegisterActivity.super.showProgress("请稍等...");
				AppConfig.getInstance().executor.execute(self.new TaskRequest(102, false));
			}
		});
		// Does not send the SMS directly. A valid number first goes to request 104, and onSuccess
		// for 104 starts request 101 only when the number is not already registered.
		self.sendCodeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				String str = self.phoneEdit.getText().toString();
				boolean matches = false;
				if (str != null) {
					matches = str.matches("1[0-9][0-9]{9}");
				}
				if (matches) {
					AppConfig.getInstance().executor.execute(self.new TaskRequest(104, true));
					return;
				}
				str = self.getString(R.string.verify_mobile_no_failed);
				if (str != null) {
					LinkedHashSetFactory.showToast(self.activity, str);
				}
			}
		});

		self.agreementText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				// The list begins with the two local agreements added in onCreate, so the dialog
				// shows those; the 103 fetch runs only when the list is empty.
				if (self.agreements.size() > 0) {
					self.showAgreementDialog();
				} else {
					RegisterActivity.super.showProgress("请稍等...");
					AppConfig.getInstance().executor.execute(self.new TaskRequest(103, false));
				}
			}
		});
	}

	@Override
	public void onClickAntiFrequent(View view) {
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode) throws Exception {
		final RegisterActivity self = this;
		switch (requestCode) {
			case 101:
				return BankCardApi.sendSmsCode(self.phoneEdit.getText().toString(), "001");
			case 102:
				String str = self.verifyCodeEdit.getValue().toString();
				String str4 = self.phoneEdit.getText().toString();
				// This is the wrapper's getPassword, so when the input has a salt, the server
				// receives the encrypted value instead of the typed text.
				String str3 = self.passwordEdit.getPassword();
				self.confirmPasswordEdit.getPassword();
				return BankCardApi.registerUser(str4, str, str3, "");
			case 103:
				return BankCardApi.getAgreements("1");
			case 104:
				return BankCardApi.checkMobileExistsLoginId(self.phoneEdit.getText().toString());
		}
		return new HashMap<String, Object>();
	}

	@Override
	public final void onFailure(int requestCode, Object org) {
		// A failed registration clears the code and stops the countdown. onFinish is called by
		// hand after cancel, and the field is cleared so that the next successful send creates a
		// new timer.
		if (102 == requestCode) {
			this.verifyCodeEdit.setText("");
			if (this.countDownTimer != null) {
				this.countDownTimer.cancel();
				this.countDownTimer.onFinish();
				this.countDownTimer = null;
			}
		}
	}

	@Override
	public final void onNetworkError(int requestCode) {
		// Network errors on registration take the same reset path as onFailure.
		if (102 == requestCode) {
			this.verifyCodeEdit.setText("");
			if (this.countDownTimer != null) {
				this.countDownTimer.cancel();
				this.countDownTimer.onFinish();
				this.countDownTimer = null;
			}
		}
	}

	@Override
	protected final void onSuccess(int requestCode, Object data) {
		final RegisterActivity self = this;
		// A new countdown starts on the send button and the code field is cleared. The receiver is
		// created and registered only when none is active, so repeated sends do not register it
		// twice.
		if (requestCode == 101) {
			self.countDownTimer = new CaptchaCountdownTimer(self.sendCodeButton);
			self.countDownTimer.start();
			LinkedHashSetFactory.showResultToast(self.activity, 1, "发送成功");
			self.verifyCodeEdit.setText("");
			if (self.smsReceiver == null) {
				self.smsReceiver = new SmsCodeReceiver();
				SmsCodeReceiver smsCodeReceiver = self.smsReceiver;
				LargeHintDividerEditText inputView = self.verifyCodeEdit.inputView;
				// Held weakly, so the receiver does not keep the input view alive after the
				// activity is gone.
				smsCodeReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(inputView);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				self.registerReceiver(self.smsReceiver, filter);
			}
		} else if (requestCode == 102) {
			self.verifyCodeEdit.setText("");
			self.startActivity(new Intent(self, RegisterResultActivity.class));
			self.setResult(RESULT_OK);
			self.finish();
			LoginUserBean loginUser = new LoginUserBean();
			loginUser.setUserName(self.phoneNumber);
			loginUser.setUserId(data.toString());
			UserSession.getInstance().saveUser(loginUser);
			UserSession session = UserSession.getInstance();
			HashMap<String, Object> map = new HashMap<String, Object>();
			session.loggedIn = true;
			session.applyInfo = (ApplyInfo) map.get("applyInfo");
			session.creditInfo = (CreditInfo) map.get("creditInfo");
			EventBus.getInstance().post(10, loginUser);
		} else if (requestCode == 103) {
			self.agreements.clear();
			self.agreements.addAll((Collection<? extends Agreement>) data);
			self.showAgreementDialog();
		} else if (requestCode == 104) {
			// A result of 1 means the number already exists, so no code is sent; any other value
			// starts request 101 behind a progress dialog.
			if (((Integer) data).intValue() == 1) {
				LinkedHashSetFactory.showToast(self.activity, "您输入的手机号已经被注册，请重新输入。");
				return;
			}
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver only if it is still registered, since registering a user already
		// removed it and set the field to null.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		DeviceManager.finishDeviceInfo();
	}

	private void showAgreementDialog() {
		// Dismisses any dialog still showing before a new one is made, so only one stays on
		// screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new AgreementDialog(this, "", "", agreements);
		dialog.show();
	}

	@Override
	public final String getPageName() {
		return "RegisterMainActivity";
	}

/**
 * Wraps an app.core.PasswordEditText input with a show/hide icon, inflated from
 * zl_password_edittext. It applies only the hint attribute and passes keyboard type and max length
 * through to the input.
 */
public static class PasswordEditText
  extends RelativeLayout
{
  private Context context;
  private ImageView showButton;
  public app.core.PasswordEditText passwordInput;
  private boolean passwordVisible;
  
  public PasswordEditText(Context paramContext)
  {
    super(paramContext);
    init(paramContext, null);
  }
  
  public PasswordEditText(Context paramContext, AttributeSet paramAttributeSet)
  {
    // Passes a default style of 0 and reaches init through the three-argument constructor.
    this(paramContext, paramAttributeSet, 0);
  }
  
  public PasswordEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init(paramContext, paramAttributeSet);
  }
  
  private void init(Context paramContext, AttributeSet paramAttributeSet)
  {
    this.context = paramContext;
    ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.zl_password_edittext, this, true);
    this.passwordInput = ((app.core.PasswordEditText)findViewById(R.id.password_edit_input));
    this.showButton = ((ImageView)findViewById(R.id.password_edit_show));
    // INVISIBLE: the toggle keeps its space in the layout but is not shown, and nothing in
    // this class makes it visible again.
    this.showButton.setVisibility(View.INVISIBLE);
    // With null attributes, as from the one-argument constructor, the array has no indexes and the
    // loop does not run.
    TypedArray array = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ZlEditText);
    int i = array.getIndexCount();
    for (int j = 0; j < i; j++)
    {
      int k = array.getIndex(j);
      switch (k)
      {
      // Only the hint is read, and it becomes the input's hint. Every other attribute is
      // ignored.
      case R.styleable.ZlEditText_hint: 
        this.passwordInput.setHint(array.getText(k));
        break;
      default: 
        break;
      }
    }
    array.recycle();
    this.showButton.setOnClickListener(new View.OnClickListener()
    {
      // Switches between HideReturnsTransformationMethod (text shown) and
      // PasswordTransformationMethod (text masked), changing the eye icon and the passwordVisible
      // flag to match.
      public void onClick(View paramAnonymousView)
      {
        if (!PasswordEditText.this.passwordVisible)
        {
          PasswordEditText.this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          PasswordEditText.this.showButton.setImageResource(com.obverix.hqdapp.R.drawable.eye_open);
          PasswordEditText.this.passwordVisible = true;
          return;
        }
        PasswordEditText.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        PasswordEditText.this.showButton.setImageResource(com.obverix.hqdapp.R.drawable.eye_close);
        PasswordEditText.this.passwordVisible = false;
      }
    });
  }
  
  /**
   * Without a salt, the input's text is returned as it is. With salt "k" and typed "abc123", the
   * string "abc123k" is encrypted instead.
   */
  public final String getPassword()
  {
    app.core.PasswordEditText input = this.passwordInput;
    String text = input.getPassword();
    // With a salt set, the input is combined with it and encrypted
    return input.safeKey != null && !"".equals(input.safeKey) ? CryptoUtil.rsaEncrypt(text + input.safeKey, true) : text;
  }
  
  public void setKeyBoardType(int paramInt)
  {
    this.passwordInput.setKeyBoardType(paramInt);
  }
  
  /**
   * Limits the inner input; the activity sets 16 for both password fields.
   */
  public void setMaxLength(int paramInt)
  {
    this.passwordInput.setMaxLength(paramInt);
  }
}
}
