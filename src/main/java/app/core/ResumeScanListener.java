/*
 * Continue-scanning action for the long-scan dialog: it closes the dialog and re-arms the
 * 25-second timeout, message 1, on the activity's handler.
 */
package app.core;

import app.core.ButtonDialog.DialogClickListener;

final class ResumeScanListener implements DialogClickListener {
	
	private IdCardScanActivity activity = null;
	
	ResumeScanListener(IdCardScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onConfirm(ButtonDialog dialog) {
		dialog.dismiss();
		activity.handler.sendEmptyMessageDelayed(1, 25000);
	}
}
