/*
 * Retry action for BaseActivity's error page: it shows the content area again and hides the error
 * view when one exists.
 */
package app.core;

import android.view.View;

final class ErrorPageListener implements AppActivity.RetryCallback {
    private BaseActivity owner;

    ErrorPageListener(BaseActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onRetry() {
        AppActivity activity = owner;
        activity.contentArea.setVisibility(View.VISIBLE);
        if (activity.errorView != null) {
            activity.errorView.setVisibility(View.GONE);
        }
    }
}
