package app.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 拍照按钮：可随屏幕方向旋转的图片按钮，点击时通知监听者按下了快门
 */
public class ShutterButton extends RotateImageView {

	public interface OnShutterButtonListener {
		void onShutterPressed(ShutterButton shutterButton);
	}

	private OnShutterButtonListener listener;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The button is pressable without a separate click listener.
		setClickable(true);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		// A click is a shutter press; it goes to the listener only while one is set and the button
		// is enabled.
		if (listener != null && isEnabled()) {
			listener.onShutterPressed(this);
			return true;
		}
		return handled;
	}
}
