/*
 * Registration-success screen. onCreate disables the title bar's left area, sets the title and
 * layout, and syncs the CookieSession. The button records a statistics event and returns to
 * MainActivity, and the back key is swallowed.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.obverix.hqdapp.R;

/**
 * 注册成功
 * 
 *
 */
public class RegisterResultActivity extends AppActivity {
	
	private Button registerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// titleBar is used before setContentView, so it must already exist once super.onCreate
		// returns.
		titleBar.setLeftAreaValid(false);
		this.setTitle(R.string.register_success_title);
		this.setContentView(R.layout.activity_register_result);
		this.registerButton = (Button) this.findViewById(R.id.register_result_button);
		this.registerButton.setOnClickListener(this);
		CookieSession session = CookieSession.getInstance();
		session.sync();
	}
	
	@Override
	public final String getPageName() {
		return "RegisterResultActivity";
	}
	
	@Override
	public void onClickAntiFrequent(View v) {
		if (v == this.registerButton) {
			//注册申请
			StatTracker.trackEvent(this, "register_apply", "注册成功的申请按钮");
			
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking
			// a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so this screen can only be left through the
		// button, while other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
