package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/**
 * The header a PullRefreshLayout shows while it is pulled: an arrow (or a progress bar) and a label
 * that follows the pull state. Subclasses animate the arrow in the hooks below.
 */
public abstract class BaseLoadingLayout extends FrameLayout {
	protected static final Interpolator interpolator = new LinearInterpolator();

	protected final PullRefreshLayout.PullListener mode;
	protected final PullRefreshLayout.Orientation orientation;
	protected final ImageView imageView;
	protected final ProgressBar progressBar;
	private final TextView labelView;
	/** Under the label: when the list was last refreshed; hidden until a screen sets it. */
	private final TextView lastUpdatedView;
	private final CharSequence pullLabel;
	private final CharSequence releaseLabel;
	private final CharSequence refreshingLabel;

	/**
	 * scrollDirection is the ordinal of PullRefreshLayout.Orientation; attrs are the PullToRefresh
	 * attributes of the list, whose ptrDrawable replaces the default arrow.
	 */
	public BaseLoadingLayout(Context context, PullRefreshLayout.PullListener mode, int scrollDirection, TypedArray attrs) {
		super(context);
		this.mode = mode;
		this.orientation = PullRefreshLayout.Orientation.values()[scrollDirection];

		LinearLayout inner = new LinearLayout(context);
		inner.setGravity(Gravity.CENTER);
		FrameLayout iconFrame = new FrameLayout(context);
		imageView = new ImageView(context);
		iconFrame.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		iconFrame.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		inner.addView(iconFrame);
		labelView = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		labelView.setPadding(padding, padding, padding, padding);
		LinearLayout labels = new LinearLayout(context);
		labels.setOrientation(LinearLayout.VERTICAL);
		labels.addView(labelView);
		lastUpdatedView = new TextView(context);
		lastUpdatedView.setVisibility(View.GONE);
		labels.addView(lastUpdatedView);
		inner.addView(labels);
		addView(inner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		labelView.setText(pullLabel);

		Drawable drawable = attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)
				? attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable)
				: getResources().getDrawable(getDefaultDrawableResId());
		imageView.setImageDrawable(drawable);
		setDrawable(drawable);
	}

	public final void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedView.setText(label);
		lastUpdatedView.setVisibility(View.VISIBLE);
	}

	/** At rest, and back at rest after a refresh: the pull label. */
	final void reset() {
		labelView.setText(pullLabel);
		onReset();
	}

	/** Pulled, but not yet past the header's height. */
	final void pullToRefresh() {
		labelView.setText(pullLabel);
		onPulled();
	}

	/** Pulled past the header's height: letting go now refreshes. */
	final void releaseToRefresh() {
		labelView.setText(releaseLabel);
		onPullReleased();
	}

	final void refreshing() {
		labelView.setText(refreshingLabel);
		onRefreshing();
	}

	protected abstract void setDrawable(Drawable drawable);

	/** scaleOfLayout is the pulled distance over the header's height (1 = fully shown). */
	protected abstract void onPullProgress(float scaleOfLayout);

	protected abstract void onPulled();

	protected abstract void onPullReleased();

	protected abstract void onRefreshing();

	protected abstract void onReset();

	protected abstract int getDefaultDrawableResId();
}
