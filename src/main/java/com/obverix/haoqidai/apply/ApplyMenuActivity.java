/*
 * Shows the apply-for-credit menu screen. onCreate inflates the layout, finds the work, contact,
 * personal and bank card rows with their status labels, the agreement checkbox and text, and the
 * apply button, then makes this activity the click listener of the rows, the button and the
 * agreement text. requestData returns a new empty parameter map for any request id, and
 * onClickAntiFrequent does nothing with the clicks it receives.
 */
package com.obverix.haoqidai.apply;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * 申请额度的首页入口，有4个子项，个人信息，工作信息，联系人信息，绑定银行卡。
 */
public class ApplyMenuActivity extends BaseNetActivity {
    /**
     * Each row view opens one section; the status TextView next to it is looked up in onCreate but
     * is not written anywhere in this class.
     */
    private View bankcardInfoLayout;
    private View contactInfoLayout;
    private View workInfoLayout;
    private View personallyInfoLayout;
    private Button applyButton;
    private TextView workInfoStatusText;
    private TextView contactInfoStatusText;
    private TextView personallyInfoStatusText;
    private TextView bankcardInfoStatusText;
    private CheckBox agreementCheckBox;
    private TextView applyAgreementText;

    @Override
    public void onClickAntiFrequent(View v) {
    }

    @Override
    protected final HashMap<String, Object> requestData(int id) {
        // Every id, including ones never used, falls to the default branch, so the caller always
        // gets a fresh non-null empty map.
        HashMap<String, Object> params = null;
        switch (id) {
            default:
                params = new HashMap<String, Object>();
                break;
        }
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first so its setup exists before the layout and title are
        // applied below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_menu);
        workInfoLayout = findViewById(R.id.workInfo);
        workInfoStatusText = (TextView) findViewById(R.id.workInfoStatus);
        contactInfoLayout = findViewById(R.id.contactInfo);
        contactInfoStatusText = (TextView) findViewById(R.id.contactInfoStatus);
        personallyInfoLayout = findViewById(R.id.personallyInfo);
        personallyInfoStatusText = (TextView) findViewById(R.id.personallyInfoStatus);
        bankcardInfoLayout = findViewById(R.id.bankcardInfo);
        bankcardInfoStatusText = (TextView) findViewById(R.id.bankcardInfoStatus);
        // The checkbox is only kept as a field; unlike the rows, the button and the agreement
        // text, it gets no click listener here.
        agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        applyAgreementText = (TextView) findViewById(R.id.applyAgreement);
        applyButton = (Button) findViewById(R.id.applyBtn);
        applyButton.setOnClickListener(this);
        workInfoLayout.setOnClickListener(this);
        contactInfoLayout.setOnClickListener(this);
        personallyInfoLayout.setOnClickListener(this);
        bankcardInfoLayout.setOnClickListener(this);
        applyAgreementText.setOnClickListener(this);
        // The title is set after setContentView so the inflated layout is already in place when it
        // is shown.
        setTitle("申请额度");
    }

}
