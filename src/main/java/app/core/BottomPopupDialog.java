/*
 * Shows a dialog anchored to the bottom of the screen with a delete-bankcard item and a cancel
 * item. The constructor styles the window, inflates the layout at full screen width and wires both
 * items. The caller's listener handles delete, while cancel only dismisses the dialog.
 */
package app.core;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/** 底部弹出的删除银行卡对话框 */
public final class BottomPopupDialog extends ButtonDialog {

    /** Activity实例 */
    private BankcardDetailActivity activity;

    /** 操作项监听器 */
    private View.OnClickListener actionListener;

    /** 构造函数 */
    public BottomPopupDialog(BankcardDetailActivity activity, View.OnClickListener actionListener) {
        super(activity);
        this.activity = activity;

        this.getWindow().setGravity(Gravity.BOTTOM);// 设置在底部
        // An empty BitmapDrawable replaces the default dialog frame, so only the inflated layout's
        // own background is drawn.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());// 设置背景
        this.getWindow().setWindowAnimations(R.style.AnimBottom);// 设置动画

        /* 添加对话框 */
        View popupView = getLayoutInflater().inflate(R.layout.dialog_popup, null);
        // The content width is the display width, so the popup spans the screen edge to edge along
        // the bottom.
        int screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        super.setContentView(popupView, new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        /* 设置监听器 */
        this.actionListener = actionListener;
        
        /* 记录控件 */
        TextView deleteBankTextView = (TextView) popupView.findViewById(R.id.popup_delete_bank);
        TextView cancelDialogTextView = (TextView) popupView.findViewById(R.id.popup_cancel_dialog);
        
        /* 设置操作按钮监听 */
        deleteBankTextView.setOnClickListener(this.actionListener);
        // Cancel dismisses the dialog without calling the caller's listener, so only the delete
        // item reaches it.
        cancelDialogTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BottomPopupDialog.this.dismiss();
			}
		});
    }
}
