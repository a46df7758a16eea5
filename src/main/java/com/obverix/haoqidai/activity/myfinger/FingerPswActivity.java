/*
 * Drives the gesture-pattern screen that GestureActivity provides, and lets the `source` extra
 * given to start() decide what happens on success, cancel, failure and Back. After a successful
 * verify there are three paths. "Reset_finger" reopens this screen for a new pattern,
 * "Close_finger" switches the gesture off, and any other source rebuilds a logged-in session from
 * saved cookies before opening MainActivity. The flags isFingerSetting, is_first_open_app and
 * show_finger_trail are written through PreferenceHelper. SettingFingerActivity and MyApplication
 * read keys of the same names.
 */
package com.obverix.haoqidai.activity.myfinger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.hqdapp.R;

import java.net.MalformedURLException;
import java.net.URL;

import app.core.ApiUrls;
import app.core.AppConfig;
import app.core.BankCardApi;
import app.core.CookieSession;
import app.core.CookieStore2;
import app.core.EventBus;
import app.core.GestureActivity;
import app.core.LoginActivity;
import app.core.MainActivity;
import app.core.PreferenceHelper;
import app.core.UserSession;

/**
 * 手势密码验证和设置Activity
 * 
 */
public class FingerPswActivity extends GestureActivity {

	/**
	 * Holds the extra stored under the key "FingerPswActivity". It is null when the screen is
	 * started without that extra, and then none of the named branches below match.
	 */
	private String source;

	/**
	 * The extra key is the literal string "FingerPswActivity", and onCreate reads it back with
	 * that same key.
	 */
	public static void start(Activity activity, String source) {
		Intent intent = new Intent(activity, FingerPswActivity.class);
		intent.putExtra("FingerPswActivity", source);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = getIntent().getStringExtra("FingerPswActivity");

		int color = getResources().getColor(R.color.black_hqd);
		// isVerify, verifyLayout and setupLayout are inherited. Only the layout for the current
		// mode is recolored.
		if(isVerify)
			verifyLayout.setBackgroundColor(color);
		else
			setupLayout.setBackgroundColor(color);
			
		$title.setTitleBackground(color);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back pressed from these two sources does not return to the previous screen. It shows
			// the home screen and then ends the process.
			if ("MainActivity".equals(source) || "app_on_task_top".equals(source)) {// 回到桌面并退出
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
				return true;
			} else if ("FingerPswActivity".equals(source)) {// 来自设置手势密码
				PreferenceHelper.put(AppConfig.getInstance(), "isFingerSetting", true);
				PreferenceHelper.put(AppConfig.getInstance(), "is_first_open_app", false);
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final String getAccountName() {
		return UserSession.getInstance().mobile;
	}

	@Override
	protected final AppConfig getApp() {
		return AppConfig.getInstance();
	}

	@Override
	protected final String getSavedUserName() {
		return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("user_name", "");
	}

	@Override
	protected final void onVerifySuccess() {
		// Once the old pattern is verified, the flags are cleared and a new instance starts with
		// source "FingerPswActivity". If that instance is cancelled or left with Back, it sets
		// isFingerSetting back to true.
		if ("Reset_finger".equals(source)) {
			PreferenceHelper.put(AppConfig.getInstance(), "isFingerSetting", false);
			PreferenceHelper.put(AppConfig.getInstance(), "is_first_open_app", true);
			finish();
			Intent intent = new Intent(this, FingerPswActivity.class);
			intent.putExtra("FingerPswActivity", "FingerPswActivity");
			startActivity(intent);
		} else if ("Close_finger".equals(source)) {
			Toast.makeText(this, "关闭手势密码成功", Toast.LENGTH_SHORT).show();
			// The server update runs off the UI thread and its failure is only printed, so the
			// local flags below change whatever the call returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BankCardApi.updateFlag("remove");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			PreferenceHelper.put(AppConfig.getInstance(), "show_finger_trail", true);
			PreferenceHelper.put(AppConfig.getInstance(), "isFingerSetting", false);
			PreferenceHelper.put(AppConfig.getInstance(), "is_first_open_app", false);
			finish();
		} else {
			// 手势验证通过后，以保存的用户名恢复登录状态
			CookieSession cookieSession = CookieSession.getInstance();
			// This restores a logged-in session without credentials: the saved cookies become the
			// session's cookie store and only the saved user name is set. The store is keyed by
			// the base URL's authority, for example "host:8443".
			CookieStore2 cookieStore = new CookieStore2(cookieSession.context);
			try {
				// If the URL is malformed, the whole session restore is skipped, but the lines
				// after the catch still run and MainActivity still opens.
				URL url = new URL(ApiUrls.apiBaseUrl);
				UserSession sessionManager = UserSession.getInstance();
				String authority = url.getAuthority();
				sessionManager.cookieStores.put(authority, cookieStore);
				UserSession.getInstance().loggedIn = true;
				String userName = cookieSession.context.getSharedPreferences(cookieSession.context.getPackageName(), MODE_PRIVATE).getString("user_name", "");
				LoginUserBean bean = new LoginUserBean();
				bean.setUserName(userName);
				UserSession.getInstance().saveUser(bean);
				// Posted only after saveUser, so a subscriber that reacts to it runs after the
				// user has been stored.
				EventBus.getInstance().post(10);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// Both paths that open MainActivity (this one and onSetupSuccess) set this flag to
			// false first.
			CookieSession.getInstance().enabled = false;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected final void onVerifyFailed() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected final void onGestureLogout() {
		// The session is cleared before LoginActivity starts, so the login screen opens with no
		// user.
		UserSession.getInstance().clear();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected final void onSetupSuccess() {
		// "register" is sent in the background, and the toast and navigation do not wait for it.
		// Failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BankCardApi.updateFlag("register");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		Toast.makeText(this, "开启手势密码成功", Toast.LENGTH_SHORT).show();
		CookieSession.getInstance().enabled = false;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected final void onSetupCancel() {
		// Only a setup that came from a reset restores the flags. A cancel from any other source
		// just closes the screen.
		if ("FingerPswActivity".equals(source)) {// 来自设置手势密码
			PreferenceHelper.put(AppConfig.getInstance(), "isFingerSetting", true);
			PreferenceHelper.put(AppConfig.getInstance(), "is_first_open_app", false);
		}
		this.finish();
	}

}
