/*
 * Settings screen with extra entries: it shows the version name and channel, opens the help and
 * service-agreement pages in HtmlShowActivity, and lets the user start an update check by hand.
 * The about entry is hidden and does nothing, and an optional ContractHide extra decides whether
 * the first section is shown.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import common.UrlBuilder;
import common.CryptoUtil;
import common.UpdateManager;

/**
 * 更多设置界面
 * 用于存放其他点击跳转到不同界面或弹出对话框
 */
public class MoreSettingActivity extends BaseNetActivity {

	private TextView versionText; // 版本信息显示
	private View aboutHqdBtn; // 关于
	private View helpCenterBtn; // 帮助中心
	private View versionUpgradeBtn; // 版本更新
	private View serviceProtocolBtn; // 服务协议
	/**
	 * First section of the layout, whose visibility follows the ContractHide extra.
	 */
	private View contractLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);

		setTitle("更多");

		aboutHqdBtn = (View)findViewById(R.id.aboutHqdBtn);
		serviceProtocolBtn = (View)findViewById(R.id.serviceProtocolBtn);
		helpCenterBtn = (View)findViewById(R.id.helpCenterBtn);
		versionUpgradeBtn = (View)findViewById(R.id.versionUpgradeBtn);
		contractLayout = (View)findViewById(R.id.more_setting_first_layout);
		
		versionText = (TextView)findViewById(R.id.versionHint);
		// 版本信息显示
		versionText.setText("v" + CryptoUtil.versionName(this) + "("+ CryptoUtil.channel(this)+")");

		aboutHqdBtn.setOnClickListener(this);
		helpCenterBtn.setOnClickListener(this);
		versionUpgradeBtn.setOnClickListener(this);
		serviceProtocolBtn.setOnClickListener(this);
		aboutHqdBtn.setVisibility(View.GONE);
		
		// ContractHide of 1, or a missing key, shows the section; any other value makes it
		// INVISIBLE, keeping its space. With no extras at all the layout's own visibility stays.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			int idDis = bundle.getInt("ContractHide", 1);
			if(1 == idDis){
				contractLayout.setVisibility(View.VISIBLE);
			}else{
				contractLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestId) {
		HashMap<String, Object> params = new HashMap<>();
		return params;
	}

	@Override
	public void onClickAntiFrequent(View view) {
		if(view == aboutHqdBtn){
			//About: no action
        }else if(view == helpCenterBtn){
			//Help Center
			Intent intent = new Intent(this, HtmlShowActivity.class);
			intent.putExtra("title", "帮助反馈");
			intent.putExtra("url", UrlBuilder.build("app/help/index.html"));
			startActivity(intent);
        }else if(view == versionUpgradeBtn)	{
			// 手动触发检查更新
			UpdateManager.instance.checkUpdate(true);
        }else if(view == serviceProtocolBtn){
			Intent intent = new Intent(this, HtmlShowActivity.class);
			intent.putExtra("title", "服务协议");
			intent.putExtra("url", UrlBuilder.build("app/agreement/ag_types.html"));
			startActivity(intent);
        }
	}
}
