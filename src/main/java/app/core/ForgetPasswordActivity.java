/*
 * Runs a six-step flow for setting or resetting a six-digit trade password: SMS check of the
 * account phone, real-name and ID check, bank card binding with its own SMS code, the new
 * password, then a result screen. Clicks go through onClickAntiFrequent, which validates input,
 * shows progress and queues a TaskRequest carrying a task ID. requestData builds the BankCardApi
 * call for that ID, and onSuccess, onFailure and onNetworkError branch on the same ID. Each
 * successful step shows the next step view and hides the other five. Text watchers gate the submit
 * buttons, and one countdown timer and one SMS receiver are shared by both code flows and released
 * in onDestroy.
 */
package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Step containers. onCreate and each successful task make one of them visible and set the
     * other five to GONE.
     */
    private View step1;
    private View step2;
    private View step3;
    private View step4;
    private View step5;
    private View step6;

    /**
     * Package-private so the watcher classes can read these fields and toggle the submit buttons
     * directly.
     */
    ZlEditText phoneNoEdit;
    private Button getIdentifyCodeBtn;
    ZlEditText identifyCodeEdit;
    Button phoneInfoSubmitBtn;

    ZlEditText realNameEdit;
    ZlEditText idNoEdit;
    Button realNameSubmitBtn;

    ZlEditText bankCardNoEdit;
    private ImageView scanCardNoBtn;
    TextView bankNameText;
    /**
     * First seven card characters last sent to the bank lookup. requestData writes it for task
     * 108, and BankCardPrefixWatcher compares against it to skip repeat lookups.
     */
    String bankCardPrefix;
    Button bankcardSubmitBtnOne;
    ZlEditText bankPhoneNoEdit;
    private Button getBankIdentifyCodeBtn;
    ZlEditText bankIdentifyCodeEdit;
    Button bankcardSubmitBtnTwo;

    private TextView resetPasswordText;
    PasswordEditText newPasswordEdit;
    PasswordEditText newPasswordEditAgain;
    Button pwdSubmitBtn;

    private TextView resultText;
    private ImageView resultImage;
    private TextView resultTitleText;
    private TextView resultDescriptionText;
    private Button resultBtn;
    private BankCardPickerDialog bankListDialog = null;
    /**
     * Banks offered by the picker. It is seeded from the memory cache in onCreate and refilled in
     * place by task 107, and the picker adapter reads it on every call.
     */
    private ArrayList<BankBean> bankList = new ArrayList<BankBean>();

    /**
     * Only chooses the title in onCreate; the result texts are the same either way.
     */
    private boolean setNewTradePwd = false; //是否是设置新密码

    /**
     * Each branch validates locally first and returns after a toast on bad input, so no progress
     * dialog appears and no request is queued.
     */
    @Override
    public void onClickAntiFrequent(View v) {
        if (v == phoneInfoSubmitBtn) {
            super.showProgress("请稍等...");
            // Task 102 verifies the phone SMS code; its success clears the field and shows step2.
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_102, false));
        } else if (v == resultBtn) {
            finish();
        } else if (v == realNameSubmitBtn) {
            String idNo = idNoEdit.getText();
            if (!CryptoUtil.isValidIdNumber(idNo)) {
                LinkedHashSetFactory.showToast(activity, "请填写正确的身份证号");
                return;
            }
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_103, false));
        } else if (v == getBankIdentifyCodeBtn) {
            String mobileNo = bankPhoneNoEdit.getText();
            // String.matches needs the whole text to fit: 11 digits starting with 1. So
            // 13812345678 passes, while 1381234567 (ten digits) or 23812345678 fail.
            if (mobileNo == null || !mobileNo.matches("1[0-9][0-9]{9}")) {
                String message = getString(R.string.verify_mobile_no_failed);
                if (message != null) {
                    LinkedHashSetFactory.showToast(activity, message);
                }
                return;
            }
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_106, false));
        } else if (v == bankcardSubmitBtnOne) {
            String mobileNo = bankPhoneNoEdit.getText();
            if (mobileNo == null || !mobileNo.matches("1[0-9][0-9]{9}")) {
                String message = getString(R.string.verify_mobile_no_failed);
                if (message != null) {
                    LinkedHashSetFactory.showToast(activity, message);
                }
                return;
            }
            super.showProgress("请稍等...");
            // Task 104 sends the bind request, which reads the BankBean stored on bankNameText;
            // success shows step4.
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_104, false));
        } else if (v == bankcardSubmitBtnTwo) {
            // No local check here, because BankCodeWatcher keeps this button disabled while the
            // code field is empty.
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_109, false));
        } else if (v == pwdSubmitBtn) {
            // Only the first entry's length is checked, and it must be exactly six, so five digits
            // shows the toast. The second entry must then equal the first.
            int length = newPasswordEdit.getPassword().length();
            boolean isCorrectPwdPattern = length == 6;
            if (!isCorrectPwdPattern) {
                String message = getString(R.string.trade_password_char_failed);
                if (message != null) {
                    LinkedHashSetFactory.showToast(activity, message);
                }
                return;
            }
            String newPwd = newPasswordEdit.getPassword();
            String newPwdAgain = newPasswordEditAgain.getPassword();
            if (!newPwd.equals(newPwdAgain)) {
                LinkedHashSetFactory.showToast(activity, "两次密码不一致，请重新填写");
                return;
            }
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_105, false));
        } else if (v == getIdentifyCodeBtn) {
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_101, false));
        } else if (v == bankNameText) {
            // If the list is empty, because the cache was empty or nothing has been fetched yet,
            // task 107 fetches the banks and its success opens the picker. Otherwise the picker
            // opens at once.
            if (bankList == null || bankList.size() == 0) {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(TASKID_107, false));
            } else {
                showBankListDialog();
            }
        } else if (v == scanCardNoBtn) {
            // 扫描银行卡号
            SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_BANK, null);
        }
    }

    /**
     * One timer and one receiver serve both the phone code step and the bank code step. Whichever
     * send succeeded last retargets them.
     */
    private CaptchaCountdownTimer smsTimer;
    private SmsCodeReceiver smsReceiver;
    private PickerAdapter bankNameAdapter;

    /**
     * Task IDs passed to TaskRequest and matched in requestData and the result callbacks.
     * BankCardPrefixWatcher also queues 108.
     */
    static final int TASKID_101 = 101;
    static final int TASKID_102 = 102;
    static final int TASKID_103 = 103;
    static final int TASKID_104 = 104;
    static final int TASKID_105 = 105;
    static final int TASKID_106 = 106;
    static final int TASKID_107 = 107;
    static final int TASKID_108 = 108;
    static final int TASKID_109 = 109;

    /**
     * Dismisses any open picker, builds the adapter once, then creates a new dialog on every call.
     * The adapter reads bankList in getCount and getItemText, so refreshed data shows without
     * rebuilding the adapter.
     */
    private void showBankListDialog() {
        if (bankListDialog != null && bankListDialog.isShowing()) {
            bankListDialog.dismiss();
        }
        if (bankNameAdapter == null) {
            final ForgetPasswordActivity activity = this;
            bankNameAdapter = new PickerAdapter(this) {
                @Override
                public final int getCount() {
                    return activity.bankList.size();
                }

                @Override
                protected final CharSequence getItemText(final int position) {
                    BankBean bean = activity.bankList.get(position);
                    return bean.getBankOrgName();
                }
            };
        }
        final ForgetPasswordActivity activity = this;
        bankListDialog = new BankCardPickerDialog(this, bankNameAdapter, new BankCardPickerDialog.BankPickListener() {
            @Override
            public final void onItemSelected(final int position) {
                BankBean bean = activity.bankList.get(position);
                activity.bankNameText.setText(bean.getBankOrgName());
                // The stored BankBean is what task 104 reads for the bank code and name. Setting
                // the text also fires BankCardWatcher, which is registered on this view.
                activity.bankNameText.setTag(bean);
            }
        });
        bankListDialog.show();
    }

    /**
     * Builds the request for a task ID. IDs with no branch, and task 108 with fewer than seven
     * characters, fall through to an empty map.
     */
    @Override
    protected final HashMap<String, Object> requestData(final int taskID) throws Exception {

        if (taskID == TASKID_101) {
            return BankCardApi.getSceneData("102");
        } else if (taskID == TASKID_102) {
            String smsCode = identifyCodeEdit.getText();
            return BankCardApi.verifyCodeByType(smsCode, "resetPayPwd");
        } else if (taskID == TASKID_103) {
            String name = realNameEdit.getText();
            String idNo = idNoEdit.getText();
            return BankCardApi.verifyRealName(name, idNo);
        } else if (taskID == TASKID_105) {
            String password = newPasswordEdit.getPassword();
            return BankCardApi.setPayPassword(password);
        } else if (taskID == TASKID_106) {
            String mobileNo = bankPhoneNoEdit.getText();
            return BankCardApi.sendSmsCode(mobileNo, "103");
        } else if (taskID == TASKID_104) {// // 绑卡申请
            // The tag must already hold a BankBean from the picker or from the task 108 lookup; a
            // null tag would throw at getBankOrgCode.
            BankBean bean = (BankBean) this.bankNameText.getTag();
            String bankCardNo = bankCardNoEdit.getText();
            String mobileNo = bankPhoneNoEdit.getText();
            return BankCardApi.bindCard(bankCardNo, mobileNo, bean.getBankOrgCode(), bean.getBankOrgName());
        } else if (taskID == TASKID_109) {
            this.bankNameText.getTag();
            String verificationCode = bankIdentifyCodeEdit.getText();
            return BankCardApi.verifyCode(verificationCode);
        } else if (taskID == TASKID_107) {
            return BankCardApi.getBanks("2");
        } else if (taskID == TASKID_108) {
            String cardNo = bankCardNoEdit.getText();
            if (cardNo.length() >= 7) {
                // Recording the prefix here is what stops BankCardPrefixWatcher from re-queuing
                // while the same seven characters stay in place.
                bankCardPrefix = cardNo.substring(0, 7);
                return BankCardApi.queryBankInfo(bankCardPrefix);
            }
        }
        return new HashMap<>();
    }

    /**
     * For the two code checks, the code field is emptied and the countdown stopped so a new code
     * can be requested; onFailure does the same.
     */
    @Override
    public final void onNetworkError(int taskID) {
        if (taskID == TASKID_102) {
            identifyCodeEdit.setText("");
            if (smsTimer != null) {
                smsTimer.cancel();
                // onFinish is called by hand after cancel so the timer's finish handling runs at
                // once, before the reference is dropped.
                smsTimer.onFinish();
                smsTimer = null;
            }
        } else if (taskID == TASKID_109) {
            bankIdentifyCodeEdit.setText("");
            if (smsTimer != null) {
                smsTimer.cancel();
                smsTimer.onFinish();
                smsTimer = null;
            }
        }
    }

    @Override
    public final void onSuccess(int taskID, Object result) {
        if (taskID == TASKID_101) {
            LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
            smsTimer = new CaptchaCountdownTimer(getIdentifyCodeBtn);
            smsTimer.start();
            // The receiver is registered for SMS_RECEIVED only once and reused by later sends;
            // onDestroy unregisters it.
            if (smsReceiver == null) {
                smsReceiver = new SmsCodeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, filter);
            }
            // Points the shared receiver at the phone code field through a weak reference, so the
            // receiver does not keep the view alive.
            smsReceiver.targetEditText = new WeakReference<>(identifyCodeEdit.editText);
        } else if (taskID == TASKID_102) {
            identifyCodeEdit.setText("");
            step2.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            step4.setVisibility(View.GONE);
            step5.setVisibility(View.GONE);
            step6.setVisibility(View.GONE);
        } else if (taskID == TASKID_103) {
            step3.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step4.setVisibility(View.GONE);
            step5.setVisibility(View.GONE);
            step6.setVisibility(View.GONE);
        } else if (taskID == TASKID_106) {
            LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
            // Stops the previous countdown before a new one takes over the field.
            if (smsTimer != null) {
                smsTimer.cancel();
            }
            smsTimer = new CaptchaCountdownTimer(getBankIdentifyCodeBtn);
            smsTimer.start();
            if (smsReceiver == null) {
                smsReceiver = new SmsCodeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, filter);
            }
            // Retargets the receiver from the phone code field to the bank code field.
            smsReceiver.targetEditText = new WeakReference<>(bankIdentifyCodeEdit.editText);
        } else if (taskID == TASKID_104) {// // 绑卡申请
            step4.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            step5.setVisibility(View.GONE);
            step6.setVisibility(View.GONE);
            // A successful bind restarts the countdown on the bank code button and cancels any
            // running one first.
            if (smsTimer != null) {
                smsTimer.cancel();
            }
            smsTimer = new CaptchaCountdownTimer(getBankIdentifyCodeBtn);
            smsTimer.start();
        } else if (taskID == TASKID_109) {
            bankIdentifyCodeEdit.setText("");
            step5.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            step4.setVisibility(View.GONE);
            step6.setVisibility(View.GONE);
        } else if (taskID == TASKID_105) {
            step6.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            step4.setVisibility(View.GONE);
            step5.setVisibility(View.GONE);
        } else if (taskID == TASKID_107) {
            // The result is cast to a list of BankBean and copied into bankList rather than
            // replacing the reference, because the adapter reads bankList.
            ArrayList<BankBean> banks = (ArrayList<BankBean>) result;
            bankList.clear();
            bankList.addAll(banks);
            if (bankNameAdapter != null) {
                bankNameAdapter.notifyDataSetChanged();
            }
            // cache the bank list under key 1002
            MemoryCache2.getInstance().cache.put(1002, banks);
            // Opening the picker here completes a tap on bankNameText that found the list empty.
            showBankListDialog();
        } else if (taskID == TASKID_108) {
            // The looked-up bank fills both the text and the tag, exactly as a picker choice
            // would, so no manual pick is needed.
            BankBean bean = (BankBean) result;
            bankNameText.setText(bean.getBankOrgName());
            bankNameText.setTag(bean);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_reset_trade_pwd);

        Intent intent = getIntent();
        // The extra defaults to false, which gives the reset title.
        setNewTradePwd = intent.getBooleanExtra("set_new_trade_password", false);
        if (setNewTradePwd) {
            setTitle("设置交易密码");
        } else {
            setTitle("重置交易密码");
        }

        step1 = findViewById(R.id.step1);
        step2 = findViewById(R.id.step2);
        step3 = findViewById(R.id.step3);
        step4 = findViewById(R.id.step4);
        step5 = findViewById(R.id.step5);
        step6 = findViewById(R.id.step6);

        phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
        getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
        identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
        phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);

        phoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});
        getIdentifyCodeBtn.setOnClickListener(this);
        phoneInfoSubmitBtn.setOnClickListener(this);

        phoneInfoSubmitBtn.setEnabled(false);

        // One watcher instance on both fields, so editing either one re-checks both.
        PhoneInfoWatcher phoneInfoWatcher = new PhoneInfoWatcher(this);
        phoneNoEdit.editText.addTextChangedListener(phoneInfoWatcher);
        identifyCodeEdit.editText.addTextChangedListener(phoneInfoWatcher);

        realNameEdit = (ZlEditText) findViewById(R.id.realNameEdit);
        idNoEdit = (ZlEditText) findViewById(R.id.idNoEdit);
        realNameSubmitBtn = (Button) findViewById(R.id.realNameSubmitBtn);

        idNoEdit.setMaxLength(18);
        realNameSubmitBtn.setOnClickListener(this);
        realNameSubmitBtn.setEnabled(false);

        // Shared by the name and ID fields for the same reason.
        RealNameWatcher realNameWatcher = new RealNameWatcher(this);
        realNameEdit.editText.addTextChangedListener(realNameWatcher);
        idNoEdit.editText.addTextChangedListener(realNameWatcher);
        bankCardNoEdit = (ZlEditText) findViewById(R.id.bankcardNoEdit);
        scanCardNoBtn = (ImageView) findViewById(R.id.scanCardNoBtn);
        bankNameText = (TextView) findViewById(R.id.bankNameText);
        bankcardSubmitBtnOne = (Button) findViewById(R.id.bankcardSubmitBtnOne);

        bankPhoneNoEdit = (ZlEditText) findViewById(R.id.bankPhoneNoEdit);

        scanCardNoBtn.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        bankcardSubmitBtnOne.setOnClickListener(this);

        bankcardSubmitBtnOne.setEnabled(false);

        bankPhoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});

        bankCardNoEdit.setFormatPattern(24, new int[]{4});
        // One instance covers the card number, bank name and bank phone fields.
        BankCardWatcher bankCardWatcher = new BankCardWatcher(this);
        bankCardNoEdit.editText.addTextChangedListener(bankCardWatcher);
        bankNameText.addTextChangedListener(bankCardWatcher);
        bankPhoneNoEdit.editText.addTextChangedListener(bankCardWatcher);
        // A separate watcher starts the bank lookup from the card number's first seven characters.
        bankCardNoEdit.editText.addTextChangedListener(new BankCardPrefixWatcher(this));

        getBankIdentifyCodeBtn = (Button) findViewById(R.id.getBankIdentifyCodeBtn);
        bankIdentifyCodeEdit = (ZlEditText) findViewById(R.id.bankIdentifyCodeEdit);
        bankcardSubmitBtnTwo = (Button) findViewById(R.id.bankcardSubmitBtnTwo);

        getBankIdentifyCodeBtn.setOnClickListener(this);
        bankcardSubmitBtnTwo.setOnClickListener(this);

        bankcardSubmitBtnTwo.setEnabled(false);
        BankCodeWatcher bankCodeWatcher = new BankCodeWatcher(this);
        bankIdentifyCodeEdit.editText.addTextChangedListener(bankCodeWatcher);

        resetPasswordText = (TextView) findViewById(R.id.resetPasswordText);
        newPasswordEdit = (PasswordEditText) findViewById(R.id.newPasswordEdit);
        newPasswordEditAgain = (PasswordEditText) findViewById(R.id.newPasswordEditAgain);
        pwdSubmitBtn = (Button) findViewById(R.id.pwdSubmitBtn);

        pwdSubmitBtn.setOnClickListener(this);
        pwdSubmitBtn.setEnabled(false);
        newPasswordEdit.setKeyBoardType(1);
        newPasswordEditAgain.setKeyBoardType(1);
        newPasswordEdit.setMaxLength(6);
        newPasswordEditAgain.setMaxLength(6);
        resetPasswordText.setText("请设置您新的交易密码");
        newPasswordEdit.setHint("请输入新密码，6位数字组合");
        newPasswordEditAgain.setHint("请再次输入新密码");
        PasswordWatcher passwordWatcher = new PasswordWatcher(this);
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordEditAgain.addTextChangedListener(passwordWatcher);

        resultText = (TextView) findViewById(R.id.resultText);
        resultImage = (ImageView) findViewById(R.id.resultImage);
        resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
        resultBtn = (Button) findViewById(R.id.resultBtn);
        resultTitleText = (TextView) findViewById(R.id.resultDescriptionText1);
        resultTitleText.setText("重置成功");
        resultDescriptionText.setText("恭喜您重置交易密码成功，请妥善保管！");
        resultText.setText("恭喜您重置交易密码成功！");
        resultBtn.setOnClickListener(this);

        // The flow starts on step1 with the other steps hidden.
        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.GONE);
        step4.setVisibility(View.GONE);
        step5.setVisibility(View.GONE);
        step6.setVisibility(View.GONE);

        // refil pre-set values.
        UserSession session = UserSession.getInstance();
        // With a logged-in user, the phone field shows the masked user name and is locked, so only
        // the code needs typing.
        LoginUserBean userBean = session.loginUser;
        if (userBean != null) {
            phoneNoEdit.setText(CryptoUtil.maskMiddle(userBean.getUserName()));
            phoneNoEdit.setEditable(false);
        }

        // A cached bank list lets the first tap on the bank name open the picker without running
        // task 107.
        List<BankBean> cachedBanks = (List<BankBean>) MemoryCache2.getInstance().cache.get(1002);
        if (cachedBanks != null) {
            bankList.addAll(cachedBanks);
        }
    }

    /**
     * Only request code 2 with RESULT_OK, non-null data and a result_status of 11 fills the card
     * number. A missing status defaults to 2 and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                int resultStatus = data.getIntExtra("result_status", 2);
                if (resultStatus == 11) {
                    // 银行卡扫描结果
                    IDCardInfo idCardInfo = (IDCardInfo) data.getSerializableExtra("reuslt_Serializable_bean");
                    if (idCardInfo != null) {
                        String cardNo = idCardInfo.getIdNum();
                        bankCardNoEdit.setText(cardNo);
                    }
                }
            }
        }
    }

    /**
     * Releases the shared receiver and timer. Nulling them means a second pass finds nothing left
     * to unregister or cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }
    }

    @Override
    public final String getPageName() {
        return "SecurityResetTradePwdActivity";
    }

    /**
     * Mirrors onNetworkError: a failed phone or bank code check clears the entered code and ends
     * the countdown. Other tasks only dismiss through the base class, if it does so.
     */
    @Override
    public final void onFailure(int taskID, Object result) {
        if (taskID == TASKID_102) {
            identifyCodeEdit.setText("");
            if (smsTimer != null) {
                smsTimer.cancel();
                smsTimer.onFinish();
                smsTimer = null;
            }
        } else if (taskID == TASKID_109) {
            bankIdentifyCodeEdit.setText("");
            if (smsTimer != null) {
                smsTimer.cancel();
                smsTimer.onFinish();
                smsTimer = null;
            }
        }
    }

/**
 * Enables the password submit button once both password fields hold text. The six-digit and match
 * checks wait until the click.
 */
static final class PasswordWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    PasswordWatcher(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void afterTextChanged(final Editable s) {
        if (activity.newPasswordEdit.getText().length() > 0 && activity.newPasswordEditAgain.getText().length() > 0) {
            activity.pwdSubmitBtn.setEnabled(true);
        } else {
            activity.pwdSubmitBtn.setEnabled(false);
        }
    }
}

/**
 * Enables the real-name submit button once both the name and the ID number hold text. CryptoUtil
 * checks ID validity on click.
 */
static final class RealNameWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    RealNameWatcher(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void afterTextChanged(final Editable s) {
        if (activity.realNameEdit.getText().length() > 0 && activity.idNoEdit.getText().length() > 0) {
            activity.realNameSubmitBtn.setEnabled(true);
        } else {
            activity.realNameSubmitBtn.setEnabled(false);
        }
    }
}
}
