package com.obverix.haoqidai.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.core.HomeFragment;

/**
 * Slide-out menu of the home screen. The first child is the menu, laid at the left edge; the second
 * is the content, which slides right to uncover the menu and, when open, still shows overhangSize
 * pixels at the right edge. It opens and closes by call (slideTo) and by a horizontal drag of the
 * content; a tap on the content while open closes it.
 */
public class ResizeLayout extends ViewGroup {

	private static final int ANIMATION_DURATION = 250;

	/** Whether the content can slide: true while there is a menu and a content child. */
	public boolean enabled;
	/** How far the content has slid: 0 closed, 1 open. */
	public float scale = 0f;
	/** True until the first layout; the open state set before it is applied then. */
	public boolean firstLayout = true;
	/** The state the menu is in, or is moving to. */
	public boolean opened = false;

	private int overhangSize;
	private PanelSlideListener panelSlideListener;
	private ValueAnimator animator;

	private final int touchSlop;
	private float downX;
	private float downY;
	private float downScale;
	private boolean dragging;

	public ResizeLayout(Context context) {
		this(context, null);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOverhangSize(int size) {
		overhangSize = size;
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		enabled = getChildCount() >= 2;
	}

	private View content() {
		return getChildCount() >= 2 ? getChildAt(1) : null;
	}

	/** How far the content moves between closed and open, in pixels. */
	private int slideRange() {
		return Math.max(0, getWidth() - overhangSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		enabled = getChildCount() >= 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childWidth = i == 0 && lp != null && lp.width > 0 ? lp.width : width;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (firstLayout) {
			scale = enabled && opened ? 1f : 0f;
			firstLayout = false;
		}
		if (getChildCount() > 0) {
			View menu = getChildAt(0);
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		View content = content();
		if (content != null) {
			int left = Math.round(scale * slideRange());
			content.layout(left, 0, left + content.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}

	/** Moves the content to the given offset (0 to 1) at once. */
	private void setScale(float offset) {
		scale = Math.max(0f, Math.min(1f, offset));
		View content = content();
		if (content != null) {
			content.offsetLeftAndRight(Math.round(scale * slideRange()) - content.getLeft());
			invalidate();
		}
	}

	/**
	 * Slides the content to offset (1 open, 0 closed) in an animation. Returns false, and does
	 * nothing, when the content cannot slide.
	 */
	public boolean slideTo(float offset) {
		if (!enabled) {
			return false;
		}
		final float target = Math.max(0f, Math.min(1f, offset));
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(scale, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setScale((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					setScale(target);
					settled();
				}
			}
		});
		animator.start();
		return true;
	}

	/** Tells the listener where the content came to rest. */
	private void settled() {
		opened = scale == 1f;
		if (panelSlideListener != null) {
			if (opened) {
				panelSlideListener.onPanelOpened(content());
			} else if (scale == 0f) {
				panelSlideListener.onPanelClosed(content());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = content();
		if (!enabled || content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downScale = scale;
			dragging = false;
			// While open, a touch on the uncovered content belongs to this layout (tap closes).
			return scale > 0f && downX >= content.getLeft();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& (downScale > 0f || downX >= content.getLeft())) {
				startDrag(ev);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		downX = ev.getX();
		downScale = scale;
		if (animator != null) {
			animator.cancel();
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled || content() == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downScale = scale;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev);
			}
			if (dragging && slideRange() > 0) {
				setScale(downScale + (ev.getX() - downX) / slideRange());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// The content settles on the side it was dragged closer to.
				slideTo(scale > 0.5f ? 1f : 0f);
			} else if (scale > 0f) {
				slideTo(0f);
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				slideTo(scale > 0.5f ? 1f : 0f);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Keeps the home screen told whether the menu is open.
	 */
	public static class PanelSlideListener {
		private final HomeFragment fragment;

		public PanelSlideListener(HomeFragment fragment) {
			this.fragment = fragment;
		}

		public void onPanelOpened(View panel) {
			HomeFragment.setPanelFlag(fragment, true);
		}

		public void onPanelClosed(View panel) {
			HomeFragment.setPanelFlag(fragment, false);
		}
	}
}
