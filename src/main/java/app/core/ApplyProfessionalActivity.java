/*
 * Collects employer details: company name, area, address, email, size, industry, job, monthly
 * income and an optional company phone. onCreate wires the views, starts a location request and
 * queues request 100 to prefill the form; requestData builds each numbered request and onSuccess
 * handles its result. Submitting runs local checks, then sends request 101 directly when the email
 * is unchanged, or request 102 first; a new email then goes through the verification dialog (103
 * sends a code, 104 checks it) before 101. Typing a company name schedules search 107 through
 * searchHandler, and package-private fields are shared with the helper listener classes.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CompanyBean;
import com.obverix.haoqidai.doman.ProfessionalInfo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyProfessionalActivity extends BaseActivity
{
    /**
     * Package-private views and state below are read and written by the helper listener classes as
     * well as by this activity.
     */
    ZlEditText companyEmailEdit;
    ZlEditText companyNameEdit;
    TextView areaText;
    ZlEditText detailAddressEdit;
    private TextView sizeText;
    private TextView industryText;
    /**
     * industry and industryCategory hold the values sent with request 101; they come from the
     * prefill or from the industry picker's result, not from the text view.
     */
    private String industry = "";
    private String industryCategory = "";
    private TextView jobText;
    private TextView incomeText;
    private TextView optionalInfoText;
    private LinearLayout companyTelLayout;
    private TextView companyTelText;
    private Button commitButton;
    private TextView openLbsText;
    /**
     * Picker dialog for size, job and income, kept so that a second open and onDestroy can dismiss
     * it.
     */
    private BankCardPickerDialog optionDialog;
    private CaptchaCountdownTimer countdownTimer;
    private MessageDialog2 confirmDialog;
    /**
     * Set when request 102 opens the verification dialog, and cleared after request 104 succeeds.
     */
    CheckEmailDialog emailVerifyDialog;
    /**
     * Code typed into the verification dialog; VerifyCodeConfirmListener sets it just before
     * request 104 reads it.
     */
    String verifyCode = "";
    ListPopupWindow companyNamePopup = null;
    ListPopupWindow emailSuffixPopup = null;
    /**
     * Last location read from LocationHelper2; isLocationValid judges it.
     */
    LocationInfo location;
    /**
     * Cleared by CompanyNameClickListener so that setting a picked name skips one search;
     * CompanyNameWatcher sets it back.
     */
    boolean suggestEnabled = true;
    EmailSuffixAdapter emailSuffixAdapter = null;
    // 原邮箱
    private String originalEmail = "";
    private LinearLayout lbsLayout;
    private ZlEditText companyTelEdit;
    private View companyEmailLayout;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("职业信息");
        setContentView(R.layout.activity_apply_professional);

        companyEmailLayout = findViewById(R.id.apply_professional_company_email_layout);
        companyEmailEdit = (ZlEditText) findViewById(R.id.apply_professional_company_email_edit);
        companyNameEdit = (ZlEditText) findViewById(R.id.apply_professional_company_name_edit);
        areaText = (TextView) findViewById(R.id.apply_professional_company_area_text);
        detailAddressEdit = (ZlEditText) findViewById(R.id.apply_professional_company_detail_address_edit);
        sizeText = (TextView) findViewById(R.id.apply_professional_company_size_text);
        industryText = (TextView) findViewById(R.id.apply_professional_industry_text);
        jobText = (TextView) findViewById(R.id.apply_professional_job_text);
        incomeText = (TextView) findViewById(R.id.apply_professional_monthly_income_text);
        optionalInfoText = (TextView) findViewById(R.id.apply_professional_optional_info_text);
        companyTelLayout = (LinearLayout) findViewById(R.id.apply_professional_company_tel_layout);
        companyTelText = (TextView) findViewById(R.id.apply_professional_company_tel_text);
        commitButton = (Button) findViewById(R.id.apply_professional_commit_button);
        openLbsText = (TextView) findViewById(R.id.apply_professional_open_lbs_text);
        lbsLayout = (LinearLayout) findViewById(R.id.apply_professional_open_lbs_layout);
        companyTelEdit = (ZlEditText) findViewById(R.id.apply_professional_company_tel_edit);

        // Disabled until inputWatcher sees all eight required fields filled; the phone row starts
        // hidden behind the optional-info toggle.
        commitButton.setEnabled(false);
        companyTelLayout.setVisibility(View.GONE);

        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter();
        maxLengthInputFilter.maxLength = 20;
        companyTelEdit.setFilters(new InputFilter[]{maxLengthInputFilter});

        // Every required field shares inputWatcher, so each edit re-checks the commit button; the
        // phone field is not watched, being optional.
        companyNameEdit.editText.addTextChangedListener(inputWatcher);
        areaText.addTextChangedListener(inputWatcher);
        detailAddressEdit.editText.addTextChangedListener(inputWatcher);
        sizeText.addTextChangedListener(inputWatcher);
        industryText.addTextChangedListener(inputWatcher);
        jobText.addTextChangedListener(inputWatcher);
        incomeText.addTextChangedListener(inputWatcher);
        companyEmailEdit.editText.addTextChangedListener(inputWatcher);


        commitButton.setOnClickListener(this);
        openLbsText.setOnClickListener(this);
        areaText.setOnClickListener(this);
        sizeText.setOnClickListener(this);
        industryText.setOnClickListener(this);
        jobText.setOnClickListener(this);
        incomeText.setOnClickListener(this);
        optionalInfoText.setOnClickListener(this);

        // 开始定位
        LocationHelper2 locationHelper = LocationHelper2.getInstance();
        // ItemHolder wraps the LocationHelper2 instance that is passed to the request; the
        // location is read back from LocationHelper2 later.
        LocationHelper locator = LocationHelper.getInstance();
        // With no locator instance, no location request is started here.
        if (locator != null)
        {
            locator.requestLocation(new ItemHolder(locationHelper));
        }

        // Registered after inputWatcher, so the name field has two watchers: one for the commit
        // button and one that schedules the company search.
        companyNameEdit.editText.addTextChangedListener(new CompanyNameWatcher(this));

        companyEmailEdit.editText.addTextChangedListener(new CompanyEmailWatcher(this));

        // Focusing the detail address field re-reads the location and may request a new one.
        detailAddressEdit.setExtFocusListener(new LocationFocusListener(this));

        // Request 100 fetches any saved job information; its ProfessionalInfo result prefills the
        // form in onSuccess.
        super.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(100, false));

        // 标记允许获取定位
        SharedPreferences preferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // The flag is written once, and only while it is false; commit() writes synchronously.
        if (!preferences.getBoolean("can_get_lbs", false))
        {
            preferences.edit().putBoolean("can_get_lbs", true).commit();
        }

        StatTracker.trackEvent(this, "apply_companyInfo", "申请-进入职业信息");
    }

    /**
     * Builds the request for one index: 100 fetches saved info, 101 submits company info, 102
     * checks the email, 103 sends an email code, 104 verifies the code, 107 searches companies.
     * Any other index returns an empty map.
     */
    @Override
    protected final HashMap<String, Object> requestData(int apiIndex) throws Exception
    {
        HashMap<String, Object> map = new HashMap<String, Object>();

        if (100 == apiIndex)
        {
            map = BankCardApi.fetchProfessionalInfo();
        }
        else if (101 == apiIndex)
        {
            // 提交公司信息
            StatTracker.trackEvent(this, "apply_companyInfo_submit", "申请-提交职业信息");

            // Refreshes the shared location field at submit time.
            location = LocationHelper2.getInstance().getLocation();

            // An empty area tag falls back to a fixed area id; the tag is normally set by the
            // prefill, the area picker or a picked company.
            String areaId = TextUtils.isEmpty((String) areaText.getTag()) ? "440300" : (String) areaText.getTag();

            // The optional phone is sent as an empty string when blank.
            String telStr = TextUtils.isEmpty(companyTelEdit.getInputText()) ? "" : companyTelEdit.getInputText();
            map = BankCardApi.submitCompanyInfo(companyNameEdit.getInputText(), areaId, detailAddressEdit
                    .getInputText(), companyEmailEdit.getValue(), sizeText.getText().toString(), jobText.getText().toString(),
                    incomeText.getText().toString(), telStr, industry, industryCategory);
        }
        else if (102 == apiIndex)
        {
            // 检验邮箱合法性
            map = BankCardApi.checkEmailAvailable(companyEmailEdit.getValue());
        }
        else if (103 == apiIndex)
        {
            return BankCardApi.submitEmail(companyEmailEdit.getValue());
        }
        else if (104 == apiIndex)
        {
            StatTracker.trackEvent(this, "apply_comppanyInfo_emailCheck", "申请-职业信息-验证公司邮箱");

            // verifyCode must already be set by VerifyCodeConfirmListener; the company name and
            // email are sent with it.
            return BankCardApi.verifyCompanyEmail(verifyCode, companyNameEdit.getValue(), companyEmailEdit.getValue());
        }
        else if (107 == apiIndex)
        {
            return BankCardApi.searchCompany(companyNameEdit.getInputText());
        }

        return map;
    }

    /**
     * Each case casts result to the type its request returns: ProfessionalInfo for 100, a JSON
     * string for 101, Boolean for 102 and a CompanyBean list for 107.
     */
    @Override
    protected final void onSuccess(int apiIndex, Object result)
    {
        switch (apiIndex)
        {
            case 100:
            {
                // A null result leaves the form empty.
                if (result == null) return;
                ProfessionalInfo professionalInfo = (ProfessionalInfo) result;
                String companyName = professionalInfo.getCompanyName();
                String areaId = professionalInfo.getAreaId();
                String province = professionalInfo.getProvince();
                String city = professionalInfo.getCity();
                String area = professionalInfo.getArea();
                String companyAddress = professionalInfo.getCompanyAddress();
                String companyEmail = professionalInfo.getCompanyEmail();
                String companySize = professionalInfo.getCompanySize();
                String strIndustry = professionalInfo.getIndustry();
                String strIndustryCategory = professionalInfo.getIndustryCategory();
                String position = professionalInfo.getPosition();
                String income = professionalInfo.getWageIncome();
                // originalEmail is what the submit step compares against to decide whether the
                // email needs verifying; it stays empty when the server has none.
                if (TextUtils.isEmpty(professionalInfo.getCompanyEmail()))
                {
                    this.originalEmail = "";
                }
                else
                {
                    this.originalEmail = professionalInfo.getCompanyEmail();
                }
                String companyTel = professionalInfo.getCompanyTel();


                StringBuilder areaBuilder = new StringBuilder();
                // Missing levels and the literal text "null" are skipped, so for province A, city
                // "null" and area C the text is AC.
                areaBuilder.append( TextUtils.isEmpty(province)  || "null".equals(province) ? "" : province)
                            .append(TextUtils.isEmpty(city) || "null".equals(city) ? "" : city)
                            .append(TextUtils.isEmpty(area) || "null".equals(area) ? "" : area);

                if (!TextUtils.isEmpty(areaBuilder))
                    areaText.setText(areaBuilder);

                // The area id is stored even when empty; requestData 101 then falls back to its
                // fixed id.
                areaText.setTag(areaId);

                // Each field is filled only when the server value is non-empty and not the literal
                // string "null".
                if (!TextUtils.isEmpty(companyName) && !companyName.equals("null")) companyNameEdit.setText(companyName);
                if (!TextUtils.isEmpty(companyAddress) && !companyAddress.equals("null")) detailAddressEdit.setText(companyAddress);
                if (!TextUtils.isEmpty(companyEmail) && !companyEmail.equals("null")) companyEmailEdit.setText(companyEmail);
                if (!TextUtils.isEmpty(companySize) && !companySize.equals("null")) sizeText.setText(companySize);

                // industry is both shown and copied into the field sent on submit;
                // industryCategory has no view and is only stored.
                if (!TextUtils.isEmpty(strIndustry) && !strIndustry.equals("null"))
                {
                    industryText.setText(strIndustry);
                    industry = strIndustry;
                }
                if (!TextUtils.isEmpty(strIndustryCategory) && !strIndustryCategory.equals("null"))
                {
                    industryCategory = strIndustryCategory;
                }

                if (!TextUtils.isEmpty(position) && !position.equals("null")) jobText.setText(position);
                if (!TextUtils.isEmpty(income) && !income.equals("null")) incomeText.setText(income);
                if (!TextUtils.isEmpty(companyTel) && !companyTel.equals("null")) companyTelEdit.setText(companyTel);
            }
            break;

            case 101:
                try
                {
                    // An "infoFull" of "1" asks the user to confirm through the dialog; any other
                    // value, including a missing key, goes straight to the main application
                    // screen.
                    JSONObject jsonObject = new JSONObject((String) result);
                    String infoFull = jsonObject.optString("infoFull");
                    if ("1".equals(infoFull))
                    {
                        // 信息已填写完整，提示确认是否提交

                        if (destroyed) break;
                        confirmDialog = new MessageDialog2(this, 2);
                        confirmDialog.title = "温馨提示";
                        confirmDialog.message = "申请基本信息已填写完毕，请确认是否提交？";
                        confirmDialog.confirmText = "是";
                        confirmDialog.confirmListener = new AcceptListener(this);
                        confirmDialog.cancelText = "否";
                        confirmDialog.cancelListener = new DeclineListener(this);
                        confirmDialog.show();
                    }
                    else
                    {
                        // 跳转到申请主页面
                        startActivity(new Intent(this, ApplyMainActivity.class));
                        finish();
                    }
                }
                catch (JSONException e)
                {
                    // An unparsable result only logs the stack trace; the screen stays open.
                    e.printStackTrace();
                }
                break;

            case 102:
                Boolean available = (Boolean) result;
                // A true result opens the code dialog for the email; false submits with request
                // 101 without verification.
                if (available)
                {
                    emailVerifyDialog = new CheckEmailDialog(this, "邮箱验证");
                    emailVerifyDialog.email = companyEmailEdit.getValue();
                    emailVerifyDialog.positiveListener = new VerifyCodeConfirmListener(this);
                    emailVerifyDialog.negativeListener = new VerifyCodeResendListener(this);
                    emailVerifyDialog.show();
                }
                else
                {
                    AppConfig.getInstance().executor.execute(new TaskRequest(101, true));
                }
                break;

            case 103:
                if (emailVerifyDialog != null)
                {
                    // The countdown runs on the dialog's verify button; without an open dialog
                    // only the toast shows.
                    countdownTimer = new CaptchaCountdownTimer(emailVerifyDialog.verifyButton);
                    countdownTimer.start();
                }
                LinkedHashSetFactory.showToast(activity, "邮箱验证码已经发送到您公司邮箱上，请及时输入验证");
                break;

            case 104:
                if (emailVerifyDialog != null)
                {
                    // The code passed, so the dialog is closed and the form is submitted with 101.
                    emailVerifyDialog.dismiss();
                    emailVerifyDialog = null;
                }
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
                break;

            case 107:
                ArrayList<CompanyBean> companys = (ArrayList<CompanyBean>) result;
                // The search result may arrive after the screen is gone, and then no popup is
                // built.
                if (destroyed) break;
                if (companys.size() > 0)
                {
                    // 显示弹出列表,首先要判断弹出列表是否已经显示
                    if (companyNamePopup != null && companyNamePopup.isShowing())
                        companyNamePopup.dismiss();

                    // A new popup is built for each result rather than updating the old one; the
                    // click listener gets the same list as the adapter.
                    CompanyNameAdapter adapter = new CompanyNameAdapter(this, companys);
                    companyNamePopup = new ListPopupWindow(this);
                    companyNamePopup.setAdapter(adapter);
                    companyNamePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.company_select_popup_bg));
                    // Width is the screen width minus the content margin on both sides; height
                    // fits four rows of textview_min_height plus two corner radii, so 48 px rows
                    // and an 8 px radius give 208 px.
                    int width = getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.content_margin) * 2;
                    companyNamePopup.setWidth(width);
                    int height = getResources().getDimensionPixelSize(R.dimen.textview_min_height) * 4 + (getResources().getDimensionPixelSize(R.dimen.corn_radius) * 2);
                    companyNamePopup.setHeight(height);
                    companyNamePopup.setOnItemClickListener(new CompanyNameClickListener(this, companys));
                    companyNamePopup.setAnchorView(companyNameEdit.editText);
                    companyNamePopup.show();
                }
                else
                {
                    if (companyNamePopup != null && companyNamePopup.isShowing())
                        companyNamePopup.dismiss();
                }
                break;
        }
    }

    /**
     * Only request 104 has failure handling: the typed code is cleared and any running countdown
     * is stopped, its finish step is run by hand, and the timer is dropped so the next send
     * creates a new one. Other failures do nothing here.
     */
    @Override
    public final void onFailure(int apiIndex, Object result)
    {
        if (apiIndex == 104)
        {
            if (emailVerifyDialog != null)
            {
                emailVerifyDialog.verifyingView.setText("");
                if (countdownTimer != null)
                {
                    countdownTimer.cancel();
                    countdownTimer.onFinish();
                    countdownTimer = null;
                }
            }
        }
    }

    /**
     * Same reset as onFailure, for a network error on request 104.
     */
    @Override
    public final void onNetworkError(int apiIndex)
    {
        if (apiIndex == 104)
        {
            if (emailVerifyDialog != null)
            {
                emailVerifyDialog.verifyingView.setText("");
                if (countdownTimer != null)
                {
                    countdownTimer.cancel();
                    countdownTimer.onFinish();
                    countdownTimer = null;
                }
            }
        }
    }

    /**
     * Routes clicks from the views registered in onCreate, compared by identity.
     */
    @Override
    public void onClickAntiFrequent(View v)
    {
        // Checks run in order, and the first failure shows its toast and stops; the button itself
        // stays disabled until all required fields are non-empty.
        if (v == commitButton)
        {
            // 公司名称
            if (TextUtils.isEmpty(companyNameEdit.getInputText()))
            {
                LinkedHashSetFactory.showToast(activity, "请填写正确的公司名称");
                return;
            }
            // 公司详细地址
            if (TextUtils.isEmpty(detailAddressEdit.getInputText()))
            {
                LinkedHashSetFactory.showToast(activity, "请填写正确的公司详细地址");
                return;
            }
            // 公司邮箱
            String[] split = companyEmailEdit.getInputText().split("@");
            if (!(2 == split.length && split[1].split("\\.").length >= 2))
            {
                LinkedHashSetFactory.showToast(activity, "邮箱格式错误，请重新输入");
                return;
            }

            // 获取定位信息,检验定位
            if (!isLocationValid())
            {
                LocationHelper2 locationHelper = LocationHelper2.getInstance();
                LocationHelper locator = LocationHelper.getInstance();
                if (locator != null)
                {
                    locator.requestLocation(new ItemHolder(locationHelper));
                }
                location = LocationHelper2.getInstance().getLocation();
                if (!isLocationValid())
                {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, 1);
                    confirmDialog.message = "无法定位您所在城市信息将影响贷款额度的审批，请您到系统设置打开手机定位服务，将好期贷应用“允许访问位置信息”设置为开通。";
                    confirmDialog.confirmText = "确定";
                    confirmDialog.confirmListener = new OpenSettingsListener(this);
                    confirmDialog.show();
                    return;
                }
            }

            // 邮箱未修改，直接提交
            if (originalEmail.equals(companyEmailEdit.getValue()))
            {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
            }
            else// 修改过邮箱，需要先校验邮箱
            {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(102, false));
            }

        }
        else if (v == openLbsText)
        {
            // 跳转到系统定位设置
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(i);
        }
        else if (v == areaText)
        {
            // The picker gets the cached address data file's path when the cache check passes,
            // otherwise null; AreaPickedListener writes the result into areaText.
            TextView areaTextView = areaText;
            AreaPicker areaPicker;
            DiskCache.getInstance();
            // 缓存根路径为空，拼接结果为 "null/cache"
            if (new ResourceCache(String.valueOf((Object) null) + "/cache").hasCachedFile(ApiUrls.addressDataUrl))
            {
                DiskCache.getInstance();
                String cachedPath = DiskCache.getCachedFilePath(ApiUrls.addressDataUrl);
                areaPicker = new AreaPicker(this, cachedPath);
            }
            else
            {
                areaPicker = new AreaPicker(this, null);
            }

            areaPicker.pickListener = new AreaPickedListener(this, areaTextView);
            areaPicker.show();
        }
        else if (v == sizeText)
        {
            ArrayList<String> options = new ArrayList<String>();
            options.add("10人以下");
            options.add("10-50人");
            options.add("50-100人");
            options.add("100-500人");
            options.add("500人以上");
            // The chosen label becomes both the visible text and the tag; requestData sends the
            // text.
            showOptions(sizeText, options);
        }
        else if (v == industryText)
        {
            Intent intent = new Intent(ApplyProfessionalActivity.this, ProfessionalIndustryActivity.class);
            // Request code 1 is matched in onActivityResult to read the chosen industry.
            startActivityForResult(intent, 1);
        }
        else if (v == jobText)
        {
            ArrayList<String> options = new ArrayList<String>();
            options.add("企业负责人");
            options.add("高级管理人员");
            options.add("中级管理人员");
            options.add("初级管理人员");
            options.add("一般职工");
            options.add("专业技术人员");
            options.add("临时工");
            options.add("其他");
            showOptions(jobText, options);
        }
        else if (v == incomeText)
        {
            ArrayList<String> options = new ArrayList<String>();
            options.add("3000元以下");
            options.add("3000-4500元");
            options.add("4500-6000元");
            options.add("6000-8000元");
            options.add("8000-10000元");
            options.add("10000-12000元");
            options.add("12000-20000元");
            options.add("20000元以上");
            showOptions(incomeText, options);
        }
        else if (v == optionalInfoText)
        {
            // Toggles the optional phone row and swaps the right-hand arrow, reusing the old
            // drawable's bounds so its size stays the same; the view must already have a
            // right-hand drawable.
            if (companyTelLayout.isShown())
            {
                Drawable downArrow = getResources().getDrawable(R.drawable.arrow_down);
                downArrow.setBounds(optionalInfoText.getCompoundDrawables()[2].getBounds());
                optionalInfoText.setCompoundDrawables(null, null, downArrow, null);
                companyTelLayout.setVisibility(View.GONE);
            }
            else
            {
                Drawable upArrow = getResources().getDrawable(R.drawable.arrow_up);
                upArrow.setBounds(optionalInfoText.getCompoundDrawables()[2].getBounds());
                optionalInfoText.setCompoundDrawables(null, null, upArrow, null);
                companyTelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Enables commit only when all eight required fields are non-empty; the optional company phone
     * is not part of the check. As a field initializer, it exists before onCreate registers it.
     */
    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (companyNameEdit.getInputText().length() > 0
                    && areaText.getText().length() > 0
                    && detailAddressEdit.getInputText().length() > 0
                    && companyEmailEdit.getInputText().length() > 0
                    && sizeText.getText().length() > 0
                    && industryText.getText().length() > 0
                    && jobText.getText().length() > 0
                    && incomeText.getText().length() > 0)
            {
                commitButton.setEnabled(true);
            }
            else
            {
                commitButton.setEnabled(false);
            }
        }
    };

    /**
     * Receives the delayed message 201 posted by CompanyNameWatcher and starts the company search.
     */
    @SuppressLint("HandlerLeak")
    SearchHandler searchHandler = new SearchHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the industry picker's result (request code 1, RESULT_OK, with data) updates
        // industry, industryCategory and the industry text.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                industry = data.getStringExtra("industry");
                industryCategory = data.getStringExtra("industryCategory");
                industryText.setText(industry);
            }
        }
    }

    /**
     * Shows a picker of fixed labels for one text view; any open picker is closed first so only
     * one is shown. An empty list shows a toast instead.
     */
    private void showOptions(final TextView view, final ArrayList<String> options)
    {
        if (optionDialog != null && optionDialog.isShowing())
            optionDialog.dismiss();
        if (options.size() == 0)
        {
            LinkedHashSetFactory.showToast(activity, "无法获取信息");
            return;
        }
        PickerAdapter adapter = new PickerAdapter(this)
        {
            @Override
            public final int getCount()
            {
                return options.size();
            }

            @Override
            protected final CharSequence getItemText(int positon)
            {
                return options.get(positon);
            }
        };
        optionDialog = new BankCardPickerDialog(this, adapter, new BankCardPickerDialog.BankPickListener()
        {

            @Override
            public final void onItemSelected(int postion)
            {
                // Positions outside the list are ignored.
                if (postion < options.size())
                {
                    view.setText(options.get(postion));
                    view.setTag(options.get(postion));
                }
            }
        });

        optionDialog.show();
    }

    /**
     * A null location, or one with both longitude and latitude within 0.01 of zero, is invalid:
     * (0.005, 0.003) fails while (0.005, 22.5) passes.
     */
    final boolean isLocationValid()
    {
        return location != null && !(Math.abs(location.longitude) < 0.01f && Math.abs(location.latitude) < 0.01f);
    }

    /**
     * Dismisses any dialog or popup still showing, so none outlives the activity.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (optionDialog != null && optionDialog.isShowing())
        {
            optionDialog.dismiss();
            optionDialog = null;
        }
        if (confirmDialog != null && confirmDialog.isShowing())
        {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (emailVerifyDialog != null && emailVerifyDialog.isShowing())
        {
            emailVerifyDialog.dismiss();
            emailVerifyDialog = null;
        }
        if (companyNamePopup != null && companyNamePopup.isShowing())
        {
            companyNamePopup.dismiss();
            companyNamePopup = null;
        }
    }

    @Override
    public final String getPageName()
    {
        return "ApplyProfessionalActivity";
    }

/**
 * Debounces the company search: each edit removes any pending message 201 and, for text of two or
 * more characters, posts a new one a second later. Typing "ab" then "abc" within half a second
 * leaves one search, one second after "abc".
 */
static final class CompanyNameWatcher implements TextWatcher
{
	private ApplyProfessionalActivity activity;
	
	CompanyNameWatcher(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // 根据当前的输入文字，请求相关企业名称
        activity.searchHandler.removeMessages(201);

        // When suggestEnabled is false, as set by a pick, this change only resets the flag, so the
        // picked name is not searched; text shorter than two characters also resets it.
        if (s.length() >= 2 && activity.suggestEnabled)
        {
            // 发送请求
            activity.searchHandler.sendEmptyMessageDelayed(201, 1000L);
        }
        else
        {
            activity.suggestEnabled = true;
        }
    }
}
}
