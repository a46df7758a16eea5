/*
 * Setters for the pull, release, refreshing and last-updated texts and the loading drawable of a
 * pull-to-refresh view.
 */
package app.core;

import android.graphics.drawable.Drawable;

public interface PullToRefreshLabels {

  public void setPullLabel(CharSequence pullLabel);

  public void setRefreshingLabel(CharSequence refreshingLabel);

  public void setReleaseLabel(CharSequence releaseLabel);

  public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

  public void setLoadingDrawable(Drawable drawable);

}
