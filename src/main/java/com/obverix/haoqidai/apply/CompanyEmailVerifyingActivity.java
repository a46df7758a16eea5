/*
 * Drives the company-email verification step of a credit application. On each resume it requests
 * company info (tag 4) and puts the returned email in the non-editable email field. The send
 * button requests a code (tag 2), and the next button submits the typed code (tag 1). requestData
 * builds the parameters for each integer tag and onRequestSuccess branches on the same tag, so the
 * two must stay in step. After a successful check, edit mode closes the screen; otherwise a
 * bank-card query (tag 3) decides which screen opens next.
 */
package com.obverix.haoqidai.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.obverix.common.widget.TitleBar;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.AnalyticsUtil;
import util.ButtonCountdownTimer;
import util.EditMenu;
import util.MessageCenter;
import util.ToastUtil;
import util.ApiParams;

import org.json.JSONException;

/**
 * 获取公司邮箱验证码页面
 */
public class CompanyEmailVerifyingActivity extends BaseNetActivity {

	private ZlEditText emailEdit;
	private ZlEditText verifyCodeEdit;
	private Button nextStepButton;
	private Button sendVerifyCodeButton;

	private ButtonCountdownTimer countdownTimer;

	/**
	 * Read from the "applyInfoEdit" extra. When true, the next button reads as a confirm-change
	 * action, a successful check finishes the screen instead of continuing, and no edit-info title
	 * action is added.
	 */
	private boolean isInfoEdit = false; // 是否修改资料请求

	private EditMenu editMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.apply_credit_title);
		setContentView(R.layout.activity_company_email_verifying);

		emailEdit = (ZlEditText) findViewById(R.id.company_email_verifying_email);
		//设置邮箱文本不可编辑
		emailEdit.setEditable(false);
		verifyCodeEdit = (ZlEditText) findViewById(R.id.company_email_verifying_verifying);
		nextStepButton = (Button) findViewById(R.id.company_email_verifying_next_step_button);
		sendVerifyCodeButton = (Button) findViewById(R.id.company_email_verifying_verifying_button);
		nextStepButton.setEnabled(false);

		// Both fields share one watcher, but only the verification code decides the next button's
		// state. Filling the email from tag 4 therefore never enables it on its own.
		emailEdit.editText.addTextChangedListener(textWatcher);
		verifyCodeEdit.editText.addTextChangedListener(textWatcher);

		nextStepButton.setOnClickListener(this);
		sendVerifyCodeButton.setOnClickListener(this);

		isInfoEdit = getIntent().getBooleanExtra("applyInfoEdit", false);

		if (isInfoEdit) {
			nextStepButton.setText("确认修改");
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so company info is fetched again whenever the screen returns to
		// the front, for example after coming back from a later step.
		showLoading("请稍等...");
		// 4: 获取公司信息
		MyApplication.getInstance().threadPool.execute(new RequestThread(4, false));
	
		if (!isInfoEdit) {
			// Outside edit mode, the title action and a new EditMenu are rebuilt on every resume.
			editMenu = new EditMenu(this);
			titleBar.setRightText("修改资料");
			titleBar.setRightTitleAreaOnClickListener(new TitleBar.OnTitleClickListener() {

				@Override
				public void onRightTitleClick() {
					editMenu.show(true);
					AnalyticsUtil.onEvent(CompanyEmailVerifyingActivity.this, "apply_email_editmenu", "申请-验证邮箱修改资料");
				}
			});
		}
	}

	// 请求标识: 1 校验验证码, 2 发送验证码, 3 查询银行卡, 4 获取公司信息
	@Override
	protected HashMap<String, Object> requestData(int requestTag) throws JSONException {
		if (2 == requestTag) {
			return ApiParams.sendCompanyEmailCode();
		} else if (1 == requestTag) {
			return ApiParams.verifyCompanyEmailCode(verifyCodeEdit.getValue());
		} else if (3 == requestTag) {
			return ApiParams.queryBankCards();
		} else if(requestTag == 4) {
			return ApiParams.queryCompanyInfo();
		}
		// Any other tag sends an empty parameter map.
		return new HashMap<>();
	}

	@Override
	protected void onRequestSuccess(int requestTag, Object result) {
		if (requestTag == 2) {
			// A new timer is made for each successful send and counts down on the send button.
			countdownTimer = new ButtonCountdownTimer(sendVerifyCodeButton);
			countdownTimer.start();
			ToastUtil.show(currentContext, "邮箱验证码已经发送到您公司邮箱上，请在24小时之内输入");
			// Clears any earlier code so only the newly sent one is entered.
			verifyCodeEdit.setText("");

		} else if (requestTag == 1) {
			if (isInfoEdit) {
				finish();
			} else { // 跳转到 个人信息填写页面
				showLoading("请稍等...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(3, false));
			}
			// Message 301 goes out after every successful check, in both the edit and continue
			// branches.
			MessageCenter.getInstance().sendMessage(301, null);

		} else if (requestTag == 3) {
			// Raw cast: the tag 3 result must be an ArrayList, and its elements must be Parcelable
			// for the intent extra to be written.
			ArrayList bankCardBeans = (ArrayList) result;
			// An empty list means no card is bound, so the binding screen opens. Otherwise the
			// card list is handed to the personal-info screen.
			if (bankCardBeans.isEmpty()) { //没有绑定银行卡 跳到绑定银行卡页面
				Intent intent = new Intent();
				intent.setClass(this, BankCardBindingNewStep1Activity.class);
				startActivity(intent);
			} else { //已经绑定银行卡 跳到个人信息页面
				Intent intent = new Intent();
				intent.setClass(this, PersonalInfoActivity.class);
				intent.putParcelableArrayListExtra("bankcards", bankCardBeans);
				startActivity(intent);
			}
			
			
		} else if(requestTag == 4) {
			// A null company result leaves the email field as it was.
			if(result != null) {
				CompanyBean company = (CompanyBean) result;
				emailEdit.setText(company.getCompanyEmail());
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(verifyCodeEdit.getUnformattedText())) {
				nextStepButton.setEnabled(false);
			} else {
				nextStepButton.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClickAntiFrequent(View v) {
		// The clicked view is matched by identity to pick the tag. Both branches show loading
		// before queuing the request on the shared thread pool.
		if (nextStepButton == v) {
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));
			AnalyticsUtil.onEvent(this, "apply_email_next", "申请-验证邮箱下一步按钮");

		} else if (sendVerifyCodeButton == v) {
			showLoading("请稍等...");
			
			MyApplication.getInstance().threadPool.execute(new RequestThread(2, false));
			AnalyticsUtil.onEvent(this, "apply_email_send", "申请-验证邮箱发送验证码");
		}
	}
}
