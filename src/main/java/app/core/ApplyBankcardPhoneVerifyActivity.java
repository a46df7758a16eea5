/*
 * Runs the step where the user types the SMS code sent to the phone number tied to a bank card.
 * onCreate reads the card details bundle, shows the phone number, starts the resend countdown and
 * registers an SMS receiver that fills in the code field. Button clicks queue a TaskRequest whose
 * id picks the API call built in requestData and the branch taken in onSuccess, onFailure and
 * onNetworkError. When the code checks out, the needVerifySmallSum and infoFull flags in the JSON
 * reply choose the next screen.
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
import android.widget.EditText;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ApplyBankcardPhoneVerifyActivity extends BaseActivity
{
    /**
     * Request ids shared by TaskRequest, requestData and the result callbacks: 1 sends a new code
     * by repeating the bind call, and 2 checks the entered code.
     */
    private final static int REQ_RESEND_DYNAMIC_CODE_VALUE = 1;
    private final static int REQ_VERIFY_DYNAMIC_CODE_VALUE = 2;

    /**
     * Card details from the previous step, under keys such as card_no, bank_name and
     * bankcard_mobile. onCreate uses it with no null check, so the launching intent must carry the
     * "user_input_info" extra.
     */
    private Bundle userInputInfo;

    private TextView phoneNumberText;
    private ZlEditText codeEdit;
    private Button sendCodeButton;
    private Button commitButton;
    private CaptchaCountdownTimer countDownTimer;
    private MessageDialog2 messageDialog;
    /**
     * Picks the commit button label in onCreate: 提交 when true, 下一步 otherwise. It starts false.
     */
    private Boolean submitMode = false;


    /**
     * Non-null exactly while it is registered. onCreate and a successful resend register it only
     * when it is null, and onDestroy unregisters it and clears it, so it is never registered
     * twice.
     */
    private SmsCodeReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        userInputInfo = getIntent().getBundleExtra("user_input_info");
        setTitle("验证码校验");
        setContentView(R.layout.activity_apply_bankcard_phone_verify);
        phoneNumberText = (TextView) this.findViewById(R.id.apply_bankcard_phone_verify_phonenumber_text);
        codeEdit = (ZlEditText) this.findViewById(R.id.apply_bankcard_phone_verify_code_edit);
        sendCodeButton = (Button) this.findViewById(R.id.apply_bankcard_phone_verify_send_code_button);

        phoneNumberText.setText(userInputInfo.getString("bankcard_mobile"));

        sendCodeButton.setOnClickListener(this);

        // The watcher turns the commit button on whenever the field holds text.
        codeEdit.inputView.addTextChangedListener(codeWatcher);

        commitButton = (Button) this.findViewById(R.id.apply_bankcard_phone_verify_commit_button);
        commitButton.setOnClickListener(this);
        commitButton.setEnabled(false);
        if(submitMode){
            commitButton.setText("提交");
        }else {
            commitButton.setText("下一步");
        }

        // The countdown starts as the screen opens, the same way a successful resend restarts it
        // in onSuccess.
        this.countDownTimer = new CaptchaCountdownTimer(sendCodeButton);
        this.countDownTimer.start();

        codeEdit.setText("");

        if(smsReceiver == null){
            smsReceiver = new SmsCodeReceiver();
            // The weak reference keeps the receiver from holding the input view alive after the
            // activity is gone.
            smsReceiver.targetEditText = new WeakReference<EditText>(codeEdit.inputView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            this.registerReceiver(smsReceiver, filter);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(smsReceiver != null){
            this.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if(messageDialog != null && messageDialog.isShowing()){
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws Exception
    {
        // A resend repeats the bind call with the saved card fields and an empty fifth argument.
        if (REQ_RESEND_DYNAMIC_CODE_VALUE == requestId)
        {
            return BankCardApi.bindBankCard(userInputInfo.getString("card_no"),userInputInfo.getString("bank_code"),userInputInfo.getString("bank_name"),userInputInfo.getString("bankcard_mobile"),"",userInputInfo.getString("bankcard_user_name"),userInputInfo.getString("bankcard_user_id"));
        }
        else if (REQ_VERIFY_DYNAMIC_CODE_VALUE == requestId)
        {
            StatTracker.trackEvent(this, "apply_bankcardInfo_mobileCheck", "申请-银行卡-动态码验证");
            // Sends whatever text is in the code field when the request runs.
            return BankCardApi.verifyDynamicCode(codeEdit.getText());
        }
        return null;
    }

    @Override
    protected final void onSuccess(int requestId, Object body)
    {
        // A successful resend restarts the countdown, shows a toast, clears the field and
        // registers the SMS receiver if none is registered.
        if (requestId == REQ_RESEND_DYNAMIC_CODE_VALUE)
        {
            this.countDownTimer = new CaptchaCountdownTimer(sendCodeButton);
            this.countDownTimer.start();
            LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
            codeEdit.setText("");
            if(smsReceiver == null){
                smsReceiver = new SmsCodeReceiver();
                smsReceiver.targetEditText = new WeakReference<EditText>(codeEdit.inputView);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                this.registerReceiver(smsReceiver, filter);
            }
        }
        else if (requestId == REQ_VERIFY_DYNAMIC_CODE_VALUE)
        {
            codeEdit.setText("");
            try {
                // The body is cast to String and parsed. A non-String body or a missing key
                // throws, and the catch below only logs it, so the user stays on this screen with
                // an empty field.
                JSONObject data = new JSONObject((String)body);
                int needVerifySmallSum = data.getInt("needVerifySmallSum");
                int infoFull = data.getInt("infoFull");
                EventBus.getInstance().post(301);
                // Routing: needVerifySmallSum 0 with infoFull 1 asks whether to submit, 0 with 0
                // goes to ApplyMainActivity, and 1 goes to the transfer check. Any other value
                // does nothing.
                if(needVerifySmallSum == 0){
                    //不需要小额验证
                    if(1 == infoFull) {
                        // Skips the dialog once the activity has been destroyed, since a dialog
                        // cannot be shown on a destroyed window.
                        if(destroyed){return;}
                        // 双按钮模式
                        messageDialog = new MessageDialog2(this, 2);
                        messageDialog.title = "温馨提示";
                        messageDialog.message = "申请基本信息已填写完毕，请确认是否提交？";
                        messageDialog.confirmText = "是";
                        // 是 opens AccountUpgradeStartActivity and 否 opens ApplyMainActivity. Both
                        // dismiss the dialog and finish this screen.
                        messageDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                            @Override
                            public void onConfirm(ButtonDialog dialog) {
                                Intent intent = new Intent();
                                intent.setClass(ApplyBankcardPhoneVerifyActivity.this, AccountUpgradeStartActivity.class);
                                ApplyBankcardPhoneVerifyActivity.this.startActivity(intent);
                                dialog.dismiss();
                                ApplyBankcardPhoneVerifyActivity.this.finish();
                            }
                        };
                        messageDialog.cancelText = "否";
                        messageDialog.cancelListener = new ButtonDialog.DialogClickListener() {
                            @Override
                            public void onConfirm(ButtonDialog dialog) {
                                Intent intent = new Intent();
                                intent.setClass(ApplyBankcardPhoneVerifyActivity.this, ApplyMainActivity.class);
                                ApplyBankcardPhoneVerifyActivity.this.startActivity(intent);
                                dialog.dismiss();
                                ApplyBankcardPhoneVerifyActivity.this.finish();
                            }
                        };
                        messageDialog.show();
                    }else if(0 == infoFull){
                        Intent intent = new Intent();
                        intent.setClass(this, ApplyMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else if (1 == needVerifySmallSum){
                    //需要小额验证,进入打款验证
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // These two keys are the ones ApplyBankcardTransferValidationActivity reads in
                    // onCreate to preselect the card.
                    bundle.putString("AccountID",userInputInfo.getString("card_no"));
                    bundle.putString("BankName",userInputInfo.getString("bank_name"));
                    intent.putExtras(bundle);
                    intent.setClass(this, ApplyBankcardTransferValidationActivity.class);
                    startActivity(intent);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailure(int requestId, Object body)
    {
        // Only a failed code check reacts here: the field is cleared, and the countdown is
        // cancelled, run to its finish step by hand and dropped. A failed resend changes nothing.
        if(REQ_VERIFY_DYNAMIC_CODE_VALUE == requestId){
            codeEdit.setText("");
            if(this.countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer.onFinish();
                countDownTimer = null;
            }
        }
    }

    @Override
    public final void onNetworkError(int requestId)
    {
        // Same handling as onFailure, applied when the code check cannot reach the network.
        if(REQ_VERIFY_DYNAMIC_CODE_VALUE == requestId){
            codeEdit.setText("");
            if(this.countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer.onFinish();
                countDownTimer = null;
            }
        }

    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field through codeEdit instead of using s, so the check follows the
            // widget's own text.
            if(TextUtils.isEmpty(codeEdit.getText())){
                commitButton.setEnabled(false);
            }else{
                commitButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public void onClickAntiFrequent(View v)  {
        // Each button shows the progress dialog first, then queues its request on the shared
        // executor.
        if(v == this.commitButton){
            StatTracker.trackEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(REQ_VERIFY_DYNAMIC_CODE_VALUE, false));
        }else if(sendCodeButton == v){
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(REQ_RESEND_DYNAMIC_CODE_VALUE, false));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getPageName()
    {
        // Page name; it matches the class name as a literal string.
        return "ApplyBankcardPhoneVerifyActivity";
    }
}
