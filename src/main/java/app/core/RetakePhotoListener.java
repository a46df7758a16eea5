/*
 * Confirm action of the recognizer-error dialog. It opens CameraActivity for manual capture of the
 * current side, just as CameraLaunchListener does, and the result comes back as request code 1.
 */
package app.core;

import android.content.Intent;

import app.core.ButtonDialog.DialogClickListener;

final class RetakePhotoListener implements DialogClickListener {
	
	private IdCardScanActivity activity = null;

	RetakePhotoListener(IdCardScanActivity activity) {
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
		activity.startActivityForResult(intent, 1);
		dialog.dismiss();
	}
}
