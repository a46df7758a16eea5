/*
 * Runs the cash-loan screen: it loads the user's loan info, lets them enter an amount and pick a
 * term, a receiving card and a purpose, fetches a repayment calculation, then submits the loan
 * after a password confirmation. Every server call goes through RequestThread on the app thread
 * pool with a numeric code. requestData builds the parameters for that code, and onRequestSuccess,
 * onRequestFailed or onNetworkError handle the outcome. Code 103 loads loan info, 101 calculates,
 * 104 calculates and then opens the confirmation, 102 applies and 105 fetches agreements. The
 * user's choices live in the TextViews' text and tags, and pendingRequest together with
 * calculateResult decides when a new calculation is needed.
 */
package com.obverix.haoqidai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseActivity;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.LoanCalculateBean;
import com.obverix.haoqidai.doman.LoanInfo;
import com.obverix.haoqidai.doman.LoanPeriod;
import com.obverix.haoqidai.doman.LoanPurpose;
import com.obverix.haoqidai.doman.LoanResultBean;
import com.obverix.hqdapp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import support.AgreementDialog;
import support.ApiParams;
import support.BaseButtonDialog;
import support.ConfirmDialog;
import support.EventTracker;
import support.HintDialog;
import support.MessageCenter;
import support.MessageListener;
import support.OptionAdapter;
import support.OptionListDialog;
import support.SafeClickListener;
import support.ToastUtil;
import support.UserSession;

import org.json.JSONException;

// 我要借钱页面
public class LoanCashActivity extends BaseNetActivity {
	/**
	 * The one dialog the screen currently owns; each path that opens a picker, hint, confirmation
	 * or agreement dialog first dismisses whatever is showing, so they do not stack.
	 */
	private Dialog dialog = null;
	// 可借金额
	private TextView availableAmount;

	// 日利率
	private TextView dayRate;

	// 金额输入框
	ZlEditText amountInput;

	// 贷款期限
	TextView loanTerm;

	// 收款账号
	TextView bankCard;

	// 贷款用途
	TextView loanPurpose;

	// 计算结果
	private RelativeLayout calculateResultView;
	// 还款方式
	private TextView repaymentType;
	// 本息合计
	private TextView totalAmount;
	// 每月还款
	private TextView monthRepayment;

	// 按钮
	CheckBox agreementCheckBox;
	private View agreementLayout;
	private TextView serviceAgreements;
	Button confirmButton;

	private ImageView creditPrompt; // 温馨提示

	private OptionAdapter periodAdapter; // 期限
	private OptionAdapter bankCardAdapter; // 收款银行卡

	private OptionAdapter purposeAdapter; // 贷款用途

	/**
	 * Set by the 103 response. needsRecalculation refuses to calculate while it is null, and the
	 * calculate and apply requests read the repayment type and product code from it.
	 */
	private LoanInfo loanInfo = null;

	/**
	 * Snapshot of the amount and term text taken in requestData for 101 and 104;
	 * needsRecalculation compares the live fields against it.
	 */
	private LoanCashActivity.LoanRequest pendingRequest = null; // 最近一次计算请求的金额和期限

	/**
	 * Latest calculation response. It is set to null whenever the amount text changes, so an old
	 * figure is not shown in the confirmation dialog or copied into the loan result.
	 */
	LoanCalculateBean calculateResult = null; // 计算结果

	/**
	 * These lists are refilled from each 103 response with clear then addAll, so a reload after a
	 * completed loan replaces the options rather than duplicating them; the adapters read them
	 * live.
	 */
	ArrayList<LoanPeriod> loanPeriods = new ArrayList<LoanPeriod>(); // 期限
	ArrayList<BankCardBean> bankCards = new ArrayList<BankCardBean>(); // 收款银行卡
	ArrayList<LoanPurpose> loanPurposes = new ArrayList<LoanPurpose>(); // 贷款用途
	private ArrayList<Agreement> agreements = new ArrayList<Agreement>(); // 协议

