package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Tells that the account was logged in on another device. "重新登录" opens the login screen; either
 * button clears the "multi_login" flag, so the notice is shown once.
 */
public final class MultiLoginDialog extends MessageDialog2 {

	public MultiLoginDialog(final Activity activity, String title, String message) {
		super(activity, 2);
		this.title = title;
		this.message = message;
		this.confirmText = "重新登录";
		this.cancelText = "取消";
		this.confirmListener = new DialogClickListener() {
			@Override
			public void onConfirm(ButtonDialog dialog) {
				clearFlag(activity);
				dialog.dismiss();
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		};
		this.cancelListener = new DialogClickListener() {
			@Override
			public void onConfirm(ButtonDialog dialog) {
				clearFlag(activity);
				dialog.dismiss();
			}
		};
	}

	private static void clearFlag(Activity activity) {
		activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("multi_login", false).commit();
	}
}
