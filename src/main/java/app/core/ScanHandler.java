/*
 * Shows IdCardScanActivity's fallback dialogs. Message 1, for a scan that runs long, offers to
 * keep scanning or take a photo. Message 2, for a recognizer failure, only allows taking a photo.
 * Each clears its own pending duplicates and shows a dialog only while the activity is resumed and
 * no other dialog is visible.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

final class ScanHandler extends Handler {
	
	private IdCardScanActivity activity = null;
	
	ScanHandler(IdCardScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {// /识别太久
			activity.handler.removeMessages(1);
			// A skipped message is not rescheduled; the next onResume arms message 1 again.
			if (!activity.isPaused && (activity.dialog == null || !activity.dialog.isShowing())) {
				activity.dialog = new ConfirmDialog(activity, 2);
				activity.dialog.message = "长时间未能扫描出您的身份证，是否选择直接拍摄您的身份证照片？";
				activity.dialog.cancelText = "继续扫描";
				activity.dialog.cancelListener = new ResumeScanListener(activity);
				activity.dialog.confirmText = "拍摄身份证";
				activity.dialog.confirmListener = new CameraLaunchListener(activity);
				// Not cancellable, so the user must pick one of the buttons.
				activity.dialog.setCancelable(false);
				activity.dialog.show();
			}
		} else if (msg.what == 2) {// /OOM，弹框处理
			activity.handler.removeMessages(2);
			if (!activity.isPaused && (activity.dialog == null || !activity.dialog.isShowing())) {
				activity.dialog = new ConfirmDialog(activity, 1);
				activity.dialog.message = "身份证自动识别模块出错，请直接拍摄您的身份证照片！";
				activity.dialog.confirmText = "确定";
				activity.dialog.confirmListener = new RetakePhotoListener(activity);
				activity.dialog.setCancelable(false);
				activity.dialog.show();
			}
		}
	}
}
