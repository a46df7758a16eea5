package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obverix.hqdapp.R;

/**
 * A scrollable view with a loading header above it. Pulling down while the view is at its top
 * drags the header into sight; letting go once it is pulled past the header's height starts a
 * refresh and calls the OnRefreshListener, and onRefreshComplete() puts the header away again.
 */
public abstract class PullRefreshLayout<T extends View> extends FrameLayout {
	/** The side the list is pulled from. */
	public enum PullListener {
		PULL_FROM_START, PULL_FROM_END
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener {
		void onRefresh(PullRefreshLayout<?> refreshView);
	}

	static final int RESET = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int RELEASE_TO_REFRESH = 2;
	static final int REFRESHING = 3;

	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	final T refreshableView;
	final BaseLoadingLayout headerLayout;
	int state = RESET;
	private OnRefreshListener refreshListener;
	private final int touchSlop;
	private float initialY;
	private float lastY;
	private boolean beingDragged;
	private int headerScroll;
	private ValueAnimator scrollAnimator;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// ptrAnimationStyle 1 is the flipping arrow, anything else the rotating one.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		int vertical = Orientation.VERTICAL.ordinal();
		if (a.getInteger(R.styleable.PullToRefresh_ptrAnimationStyle, 0) == 1) {
			headerLayout = new FlipLoadingLayout(context, PullListener.PULL_FROM_START, vertical, a);
		} else {
			headerLayout = new RotateLoadingLayout(context, PullListener.PULL_FROM_START, vertical, a);
		}
		a.recycle();
		headerLayout.setVisibility(View.INVISIBLE);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its very top, so a downward drag pulls the header. */
	protected abstract boolean isReadyForPull();

	public final void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** The header, whose labels a screen may set. */
	public final BaseLoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	/** Ends a refresh: the header goes back to rest and scrolls away. */
	public final void onRefreshComplete() {
		if (state == REFRESHING) {
			setState(RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beingDragged = false;
			if (isReadyForPull()) {
				initialY = lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, a drag on the view scrolls it as usual.
			if (state != REFRESHING && isReadyForPull() && event.getY() - lastY > touchSlop) {
				lastY = event.getY();
				beingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (state != REFRESHING && isReadyForPull()) {
				initialY = lastY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (beingDragged) {
				lastY = event.getY();
				pullEvent();
				return true;
			}
			if (state != REFRESHING && isReadyForPull() && event.getY() - lastY > touchSlop) {
				lastY = event.getY();
				beingDragged = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (state == RELEASE_TO_REFRESH && refreshListener != null) {
					setState(REFRESHING);
				} else {
					setState(RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Follows the finger and moves between "pull" and "release" at the header's height. */
	private void pullEvent() {
		int scroll = Math.round(Math.max(lastY - initialY, 0) / FRICTION);
		setHeaderScroll(scroll);
		int headerHeight = headerLayout.getHeight();
		if (scroll != 0 && headerHeight > 0) {
			headerLayout.onPullProgress(scroll / (float) headerHeight);
			if (scroll <= headerHeight) {
				if (state != PULL_TO_REFRESH) {
					setState(PULL_TO_REFRESH);
				}
			} else if (state != RELEASE_TO_REFRESH) {
				setState(RELEASE_TO_REFRESH);
			}
		}
	}

	final void setState(int newState) {
		state = newState;
		switch (newState) {
		case RESET:
			headerLayout.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			headerLayout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			headerLayout.releaseToRefresh();
			break;
		case REFRESHING:
			headerLayout.refreshing();
			smoothScrollTo(headerLayout.getHeight());
			refreshListener.onRefresh(this);
			break;
		}
	}

	/** Shows the top scroll pixels of the header and moves the view down by as much. */
	private void setHeaderScroll(int scroll) {
		headerScroll = scroll;
		headerLayout.setTranslationY(scroll - headerLayout.getHeight());
		headerLayout.setVisibility(scroll > 0 ? View.VISIBLE : View.INVISIBLE);
		refreshableView.setTranslationY(scroll);
	}

	private void smoothScrollTo(int scroll) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		scrollAnimator = ValueAnimator.ofInt(headerScroll, scroll);
		scrollAnimator.setDuration(200);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}
}
