/*
 * Settings screen with two switches backed by the default SharedPreferences. The gesture switch
 * does not change isFingerSetting itself. It opens FingerPswActivity with source
 * "SettingFingerActivity" to turn the gesture on, or "Close_finger" to verify and turn it off. The
 * trail switch writes show_finger_trail directly. onResume reads isFingerSetting again, so when
 * the user comes back from FingerPswActivity the switch and the extra rows show the stored result,
 * not the state the listener set.
 */
package com.obverix.haoqidai.activity.myfinger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.obverix.hqdapp.R;

import app.core.AppActivity;
import app.core.ToggleSwitchView;

/**
 * 设置 手势密码Activity
 * 
 */
public class SettingFingerActivity extends AppActivity {

	private	 ToggleSwitchView settingFingerSwitch;
	private	 ToggleSwitchView showFingerTrailSwitch;
	private RelativeLayout showFingerTrailLayout;
	private View showFingerTrailView;
	private RelativeLayout resetFingerLayout;
	private View resetFingerSecurityView;

	/**
	 * Created once in onCreate and shared by both listeners. commit() writes synchronously on the
	 * UI thread.
	 */
	private SharedPreferences.Editor e;
	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("手势密码");
		setContentView(R.layout.activity_setting_finger);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		e = pref.edit();
		settingFingerSwitch = (ToggleSwitchView) findViewById(R.id.setting_finger);
		showFingerTrailSwitch = (ToggleSwitchView) findViewById(R.id.show_finger_trail);
		showFingerTrailLayout = (RelativeLayout) findViewById(R.id.show_finger_trail_layout);
		showFingerTrailView = findViewById(R.id.show_finger_trail_view);
		resetFingerLayout = (RelativeLayout) findViewById(R.id.reset_finger_layout);
		resetFingerSecurityView = findViewById(R.id.reset_finger_security_view);
		// Only the reset row registers a click listener. onClickAntiFrequent handles that row's
		// id.
		resetFingerLayout.setOnClickListener(this);
		// An absent key counts as true, so the trail shows by default.
		boolean fingerTrailState = pref.getBoolean("show_finger_trail", true);
		showFingerTrailSwitch.setState(fingerTrailState);
		showFingerTrailSwitch.setOnStateChangedListener(showFingerTrailListener);
		settingFingerSwitch.setOnStateChangedListener(fingerSwitchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// An absent key counts as false. The reset rows become INVISIBLE and keep their space,
		// while the trail rows become GONE and collapse.
		boolean isFingerSetting = pref.getBoolean("isFingerSetting", false);
		if(isFingerSetting){
			resetFingerLayout.setVisibility(View.VISIBLE);
			resetFingerSecurityView.setVisibility(View.VISIBLE);
			showFingerTrailLayout.setVisibility(View.VISIBLE);
			showFingerTrailView.setVisibility(View.VISIBLE);
		} else {
			showFingerTrailLayout.setVisibility(View.GONE);
			showFingerTrailView.setVisibility(View.GONE);
			resetFingerLayout.setVisibility(View.INVISIBLE);
			resetFingerSecurityView.setVisibility(View.INVISIBLE);
		}
		// Runs on every resume, so a cancelled or failed change in FingerPswActivity sets the
		// switch back to the stored value.
		settingFingerSwitch.setState(isFingerSetting);
	}

	@Override
	public String getPageName() {
		return "SettingFingerActivity";
	}

	@Override
	public void onClickAntiFrequent(View v) {
		switch (v.getId()) {
			case R.id.reset_finger_layout:
				// "Reset_finger" makes FingerPswActivity verify the current pattern before it asks
				// for a new one.
				FingerPswActivity.start(this, "Reset_finger");
				break;
		}
	}

	private ToggleSwitchView.OnStateChangedListener showFingerTrailListener = new ToggleSwitchView.OnStateChangedListener() {
		@Override
		public void onTurnOn(ToggleSwitchView switchView) {
			e.putBoolean("show_finger_trail", true);
			e.commit();
			switchView.setState(true);
		}

		@Override
		public void onTurnOff(ToggleSwitchView switchView) {
			e.putBoolean("show_finger_trail", false);
			e.commit();
			switchView.setState(false);
		}
	};

	private ToggleSwitchView.OnStateChangedListener fingerSwitchListener = new ToggleSwitchView.OnStateChangedListener() {
		@Override
		public void onTurnOn(ToggleSwitchView switchView) {
			// "SettingFingerActivity" matches none of FingerPswActivity's named sources, so Back
			// or cancelling setup there changes no preference.
			FingerPswActivity.start(SettingFingerActivity.this, "SettingFingerActivity");
			switchView.setState(true);
		}

		@Override
		public void onTurnOff(ToggleSwitchView switchView) {
			// The rows are hidden at once. If the user does not complete the close, onResume shows
			// them again from isFingerSetting.
			FingerPswActivity.start(SettingFingerActivity.this, "Close_finger");
			resetFingerLayout.setVisibility(View.INVISIBLE);
			resetFingerSecurityView.setVisibility(View.INVISIBLE);
			showFingerTrailLayout.setVisibility(View.GONE);
			showFingerTrailView.setVisibility(View.GONE);
			switchView.setState(false);
		}
	};

}
