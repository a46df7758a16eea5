package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 相机预览区域的容器：包含预览画面、对焦框和取景提示图
 */
public class CameraFrameLayout extends FrameLayout {

	public CameraFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
