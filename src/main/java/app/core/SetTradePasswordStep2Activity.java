/*
 * Screen with two masked six-character entry fields and a button that submits the password once
 * both entries match. A shared TextWatcher re-evaluates the button on every edit, so the button
 * stays disabled while either field is empty. On click the two getPassword values are compared; a
 * match shows a progress indicator and hands a TaskRequest with id 1 to the app executor. Task id
 * 1 ties that click to requestData and onSuccess. On success the screen records passwordSet as "1"
 * in the user session, posts event 301 and returns to the existing MainActivity.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.obverix.hqdapp.R;

import java.util.HashMap;

public class SetTradePasswordStep2Activity extends BaseActivity {
	/** 下一步按钮 */
	private Button nextButton;
	/** 交易密码 */
	private PasswordEditText passwordEdit;
	/** 确认交易密码 */
	private PasswordEditText confirmEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
		
		setContentView(R.layout.activity_security_set_tradepassword_step2);
		
		nextButton = (Button) findViewById(R.id.security_set_tradepassword_step2_next_step_button);
		passwordEdit = (PasswordEditText) findViewById(R.id.security_set_tradepassword_step2_password_edit);
		confirmEdit = (PasswordEditText) findViewById(R.id.security_set_tradepassword_step2_password_confirm_edit);
		
		nextButton.setOnClickListener(this);
		
		// Both fields get the same keyboard type and six-character limit, so the two entries are
		// restricted in the same way.
		passwordEdit.setKeyBoardType(1);
		confirmEdit.setKeyBoardType(1);
		
		passwordEdit.setMaxLength(6);
		confirmEdit.setMaxLength(6);
		
		// textWatcher is a field initializer and already exists when onCreate runs, even though it
		// is declared below.
		passwordEdit.addTextChangedListener(textWatcher);
		confirmEdit.addTextChangedListener(textWatcher);
		// Called once here so the button starts disabled, because no text change has fired yet.
		updateNextButtonState();
	}
	
	/** 输入框改变事件 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateNextButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/** 更新下一步按钮显示状态 */
	private void updateNextButtonState() {
		// TextUtils.isEmpty treats both null and zero-length text as empty.
		if (TextUtils.isEmpty(passwordEdit.getText()) || TextUtils.isEmpty(confirmEdit.getText())) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}
	
	@Override
	protected final HashMap<String, Object> requestData(int taskId) throws Exception {
		// Other task ids return null.
		if (1 == taskId) {
			return BankCardApi.setLoginPassword(passwordEdit.getPassword());
		}
		
		return null;
	}
	
	@Override
	protected final void onSuccess(int taskId, Object resultObj) {
		if (1 == taskId) {
			LinkedHashSetFactory.showResultToast(activity, 1, "\u5bc6\u7801\u8bbe\u7f6e\u6210\u529f");
			// Stores the flag as the string "1", not as a boolean.
			UserSession.getInstance().passwordSet = "1";
			EventBus.getInstance().post(301, null);
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP goes back to an existing MainActivity and closes the activities above it,
			// including this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} 
	}

	@Override
	public void onClickAntiFrequent(View view) {
		if (nextButton == view) {
			// A mismatch only shows a toast; no progress indicator is shown and no request is
			// sent.
			if (passwordEdit.getPassword().equals(confirmEdit.getPassword())) {
				super.showProgress("\u8bf7\u7a0d\u7b49...");
	        	// Task id 1 must match the id checked in requestData and onSuccess.
	        	AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(1, false));
			} else {
				LinkedHashSetFactory.showToast(activity, "\u4e24\u6b21\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
			}
		}
	}
	
	@Override
	public final String getPageName() {
		return "SecuritySetTradePasswordStep2Activity";
	}
}
