/*
 * Shows the phone-number and password login screen, checks the input when login is tapped, then
 * queues a TaskRequest tagged 101 on the app executor. The same tag 101 links that request to
 * requestData, which makes the login call, and to onSuccess, which stores the returned
 * LoginUserBean in UserSession and saves the user name. Four companion listeners read the
 * package-visible fields accountInput, passwordInput, loginButton and clearPasswordImage to toggle
 * the button and the clear icon. jumpToMain, taken from the launching intent, decides whether
 * close, back and a successful login go to MainActivity or just finish.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorreren.android.sdk.DeviceManager;

import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

	private ImageView closeImage; // 关闭按钮图片
	ZlEditText accountInput; // 账号
	PasswordEditText passwordInput; // 密码
	Button loginButton; // 登录按钮
	private TextView registerText; // 注册文字
	private TextView forgetPasswordText; // 忘记密码?文字
	ImageView clearPasswordImage; // 清理密码输入框

	/**
	 * Set true in onCreate when the screen was opened after a timeout or logout. Close, back and a
	 * successful login then open MainActivity instead of simply finishing.
	 */
	private boolean jumpToMain = false; // 是否需要跳到首页

	@Override
	public final String getPageName() {
		return "LoginActivity";
	}

	/**
	 * Tells the views apart by identity with the four views registered in onCreate. For login the
	 * checks run in the order phone format, empty password, password strength. The first failure
	 * shows a toast and returns before any request is queued.
	 */
	@Override
	public void onClickAntiFrequent(View v) {
		if (v == loginButton) {
			// 手机号须为1开头的11位数字
			String account = accountInput.getAccount();
			// Example: 13812345678 passes; 23812345678 fails on the leading 1, and 1381234567
			// fails because it has only ten digits. A null account is rejected first, so matches
			// is never called on null.
			if (account == null || !account.matches("1[0-9][0-9]{9}")) {
				String msg = getString(R.string.verify_mobile_no_failed);
				if (msg != null) {
					LinkedHashSetFactory.showToast(activity, msg);
				}
				return;
			}

			if (TextUtils.isEmpty(passwordInput.getText())) {
				LinkedHashSetFactory.showToast(activity, "请输入登录密码");
				return;
			} else if (!passwordInput.isStrongPassword()) {
				String msg = getString(R.string.register_check_password_char_failed);
				if (msg != null) {
					LinkedHashSetFactory.showToast(activity, msg);
				}
				return;
			}
			// The popup is hidden and the progress text shown before the request tagged 101 is
			// queued. requestData answers that tag with the login call.
			passwordInput.hidePopup();
			super.showProgress("请稍等...");
			AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
			StatTracker.trackEvent(this, "login_login", "登录-登录按钮");
		} else if (v == registerText) {
			startActivity(new Intent(this, RegisterActivity.class));
			StatTracker.trackEvent(this, "login_register", "登录-注册");
		} else if (v == closeImage) {
			if (jumpToMain) {
				Intent intent = new Intent(this, MainActivity.class);
				// If a MainActivity is already in the task, CLEAR_TOP closes the activities above
				// it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				finish();
			}
			StatTracker.trackEvent(this, "login_close", "登录关闭按钮");
		} else if (v == forgetPasswordText) {
			startActivity(new Intent(this, SecurityForgetLoginPwdActivity.class));
			StatTracker.trackEvent(this, "login_forget_pwd", "登录-忘记密码");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// Both extras default to false, so an ordinary launch leaves jumpToMain false.
		if (getIntent().getBooleanExtra("timeout", false) || getIntent().getBooleanExtra("logout_to_login", false)) {
			jumpToMain = true;
		}

		titleBar.setVisibility(View.GONE);

		closeImage = (ImageView) findViewById(R.id.login_close_image);
		accountInput = (ZlEditText) findViewById(R.id.login_account_input_edit);
		passwordInput = (PasswordEditText) findViewById(R.id.login_password_input_edit);
		loginButton = (Button) findViewById(R.id.login_login_button);
		registerText = (TextView) findViewById(R.id.login_register_text);
		forgetPasswordText = (TextView) findViewById(R.id.login_forget_password_text);
		clearPasswordImage = (ImageView) findViewById(R.id.login_password_clear_image);

		// The account field is limited to 11 characters in groups of 3, 4 and 4, which matches the
		// 11-digit rule checked on login.
		accountInput.setFormatPattern(11, new int[] { 3, 4, 4 });
		passwordInput.setKeyBoardType(0);
		passwordInput.setMaxLength(16);
		// Prefills the name that onSuccess saved under user_name in the package-named preferences;
		// it is empty until a login has stored one.
		String userName = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("user_name", "");
		accountInput.setText(userName);
		// When an account is remembered, focus goes straight to the password field.
		if (!TextUtils.isEmpty(userName)) {
			passwordInput.requestFocus();
		}

		closeImage.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		// Login starts disabled; only the two text watchers enable it, once both fields hold text.
		loginButton.setEnabled(false);

		// The account watcher is attached to ZlEditText's inner editText, while the password
		// watcher is attached to passwordInput itself.
		accountInput.editText.addTextChangedListener(new AccountInputWatcher(this));
		passwordInput.setExtFocusListener(new PasswordFocusListener(this));
		clearPasswordImage.setOnClickListener(new ClearPasswordClickListener(this));
		passwordInput.addTextChangedListener(new PasswordInputWatcher(this));

		//init device SDK
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("skipGps", 2);
		// The device SDK is started here and finished in onDestroy.
		DeviceManager.initWithOptions(this, hashMap);
	}

	@Override
	public void onResume() {
		super.onResume();

		// If a login completed elsewhere while this screen was in the background, the screen
		// closes on return.
		if (UserSession.getInstance().loggedIn) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DeviceManager.finishDeviceInfo();
	}

	@Override
	protected final HashMap<String, Object> requestData(int tag) throws Exception {
		// Both fields are read when the request runs, so their current text is sent. Any other tag
		// gets an empty map.
		if (tag == 101) {
			return BankCardApi.login(accountInput.getAccount(), passwordInput.getPassword());
		} else {
			return new HashMap<String, Object>();
		}
	}

	@Override
	protected final void onSuccess(int tag, Object obj) {
		if (tag == 101) {
			// The tag 101 result is cast to LoginUserBean, so the login call must deliver that
			// type.
			UserSession.getInstance().saveUser((LoginUserBean) obj);
			if (ClickTracker.instance == null) {
				ClickTracker.instance = new ClickTracker();
			}
			String userName = ((LoginUserBean) obj).getUserName();
			// A null user name leaves both AppSettings and the saved preference untouched.
			if (userName != null) {
				if (AppSettings.instance == null) {
					AppSettings.instance = new AppSettings();
				}
				AppSettings.instance.userName = userName;
				// Read back to prefill this screen and by the gesture lock to restore the session.
				getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("user_name", userName).commit();
			}
			UserSession userSession = UserSession.getInstance();
			HashMap<String, Object> loginData = new HashMap<String, Object>();
			userSession.loggedIn = true;
			userSession.applyInfo = (ApplyInfo) loginData.get("applyInfo");
			userSession.creditInfo = (CreditInfo) loginData.get("creditInfo");
			// Posts the logged-in user as event 10, then syncs cookies and sets RESULT_OK for a
			// caller that used startActivityForResult.
			EventBus.getInstance().post(10, obj);
			CookieSession.getInstance().sync();
			setResult(RESULT_OK);
			if (jumpToMain) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With jumpToMain set, back is consumed and opens MainActivity instead of returning to the
		// screen beneath. Otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && jumpToMain) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
