/*
 * Resets the login password through up to four panels in one layout, with only one panel visible
 * at a time. Each submit button checks its input locally, shows loading and runs a RequestThread
 * with a code from 101 to 104. requestData reads the current field values for that code.
 * onRequestSuccess moves to the next panel: the result of request 102 decides whether the identity
 * step (request 103) comes before the password step (request 104). After a code is sent, an SMS
 * receiver fills in the code field until onDestroy unregisters it.
 */
package com.obverix.haoqidai.activity;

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
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import util.ButtonCountdownTimer;
import util.CryptoUtil;
import util.ToastUtil;
import util.ApiParams;

import org.json.JSONException;

public class SecurityForgetLoginPwdActivity extends BaseNetActivity{

	/**
	 * These are the four panels that the step changes show and hide. Step 1 is the visible one at
	 * the end of onCreate.
	 */
	private View step1;
	private View step2;
	private View step3;
	private View step4;
	
	//第一步
	ZlEditText phoneNoEdit;
	private Button getIdentifyCodeBtn;
	ZlEditText identifyCodeEdit;
	Button phoneInfoSubmitBtn;
	
	//第二步
	ZlEditText realNameEdit;
	ZlEditText idNoEdit;
	Button realNameSubmitBtn;
	
	private TextView resetPasswordText;
	//第三步
	MyPasswordEdit newPasswordEdit;
	MyPasswordEdit newPasswordAgainEdit;
	Button pwdSubmitBtn;
	
	//第四步
	private TextView resultText;
	private ImageView resultImage;
	private TextView resultDescriptionText;
	private Button resultBtn;
	
