/*
 * Shows the credit-raising screen with three verification steps (company email, personal info,
 * Zhima credit), an agreement checkbox and a submit button. Every resume queues task 0 on
 * AppConfig's executor to fetch the three statuses. Tapping a step opens its verification screen.
 * Submitting needs a location stored in LocationHelper2: task 1 uploads its longitude and
 * latitude, then MainActivity is brought back to the front. Tapping the contract text fetches
 * agreements through task 2 only while the list is empty, then shows the second one. requestData
 * maps each task id to a BankCardApi call, and onSuccess handles the result for the same id.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Shows three verification steps, each with a tag that appears once its status is nonzero.
 * Submitting uploads the device location as task 1, then returns to MainActivity.
 */
public class AccountUpgradeActivity extends BaseActivity {

    /**
     * Filled by task 2 and kept for later taps, so the contract text triggers a request only while
     * this list is empty.
     */
    private ArrayList<Agreement> agreements = new ArrayList<Agreement>();
    private LinearLayout titleLeftArea;
    private LinearLayout titleRightArea;

    private LinearLayout companyLayout;
    private LinearLayout personalInfoLayout;
    private LinearLayout zhimaCreditsLayout;
    private LinearLayout agreementLayout;
    private TextView companyTagText;
    private TextView personalInfoTagText;
    private TextView zhimaCreditsTagText;
    private TextView applyingContractText;
    private CheckBox agreeCheckBox;

    /**
     * Enabled only while agreeCheckBox is checked; onCreate sets it once and the checkbox listener
     * keeps it in step afterwards.
     */
    Button submitButton;

    /**
     * These stay 0 until task 0 succeeds, so a tap on the company step before then opens the email
     * validation screen.
     */
    private int authEmailStatus;
    private int fixUserInfoStatus;
    private int zmAuthStatus;

