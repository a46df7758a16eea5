package app.core;

import android.os.Handler;
import android.os.Message;

/**
 * Scan timeout handler. Message 1 offers to keep scanning or to enter the number by hand.
 */
final class ScanBankCardActivity$1 extends Handler {
	private ScanBankCardActivity activity;

	ScanBankCardActivity$1(ScanBankCardActivity paramScanBankCardActivity)
	{
		super();
		activity = paramScanBankCardActivity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (1 != msg.what)
			return;
		activity.handler.removeMessages(1);
		// Shown only while resumed and when no dialog is already showing, so repeated messages do
		// not stack dialogs.
		if ((!activity.paused) && ((activity.dialog == null) || (!activity.dialog.isShowing()))) {
			activity.dialog = new ConfirmDialog(activity, 2);
			activity.dialog.message = "暂不能识别您的银行卡片，请直接手动输入！";
			activity.dialog.cancelText = "继续扫描";
			activity.dialog.cancelListener = new ScanBankCardActivity$4(activity);
			activity.dialog.confirmText = "手动输入";
			activity.dialog.confirmListener = new ScanBankCardActivity$3(activity);
			// Not cancelable, so the user must pick one of the two buttons.
			activity.dialog.setCancelable(false);
			activity.dialog.show();
		}
	}
}
