/*
 * Builds empty LinkedHashSet instances for Set types, and also holds static UI helpers: a centred
 * custom toast, a toast showing a success or failure icon, and a loading dialog with an animated
 * image that cannot be cancelled. Each helper inflates its own layout resource.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.hqdapp.R;

import java.util.LinkedHashSet;

public final class LinkedHashSetFactory<T> implements ObjectConstructor<LinkedHashSet<T>> {
    private InstanceFactory factory;

    LinkedHashSetFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final LinkedHashSet<T> construct() {
        return new LinkedHashSet<T>();
    }

    public LinkedHashSetFactory() {}

    public static void showToast(Activity activity, String msg) {
        // Messages longer than 20 characters get the long duration; a null message counts as
        // short.
        int time = msg != null && msg.length() > 20 ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT; // 设置显示时间
        // makeText is called with empty text only to obtain an instance; the visible text comes
        // from the inflated layout attached with setView.
        Toast myToast = Toast.makeText(activity, "", time);
        View view = View.inflate(activity, R.layout.my_toast, null);// 关联toast布局相应的内容
        TextView text = (TextView) view.findViewById(R.id.tostText);
        text.setText(msg);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.setView(view);
        myToast.show();
    }

    public static void showResultToast(AppActivity activity, int result, String message) {
        View layoutView = View.inflate(activity, R.layout.result_toast, null);
        TextView text = (TextView) layoutView.findViewById(R.id.tostText);
        text.setText(message);
        ImageView image = (ImageView) layoutView.findViewById(R.id.resultImage);
        // Only the value 1 shows the success icon; any other result shows the failure icon.
        if (result == 1) {
            image.setImageResource(R.drawable.upload_success);
        } else {
            image.setImageResource(R.drawable.upload_failed);
        }
        // Uses the plain constructor rather than makeText because the layout supplies the whole
        // view.
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT); // 设置显示时间
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layoutView);
        toast.show();
    }

    /**
     * Returns the dialog without showing it; the caller must call show() and later dismiss it.
     */
    public static Dialog showLoadingDialog(Activity context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);// 加载动画
        TextView textView = (TextView) v.findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation); // 使用ImageView显示动画
        // An empty or null message hides the text view, leaving only the animation.
        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        }
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog); // 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // The inner dialog_view layout becomes the dialog content and fills it in both directions.
        loadingDialog
                .setContentView(layout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }
}
