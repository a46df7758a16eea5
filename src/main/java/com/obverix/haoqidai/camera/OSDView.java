/*
 * A RelativeLayout that stores a width and height percentage pair, 3 and 4 by default. setPercent
 * replaces both values at once, and no shown code reads them.
 */
package com.obverix.haoqidai.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class OSDView extends RelativeLayout {
    private int widthPercent = 3;

    private int heightPercent = 4;

    public OSDView(Context context) {
        super(context);
    }

    public OSDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OSDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPercent(int width, int height) {
        widthPercent = width;
        heightPercent = height;
    }
}
