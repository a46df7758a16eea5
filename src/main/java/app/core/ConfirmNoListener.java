/*
 * Handles the "no" button of the submit confirmation: it opens ApplyMainActivity, dismisses the
 * dialog and finishes the personal info screen, so that screen is removed from the back stack.
 */
package app.core;

import android.content.Intent;

// 确认个人信息是否提交第二个按钮监听
final class ConfirmNoListener implements ButtonDialog.DialogClickListener
{
	private ApplyPersonalActivity owner;

	ConfirmNoListener(ApplyPersonalActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onConfirm(ButtonDialog dialog)
	{
		// 点击取消按钮，返回申请主页面
		Intent startIntent = new Intent();
		startIntent.setClass(owner, ApplyMainActivity.class);
		owner.startActivity(startIntent);
		dialog.dismiss();
		owner.finish();
	}
}
