/*
 * Shows a gesture unlock screen and compares each finished pattern with the one drawn just before
 * it. Each added cell is mirrored on the thumbnail; a mismatch stores the new pattern, raises
 * errorCount and shows the wrong state, and a delayed task then clears both views. On the fifth
 * mismatch, or when either text link is tapped, LoginActivity starts for a result, and RESULT_OK
 * under that request code opens MainActivity and finishes this screen.
 */
package com.obverix.haoqidai.gesturepassword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.common.widget.LockPatternThumbailView;
import com.obverix.common.widget.LockPatternView;
import app.core.AppConfig;
import app.core.LoginActivity;
import app.core.MainActivity;
import app.core.RequestCodes;
import app.core.TitleBar;
import com.obverix.hqdapp.R;

import java.util.ArrayList;

public class GesturePasswordActivity extends Activity implements View.OnClickListener {
	private TitleBar titleBar;
	private TextView explainText;

	private LockPatternThumbailView thumbnailView;

	private LockPatternView lockPatternView;
	private TextView useOtherAccountLoginText;
	private TextView forgetPasswordText;
	private Handler handler = new Handler();
	private String lastPattern = "";
	/**
	 * Only onCreate resets it, so once it reaches five, every further mismatch opens the login
	 * screen again.
	 */
	private int errorCount = 0;// 错误次数
	private boolean showPattern = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig myApplication = AppConfig.getInstance();
		SharedPreferences preferences = myApplication.getSharedPreferences(
				myApplication.getPackageName(), Activity.MODE_PRIVATE);
		// The stored flag is overwritten with true on the next line, so showPattern stays true and
		// stealth mode stays off.
		showPattern = preferences.getBoolean("show_gesture_password", false);
		showPattern = true;
		setContentView(R.layout.gesture_password_main);
		titleBar =  (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle("手势解锁");
		titleBar.setLeftAreaValid(false);
		explainText = (TextView) findViewById(R.id.gestureExplainText);
		lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
		useOtherAccountLoginText = (TextView) findViewById(R.id.useOtherAccoutLoginText);
		forgetPasswordText = (TextView) findViewById(R.id.forgetGesturePasswordText);
		thumbnailView = (LockPatternThumbailView) findViewById(R.id.lockPatternThumbail);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(false);
		useOtherAccountLoginText.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		// 设置模式为隐形模式
		lockPatternView.setInStealthMode(!showPattern);

		errorCount = 0;
	}

	// 获取手势集合输出
	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternCellAdded(ArrayList pattern)

		{
			// 绘制小图标
			thumbnailView.setPattern(pattern);
		};

		@Override
		public void onPatternDetected(ArrayList pattern)

		{
			// 形成输入
			String password = LockPatternView.patternToString(pattern);
			// Example: lastPattern starts empty, so a first pattern fails with errorCount 1 and
			// shows 4 chances left; drawing the same pattern next time matches.
			if (lastPattern.equals(password)) {
				// 解锁成功

				explainText.setText("解锁成功");

				// A match only changes the text; errorCount and lastPattern are left as they were.
				return;
			} else {
				// 解锁失败
				lastPattern = password;

				++errorCount;
				lockPatternView.setInStealthMode(false);
				// 设置显示模式：错误
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.invalidate();
				// Chances left are 5 minus errorCount, so a third miss shows 2.
				if (errorCount < 5) {

					explainText.setText("密码错误!\n你还有" + (5 - errorCount)
							+ "次机会输入");
					// The 500 ms delay keeps the wrong pattern on screen briefly before the task
					// clears both views.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 模式为显示模式or隐身模式
							lockPatternView
									.setInStealthMode(!(showPattern == true));
							// 清除已绘制的手势并恢复正确显示模式
							lockPatternView.pattern.clear();
							lockPatternView.clearPatternDrawLookup();
							lockPatternView.displayMode = LockPatternView.DisplayMode.Correct;
							lockPatternView.invalidate();
							// 清空小图标的选中状态
							for (int row = 0; row < 3; row++) {
								for (int column = 0; column < 3; column++) {
									thumbnailView.selectedCells[row][column] = false;
								}
							}
							thumbnailView.postInvalidate();
						}
					}, 500);
				} else {
					Toast.makeText(GesturePasswordActivity.this,
							"您已输入错误5次，请使用登录密码登陆！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(GesturePasswordActivity.this,
							LoginActivity.class);
					// Both link taps use the same request code, so onActivityResult handles a
					// successful login from any of these paths in the same way.
					startActivityForResult(intent, RequestCodes.counter);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCodes.counter && resultCode == RESULT_OK) {
			Intent intent = new Intent(GesturePasswordActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == useOtherAccountLoginText) {
			Intent intent = new Intent(GesturePasswordActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, RequestCodes.counter);
		} else if (v == forgetPasswordText) {
			Intent intent = new Intent(GesturePasswordActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, RequestCodes.counter);
		}
	}

}
