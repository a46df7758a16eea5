/*
 * Shows the registration-success screen. Its only way forward is the button, which logs an event,
 * opens CompanyInfoActivity and closes this screen. The session cache is cleared as soon as the
 * screen is created.
 */
package com.obverix.haoqidai.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obverix.haoqidai.activity.base.BaseActivity;
import com.obverix.hqdapp.R;

import support.EventTracker;
import support.SessionManager;

public class RegisterResultActivity extends BaseActivity {

    Button resultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftAreaValid(false);
        setTitle(R.string.register_success_title);
        setContentView(R.layout.activity_register_result);
        resultButton = (Button) findViewById(R.id.register_result_button);
        resultButton.setOnClickListener(this);
        SessionManager.getInstance().clearCache();
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == resultButton) {
            EventTracker.trackEvent(this, "register_apply", "注册成功的申请按钮");
            Intent intent = new Intent();
            intent.setClass(this, CompanyInfoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on ACTION_DOWN, so this screen cannot be left by going back. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
