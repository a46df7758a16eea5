/*
 * Switches the scan screen from automatic recognition to manual capture: it opens CameraActivity
 * for the current card side and the shared image file, then closes the dialog.
 */
package app.core;

import android.content.Intent;

import app.core.ButtonDialog.DialogClickListener;

final class CameraLaunchListener implements DialogClickListener {
	
	private IdCardScanActivity activity = null;
	
	CameraLaunchListener(IdCardScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onConfirm(ButtonDialog dialog) {
		Intent intent = new Intent(activity, CameraActivity.class);
		if (activity.scanType == 0) {
			intent.putExtra("camera_type", 1);// 身份证正面
		} else {
			intent.putExtra("camera_type", 2);// 身份证反面
		}
		intent.putExtra("image_path", activity.imagePath);
		intent.putExtra("default_camera", 0);
		// Request code 1 is the code IdCardScanActivity.onActivityResult handles, and that handler
		// finishes the scan screen.
		activity.startActivityForResult(intent, 1);
		dialog.dismiss();
	}
}
