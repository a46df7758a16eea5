package app.core;

final class ScanBankCardActivity$3 implements
		ButtonDialog.DialogClickListener {
	private ScanBankCardActivity activity;

	ScanBankCardActivity$3(ScanBankCardActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void onConfirm(ButtonDialog dialog) {
		dialog.dismiss();
		activity.finish();
	}
}
