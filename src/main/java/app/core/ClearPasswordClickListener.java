/*
 * Empties the login screen's password field through setSrcText when the clear-password icon is
 * tapped.
 */
package app.core;

import android.view.View;

/**
 * 清空密码回调
 */
final class ClearPasswordClickListener implements View.OnClickListener{

	private LoginActivity activity;
	
	ClearPasswordClickListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.passwordInput.setSrcText("");
	}
}
