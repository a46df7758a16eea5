/*
 * Screen where the user fills in extra personal details (two phone numbers, the qq value,
 * graduation year, credit card and its limit, car and house loan status) and submits them.
 * onCreate wires the views, sets default picker values and queues request code 0. requestData runs
 * code 0 to load saved details and code 1 to submit, and onSuccess either fills the fields or
 * closes the screen. Clicks open a shared option picker that writes the chosen text into its
 * target view. One TextWatcher on all eight fields re-checks after every change whether Save may
 * be enabled, and the credit card choice shows or hides the limit field.
 */
package app.core;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.ApplyUserFixInfo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AccountUpgradePersonalInfoActivity
  extends BaseActivity
{
  /**
   * Snapshot of the form built when Save is clicked; requestData(1) submits it and sends nothing
   * while it is still null.
   */
  private ApplyUserFixInfo applyUserFixInfo;
  private View creditLimitLayout;
  private ZlEditText companyPhoneEdit;
  private Button saveButton;
  private TextView houseLoanText;
  /**
   * The one picker dialog the screen currently holds; it is replaced each time a picker opens and
   * dismissed in onDestroy.
   */
  private BankCardPickerDialog optionPicker;
  private ZlEditText homePhoneEdit;
  private TextView carLoanText;
  private TextView graduateDateText;
  private ZlEditText creditLimitEdit;
  private ZlEditText qqEdit;
  private TextView creditCardCheckText;
  /**
   * Shared by all eight input views. TextView.setText notifies TextWatchers, so picker selections
   * and the values loaded in onSuccess re-run the check just as typing does.
   */
  private TextWatcher textWatcher = new TextWatcher()
  {
    public final void afterTextChanged(Editable editable) {}
    
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}
    
    // Example: with the other seven fields filled, credit card "有" and an empty limit keep Save
    // disabled, while "无" with the same empty limit enables it.
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
      // Saving is allowed once every field is filled; the credit limit is only required when a credit card is held
      if ((!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.companyPhoneEdit.getValue())) && (!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.homePhoneEdit.getValue())) && (!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.qqEdit.getValue())) && (!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.graduateDateText.getText().toString())) && (!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.creditCardCheckText.getText().toString())) && (!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.carLoanText.getText().toString())) && (!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.houseLoanText.getText().toString()))
          && ((!TextUtils.isEmpty(AccountUpgradePersonalInfoActivity.this.creditLimitEdit.getValue())) || (!"有".equals(AccountUpgradePersonalInfoActivity.this.creditCardCheckText.getText().toString()))))
      {
        AccountUpgradePersonalInfoActivity.this.saveButton.setEnabled(true);
        return;
      }
      AccountUpgradePersonalInfoActivity.this.saveButton.setEnabled(false);
    }
  };
  
  /**
   * Runs one request per code: 0 fetches the saved details, and 1 logs a stat event and submits
   * applyUserFixInfo. It returns null when there is no snapshot to send or the code is neither of
   * these.
   */
  protected final HashMap<String, Object> requestData(int requestCode)
    throws Exception
  {
    if (requestCode == 0) {
      return BankCardApi.getFixInfo();
    }
    if (1 == requestCode)
    {
      StatTracker.trackEvent(this, "raiseLimite_fixInfo_submit", "申请-提交个人额外信息");
      if (this.applyUserFixInfo != null) {
        return BankCardApi.submitFixInfo(this.applyUserFixInfo);
      }
    }
    return null;
  }
  
  /**
   * Handles the same codes as requestData. Code 0 expects a map holding an ApplyUserFixInfo under
   * the key "ApplyUserFixInfo" and copies it into the views; code 1 closes the screen after a
   * submit.
   */
  public final void onSuccess(int requestCode, Object result)
  {
    if (requestCode == 0)
    {
      ApplyUserFixInfo info = (ApplyUserFixInfo)((HashMap)result).get("ApplyUserFixInfo");
      if (info != null)
      {
        String companyTel = info.getCompanyTel();
        String houseTel = info.getHouseTel();
        String qq = info.getQq();
        String graduateYear = info.getGraduateYear();
        String isCreditCard = info.getIsCreditCard();
        String creditCardLimit = info.getCreditCardLimit();
        String isCarLoan = info.getIsCarLoan();
        String isHouseLoan = info.getIsHouseLoan();
        // Any value other than "无" or "有" is shown as "无"
        String creditCardState = (!"无".equals(isCreditCard)) && (!"有".equals(isCreditCard)) ? "无" : isCreditCard;
        this.companyPhoneEdit.setText(companyTel);
        this.homePhoneEdit.setText(houseTel);
        this.graduateDateText.setText(graduateYear);
        this.qqEdit.setText(qq);
        this.creditCardCheckText.setText(creditCardState);
        this.creditLimitEdit.setText(creditCardLimit);
        this.houseLoanText.setText(isHouseLoan);
        this.carLoanText.setText(isCarLoan);
        // This must run after the credit card text is set, because "无" clears the limit written
        // just above. For example, an empty isCreditCard from the server shows "无", with the limit
        // blanked and hidden.
        updateCreditLimitState(this.creditCardCheckText.getText().toString());
        return;
      }
    }
    else if (1 == requestCode)
    {
      finish();
    }
  }
  
  /**
   * Order matters here: the default picker texts are set before the TextWatcher is attached, so
   * they don't trigger the check, and Save is then disabled explicitly until the form is filled.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_upgrade_personal_info);
    this.titleBar.setTitle("完善个人信息");
    this.companyPhoneEdit = ((ZlEditText)findViewById(R.id.account_upgrade_personal_info_company_phone_edit));
    this.homePhoneEdit = ((ZlEditText)findViewById(R.id.account_upgrade_personal_info_home_phone_edit));
    this.graduateDateText = ((TextView)findViewById(R.id.account_upgrade_personal_info_graduate_date_text));
    this.creditLimitEdit = ((ZlEditText)findViewById(R.id.account_upgrade_personal_info_creditCard_highestCredit_edit));
    this.creditLimitLayout = findViewById(R.id.account_upgrade_personal_info_creditCard_highestCredit_layout);
    this.qqEdit = ((ZlEditText)findViewById(R.id.account_upgrade_personal_info_qq_edit));
    // Both phone fields share one PhoneInputFilter array capped at 20 characters; the qq and
    // credit limit fields share a plain 20-character length cap.
    MaxLengthInputFilter phoneFilter = new PhoneInputFilter();
    phoneFilter.maxLength = 20;
    InputFilter[] phoneFilters = new InputFilter[] { phoneFilter };
    this.companyPhoneEdit.setFilters(phoneFilters);
    this.homePhoneEdit.setFilters(phoneFilters);
    MaxLengthInputFilter lengthFilter = new MaxLengthInputFilter();
    lengthFilter.maxLength = 20;
    InputFilter[] lengthFilters = new InputFilter[] { lengthFilter };
    this.qqEdit.setFilters(lengthFilters);
    this.creditLimitEdit.setFilters(lengthFilters);
    this.creditCardCheckText = ((TextView)findViewById(R.id.account_upgrade_personal_info_creditCard_check_text));
    this.houseLoanText = ((TextView)findViewById(R.id.account_upgrade_personal_info_house_loan_text));
    this.carLoanText = ((TextView)findViewById(R.id.account_upgrade_personal_info_car_loan_text));
    this.saveButton = ((Button)findViewById(R.id.account_upgrade_personal_info_save_button));
    this.creditCardCheckText.setText("无");
    this.houseLoanText.setText("目前有房贷");
    this.carLoanText.setText("目前有车无车贷");
    // Hides the limit field from the start, because the default credit card choice is "无".
    updateCreditLimitState(this.creditCardCheckText.getText().toString());
    this.creditCardCheckText.setOnClickListener(this);
    this.houseLoanText.setOnClickListener(this);
    this.carLoanText.setOnClickListener(this);
    this.graduateDateText.setOnClickListener(this);
    this.saveButton.setOnClickListener(this);
    // The watcher goes on each ZlEditText's inner editText, while the picker-driven TextViews take
    // it directly.
    this.companyPhoneEdit.editText.addTextChangedListener(this.textWatcher);
    this.homePhoneEdit.editText.addTextChangedListener(this.textWatcher);
    this.graduateDateText.addTextChangedListener(this.textWatcher);
    this.creditLimitEdit.editText.addTextChangedListener(this.textWatcher);
    this.qqEdit.editText.addTextChangedListener(this.textWatcher);
    this.creditCardCheckText.addTextChangedListener(this.textWatcher);
    this.houseLoanText.addTextChangedListener(this.textWatcher);
    this.carLoanText.addTextChangedListener(this.textWatcher);
    this.saveButton.setEnabled(false);
    showProgress("请稍等...");
    // Queues request code 0 to load previously saved details while the progress dialog is shown.
    AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(0, false));
    StatTracker.trackEvent(this, "raiseLimite_fixInfo", "申请-进入个人额外信息");
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    // Dismisses a picker that is still on screen, so the dialog is not left attached to the
    // finished activity.
    if ((this.optionPicker != null) && (this.optionPicker.isShowing())) {
      this.optionPicker.dismiss();
    }
  }
  
  /**
   * Each picker view maps to a fixed option list for the shared picker; Save instead snapshots the
   * form and queues request code 1.
   */
  public void onClickAntiFrequent(View view)
  {
    if (this.creditCardCheckText == view)
    {
      TextView target = this.creditCardCheckText;
      ArrayList<String> options = new ArrayList<String>();
      options.add("无");
      options.add("有");
      showOptionPicker(options, target);
      return;
    }
    if (this.houseLoanText == view)
    {
      TextView target = this.houseLoanText;
      ArrayList<String> options = new ArrayList<String>();
      options.add("目前有房贷");
      options.add("房贷已还清");
      options.add("未有过房贷");
      showOptionPicker(options, target);
      return;
    }
    if (this.carLoanText == view)
    {
      TextView target = this.carLoanText;
      ArrayList<String> options = new ArrayList<String>();
      options.add("目前有车无车贷");
      options.add("目前有车贷");
      options.add("目前未有过车贷");
      showOptionPicker(options, target);
      return;
    }
    if (this.saveButton == view)
    {
      // A fresh object is built on every Save, so a second Save sends the current values rather
      // than a stale snapshot. The credit limit is sent as whatever the field holds, which is
      // blank when "无" cleared it.
      this.applyUserFixInfo = new ApplyUserFixInfo();
      this.applyUserFixInfo.setCompanyTel(this.companyPhoneEdit.getValue());
      this.applyUserFixInfo.setHouseTel(this.homePhoneEdit.getValue());
      this.applyUserFixInfo.setQq(this.qqEdit.getValue());
      this.applyUserFixInfo.setGraduateYear(this.graduateDateText.getText().toString());
      this.applyUserFixInfo.setIsCreditCard(this.creditCardCheckText.getText().toString());
      this.applyUserFixInfo.setCreditCardLimit(this.creditLimitEdit.getValue());
      this.applyUserFixInfo.setIsCarLoan(this.carLoanText.getText().toString());
      this.applyUserFixInfo.setIsHouseLoan(this.houseLoanText.getText().toString());
      showProgress("请稍等...");
      AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(1, false));
      return;
    }
    if (this.graduateDateText == view)
    {
      ArrayList<String> options = new ArrayList<String>();
      SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
      Date now = new Date(System.currentTimeMillis());
      String year = yearFormat.format(now);
      int i;
      // Falls back to a fixed year when the formatted year is not all digits.
      if ((year != null) && (TextUtils.isDigitsOnly(year))) {
        i = Integer.parseInt(yearFormat.format(now));
      } else {
        i = 2016;
      }
      // Offer every year from the current one down to 1990
      while (i > 1989)
      {
        options.add(Integer.toString(i) + "年");
        i -= 1;
      }
      // Catch-all entry added after the loop. A current year Y yields Y − 1989 year entries,
      // followed by this one.
      options.add("1990年以前");
      showOptionPicker(options, this.graduateDateText);
    }
  }
  
  /**
   * Dismisses any open picker before creating the next, so optionPicker holds only one dialog at a
   * time. The adapter and the listener read the same options list, so a selected position maps
   * straight back to its text.
   */
  private void showOptionPicker(final ArrayList<String> options, final TextView target)
  {
    if ((this.optionPicker != null) && (this.optionPicker.isShowing())) {
      this.optionPicker.dismiss();
    }
    PickerAdapter adapter = new PickerAdapter(this)
    {
      public final int getCount()
      {
        return options.size();
      }
      
      protected final CharSequence getItemText(int position)
      {
        return options.get(position);
      }
    };
    this.optionPicker = new BankCardPickerDialog(this, adapter, new BankCardPickerDialog.BankPickListener()
    {
      public final void onItemSelected(int position)
      {
        // Setting the text fires the shared TextWatcher; only the credit card view also toggles
        // the limit field.
        target.setText(options.get(position));
        if (target == AccountUpgradePersonalInfoActivity.this.creditCardCheckText) {
          AccountUpgradePersonalInfoActivity.this.updateCreditLimitState(options.get(position));
        }
      }
    });
    this.optionPicker.show();
  }
  
  /**
   * "无" disables, clears and hides the credit limit; any other value enables and
   * shows it.
   */
  private void updateCreditLimitState(String creditCardState)
  {
    if ("无".equals(creditCardState))
    {
      this.creditLimitEdit.setEditable(false);
      this.creditLimitEdit.setHint("没有信用卡无需填写");
      this.creditLimitEdit.setText("");
      this.creditLimitLayout.setVisibility(View.GONE);
      return;
    }
    this.creditLimitEdit.setEditable(true);
    this.creditLimitEdit.setHint("请输入最高额度");
    this.creditLimitLayout.setVisibility(View.VISIBLE);
  }
  
  public final String getPageName()
  {
    return "AccountUpgradePersonalInfoValidationActivity";
  }
}
