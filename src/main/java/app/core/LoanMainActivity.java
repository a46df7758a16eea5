/*
 * Drives the loan form: it loads loan info on start, takes an amount, lets the user pick term,
 * card, purpose and repayment type in wheel dialogs, and runs a trial calculation whose result
 * fills the repayment summary. Background work is started as a TaskRequest with a numeric message
 * type: requestData makes the BankCardApi call for that type, and onSuccess, onFailure or
 * onNetworkError apply the outcome. Validation writes amountError as a side effect, and each
 * caller toasts it and then sets it back to null. calcRequest records the inputs a calculation was
 * sent with, so isCalcChanged can skip repeated requests and onSuccess can drop replies for inputs
 * that have since changed. Confirming shows a repayment-day tip, and its confirm button passes the
 * whole selection to the confirmation screen under request code 302.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.CompoundButton;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.CouponInfo;
import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.haoqidai.doman.LoanCalculateBean;
import com.obverix.haoqidai.doman.LoanInfo;
import com.obverix.haoqidai.doman.LoanPeriod;
import com.obverix.haoqidai.doman.LoanPurpose;
import com.obverix.haoqidai.doman.RepayTypeList;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Pattern;

@SuppressWarnings({"ConstantConditions"})
public class LoanMainActivity extends BaseActivity {

    // Inputs sent with the latest calculation: the amount text, the term text, the repayment-type
    // text and the coupon award number. An awardNo of "" means no coupon.
    private final static class CalcRequest {
        String amount, loanTerm, repayType, awardNo;
    }

    private TextView availableAmountText;
    private TextView dayRateText;
    // Package-visible because the watcher, listeners and adapters in other files read and set
    // these views directly. Its tag holds the chosen LoanPeriod, whose key is sent as the term id.
    TextView loanTermText;
    // Its tag holds the chosen BankCardBean. It is set by BankCardSelectListener,
    // onActivityResult, or the first-card default in the loan-info reply.
    TextView bankCardText;
    TextView loanPurposeText;
    // Its tag holds the chosen RepayTypeList entry, whose key is sent as the repayment type.
    TextView repayTypeText;
    Button confirmButton;
    TextView couponText;
    CheckBox agreementCheckBox;
    private View agreementLayout;
    private TextView agreementText;
    // getValue gives the entered amount text, which validation, requests and the confirmation
    // extras all read.
    ZlEditText amountInput;
    private TextView bankCardLimitText;
    private LinearLayout calculateResultLayout;
    private TextView totalInterestText;
    private TextView serviceAmountText;
    private TextView dailyRateText2;
    private TextView dailyRateBeforeText;
    private TextView repaymentDateText;
    private TextView firstRepaymentText;
    private TextView repaymentPlanText;
    private LinearLayout repaymentPlanLayout;
    private TextView totalInterestTitleText;
    private TextView rateTypeText;

    // 对话框
    private Dialog dialog = null;

    // Set from the type-102 reply and set back to null when a confirmed loan returns with request
    // 302, which then reloads it.
    LoanInfo loanInfo = null;

    // Rewritten in requestData for types 101 and 103 just before the call goes out.
    private CalcRequest calcRequest = null;
    // Last accepted calculation. Null means there is no valid result, so the tip and the plan
    // screen do nothing and isCalcChanged reports a change.
    private LoanCalculateBean calcResult = null;

    // Option lists filled from the loan-info reply and read by the wheel adapters by index.
    // repayTypes is narrowed further by updateRepayTypes once a term is chosen.
    ArrayList<LoanPeriod> loanPeriods = new ArrayList<>();
    ArrayList<BankCardBean> bankCards = new ArrayList<>();
    ArrayList<LoanPurpose> loanPurposes = new ArrayList<>();
    ArrayList<RepayTypeList> repayTypes = new ArrayList<>();
    // Fetched with type 104 on the first tap on the agreement text, then reused on later taps.
    private ArrayList<Agreement> agreements = new ArrayList<>();
    private ArrayList<String> stringList = new ArrayList<>();

    private LoanPeriodAdapter periodAdapter;
    private BankCardAdapter bankCardAdapter;
    private LoanPurposeAdapter purposeAdapter;
    private RepayTypeAdapter repayTypeAdapter;

    private LinearLayout serviceAmountLayout;
    private LinearLayout dailyRateLayout;

    // 金额输入变化时刷新优惠券并重新计算
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clears any shown result first. A valid amount then refreshes coupons and starts a
            // silent calculation; otherwise the coupon hint becomes the no-coupons text.
            resetResult();
            if (isFormValid()) {
                refreshCoupon();
                requestCalculate(false);
            } else {
                clearCoupon("无可用优惠券");
            }
            // Runs after the branch above, so it can overwrite that hint. For example, an emptied
            // amount first sets the no-coupons hint, and this then replaces it with the
            // please-choose prompt.
            if (TextUtils.isEmpty(amountInput.getValue().toString()) || TextUtils.isEmpty(loanTermText.getText().toString())
                    || TextUtils.isEmpty(repayTypeText.getText().toString())) {
                clearCoupon("请选择优惠券");
            }
        }
    };

    private ArrayList<CouponInfo> couponInfos = new ArrayList<>();

    // The coupon picked on the coupon screen (request 303), or null for none. It is sent with
    // calculations, agreements and the confirmation.
    CouponInfo selectedCoupon;

    /**
     * 待提示的输入错误信息
     */
    String amountError;

    // Kept separate from dialog so the repayment tip can be dismissed on its own and in onDestroy.
    private MessageDialog2 tipDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未登陆或者没有额度信息时关闭界面
        UserSession session = UserSession.getInstance();
        // Without a logged-in session or credit info the screen closes before any layout is set,
        // so nothing below runs.
        if (!session.loggedIn || null == session.creditInfo) {
            finish();
            return;
        }

        setContentView(R.layout.activity_loan_main);
        setTitle("我要借款");

        // 全局的文本
        availableAmountText = (TextView) findViewById(R.id.loan_main_available_amount_text);
        dayRateText = (TextView) findViewById(R.id.loan_main_day_rate_text);

        amountInput = (ZlEditText) findViewById(R.id.loan_main_amount_input_edit);
        loanTermText = (TextView) findViewById(R.id.loan_main_loan_term_text);
        bankCardText = (TextView) findViewById(R.id.loan_main_bankcard_text);
        loanPurposeText = (TextView) findViewById(R.id.loan_main_loan_purpose_text);
        repayTypeText = (TextView) findViewById(R.id.loan_main_repayment_type_text);
        rateTypeText = (TextView) findViewById(R.id.loan_main_rate_type_text);
        couponText = (TextView) findViewById(R.id.loan_main_coupon_text);
        bankCardLimitText = (TextView) findViewById(R.id.loan_main_bankcard_limit_amount_explain_text);

        // 计算结果文本
        calculateResultLayout = (LinearLayout) findViewById(R.id.loan_main_calculate_result_layout);
        totalInterestText = (TextView) findViewById(R.id.loan_main_total_interest_amount_text);
        serviceAmountText = (TextView) findViewById(R.id.loan_main_service_amount_text);
        repaymentDateText = (TextView) findViewById(R.id.loan_main_date_repayment_text);
        firstRepaymentText = (TextView) findViewById(R.id.loan_main_first_repayment_text);
        serviceAmountLayout = (LinearLayout) findViewById(R.id.loan_main_service_amount_layout);
        dailyRateLayout = (LinearLayout) findViewById(R.id.loan_main_daily_interest_rate_layout);
        dailyRateText2 = (TextView) findViewById(R.id.loan_main_daily_interest_rate_text);
        dailyRateBeforeText = (TextView) findViewById(R.id.loan_main_daily_interest_rate_before_text);
        repaymentPlanLayout = (LinearLayout) findViewById(R.id.loan_main_repayment_plan_layout);
        repaymentPlanText = (TextView) findViewById(R.id.loan_main_repayment_plan_text);
        repaymentPlanText.setOnClickListener(this);
        totalInterestTitleText = (TextView) findViewById(R.id.loan_main_total_interest_amount_title_text);

        // 按钮
        agreementCheckBox = (CheckBox) findViewById(R.id.loan_main_agreement_contract_checkbox);
        agreementText = (TextView) findViewById(R.id.loan_main_agreement_contract_text);
        confirmButton = (Button) findViewById(R.id.loan_main_confirm_button);
        // The button starts disabled. AmountWatcher and AgreementCheckListener enable it once
        // every field is filled and the agreement is checked.
        confirmButton.setEnabled(false);

        // Stays hidden until onSuccess accepts a calculation. resetResult blanks its contents but
        // does not hide it again.
        calculateResultLayout.setVisibility(View.GONE);

        // 设置所有的按钮点击事件
        confirmButton.setOnClickListener(this);
        loanTermText.setOnClickListener(this);
        bankCardText.setOnClickListener(this);
        loanPurposeText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        dayRateText.setOnClickListener(this);
        repayTypeText.setOnClickListener(this);
        couponText.setOnClickListener(this);
        bankCardLimitText.setOnClickListener(this);

        // 协议的选中框
        agreementLayout = findViewById(R.id.loan_main_agreement_contract_layout);
        agreementLayout.setOnClickListener(new AgreementClickListener(this));

        // One shared watcher on all five inputs, so a change in any of them re-checks the confirm
        // button.
        AmountWatcher amountWatcher = new AmountWatcher(this);
        loanTermText.addTextChangedListener(amountWatcher);
        amountInput.editText.addTextChangedListener(amountWatcher);
        loanPurposeText.addTextChangedListener(amountWatcher);
        bankCardText.addTextChangedListener(amountWatcher);
        repayTypeText.addTextChangedListener(amountWatcher);

        // 限制借款金额最多输入9个字符
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // Losing focus on the amount toasts the message saved by the last validation.
        amountInput.setExtFocusListener(new AmountFocusListener(this));

        // Only amount edits trigger the coupon refresh and recalculation here. Term and
        // repayment-type picks do the same through their select listeners.
        amountInput.editText.addTextChangedListener(textWatcher);
        //设置协议勾选事件
        agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));

        // 开始请求借款信息
        showProgress("请稍等...");
        // Type 102 loads loan info. onSuccess fills the option lists and the default card, and a
        // failure shows a retry view.
        AppConfig.getInstance().executor.execute(new TaskRequest(102, false));

    }

    // True only when amount, term and repayment type are all non-empty and the amount passes
    // isFormValid. Purpose and bank card are not checked here.
    private boolean isInputValid() {
        if (!TextUtils.isEmpty(amountInput.getValue().toString()) && !TextUtils.isEmpty((loanTermText.getText()))
                && !TextUtils.isEmpty((repayTypeText.getText()))) {
            return isFormValid();
        }
        return false;
    }

    // Format first, then range. On false, amountError holds the reason, or null for an empty
    // amount. On true it is cleared. Callers toast it and then reset it.
    final boolean isFormValid() {
        // 借款金额
        if (!checkAmountFormat(amountInput.getValue().toString())) {
            return false;
        }

        // Range is checked only after the format passes, so a malformed value reports the format
        // message and not the range one.
        if (!checkAmountRange(amountInput.getValue().toString())) {
            return false;
        }

        amountError = null;
        return true;
    }

    // Accepts a whole part of 0 or up to ten digits with no leading zero, plus one or two optional
    // decimals. "0.5", "500" and "1200.50" pass; "012", "5." and "1.234" fail with the format
    // message. An empty value fails with amountError set to null.
    private boolean checkAmountFormat(String value) {
        if (TextUtils.isEmpty(value)) {
            amountError = null;
            return false;
        }

        if (Pattern.compile("^(([0-9]|([1-9][0-9]{0,9}))((\\.[0-9]{1,2})?))$").matcher(value).matches()) {
            amountError = null;
            return true;
        }

        amountError = "请输入正确的金额数";
        return false;
    }

    // Requires 500 <= amount <= the remaining loop limit from the session credit info, treated as
    // 0 when that info is missing. For example, with 3000 left, 499.99 gets the minimum message,
    // 3000.00 passes and 3000.01 gets the over-limit message.
    private boolean checkAmountRange(String value) {
        if (TextUtils.isEmpty(value)) {
            amountError = null;
            return false;
        }

        try {
            BigDecimal balance = null != UserSession.getInstance().creditInfo ? UserSession
                    .getInstance().creditInfo.getLoopLimitSurplus() : new BigDecimal("0");
            BigDecimal big2 = new BigDecimal(value);

            if (0 > big2.compareTo(new BigDecimal("500"))) {
                amountError = "借款金额不能低于500";
                return false;
            }
            if (0 < big2.compareTo(balance)) {
                amountError = "借款金额不能超过可借额度";
                return false;
            }
        } catch (Exception e) {
            amountError = "借款金额输入错误";
            return false;
        }

        amountError = null;
        return true;
    }

    /**
     * 发起计算
     *
     * @param showLoading 是否展示遮罩层，若为false则静默计算
     */
    void requestCalculate(boolean showLoading) {
        // Invalid input clears any shown result and sends nothing.
        if (!isInputValid()) {
            resetResult();
            return;
        }

        // Skips the request when the accepted result was computed for the same amount, term,
        // repayment type and coupon.
        if (!isCalcChanged()) {
            return;
        }

        if (showLoading) {
            showProgress("计算中...");
            // Here the second TaskRequest argument is the inverse of showLoading.
            AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
        } else {
            AppConfig.getInstance().executor.execute(new TaskRequest(101, true));
        }
        // Cleared right after dispatch, so no stale plan shows while waiting. onSuccess fills it
        // again only if the amount, loan term and repayment type still match.
        resetResult();


    }

    /**
     * 根据所选期数过滤可用的还款方式
     */
    void updateRepayTypes() {
        // Does nothing unless loan info is loaded, its fee-first-repay flag is non-zero and a term
        // is chosen. Otherwise repayTypes keeps its previous contents.
        if (loanInfo == null || loanInfo.getSupportFeeFirstRepay() == 0 || TextUtils.isEmpty(loanTermText.getText())) {
            return;
        }
        // Clears the chosen repayment type, since it may not be in the new list. Emptying the text
        // also fires AmountWatcher, which disables confirm.
        repayTypeText.setText("");
        repayTypeText.setTag(null);
        int key = ((LoanPeriod) loanTermText.getTag()).getKey();
        // Terms up to periodsLimit drop entries keyed "RPT26", and longer terms drop "RPT01". For
        // example, with a limit of 6, a 6-period term drops RPT26 and a 12-period term drops
        // RPT01.
        if (key <= loanInfo.getPeriodsLimit()) {
            repayTypes.clear();
            repayTypes.addAll(loanInfo.getRepayTypeList());
            // Loops over the source list and removes from the copy, so a removal never shifts the
            // loop index.
            for (int i = 0; i < loanInfo.getRepayTypeList().size(); i++) {
                if ("RPT26".equals(loanInfo.getRepayTypeList().get(i).getKey())) {
                    repayTypes.remove(loanInfo.getRepayTypeList().get(i));
                }
            }
            return;
        }
        if (key > loanInfo.getPeriodsLimit()) {
            repayTypes.clear();
            repayTypes.addAll(loanInfo.getRepayTypeList());
            for (int i = 0; i < loanInfo.getRepayTypeList().size(); i++) {
                if ("RPT01".equals(loanInfo.getRepayTypeList().get(i).getKey())) {
                    repayTypes.remove(loanInfo.getRepayTypeList().get(i));
                }
            }
        }
    }

    /**
     * 重置已选优惠券，输入有效时查询可用优惠券
     */
    void refreshCoupon() {
        // Always drops the chosen coupon first, so any change of term or repayment type discards
        // it.
        clearCoupon("请选择优惠券");
        if (!TextUtils.isEmpty(amountInput.getValue().toString()) && !TextUtils.isEmpty(loanTermText.getText())
                && !TextUtils.isEmpty(repayTypeText.getText())) {
            // With all three fields filled, a valid amount starts a silent type-105 query whose
            // reply sets the coupon hint. An invalid amount shows the no-coupons hint at once.
            if (isFormValid()) {
                AppConfig.getInstance().executor.execute(new TaskRequest(105, true));
                return;
            }
            clearCoupon("无可用优惠券");
            return;
        }
        clearCoupon("请选择优惠券");
    }

    // Empties the coupon field, sets its placeholder to hint and clears the selection.
    private void clearCoupon(String hint) {
        couponText.setHint(hint);
        couponText.setText("");
        selectedCoupon = null;
    }

    @Override
    public void onClickAntiFrequent(final View sender) {
        // Confirm. A valid form whose inputs differ from the last result starts a type-103
        // calculation, and its onSuccess shows the tip. An unchanged form reuses calcResult and
        // shows the tip here. An invalid form resets the result, so no tip appears.
        if (sender == confirmButton) {
            if (isInputValid()) {
                if (isCalcChanged()) {
                    showProgress("计算中...");
                    AppConfig.getInstance().executor.execute(new TaskRequest(103, false));
                    // Clearing the result right after dispatch keeps calcResult null below, so the
                    // tip waits for the new reply.
                    resetResult();
                }
            } else {
                resetResult();
            }
            // Toasts any message left by isInputValid, then clears it.
            if (amountError != null) {
                if (amountError != null) {
                    LinkedHashSetFactory.showToast(activity, amountError);
                }
            }
            amountError = null;
            if (null != calcResult) {
                showRepaymentTip();
            }

            return;
        }

        // 期限
        if (sender == loanTermText) {
            // Shows a pending amount error before the term wheel opens.
            if (amountError != null) {
                if (amountError != null) {
                    LinkedHashSetFactory.showToast(activity, amountError);
                }
            }
            amountError = null;
            StatTracker.trackEvent(this, "loan_staging", "借款-期限选择");
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The period adapter is built once and reused. The purpose, card and repayment-type
            // adapters are rebuilt on each tap.
            if (null == periodAdapter) {
                periodAdapter = new LoanPeriodAdapter(this, this);
            }
            // dialog holds a single shared reference, and any dialog still showing was dismissed
            // just above.
            dialog = new WheelSelectDialog(this, periodAdapter, new LoanPeriodSelectListener(this));
            dialog.show();
            LinkedListFactory.hideKeyboard(this, amountInput);
            return;
        }

        // 借款用途
        if (sender == loanPurposeText) {
            if (amountError != null) {
                if (amountError != null) {
                    LinkedHashSetFactory.showToast(activity, amountError);
                }
            }
            amountError = null;
            StatTracker.trackEvent(this, "loan_purpose", "借款-用途");
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            purposeAdapter = new LoanPurposeAdapter(this, this);
            dialog = new WheelSelectDialog(this, purposeAdapter, new LoanPurposeSelectListener(this));
            dialog.show();
            LinkedListFactory.hideKeyboard(this, amountInput);
            return;
        }

        // 银行卡
        if (sender == bankCardText) {
            if (amountError != null) {
                if (amountError != null) {
                    LinkedHashSetFactory.showToast(activity, amountError);
                }
            }
            amountError = null;
            StatTracker.trackEvent(this, "loan_account", "借款-收款帐号");
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            bankCardAdapter = new BankCardAdapter(this, this);
            dialog = new WheelSelectDialog(this, bankCardAdapter, new BankCardSelectListener(this));
            dialog.show();
            LinkedListFactory.hideKeyboard(this, amountInput);
            return;
        }
        // The first tap fetches agreements with type 104, and onSuccess opens the dialog. Later
        // taps reuse the cached list.
        if (sender == agreementText) {
            if (agreements.size() > 0) {
                showAgreementDialog();
            } else {
                showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(104, false));
            }
            return;
        }
        // Shows the rate hint string from resources in a message dialog.
        if (sender == dayRateText) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new MessageDialog2(this);
            MessageDialog2 d = (MessageDialog2) dialog;
            d.message = d.getContext().getResources().getString(R.string.loan_hint);
            dialog.show();
            return;
        }

        // 还款方式
        if (sender == repayTypeText) {
            if (amountError != null) {
                if (amountError != null) {
                    LinkedHashSetFactory.showToast(activity, amountError);
                }
            }
            amountError = null;

            StatTracker.trackEvent(this, "loan_purpose", "借款-还款方式");
            // 没有期数时不允许选择
            if (TextUtils.isEmpty(loanTermText.getText())) {
                LinkedHashSetFactory.showToast(activity, "请先选择借款期数");
            } else {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Its rows come from repayTypes, as last narrowed by updateRepayTypes.
                repayTypeAdapter = new RepayTypeAdapter(this, this);
                dialog = new WheelSelectDialog(this, repayTypeAdapter,
                        new RepayTypeSelectListener(this));
                dialog.show();
            }
            LinkedListFactory.hideKeyboard(this, amountInput);
            return;
        }

        // Opens the repayment plan screen for the accepted result. It does nothing until a
        // calculation has succeeded.
        if (sender == repaymentPlanText) {
            if (null == calcResult)
                return;

            Intent to = new Intent(this, RepaymentPlanActivity.class);
            String amount = amountInput.getValue().toString();
            to.putExtra("loanamount", amount);

            double a = calcResult.getInterestTotal().doubleValue();

            // The interest total is formatted to two decimals, so 12.5 becomes "12.50".
            String mInterestTotalValue = String.valueOf(((new DecimalFormat("0.00")).format(a)));
            to.putExtra("interestTotal", mInterestTotalValue);
            // The term goes as the period key plus a suffix, so key 6 gives "6期".
            to.putExtra("loanTerm", String.valueOf(((LoanPeriod) loanTermText.getTag()).getKey()) + "期");
            to.putExtra("dayRate", calcResult.getLoanRate());
            to.putExtra("dayRateText", rateTypeText.getText().toString());
            to.putExtra("repaymentType", repayTypeText.getText().toString());
            to.putParcelableArrayListExtra("repayPlanList", (ArrayList) calcResult.getRepayPlan());
            startActivity(to);

            return;
        }
        //跳转到优惠券提现选择
        if (sender == couponText) {
            // All three fields must be filled and the amount valid, because the coupon screen
            // receives the term key, amount, repayment-type key and product code.
            if (TextUtils.isEmpty(amountInput.getValue().toString()) || TextUtils.isEmpty(loanTermText.getText().toString())
                    || TextUtils.isEmpty(repayTypeText.getText().toString())) {
                LinkedHashSetFactory.showToast(activity, "请先输入借款金额，选择借款期数和还款方式");
                return;
            }
            if (!isFormValid()) {
                if (amountError != null) {
                    if (amountError != null) {
                        LinkedHashSetFactory.showToast(activity, amountError);
                    }
                }
                amountError = null;
                return;
            }
            Intent intent = new Intent(LoanMainActivity.this, CouponSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SELECT_COUPON_TYPE", CouponSelectActivity.SelectType.CASH);
            bundle.putString("mMonthCount", String.valueOf(((LoanPeriod) loanTermText.getTag()).getKey()));
            bundle.putString("mInstallAmt", amountInput.getValue().toString());
            bundle.putString("mRepaymentType", ((RepayTypeList) repayTypeText.getTag()).getKey());
            bundle.putString("mProductCode", loanInfo.getProductCode());
            // The current award number is added only when a coupon is already chosen.
            if (selectedCoupon != null)
                bundle.putString("mAwardNo", selectedCoupon.getAwardNo());

            intent.putExtras(bundle);
            // The choice returns to onActivityResult under request code 303.
            startActivityForResult(intent, 303);
            return;
        }
        // Opens a web page whose address ApiUrls.resolveWebUrl builds from a relative path.
        if (sender == bankCardLimitText) {
            Intent to = new Intent(this, WebViewActivity.class);
            to.putExtra("url", ApiUrls.resolveWebUrl("act/160607/cardQuota.html"));
            startActivity(to);
        }
    }

    // Drops calcResult and blanks the result rows and plan link. With calcResult null, the next
    // isCalcChanged returns true, so a new calculation is allowed.
    private void resetResult() {
        calcResult = null;

        dailyRateLayout.setVisibility(View.GONE);
        totalInterestText.setText("");
        serviceAmountLayout.setVisibility(View.GONE);
        repaymentDateText.setText("");
        firstRepaymentText.setText("");

        repaymentPlanText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A newly added card is appended to bankCards and selected, so it also appears in the card
        // wheel from then on.
        if (301 == requestCode && Activity.RESULT_OK == resultCode) {
            BankCardBean bankcard = data.getParcelableExtra("bankcard");
            if (bankcard != null) {
                bankCards.add(bankcard);
                bankCardText.setTag(bankcard);
                bankCardText.setText(bankcard.getBankName() + "("
                        + bankcard.getCardNo() + ")");
            }

        } else if (302 == requestCode && Activity.RESULT_OK == resultCode) {
            // After a confirmed loan the whole form is cleared and loan info is reloaded with type
            // 102. Emptying the texts fires AmountWatcher, which disables confirm.
            selectedCoupon = null;
            couponText.setText("");
            amountInput.setText("");
            repayTypeText.setText("");
            repayTypeText.setTag(null);
            loanPurposeText.setText("");
            loanPurposeText.setTag(null);
            loanTermText.setText("");
            loanTermText.setTag(null);
            bankCardText.setText("");
            bankCardText.setTag(null);

            loanInfo = null;
            calcRequest = null;
            calcResult = null;
            calculateResultLayout.setVisibility(View.GONE);
            agreementCheckBox.setChecked(false);
            showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(102, false));

        } else if (303 == requestCode) {
            //成功选中优惠券
            if (Activity.RESULT_OK == resultCode) {
                // A picked coupon forces a recalculation with the overlay, because isCalcChanged
                // sees the new award number.
                selectedCoupon = data.getParcelableExtra("SELECT_COUPON");
                couponText.setText(selectedCoupon.getAliasName2());
                requestCalculate(true);
                //重新请求
            } else if (Activity.RESULT_CANCELED == resultCode) {
                // Cancelling the coupon screen clears the selection and recalculates without a
                // coupon. Other result codes are ignored.
                selectedCoupon = null;
                couponText.setText("");
                requestCalculate(true);
            }
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected final HashMap<String, Object> requestData(int messageType) throws Exception {
        switch (messageType) {
            // 试算
            case 101:
            // 确认借款前的试算
            case 103:
                // Records the inputs before sending, so onSuccess and isCalcChanged compare
                // against what was actually requested.
                calcRequest = new CalcRequest();
                calcRequest.amount = amountInput.getValue();
                calcRequest.loanTerm = loanTermText.getText().toString();
                calcRequest.repayType = repayTypeText.getText().toString();

                // 发起计算请求
                String amount = amountInput.getValue();
                String loanTermId = String.valueOf(((LoanPeriod) loanTermText.getTag()).getKey());
                String repayTypeId = ((RepayTypeList) repayTypeText.getTag()).getKey();
                String awardNo = null;
                String awardType = null;
                String awardAmt = null;
                String awardName = null;

                // Coupon fields are sent as strings and stay null without a coupon. In that case
                // calcRequest.awardNo is "", which matches the empty-string case in isCalcChanged.
                if (selectedCoupon != null) {
                    awardNo = selectedCoupon.getAwardNo() + "";
                    awardType = selectedCoupon.getAwardType() + "";
                    awardAmt = selectedCoupon.getAwardAmt() + "";
                    awardName = selectedCoupon.getAwardName() + "";

                    calcRequest.awardNo = selectedCoupon.getAwardNo() + "";
                } else {
                    calcRequest.awardNo = "";
                }

                return BankCardApi.calculateLoan(amount, loanTermId, repayTypeId, loanInfo.getProductCode(), awardNo, awardType, awardAmt, awardName);

            // 借款信息
            case 102:
                return BankCardApi.getLoanInfo();

            // 协议
            case 104:
                return BankCardApi.getAgreements("4");

            // 可用优惠券
            case 105:
                // Reads the view tags, relying on refreshCoupon having checked that term and
                // repayment type are chosen.
                String termId = String.valueOf(((LoanPeriod) loanTermText.getTag()).getKey());
                String repayType = String.valueOf(((RepayTypeList) repayTypeText.getTag()).getKey());

                return BankCardApi.getCouponsForLoan(amountInput.getValue().toString(), termId, repayType, loanInfo.getProductCode());

            default:
                return new HashMap<>();
        }
    }

    @Override
    public final void onSuccess(int messageType, Object bean) {
        switch (messageType) {
            case 101:
            case 103:
                LoanCalculateBean calcBean = (LoanCalculateBean) bean;

                // Drops the reply if the amount now on screen is malformed, which would also make
                // the BigDecimal parse below fail.
                if (!checkAmountFormat(amountInput.getValue().toString())) {
                    return;
                }

                if (null == calcBean || null == calcBean.getTotal()) {
                    return;
                }

                BigDecimal value = new BigDecimal(amountInput.getValue().toString());
                // Compared numerically, so "500" and "500.00" match. A response for an amount,
                // loan term or repayment type the user has since changed is dropped.
                BigDecimal a = new BigDecimal(calcRequest.amount);

                if (0 != a.compareTo(value)
                        || !calcRequest.loanTerm.equals(loanTermText.getText().toString())
                        || !calcRequest.repayType.equals(repayTypeText.getText().toString())) {
                    return;
                }

                // Stored before re-validating. If isInputValid now fails, for example because the
                // amount exceeds the limit, resetResult sets it back to null.
                calcResult = calcBean;

                if (!isInputValid()) {
                    resetResult();
                    return;
                }

                // 展示新的还款计划
                calculateResultLayout.setVisibility(View.VISIBLE);
                repaymentPlanText.setVisibility(View.VISIBLE);

                // 日利率
                String dailyRateBefore = calcBean.getBeforeRate();
                // With no before-rate, or "0.00", the discounted-rate row is hidden. Otherwise
                // both rates show, with the earlier one struck through.
                if (TextUtils.isEmpty(dailyRateBefore) || "0.00".equals(dailyRateBefore)) {
                    dailyRateLayout.setVisibility(View.GONE);
                } else {
                    dailyRateLayout.setVisibility(View.VISIBLE);
                    dailyRateText2.setText(calcBean.getLoanRate() + "%");
                    dailyRateBeforeText.setText(calcBean.getBeforeRate() + "%");
                    dailyRateBeforeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中间横线
                }

                // 总利息
                double interestTotal = calcBean.getInterestTotal().doubleValue();
                String interestTotalString = String.valueOf(
                        (new DecimalFormat("0.00")).format(interestTotal));

                String discountAmt = calcBean.getDiscountAmt();
                // A discount shows only when discountAmt is non-empty and is neither "null" nor
                // "0.00". It is rounded half-up to two places, so "3.456" shows as 3.46.
                if (!TextUtils.isEmpty(discountAmt) && !"null".equals(discountAmt) && !"0.00".equals(discountAmt)) {    //有优惠券
                    totalInterestText.setText(interestTotalString + "元  (已优惠" + new BigDecimal(discountAmt).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元)");
                } else {
                    totalInterestText.setText(interestTotalString + "元");
                }

                // 服务费
                if (calcBean.getServiceFee().compareTo(BigDecimal.ZERO) == 1) {
                    serviceAmountLayout.setVisibility(View.VISIBLE);
                    serviceAmountText.setText((new DecimalFormat("0.00")).format(calcBean.getServiceFee().doubleValue()) + "元");
                } else {
                    serviceAmountLayout.setVisibility(View.GONE);
                }
                repaymentDateText.setText(calcBean.getMonthPayDay());
                // The first repayment shows the repay day in brackets when it is present and not
                // the text "null".
                if (!TextUtils.isEmpty(calcBean.getRepayDay()) && !"null".equals(calcBean.getRepayDay())) {
                    firstRepaymentText.setText((new DecimalFormat("0.00")).format(calcBean.getMonthPay().doubleValue()) + "元  (" + calcBean.getRepayDay() + ")");
                } else {
                    firstRepaymentText.setText((new DecimalFormat("0.00")).format(calcBean.getMonthPay().doubleValue()) + "元");
                }

                /**判断是否需要弹出借款确认框**/
                if (messageType == 103)
                    showRepaymentTip();

                return;
            // Loan info replaces all four option lists, sets the labels by rate type and
            // preselects the first card when one exists.
            case 102:
                contentArea.setVisibility(View.VISIBLE);
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                loanInfo = (LoanInfo) bean;
                // Overwrites the session credit info, which checkAmountRange reads for the upper
                // limit.
                UserSession.getInstance().creditInfo = loanInfo.getLimit();
                loanPeriods.clear();
                loanPeriods.addAll(loanInfo.getLoanPeriods());
                bankCards.clear();
                bankCards.addAll(loanInfo.getBanks());
                loanPurposes.clear();
                loanPurposes.addAll(loanInfo.getLoanPurose());
                repayTypes.clear();
                repayTypes.addAll(loanInfo.getRepayTypeList());

                // Rate type 0 uses the daily-rate labels, and any other value uses the monthly-fee
                // labels.
                if (loanInfo.getRateType() == 0) {
                    rateTypeText.setText("日利率");
                    agreementText.setText("《借款协议》");
                    totalInterestTitleText.setText("总利息");
                } else {
                    rateTypeText.setText("月费率");
                    agreementText.setText("《费率定价协议》");
                    totalInterestTitleText.setText("手续费");
                }

                availableAmountText.setText(CryptoUtil.formatNumber(
                        UserSession.getInstance().creditInfo.getLoopLimitSurplus().doubleValue()) + "元");
                dayRateText.setText(loanInfo.getDayInterest() + "%");
                //有银行卡时默认使用第一张
                if (bankCards.size() > 0) {
                    bankCardText.setText(bankCards.get(0).getBankName() + "("
                            + bankCards.get(0).getCardNo() + ")");
                    bankCardText.setTag(bankCards.get(0));

                }
                return;

            case 104:
                // Caches the agreements and opens the dialog right away.
                agreements.clear();
                agreements.addAll(((Collection<Agreement>) bean));
                showAgreementDialog();
                return;
            case 105:
                CouponInfos coupons = (CouponInfos) bean;
                // A non-empty list only changes the hint to a count, such as "3张可用", and keeps the
                // chosen coupon. An empty or missing list also clears the selection.
                if (coupons != null && null != coupons.getCouponList() && 0 < coupons.getCouponList().size()) {
                    couponText.setHint(coupons.getCouponList().size() + "张可用");
                } else {
                    couponText.setHint("无可用优惠券");
                    couponText.setText("");
                    selectedCoupon = null;
                }

                return;
            default:
                return;

        }
    }

    /**
     * 判断当前展示的计算结果是否过期
     */
    private boolean isCalcChanged() {
        // With no sent request or no accepted result, a new calculation is always needed.
        if (null == calcRequest || null == calcResult) {
            return true;
        }

        // Compares the text exactly, unlike the numeric check in onSuccess, so "500" against
        // "500.0" counts as a change.
        return !(calcRequest.amount.equals(amountInput.getValue().toString()))
                || !(calcRequest.loanTerm.equals(loanTermText.getText().toString()))
                || !(calcRequest.repayType.equals(repayTypeText.getText().toString()))
                || !(calcRequest.awardNo.equals(selectedCoupon == null ? "" : selectedCoupon.getAwardNo()));
    }

    private void showRepaymentTip() {

        if (null == calcResult) {
            return;
        }
        // The day of the month is the last two characters of the repay day string, so a value
        // ending in "15" gives "15".
        String date = lastTwoDigits(calcResult.getRepayDay());
        String currentDay = calcResult.getCurrentDay();
        String repaymentDay = calcResult.getRepayDay();

        if (null != tipDialog && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new MessageDialog2(this, 1);
        tipDialog.title = "温馨提示";
        tipDialog.message = "为了优化还款体验，您后续借款还款日统一为每月" + date + "日。\n您的该笔借款的第一期计息时间为：\n借款日当天至下一个还款日\n(" + currentDay + "--" + repaymentDay + ")";
        tipDialog.confirmText = "确定";
        // The confirm handler checks calcResult again, since the result may have been reset while
        // the tip was open. It then sends the selection and figures to the confirmation screen
        // under request code 302.
        tipDialog.confirmListener = new ButtonDialog.DialogClickListener() {
            @Override
            public void onConfirm(ButtonDialog dialog) {

                if (null == calcResult) {
                    dialog.dismiss();
                    return;
                }
                Intent intent = new Intent();
                String amount = amountInput.getValue();
                intent.putExtra("loanamount", amount);

                double a = calcResult.getInterestTotal().doubleValue();
                String mInterestTotalValue = String.valueOf(((new DecimalFormat("0.00")).format(a)));

                intent.putExtra("interestTotal", mInterestTotalValue);
                intent.putExtra("loanTerm", loanTermText.getText().toString());
                // The card id and purpose key come from the view tags set by the select listeners.
                intent.putExtra("loanTermId", String.valueOf(((LoanPeriod) loanTermText.getTag()).getKey()));
                intent.putExtra("bankcard", bankCardText.getText().toString());
                intent.putExtra("bankcardId", ((BankCardBean)bankCardText.getTag()).getCardId());
                intent.putExtra("repaymentType", repayTypeText.getText().toString());
                intent.putExtra("repaymentTypeId", ((RepayTypeList) repayTypeText.getTag()).getKey());
                double monthPay = calcResult.getMonthPay().doubleValue();
                String mMonthPayValue = String.valueOf(((new DecimalFormat("0.00")).format(monthPay)));
                intent.putExtra("monthPay", mMonthPayValue);
                intent.putExtra("dayRate", calcResult.getLoanRate());
                // The rate label follows loanInfo's rate type, with the daily label when loanInfo
                // is null.
                if (loanInfo != null && loanInfo.getRateType() == 1)
                    intent.putExtra("dayRateText", "月费率");
                else
                    intent.putExtra("dayRateText", "日利率");
                intent.putExtra("loanPurpose", ((LoanPurpose) loanPurposeText.getTag()).getKey());
                double total = calcResult.getTotal().doubleValue();
                String mTotalValue = String.valueOf(((new DecimalFormat("0.00")).format(total)));
                intent.putExtra("total", mTotalValue);
                double first = calcResult.getMonthPay().doubleValue();
                String mFirstValue = (new DecimalFormat("0.00")).format(first) + "元  (" + calcResult.getRepayDay() + ")";
                intent.putExtra("firstRepayment", mFirstValue);
                String day = calcResult.getMonthPayDay();
                intent.putExtra("repaymentDate", day);
                if (selectedCoupon != null) {
                    intent.putExtra("awardNo", selectedCoupon.getAwardNo() + "");
                    intent.putExtra("awardType", selectedCoupon.getAwardType() + "");
                    intent.putExtra("awardAmt", selectedCoupon.getAwardAmt() + "");
                    intent.putExtra("awardName", selectedCoupon.getAwardName() + "");
                }
                intent.setClass(LoanMainActivity.this, LoanConfirmActivity.class);
                startActivityForResult(intent, 302);
                dialog.dismiss();
            }
        };
        tipDialog.show();
    }

    // Returns "" for null, empty or one-character input; otherwise the last two characters, so
    // "abc15" gives "15".
    private static String lastTwoDigits(String src) {
        if ("".equals(src) || null == src || src.length() < 2) {
            return "";
        }

        return src.substring(src.length() - 2, src.length());
    }

    @Override
    public final void onNetworkError(int messageType) {
        // Only loan-info and coupon failures are handled. Loan info offers a retry that resends
        // type 102, coupons fall back to the no-coupons hint, and other types are ignored.
        switch (messageType) {
            case 102:
                showError(null, null, "重新加载", new RetryCallback() {
                    @Override
                    public void onRetry() {
                        showProgress("请稍等...");
                        AppConfig.getInstance().executor.execute(new TaskRequest(102, false));
                    }
                });
                break;
            case 105:
                couponText.setHint("无可用优惠券");
                break;
        }
    }

    @Override
    public final void onFailure(int messageType, Object extraMessage) {
        // Same handling as onNetworkError for each type.
        switch (messageType) {
            case 102:
                showError(null, null, "重新加载", new RetryCallback() {
                    @Override
                    public void onRetry() {
                        showProgress("请稍等...");
                        AppConfig.getInstance().executor.execute(new TaskRequest(102, false));
                    }
                });
                break;
            case 105:
                couponText.setHint("无可用优惠券");
                break;
        }
    }

    // Collects the current selections for the agreement dialog. It requires amount, term and
    // repayment type, while card, purpose and coupon are optional.
    private void showAgreementDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (TextUtils.isEmpty(amountInput.getValue().toString()) || TextUtils.isEmpty(loanTermText.getText().toString())
                || TextUtils.isEmpty(repayTypeText.getText().toString())) {
            LinkedHashSetFactory.showToast(activity, "请先输入借款金额，选择借款期数和还款方式");
            return;
        }
        // 展示弹窗
        BankCardBean bank = (BankCardBean) bankCardText.getTag();
        HashMap selectInfo = new HashMap<>();
        //选择的期限
        if (loanTermText.getTag() != null) {
            selectInfo.put("periods", String.valueOf(((LoanPeriod) loanTermText.getTag()).getKey()));
        }
        //借款产品编号
        if (loanInfo != null) {
            selectInfo.put("productCode", loanInfo.getProductCode());
        }
        //借款金额
        selectInfo.put("amount", amountInput.getValue());
        //借款用途
        selectInfo.put("purpose", loanPurposeText.getText().toString());
        //银行卡卡号
        if (bank != null) {
            selectInfo.put("cardNo", bank.getCardAllNo());
            selectInfo.put("bankName", bank.getBankName());
        }
        if (null != repayTypeText.getTag())
            selectInfo.put("reyPaymentType", ((RepayTypeList) repayTypeText.getTag()).getKey());
        if (selectedCoupon != null) {
            selectInfo.put("awardType", selectedCoupon.getAwardType());
            selectInfo.put("awardAmt", selectedCoupon.getAwardAmt());
            selectInfo.put("awardNo", selectedCoupon.getAwardNo());
            selectInfo.put("awardName", selectedCoupon.getAwardName());
        } else {
            // The coupon keys are always present, holding null when no coupon is chosen.
            selectInfo.put("awardType", null);
            selectInfo.put("awardAmt", null);
            selectInfo.put("awardNo", null);
            selectInfo.put("awardName", null);
        }
        dialog = new AgreementDialog(this, selectInfo, agreements);
        dialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (null != tipDialog && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    public final String getPageName() {
        return "LoanMainActivity";
    }

// Card wheel rows: one per card plus a final row for adding a card. BankCardSelectListener treats
// index bankCards.size() as that row.
static final class BankCardAdapter extends BaseListAdapter {

    private LoanMainActivity activity;

    BankCardAdapter(LoanMainActivity activity, LoanMainActivity ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One more than the card count, so 2 cards give 3 rows.
        return activity.bankCards.size() + 1;
    }

    @Override
    protected CharSequence getItemText(int position) {
      
           if (position == activity.bankCards.size()) {
               return "使用新卡提现";
           } else {
               return (activity.bankCards.get(position)).getBankName() + "(" + (activity.bankCards.get(position)).getCardNo() + ")";
           }

       }
    
}

// Re-checks the confirm button when the agreement box changes, using the same rule as
// AmountWatcher.
static final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    private LoanMainActivity activity;

    AgreementCheckListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if(activity.amountInput.getValue().length()>0
                    && activity.loanTermText.getText().length()>0
                    && activity.bankCardText.getText().length()>0
                    && activity.loanPurposeText.getText().length()>0
                    && activity.repayTypeText.getText().length()>0
                    && activity.agreementCheckBox.isChecked()){
                activity.confirmButton.setEnabled(true);
            }else{
                activity.confirmButton.setEnabled(false);
            }
        } else {
            activity.confirmButton.setEnabled(false);
        }
    }
}

// A tap anywhere on the agreement row toggles the checkbox, and the change then fires
// AgreementCheckListener.
static final class AgreementClickListener extends DebouncedClickListener2 {

    private LoanMainActivity activity;

    AgreementClickListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDebouncedClick(View sender) {
        activity.agreementCheckBox.setChecked(!activity.agreementCheckBox.isChecked());
    }
}
}
