/*
 * Collects optional personal details for an application form: graduation year, credit card status
 * and limit, housing and car loan status, home phone and QQ number. onCreate fills the form from
 * the launching intent's extras. Picker fields open one shared BankCardPickerDialog through
 * showOptionsDialog, and a credit card answer runs updateCreditLimitState to lock or unlock the
 * limit field. Commit checks that the limit is all digits, then sends every field back in a
 * RESULT_OK intent and finishes.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplyPersonOptionalActivity extends BaseActivity {

	private TextView graduationYearText;// 毕业时间
	private TextView creditCardText;// 有无信用卡
	private ZlEditText creditCardLimitEdit;// 信用卡额度
	private TextView housingLoanText;// 房贷情况
	private TextView cardLoanText;// 车贷情况
	private ZlEditText homePhoneEdit;// 家庭座机
	private ZlEditText qqEdit;// qq号
	private Button commitButton;// 确认按钮

	/**
	 * Filled from intent extras of the same names; each may be null, and only non-empty values are
	 * copied into the form.
	 */
	private String graduationYear;// 毕业时间初始化
	private String creditCard;// 有无信用卡初始化
	private String creditCardLimit;// 信用卡额度初始化
	private String housingLoan;// 房贷情况初始化
	private String cardLoan;// 车贷情况初始化
	private String homePhone;// 家庭座机初始化
	private String qq;// qq号初始化

	/**
	 * Only one picker is kept at a time; showOptionsDialog dismisses a showing one before
	 * replacing it.
	 */
	private BankCardPickerDialog pickerDialog;

	private View creditCardLimitLayout;// 信用卡额度父布局

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_person_optional);
		setTitle("个人信息-补充资料");

		Intent intent = getIntent();
		graduationYear = intent.getStringExtra("graduationYear");
		creditCard = intent.getStringExtra("creditCard");
		creditCardLimit = intent.getStringExtra("creditCardLimit");
		housingLoan = intent.getStringExtra("housingLoan");
		cardLoan = intent.getStringExtra("cardLoan");
		homePhone = intent.getStringExtra("homePhone");
		qq = intent.getStringExtra("qq");

		creditCardLimitLayout = findViewById(R.id.apply_person_optional_credit_card_limit_layout);
		graduationYearText = (TextView) findViewById(R.id.apply_person_optional_graduation_year_text);
		creditCardText = (TextView) findViewById(R.id.apply_person_optional_credit_card_text);
		creditCardLimitEdit = (ZlEditText) findViewById(R.id.apply_person_optional_credit_card_limit_edit);
		housingLoanText = (TextView) findViewById(R.id.apply_person_optional_housing_loan_text);
		cardLoanText = (TextView) findViewById(R.id.apply_person_optional_card_loan_text);
		homePhoneEdit = (ZlEditText) findViewById(R.id.apply_person_optional_home_phone_edit);
		qqEdit = (ZlEditText) findViewById(R.id.apply_person_optional_qq_edit);
		commitButton = (Button) findViewById(R.id.apply_person_optional_commit_button);

		// 家庭座机
		MaxLengthInputFilter homeInputFilter = new PhoneInputFilter();
		// The PhoneInputFilter is held through its MaxLengthInputFilter type so its maxLength can
		// cap the home phone at 20 characters.
		homeInputFilter.maxLength = 20;
		InputFilter[] homePhoneFilters = new InputFilter[] { homeInputFilter };
		homePhoneEdit.setFilters(homePhoneFilters);

		// QQ
		MaxLengthInputFilter qqInputFilter = new MaxLengthInputFilter();
		// The same filter instance and array are later applied to the credit card limit field, so
		// both it and QQ are capped at 20 characters.
		qqInputFilter.maxLength = 20;
		InputFilter[] qqFilters = new InputFilter[] { qqInputFilter };
		qqEdit.setFilters(qqFilters);

		// 信用卡额度
		creditCardLimitEdit.setFilters(qqFilters);

		commitButton.setOnClickListener(this);
		graduationYearText.setOnClickListener(this);
		creditCardText.setOnClickListener(this);
		housingLoanText.setOnClickListener(this);
		cardLoanText.setOnClickListener(this);

		if (!TextUtils.isEmpty(graduationYear)) {
			graduationYearText.setText(graduationYear);
		}
		if (!TextUtils.isEmpty(creditCard)) {
			creditCardText.setText(creditCard);
		}
		if (!TextUtils.isEmpty(creditCardLimit)) {
			creditCardLimitEdit.setText(creditCardLimit);
		}
		if (!TextUtils.isEmpty(housingLoan)) {
			housingLoanText.setText(housingLoan);
		}
		if (!TextUtils.isEmpty(cardLoan)) {
			cardLoanText.setText(cardLoan);
		}
		if (!TextUtils.isEmpty(homePhone)) {
			homePhoneEdit.setText(homePhone);
		}
		if (!TextUtils.isEmpty(qq)) {
			qqEdit.setText(qq);
		}
		// Runs after the prefill, so a caller-supplied 无 locks and clears the limit field at once;
		// any other text, including empty, leaves it editable.
		updateCreditLimitState(creditCardText.getText().toString());
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestId)
			throws Exception {
		// Supplies no request data; this page only edits values and returns them to its caller.
		return null;
	}

	@Override
	public void onClickAntiFrequent(View view) {
		if (view == commitButton) {
			// The limit is optional, but when present [0-9]* with matches() requires every
			// character to be a digit: 5000 passes, while 5,000 or 5.5 shows a toast and keeps the
			// page open.
			if (!TextUtils.isEmpty(creditCardLimitEdit.getInputText())) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(creditCardLimitEdit.getInputText());
				if (!matcher.matches()) {
					LinkedHashSetFactory.showToast(activity, "请输入正确的最高额度");
					return;
				}
			}
			// Each value goes back under its name plus a Return suffix, and blank fields are sent
			// as an empty string.
			Intent intent = new Intent();
			intent.putExtra(
					"graduationYearReturn",
					TextUtils.isEmpty(graduationYearText.getText()) ? ""
							: graduationYearText.getText());
			intent.putExtra("creditCardReturn",
					TextUtils.isEmpty(creditCardText.getText()) ? ""
							: creditCardText.getText());
			intent.putExtra(
					"creditCardLimitReturn",
					TextUtils.isEmpty(creditCardLimitEdit.getValue()) ? ""
							: creditCardLimitEdit.getValue());
			intent.putExtra("housingLoanReturn",
					TextUtils.isEmpty(housingLoanText.getText()) ? ""
							: housingLoanText.getText());
			intent.putExtra("cardLoanReturn",
					TextUtils.isEmpty(cardLoanText.getText()) ? ""
							: cardLoanText.getText());
			intent.putExtra("homePhoneReturn",
					TextUtils.isEmpty(homePhoneEdit.getValue()) ? ""
							: homePhoneEdit.getValue());
			intent.putExtra("qqReturn",
					TextUtils.isEmpty(qqEdit.getValue()) ? "" : qqEdit.getValue());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (view == graduationYearText) {
			final ArrayList<String> list = new ArrayList<String>();
			// The year comes from the clock; if the formatted text is not all digits, the
			// hard-coded fallback year is used instead.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
			String s = formatter.format(curDate);
			int endYear = 2016;
			if (s != null && TextUtils.isDigitsOnly(s)) {
				endYear = Integer.parseInt(formatter.format(curDate)); // 当前年份
			}

			// The loop stops after 1990, so for a current year Y the list holds Y-1989 entries
			// from Y年 down to 1990年, then the before-1990 option.
			for (int i = endYear; i > 1989; i--) {
				list.add(Integer.toString(i) + "年");
			}

			list.add("1990年以前");

			showOptionsDialog(graduationYearText, list);

		} else if (view == creditCardText) {
			// The exact label 无 is what updateCreditLimitState checks to lock the limit field.
			final ArrayList<String> list = new ArrayList<String>();

			list.add("有");
			list.add("无");

			showOptionsDialog(creditCardText, list);

		} else if (view == housingLoanText) {
			final ArrayList<String> list = new ArrayList<String>();

			list.add("目前有房贷");
			list.add("房贷已还清");
			list.add("未有过房贷");

			showOptionsDialog(housingLoanText, list);

		} else if (view == cardLoanText) {
			final ArrayList<String> list = new ArrayList<String>();

			list.add("目前有车无车贷");
			list.add("目前有车贷");
			list.add("目前未有车产");

			showOptionsDialog(cardLoanText, list);

		}
	}

	private void showOptionsDialog(final TextView textView,
			final ArrayList<String> items) {
		if (null != pickerDialog && pickerDialog.isShowing()) {
			pickerDialog.dismiss();
		}
		// An empty list shows a toast instead of opening an empty picker.
		if (items.size() == 0) {
			LinkedHashSetFactory
					.showToast(ApplyPersonOptionalActivity.this.activity,
							"无法获取信息");
			return;
		}

		PickerAdapter adapter = new PickerAdapter(
				ApplyPersonOptionalActivity.this) {

			@Override
			protected CharSequence getItemText(int index) {
				return items.get(index);
			}

			@Override
			public int getCount() {
				return items.size();
			}
		};

		pickerDialog = new BankCardPickerDialog(this, adapter,
				new BankCardPickerDialog.BankPickListener() {

					@Override
					public void onItemSelected(int index) {
						// The chosen label replaces the tapped view's text; only the credit card
						// picker also changes the limit field's state.
						textView.setText(items.get(index));
						if (textView == creditCardText) {
							updateCreditLimitState(items.get(index));
						}
					}
				});
		pickerDialog.show();
	}

	private void updateCreditLimitState(String state) {
		// Locking also clears the limit so an amount typed earlier is dropped; choosing 有 later
		// re-enables the field but does not restore the old text.
		if ("无".equals(state)) {
			creditCardLimitEdit.setEditable(false);
			creditCardLimitEdit.setHint("没有信用卡无需填写最高额度");
			creditCardLimitEdit.setText("");
		} else {
			creditCardLimitEdit.setEditable(true);
			creditCardLimitEdit.setHint("请输入最高额度");
		}
	}

	@Override
	public final String getPageName() {
		return "ApplyPersonalOptionalActivity";
	}
}
