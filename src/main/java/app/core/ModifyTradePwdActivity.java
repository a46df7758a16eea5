/*
 * Changes the trade password in three steps, shown one at a time: verify the phone with an SMS
 * code, enter the old and new passwords, then show the result. Clicks queue background requests on
 * the shared executor under codes 101 (code send), 102 (code check) and 103 (password change).
 * requestData builds each request from the form, and onSuccess moves between the step views. Two
 * text watchers keep the submit buttons disabled until their fields hold input. An SMS receiver
 * and a countdown timer are created when a code is sent and released in onDestroy.
 */
package app.core;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ModifyTradePwdActivity extends BaseActivity
{
    /**
     * Created on each successful code send and cleared when verification fails or the screen is
     * destroyed.
     */
    private CaptchaCountdownTimer countDownTimer;
    private Button getCodeButton;
    ZlEditText codeEdit;
    ZlEditText phoneEdit;
    private ImageView resultImage;
    private TextView modifyPasswordText;
    PasswordEditText newPasswordEdit;
    PasswordEditText newPasswordEditAgain;
    PasswordEditText oldPasswordEdit;
    private Button resultButton;
    private TextView resultDescriptionText;
    private TextView resultSubtitleText;
    Button passwordSubmitButton;
    private TextView resultText;
    /**
     * Registered at most once per activity, on the first successful code send, and unregistered in
     * onDestroy.
     */
    private SmsCodeReceiver smsReceiver;
    Button phoneSubmitButton;
    /**
     * Only one of the three step views is visible at a time; onCreate starts at step1 and
     * onSuccess switches between them.
     */
    private View step1View;
    private View step2View;
    private View step3View;

    /**
     * Clicks are matched by view identity against the four buttons registered in onCreate; any
     * other view is ignored.
     */
    @Override
    public void onClickAntiFrequent(View view)
    {
        if (view == this.passwordSubmitButton)
        {
            // Exactly six characters are required; a shorter entry shows the failure toast and
            // sends nothing.
            boolean lengthValid = this.newPasswordEdit.getPassword().length() == 6;
            if (!lengthValid)
            {
                String message = getString(R.string.trade_password_char_failed);
                if (message != null)
                    LinkedHashSetFactory.showToast(this.activity, message);
                return;
            }
            // Request 103 is queued only when both new entries match; otherwise a mismatch toast
            // is shown and the fields keep their contents.
            if (this.newPasswordEdit.getPassword().equals(this.newPasswordEditAgain.getPassword()))
            {
                showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(103, false));
                return;
            }
            LinkedHashSetFactory.showToast(this.activity, "两次密码不一致，请重新填写");
            return;
        }
        if (view == this.phoneSubmitButton)
        {
            // Request 102 sends the typed SMS code for verification; success reveals step2.
            showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(102, false));
            return;
        }
        if (view == this.resultButton)
        {
            // Closing the activity ends the flow, and onDestroy then releases the receiver and the
            // timer.
            finish();
            return;
        }
        if (view == this.getCodeButton)
        {
            // Request 101 fetches the scene data for the code send; its success starts the
            // countdown and the SMS listening.
            showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(101, false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_modify_trade_pwd);
        setTitle("修改交易密码");
        this.step1View = findViewById(R.id.step1);
        this.step2View = findViewById(R.id.step2);
        this.step3View = findViewById(R.id.step3);
        this.phoneEdit = ((ZlEditText)findViewById(R.id.phoneNoEdit));
        this.getCodeButton = ((Button)findViewById(R.id.getIdentifyCodeBtn));
        this.codeEdit = ((ZlEditText)findViewById(R.id.identifyCodeEdit));
        this.phoneSubmitButton = ((Button)findViewById(R.id.phoneInfoSubmitBtn));
        // The group lengths 3, 4 and 4 add up to the length limit of 11.
        this.phoneEdit.setFormatPattern(11, new int[] { 3, 4, 4 });
        this.getCodeButton.setOnClickListener(this);
        this.phoneSubmitButton.setOnClickListener(this);
        // Both submit buttons start disabled, and their watchers enable them once the required
        // fields are filled.
        this.phoneSubmitButton.setEnabled(false);
        // One watcher instance serves both fields because it re-checks both on any change.
        PhoneCodeWatcher phoneCodeWatcher = new PhoneCodeWatcher(this);
        this.phoneEdit.input.addTextChangedListener(phoneCodeWatcher);
        this.codeEdit.input.addTextChangedListener(phoneCodeWatcher);
        this.modifyPasswordText = ((TextView)findViewById(R.id.modifyPasswordText));
        this.oldPasswordEdit = ((PasswordEditText)findViewById(R.id.oldPasswordEdit));
        this.newPasswordEdit = ((PasswordEditText)findViewById(R.id.newPasswordEdit));
        this.newPasswordEditAgain = ((PasswordEditText)findViewById(R.id.newPasswordEditAgain));
        this.passwordSubmitButton = ((Button)findViewById(R.id.passwordSubmitBtn));
        this.passwordSubmitButton.setEnabled(false);
        this.newPasswordEdit.setKeyBoardType(1);
        this.newPasswordEditAgain.setKeyBoardType(1);
        this.newPasswordEdit.setMaxLength(6);
        this.newPasswordEditAgain.setMaxLength(6);
        this.oldPasswordEdit.setMaxLength(16);
        this.modifyPasswordText.setText("请设置您新的交易密码");
        this.oldPasswordEdit.setHint("请输入旧交易密码");
        this.newPasswordEdit.setHint("请输入新密码，6位数字组合");
        this.newPasswordEditAgain.setHint("请再次输入新密码");
        PasswordFormWatcher passwordFormWatcher = new PasswordFormWatcher(this);
        this.oldPasswordEdit.addTextChangedListener(passwordFormWatcher);
        this.newPasswordEdit.addTextChangedListener(passwordFormWatcher);
        this.newPasswordEditAgain.addTextChangedListener(passwordFormWatcher);
        this.passwordSubmitButton.setOnClickListener(this);
        this.resultText = ((TextView)findViewById(R.id.resultText));
        this.resultImage = ((ImageView)findViewById(R.id.resultImage));
        this.resultDescriptionText = ((TextView)findViewById(R.id.resultDescriptionText));
        this.resultButton = ((Button)findViewById(R.id.resultBtn));
        this.resultSubtitleText = ((TextView)findViewById(R.id.resultDescriptionText1));
        this.resultSubtitleText.setText("修改成功");
        this.resultDescriptionText.setText("恭喜您修改交易密码成功，请妥善保管！");
        this.resultText.setText("恭喜您修改交易密码成功！");
        this.resultButton.setOnClickListener(this);
        this.step1View.setVisibility(View.VISIBLE);
        this.step2View.setVisibility(View.GONE);
        this.step3View.setVisibility(View.GONE);
        // With a logged-in user, the phone field is prefilled with the masked user name and
        // locked, so only the SMS code still has to be typed before submit enables.
        LoginUserBean loginUser = UserSession.getInstance().loginUser;
        if (loginUser != null)
        {
            this.phoneEdit.setText(CryptoUtil.maskMiddle(loginUser.getUserName()));
            this.phoneEdit.setEditable(false);
        }
    }

    /**
     * Builds the server call for each request code queued in onClickAntiFrequent; any other code
     * yields an empty map.
     */
    @Override
    protected final HashMap<String, Object> requestData(int requestCode)
            throws Exception
    {
        switch (requestCode)
        {
            default:
                return new HashMap();
            case 101:
                return BankCardApi.getSceneData("106");

            case 102: // verify the SMS code
                return BankCardApi.verifyCodeByType(this.codeEdit.getValue(), "updatePayPwd");

            case 103: // submit the new trade password
                return BankCardApi.changePayPassword(this.newPasswordEdit.getPassword(), this.oldPasswordEdit.getPassword());
        }
    }

    @Override
    public final void onSuccess(int requestCode, Object result)
    {
        // Each successful send restarts the countdown with a new timer, but the receiver is
        // created only once.
        if (requestCode == 101)
        {
            LinkedHashSetFactory.showResultToast(this.activity, 1, "发送成功");
            this.countDownTimer = new CaptchaCountdownTimer(this.getCodeButton);
            this.countDownTimer.start();
            if (this.smsReceiver == null)
            {
                this.smsReceiver = new SmsCodeReceiver();
                // The receiver holds the code input only through a weak reference, so it does not
                // keep that view alive.
                this.smsReceiver.targetEditText = new WeakReference(this.codeEdit.input);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(this.smsReceiver, filter);
            }
        }
        else
        {
            if (requestCode == 102)
            {
                // The code field is cleared before leaving step1.
                this.codeEdit.setText("");
                this.step2View.setVisibility(View.VISIBLE);
                this.step1View.setVisibility(View.GONE);
                this.step3View.setVisibility(View.GONE);
                return;
            }
            if (requestCode == 103)
            {
                // Reaching step3 shows the success texts set in onCreate.
                this.step3View.setVisibility(View.VISIBLE);
                this.step1View.setVisibility(View.GONE);
                this.step2View.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering only when a receiver exists matches the lazy registration in onSuccess,
        // because unregistering a receiver that was never registered throws.
        if (this.smsReceiver != null)
        {
            unregisterReceiver(this.smsReceiver);
            this.smsReceiver = null;
        }
        if (this.countDownTimer != null)
        {
            // cancel stops the ticks, and onFinish is then called directly so the timer's
            // finishing work still runs.
            this.countDownTimer.cancel();
            this.countDownTimer.onFinish();
            this.countDownTimer = null;
        }
    }

    @Override
    public final String getPageName()
    {
        return "SecurityModifyTradePwdActivity";
    }

    /**
     * Only a failed verification (102) is handled: the typed code is cleared, and any running
     * countdown is stopped and finished.
     */
    @Override
    public final void onFailure(int requestCode, Object result)
    {
        if (102 == requestCode)
        {
            this.codeEdit.setText("");
            if (this.countDownTimer != null)
            {
                this.countDownTimer.cancel();
                this.countDownTimer.onFinish();
                this.countDownTimer = null;
            }
        }
    }

    /**
     * Network errors on verification get the same clean-up as onFailure; other request codes are
     * ignored here.
     */
    @Override
    public final void onNetworkError(int requestCode)
    {
        if (102 == requestCode)
        {
            this.codeEdit.setText("");
            if (this.countDownTimer != null)
            {
                this.countDownTimer.cancel();
                this.countDownTimer.onFinish();
                this.countDownTimer = null;
            }
        }
    }

/**
 * Enables the phone-step submit button only while both the phone field and the code field hold a
 * value; it is attached to both inputs in onCreate.
 */
static final class PhoneCodeWatcher
        implements TextWatcher
{
    private ModifyTradePwdActivity activity;

    PhoneCodeWatcher(ModifyTradePwdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Neither field is checked for anything beyond being non-empty.
        if ((this.activity.phoneEdit.getValue().length() > 0) && (this.activity.codeEdit.getValue().length() > 0))
        {
            this.activity.phoneSubmitButton.setEnabled(true);
            return;
        }
        this.activity.phoneSubmitButton.setEnabled(false);
    }
}
}
