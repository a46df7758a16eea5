package app.core;

final class ScanBankCardActivity$4 implements
		ButtonDialog.DialogClickListener {
	private ScanBankCardActivity activity;

	ScanBankCardActivity$4(ScanBankCardActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void onConfirm(ButtonDialog dialog) {
		dialog.dismiss();
		activity.handler.sendEmptyMessageDelayed(1, 25000);
	}
}
