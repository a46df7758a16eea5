/*
 * Message dialog with a title and a message, using either a one-button or a two-button layout
 * fixed at construction. Callers fill the public text and listener fields after constructing it
 * and before calling show(). show copies those fields onto the views, so later changes appear only
 * on the next show. Each button calls its listener if one is set and otherwise dismisses; once a
 * listener is set, dismissing is up to that listener.
 */
package app.core;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/**
 * 信息对话框.
 * 信息包括标题+内容，有确认和取消两个按钮，各有一个相关回调函数.
 * 默认的按钮的行为是将dialog消失.
 */

public class MessageDialog2 extends ButtonDialog
{
    private boolean cancelable = false;
    /**
     * Fixed by the constructor. 1 uses the single okButton; any other value uses the confirm and
     * cancel pair.
     */
    private int buttonMode = BTN_MODE_1;

    /**标题*/
    public String title;

    /**消息*/
    public String message;

    /**确认键文字*/
    public String confirmText;

    /**取消键文字*/
    public String cancelText;

    /**确认键回调*/
    public DialogClickListener confirmListener = null;

    /**取消键回调*/
    public DialogClickListener cancelListener = null;

    private DialogClickListener defaultListener = null;

    private final static int BTN_MODE_1 = 1;
    private final static int BTN_MODE_2 = 2;
    private TextView titleText;
    private TextView messageText;
    private Button confirmButton;
    private Button cancelButton;

    private Button okButton;

    private View oneButtonLayout;
    private View twoButtonLayout;

    private ImageView closeButton;


    /**
     * 构造函数
     * @param activity activity上下文
     */
    public MessageDialog2(FragmentActivity activity) {
        // The FragmentActivity constructor always uses the one-button layout.
        this(activity,BTN_MODE_1);
    }
    public MessageDialog2(Activity activity,int btnMode) {
        super(activity);
        buttonMode = btnMode;
        super.setContentView(R.layout.dialog_message);

        this.cancelable = false;

        titleText = (TextView)this.findViewById(R.id.title);
        messageText = (TextView)this.findViewById(R.id.message);

        confirmButton = (Button)this.findViewById(R.id.confirm);
        cancelButton = (Button)this.findViewById(R.id.cancel);


        okButton = (Button)this.findViewById(R.id.okBtn);

        oneButtonLayout = findViewById(R.id.oneBtnLayout);
        twoButtonLayout = findViewById(R.id.twoBtnLayout);

        closeButton = (ImageView)findViewById(R.id.closeBtn);

        // Only one of the two button layouts is visible, matching buttonMode.
        if(btnMode == BTN_MODE_1){
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
        }else{
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }

        // The close icon is hidden, but its click still dismisses if some other code makes it
        // visible.
        closeButton.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // In one-button mode the single button uses confirmListener, so one field serves both
        // layouts.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmListener) {
                    confirmListener.onConfirm(MessageDialog2.this);
                } else {
                    dismiss();
                }
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmListener) {
                    confirmListener.onConfirm(MessageDialog2.this);
                } else {
                    dismiss();
                }
            }
        });

        // The cancel button is reached only in two-button mode and falls back to dismissing when
        // cancelListener is null.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onConfirm(MessageDialog2.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * 显示对话框
     */
    @Override
    public void show()
    {
        messageText.setText(message);
        // Empty or null button texts keep the labels that come from the layout.
        if(buttonMode == BTN_MODE_1){
            if (!TextUtils.isEmpty(confirmText)) {
                okButton.setText(confirmText);
            }
        }else{
            if (!TextUtils.isEmpty(confirmText)) {
                confirmButton.setText(confirmText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
        }

        // The title is set even when null, which clears any text from the layout.
        titleText.setText(title);

        super.show();
    }
}
