/*
 * Handles login with a phone number and password. Input listeners enable the login button only
 * while both fields have text. A click then checks the number format, shows a loading dialog and
 * runs request 101 on the application thread pool. For code 101, requestData supplies the login
 * parameters, and onRequestSuccess stores the returned user, marks the user as logged in, posts
 * message 10 and leaves the screen. When the screen is opened after a timeout or logout, the close
 * button, any key press and a successful login all lead to MainActivity instead of a plain finish.
 */
package com.obverix.haoqidai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorreren.android.sdk.DeviceManager;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.apply.RegisterActivity;
import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import util.ApiParams;
import util.AppState;
import util.MessageCenter;
import util.SessionManager;
import util.StatisticsUtil;
import util.ToastUtil;
import util.UserManager;

import org.json.JSONException;

public class LoginActivity extends BaseNetActivity {
	ZlEditText accountInput;
	MyPasswordEdit passwordInput;
	Button loginBtn;
	private TextView registerBtn;
	private TextView forgetPwdBtn;
	ImageView passwordClear;
	private ImageView closeBtn;
	
	/**
	 * Set once in onCreate; it is true when either the "timeout" or the "logout_to_login" extra is
	 * true.
	 */
	private boolean returnToMain = false;

	@Override
	public void onClickAntiFrequent(View source) {
		if (source == loginBtn) {
			String mobileNo = accountInput.getValue();
			// Requires exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine
			// more. "13812345678" passes, while "12812345678" and any 10-digit number fail.
			if (mobileNo == null || !mobileNo.matches("1[34578][0-9]{9}")) { //手机号格式不正确
				String msg = getString(R.string.verify_mobile_no_failed);
				if (msg != null) {
					ToastUtil.showToast(currentContext, msg);
				}
				return;
			}
			if (TextUtils.isEmpty(passwordInput.getText())){
	            ToastUtil.showToast(currentContext, "请输入登录密码");
	            return;
	        }
			passwordInput.closeKeyboard();
			showLoading("请稍等...");
			// The code 101 is the one matched in requestData and onRequestSuccess below.
			MyApplication.getInstance().threadPool.execute(this.new RequestThread(101, false));
			StatisticsUtil.recordEvent(this, "login_login", "登录-登录按钮");
		} else if (source == registerBtn) {
			Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
			StatisticsUtil.recordEvent(this, "login_register", "登录-注册");
        } else if (source == closeBtn) {
            if(returnToMain){
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finish();
            }
			StatisticsUtil.recordEvent(this, "login_close", "登录关闭按钮");
        } else if (source == forgetPwdBtn) {
            Intent intent = new Intent(LoginActivity.this, SecurityForgetLoginPwdActivity.class);
            startActivity(intent);
            StatisticsUtil.recordEvent(this, "login_forget_pwd", "登录-忘记密码");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		returnToMain = getIntent().getBooleanExtra("timeout", false) 
				|| getIntent().getBooleanExtra("logout_to_login", false);//超时跳转，不需要用户再点击返回
		
		titleBar.setVisibility(View.GONE);
		closeBtn = (ImageView) findViewById(R.id.closeBtn);
		accountInput = (ZlEditText) findViewById(R.id.accountInput);
		passwordInput = (MyPasswordEdit) findViewById(R.id.passwordInput);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (TextView) findViewById(R.id.registerBtn);
		forgetPwdBtn = (TextView) findViewById(R.id.forgetPwdBtn);
		passwordClear = (ImageView) findViewById(R.id.passwordClear);
		
		// The arguments give a length of 11 and groups of 3, 4 and 4, which add up to the 11
		// digits the login check expects.
		accountInput.setFormatPattern(11, new int[]{3, 4, 4});
		
		// 获取上次登陆用户名
		String lastUsername = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("user_name", "");
		// 设置用户名输入框的文字
		accountInput.setText(lastUsername);
		if(!TextUtils.isEmpty(lastUsername)){
		    passwordInput.requestFocus();
	    }
		closeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		forgetPwdBtn.setOnClickListener(this);
		// Starts disabled even when a saved name was filled in, because that setText ran before
		// the watcher below was added; only the two watchers enable it.
		loginBtn.setEnabled(false); // 默认不能点击登陆按钮
		// 给用户名输入框设置监听
		accountInput.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 用户名和密码都不为空时使登陆按钮可点击
				if (s.length() > 0 && !TextUtils.isEmpty(passwordInput.getText())) {
					loginBtn.setEnabled(true);
					return;
				}
				loginBtn.setEnabled(false);
			}
		});
		
		passwordInput.setExtFocusListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon appears only while the password field has focus and contains
				// text.
				if (hasFocus && !TextUtils.isEmpty(passwordInput.getText())) {
					passwordClear.setVisibility(View.VISIBLE);
				} else {
					passwordClear.setVisibility(View.GONE);
				}
				
			}
		});
		
		passwordClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				passwordInput.setSrcText("");
			}
		});
		
		// 给密码输入框设置监听
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					passwordClear.setVisibility(View.VISIBLE);
				} else {
					passwordClear.setVisibility(View.GONE);
				}
				// 用户名和密码都不为空时使登陆按钮可点击
				if (s.length() > 0 && !TextUtils.isEmpty(accountInput.getUnformattedText())) {
					loginBtn.setEnabled(true);
					return;
				}
				loginBtn.setEnabled(false);
			}
		});
		
		//同盾专用注册方法：
	    HashMap<String,Object> options = new HashMap<String,Object>();
	    // The options are handed to DeviceManager before any login is attempted; its work is ended
	    // in onDestroy.
	    options.put("skipGps", 2);
	    DeviceManager.initWithOptions(this, options);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Covers resuming this screen when a login has already happened, for example one completed
		// elsewhere while this screen was in the background.
		if (UserManager.getInstance().loggedIn) { //如果已登录,则finish自己
			finish();
		}
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();// 同盾
        DeviceManager.finishDeviceInfo();
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode) throws JSONException {
		
		HashMap<String, Object> masks = new HashMap<String, Object>();
		switch (requestCode) {
		
		case 101:
			// Builds the parameters from the account value and the plain password text; any other
			// request code gets the empty map below.
			return ApiParams.loginParams(accountInput.getValue(), passwordInput.getPlainText());
			
			default:
				break;
		}
		
		return masks;
	}

	@Override
	protected final void onRequestSuccess(int requestCode, Object resultObj) {
		switch (requestCode) {
		
		case 101:
			// resultObj is cast to LoginUserBean, so request 101 must deliver that type.
			UserManager.getInstance().setLoginUser((LoginUserBean)resultObj);
			
		    // 保存用户名
		    if (AppState.instance == null) {
		        // AppState.instance is created here when absent; the last user name is stored only
		        // if the result has a name and loginInfo already exists.
		        AppState.instance = new AppState();
		    }
		    AppState appState = AppState.instance;
		    String userName = ((LoginUserBean)resultObj).getUserName();
		    if (userName != null && appState.loginInfo != null) {
		        appState.loginInfo.lastUserName = userName;
		    }
		    // 标记为已登录
		    UserManager userManager = UserManager.getInstance();
		    HashMap<String, Object> userData = new HashMap<String, Object>();
		    userManager.loggedIn = true;
		    userManager.applyInfo = (ApplyInfo) userData.get("applyInfo");
		    userManager.creditInfo = (CreditInfo) userData.get("creditInfo");
			MessageCenter messageCenter = MessageCenter.getInstance();
			messageCenter.post(10, resultObj);
			SessionManager.getInstance().clear();
			// RESULT_OK is set before both branches, so a caller waiting for a result sees success
			// even when the flow goes on to MainActivity.
			setResult(RESULT_OK);
			if(returnToMain){
			    Intent intent = new Intent(this, MainActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			    return;
			}
			finish();
			
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // When returnToMain is set, every key event, not only back, is consumed and opens
	    // MainActivity.
	    if(returnToMain){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
