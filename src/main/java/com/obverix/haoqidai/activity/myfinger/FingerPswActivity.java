package com.obverix.haoqidai.activity.myfinger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obverix.haoqidai.activity.LoginActivity;
import com.obverix.haoqidai.activity.MainActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.hqdapp.R;
import com.zl.finger.BaseGestureActicity;

import java.net.MalformedURLException;
import java.net.URL;

import o.ApiParams;
import o.AuthInterceptor;
import o.GestureManager;
import o.MessageCenter;
import o.PrefUtil;
import o.ServerConfig;
import o.SessionManager;

/**
 * 手势密码验证和设置Activity
 * 
 */
public class FingerPswActivity extends BaseGestureActicity {

	private String source;

	/**
	 * The extra key "FingerPswActivity" carries a source tag. onCreate, onKeyDown, onVerifySuccess
	 * and onSetupCancel branch on that tag, so any tag passed in must match the literals they
	 * compare against.
	 */
	public static void start2(Activity activity, String source) {
		Intent intent = new Intent(activity, FingerPswActivity.class);
		intent.putExtra("FingerPswActivity", source);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the activity is started without the extra. Every comparison puts the
		// literal first, so a null source falls through to the default branches.
		source = getIntent().getStringExtra("FingerPswActivity");

		int color = getResources().getColor(R.color.black_hqd);
		// Only the layout for the current mode gets the background color.
		if(isVerify)
			verifyLayout.setBackgroundColor(color);
		else
			setupLayout.setBackgroundColor(color);
			
		$title.setTitleBackground(color);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back from launch-time verification goes to the home screen and ends the process, so
			// it never returns to the activity underneath.
			if ("MainActivity".equals(source) || "app_on_task_top".equals(source)) {// 回到桌面并退出
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
				return true;
			} else if ("FingerPswActivity".equals(source)) {// 来自设置手势密码
				PrefUtil.getOrSet(MyApplication.getInstance(), "isFingerSetting", true);
				PrefUtil.getOrSet(MyApplication.getInstance(), "is_first_open_app", false);
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final String getAccountName() {
		return GestureManager.getInstance().accountName;
	}

	@Override
	protected final MyApplication getApp() {
		return MyApplication.getInstance();
	}

	@Override
	protected final String getSavedUserName() {
		return getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("user_name", "");
	}

	@Override
	protected final void onVerifySuccess() {
		// A reset first verifies the old gesture, then clears the flags. It starts a fresh
		// instance with source "FingerPswActivity", whose back and cancel paths set
		// isFingerSetting back to true.
		if ("Reset_finger".equals(source)) {
			PrefUtil.getOrSet(MyApplication.getInstance(), "isFingerSetting", false);
			PrefUtil.getOrSet(MyApplication.getInstance(), "is_first_open_app", true);
			finish();
			Intent intent = new Intent(this, FingerPswActivity.class);
			intent.putExtra("FingerPswActivity", "FingerPswActivity");
			startActivity(intent);
		} else if ("Close_finger".equals(source)) {
			Toast.makeText(this, "关闭手势密码成功", Toast.LENGTH_SHORT).show();
			// Removal on the server runs on a plain thread and failures are only printed. The
			// local flags below are cleared whatever the outcome.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ApiParams.submitAction("remove");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			// show_finger_trail returns to true, the same default that SettingFingerActivity
			// reads.
			PrefUtil.getOrSet(MyApplication.getInstance(), "show_finger_trail", true);
			PrefUtil.getOrSet(MyApplication.getInstance(), "isFingerSetting", false);
			PrefUtil.getOrSet(MyApplication.getInstance(), "is_first_open_app", false);
			finish();
		} else {
			// 手势验证通过后，以保存的用户名恢复登录状态
			GestureManager gestureManager = GestureManager.getInstance();
			// This restores a logged-in session without credentials. token and sessionId are
			// cleared and only the saved user name is set. The interceptor is keyed by the base
			// URL's authority, for example "host:8443".
			AuthInterceptor interceptor = new AuthInterceptor(gestureManager.app);
			try {
				URL url = new URL(ServerConfig.baseUrl);
				SessionManager sessionManager = SessionManager.getInstance();
				String authority = url.getAuthority();
				sessionManager.authInterceptors.put(authority, interceptor);
				SessionManager.getInstance().loggedIn = true;
				SessionManager.getInstance().token = null;
				SessionManager.getInstance().sessionId = null;
				String userName = gestureManager.app.getSharedPreferences(gestureManager.app.getPackageName(), MODE_PRIVATE).getString("user_name", "");
				LoginUserBean bean = new LoginUserBean();
				bean.setUserName(userName);
				SessionManager.getInstance().setLoginUser(bean);
				MessageCenter.getInstance().sendMessage(10);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			GestureManager.getInstance().verifyRequired = false;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected final void onVerifyFailed() {
		// A failed verification sends the user to login instead of retrying here.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected final void onGestureLogout() {
		SessionManager.getInstance().logout();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected final void onSetupSuccess() {
		// Registration runs in the background; the toast and navigation do not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ApiParams.submitAction("register");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		Toast.makeText(this, "开启手势密码成功", Toast.LENGTH_SHORT).show();
		GestureManager.getInstance().verifyRequired = false;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected final void onSetupCancel() {
		if ("FingerPswActivity".equals(source)) {// 来自设置手势密码
			PrefUtil.getOrSet(MyApplication.getInstance(), "isFingerSetting", true);
			PrefUtil.getOrSet(MyApplication.getInstance(), "is_first_open_app", false);
		}
		this.finish();
	}

}
