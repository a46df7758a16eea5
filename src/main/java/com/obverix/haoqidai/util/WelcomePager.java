/*
 * A ViewPager whose swiping can be turned off. While scrollable is false both touch hooks return
 * false, so the pager neither takes touches from its children nor handles its own, and the user
 * cannot swipe between pages.
 */
package com.obverix.haoqidai.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WelcomePager extends ViewPager {
	private boolean scrollable = true;
	public WelcomePager(Context context) {
		super(context);
	}

	public WelcomePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollable)
			return super.onTouchEvent(ev);

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scrollable)
			return super.onInterceptTouchEvent(ev);

		return false;

	}

	public void setScrollAble(boolean scrollAble){
		this.scrollable = scrollAble;
	}

}
