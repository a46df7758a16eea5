/*
 * Message dialog with either a single OK button or a confirm/cancel pair, chosen once in the
 * constructor by showing one of two layouts and hiding the other. Callers fill the public message,
 * label and listener fields after construction. show() copies the text into the views each time it
 * runs, so those fields must be set before it is called. Each button passes this dialog to its
 * listener, or dismisses the dialog when no listener is set, so a listener that wants the dialog
 * closed must call dismiss() itself.
 */
package app.core;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/**
 * 模块描述：一个提供确定、取消两个按钮的对话框，或者只显示一个确定按钮的对话框。
 */
public final class ConfirmDialog extends ButtonDialog {
	/**
	 * 界面显示的几个元素
	 */
	private TextView messageView;
	private Button confirmButton;
	private Button cancelButton;

	private Button okButton;
	private View oneButtonLayout;
	private View twoButtonLayout;
	public String message;
	public String confirmText;
	public String cancelText;
	/**
	 * Every constructor overwrites this; 1 selects the single-button layout and any other value
	 * selects the two-button one.
	 */
	private int buttonMode = 1;

	/**
	 * 确定按钮的监听器，默认为null，为null时点击按钮直接关闭对话框。
	 */
	public DialogClickListener confirmListener = null;

	/**
	 * 取消按钮的监听器，默认为null，为null时点击按钮直接关闭对话框。
	 */
	public DialogClickListener cancelListener = null;

	/**
	 * 构建者，只显示一个确定按钮
	 * 
	 * @param activity
	 *            宿主的Activity
	 */
	public ConfirmDialog(FragmentActivity activity) {
		// Delegates with mode 1, so only okButton is visible.
		this(activity, 1);
	}

	/**
	 * 构建者
	 * 
	 * @param activity
	 *            宿主的Activity
	 * @param buttonMode
	 *            1为一个按钮，其它为两个按钮
	 */
	public ConfirmDialog(Activity activity, int buttonMode) {
		super(activity);
		this.buttonMode = buttonMode;
		super.setContentView(R.layout.dialog_message_no_title);
		messageView = (TextView) findViewById(R.id.message);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.okBtn);
		oneButtonLayout = (View) findViewById(R.id.oneBtnLayout);
		twoButtonLayout = (View) findViewById(R.id.twoBtnLayout);
		if (buttonMode == 1) {
			oneButtonLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.GONE);
		} else {
			oneButtonLayout.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.VISIBLE);
		}

		// Used in two-button mode; okButton below routes to the same confirmListener, so one
		// listener serves both layouts.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (confirmListener != null) {
					confirmListener.onConfirm(ConfirmDialog.this);
				} else {
					dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (cancelListener != null) {
					// Cancel also goes through the listener's onConfirm, so a handler knows which
					// button fired only by the field it was stored in.
					cancelListener.onConfirm(ConfirmDialog.this);
				} else {
					dismiss();
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (confirmListener != null) {
					confirmListener.onConfirm(ConfirmDialog.this);
				} else {
					dismiss();
				}
			}
		});

	}

	/**
	 * 显示本对话框
	 */
	@Override
	public final void show() {
		messageView.setText(message);
		if (buttonMode == 1) {
			// A null or empty label keeps the text from the layout, e.g. confirmText "" leaves the
			// button's default label.
			if (!TextUtils.isEmpty(confirmText)) {
				okButton.setText(confirmText);
			}
		} else {

			if (!TextUtils.isEmpty(confirmText)) {
				confirmButton.setText(confirmText);
			}
			if (!TextUtils.isEmpty(cancelText)) {
				cancelButton.setText(cancelText);
			}
		}
		super.show();
	}
}
