/*
 * Single-method interface that hands an implementer one view to install.
 */
package app.core;

import android.view.View;

public interface EmptyViewSetter {
    void setEmptyViewInternal(View emptyView);
}
