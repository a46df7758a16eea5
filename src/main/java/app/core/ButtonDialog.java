/*
 * Wraps any content view in a shared base layout. The constructor removes the title, clears the
 * window background and sizes the frame to the display width and full height. Both setContentView
 * overrides add the view, with a popup background, into that frame's container instead of
 * replacing the frame. Every touch is reported to the shared ClickTracker before normal dispatch.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obverix.hqdapp.R;

/**
 * 将内容视图放入统一背景容器的对话框
 */
public class ButtonDialog extends Dialog {

    private Activity activity;
    private ViewGroup contentContainer;

    public ButtonDialog(Activity context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = context;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = View.inflate(this.activity, R.layout.lz_dialog_base, null);
        this.contentContainer = (ViewGroup) view.findViewById(R.id.lz_dialog_view);
        int width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Calls super because this class's own setContentView would add the frame into its own
        // container.
        super.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public void setContentView(int id) {
        View view = View.inflate(this.activity, id, null);
        view.setBackgroundResource(R.drawable.my_popup_bg);
        // Views accumulate: calling this twice leaves two views in the container.
        this.contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view) {
        view.setBackgroundResource(R.drawable.my_popup_bg);
        this.contentContainer.addView(view);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Creates the shared tracker lazily, then tags each touch with "LZDialog" and the
        // container.
        if (ClickTracker.instance == null) {
            ClickTracker.instance = new ClickTracker();
        }
        ClickTracker.instance.handleTouch(ev, contentContainer, "LZDialog", activity);
        return super.dispatchTouchEvent(ev);
    }

    public interface DialogClickListener {

        public void onConfirm(ButtonDialog d);
    }
}
