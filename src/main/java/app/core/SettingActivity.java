/*
 * Settings screen that registers itself as click listener on six rows and branches in
 * onClickAntiFrequent by comparing the clicked view with each stored row. Password, trade-password
 * and phone rows are gated on UserSession's passwordSet string. The bank-card row is additionally
 * gated on the user's application status. Blocked actions show a ConfirmDialog: type 1 carries
 * only a message, while type 2 carries confirm and cancel texts and a confirm listener that opens
 * SetPayPasswordActivity.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obverix.haoqidai.activity.myfinger.SettingFingerActivity;
import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {
    private View bankcardManagerLayout;
    private View modifyLoginPwdLayout;
    private View modifyPhoneLayout;
    private View modifyTradePwdLayout;
    private View resetTradePwdLayout;
    private LinearLayout fingerLayout;

    @Override
    protected final HashMap<String, Object> requestData(int action) throws Exception {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and dialog texts are escaped Unicode literals kept inline rather than read from
        // resources.
        setTitle("\u4e2a\u4eba\u8bbe\u7f6e");
        setContentView(R.layout.activity_setting);
        this.modifyLoginPwdLayout = findViewById(R.id.setting_modify_login_pwd_layout);
        this.modifyTradePwdLayout = findViewById(R.id.setting_modify_trade_pwd_layout);
        this.resetTradePwdLayout = findViewById(R.id.setting_reset_trade_pwd_layout);
        this.bankcardManagerLayout = findViewById(R.id.setting_bankcard_manager_layout);
        this.modifyPhoneLayout = findViewById(R.id.setting_modify_phone_layout);
        this.fingerLayout = (LinearLayout) findViewById(R.id.setting_finger_layout);
        this.modifyLoginPwdLayout.setOnClickListener(this);
        this.modifyTradePwdLayout.setOnClickListener(this);
        this.resetTradePwdLayout.setOnClickListener(this);
        this.bankcardManagerLayout.setOnClickListener(this);
        this.modifyPhoneLayout.setOnClickListener(this);
        // All six rows share this activity as their listener, so a newly added row needs both a
        // field and a branch in onClickAntiFrequent.
        this.fingerLayout.setOnClickListener(this);
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == this.modifyLoginPwdLayout) {
            // Changing the login password has no precondition and opens directly.
            startActivity(new Intent(this, ModifyLoginPwdActivity.class));
        } else if (v == this.modifyTradePwdLayout) {
            // passwordSet is compared as a string: "1" allows the action directly.
            if ("1".equals(UserSession.getInstance().passwordSet)) {
                startActivity(new Intent(this, ModifyTradePwdActivity.class));
            } else if ("".equals(UserSession.getInstance().passwordSet) || "null".equals(UserSession.getInstance().passwordSet)) {
                ConfirmDialog dialog = new ConfirmDialog(this, 1);
                dialog.message = "\u60a8\u8fd8\u672a\u5b8c\u6210\u4e2a\u4eba\u4fe1\u606f\uFF0C\u8bf7\u586b\u5199\u5b8c\u4e2a\u4eba\u4fe1\u606f\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uFF01";
                dialog.show();
            } else {
                // Any other passwordSet value, including a null reference, offers to set the trade
                // password first.
                ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
                confirmDialog.message = "\u60a8\u8fd8\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002\u4e3a\u4e86\u4fdd\u969c\u60a8\u7684\u6b63\u5e38\u4ea4\u6613\uFF0C\u8bf7\u7acb\u5373\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002";
                confirmDialog.confirmText = "\u7acb\u5373\u8bbe\u7f6e";
                final SettingActivity settingActivity = this;
                // On confirm the listener starts SetPayPasswordActivity from the captured activity
                // and then dismisses the dialog it was given. Cancel relies on ConfirmDialog's own
                // handling.
                confirmDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog dialog) {
                        Intent intent = new Intent(settingActivity, SetPayPasswordActivity.class);
                        settingActivity.startActivity(intent);
                        dialog.dismiss();
                    }
                };
                confirmDialog.cancelText = "\u6682\u4e0d\u8bbe\u7f6e";
                confirmDialog.show();
            }
        } else if (v == this.resetTradePwdLayout) {
            // Resetting the trade password follows the same three-way passwordSet check; only the
            // value "1" reaches ForgetPasswordActivity.
            if ("1".equals(UserSession.getInstance().passwordSet)) {
                startActivity(new Intent(this, ForgetPasswordActivity.class));
            } else if ("".equals(UserSession.getInstance().passwordSet) || "null".equals(UserSession.getInstance().passwordSet)) {
                ConfirmDialog dialog2 = new ConfirmDialog(this, 1);
                dialog2.message = "\u60a8\u8fd8\u672a\u5b8c\u6210\u4e2a\u4eba\u4fe1\u606f\uFF0C\u8bf7\u586b\u5199\u5b8c\u4e2a\u4eba\u4fe1\u606f\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uFF01";
                dialog2.show();
            } else {
                // Same set-trade-password prompt as the modify branch, built separately for this
                // row.
                ConfirmDialog confirmDialog2 = new ConfirmDialog(this, 2);
                confirmDialog2.message = "\u60a8\u8fd8\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002\u4e3a\u4e86\u4fdd\u969c\u60a8\u7684\u6b63\u5e38\u4ea4\u6613\uFF0C\u8bf7\u7acb\u5373\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002";
                confirmDialog2.confirmText = "\u7acb\u5373\u8bbe\u7f6e";
                final SettingActivity settingActivity2 = this;
                confirmDialog2.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog dialog) {
                        Intent intent2 = new Intent(settingActivity2, SetPayPasswordActivity.class);
                        settingActivity2.startActivity(intent2);
                        dialog.dismiss();
                    }
                };
                confirmDialog2.cancelText = "\u6682\u4e0d\u8bbe\u7f6e";
                confirmDialog2.show();
            }
        } else if (v == this.modifyPhoneLayout) {
            // Changing the phone number is gated the same way: "1" opens ModifyMobileActivity, ""
            // or "null" shows the incomplete-profile message, and anything else prompts to set the
            // trade password.
            if ("1".equals(UserSession.getInstance().passwordSet)) {
                startActivity(new Intent(this, ModifyMobileActivity.class));
            } else if ("".equals(UserSession.getInstance().passwordSet) || "null".equals(UserSession.getInstance().passwordSet)) {
                ConfirmDialog dialog3 = new ConfirmDialog(this, 1);
                dialog3.message = "\u60a8\u8fd8\u672a\u5b8c\u6210\u4e2a\u4eba\u4fe1\u606f\uFF0C\u8bf7\u586b\u5199\u5b8c\u4e2a\u4eba\u4fe1\u606f\u518d\u8fdb\u884c\u6b64\u64cd\u4f5c\uFF01";
                dialog3.show();
            } else {
                ConfirmDialog confirmDialog3 = new ConfirmDialog(this, 2);
                confirmDialog3.message = "\u60a8\u8fd8\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002\u4e3a\u4e86\u4fdd\u969c\u60a8\u7684\u6b63\u5e38\u4ea4\u6613\uFF0C\u8bf7\u7acb\u5373\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002";
                confirmDialog3.confirmText = "\u7acb\u5373\u8bbe\u7f6e";
                final SettingActivity settingActivity3 = this;
                confirmDialog3.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog dialog) {
                        Intent intent3 = new Intent(settingActivity3, SetPayPasswordActivity.class);
                        settingActivity3.startActivity(intent3);
                        dialog.dismiss();
                    }
                };
                confirmDialog3.cancelText = "\u6682\u4e0d\u8bbe\u7f6e";
                confirmDialog3.show();
            }
        } else if (v == this.bankcardManagerLayout) {
            boolean shouldContinue;
            ApplyInfo applyInfo = UserSession.getInstance().applyInfo;
            // The bank-card page requires an application record whose status code is exactly "PS"
            // or "AP". A missing record or any other code shows a message dialog and stops.
            if (applyInfo == null || !("PS".equals(applyInfo.getStatusCode()) || "AP".equals(applyInfo.getStatusCode()))) {
                shouldContinue = false;
                ConfirmDialog dialog4 = new ConfirmDialog(this, 1);
                dialog4.message = "\u60a8\u8fd8\u672a\u7533\u8bf7\u597d\u671f\u8d37\u989d\u5ea6\uFF0C \u6682\u4e0d\u80fd\u8fdb\u884c\u6b64\u64cd\u4f5c\uFF01";
                dialog4.show();
            } else {
                shouldContinue = true;
            }
            if (shouldContinue) {
                // Once the status passes, only "1" opens the bank-card page. Unlike the other rows
                // there is no incomplete-profile branch, so "" and "null" also get the
                // set-trade-password prompt.
                if ("1".equals(UserSession.getInstance().passwordSet)) {
                    startActivity(new Intent(this, BankCardActivity2.class));
                    // Returning here skips building the prompt dialog below.
                    return;
                }
                ConfirmDialog confirmDialog4 = new ConfirmDialog(this, 2);
                confirmDialog4.message = "\u60a8\u8fd8\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002\u4e3a\u4e86\u4fdd\u969c\u60a8\u7684\u6b63\u5e38\u4ea4\u6613\uFF0C\u8bf7\u7acb\u5373\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801\u3002";
                confirmDialog4.confirmText = "\u7acb\u5373\u8bbe\u7f6e";
                final SettingActivity settingActivity4 = this;
                confirmDialog4.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog dialog) {
                        Intent intent4 = new Intent(settingActivity4, SetPayPasswordActivity.class);
                        settingActivity4.startActivity(intent4);
                        dialog.dismiss();
                    }
                };
                confirmDialog4.cancelText = "\u6682\u4e0d\u8bbe\u7f6e";
                confirmDialog4.show();
            }
        } else if (v == this.fingerLayout) {
            // The fingerprint settings row opens without any session checks.
            startActivity(new Intent(this, SettingFingerActivity.class));
        }
    }

    @Override
    public final String getPageName() {
        return "SettingActivity";
    }
}