	/**
	 * Only the term, purpose and card clicks reset it, and they use it to run a pending
	 * calculation instead of opening their picker.
	 */
	boolean calcPending = false; // true 表示用户修改了金额，需要在下一个事件中进行计算
	/**
	 * Holds the password from the confirmation dialog until requestData(102) copies it and resets
	 * this field to an empty string.
	 */
	private String password;

	// 收到 201 消息时重新计算
	private Handler calcHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				LoanCashActivity.super.showLoading("计算中...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
				break;
			default:
				break;
			}
		}
	};

	private MessageListener messageListener = new MessageListener() {
		@Override
		public final void onMessage(int what, Object obj) {
		}
	};

	@Override
	public void onClickAntiFrequent(View view) {
		// Confirm path: the amount is validated first. Then either a fresh calculation is fetched
		// with code 104, whose success opens the confirmation dialog, or the dialog opens at once
		// when the last result still matches the entered amount and term.
		if (view == confirmButton) {
			// 检查金额
			if (this.checkAmount() == false) {
				return;
			}

			if (needsRecalculation()) {
				showLoading("请稍等...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(104, false));
				return;
			}
			EventTracker.onEvent(this, "loan_confirm_btn", "借款-确认借款");
			// 不需要重新计算
			showConfirmDialog();

		} else if (view == loanTerm) {
			// If the amount was edited since the last calculation, this click only starts request
			// 101 and returns, and the picker opens on the next click. For example, typing 1000
			// with a term already chosen and then tapping the term runs the calculation first.
			if (calcPending && needsRecalculation()) { // 需要重新计算
				calcPending = false;
				super.showLoading("计算中...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
				return;
			}
			EventTracker.onEvent(this, "loan_staging", "借款-期限选择");
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// The period adapter is built once and reads loanPeriods on each query, so a reloaded
			// list shows up without recreating it.
			if (periodAdapter == null) {
				periodAdapter = new OptionAdapter(this) {
					@Override
					public int getOptionCount() {
						return loanPeriods.size();
					}

					@Override
					protected CharSequence getOptionText(int position) {
						return loanPeriods.get(position).getValue();
					}
				};
			}

			dialog = new OptionListDialog(this, periodAdapter, new OptionListDialog.OnOptionSelectedListener() {
				@Override
				public void onOptionSelected(int position) {
					if (position > loanPeriods.size() - 1)
						return;

					loanTerm.setText(loanPeriods.get(position).getValue());
					loanTerm.setTag(loanPeriods.get(position));

					// Picking a term recalculates only when an amount is entered, loanInfo is
					// loaded, and the amount or term differs from the last request.
					if (needsRecalculation()) {
						showLoading("计算中...");
						MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
					}
				}
			});

			dialog.show();
		} else if (view == loanPurpose) {
			if (calcPending && needsRecalculation()) { // 需要重新计算
				calcPending = false;
				super.showLoading("计算中...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
				return;
			}
			EventTracker.onEvent(this, "loan_purpose", "借款-用途");
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			purposeAdapter = new OptionAdapter(this) {
				@Override
				public int getOptionCount() {
					return loanPurposes.size();
				}

				@Override
				protected CharSequence getOptionText(int position) {
					return loanPurposes.get(position).getValue();
				}
			};

			dialog = new OptionListDialog(this, purposeAdapter, new OptionListDialog.OnOptionSelectedListener() {
				@Override
				public void onOptionSelected(int position) {
					if (position > loanPurposes.size() - 1)
						return;

					// The purpose is not part of the calculation, so picking one only stores its
					// text and its LoanPurpose tag for the apply request.
					loanPurpose.setText(loanPurposes.get(position).getValue());
					loanPurpose.setTag(loanPurposes.get(position));
				}
			});

			dialog.show();
		} else if (view == bankCard) {
			if (calcPending && needsRecalculation()) { // 需要重新计算
				calcPending = false;
				super.showLoading("计算中...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
				return;
			}
			EventTracker.onEvent(this, "loan_account", "借款-收款帐号");
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			bankCardAdapter = new OptionAdapter(this) {
				@Override
				public int getOptionCount() {
					// One extra row after the saved cards is the new-card entry. With two saved
					// cards there are three rows, and position 2 opens the add-card screen with
					// request code 301.
					return bankCards.size() + 1;
				}

				@Override
				protected CharSequence getOptionText(int position) {
					if (position == bankCards.size())
						return "使用新卡提现";
					else
						return bankCards.get(position).getBankName() + "(" + bankCards.get(position).getCardNo() + ")";
				}
			};

			dialog = new OptionListDialog(this, bankCardAdapter, new OptionListDialog.OnOptionSelectedListener() {
				@Override
				public void onOptionSelected(int position) {
					if (position < bankCards.size()) {
						bankCard.setText(bankCards.get(position).getBankName() + "(" + bankCards.get(position).getCardNo() + ")");
						bankCard.setTag(bankCards.get(position));
					} else {
						Intent intent = new Intent(LoanCashActivity.this, AddBankcardNewStep1Activity.class);
						startActivityForResult(intent, 301);
					}
				}
			});

			dialog.show();

		} else if (view == serviceAgreements) {
			// Agreements are fetched with request 105 only while none are cached; after that the
			// cached list is reused.
			if (agreements.size() > 0) {
				this.showAgreements();
				return;
			}

			showLoading("请稍等...");
			MyApplication.getInstance().threadPool.execute(new RequestThread(105, false));

		} else if (view == creditPrompt) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			HintDialog hintDialog = new HintDialog(this);
			// The hint text comes from the loan_hint string resource. The dialog is kept in the
			// dialog field so that the next dialog dismisses it.
			hintDialog.message = hintDialog.getContext().getResources().getString(R.string.loan_hint);
			dialog = hintDialog;
			dialog.show();
		}
	}

	// 检查用户输入的金额是否为空、超限或小于500
	private boolean checkAmount() {
		// The do/while(false) lets each failed check break to the shared return false after
		// showing its toast; only the path that reaches return true accepts the amount.
		do {
			String amount = amountInput.getUnformattedText();
			if (TextUtils.isEmpty(amount)) {
				ToastUtil.show(currentContext, "借款金额不能为空");
				break;
			}

			try {
				double amnt = Double.valueOf(amount);
				// Rejects amounts below 0.01 or above the remaining limit in UserSession, the same
				// value shown as the available amount. With a remaining limit of 3000, entering
				// 5000 shows a maximum of 3000.00, while 200 passes here and fails the 500 minimum
				// below.
				if (amnt < 0.01f || amnt > UserSession.getInstance().limit.getLoopLimitSurplus()) {
					String msg = null;

					double amountLeft = UserSession.getInstance().limit.getLoopLimitSurplus();
					msg = "本次最多可借￥" + new DecimalFormat("0.00").format(amountLeft);

					if (msg != null)
						ToastUtil.show(currentContext, msg);
					break;
				}
				if (amnt < 500) {
					ToastUtil.show(currentContext, "借款金额不能低于500元");
					break;
				}

				return true;

			} catch (Exception ex) {
				ToastUtil.show(currentContext, "借款金额输入错误");
			}
		} while (false);

		return false;
	}

	final boolean needsRecalculation() {
		do {
			// Nothing is calculated until both the amount and the term text are present and
			// loanInfo has loaded. After that a calculation is needed when no request or result
			// exists yet, or when the amount or term text differs from pendingRequest. For
			// example, if the last calculation used 1000 and the user changes it to 1200, the
			// amount comparison fails and this returns true.
			if (amountInput.getUnformattedText().length() > 0 && loanTerm.getText().length() > 0) {
				if (loanInfo == null) {
					break;
				}

				if (pendingRequest == null
						|| calculateResult == null
						|| pendingRequest.amount.equals(amountInput.getUnformattedText()) == false
						|| pendingRequest.term.equals(loanTerm.getText().toString()) == false)
					return true;
			}
		} while (false);

		return false;
	}

	private void showConfirmDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		// Without a calculation there are no totals to show, so the dialog is not opened.
		if (calculateResult == null)
			return;

		View view = View.inflate(this, R.layout.dialog_loan_confirm, null);

		TextView loanAmountText = (TextView) view.findViewById(R.id.loanAmountText); // 借款金额
		TextView loanStageText = (TextView) view.findViewById(R.id.loanStageNumberText); // 期限选择
		TextView totalText = (TextView) view.findViewById(R.id.totalAmountText); // 本息合计
		TextView monthRepaymentText = (TextView) view.findViewById(R.id.monthRepaymentAmountText); // 每月还款
		TextView bankcardText = (TextView) view.findViewById(R.id.bankcardText); // 银行卡

		// 借款金额
		loanAmountText.setText("￥" + amountInput.getUnformattedText());
		// 期限选择
		loanStageText.setText(loanTerm.getText());

		// 本息合计
		double total = calculateResult.getTotal();
		// Money figures use the pattern 0.00, so 1234.5 is shown as 1234.50.
		totalText.setText("￥" + new DecimalFormat("0.00").format(total));

		// 每月还款
		double monthPay = calculateResult.getMonthPay();
		monthRepaymentText.setText("￥" + new DecimalFormat("0.00").format(monthPay));

		// 银行卡
		bankcardText.setText(bankCard.getText());

		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		dialog = confirmDialog;
		confirmDialog.setContentView(view);
		confirmDialog.confirmListener = new BaseButtonDialog.OnButtonClickListener() {
			@Override
			public void onClick(BaseButtonDialog dialog2) {
				// The password is read from the dialog's own input and handed to requestData
				// through the password field before the dialog is dismissed.
				MyPasswordEdit passwordInput = (MyPasswordEdit) dialog2.findViewById(R.id.passwordInput);
				password = passwordInput.getPassword();
				showLoading("请稍等...");
				MyApplication.getInstance().threadPool.execute(new RequestThread(102, false));
				dialog2.dismiss();
				EventTracker.onEvent(LoanCashActivity.this, "loan_dialog_confirm", "借款-确认框确认按钮");
			}
		};

		confirmDialog.cancelListener = new BaseButtonDialog.OnButtonClickListener() {
			@Override
			public void onClick(BaseButtonDialog dialog) {
				dialog.dismiss();
				EventTracker.onEvent(LoanCashActivity.this, "loan_dialog_cancel", "借款-确认款取消按钮");
			}

		};
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen needs a logged-in session with a limit, because checkAmount and the 103
		// response read UserSession's limit; otherwise it closes before inflating any layout.
		if (UserSession.getInstance().loggedIn == false || UserSession.getInstance().limit == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_loan_cash);
		setTitle("我要借款");
		initViews();

		showLoading("请稍等...");
		// Loan info (103) is loaded first: it supplies loanInfo, the option lists and the default
		// card that the rest of the screen depends on.
		MyApplication.getInstance().threadPool.execute(new RequestThread(103, false));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A card returned from the add-card screen is appended to bankCards and selected; setting
		// its text also runs the confirm-button watcher.
		if (requestCode == 301 && resultCode == RESULT_OK) {
			BankCardBean bankcard = data.getParcelableExtra("bankcard");
			if (bankcard != null) {
				bankCards.add(bankcard);
				bankCard.setTag(bankcard);
				bankCard.setText(bankcard.getBankName() + "(" + bankcard.getCardNo() + ")");
			}
		} else if (requestCode == 302 && resultCode == RESULT_OK) {
			// 借款成功
			showLoading("请稍等...");
			MyApplication.getInstance().threadPool.execute(new RequestThread(103, false));
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode) throws JSONException {
		switch (requestCode) {
		case 103:
			return ApiParams.getLoanInfoParams();
		case 101:
		case 104:
			// The snapshot is taken when the parameters are built, so it matches the amount and
			// term actually sent. The term key comes from the LoanPeriod tag set when a term was
			// selected.
			pendingRequest = new LoanCashActivity.LoanRequest();
			pendingRequest.amount = this.amountInput.getUnformattedText();
			pendingRequest.term = this.loanTerm.getText().toString();

			return ApiParams.getLoanCalculateParams(amountInput.getUnformattedText(), String.valueOf(((LoanPeriod) loanTerm.getTag()).getKey()), loanInfo.getReyPaymentType(), loanInfo.getProductCode());
		case 102: {
			// 需要首先将成员变量清空
			String loginPassword = password;
			// Copying the password to a local and then clearing the field means the field no
			// longer holds it once the parameters are built.
			password = "";

			// The term, card and purpose come from the view tags set when each option was picked,
			// not from the displayed text.
			return ApiParams.getLoanApplyParams(
					amountInput.getUnformattedText(),
					String.valueOf(((LoanPeriod) loanTerm.getTag()).getKey()),
					((BankCardBean) bankCard.getTag()).getCardId(),
					((LoanPurpose) loanPurpose.getTag()).getKey(),
					loginPassword,
					loanInfo.getReyPaymentType());
		}
		case 105:
			return ApiParams.getAgreementParams("4");
		default:
			// Unknown codes send an empty parameter map.
			return new HashMap<String, Object>();
		}
	}

	@Override
	public final void onRequestSuccess(int requestCode, Object response) {
		if (requestCode == 101) { // 计算贷款
			LoanCalculateBean calculate = (LoanCalculateBean) response;
			calculateResult = calculate;
			calculateResultView.setVisibility(View.VISIBLE);

			// The repayment type label comes from loanInfo, not from the calculation response.
			repaymentType.setText("还款方式：" + loanInfo.getReyPaymentTypeDesc());

			double total = calculate.getTotal();
			totalAmount.setText("本息合计：￥" + new DecimalFormat("0.00").format(total));

			double monthPay = calculate.getMonthPay();
			monthRepayment.setText("每月还款：￥" + new DecimalFormat("0.00").format(monthPay));
		} else if (requestCode == 102) { // 提交借款申请
			LoanResultBean result = (LoanResultBean) response;

			// The principal, monthly payment and total are read before amountInput is cleared
			// below, because clearing the amount fires the watcher that sets calculateResult to
			// null.
			double amount = Double.valueOf(amountInput.getUnformattedText().toString());
			result.setPrincipal(String.valueOf(new DecimalFormat("0.00").format(amount)));

			double monthPay = calculateResult.getMonthPay();
			result.setMonthRepayment(String.valueOf(new DecimalFormat("0.00").format(monthPay)));

			double total = calculateResult.getTotal();
			result.setTotal(String.valueOf(new DecimalFormat("0.00").format(total)));

			Intent intent = new Intent(this, LoanResultActivity.class);
			intent.putExtra("loan_result", result);
			// The result screen is started with code 302, so returning from it reloads the loan
			// info in onActivityResult.
			startActivityForResult(intent, 302);

			// Broadcasts message 201 through MessageCenter once the application has succeeded.
			MessageCenter.getInstance().sendMessage(201);

			// Hiding the summary and clearing the amount also disable the confirm button through
			// the shared watcher and flag a pending recalculation.
			calculateResultView.setVisibility(View.GONE);
			amountInput.setText("");
		} else if (requestCode == 103) {
			contentArea.setVisibility(View.VISIBLE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);

			loanInfo = (LoanInfo) response;
			// The session limit is replaced with the one in the response, so later checkAmount
			// calls use the refreshed value.
			UserSession.getInstance().limit = loanInfo.getLimit();
			loanPeriods.clear();
			loanPeriods.addAll(loanInfo.getLoanPeriods());

			bankCards.clear();
			bankCards.addAll(loanInfo.getBanks());

			loanPurposes.clear();
			loanPurposes.addAll(loanInfo.getLoanPurose());
			// 可借金额
			double amount = UserSession.getInstance().limit.getLoopLimitSurplus();
			availableAmount.setText("￥" + new DecimalFormat("0.00").format(amount));
			// 日利率
			dayRate.setText(loanInfo.getDayInterest() + "%");

			// The first card is preselected. With no cards the field stays empty and the confirm
			// button stays disabled until a card is chosen or added.
			if (bankCards.size() > 0) {
				bankCard.setText(bankCards.get(0).getBankName() + "(" + bankCards.get(0).getCardNo() + ")");
				bankCard.setTag(bankCards.get(0));
			}
		} else if (requestCode == 104) {
			contentArea.setVisibility(View.VISIBLE);
			if (errorView != null)
				errorView.setVisibility(View.GONE);

			LoanCalculateBean calculate = (LoanCalculateBean) response;
			calculateResult = calculate;

			this.calculateResultView.setVisibility(View.VISIBLE);

			repaymentType.setText("还款方式：" + loanInfo.getReyPaymentTypeDesc());

			double total = calculate.getTotal();
			totalAmount.setText("本息合计：￥" + new DecimalFormat("0.00").format(total));

			double monthPay = calculate.getMonthPay();
			monthRepayment.setText("每月还款：￥" + new DecimalFormat("0.00").format(monthPay));

			// Same display as for 101; the confirmation dialog then opens because this request was
			// started by the confirm button.
			showConfirmDialog();
		} else if (requestCode == 105) {
			agreements.clear();
			// The response is cast to a collection of Agreement and replaces the cached list
			// before it is shown.
			agreements.addAll((Collection<? extends Agreement>) response);
			showAgreements();
		}
	}

	private void initViews() {
		availableAmount = (TextView) findViewById(R.id.availableAmountText);
		dayRate = (TextView) findViewById(R.id.dayRateText);
		amountInput = (ZlEditText) findViewById(R.id.amountInput);
		loanTerm = (TextView) findViewById(R.id.loanTermText);
		bankCard = (TextView) findViewById(R.id.bankcardText);
		loanPurpose = (TextView) findViewById(R.id.loanPurposeText); // 贷款用途

		// 计算结果
		this.calculateResultView = (RelativeLayout) findViewById(R.id.calculateResultView);
		this.repaymentType = (TextView) findViewById(R.id.repaymentTypeText);
		this.totalAmount = (TextView) findViewById(R.id.totalAmountText);
		this.monthRepayment = (TextView) findViewById(R.id.monthRepaymentAmountText);

		// 按钮
		this.agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
		this.serviceAgreements = (TextView) findViewById(R.id.serviceAgreements);
		this.confirmButton = (Button) findViewById(R.id.loanConfirmBtn);

		// 温馨提示
		creditPrompt = (ImageView) findViewById(R.id.creditPrompt);

		// The confirm button starts disabled and the summary hidden; the watchers below enable the
		// button only when every input is filled and the agreement box is checked.
		confirmButton.setEnabled(false);
		this.calculateResultView.setVisibility(View.GONE);
		this.confirmButton.setOnClickListener(this);
		loanTerm.setOnClickListener(this);
		bankCard.setOnClickListener(this);
		loanPurpose.setOnClickListener(this);
		serviceAgreements.setOnClickListener(this);
		creditPrompt.setOnClickListener(this);

		this.agreementLayout = findViewById(R.id.agreementCheckLayout);
		this.agreementLayout.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSafeClick(View view) {
				// Tapping anywhere in the agreement row toggles the checkbox, which runs the
				// checked-change listener below.
				agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
			}
		});

		// 借款期限、收款银行卡、贷款用途或金额发生变化时更新确认按钮状态
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The edited text must be non-empty, and then all four fields plus the checkbox
				// decide. For example, clearing the amount disables the button even when
				// everything else is set.
				if (s.length() > 0) {
					// 金额＋期限＋收款银行＋贷款用途＋勾选协议
					if (amountInput.getUnformattedText().length() > 0 && loanTerm.getText().length() > 0 && bankCard.getText().length() > 0 && loanPurpose.getText().length() > 0 && agreementCheckBox.isChecked()) {
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setEnabled(false);
					}
				} else {
					confirmButton.setEnabled(false);
				}
			}
		};

		// 输入项的监听事件
		loanTerm.addTextChangedListener(watcher);
		// For the amount, the listener goes on the input field of ZlEditText.
		amountInput.input.addTextChangedListener(watcher);
		loanPurpose.addTextChangedListener(watcher);
		bankCard.addTextChangedListener(watcher);

		amountInput.setExtFocusListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EventTracker.onEvent(LoanCashActivity.this, "loan_amount_input", "借款-金额输入");
				}
			}
		});

		amountInput.input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any amount edit drops the last calculation so that needsRecalculation returns
				// true, and it flags the pickers to calculate before they open.
				calcPending = true;
				calculateResult = null;
			}
		});

		// 勾选协议的监听事件
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking disables the button; checking re-evaluates the same conditions as the
				// text watcher.
				if (isChecked) {
					// 金额＋期限＋收款银行＋贷款用途＋勾选协议
					if (amountInput.getUnformattedText().length() > 0 && loanTerm.getText().length() > 0 && bankCard.getText().length() > 0 && loanPurpose.getText().length() > 0 && agreementCheckBox.isChecked()) {
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setEnabled(false);
					}
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	public final void onNetworkError(int requestCode) {
		// Only the loan info request gets an error page with a retry, which reruns request 103;
		// other codes are not handled here.
		if (requestCode == 103) { // 获取借款信息
			showErrorPage(new BaseActivity.RetryListener() {
				@Override
				public void onRetry() {
					showLoading("请稍等...");
					MyApplication.getInstance().threadPool
							.execute(new RequestThread(103, false));
				}
			});
		}
	}

	@Override
	public final void onRequestFailed(int requestCode, Object response) {
		// A failed application leaves the screen as it is; only a failed 103 load replaces the
		// content with the retry page.
		if (requestCode == 102) {
			// 借款申请失败时不做处理
		} else if (requestCode == 103) {
			showErrorPage(new BaseActivity.RetryListener() {
				@Override
				public void onRetry() {
					showLoading("请稍等...");
					MyApplication.getInstance().threadPool
							.execute(new RequestThread(103, false));
				}
			});
		}
	}

	private void showAgreements() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		// The term key, product code and card fields are added only when they are available. The
		// amount and purpose text are put in unconditionally, even when empty.
		BankCardBean bankCard1 = (BankCardBean) bankCard.getTag();

		HashMap<String, String> dataMap = new HashMap<String, String>();
		if (loanTerm.getTag() != null) {
			dataMap.put("periods", String.valueOf(((LoanPeriod) loanTerm.getTag()).getKey()));
		}
		if (loanInfo != null) {
			dataMap.put("productCode", loanInfo.getProductCode());
		}
		dataMap.put("amount", amountInput.getUnformattedText());// 借款金额
		dataMap.put("purpose", loanPurpose.getText().toString()); // 借款用途

		if (bankCard1 != null) {
			dataMap.put("cardNo", bankCard1.getCardAllNo()); // 银行卡号
			dataMap.put("bankName", bankCard1.getBankName()); // 银行名称
		}

		dialog = new AgreementDialog(this, dataMap, agreements);

		dialog.show();
	}

	// 保存计算请求的金额和期限，用于判断是否需要重新计算
	static final class LoanRequest {
		/**
		 * Amount is the unformatted input text and term is the displayed term text. They are
		 * compared by string equality, so 1000 and 1000.0 count as different requests.
		 */
		String amount;
		String term;
	}
}
