/*
 * Verifies the user's identity before setting a trade password. onCreate loads the stored
 * real-name info, shows only the first character of the name and the first four characters of the
 * ID, and keeps the hidden ID prefix in idNumHead. The user sends an SMS code, which starts a
 * countdown and registers a receiver that writes into the code field, then types the rest of the
 * name and the last ID digits. The next button sends the code, the rebuilt name and the rebuilt ID
 * for verification, and success opens SetTradePasswordStep2Activity. Scanned name and ID data
 * arriving through dataCallback can replace the masked values.
 */
package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.haoqidai.doman.ScanNameIdInfo;
import com.obverix.haoqidai.doman.UserRealNameInfo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SetPayPasswordActivity extends BaseActivity {

    private ZlEditText codeEdit;
    private TextView sendCodeText;
    private ZlEditText personNameEdit;
    private ZlEditText personIdEdit;

    private TextView personNameText;
    private TextView personIdText;
    private TextView phoneText;
    private Button nextStepButton;

    private CaptchaCountdownTimer countdownTimer;
    private SmsCodeReceiver smsReceiver;

    /**
     * ID digits the user does not retype: the whole ID minus its last 4 characters when it is
     * longer than 14, otherwise the whole ID.
     */
    private String idNumHead = "";
    /**
     * Starts non-null so a persist event before any scan data still finds an object.
     */
    private ScanNameIdInfo scanInfo = new ScanNameIdInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("验证身份");
        setContentView(R.layout.activity_security_set_tradepassword_step1);

        this.personNameEdit = (ZlEditText) findViewById(R.id.security_set_tradepassword_step1_person_name_edit);
        this.personIdEdit = (ZlEditText) findViewById(R.id.security_set_tradepassword_step1_person_id_edit);
        this.personNameText = (TextView) findViewById(R.id.security_set_tradepassword_step1_person_name_text);
        this.personIdText = (TextView) findViewById(R.id.security_set_tradepassword_step1_person_id_text);
        this.phoneText = (TextView) findViewById(R.id.security_set_tradepassword_step1_phone_text);
        this.codeEdit = (ZlEditText) findViewById(R.id.security_set_tradepassword_step1_code_edit);
        this.sendCodeText = (TextView) findViewById(R.id.security_set_tradepassword_step1_send_code_text);
        this.sendCodeText.setOnClickListener(this);
        // One watcher is shared by five views; phoneText is not watched but is still part of the
        // check.
        this.codeEdit.inputView.addTextChangedListener(inputWatcher);
        this.personNameEdit.inputView.addTextChangedListener(inputWatcher);
        this.personIdEdit.inputView.addTextChangedListener(inputWatcher);
        this.personNameText.addTextChangedListener(inputWatcher);
        this.personIdText.addTextChangedListener(inputWatcher);

        nextStepButton = (Button) findViewById(R.id.security_set_tradepassword_step1_next_step_button);
        nextStepButton.setOnClickListener(this);
        nextStepButton.setEnabled(false);

        // The phone label shows the logged-in user name.
        LoginUserBean user = UserSession.getInstance().loginUser;
        if (user != null) {
            this.phoneText.setText(user.getUserName());
        }

        // DATA_ID_SCAN_INFO only stores the scan result; DATA_ID_SCAN_INFO_PERSIST applies it to
        // the labels.
        this.dataCallback.register(DATA_ID_SCAN_INFO);
        this.dataCallback.register(DATA_ID_SCAN_INFO_PERSIST);

        super.showProgress("请稍等...");
        TaskRequest taskRequest = this.new TaskRequest(TASK_REQUEST_SCENE_USER_INFO, false);
        AppConfig.getInstance().executor.execute(taskRequest);
    }

    /**
     * All the work happens in onTextChanged: the button is enabled only when all six views hold
     * text.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {

        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

            // Enable the next step only when every field is filled in
            if (!TextUtils.isEmpty(SetPayPasswordActivity.this.codeEdit.getInputText())
                    && !TextUtils.isEmpty(SetPayPasswordActivity.this.personNameEdit.getInputText())
                    && !TextUtils.isEmpty(SetPayPasswordActivity.this.personIdEdit.getInputText())
                    && !TextUtils.isEmpty(SetPayPasswordActivity.this.phoneText.getText())
                    && !TextUtils.isEmpty(SetPayPasswordActivity.this.personNameText.getText())
                    && !TextUtils.isEmpty(SetPayPasswordActivity.this.personIdText.getText())
                    ) {
                SetPayPasswordActivity.this.nextStepButton.setEnabled(true);
            } else {
                SetPayPasswordActivity.this.nextStepButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only after a code was sent, so it is unregistered only if it was
        // registered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        dataCallback.release();
    }

    @Override
    protected final HashMap<String, Object> requestData(int dataId) throws Exception {

        if (TASK_REQUEST_GET_SMS_CODE == dataId) {
            return BankCardApi.getSceneData("102");
        } else if (TASK_REQUEST_VERIFY_IDENTITY == dataId) {
            // Rebuilt from the shown first character plus what the user typed: label "A" and input
            // "BC" give "ABC"; the ID is idNumHead followed by the typed digits.
            String name = this.personNameText.getText().toString() + personNameEdit.getInputText().toString();
            String id = this.idNumHead + personIdEdit.getInputText().toString();
            return BankCardApi.verifyIdentity(codeEdit.getInputText(), name, id);
        } else if (dataId == TASK_REQUEST_SCENE_USER_INFO) {
            return BankCardApi.getRealNameInfo();
        }

        // Any other id gets null.
        return null;
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == this.nextStepButton) {
            StatTracker.trackEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            super.showProgress("请稍等...");
            TaskRequest taskRequest = this.new TaskRequest(TASK_REQUEST_VERIFY_IDENTITY, false);
            AppConfig.getInstance().executor.execute(taskRequest);
        } else if (this.sendCodeText == v) {
            super.showProgress("请稍等...");
            TaskRequest taskRequest = this.new TaskRequest(TASK_REQUEST_GET_SMS_CODE, false);
            AppConfig.getInstance().executor.execute(taskRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onSuccess(int requestId, Object obj) {

        if (requestId == TASK_REQUEST_GET_SMS_CODE) {
            // A new countdown is started on the send label for each successful send, and the code
            // field is cleared for the new code.
            countdownTimer = new CaptchaCountdownTimer(this.sendCodeText);
            countdownTimer.start();
            LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
            this.codeEdit.setText("");
            // The receiver is registered only once; its weak reference to the input view does not
            // keep that view alive.
            if (smsReceiver == null) {
                smsReceiver = new SmsCodeReceiver();
                smsReceiver.targetEditText = new WeakReference<>(codeEdit.inputView);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, filter);
            }
        } else if (requestId == TASK_REQUEST_VERIFY_IDENTITY) {
            // The code is cleared before leaving, so coming back needs a new code.
            this.codeEdit.setText("");
            Intent intent = new Intent(this, SetTradePasswordStep2Activity.class);
            startActivity(intent);
        } else if (requestId == TASK_REQUEST_SCENE_USER_INFO) {
            UserRealNameInfo userInfo = (UserRealNameInfo) obj;
            String personName = userInfo.getRealName();
            // A one-character name is kept as it is; TextUtils.isEmpty also covers null.
            if (!TextUtils.isEmpty(personName) && personName.length() > 1) {
                personName = personName.substring(0, 1);
            }
            String personId = userInfo.getIdCardNo();
            String personId2 = personId;
            if (!TextUtils.isEmpty(personId2) && personId2.length() > 4) {
                personId2 = personId2.substring(0, 4);
            }
            // For an 18-character ID, idNumHead keeps the first 14 characters and the label shows
            // the first 4 followed by ten asterisks; an ID of 14 characters or fewer is kept
            // whole.
            this.idNumHead = personId;
            if (!TextUtils.isEmpty(personId) && personId.length() > 14) {
                this.idNumHead = personId.substring(0, personId.length() - 4);
            }
            this.personNameText.setText(personName);
            this.personIdText.setText(personId2 + "**********");
        }

    }

    @Override
    public final void onFailure(int requestId, Object obj) {
        // On a failed verification the code is cleared, and the countdown is cancelled and its
        // finish handler is run at once, so the send label is reset before the user requests a new
        // code.
        if (TASK_REQUEST_VERIFY_IDENTITY == requestId) {
            this.codeEdit.setText("");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer.onFinish();
                countdownTimer = null;
            }
        }
    }

    @Override
    public final void onNetworkError(int requestId) {
        // A network error during verification resets the code and countdown in the same way as a
        // failure.
        if (TASK_REQUEST_VERIFY_IDENTITY == requestId) {
            this.codeEdit.setText("");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer.onFinish();
                countdownTimer = null;
            }

        }
    }

    /**
     * Applies scanned data with the same masking and idNumHead rule used for the stored real-name
     * info in onSuccess.
     */
    private final DataCallback dataCallback = new DataCallback() {
        @Override
        public final void onSuccess(int id, Object info) {
            if (id == DATA_ID_SCAN_INFO && info != null) {
                scanInfo = (ScanNameIdInfo) info;
            } else if (id == DATA_ID_SCAN_INFO_PERSIST && scanInfo != null) {
                String realName = scanInfo.getName();
                if (!TextUtils.isEmpty(realName) && realName.length() > 1) {
                    realName = realName.substring(0, 1);
                }
                String idNum = scanInfo.getIdNum();
                String showIdNum = idNum;
                if (!TextUtils.isEmpty(idNum) && idNum.length() > 4) {
                    showIdNum = idNum.substring(0, 4);
                }
                idNumHead = idNum;
                if (!TextUtils.isEmpty(idNum) && idNum.length() > 14) {
                    idNumHead = idNum.substring(0, idNum.length() - 4);
                }
                personNameText.setText(realName);
                personIdText.setText(showIdNum + "**********");
            }
        }
    };

    /**
     * Data ids for scanned results, which are separate from the task request ids below.
     */
    private static final int DATA_ID_SCAN_INFO = 401;
    private static final int DATA_ID_SCAN_INFO_PERSIST = 402;

    private static final int TASK_REQUEST_GET_SMS_CODE = 1;
    private static final int TASK_REQUEST_VERIFY_IDENTITY = 2;
    private static final int TASK_REQUEST_SCENE_USER_INFO = 3;

    @Override
    public final String getPageName() {
        return "SecuritySetTradePasswordStep1Activity";
    }

}
