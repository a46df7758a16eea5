/*
 * Shows one loan's repayment screen and runs three payment flows: paying the current period, early
 * repayment (settle everything or pay a typed partial amount) and paying an overdue balance.
 * onCreate reads the loan item id from the intent and queues task 101; if the detail arrives
 * non-null, onSuccess fills the overdue panel when the overdue sum is above zero and the normal
 * panel otherwise. Each payment button opens a dialog that collects a bank card (kept in a text
 * view's tag), the trade password and, where needed, an amount. Confirming copies these into
 * shared fields (selectedBankCard, pendingTradePassword, payType, repaymentAmount) and queues task
 * 102, whose success replaces the detail with an inflated result view. Typed partial amounts are
 * debounced through handler2 message 301 into trial task 103, whose response fills
 * calculateResult; the partial dialog's confirm stays disabled until calculateResult is set.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.PasswordEditText;
import com.obverix.common.widget.ZlEditText;
import app.core.AddBankCardActivity;
import app.core.ApiUrls;
import app.core.AppConfig;
import app.core.DebouncedClickListener2;
import app.core.HtmlShowActivity2;
import app.core.PickerAdapter;
import app.core.BaseActivity;
import app.core.WebViewActivity;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.RepaymentBeanDetail;
import com.obverix.haoqidai.doman.RepaymentCalculateBean;
import com.obverix.haoqidai.doman.RepaymentPlanItem;
import com.obverix.haoqidai.doman.RepaymentResultBean;
import com.obverix.hqdapp.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.BankCardApi;
import app.core.BankCardPickerDialog;
import app.core.ButtonDialog;
import app.core.ConfirmDialog;
import app.core.StatTracker;
import app.core.EventBus;
import app.core.LinkedHashSetFactory;

import org.json.JSONException;

public class RepaymentActivity extends BaseActivity {
	@Override
	public String getPageName() {
		return "RepaymentActivity";
	}

	/**
	 * Holds the whole loan detail; it stays visible until task 102 succeeds, when it is hidden and
	 * the inflated result view takes its place.
	 */
	private View detailView;
	private TextView totalAmountText,loanCashAmountText;
	/**
	 * Panel for a loan with no overdue sum, holding the current-period and remaining-balance
	 * sections; onCreate hides it until task 101 decides which panel to show.
	 */
	private RelativeLayout repaymentNormalView;
	private View curRepaymentIndicateView,indicateLine1,curPoint;
	private TextView periodNumText,curRepaymentDateText;
	private View indicateLine2;
	private RelativeLayout curShouldRepaymentView;
	private TextView curShouldRepaymentDesc;
	private LinearLayout curShouldRepaymentAmountLayout;
	private TextView curShouldRepaymentAmountText,curRepaymentStatusText;
	private TextView curInterestAmountText;
	private View curDividerLine;
	private Button curRepaymentBtn;
	private View remainRepaymentIndicateView,indicateLine3,remainPoint;
	private TextView remainDescText;
	private View  indicateLine4;
	private RelativeLayout remainShouldRepaymentView;
	
	private TextView remainShouldRepaymentDesc;
	private LinearLayout remainShouldRepaymentAmountLayout;
	private TextView remainShouldRepaymentAmountText,remainRepaymentStatusText,
			remainInterestAmountText;
	private View remainDividerLine;
	private RelativeLayout remainRepaymentBtnView;
	private Button remainRepaymentBtn;
	private ImageView remainRepaymentPlanBtn;
	/**
	 * Receives one inflated row per outstanding plan item in onSuccess; remainRepaymentPlanBtn
	 * expands and collapses it, and it starts collapsed.
	 */
	private LinearLayout remainRepaymentPlanView;
	
	/**
	 * Panel for a loan whose overdue sum is above zero; it and repaymentNormalView are never both
	 * set visible by onSuccess.
	 */
	private RelativeLayout repaymentHavetoView;
	private View havetoRepaymentIndicateView,indicateLine5,havetoPoint;
	private TextView havetoDescText;
	private View indicateLine6;
	private RelativeLayout havetoShouldRepaymentView;
	private TextView havetoShouldRepaymentDesc;
	private LinearLayout havetoShouldRepaymentAmountLayout;
	private TextView havetoShouldRepaymentAmountText,havetoRepaymentStatusText,
		havetoInterestAmountText,havetoPenaltyInterestAmountText;
	private View havetoDividerLine;
	private RelativeLayout havetoRepaymentBtnView;
	private Button havetoRepaymentBtn;
	private TextView havetoAmountDescText,havetoAmountText;
	private View havetoTotalAmountView;
	/**
	 * Receives one inflated row per overdue plan item; havetoDetailToggle expands and collapses
	 * it.
	 */
	private LinearLayout havetoDetailLayout;
	private ImageView havetoDetailToggle;
	
	/**
	 * Inflated only when task 102 succeeds, turning the screen into the repayment result.
	 */
	private ViewStub repaymentResultStub;
	
	/**
	 * Holds the amount text carried by the last non-empty 301 message; requestData passes it as
	 * the second argument of the trial calculation in task 103.
	 */
	private String verifyCode;
	
	/**
	 * Debounces typed partial amounts: a 301 message arrives 500 ms after the last keystroke, and
	 * the handler stores its text and starts the trial request.
	 */
	Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case 301:
        		verifyCode = (String)msg.obj;
        		if(!TextUtils.isEmpty(verifyCode))
        			requestCalculate();
        		break;
        	}
        }
    };
	/**
	 * repaymentItemId comes from the intent and names the loan item in every request;
	 * pendingTradePassword is set by a confirm handler and cleared once task 102 reads it;
	 * repaymentAmount is written only by the handlers that assign it.
	 */
	String repaymentItemId,pendingTradePassword,repaymentAmount;
	/**
	 * requestData reads its card id for task 102, so a confirm handler must set it before
	 * submitRepayment runs.
	 */
	BankCardBean selectedBankCard;
	/**
	 * Stays null until task 101 returns a detail; onClickAntiFrequent ignores every click while it
	 * is null.
	 */
	RepaymentBeanDetail repaymentDetail;
	/**
	 * Latest trial response for a typed amount; the partial dialog enables confirm only when it is
	 * non-null, and clearing the amount field sets it back to null.
	 */
	RepaymentCalculateBean calculateResult;
	/**
	 * Sent as a string with the repay request; the current-period dialog sets 1, while the
	 * settle-all, inline partial and overdue dialogs set 0.
	 */
	int payType;
	/**
	 * The one dialog this screen tracks; each payment button dismisses a showing one before
	 * replacing it, and onActivityResult and the task 103 result find their views inside it by id.
	 */
	ButtonDialog dialog;
	
	/**
	 * Pay date of the current period, shown in the partial dialog's warning; it is empty when
	 * there is no current period or it has no date.
	 */
	private String curPayDate = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty item id ends the screen before setContentView, so no view lookups or
		// requests run.
		repaymentItemId = getIntent().getStringExtra("repayment_item");
		if(TextUtils.isEmpty(repaymentItemId)){
			finish();
			return;
		}
		setContentView(R.layout.activity_repayment);
		setTitle("我要还款");
		
		detailView = findViewById(R.id.detailView);
		totalAmountText = (TextView)findViewById(R.id.totalAmountText);
		loanCashAmountText = (TextView)findViewById(R.id.loanCashAmountText);
		
		repaymentNormalView = (RelativeLayout)findViewById(R.id.repaymentNormalView);
		curRepaymentIndicateView = findViewById(R.id.curRepaymentIndicateView);
		indicateLine1 = findViewById(R.id.indicateLine1);
		curPoint = findViewById(R.id.curPoint);
		periodNumText = (TextView)findViewById(R.id.periodNumText);
		curRepaymentDateText = (TextView)findViewById(R.id.curRepaymentDateText);
		indicateLine2 = findViewById(R.id.indicateLine2);
		curShouldRepaymentView = (RelativeLayout)findViewById(R.id.curShouldRepaymentView);
		curShouldRepaymentDesc = (TextView)findViewById(R.id.curShouldRepaymentDesc);
		curShouldRepaymentAmountLayout = (LinearLayout)findViewById(R.id.curShouldRepaymentAmountLayout);
		curShouldRepaymentAmountText = (TextView)findViewById(R.id.curShouldRepaymentAmountText);
		curRepaymentStatusText = (TextView)findViewById(R.id.curRepaymentStatusText);
		curInterestAmountText = (TextView)findViewById(R.id.curInterestAmountText);
		curDividerLine = findViewById(R.id.curDividerLine);
		curRepaymentBtn = (Button)findViewById(R.id.curRepaymentBtn);
		remainRepaymentIndicateView = findViewById(R.id.remainRepaymentIndicateView);
		indicateLine3 = findViewById(R.id.indicateLine3);
		remainPoint = findViewById(R.id.remainPoint);
		remainDescText = (TextView)findViewById(R.id.remainDescText);
		indicateLine4 = findViewById(R.id.indicateLine4);
		remainShouldRepaymentView = (RelativeLayout)findViewById(R.id.remainShouldRepaymentView);
		remainShouldRepaymentDesc = (TextView)findViewById(R.id.remainShouldRepaymentDesc);
		remainShouldRepaymentAmountLayout = (LinearLayout)findViewById(R.id.remainShouldRepaymentAmountLayout);
		remainShouldRepaymentAmountText = (TextView)findViewById(R.id.remainShouldRepaymentAmountText);
		remainRepaymentStatusText = (TextView)findViewById(R.id.remainRepaymentStatusText);
		remainInterestAmountText = (TextView)findViewById(R.id.remainInterestAmountText);
		remainDividerLine = findViewById(R.id.remainDividerLine);
		remainRepaymentBtnView = (RelativeLayout)findViewById(R.id.remainRepaymentBtnView);
		remainRepaymentBtn = (Button)findViewById(R.id.remainRepaymentBtn);
		remainRepaymentPlanBtn = (ImageView)findViewById(R.id.remainRepaymentPlanBtn);
		remainRepaymentPlanView = (LinearLayout)findViewById(R.id.remainRepaymentPlanView);
		
		repaymentHavetoView = (RelativeLayout)findViewById(R.id.repaymentHavetoView);
		havetoRepaymentIndicateView = findViewById(R.id.havetoRepaymentIndicateView);
		indicateLine5 = findViewById(R.id.indicateLine5);
		havetoPoint = findViewById(R.id.havetoPoint);
		havetoDescText = (TextView)findViewById(R.id.havetoDescText);
		indicateLine6 = findViewById(R.id.indicateLine6);
		havetoShouldRepaymentView = (RelativeLayout)findViewById(R.id.havetoShouldRepaymentView);
		havetoShouldRepaymentDesc = (TextView)findViewById(R.id.havetoShouldRepaymentDesc);
		havetoShouldRepaymentAmountLayout = (LinearLayout)findViewById(R.id.havetoShouldRepaymentAmountLayout);
		havetoShouldRepaymentAmountText = (TextView)findViewById(R.id.havetoShouldRepaymentAmountText);
		havetoRepaymentStatusText = (TextView)findViewById(R.id.havetoRepaymentStatusText);
		havetoInterestAmountText = (TextView)findViewById(R.id.havetoInterestAmountText);
		havetoPenaltyInterestAmountText = (TextView)findViewById(R.id.havetoPenaltyInterestAmountText);
		havetoDividerLine = findViewById(R.id.havetoDividerLine);
		havetoRepaymentBtnView = (RelativeLayout)findViewById(R.id.havetoRepaymentBtnView);
		havetoRepaymentBtn = (Button)findViewById(R.id.havetoRepaymentBtn);
		havetoAmountDescText = (TextView)findViewById(R.id.havetoAmountDescText);
		havetoAmountText = (TextView)findViewById(R.id.havetoAmountText);
		havetoTotalAmountView = findViewById(R.id.havetoTotalAmount);
		havetoDetailLayout = (LinearLayout)findViewById(R.id.havetoDetailView);
		havetoDetailToggle = (ImageView)findViewById(R.id.havetoDetailBtn);
		repaymentResultStub = (ViewStub)findViewById(R.id.repaymentResultStub);
		
		// The detail is visible but both panels stay hidden, so nothing half-filled shows before
		// task 101 answers.
		detailView.setVisibility(View.VISIBLE);
		repaymentNormalView.setVisibility(View.GONE);
		repaymentHavetoView.setVisibility(View.GONE);
		
		// The activity handles all five views itself; onClickAntiFrequent tells them apart by
		// comparing the clicked view with these fields.
		curRepaymentBtn.setOnClickListener(this);
		remainRepaymentBtn.setOnClickListener(this);
		havetoRepaymentBtn.setOnClickListener(this);
		remainRepaymentPlanBtn.setOnClickListener(this);
		havetoDetailToggle.setOnClickListener(this);
		
		showProgress("请稍等...");
		// Task 101 fetches the repayment detail; success goes to onSuccess and a network failure
		// to onNetworkError, which offers a retry.
		AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
	}

	@Override
	public void onClickAntiFrequent(View v) {
		// Every branch below reads repaymentDetail, so taps before the detail loads, or after a
		// null result, do nothing.
		if(repaymentDetail == null)
			return;
		
		if(v == curRepaymentBtn) {
			// Closes any showing dialog first so the dialog field refers only to the new one.
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
			// With no current period no dialog opens, though the click event below is still
			// tracked.
			if(repaymentDetail.getCurrentPeriods() != null){
	
				final ConfirmDialog dialogContainer = new ConfirmDialog(this);
				View dialogView = View.inflate(this, R.layout.dialog_cur_repayment, null);
				final TextView repaymentAmountText = (TextView)dialogView.findViewById(R.id.repaymentAmountText);
				final TextView repaymentBankcardText = (TextView)dialogView.findViewById(R.id.repaymentBankcardText);
				final TextView bankcardModifyBtn = (TextView)dialogView.findViewById(R.id.bankcardModifyBtn);
				final PasswordEditText passwordInput = (PasswordEditText)dialogView.findViewById(R.id.passwordInput);
				// The amount is interest plus principal, rounded half up to two places: interest
				// 12.345 and principal 500 give 512.345, shown as 512.35.
				final BigDecimal amount = repaymentDetail.getCurrentPeriods().getPayInteAmt().add(repaymentDetail.getCurrentPeriods().getPayPrincipalAmt()).setScale(2, BigDecimal.ROUND_HALF_UP);
				repaymentAmountText.setText("￥" + amount.toString());
				
				bankcardModifyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker writes the chosen card into repaymentBankcardText's tag,
						// which the confirm listener reads back.
						showBankSelectDialog(repaymentBankcardText, repaymentDetail.getBanks());
					}
				});
				// The first card is preselected by storing it in the tag, and any add-card
				// listener on the text is removed.
				if(repaymentDetail.getBanks().size() > 0){
					BankCardBean bankcard = repaymentDetail.getBanks().get(0);
					repaymentBankcardText.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
					repaymentBankcardText.setTag(bankcard);
					repaymentBankcardText.setOnClickListener(null);
				}else{
					repaymentBankcardText.setText("添加银行卡");
					bankcardModifyBtn.setVisibility(View.GONE);
					repaymentBankcardText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addBankcard();
						}
					});
				}
				
				dialogContainer.setContentView(dialogView);
				// Checks the password and then the card, toasting and leaving the dialog open at
				// the first failure.
				dialogContainer.confirmListener = new ButtonDialog.DialogClickListener() {
					public void onConfirm(ButtonDialog d) {
						if(passwordInput == null || passwordInput.getText().length() == 0){
							LinkedHashSetFactory.showToast(activity, "请输入交易密码");
						}else if(repaymentBankcardText == null || repaymentBankcardText.getTag() == null || !(repaymentBankcardText.getTag() instanceof BankCardBean)){
							LinkedHashSetFactory.showToast(activity, "请选择银行卡");
						}else{
							selectedBankCard = (BankCardBean)repaymentBankcardText.getTag();
							pendingTradePassword = passwordInput.getPassword();
							// This path sets payType 1 and does not assign repaymentAmount, so
							// task 102 sends whatever amount an earlier dialog stored, or null if
							// none did.
							payType = 1;
							submitRepayment();
							
							// submitRepayment only queues task 102, so the dialog closes while the
							// request runs.
							dialog.dismiss();
						}
					}
				};
				dialogContainer.cancelListener = new ButtonDialog.DialogClickListener() {
					public void onConfirm(ButtonDialog d) {
						dialog.dismiss();
					}
				};
			
				dialog = dialogContainer;
				dialog.show();
			}
			// Tracked whether or not a dialog was opened.
			StatTracker.trackEvent(this, "repayment_repayment_btn", "还款-立即还款按钮");
		} else if(v == remainRepaymentBtn) {
			// A value of 0 blocks early repayment with a toast and returns before the click event
			// is tracked.
			if(repaymentDetail.getCanRepay() == 0){
				LinkedHashSetFactory.showToast(activity, "亲，您的该笔借款最快明天才能还款哦！");
				return;
			}
			RepaymentPlanItem item = repaymentDetail.getCurrentPeriods();
			// Cached here because only the partial dialog built below shows it.
			curPayDate = item != null && !TextUtils.isEmpty(item.getPayDate()) ? item.getPayDate() : "";
			// partPrepayment 0 opens the settle-all dialog and 1 the partial-amount dialog; any
			// other value opens nothing.
			if(repaymentDetail.getPartPrepayment() == 0){
				//提前结清
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				dialog = new ButtonDialog(this);
				View dialogView = View.inflate(this, R.layout.dialog_early_repayment_all, null);
				final TextView repaymentAllText = (TextView)dialogView.findViewById(R.id.repaymentAllText);
				// Each total passes through a double and the "0.00" pattern, so 1234.5 shows as
				// 1234.50 with no grouping.
				double allPayAmt = repaymentDetail.getAllSum().doubleValue();
				repaymentAllText.setText("￥"+new DecimalFormat("0.00").format(allPayAmt));
				final TextView repaymentPrincipalText = (TextView)dialogView.findViewById(R.id.repaymentPrincipalText);
				double allprincipalAmt = repaymentDetail.getAllPrincipalAmt().doubleValue();
				repaymentPrincipalText.setText("￥"+new DecimalFormat("0.00").format(allprincipalAmt));
				final TextView repaymentInterest = (TextView)dialogView.findViewById(R.id.repaymentInterest);
				double allInteAmt = repaymentDetail.getAllInteAmt().doubleValue();
				repaymentInterest.setText("￥"+new DecimalFormat("0.00").format(allInteAmt));
				final TextView repaymentBankcardText = (TextView)dialogView.findViewById(R.id.repaymentBankcardText);
				final TextView bankcardModifyBtn = (TextView)dialogView.findViewById(R.id.bankcardModifyBtn);
				final PasswordEditText passwordInput = (PasswordEditText)dialogView.findViewById(R.id.passwordInput);
				final CheckBox agreementCheckBox = (CheckBox)dialogView.findViewById(R.id.agreementCheckBox);
				TextView agreement = (TextView)dialogView.findViewById(R.id.agreement);
				Button repayCancelBtn = (Button)dialogView.findViewById(R.id.cancel);
				final Button repayConfirmBtn = (Button)dialogView.findViewById(R.id.confirm);
				// Tapping anywhere on the agreement row flips the box; setChecked also runs
				// checkListener, which updates the confirm button.
				dialogView.findViewById(R.id.agreementCheckLayout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
					}
				});
				agreement.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is null when no card is chosen; the agreement page also needs
						// the card's fund type, so it shows a choose-card toast instead.
						if (repaymentBankcardText != null && repaymentBankcardText.getTag() != null) {
							BankCardBean tag = (BankCardBean) repaymentBankcardText.getTag();
							Bundle bundle = new Bundle();
							bundle.putString("url", "http://www.lender.example:8080/jrcs/appWeb/earlyPayAgreement?jrcsTrandeNo="+repaymentItemId+"&fundType="+tag.getFundType()+"&service=10000");
							bundle.putString("title", "借款人代扣授权声明");
							openActivity(WebViewActivity.class, bundle);
						} else {
							LinkedHashSetFactory.showToast(activity, "请选择银行卡");
						}
					}
				});
				bankcardModifyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showBankSelectDialog(repaymentBankcardText, repaymentDetail.getBanks());
					}
				});
				if(repaymentDetail.getBanks().size() > 0){
					BankCardBean bankcard = repaymentDetail.getBanks().get(0);
					repaymentBankcardText.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
					repaymentBankcardText.setTag(bankcard);
					repaymentBankcardText.setOnClickListener(null);
				}else{
					repaymentBankcardText.setText("添加银行卡");
					bankcardModifyBtn.setVisibility(View.GONE);
					repaymentBankcardText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addBankcard();
						}
					});
				}
				
				dialog.setContentView(dialogView);
				// Repeats password, agreement and card checks in that order even though the enable
				// rule already demands some of them, stopping at the first failure.
				repayConfirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(passwordInput.getText())){
							LinkedHashSetFactory.showToast(activity, "请输入交易密码");
							return;
						} 
						if(agreementCheckBox == null || !agreementCheckBox.isChecked()) {
							LinkedHashSetFactory.showToast(activity, "请勾选我已知晓和理解上述《借款人委托代扣授权声明》");
							return;
						}
						if(repaymentBankcardText == null || repaymentBankcardText.getTag() == null || !(repaymentBankcardText.getTag() instanceof BankCardBean)){
							LinkedHashSetFactory.showToast(activity, "请选择银行卡");
							return;
						} 
						selectedBankCard = (BankCardBean)repaymentBankcardText.getTag();
						pendingTradePassword = passwordInput.getPassword();
						// Settle-all sends payType 0 and, like the current-period path, leaves
						// repaymentAmount as it was.
						payType = 0;
						submitRepayment();
						dialog.dismiss();
					}
				});
				repayCancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// Shares the watcher's rule: confirm is enabled only with six or more password
				// characters and the box ticked, so whichever input changes last sets the button
				// correctly.
				OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						if(passwordInput.getText().length() >= 6 && isChecked){
							repayConfirmBtn.setEnabled(true);
						} else 
							repayConfirmBtn.setEnabled(false);
					}
				};
				TextWatcher watcher = new TextWatcher(){
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void afterTextChanged(Editable s) {
						if(s!=null&&s.length()>=6&&agreementCheckBox!=null&&agreementCheckBox.isChecked()){
							repayConfirmBtn.setEnabled(true);
						} else
							repayConfirmBtn.setEnabled(false);
					}
				};
				agreementCheckBox.setOnCheckedChangeListener(checkListener);
				passwordInput.addTextChangedListener(watcher);
				passwordInput.setInDialog(dialog);
				// Starts disabled because the empty password and the unticked box both fail the
				// rule.
				repayConfirmBtn.setEnabled(false);
				dialog.show();
				
			}else if(repaymentDetail.getPartPrepayment() == 1){
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				dialog = new ButtonDialog(this);
				View dialogView = View.inflate(this, R.layout.dialog_early_repayment, null);
				final ZlEditText repaymentAmountInput = (ZlEditText)dialogView.findViewById(R.id.repaymentAmountInput);
				final TextView repaymentPayLimitHint = (TextView)dialogView.findViewById(R.id.repaymentPayLimitHint);
				// This dialog's inline watchers only hide and clear the limit hint.
				repaymentPayLimitHint.setVisibility(View.GONE);
				final TextView repaymentAllBtn = (TextView)dialogView.findViewById(R.id.repaymentAllBtn);
				final TextView repaymentPrincipalText = (TextView)dialogView.findViewById(R.id.repaymentPrincipalText);
				final TextView repaymentInterest = (TextView)dialogView.findViewById(R.id.repaymentInterest);
				final TextView repaymentBankcardText = (TextView)dialogView.findViewById(R.id.repaymentBankcardText);
				final TextView bankcardModifyBtn = (TextView)dialogView.findViewById(R.id.bankcardModifyBtn);
				TextView repaymentWarningText = (TextView)dialogView.findViewById(R.id.repaymentWarningText);
				// The warning names the current period's pay date; when curPayDate is empty the
				// date part is simply missing.
				repaymentWarningText.setText("如果借款未全部还清，您仍需在还款日\n" + curPayDate + "偿还当期欠款");
				final PasswordEditText passwordInput = (PasswordEditText)dialogView.findViewById(R.id.passwordInput);
				final CheckBox agreementCheckBox = (CheckBox)dialogView.findViewById(R.id.agreementCheckBox);
				TextView agreement = (TextView)dialogView.findViewById(R.id.agreement);
				Button repayCancelBtn = (Button)dialogView.findViewById(R.id.cancel);
				final Button repayConfirmBtn = (Button)dialogView.findViewById(R.id.confirm);
				dialogView.findViewById(R.id.agreementCheckLayout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
					}
				});
				agreement.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (repaymentBankcardText != null && repaymentBankcardText.getTag() != null) {
							BankCardBean tag = (BankCardBean) repaymentBankcardText.getTag();
							// An empty field is sent as amount 0, and principal and interest come
							// from the last trial or are 0 when there is none.
							String money = repaymentAmountInput.getUnformattedText();
							if(TextUtils.isEmpty(money)) {
								money = "0";
							}
							double principalAmt = calculateResult != null ? calculateResult.getPrincipalAmt().doubleValue() : 0;
							double inteAmt = calculateResult != null ? calculateResult.getInteAmt().doubleValue() : 0;
							Bundle bundle = new Bundle();
							bundle.putString("url", "http://www.lender.example:8080/jrcs/appWeb/partEarlyPayAgreement?jrcsTrandeNo="+repaymentItemId+"&payAmount="+money+"&fundType="+tag.getFundType()+"&service=10000&amt="+principalAmt+"&interest="+inteAmt);
							bundle.putString("title", "借款人代扣授权声明");
							openActivity(WebViewActivity.class, bundle);
						} else {
							LinkedHashSetFactory.showToast(activity, "请选择银行卡");
						}
					}
				});
				repaymentAllBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the text runs both amount watchers, so filling the full sum also
						// queues a trial calculation.
						repaymentAmountInput.editText.setText(new DecimalFormat("0.00").format(repaymentDetail.getAllSum().doubleValue()));
					}
				});
				repaymentAmountInput.editText.addTextChangedListener(new TextWatcher(){
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void afterTextChanged(Editable s) {
						// Each keystroke removes the queued message and sends a new one, so typing
						// 1, 12 and 120 less than 500 ms apart produces a single 301 carrying 120.
						handler2.removeMessages(301);
						if(s!=null&&s.length()>0){
							// the handler picks up the amount once typing pauses and requests the principal/interest split
							handler2.sendMessageDelayed(handler2.obtainMessage(301, repaymentAmountInput.getUnformattedText()), 500);
						} else {
							// Clearing the field drops the previous trial, so the enable rule
							// disables confirm until a new amount is calculated.
							calculateResult = null;
							repaymentPrincipalText.setText("￥0.00");
							repaymentInterest.setText("￥0.00");
							repaymentPayLimitHint.setText("");
							repaymentPayLimitHint.setVisibility(View.GONE);
						}
					}
				});
				bankcardModifyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showBankSelectDialog(repaymentBankcardText, repaymentDetail.getBanks());
					}
				});
				if(repaymentDetail.getBanks().size() > 0){
					BankCardBean bankcard = repaymentDetail.getBanks().get(0);
					repaymentBankcardText.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
					repaymentBankcardText.setTag(bankcard);
					repaymentBankcardText.setOnClickListener(null);
				}else{
					repaymentBankcardText.setText("添加银行卡");
					bankcardModifyBtn.setVisibility(View.GONE);
					repaymentBankcardText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addBankcard();
						}
					});
				}
				
				dialog.setContentView(dialogView);
				repayConfirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Checks amount, password, agreement and card in that order;
						// calculateResult is not rechecked here because the button is enabled only
						// while it is set.
						if(repaymentAmountInput.getUnformattedText() == null || repaymentAmountInput.getUnformattedText().length() == 0){
							LinkedHashSetFactory.showToast(activity, "请输入还款金额");
						}else if(TextUtils.isEmpty(passwordInput.getText())){
							LinkedHashSetFactory.showToast(activity, "请输入交易密码");
						} else if(agreementCheckBox == null || !agreementCheckBox.isChecked()) {
							LinkedHashSetFactory.showToast(activity, "请勾选我已知晓和理解上述《提前还款授权声明》");
						} else if(repaymentBankcardText == null || repaymentBankcardText.getTag() == null || !(repaymentBankcardText.getTag() instanceof BankCardBean)){
							LinkedHashSetFactory.showToast(activity, "请选择银行卡");
						} else {
							selectedBankCard = (BankCardBean)repaymentBankcardText.getTag();
							pendingTradePassword = passwordInput.getPassword();
							payType = 0;
							// The unformatted text is what task 102 sends as the amount.
							repaymentAmount = repaymentAmountInput.getUnformattedText();
							submitRepayment();
							dialog.dismiss();
						}
					}
				});
				repayCancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						// Four conditions: an amount, six or more password characters, the box
						// ticked and a trial result; the result check makes confirm wait for task
						// 103.
						if(!TextUtils.isEmpty(repaymentAmountInput.getUnformattedText()) && passwordInput.getText().length() >= 6 && isChecked && calculateResult != null){
							repayConfirmBtn.setEnabled(true);
						} else 
							repayConfirmBtn.setEnabled(false);
					}
				};
				TextWatcher watcher = new TextWatcher(){
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void afterTextChanged(Editable s) {
						// Same four conditions as the checkbox listener; the task 103 result
						// handler runs the same test again when the trial arrives after the typing
						// has stopped.
						if(!TextUtils.isEmpty(repaymentAmountInput.getUnformattedText()) && passwordInput.getText().length() >= 6 && agreementCheckBox != null && agreementCheckBox.isChecked() && calculateResult != null){
							repayConfirmBtn.setEnabled(true);
						} else 
							repayConfirmBtn.setEnabled(false);
					}
				};
				agreementCheckBox.setOnCheckedChangeListener(checkListener);
				// The amount field now has two watchers, one queuing the trial and this one
				// setting the button.
				repaymentAmountInput.editText.addTextChangedListener(watcher);
				passwordInput.addTextChangedListener(watcher);
				passwordInput.setInDialog(dialog);
				repayConfirmBtn.setEnabled(false);
				dialog.show();
			}
			
			// Tracked for every partPrepayment value once the canRepay check passes, even when no
			// dialog opened.
			StatTracker.trackEvent(this, "repayment_repayment_btn", "还款-立即还款按钮");
			
		} else if(v == havetoRepaymentBtn){
			
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new ButtonDialog(this);
			View dialogView = View.inflate(this, R.layout.dialog_overdue_repayment, null);
			final TextView repaymentAllText = (TextView)dialogView.findViewById(R.id.overdueRepaymentAmount);
			final TextView repaymentPrincipalText = (TextView)dialogView.findViewById(R.id.principalInterestAmountText);
			final TextView repaymentInterest = (TextView)dialogView.findViewById(R.id.penaltyInterestAmountText);
			final ZlEditText repaymentAmountInput = (ZlEditText)dialogView.findViewById(R.id.repaymentAmountInput);
			final TextView repaymentBankcardText = (TextView)dialogView.findViewById(R.id.repaymentBankcardText);
			final TextView bankcardModifyBtn = (TextView)dialogView.findViewById(R.id.bankcardModifyBtn);
			final PasswordEditText passwordInput = (PasswordEditText)dialogView.findViewById(R.id.passwordInput);
			Button repayCancelBtn = (Button)dialogView.findViewById(R.id.cancel);
			final Button repayConfirmBtn = (Button)dialogView.findViewById(R.id.confirm);
			final TextView overdueRepaymentLimitHint = (TextView)dialogView.findViewById(R.id.repaymentOverdueLimitHint);
			
			// Total due is overdue sum plus penalty plus interest: 1000, 20 and 30 give 1050; the
			// next line shows 1030 for sum plus interest and the penalty line shows 20.
			double allPayAmt = repaymentDetail.getOverdueSum().add(repaymentDetail.getOverduePunish()).add(repaymentDetail.getOverdueInte()).doubleValue();
			repaymentAllText.setText("￥"+new DecimalFormat("0.00").format(allPayAmt));
			double allprincipalAmt = repaymentDetail.getOverdueSum().doubleValue()+repaymentDetail.getOverdueInte().doubleValue();
			repaymentPrincipalText.setText("￥"+new DecimalFormat("0.00").format(allprincipalAmt));
			double allInteAmt = repaymentDetail.getOverduePunish().doubleValue();
			repaymentInterest.setText("￥"+new DecimalFormat("0.00").format(allInteAmt));
			
			bankcardModifyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBankSelectDialog(repaymentBankcardText, repaymentDetail.getBanks());
				}
			});
			if(repaymentDetail.getBanks().size() > 0){
				BankCardBean bankcard = repaymentDetail.getBanks().get(0);
				repaymentBankcardText.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
				repaymentBankcardText.setTag(bankcard);
				repaymentBankcardText.setOnClickListener(null);
			}else{
				repaymentBankcardText.setText("添加银行卡");
				bankcardModifyBtn.setVisibility(View.GONE);
				repaymentBankcardText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addBankcard();
					}
				});
			}
			
			dialog.setContentView(dialogView);
			repayCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other cancel buttons, this also clears the dialog field, so
					// onActivityResult and the trial result handler find no dialog afterwards.
					if(dialog != null){
						if(dialog.isShowing())
							dialog.dismiss();
						dialog = null;
					}
				}
			});
			repayConfirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The amount must parse and be above zero; "0" or "0.00" gets the enter-amount
					// toast.
					if(repaymentAmountInput != null && repaymentAmountInput.getUnformattedText() != null && Double.parseDouble(repaymentAmountInput.getUnformattedText()) > 0){
						if(TextUtils.isEmpty(passwordInput.getText())){
							LinkedHashSetFactory.showToast(activity, "请输入交易密码");
						} else if(repaymentBankcardText == null || repaymentBankcardText.getTag() == null || !(repaymentBankcardText.getTag() instanceof BankCardBean)){
							LinkedHashSetFactory.showToast(activity, "请选择银行卡");
						} else {
							selectedBankCard = (BankCardBean)repaymentBankcardText.getTag();
							pendingTradePassword = passwordInput.getPassword();
							// Overdue payments send payType 0 together with the typed amount.
							payType = 0;
							repaymentAmount = repaymentAmountInput.getUnformattedText();
							submitRepayment();
							dialog.dismiss();
						}
					} else {
						LinkedHashSetFactory.showToast(activity, "请输入金额");
					}
				}
			});
			
			TextWatcher watcher = new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void afterTextChanged(Editable s) {
					// Confirm needs an amount and six or more password characters; then the amount
					// is compared with the overdue total.
					if(repaymentAmountInput!=null && !TextUtils.isEmpty(repaymentAmountInput.getUnformattedText())&&passwordInput!=null&&passwordInput.getText().length()>=6){
						BigDecimal allRepaymentAmt = repaymentDetail.getOverdueSum().add(repaymentDetail.getOverduePunish()).add(repaymentDetail.getOverdueInte());
						BigDecimal val = new BigDecimal(repaymentAmountInput.getUnformattedText());
						// compareTo returns 1 only when the amount is larger: with a total of
						// 1050, 1050.01 shows the limit hint and disables confirm, while 1050
						// enables it.
						if(val.compareTo(allRepaymentAmt) == 1){
							overdueRepaymentLimitHint.setVisibility(View.VISIBLE);
							repayConfirmBtn.setEnabled(false);
						}else{
							overdueRepaymentLimitHint.setVisibility(View.GONE);
							repayConfirmBtn.setEnabled(true);
						}
						return;
					}
					
					repayConfirmBtn.setEnabled(false);
				}
			};
			
			repaymentAmountInput.editText.addTextChangedListener(watcher);
			passwordInput.addTextChangedListener(watcher);
			passwordInput.setInDialog(dialog);
			repayConfirmBtn.setEnabled(false);
			dialog.show();
			StatTracker.trackEvent(this, "repayment_repayment_btn", "还款-立即还款按钮");
			
		} else if(v == remainRepaymentPlanBtn){
			// isShown is true only when the view and all its ancestors are visible; the arrow
			// image follows the new state.
			if(remainRepaymentPlanView.isShown()){
				remainRepaymentPlanBtn.setImageResource(R.drawable.arrow_down);
				remainRepaymentPlanView.setVisibility(View.GONE);
			}else{
				remainRepaymentPlanBtn.setImageResource(R.drawable.arrow_up);
				remainRepaymentPlanView.setVisibility(View.VISIBLE);
			}
		} else if(v == havetoDetailToggle){
			if(havetoDetailLayout.isShown()){
				havetoDetailToggle.setImageResource(R.drawable.arrow_down);
				havetoDetailLayout.setVisibility(View.GONE);
			}else{
				havetoDetailToggle.setImageResource(R.drawable.arrow_up);
				havetoDetailLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result changes nothing.
		if(resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 201:
			// A new card is applied only if a dialog is still showing; it fills that dialog's card
			// text and tag and is appended to the bank list, so later pickers offer it too.
			if(dialog != null && dialog.isShowing()){
				TextView repaymentBankcardText = (TextView)dialog.findViewById(R.id.repaymentBankcardText);
				BankCardBean bankcard = data.getParcelableExtra("bankcard");
				if(bankcard != null) {
					repaymentBankcardText.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
					repaymentBankcardText.setTag(bankcard);
					repaymentDetail.getBanks().add(bankcard);
				}
			}
			break;
		}
	}
	
	@Override
	protected HashMap<String, Object> requestData(int taskId) throws Exception {
		// Maps task ids to requests: 101 fetches the detail, 102 submits the repayment and 103
		// runs the trial; any other id returns an empty map.
		if(taskId == 101)
			return BankCardApi.getRepaymentDetail (repaymentItemId);
		else if(taskId == 102){
			// The password is moved into a local and the field cleared, so it is not kept after
			// the request is built; another 102 without a new confirm would send null.
			String tradePassword = pendingTradePassword;
			pendingTradePassword = null;
			// selectedBankCard must be non-null here; every confirm handler sets it before calling
			// submitRepayment.
			return BankCardApi.repay(repaymentItemId, repaymentAmount, String.valueOf(payType), selectedBankCard.getCardId(), tradePassword);
		} else if(taskId == 103){
			return BankCardApi.calculateRepayment(repaymentItemId,verifyCode);
		}
		return new HashMap<String, Object>();
	}

	@Override
	public void onSuccess(int taskId, Object result) {
		if(taskId == 101){
			
			// Restores the content area and hides any error view left from an earlier failed load
			// and retry.
			contentArea.setVisibility(View.VISIBLE);
			if(errorView != null)
				errorView.setVisibility(View.GONE);
			
			repaymentDetail = (RepaymentBeanDetail)result;
			// With no detail both panels stay hidden and repaymentDetail stays null, so
			// onClickAntiFrequent ignores all clicks.
			if(repaymentDetail == null){
				repaymentNormalView.setVisibility(View.GONE);
				repaymentHavetoView.setVisibility(View.GONE);
				return;
			}
			totalAmountText.setText(java.lang.String.valueOf(new DecimalFormat("0.00").format(repaymentDetail.getOutstandingSum().doubleValue())));
			loanCashAmountText.setText("借款总金额："+"￥"+new DecimalFormat("0.00").format(repaymentDetail.getBorrowSum().doubleValue()));
			// Any overdue sum above zero selects the overdue panel; zero or less falls through to
			// the normal panel.
			if (repaymentDetail.getOverdueSum().compareTo(BigDecimal.ZERO)==1) {//已逾期
				repaymentNormalView.setVisibility(View.GONE);
				repaymentHavetoView.setVisibility(View.VISIBLE);
				havetoShouldRepaymentAmountText.setText(java.lang.String.valueOf(new DecimalFormat("0.00").format(repaymentDetail.getOverdueSum().doubleValue())));
				havetoInterestAmountText.setText("应还利息：￥"+new DecimalFormat("0.00").format(repaymentDetail.getOverdueInte().doubleValue()));
				havetoPenaltyInterestAmountText.setText("罚息：￥"+new DecimalFormat("0.00").format(repaymentDetail.getOverduePunish().doubleValue()));
				int len = repaymentDetail.getOverdueList().size();
				// Each overdue item gets its own inflated row; the last row uses the bottom
				// background and the others the center one.
				for (int i = 0; i < len; i++) {
					RepaymentPlanItem planItem = repaymentDetail.getOverdueList().get(i);
					View planItemView = View.inflate(this, R.layout.repayment_plan_item, null);
					if(i == len - 1)
						planItemView.setBackgroundResource(R.drawable.repayment_plan_item_bottom_bg);
					else
						planItemView.setBackgroundResource(R.drawable.repayment_plan_item_center_bg);
					TextView remainShouldRepaymentAmountText = (TextView)planItemView.findViewById(R.id.remainShouldRepaymentAmountText);
					TextView repaymentPlanDateText = (TextView)planItemView.findViewById(R.id.repaymentPlanDate);
					TextView remainInstreatText = (TextView)planItemView.findViewById(R.id.remainInterestAmountText);
					planItemView.findViewById(R.id.remainShouldRepaymentDesc);
					TextView havetoPenaltyInterestAmountText = (TextView)planItemView.findViewById(R.id.havetoPenaltyInterestAmountText);
					remainShouldRepaymentAmountText.setText(String.valueOf(new DecimalFormat("0.00").format(planItem.getPayPrincipalAmt().doubleValue())));
					remainInstreatText.setText("应还利息：￥"+new DecimalFormat("0.00").format(planItem.getPayInteAmt().doubleValue()));
					repaymentPlanDateText.setText(planItem.getPayDate());
					// The fine amount is passed to DecimalFormat.format as the Number itself,
					// without doubleValue.
					havetoPenaltyInterestAmountText.setText("罚息：￥"+new DecimalFormat("0.00").format(planItem.getPayFineAmt()));
					havetoPenaltyInterestAmountText.setVisibility(View.VISIBLE);
					havetoDetailLayout.addView(planItemView);
				}
				// The overdue rows start collapsed with the down arrow, matching the toggle in
				// onClickAntiFrequent.
				havetoDetailLayout.setVisibility(View.GONE);
				havetoDetailToggle.setImageResource(R.drawable.arrow_down);
			} else { //正常
				repaymentNormalView.setVisibility(View.VISIBLE);
				repaymentHavetoView.setVisibility(View.GONE);
				//当期还款
				RepaymentPlanItem curRepaymentPlanItem = repaymentDetail.getCurrentPeriods();
				if(curRepaymentPlanItem != null){
					curShouldRepaymentAmountText.setText(String.valueOf(new DecimalFormat("0.00").format(curRepaymentPlanItem.getPayPrincipalAmt().doubleValue())));
					curInterestAmountText.setText("应还利息：￥"+new DecimalFormat("0.00").format(curRepaymentPlanItem.getPayInteAmt().doubleValue()));
					periodNumText.setText("第" + curRepaymentPlanItem.getSeqNo() +"期");
					// A date with parts A, B and C separated by hyphens shows as A, a line break,
					// then B-C; missing parts become empty, so a date with no hyphen becomes
					// itself, a line break and a lone hyphen.
					if(!TextUtils.isEmpty(curRepaymentPlanItem.getPayDate())) {
						String date = curRepaymentPlanItem.getPayDate();
						try {
							StringBuilder sb = new StringBuilder();
							String[] ss = date.split("-");
							sb.append(ss.length > 0 ? ss[0] : date);
							sb.append("\n");
							sb.append(ss.length > 1 ? ss[1] : "");
							sb.append("-");
							sb.append(ss.length > 2 ? ss[2] : "");
							date = sb.toString();
						} catch (Exception e) {
						}
						curRepaymentDateText.setText(date);
					} else {
						curRepaymentDateText.setText("");
					}
					// Only status DQ enables the current-period button and disables the remaining
					// one; any other status, or no current period, does the reverse, so at most
					// one of the two is enabled.
					if("DQ".equals(curRepaymentPlanItem.getStatus())){
						curRepaymentBtn.setEnabled(true);
						curRepaymentStatusText.setEnabled(true);
						remainRepaymentBtn.setEnabled(false);
						remainRepaymentStatusText.setEnabled(false);
					}else{
						curRepaymentBtn.setEnabled(false);
						curRepaymentStatusText.setEnabled(false);
						remainRepaymentBtn.setEnabled(true);
						remainRepaymentStatusText.setEnabled(true);
					}
				}else{
					curRepaymentBtn.setEnabled(false);
					curRepaymentStatusText.setEnabled(false);
					remainRepaymentBtn.setEnabled(true);
					remainRepaymentStatusText.setEnabled(true);
				}
				//剩余还款
				remainShouldRepaymentAmountText.setText(java.lang.String.valueOf(new DecimalFormat("0.00").format(repaymentDetail.getOutstandingSum().doubleValue())));
				remainInterestAmountText.setText("应还利息：￥"+new DecimalFormat("0.00").format(repaymentDetail.getOutstandingIntel().doubleValue()));
				// Only partPrepayment 0 relabels the button as settle-all; other values keep the
				// layout's label.
				if(repaymentDetail.getPartPrepayment() == 0){
					remainRepaymentBtn.setText("提前结清");
				}
				int len = repaymentDetail.getOutstandingList().size();
				// Outstanding rows reuse the plan row layout but hide its penalty line, unlike the
				// overdue rows.
				for (int i = 0; i < len; i++) {
					RepaymentPlanItem planItem = repaymentDetail.getOutstandingList().get(i);
					View planItemView = View.inflate(this, R.layout.repayment_plan_item, null);
					if(i == len - 1)
						planItemView.setBackgroundResource(R.drawable.repayment_plan_item_bottom_bg);
					else
						planItemView.setBackgroundResource(R.drawable.repayment_plan_item_center_bg);
					TextView remainShouldRepaymentAmountText = (TextView)planItemView.findViewById(R.id.remainShouldRepaymentAmountText);
					TextView repaymentPlanDateText = (TextView)planItemView.findViewById(R.id.repaymentPlanDate);
					TextView remainInstreatText = (TextView)planItemView.findViewById(R.id.remainInterestAmountText);
					planItemView.findViewById(R.id.remainShouldRepaymentDesc);
					TextView havetoPenaltyInterestAmountText = (TextView)planItemView.findViewById(R.id.havetoPenaltyInterestAmountText);
					remainShouldRepaymentAmountText.setText(String.valueOf(new DecimalFormat("0.00").format(planItem.getPayPrincipalAmt().doubleValue())));
					remainInstreatText.setText("应还利息：￥"+new DecimalFormat("0.00").format(planItem.getPayInteAmt().doubleValue()));
					repaymentPlanDateText.setText(planItem.getPayDate());
					havetoPenaltyInterestAmountText.setVisibility(View.GONE);
					remainRepaymentPlanView.addView(planItemView);
				}
				remainRepaymentPlanView.setVisibility(View.GONE);
				remainRepaymentPlanBtn.setImageResource(R.drawable.arrow_down);
			}
		}else if(taskId == 102){
			RepaymentResultBean temp = (RepaymentResultBean)result;
			// Posts event 202 so other screens can react to the finished repayment.
			EventBus.getInstance().post(202);
			// Turns off the title bar's left area while the result is shown, so the result's two
			// buttons are how the screen is left.
			titleBar.setLeftAreaValid(false);
			detailView.setVisibility(View.GONE);
			// ViewStub.inflate replaces the stub in its parent, so this succeeds only the first
			// time.
			View resultView = repaymentResultStub.inflate();
			TextView resultAmount = (TextView)resultView.findViewById(R.id.repaymentResultAmountText);
			TextView resultDate = (TextView)resultView.findViewById(R.id.repaymentResultDateText);
			Button resultDetailBtn = (Button)resultView.findViewById(R.id.repaymentResultDetailBtn);
			Button resultDoneBtn = (Button)resultView.findViewById(R.id.repaymentDoneBtn);
			// The sum is formatted with the "0.00" pattern, e.g. 512.3 shows as 512.30.
			resultAmount.setText(String.valueOf(new DecimalFormat("0.00").format(temp.getSum())));
			resultDate.setText(temp.getPaymentDay());
			resultDetailBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					// The detail button opens the loan detail for this loan's bid id and then
					// closes this screen.
					params.putString("loan_id", repaymentDetail.getBidId());
					openActivity(LoanDetailActivity.class, params);
					finish();
				}
			});
			resultDoneBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		}else if(taskId == 103){
			// A trial answer that arrives after the dialog closed is dropped, leaving
			// calculateResult as it was.
			if(dialog != null && dialog.isShowing()){
				TextView repaymentPrincipalText = (TextView)dialog.findViewById(R.id.repaymentPrincipalText);
				TextView repaymentInterest = (TextView)dialog.findViewById(R.id.repaymentInterest);
				// The null checks skip the text update in dialogs whose layout lacks these ids;
				// the result is stored either way.
				if(repaymentPrincipalText != null && repaymentInterest != null){
					RepaymentCalculateBean item = (RepaymentCalculateBean)result;
					double amtallprincipalAmt = item.getPrincipalAmt().doubleValue();
					repaymentPrincipalText.setText("￥"+new DecimalFormat("0.00").format(amtallprincipalAmt));
					double amtallInteAmt = item.getInteAmt().doubleValue();
					repaymentInterest.setText("￥"+new DecimalFormat("0.00").format(amtallInteAmt));
				}
				calculateResult = (RepaymentCalculateBean)result;
				final PasswordEditText passwordInput = (PasswordEditText)dialog.findViewById(R.id.passwordInput);
				final CheckBox agreementCheckBox = (CheckBox)dialog.findViewById(R.id.agreementCheckBox);
				final ZlEditText repaymentAmountInput = (ZlEditText)dialog.findViewById(R.id.repaymentAmountInput);
				final Button repayConfirmBtn = (Button)dialog.findViewById(R.id.confirm);
				// Re-runs the partial dialog's enable rule now that a trial exists, because the
				// watchers ran before the response arrived.
				if(repaymentAmountInput != null && repaymentAmountInput.getUnformattedText().length() > 0 && passwordInput != null && passwordInput.getText().length()>=6&&agreementCheckBox!=null&&agreementCheckBox.isChecked()&&calculateResult!=null){
					repayConfirmBtn.setEnabled(true);
				} else {
					repayConfirmBtn.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		// Only a failed detail load gets the retry screen; failures of tasks 102 and 103 are not
		// handled here.
		if(taskId == 101) {
			showError(null, null, "重新加载", new BaseActivity.RetryCallback() {
				
				@Override
				public void onRetry() {
					loadRepaymentDetail();
				}
			});
		}
	}
	
	/**
	 * Shows progress and queues task 101 again, the same start as onCreate.
	 */
	private void loadRepaymentDetail() {
		showProgress("请稍等...");
		AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
	}
	
	/**
	 * Task 102 reads selectedBankCard, payType, repaymentAmount and pendingTradePassword, so all
	 * must be set before this call.
	 */
	private void submitRepayment() {
		showProgress("请稍等...");
		AppConfig.getInstance().executor.execute(new TaskRequest(102, false));
	}
	
	/**
	 * The trial runs without a progress dialog and is the only task queued with true.
	 */
	private void requestCalculate() {
		AppConfig.getInstance().executor.execute(new TaskRequest(103, true));
	}
	
	/**
	 * Starts the screen with the bundle copied into the intent extras.
	 */
	private void openActivity(Class<?> screen, Bundle params) {
		startActivity(new Intent(this, screen).putExtras(params));
	}

	/**
	 * Request code 201 routes the new card to onActivityResult.
	 */
	private void addBankcard() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddBankCardActivity.class);
		startActivityForResult(intent, 201);
	}
	
	/**
	 * The adapter wraps the list passed in, so cards appended by onActivityResult appear the next
	 * time the picker opens.
	 */
	private void showBankSelectDialog(final TextView bankcardText, final ArrayList<BankCardBean> banks) {
		ArrayAdapter<BankCardBean> adapter = new ArrayAdapter<BankCardBean>(this, android.R.layout.simple_list_item_1, banks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView itemView = (TextView)super.getView(position, convertView, parent);
				BankCardBean bankcard = banks.get(position);
				// Each row shows the bank name followed by the card number in brackets, the same
				// text the dialogs use.
				itemView.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
				return itemView;
			}
		};
		new BankCardPickerDialog(this, adapter, new BankCardPickerDialog.BankPickListener() {
			@Override
			public void onItemSelected(int position) {
				BankCardBean bankcard = banks.get(position);
				// Both the label and the tag change; confirm handlers read the tag, not the text.
				bankcardText.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
				bankcardText.setTag(bankcard);
			}
		}).show();
	}

	/**
	 * Debounced click that passes its own card text view to showBankSelectDialog, so a pick lands
	 * in that view's tag.
	 */
	static final class PickCardClick
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;
	  final TextView cardView;

	  PickCardClick(RepaymentActivity activity, TextView cardView)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	  }
  
	  /**
	   * Opens the card picker with the banks from the repayment info.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    // Throws if repaymentDetail is still null, so it should be attached only after task 101
	    // has returned a detail.
	    activity.showBankSelectDialog(cardView, activity.repaymentDetail.getBanks());
	  }
	}

	/**
	 * Debounced add-card click whose result returns through request 201 to onActivityResult.
	 */
	static final class AddCardClick extends DebouncedClickListener2 {
	  AddCardClick(RepaymentActivity this$0, TextView textView) {
	    this.activity = this$0;
	    this.view = textView;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // Does nothing once a card is stored in the tag; only an empty tag triggers the call.
	    if (view.getTag() == null) {
	      activity.addBankcard();
	    }
	  }

	  final RepaymentActivity activity;
	  final TextView view;
	}

	/**
	 * Confirm handler for a typed amount; checks agreement, then card, then amount, toasting and
	 * stopping at the first failure.
	 */
	static final class TypedAmountConfirmClick implements View.OnClickListener {
	  /**
	   * Holds the agreement box, the card text, the amount view and the password field read by
	   * onClick.
	   */
	  TypedAmountConfirmClick(RepaymentActivity this$0, CheckBox checkBox, TextView textView, TextView textView2, PasswordEditText myPasswordEdit) {
	    this.activity = this$0;
	    this.checkBox = checkBox;
	    this.cardView = textView;
	    this.amountView = textView2;
	    this.passwordEdit = myPasswordEdit;
	  }

	  @Override
	  public void onClick(View v) {
	    if (!checkBox.isChecked()) {
	      LinkedHashSetFactory.showToast(activity, "请仔细阅读并同意相关协议后再确认！");
	      return;
	    }
	    // selectedBankCard is assigned before its null check, so a tap with no card leaves it
	    // null.
	    activity.selectedBankCard = (BankCardBean) cardView.getTag();
	    if (activity.selectedBankCard == null) {
	      LinkedHashSetFactory.showToast(activity, "请选择银行卡再确认！");
	      return;
	    }
	    // Only checks that the entered amount parses
	    try {
	      new BigDecimal(amountView.getText().toString());
	    } catch (Exception e) {
	      LinkedHashSetFactory.showToast(activity, "输入金额错误");
	      return;
	    }
	    // Set only once every check passes, so a rejected tap leaves pendingTradePassword and payType as they
	    // were.
	    activity.pendingTradePassword = passwordEdit.getPassword();
	    // payType 1 marks the typed-amount path; the dialog handler uses 0.
	    activity.payType = 1;
	    // Unlike the dialog listeners, this closes the dialog before queuing the request.
	    if (activity.dialog != null && activity.dialog.isShowing()) {
	      activity.dialog.dismiss();
	    }
	    // repaymentAmount is not assigned here, so task 102 sends whatever an earlier handler
	    // stored.
	    activity.submitRepayment();
	    StatTracker.trackEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
	  }

	  final RepaymentActivity activity;
	  final CheckBox checkBox;
	  final TextView amountView;
	  final TextView cardView;
	  final PasswordEditText passwordEdit;
	}

	static final class DialogCancelClick implements View.OnClickListener {
	  /**
	   * Keeps only the activity, whose dialog field it closes.
	   */
	  DialogCancelClick(RepaymentActivity this$0) {
	    this.activity = this$0;
	  }

	  @Override
	  public void onClick(View v) {
	    // The cancel event is logged only when a showing dialog was actually closed.
	    if (activity.dialog != null && activity.dialog.isShowing()) {
	      activity.dialog.dismiss();
	      StatTracker.trackEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
	    }
	  }

	  final RepaymentActivity activity;
	}

	/**
	 * Keeps the confirm button enabled only with at least six password characters and the checkbox
	 * ticked.
	 */
	static final class PasswordWatcher implements TextWatcher {
	  /**
	   * The watcher is meant for the password field; the checkbox and button come from the same
	   * dialog.
	   */
	  PasswordWatcher(RepaymentActivity this$0, PasswordEditText myPasswordEdit, CheckBox checkBox, Button button) {
	    this.activity = this$0;
	    this.passwordEdit = myPasswordEdit;
	    this.checkBox = checkBox;
	    this.confirmButton = button;
	  }

	  @Override
	  public void onTextChanged(CharSequence s, int start, int before, int count) {
	  }

	  @Override
	  public void afterTextChanged(Editable s) {
	    // Same rule as the checkbox listener, so the button state is right whichever input changes
	    // last.
	    if (passwordEdit.getText().length() >= 6 && checkBox.isChecked()) {
	      confirmButton.setEnabled(true);
	    } else {
	      confirmButton.setEnabled(false);
	    }
	  }

	  @Override
	  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	  }

	  final RepaymentActivity activity;
	  final PasswordEditText passwordEdit;
	  final CheckBox checkBox;
	  final Button confirmButton;
	}

	static final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
	  /**
	   * Gets the password field so a tick can check its length without a watcher.
	   */
	  AgreementCheckListener(RepaymentActivity this$0, PasswordEditText myPasswordEdit, Button button) {
	    this.activity = this$0;
	    this.passwordEdit = myPasswordEdit;
	    this.confirmButton = button;
	  }

	  @Override
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // Mirrors the password watcher: ticking enables confirm only once six or more characters are
	    // entered; unticking always disables it.
	    if (isChecked && passwordEdit.getText().length() >= 6) {
	      confirmButton.setEnabled(true);
	    } else {
	      confirmButton.setEnabled(false);
	    }
	  }

	  final RepaymentActivity activity;
	  final PasswordEditText passwordEdit;
	  final Button confirmButton;
	}

	static final class AgreementToggleClick extends DebouncedClickListener2 {
	  /**
	   * Gets the box it flips; the activity reference is kept but not read by onDebouncedClick.
	   */
	  AgreementToggleClick(RepaymentActivity this$0, CheckBox checkBox) {
	    this.activity = this$0;
	    this.checkBox = checkBox;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // setChecked notifies the box's change listener, just as a direct tap does.
	    checkBox.setChecked(!checkBox.isChecked());
	  }

	  final RepaymentActivity activity;
	  final CheckBox checkBox;
	}

	/**
	 * Opens the agreement page for the amount typed in the edit field, not the full outstanding sum.
	 */
	static final class PartAgreementClick extends DebouncedClickListener2 {
	  /**
	   * Takes the card text, the amount field and the view whose text becomes the agreement page
	   * title.
	   */
	  PartAgreementClick(RepaymentActivity this$0, TextView textView, ZlEditText zlEditText, TextView textView2) {
	    this.activity = this$0;
	    this.cardView = textView;
	    this.amountEdit = zlEditText;
	    this.titleView = textView2;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // The tag may be null; the null check below then leaves out the card fields.
	    BankCardBean bankCardBean = (BankCardBean) cardView.getTag();
	    StringBuilder url = new StringBuilder();
	    url.append(ApiUrls.resolveWebUrl("agreement/agreement_10.html"));
	    // Sent without two-decimal formatting, unlike the full-sum agreement link.
	    url.append("?amount=").append(amountEdit.getUnformattedText());
	    url.append("&loanSerialNo=").append(activity.repaymentItemId);
	    // With no card chosen, cardNo and bankName are left out; null fields become empty values.
	    if (bankCardBean != null) {
	      try {
	        // UTF-8 encoding keeps non-ASCII names and reserved characters intact in the query.
	        url.append("&cardNo=").append(URLEncoder.encode(bankCardBean.getCardAllNo() != null ? bankCardBean.getCardAllNo() : "", "utf-8"))
	            .append("&bankName=").append(URLEncoder.encode(bankCardBean.getBankName() != null ? bankCardBean.getBankName() : "", "utf-8"));
	      } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	      }
	    }
	    // The built link and the title travel as extras to the HTML screen.
	    Intent intent = new Intent(activity, HtmlShowActivity2.class);
	    intent.putExtra("title", titleView.getText().toString());
	    intent.putExtra("url", url.toString());
	    activity.startActivity(intent);
	  }

	  final RepaymentActivity activity;
	  final ZlEditText amountEdit;
	  final TextView cardView;
	  final TextView titleView;
	}

	static final class FillAllSumClick
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;
	  final ZlEditText amountEdit;

	  /**
	   * Gets the amount field that is filled with the full sum.
	   */
	  FillAllSumClick(RepaymentActivity activity, ZlEditText amountEdit)
	  {
	    this.activity = activity;
	    this.amountEdit = amountEdit;
	  }
  
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    ZlEditText editText = amountEdit;
	    // The sum comes from repaymentDetail, which must be loaded; setting the text runs the
	    // field's watchers, including any trial debounce.
	    double allSum = activity.repaymentDetail.getAllSum().doubleValue();
	    // Always two decimals and no grouping, e.g. 1234.5 becomes "1234.50"; the sum passes through a
	    // double first.
	    editText.setText(String.valueOf(new DecimalFormat("0.00").format(allSum)));
	    // The cursor goes after the amount, indexed by the unformatted text length.
	    amountEdit.editText.setSelection(amountEdit.getUnformattedText().length());
	  }
	}

	static final class AmountWatcher
	  implements TextWatcher
	{
	  final RepaymentActivity activity;
	  final TextView cardView;
	  final TextView limitHintView;
	  final ZlEditText amountEdit;
	  final TextView interestView;
	  final TextView totalAmountView;

	  /**
	   * Gets the card text for the limit, the hint view, the amount field and the two views
	   * AmountClearedTask resets to zero.
	   */
	  AmountWatcher(RepaymentActivity activity, TextView cardView, TextView limitHintView, ZlEditText amountEdit, TextView interestView, TextView totalAmountView)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	    this.limitHintView = limitHintView;
	    this.amountEdit = amountEdit;
	    this.interestView = interestView;
	    this.totalAmountView = totalAmountView;
	  }
  
	  @Override
	  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
	  @Override
	  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
	  @Override
	  public final void afterTextChanged(Editable editable)
	  {
	    // Drops any pending 301 message, so only the latest amount reaches the handler.
	    activity.handler2.removeMessages(301);
	    // Every change drops the previous trial, so anything that requires calculateResult waits
	    // for the next response.
	    activity.calculateResult = null;
	    // Stays zero when no card is selected or its limit does not parse; zero turns the limit check
	    // off.
	    BigDecimal payLimit = BigDecimal.ZERO;
	    BankCardBean bankCard = (BankCardBean)cardView.getTag();
	    if (bankCard != null) {
	      try
	      {
	        // A limit that does not parse, such as letters, falls back to zero below.
	        payLimit = new BigDecimal(bankCard.getPayLimit());
	      }
	      catch (NumberFormatException e)
	      {
	        payLimit = BigDecimal.ZERO;
	      }
	    }
	    if (editable.length() > 0)
	    {
	      BigDecimal amount;
	      try
	      {
	        // Text that does not parse is treated as zero, which never exceeds the limit, so the
	        // hint stays hidden.
	        amount = new BigDecimal(editable.toString());
	      }
	      catch (NumberFormatException e)
	      {
	        BigDecimal zero = BigDecimal.ZERO;
	        amount = zero;
	      }
	      // compareTo == 1 means greater. With limit 5000, an amount of 6000 shows the hint and 5000
	      // does not.
	      if ((payLimit.compareTo(BigDecimal.ZERO) == 1) && (amount.compareTo(payLimit) == 1))
	      {
	        limitHintView.setVisibility(View.VISIBLE);
	        // The message names the card limit twice, e.g. limit 5000 appears in both places.
	        limitHintView.setText("单笔还款金额不能大于" + payLimit + "，超出" + payLimit + "请您分多笔操作。");
	      }
	      else
	      {
	        limitHintView.setVisibility(View.GONE);
	      }
	      // The amount is handed to the handler only after typing has paused for 500 ms
	      Message message = Message.obtain();
	      message.what = 301;
	      // The handler gets the unformatted field text, not the editable passed in.
	      message.obj = amountEdit.getUnformattedText().toString();
	      activity.handler2.sendMessageDelayed(message, 500L);
	    }
	    else
	    {
	      // An empty field resets the result after the same 500 ms delay.
	      activity.handler2.postDelayed(new AmountClearedTask(this), 500L);
	    }
	  }
	}

	static final class AmountClearedTask
	  implements Runnable
	{
	  /**
	   * Gives the task the watcher's hint, interest and total views.
	   */
	  final AmountWatcher watcher;

	  AmountClearedTask(AmountWatcher watcher)
	  {
	    this.watcher = watcher;
	  }
  
	  /**
	   * Runs when the amount field was left empty: hides the limit hint and shows zero interest and
	   * total.
	   */
	  @Override
	  public final void run()
	  {
	    // Clears the same three views whichever amount dialog owns the watcher.
	    watcher.limitHintView.setVisibility(View.GONE);
	    watcher.interestView.setText("￥0.00");
	    watcher.totalAmountView.setText("￥0.00");
	  }
	}

	static final class ResultDetailClick
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;

	  /**
	   * Only the activity is needed to open the next screen and close this one.
	   */
	  ResultDetailClick(RepaymentActivity activity)
	  {
	    this.activity = activity;
	  }
  
	  /**
	   * After a successful repayment, opens the record list with type 2 and closes this screen.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    Intent intent = new Intent(activity, TradingRecordActivity.class);
	    // The record screen receives type 2 as an int extra.
	    intent.putExtra("type", 2);
	    activity.startActivity(intent);
	    activity.finish();
	    StatTracker.trackEvent(activity, "repyament_success_detail", "还款-还款成功查看详情");
	  }
	}

	static final class PickCardClick2
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;
	  final TextView cardView;

	  /**
	   * Same behavior as PickCardClick, bound to another dialog's card text.
	   */
	  PickCardClick2(RepaymentActivity activity, TextView cardView)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	  }
  
	  /**
	   * Opens the card picker with the banks from the repayment info.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    activity.showBankSelectDialog(cardView, activity.repaymentDetail.getBanks());
	  }
	}

	static final class AddCardClick2
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;
	  final TextView cardView;

	  /**
	   * Same behavior as AddCardClick, bound to another dialog's card text.
	   */
	  AddCardClick2(RepaymentActivity activity, TextView cardView)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	  }
  
	  /**
	   * Adds a card only when none is selected; with a card set, the tap does nothing.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    if (cardView.getTag() == null) {
	      activity.addBankcard();
	    }
	  }
	}

	static final class PartConfirmClick
	  implements View.OnClickListener
	{
	  final RepaymentActivity activity;
	  final ZlEditText amountEdit;
	  final CheckBox agreementBox;
	  final TextView cardView;
	  final PasswordEditText passwordEdit;

	  /**
	   * Gets the amount field, agreement box, card text and password field read by onClick.
	   */
	  PartConfirmClick(RepaymentActivity activity, ZlEditText amountEdit, CheckBox agreementBox, TextView cardView, PasswordEditText passwordEdit)
	  {
	    this.activity = activity;
	    this.amountEdit = amountEdit;
	    this.agreementBox = agreementBox;
	    this.cardView = cardView;
	    this.passwordEdit = passwordEdit;
	  }
  
	  /**
	   * Checks run in order: amount, agreement, card, repayPlan, parse. Only the first failure is
	   * shown.
	   */
	  @Override
	  public final void onClick(View view)
	  {
	    // repaymentAmount receives the unformatted amount text.
	    activity.repaymentAmount = amountEdit.getUnformattedText().toString();
	    if (TextUtils.isEmpty(activity.repaymentAmount))
	    {
	      LinkedHashSetFactory.showToast(activity, "请输入还款金额");
	      return;
	    }
	    if (!agreementBox.isChecked())
	    {
	      LinkedHashSetFactory.showToast(activity, "请仔细阅读并同意相关协议后再确认！");
	      return;
	    }
	    // Assigned before its null check, so a tap with no card leaves selectedBankCard null.
	    activity.selectedBankCard = ((BankCardBean)cardView.getTag());
	    if (activity.selectedBankCard == null)
	    {
	      LinkedHashSetFactory.showToast(activity, "请选择银行卡再确认！");
	      return;
	    }
	    // A missing repayPlan is reported as a wrong amount.
	    if (activity.calculateResult == null)
	    {
	      LinkedHashSetFactory.showToast(activity, "输入金额错误");
	      return;
	    }
	    BigDecimal amount;
	    try
	    {
	      amount = new BigDecimal(amountEdit.getUnformattedText().toString());
	    }
	    catch (Exception e)
	    {
	      LinkedHashSetFactory.showToast(activity, "输入金额错误");
	      return;
	    }
	    // 500 is both the minimum partial payment and the minimum principal left after it.
	    BigDecimal minAmount = new BigDecimal(500);
	    // Paying the full sum skips the partial-repayment rules
	    if (amount.compareTo(activity.repaymentDetail.getAllSum()) != 0)
	    {
	      // Anything above the full sum is rejected: 3300 against 3200 gets this toast.
	      if (amount.compareTo(activity.repaymentDetail.getAllSum()) == 1)
	      {
	        LinkedHashSetFactory.showToast(activity, "还款金额不能大于全部还清金额");
	        return;
	      }
	      // compareTo ignores scale, so 1200.00 passes while 1250 fails.
	      BigDecimal[] quotientAndRemainder = amount.divideAndRemainder(new BigDecimal(100));
	      if (quotientAndRemainder[1].compareTo(BigDecimal.ZERO) != 0)
	      {
	        LinkedHashSetFactory.showToast(activity, "抱歉，部分提前还款金额仅允许为100的整数倍");
	        return;
	      }
	      // The message depends on the full sum. Below 500 the whole sum must be paid at once;
	      // otherwise the minimum is 500.
	      if (amount.compareTo(minAmount) < 0)
	      {
	        if (activity.repaymentDetail.getAllSum().compareTo(minAmount) == -1)
	        {
	          LinkedHashSetFactory.showToast(activity, "全部还清金额小于500元必须一次还清");
	          return;
	        }
	        LinkedHashSetFactory.showToast(activity, "还款金额必须不低于500元");
	        return;
	      }
	      // Remaining principal must be at least 500: outstanding 3000 minus plan principal 2600
	      // leaves 400, which is rejected.
	      if (activity.repaymentDetail.getOutstandingSum().subtract(activity.calculateResult.getPrincipalAmt()).compareTo(minAmount) == -1)
	      {
	        LinkedHashSetFactory.showToast(activity, "还款后剩余本金必须不低于500元");
	        return;
	      }
	    }
	    // Password and payType are written only after every check passes.
	    activity.pendingTradePassword = passwordEdit.getPassword();
	    activity.payType = 1;
	    // Removes any pending 301 message, so a delayed trial does not run after submitting.
	    activity.handler2.removeMessages(301);
	    if ((activity.dialog != null) && (activity.dialog.isShowing())) {
	      activity.dialog.dismiss();
	    }
	    activity.submitRepayment();
	    StatTracker.trackEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
	  }
	}

	static final class DialogCancelClick2
	  implements View.OnClickListener
	{
	  final RepaymentActivity activity;

	  /**
	   * Same cancel behavior as DialogCancelClick, for another dialog.
	   */
	  DialogCancelClick2(RepaymentActivity activity)
	  {
	    this.activity = activity;
	  }
  
	  /**
	   * The cancel event is logged only when the dialog was actually showing.
	   */
	  @Override
	  public final void onClick(View view)
	  {
	    if ((activity.dialog != null) && (activity.dialog.isShowing()))
	    {
	      activity.dialog.dismiss();
	      StatTracker.trackEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
	    }
	  }
	}

	static final class PartFormWatcher
	  implements TextWatcher
	{
	  final RepaymentActivity activity;
	  final ZlEditText amountEdit;
	  final PasswordEditText passwordEdit;
	  final CheckBox agreementBox;
	  final Button confirmButton;

	  /**
	   * Intended for both the amount and password fields; calculateResult is set only when task
	   * 103 returns.
	   */
	  PartFormWatcher(RepaymentActivity activity, ZlEditText amountEdit, PasswordEditText passwordEdit, CheckBox agreementBox, Button confirmButton)
	  {
	    this.activity = activity;
	    this.amountEdit = amountEdit;
	    this.passwordEdit = passwordEdit;
	    this.agreementBox = agreementBox;
	    this.confirmButton = confirmButton;
	  }
  
	  @Override
	  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
	  @Override
	  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
	  /**
	   * Reads the fields directly rather than the editable, so one watcher fits amount and password.
	   * Confirm needs an amount, six or more password characters, agreement checked and a repayPlan.
	   */
	  @Override
	  public final void afterTextChanged(Editable editable)
	  {
	    if ((amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6) && (agreementBox.isChecked()) && (activity.calculateResult != null))
	    {
	      confirmButton.setEnabled(true);
	      return;
	    }
	    confirmButton.setEnabled(false);
	  }
	}

	static final class PartAgreementCheckListener
	  implements CompoundButton.OnCheckedChangeListener
	{
	  final RepaymentActivity activity;
	  final ZlEditText amountEdit;
	  final PasswordEditText passwordEdit;
	  final Button confirmButton;

	  /**
	   * Gets the amount and password fields so a tick can test the whole rule.
	   */
	  PartAgreementCheckListener(RepaymentActivity activity, ZlEditText amountEdit, PasswordEditText passwordEdit, Button confirmButton)
	  {
	    this.activity = activity;
	    this.amountEdit = amountEdit;
	    this.passwordEdit = passwordEdit;
	    this.confirmButton = confirmButton;
	  }
  
	  /**
	   * Same rule as the text watcher, but it uses isChecked instead of reading the box.
	   */
	  @Override
	  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	  {
	    if ((isChecked) && (amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6) && (activity.calculateResult != null))
	    {
	      confirmButton.setEnabled(true);
	      return;
	    }
	    confirmButton.setEnabled(false);
	  }
	}

	static final class PickCardClick3
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;
	  final TextView cardView;

	  /**
	   * Same behavior as PickCardClick, bound to a third dialog's card text.
	   */
	  PickCardClick3(RepaymentActivity activity, TextView cardView)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	  }
  
	  /**
	   * Opens the card picker with the banks from the repayment info.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    activity.showBankSelectDialog(cardView, activity.repaymentDetail.getBanks());
	  }
	}

	static final class AddCardClick3
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;
	  final TextView cardView;

	  /**
	   * Same behavior as AddCardClick, bound to a third dialog's card text.
	   */
	  AddCardClick3(RepaymentActivity activity, TextView cardView)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	  }
  
	  /**
	   * Adds a card only when none is selected; with a card set, the tap does nothing.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    if (cardView.getTag() == null) {
	      activity.addBankcard();
	    }
	  }
	}

	static final class DialogCancelClick3
	  implements View.OnClickListener
	{
	  final RepaymentActivity activity;

	  /**
	   * Same cancel behavior as DialogCancelClick.
	   */
	  DialogCancelClick3(RepaymentActivity activity)
	  {
	    this.activity = activity;
	  }
  
	  /**
	   * The cancel event is logged only when the dialog was actually showing.
	   */
	  @Override
	  public final void onClick(View view)
	  {
	    if ((activity.dialog != null) && (activity.dialog.isShowing()))
	    {
	      activity.dialog.dismiss();
	      StatTracker.trackEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
	    }
	  }
	}

	static final class OverdueConfirmClick
	  implements View.OnClickListener
	{
	  final RepaymentActivity activity;
	  final ZlEditText amountEdit;
	  final PasswordEditText passwordEdit;
	  final TextView cardView;

	  /**
	   * Gets the amount field, password field and card text read by onClick.
	   */
	  OverdueConfirmClick(RepaymentActivity activity, ZlEditText amountEdit, PasswordEditText passwordEdit, TextView cardView)
	  {
	    this.activity = activity;
	    this.amountEdit = amountEdit;
	    this.passwordEdit = passwordEdit;
	    this.cardView = cardView;
	  }
  
	  /**
	   * Sends payType 0. Only the amount and card are required; there are no agreement, plan,
	   * multiple-of-100 or minimum checks.
	   */
	  @Override
	  public final void onClick(View view)
	  {
	    // Assigned before the empty check, so a rejected tap still overwrites repaymentAmount.
	    activity.repaymentAmount = amountEdit.getUnformattedText().toString();
	    if (TextUtils.isEmpty(activity.repaymentAmount))
	    {
	      LinkedHashSetFactory.showToast(activity, "请输入还款金额");
	      return;
	    }
	    // pendingTradePassword is set before the card check, so it stays set even if that check fails.
	    activity.pendingTradePassword = passwordEdit.getPassword();
	    activity.selectedBankCard = ((BankCardBean)cardView.getTag());
	    if (activity.selectedBankCard == null)
	    {
	      LinkedHashSetFactory.showToast(activity, "请选择银行卡再确认！");
	      return;
	    }
	    // Overdue payments are sent with payType 0 and no minimum or multiple-of-100 rule.
	    activity.payType = 0;
	    if ((activity.dialog != null) && (activity.dialog.isShowing())) {
	      activity.dialog.dismiss();
	    }
	    activity.submitRepayment();
	    StatTracker.trackEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
	  }
	}

	static final class ResultDoneClick
	  extends DebouncedClickListener2
	{
	  final RepaymentActivity activity;

	  /**
	   * Only the activity is needed to close the screen.
	   */
	  ResultDoneClick(RepaymentActivity activity)
	  {
	    this.activity = activity;
	  }
  
	  /**
	   * Closes the screen first, then logs the done event.
	   */
	  @Override
	  public final void onDebouncedClick(View view)
	  {
	    activity.finish();
	    StatTracker.trackEvent(activity, "repayment_success_done", "还款-还款成功完成按钮");
	  }
	}

	static final class OverdueFormWatcher
	  implements TextWatcher
	{
	  final RepaymentActivity activity;
	  final TextView cardView;
	  final ZlEditText amountEdit;
	  final TextView limitHintView;
	  final PasswordEditText passwordEdit;
	  final Button confirmButton;

	  /**
	   * Gets the card text for the limit, the amount and password fields, the hint and the confirm
	   * button.
	   */
	  OverdueFormWatcher(RepaymentActivity activity, TextView cardView, ZlEditText amountEdit, TextView limitHintView, PasswordEditText passwordEdit, Button confirmButton)
	  {
	    this.activity = activity;
	    this.cardView = cardView;
	    this.amountEdit = amountEdit;
	    this.limitHintView = limitHintView;
	    this.passwordEdit = passwordEdit;
	    this.confirmButton = confirmButton;
	  }
  
	  @Override
	  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
	  @Override
	  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
	  /**
	   * Same limit hint as the amount watcher, but no trial message is queued.
	   */
	  @Override
	  public final void afterTextChanged(Editable editable)
	  {
	    // Stays zero when no card is chosen or its limit does not parse, which turns the limit
	    // hint off.
	    BigDecimal payLimit = BigDecimal.ZERO;
	    BankCardBean bankCard = (BankCardBean)cardView.getTag();
	    if (bankCard != null) {
	      try
	      {
	        payLimit = new BigDecimal(bankCard.getPayLimit());
	      }
	      catch (NumberFormatException e)
	      {
	        payLimit = BigDecimal.ZERO;
	      }
	    }
	    // Reads the unformatted field text rather than the editable.
	    if (amountEdit.getUnformattedText().length() > 0)
	    {
	      BigDecimal amount;
	      try
	      {
	        // Text that does not parse counts as zero, so the hint stays hidden.
	        amount = new BigDecimal(amountEdit.getUnformattedText().toString());
	      }
	      catch (NumberFormatException e)
	      {
	        BigDecimal zero = BigDecimal.ZERO;
	        amount = zero;
	      }
	      // With a limit of 5000, an amount of 6000 shows the hint and 5000 hides it.
	      if ((payLimit.compareTo(BigDecimal.ZERO) == 1) && (amount.compareTo(payLimit) == 1))
	      {
	        limitHintView.setVisibility(View.VISIBLE);
	        limitHintView.setText("单笔还款金额不能大于" + payLimit + "，超出" + payLimit + "请您分多笔操作。");
	      }
	      else
	      {
	        limitHintView.setVisibility(View.GONE);
	      }
	    }
	    else
	    {
	      // An empty amount always hides the hint.
	      limitHintView.setVisibility(View.GONE);
	    }
	    // Only an amount and six or more password characters are needed here; agreement and repayPlan
	    // are not checked.
	    if ((amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6)) {
	      // The button does not depend on the limit: an amount above the card limit can still be
	      // confirmed.
	      confirmButton.setEnabled(true);
	    } else {
	      confirmButton.setEnabled(false);
	    }
	    if ((amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6))
	    {
	      confirmButton.setEnabled(true);
	      return;
	    }
	    confirmButton.setEnabled(false);
	  }
	}

	static final class CardOptionAdapter
	  extends PickerAdapter
	{
	  final RepaymentActivity activity;
	  final ArrayList cards;

	  /**
	   * Takes the activity and a context separately; only the context goes to PickerAdapter.
	   */
	  CardOptionAdapter(RepaymentActivity activity, RepaymentActivity context, ArrayList cards)
	  {
	    super(context);
	    this.activity = activity;
	    this.cards = cards;
	  }
  
	  @Override
	  public final int getCount()
	  {
	    // One extra row for adding a card: two cards give three rows, and position 2 is the add
	    // entry.
	    return cards.size() + 1;
	  }
  
	  /**
	   * Position equal to cards.size(), one past the last card, gives the add-new-card label.
	   */
	  @Override
	  protected final CharSequence getItemText(int position)
	  {
	    if (position == cards.size()) {
	      return "添加新银行卡";
	    }
	    // Each card shows as bank name followed by its card number in brackets.
	    return ((BankCardBean)cards.get(position)).getBankName() + "(" + ((BankCardBean)cards.get(position)).getCardNo() + ")";
	  }
	}

	/**
	 * Indexes below the list size pick a card; any index at or beyond it is treated as the add-card
	 * entry.
	 */
	static final class CardPickListener implements BankCardPickerDialog.BankPickListener {
	  /**
	   * Gets the list the picker shows and the text view that receives the chosen card.
	   */
	  CardPickListener(RepaymentActivity activity, ArrayList bankCardBeans, TextView cardTextView) {
	    this.activity = activity;
	    this.list = bankCardBeans;
	    this.view = cardTextView;
	  }

	  @Override
	  public void onItemSelected(int index) {
	    if (index < list.size()) {
	      // Uses the same bank-name-and-number label as every other card display on this screen.
	      view.setText(((BankCardBean) list.get(index)).getBankName() + "(" + ((BankCardBean) list.get(index)).getCardNo() + ")");
	      // Confirm handlers read this tag back, and a null tag means no card was chosen.
	      view.setTag(list.get(index));
	    } else {
	      // An entry past the card list opens the add-card flow
	      Intent intent = new Intent(activity, AddBankCardActivity.class);
	      // Request code 201 sends the new card to onActivityResult, which fills the open dialog.
	      activity.startActivityForResult(intent, 201);
	    }
	  }

	  final RepaymentActivity activity;
	  final ArrayList list;
	  final TextView view;
	}

	static final class PickCardClick4 extends DebouncedClickListener2 {
	  /**
	   * Same behavior as PickCardClick, bound to a fourth card text.
	   */
	  PickCardClick4(RepaymentActivity this$0, TextView textView) {
	    this.activity = this$0;
	    this.view = textView;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // Reads the bank list at click time, so each click uses the current repaymentDetail.
	    activity.showBankSelectDialog(view, activity.repaymentDetail.getBanks());
	  }

	  final RepaymentActivity activity;
	  final TextView view;
	}

	static final class AddCardClick4 extends DebouncedClickListener2 {
	  /**
	   * Same behavior as AddCardClick, bound to a fourth card text.
	   */
	  AddCardClick4(RepaymentActivity this$0, TextView textView) {
	    this.activity = this$0;
	    this.view = textView;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // Acts only while the tag holds no card; after a card is picked, clicks do nothing.
	    if (view.getTag() == null) {
	      activity.addBankcard();
	    }
	  }

	  final RepaymentActivity activity;
	  final TextView view;
	}

	static final class AllConfirmListener implements ButtonDialog.DialogClickListener {
	  /**
	   * Gets the password field, the card text and the amount fixed when the dialog was built.
	   */
	  AllConfirmListener(RepaymentActivity activity, PasswordEditText myPasswordEdit, TextView textView, BigDecimal money) {
	    this.activity = activity;
	    this.passwordEdit = myPasswordEdit;
	    this.cardView = textView;
	    this.amount = money;
	  }

	  @Override
	  public void onConfirm(ButtonDialog dialog) {
	    // Read before the card check, so it is stored even when confirmation stops early.
	    activity.pendingTradePassword = passwordEdit.getPassword();
	    activity.selectedBankCard = (BankCardBean) cardView.getTag();
	    if (activity.selectedBankCard == null) {
	      LinkedHashSetFactory.showToast(activity, "请选择银行卡再确认！");
	      // Returning here leaves the dialog open so a card can still be picked.
	      return;
	    }
	    // payType 0 marks this path; the other confirm handler sets 1.
	    activity.payType = 0;
	    // repaymentAmount is the constructor amount in BigDecimal string form, e.g. 512.35.
	    activity.repaymentAmount = amount.toString();
	    // The dialog closes before the request is queued.
	    dialog.dismiss();
	    activity.submitRepayment();
	    StatTracker.trackEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
	  }

	  final RepaymentActivity activity;
	  final PasswordEditText passwordEdit;
	  final BigDecimal amount;
	  final TextView cardView;
	}

	static final class AllCancelListener implements ButtonDialog.DialogClickListener {
	  /**
	   * Keeps only the activity for the tracking call.
	   */
	  AllCancelListener(RepaymentActivity this$0) {
	    this.activity = this$0;
	  }

	  @Override
	  public void onConfirm(ButtonDialog dialog) {
	    // Cancel only closes the dialog and logs; no repayment field is touched.
	    dialog.dismiss();
	    StatTracker.trackEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
	  }

	  final RepaymentActivity activity;
	}

	static final class AgreementToggleClick2 extends DebouncedClickListener2 {
	  /**
	   * Gets the box it flips; the activity reference is kept but not read here.
	   */
	  AgreementToggleClick2(RepaymentActivity this$0, CheckBox checkBox) {
	    this.activity = this$0;
	    this.checkBox = checkBox;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // Toggling via setChecked also runs any change listener attached to the box.
	    checkBox.setChecked(!checkBox.isChecked());
	  }

	  final RepaymentActivity activity;
	  final CheckBox checkBox;
	}

	/**
	 * Opens the agreement page for the full outstanding sum rather than a typed amount.
	 */
	static final class AllAgreementClick extends DebouncedClickListener2 {
	  /**
	   * Takes the card text and the view whose text becomes the agreement page title.
	   */
	  AllAgreementClick(RepaymentActivity this$0, TextView textView, TextView textView2) {
	    this.activity = this$0;
	    this.cardView = textView;
	    this.titleView = textView2;
	  }

	  @Override
	  public void onDebouncedClick(View v) {
	    // The tag may be null; the null check below then leaves out the card fields.
	    BankCardBean bankCardBean = (BankCardBean) cardView.getTag();
	    StringBuilder url = new StringBuilder();
	    url.append(ApiUrls.resolveWebUrl("agreement/agreement_10.html"));
	    url.append("?amount=");
	    double sum = activity.repaymentDetail.getAllSum().doubleValue();
	    // Fixed two decimals: a sum of 1234.5 is sent as 1234.50.
	    url.append(String.valueOf(new DecimalFormat("0.00").format(sum)));
	    // Identifies the loan by the item id this screen was opened with.
	    url.append("&loanSerialNo=").append(activity.repaymentItemId);
	    // With no card chosen, cardNo and bankName are left out; null fields become empty values.
	    if (bankCardBean != null) {
	      try {
	        // UTF-8 encoding keeps non-ASCII names and reserved characters intact in the query.
	        url.append("&cardNo=").append(URLEncoder.encode(bankCardBean.getCardAllNo() != null ? bankCardBean.getCardAllNo() : "", "utf-8"))
	            .append("&bankName=").append(URLEncoder.encode(bankCardBean.getBankName() != null ? bankCardBean.getBankName() : "", "utf-8"));
	      } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	      }
	    }
	    // Title and link reach the HTML screen as extras, the same way PartAgreementClick sends
	    // them.
	    Intent intent = new Intent(activity, HtmlShowActivity2.class);
	    intent.putExtra("title", titleView.getText().toString());
	    intent.putExtra("url", url.toString());
	    activity.startActivity(intent);
	  }

	  final RepaymentActivity activity;
	  final TextView cardView;
	  final TextView titleView;
	}
}
