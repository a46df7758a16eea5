package app.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 身份证扫描的取景框：与银行卡扫描的取景框相同（遮罩、边角和扫描线）
 */
public class IdCardViewfinderView extends ViewfinderView {

	public IdCardViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
