/*
 * A plain View subclass whose only constructor passes context and attributes to View.
 */
package com.obverix.haoqidai.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FocusRectangle extends View {
    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
