/*
 * Builds and shows a two-button confirmation dialog for deleting a bank card. Confirming opens
 * BankcardDeletePasswordActivity with the card id in the "cardId" extra, started for result with
 * request code 100 so the outcome comes back to the activity's onActivityResult, and then
 * dismisses the dialog. Cancelling only dismisses it.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;

/**
 * <b>功能描述：</b>刪除銀行卡確認對話框助手類。<br>
 */
public final class ProgressDialogHelper {

    /** 確認對話框。 */
    public MessageDialog2 dialog;

    /**
     * <b>函數描述：</b>顯示刪除銀行卡對話框。<br>
     *
     * @param activity BaseActivity 引用。
     * @param bankId String 銀行卡的ID。
     */
    public final void showDeleteCardDialog(final BaseActivity activity, final String bankId) {
        // Each call replaces the dialog field with a new instance, so the field holds only the
        // latest dialog.
        dialog = new MessageDialog2(activity, 2);
        dialog.message = "确认要删除银行卡吗？";
        dialog.confirmText = "确定";
        dialog.confirmListener = new ButtonDialog.DialogClickListener() {

            @Override
            public void onConfirm(ButtonDialog dialog) {
                Intent intent = new Intent(activity, BankcardDeletePasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cardId", bankId);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 100);
                dialog.dismiss();
            }
        };
        dialog.cancelText = "取消";
        dialog.cancelListener = new ButtonDialog.DialogClickListener() {

            @Override
            public void onConfirm(ButtonDialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.show();
    }
}
