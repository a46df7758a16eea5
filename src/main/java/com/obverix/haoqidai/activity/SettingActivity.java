/*
 * Shows the security settings screen and sends each tapped row to its own activity. onCreate binds
 * seven views and registers the activity itself as their click listener. Taps arrive in
 * onClickAntiFrequent, which matches the view by reference and starts the matching screen. Bank
 * card management and auto-repayment settings go through checkLoanApplied first. It reads the
 * session's ApplyInfo and shows a message dialog instead of navigating when no credit application
 * is in an accepted state.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.activity.myfinger.SettingFingerActivity;
import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import shared.MessageDialog;
import shared.UserSession;

/**
 * 安全设置界面
 */
public class SettingActivity extends BaseNetActivity {
    private View modifyLoginPwdBtn;
    private View modifyTradePwdBtn;
    private View resetTradePwdBtn;
    private View bankcardManagerBtn;
    private View autoRepaymentSettingBtn;
    private View modifyPhoneBtn;
    private LinearLayout fingerLayout;
    /**
     * This screen builds no request, so the method returns null.
     */
    @Override
    public final HashMap<String, Object> requestData(
            int requestCode) {
        return null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle("个人设置");
        // setTitle writes to the base title bar and records a tracking event. The layout is placed
        // inside the base content area, so the lookups below search it first.
        setContentView(R.layout.activity_setting);

        modifyLoginPwdBtn = findViewById(R.id.modifyLoginPwdBtn);
        modifyTradePwdBtn = findViewById(R.id.modifyTradePwdBtn);
        resetTradePwdBtn = findViewById(R.id.resetTradePwdBtn);
        bankcardManagerBtn = findViewById(R.id.bankcardManagerBtn);
        autoRepaymentSettingBtn = findViewById(R.id.autoRepaymentSettingBtn);
        modifyPhoneBtn = findViewById(R.id.modifyPhoneBtn);
        fingerLayout= (LinearLayout) findViewById(R.id.setting_finger_layout);
// 设置点击监听事件
        modifyLoginPwdBtn.setOnClickListener(this);
        modifyTradePwdBtn.setOnClickListener(this);
        resetTradePwdBtn.setOnClickListener(this);
        bankcardManagerBtn.setOnClickListener(this);
        autoRepaymentSettingBtn.setOnClickListener(this);
        modifyPhoneBtn.setOnClickListener(this);
        fingerLayout.setOnClickListener(this);
    }

    @Override
    public void onClickAntiFrequent(View view) {
        // Views are compared by reference. A view that matches no branch falls through and nothing
        // happens.
        if (view == modifyLoginPwdBtn) {
// 修改登录密码
            startActivity(new Intent(SettingActivity.this,
                    SecurityModifyLoginPwdActivity.class));
        } else if (view == modifyTradePwdBtn) {
// 修改交易密码
            startActivity(new Intent(SettingActivity.this,
                    SecurityModifyTradePwdActivity.class));
        } else if (view == resetTradePwdBtn) {
// 重置交易密码
            startActivity(new Intent(SettingActivity.this,
                    SecurityResetTradePwdActivity.class));
        } else if (view == modifyPhoneBtn) {
// 修改手机
            startActivity(new Intent(SettingActivity.this,
                    SecurityModifyMobileActivity.class));
        } else if (view == bankcardManagerBtn) {
            // On false the notice dialog has already been shown by checkLoanApplied, so the method
            // only returns without navigating.
            if (checkLoanApplied() == false) {
                return;
            }
// 银行卡管理
            startActivity(new Intent(SettingActivity.this,
                    BankcardListActivity.class));
        } else if (view == autoRepaymentSettingBtn) {
            if (checkLoanApplied() == false) {
                return;
            }
// 自动还款设置
            startActivity(new Intent(SettingActivity.this,
                    AutoRepaymentSettingActivity.class));
        }else if (view==fingerLayout){
            startActivity(new Intent(SettingActivity.this, SettingFingerActivity.class));
        }
    }

    /**
     * Returns true only when the session's ApplyInfo exists and its status code is exactly "PS" or
     * "AP". For example, status "AP" gives true. A null ApplyInfo, a null status or any other code
     * shows the notice and gives false.
     */
    private boolean checkLoanApplied() {
// 检查是否已申请额度，尚未申请弹出提示
        ApplyInfo applyInfo = UserSession.getInstance().applyInfo;
        if (applyInfo != null
                && ("PS".equals(applyInfo.getStatusCode()) || "AP"
                .equals(applyInfo.getStatusCode()))) {
            return true;
        } else {
            // The dialog is attached to this activity and shown before returning false. Callers
            // must stop on false.
            final MessageDialog dialog = new MessageDialog(this, 1);
            dialog.message = "您还未申请示例贷额度， 暂不能进行此操作！";
            dialog.show();
            return false;
        }
    }
}
