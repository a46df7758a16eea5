/*
 * Bottom dialog offering share targets for one ShareInfo. Each target button either shares through
 * WeChat directly or starts ShareActivity with a type code. Any button press then closes the
 * dialog.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.obverix.hqdapp.R;

public final class ShareDialog extends Dialog {
    private ShareInfo shareInfo;
    private BaseActivity activity;

    public ShareDialog(BaseActivity paramActivity, ShareInfo paramShareInfo) {
        super(paramActivity);
        // With a null ShareInfo, the constructor returns before setting a layout or listeners,
        // leaving an empty dialog.
        if (paramShareInfo == null) {
            return;
        }
        this.shareInfo = paramShareInfo;
        this.activity = paramActivity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);

        // 设置窗口在底部显示
        WindowManager.LayoutParams parentLayoutParams = getWindow().getAttributes();
        parentLayoutParams.gravity = Gravity.BOTTOM;
        parentLayoutParams.width = LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(parentLayoutParams);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        getWindow().setBackgroundDrawableResource(R.color.white);
        View.OnClickListener localOnClickListener = new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // Cancel, Weibo and unknown ids do nothing here but still reach dismiss below.
                switch (paramAnonymousView.getId()) {
                    case R.id.cancel:
                    default:
                        break;
                    case R.id.weixinFriend:
                        // The boolean selects the WeChat target: false for the friend button, true
                        // for the community button.
                        WeChatShare.shareWebpage(false, shareInfo);
                        break;
                    case R.id.weixinCommunity:
                        WeChatShare.shareWebpage(true, shareInfo);
                        break;
                    case R.id.qqShare: {
                        Intent localIntent = new Intent(activity, ShareActivity.class);
                        // The type extra tells the targets apart, 10 for QQ and 11 for Qzone; the
                        // ShareInfo travels as a Serializable extra under share_info.
                        localIntent.putExtra("type", 10);
                        localIntent.putExtra("share_info", shareInfo);
                        activity.startActivity(localIntent);
                        break;
                    }
                    case R.id.qzoneShare: {
                        Intent localIntent = new Intent(activity, ShareActivity.class);
                        localIntent.putExtra("type", 11);
                        localIntent.putExtra("share_info", shareInfo);
                        activity.startActivity(localIntent);
                        break;
                    }
                    case R.id.weiboShare:
                        break;
                }

                // Runs for every button after its action.
                dismiss();
            }
        };
        setCanceledOnTouchOutside(true);
        findViewById(R.id.weixinFriend).setOnClickListener(localOnClickListener);
        findViewById(R.id.weixinCommunity).setOnClickListener(localOnClickListener);
        findViewById(R.id.qqShare).setOnClickListener(localOnClickListener);
        findViewById(R.id.qzoneShare).setOnClickListener(localOnClickListener);
        findViewById(R.id.weiboShare).setOnClickListener(localOnClickListener);
        findViewById(R.id.cancel).setOnClickListener(localOnClickListener);
    }
}