    /**
     * Holds the location read at creation or on submit; it is null when LocationHelper2 had none
     * at that moment.
     */
    private LocationInfo location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_upgrade_main);

        titleBar.setTitle("攒信用刷额度");
        titleLeftArea = (LinearLayout) titleBar.findViewById(R.id.titleLeftArea);
        titleRightArea = (LinearLayout) titleBar.findViewById(R.id.titleRightArea);
        TextView titleRightText = (TextView) titleBar.findViewById(R.id.titleRightText);
        // The right title area works as a leave button that finishes the activity, but it is set
        // invisible further down and stays invisible in every path here.
        titleRightText.setText("离开");
        titleRightArea.setOnClickListener(this);

        companyLayout = (LinearLayout) findViewById(R.id.account_upgrade_main_company_validation_layout);
        personalInfoLayout = (LinearLayout) findViewById(R.id.account_upgrade_main_personalInfo_validation_layout);
        zhimaCreditsLayout = (LinearLayout) findViewById(R.id.account_upgrade_main_zhimaCredits_validation_layout);
        agreementLayout = (LinearLayout) findViewById(R.id.account_upgrade_main_agreementCheck_layout);
        companyTagText = (TextView) findViewById(R.id.account_upgrade_main_company_validation_tag_text);
        personalInfoTagText = (TextView) findViewById(R.id.account_upgrade_main_personalInfo__validation_tag_text);
        zhimaCreditsTagText = (TextView) findViewById(R.id.account_upgrade_main_zhimaCredits_validation_tag_text);
        applyingContractText = (TextView) findViewById(R.id.account_upgrade_main_applying_contract_text);
        agreeCheckBox = (CheckBox) findViewById(R.id.account_upgrade_main_checkbox_agree_contract_checkbox);
        submitButton = (Button) findViewById(R.id.account_upgrade_main_submit_button);
        submitButton.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        personalInfoLayout.setOnClickListener(this);
        zhimaCreditsLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        applyingContractText.setOnClickListener(this);
        // Keeps the submit button's enabled state equal to the checkbox; a tap on agreementLayout
        // toggles the box and so also passes through here.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // The listener fires only on changes, so the checkbox's starting state is applied once by
        // hand.
        if (agreeCheckBox.isChecked()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }

        // Tags start hidden until task 0 reports the statuses.
        companyTagText.setVisibility(View.INVISIBLE);
        personalInfoTagText.setVisibility(View.INVISIBLE);
        zhimaCreditsTagText.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        titleRightArea.setVisibility(View.INVISIBLE);
        titleLeftArea.setVisibility(View.VISIBLE);

        // Uses LocationHelper2's stored location if it has one. Otherwise it asks LocationHelper
        // for a fix, delivered through ItemHolder, and location stays null for now.
        LocationInfo locationInfo = null;
        final LocationHelper2 helper = LocationHelper2.getInstance();
        if (helper.hasLocation()) {
            locationInfo = helper.location;
        } else {
            LocationHelper locationHelper = LocationHelper.getInstance();
            if (locationHelper != null) {
                locationHelper.requestLocation(new ItemHolder(helper));
            }
        }
        location = locationInfo;
        StatTracker.trackEvent(this, "apply_raiseLimit_goto", "申请-进入攒额度");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only at creation, so the tags refresh when the user returns
        // from a verification screen.
        super.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(0, false));
    }

    @Override
    protected final HashMap<String, Object> requestData(int taskId) throws Exception {
        HashMap<String, Object> result = null;
        switch (taskId) {
            case 0:
                result = BankCardApi.getAuthStatus();
                break;
            case 1:
                // Task 1 is queued only after LocationHelper2 reports a location, so getLocation
                // is expected to be non-null here; the coordinates are sent as decimal strings
                // built by concatenation.
                LocationInfo locationInfo = LocationHelper2.getInstance().getLocation();
                result = BankCardApi.uploadLocation("" + locationInfo.longitude, "" + locationInfo.latitude);
                break;
            case 2:
                result = BankCardApi.getAgreements("2");
                break;
        }
        return result;
    }

    @Override
    public final void onSuccess(int taskId, Object result) {
        switch (taskId) {
            case 0:
                // The map must hold zmAuth, fixUserInfo and authEmail as Integer values; a missing
                // key fails when it is unboxed to int.
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                zmAuthStatus = (Integer) map.get("zmAuth");
                fixUserInfoStatus = (Integer) map.get("fixUserInfo");
                authEmailStatus = (Integer) map.get("authEmail");
                // Any nonzero status shows its tag; for example, authEmail 2 shows the company tag
                // just as 1 does.
                if (authEmailStatus == 0) {
                    companyTagText.setVisibility(View.INVISIBLE);
                } else {
                    companyTagText.setVisibility(View.VISIBLE);
                }
                if (fixUserInfoStatus == 0) {
                    personalInfoTagText.setVisibility(View.INVISIBLE);
                } else {
                    personalInfoTagText.setVisibility(View.VISIBLE);
                }
                if (zmAuthStatus == 0) {
                    zhimaCreditsTagText.setVisibility(View.INVISIBLE);
                } else {
                    zhimaCreditsTagText.setVisibility(View.VISIBLE);
                }

                // When all three statuses are 1, the whole completed layout is set: every tag and
                // submit visible, leave area hidden, back area visible.
                if (1 == authEmailStatus && 1 == fixUserInfoStatus && 1 == zmAuthStatus) {
                    companyTagText.setVisibility(View.VISIBLE);
                    personalInfoTagText.setVisibility(View.VISIBLE);
                    zhimaCreditsTagText.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    titleRightArea.setVisibility(View.INVISIBLE);
                    titleLeftArea.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // Reached once the location upload has succeeded.
                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case 2:
                // Clearing first stops a repeated fetch from appending duplicates; openAgreement
                // then needs at least two entries.
                agreements.clear();
                agreements.addAll((Collection<? extends Agreement>) result);
                openAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {

        // Submit needs a location. When LocationHelper2 has none, a new fix is requested and the
        // stored state is checked again right away. If it is still missing, the location-disabled
        // dialog appears and nothing is uploaded, so the user must tap again after a fix arrives.
        if (submitButton == v) {
            boolean hasLocation = LocationHelper2.getInstance().hasLocation();
            if (!hasLocation) {
                final LocationHelper2 helper = LocationHelper2.getInstance();
                LocationHelper locationHelper = LocationHelper.getInstance();
                if (locationHelper != null) {
                    locationHelper.requestLocation(new ItemHolder(helper));
                }

                LocationInfo locationInfo = null;
                final LocationHelper2 helper2 = LocationHelper2.getInstance();
                if (helper2.hasLocation()) {
                    locationInfo = helper2.location;
                } else {
                    helper2.showLocationDisabledDialog(this);
                }
                location = locationInfo;
                if (location == null) {
                    return;
                }
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(1, false));
            } else {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(1, false));
            }
        } else if (companyLayout == v) {
            // Status 0 opens email validation and 1 opens the verified page; any other value does
            // nothing.
            if (authEmailStatus == 0) {
                Intent intent = new Intent(this, AccountUpgradeCompanyEmailValidationActivity.class);
                startActivity(intent);
            } else {
                if (1 == authEmailStatus) {
                Intent intent = new Intent(this, CompanyVerifiedActivity.class);
                startActivity(intent);
                }
            }

        } else if (personalInfoLayout == v) {
            Intent intent = new Intent(this, AccountUpgradePersonalInfoActivity.class);
            startActivity(intent);
        } else if (zhimaCreditsLayout == v) {
            Intent intent = new Intent(this, ZhimaCreditAuthActivity.class);
            startActivity(intent);
        } else if (titleRightArea == v) {
            finish();
        } else if (v == applyingContractText) {
            // Agreements are fetched only while none are held; after that the stored list is
            // reused.
            if (agreements.size() > 0) {
                openAgreement();
            } else {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(2, false));
            }
        } else if (v == agreementLayout && v != applyingContractText) {
            // Changing the box here also runs its listener, which updates the submit button.
            if (agreeCheckBox.isChecked()) {
                agreeCheckBox.setChecked(false);
            } else {
                agreeCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Opens the second agreement (index 1) in WebViewActivity, passing its link through
     * ApiUrls.resolveWebUrl. The list must hold at least two entries, or get throws
     * IndexOutOfBoundsException.
     */
    private void openAgreement() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", agreements.get(1).getProtocolName());
        String url = agreements.get(1).getProtocolLink();
        intent.putExtra("url", ApiUrls.resolveWebUrl(url));
        this.startActivity(intent);
    }


    @Override
    public final String getPageName() {
        return "AccountUpgradeMainActivity";
    }
}
