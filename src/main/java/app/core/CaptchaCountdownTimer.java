/*
 * Counts down 60 seconds in one-second ticks on a captcha button, showing the seconds left, and
 * then re-enables it. The view is held weakly, and each callback skips its update once the view is
 * gone. The constructor only sets the initial text; counting begins when the caller calls start().
 */
package app.core;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 验证码获取控件的倒计时
 */
public final class CaptchaCountdownTimer extends CountDownTimer {

	/** 窗口中倒计时控件的弱引用 */
	private WeakReference<TextView> textViewRef;

	/**
	 * 开始倒计时
	 * 
	 * @param textView
	 *        窗口中倒计时控件
	 */
	public CaptchaCountdownTimer(TextView textView) {
		super(60 * 1000, 1000);

		// 设置提示
		textView.setEnabled(false);
		textView.setText("重新获取(60)");

		// 记录窗口中的倒计时控件
		textViewRef = new WeakReference<TextView>(textView);
	}

	@Override
	public final void onTick(long millisUntilFinished) {

		// 获取倒计时控件(可能为空)
		TextView textView = textViewRef.get();

		// 设置提示信息
		if (null != textView) {
			// Integer division floors the value, so 59,400 ms left shows 59.
			textView.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
		}
	}

	@Override
	public final void onFinish() {

		// 获取倒计时控件(可能为空)
		TextView textView = textViewRef.get();

		// 设置提示信息
		if (null != textView) {
			textView.setEnabled(true);
			textView.setText("重新获取");
		}
	}
}
