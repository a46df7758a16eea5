/*
 * Debug screen that stores a test-server flag and API and resource URLs, then offers to restart
 * the app so they take effect. Tapping restart saves the three values synchronously and opens a
 * confirm dialog. Confirming schedules WelcomeActivity to open one second later through
 * AlarmManager, then finishes this screen and exits the app.
 */
package com.obverix.haoqidai.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.hqdapp.R;

import support.BaseDialog;
import support.ConfirmDialog;

public class ServerTypeSettingActivity extends BaseActivity {
	private CheckBox testServerCheckBox;
	private Button restartBtn;
	private ZlEditText apiInput;
	private ZlEditText resourceInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("测试服务器选择");
		setContentView(R.layout.activity_server_type_settting);
		testServerCheckBox = (CheckBox) findViewById(R.id.testServerCheckBox);
		restartBtn = (Button) findViewById(R.id.restartBtn);
		apiInput = (ZlEditText) findViewById(R.id.apiInput);
		resourceInput = (ZlEditText) findViewById(R.id.resourceInput);

		restartBtn.setOnClickListener(this);
	}

	@Override
	public void onClickAntiFrequent(View v) {
		if (v == restartBtn) {
			// The values go to a private preferences file named after the package; any reader must
			// use the same file name and keys.
			SharedPreferences preferences = getSharedPreferences(getPackageName(),
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isTestServer",
					testServerCheckBox.isChecked());
			editor.putString("api_url",
					apiInput.getUnformattedText());
			editor.putString("resource_url",
					resourceInput.getUnformattedText()).commit();
			ConfirmDialog dialog = new ConfirmDialog(this, 2);
			dialog.title = "保存成功！重启后生效";
			dialog.confirmText = "立即重启";
			dialog.listener = new BaseDialog.OnDialogClickListener() {

				@Override
				public final void onDialogClick(BaseDialog dialogInterface) {
					// 1秒后重新启动欢迎页并退出当前应用
					AlarmManager alarmManager;
					PendingIntent pendingIntent;

					alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.setClassName(getPackageName(),
							WelcomeActivity.class.getName());

					// FLAG_ONE_SHOT makes the pending intent usable once, for this single
					// relaunch.
					pendingIntent = PendingIntent.getActivity(
							ServerTypeSettingActivity.this, 0, intent,
							PendingIntent.FLAG_ONE_SHOT);

					// Uses wall-clock RTC time one second ahead, leaving time for exitApp to
					// finish before WelcomeActivity starts again.
					alarmManager.set(AlarmManager.RTC,
							System.currentTimeMillis() + 1000L, pendingIntent);
					ServerTypeSettingActivity.this.finish();
					MyApplication.getInstance().exitApp();
				}
			};
			dialog.show();
		}
	}

}
