package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.ProfessionalInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * The company email is already verified (layout activity_account_upgrade_company_email_confirmed):
 * shows the company and its email from the job info. The button verifies another email, on
 * AccountUpgradeCompanyEmailValidationActivity filled with these two.
 */
public class CompanyVerifiedActivity extends BaseActivity {

	private static final int REQUEST_JOB_INFO = 1;

	private TextView companyNameText;
	private TextView companyEmailText;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("公司邮箱验证");
		setContentView(R.layout.activity_account_upgrade_company_email_confirmed);
		companyNameText = (TextView) findViewById(R.id.account_upgrade_company_email_confirm_company_name_text);
		companyEmailText = (TextView) findViewById(R.id.account_upgrade_company_email_confirm_company_email_text);
		nextButton = (Button) findViewById(R.id.account_upgrade_company_email_confirm_next_step_button);
		nextButton.setOnClickListener(this);
		showProgress("请稍等...");
		AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_JOB_INFO, false));
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode) throws Exception {
		if (requestCode == REQUEST_JOB_INFO) {
			return BankCardApi.fetchProfessionalInfo();
		}
		return null;
	}

	@Override
	protected final void onSuccess(int requestCode, Object result) {
		if (requestCode == REQUEST_JOB_INFO && result instanceof ProfessionalInfo) {
			ProfessionalInfo info = (ProfessionalInfo) result;
			companyNameText.setText(info.getCompanyName());
			companyEmailText.setText(info.getCompanyEmail());
		}
	}

	@Override
	public void onClickAntiFrequent(View v) {
		if (v == nextButton) {
			Intent intent = new Intent(this, AccountUpgradeCompanyEmailValidationActivity.class);
			intent.putExtra("CompanyName", companyNameText.getText().toString());
			intent.putExtra("CompanyEmail", companyEmailText.getText().toString());
			startActivity(intent);
			finish();
		}
	}

	@Override
	public final String getPageName() {
		return "AccountUpgradeCompanyEmailConfirmedActivity";
	}
}
