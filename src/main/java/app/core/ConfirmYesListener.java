/*
 * Handles the "yes" button of the submit confirmation: it starts AccountUpgradeStartActivity,
 * dismisses the dialog and finishes the personal info screen. It follows the same steps as the
 * "no" listener, with a different target.
 */
package app.core;

import android.content.Intent;

//确认个人信息是否提交第一个按钮监听
final class ConfirmYesListener implements ButtonDialog.DialogClickListener
{
	private ApplyPersonalActivity owner;

	ConfirmYesListener(ApplyPersonalActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onConfirm(ButtonDialog dialog)
	{
		// 点击确定按钮，进入下一页面
		Intent startIntent = new Intent();
		startIntent.setClass(owner, AccountUpgradeStartActivity.class);
		owner.startActivity(startIntent);
		dialog.dismiss();
		owner.finish();
	}
}