	/**
	 * Created only after the first successful code send and registered until onDestroy. A null
	 * value means no receiver is registered.
	 */
	private MySMSMonitor smsMonitor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_forget_login_pwd);
		setTitle("重置登录密码");
		
		step1 = findViewById(R.id.step1);
		step2 = findViewById(R.id.step2);
		step3 = findViewById(R.id.step3);
		step4 = findViewById(R.id.step4);

		phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
		getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
		identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
		phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);

		// Sets the phone field to a pattern of 11 digits shown in groups of 3, 4 and 4.
		phoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});
		getIdentifyCodeBtn.setOnClickListener(this);
		phoneInfoSubmitBtn.setOnClickListener(this);
		
		phoneInfoSubmitBtn.setEnabled(false);
		// One watcher serves both fields, because it checks both of them on every change. The
		// button is enabled only while neither field is empty.
		TextWatcher phoneWatcher = new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if(phoneNoEdit.getUnformattedText().length() > 0 && identifyCodeEdit.getUnformattedText().length() > 0){
					phoneInfoSubmitBtn.setEnabled(true);
				}else{
					phoneInfoSubmitBtn.setEnabled(false);
				}
			}
			
		};
		phoneNoEdit.input.addTextChangedListener(phoneWatcher);
		identifyCodeEdit.input.addTextChangedListener(phoneWatcher);
		
		
		realNameEdit = (ZlEditText) findViewById(R.id.realNameEdit);
		idNoEdit = (ZlEditText) findViewById(R.id.idNoEdit);
		realNameSubmitBtn = (Button) findViewById(R.id.realNameSubmitBtn);
		
		
		// Limits the ID number field to 18 characters. Its content is checked further by
		// CryptoUtil.isValidIdNo on submit.
		idNoEdit.setMaxLength(18);
		realNameSubmitBtn.setOnClickListener(this);
		realNameSubmitBtn.setEnabled(false);
		TextWatcher realNameWatcher = new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if(realNameEdit.getUnformattedText().length() > 0 && idNoEdit.getUnformattedText().length() > 0){
					realNameSubmitBtn.setEnabled(true);
				}else{
					realNameSubmitBtn.setEnabled(false);
				}
			}
			
		};
		realNameEdit.input.addTextChangedListener(realNameWatcher);
		idNoEdit.input.addTextChangedListener(realNameWatcher);
		
		
		resetPasswordText = (TextView) findViewById(R.id.resetPasswordText);
		newPasswordEdit = (MyPasswordEdit) findViewById(R.id.newPasswordEdit);
		newPasswordAgainEdit = (MyPasswordEdit) findViewById(R.id.newPasswordEditAgain);
		pwdSubmitBtn = (Button) findViewById(R.id.pwdSubmitBtn);
		
		pwdSubmitBtn.setOnClickListener(this);
		pwdSubmitBtn.setEnabled(false);
		TextWatcher passwordWatcher = new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The password fields are checked through their own getText, since they are not
				// ZlEditText fields.
				if(newPasswordEdit.getText().length() > 0 && newPasswordAgainEdit.getText().length() > 0){
					pwdSubmitBtn.setEnabled(true);
				}else{
					pwdSubmitBtn.setEnabled(false);
				}
			}
			
		};
		newPasswordEdit.addTextChangedListener(passwordWatcher);
		newPasswordAgainEdit.addTextChangedListener(passwordWatcher);
		
		resultText = (TextView) findViewById(R.id.resultText);
		resultImage = (ImageView) findViewById(R.id.resultImage);
		resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
		resultBtn = (Button) findViewById(R.id.resultBtn);
		resultBtn.setOnClickListener(this);

		// The flow always starts at step 1, whatever visibility the layout gives the panels.
		step1.setVisibility(View.VISIBLE);
		step2.setVisibility(View.GONE);
		step3.setVisibility(View.GONE);
		step4.setVisibility(View.GONE);
	}


	/**
	 * Used both when request 102 returns a value other than 1 and after the identity check in
	 * request 103 succeeds.
	 */
	private void showStep3(){
		step3.setVisibility(View.VISIBLE);
		step1.setVisibility(View.GONE);
		step2.setVisibility(View.GONE);
		step4.setVisibility(View.GONE);
	}
	
	@Override
	public void onClickAntiFrequent(View v) {
		if(v == getIdentifyCodeBtn){  //获取验证码
			String phoneNo = phoneNoEdit.getUnformattedText();
			// The number must be 11 digits, starting with 1 followed by 3, 4, 5, 7 or 8. A number
			// whose second digit is 2 fails, and so does a 10-digit number.
			boolean verifyResult = phoneNo != null && phoneNo.matches("1[34578][0-9]{9}");
			if(!verifyResult) {
				String text = getString(R.string.verify_mobile_no_failed);
				if(text != null) ToastUtil.show(currentContext, text);
				return;
			}
	
			showLoading("请稍等...");
			MyApplication.getInstance().executor.execute(new RequestThread(101, false));
			
		}else if(v == phoneInfoSubmitBtn){  //提交手机、验证码
			String phoneNo = phoneNoEdit.getUnformattedText();
			// The number is checked again here, because it may have changed after the code was
			// sent.
			boolean verifyResult = phoneNo != null && phoneNo.matches("1[34578][0-9]{9}");
			if(!verifyResult) {
				String text = getString(R.string.verify_mobile_no_failed);
				if(text != null) ToastUtil.show(currentContext, text);
				return;
			}
	
			showLoading("请稍等...");
			MyApplication.getInstance().executor.execute(new RequestThread(102, false));
			
		}else if(v == realNameSubmitBtn){  //提交真实姓名、身份证
			// The name is only required to be non-empty, which the watcher enforces; only the ID
			// number is validated here.
			boolean verifyResult = CryptoUtil.isValidIdNo(idNoEdit.getUnformattedText());
			if(!verifyResult) {
				ToastUtil.show(currentContext, "请填写正确的身份证号");
				return;
			}

			showLoading("请稍等...");
			MyApplication.getInstance().executor.execute(new RequestThread(103, false));
			
		}else if(v == pwdSubmitBtn){  //提交密码
			// A false result from init() is reported as a failed character check for the new
			// password.
			boolean pass = newPasswordEdit.init();
			if(!pass){
				String text = getString(R.string.register_check_password_char_failed);
				if(text != null) ToastUtil.show(currentContext, text);
				return;
			}
			
			// The two passwords are compared only after the first one passes the character check.
			pass = newPasswordEdit.getPassword().equals(newPasswordAgainEdit.getPassword());
			if(!pass){
				ToastUtil.show(currentContext, "两次密码不一致，请重新填写");
				return;
			}

			showLoading("请稍等...");
			MyApplication.getInstance().executor.execute(new RequestThread(104, false));
			
		}else if(v == resultBtn){ //完成
			finish();
		}
	}


	@Override
	protected final HashMap<String, Object> requestData(int requestCode) throws JSONException {
		if(requestCode == 101) 
			return ApiParams.sendSmsCodeParams(phoneNoEdit.getUnformattedText(), "101");
		
		else if(requestCode == 102) 
			return ApiParams.checkSmsCodeParams(phoneNoEdit.getUnformattedText(), identifyCodeEdit.getUnformattedText());
		
		else if(requestCode == 103) 
			return ApiParams.realNameCheckParams(realNameEdit.getUnformattedText(), idNoEdit.getUnformattedText());
		
		else if(requestCode == 104) 
			return ApiParams.resetLoginPwdParams(newPasswordEdit.getPassword());
	
		// Any other request code gets an empty parameter map.
		return new HashMap<String, Object>();
	}


	@Override
	public final void onRequestSuccess(int requestCode, Object result) {
		if(requestCode == 101){
			ToastUtil.showWithType(currentContext, 1, "发送成功");
			// Starts the countdown on the send button after each successful send.
			new ButtonCountdownTimer(getIdentifyCodeBtn).start();
			
			//截获短信
            if(smsMonitor == null){
                // The null check keeps a single receiver even if the code is sent again. The weak
                // reference lets the code field be collected even if the receiver outlives it.
                smsMonitor = new MySMSMonitor();
                smsMonitor.editText = new WeakReference<LargeHintDividerEditText>(identifyCodeEdit.input);
                IntentFilter intentFilter = new IntentFilter();
                // This is the system broadcast action for incoming SMS messages.
                intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsMonitor, intentFilter);
            }
			
		}else if(requestCode == 102){
			// The result is unboxed as an Integer. A value of 1 leads to the identity step, and
			// any other value skips straight to the new password.
			int per = (Integer) result;
			if(per == 1){
				step2.setVisibility(View.VISIBLE);
				step1.setVisibility(View.GONE);
				step3.setVisibility(View.GONE);
				step4.setVisibility(View.GONE);
			}else{
				showStep3();
			}
		
		}else if(requestCode == 103){
			showStep3();
			
		}else if(requestCode == 104){
			// Step 4 shows the result, and its button closes the activity.
			step4.setVisibility(View.VISIBLE);
			step1.setVisibility(View.GONE);
			step2.setVisibility(View.GONE);
			step3.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// The receiver is unregistered only if it was registered, and setting the field to null
		// afterwards stops a second unregister call.
		if(smsMonitor != null){
			unregisterReceiver(smsMonitor);
			smsMonitor = null;
		}
	}
}
