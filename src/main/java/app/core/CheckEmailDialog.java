/*
 * Dialog that shows a title and an optional email and collects a verification code. The title and
 * email are only stored, and show() copies them into the views, so set them before calling show.
 * The OK button stays disabled until the code field holds text. OK calls positiveListener and the
 * verify button calls negativeListener; when a listener is null, its button just dismisses the
 * dialog.
 */
package app.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

public final class CheckEmailDialog extends ButtonDialog {
    private CharSequence title;
    private TextView titleView;

    /**
     * Read at show time; the email view is hidden when this is null or empty.
     */
    public String email;
    private TextView emailView;

    public ZlEditText verifyingView;

    public VerifyCodeConfirmListener positiveListener = null;
    public VerifyCodeResendListener negativeListener = null;
    private Button okButton;
    public Button verifyButton;


    public CheckEmailDialog(final ApplyProfessionalActivity context, String dialogTitle) {
        super(context);
        super.setContentView(R.layout.dialog_check_email);
        this.title = dialogTitle;
        titleView = (TextView) findViewById(R.id.title);
        emailView = (TextView) findViewById(R.id.dialog_company_email);
        verifyingView = (ZlEditText) findViewById(R.id.company_email_verifying);
        okButton = (Button) findViewById(R.id.okBtn);
        verifyButton = (Button) findViewById(R.id.company_email_verifying_button);
        // Captured so the anonymous click listeners can hand this dialog to the callbacks.
        final CheckEmailDialog dialog = this;
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onConfirm(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onConfirm(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public final void setTitle(int resId) {
        title = getContext().getResources().getString(resId);
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public final void show() {
        titleView.setText(title);
        if (TextUtils.isEmpty(email)) {
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }

        if (!TextUtils.isEmpty(null)) {
            okButton.setText(null);
        }

        if (!TextUtils.isEmpty(null)) {
            verifyButton.setText(null);
        }
        // The watcher is attached inside show(); one typed character enables OK, and clearing the
        // field disables it again.
        if (verifyingView != null) {
            okButton.setEnabled(false);
            verifyingView.editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence chars, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence chars, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                    }
                }
            });
        }

        super.show();
    }
}
