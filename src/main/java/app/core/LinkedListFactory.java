/*
 * Produces an empty LinkedList for any Queue type, and offers a helper that hides the soft
 * keyboard.
 */
package app.core;

import com.obverix.common.widget.ZlEditText;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.LinkedList;
import java.util.Queue;

public final class LinkedListFactory<T> implements ObjectConstructor<Queue<T>> {
    private InstanceFactory factory;

    LinkedListFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final Queue<T> construct() {
        return new LinkedList<T>();
    }

    public LinkedListFactory() {}

    /**
     * Does nothing for a null activity. If the window has no decor view yet, the keyboard stays
     * and the field keeps focus; otherwise the keyboard is closed through the window token and
     * formEditText loses focus, so formEditText must be non-null in that case.
     */
    public static void hideKeyboard(AppActivity activityContext, ZlEditText formEditText) {
        if (activityContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activityContext
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activityContext.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            formEditText.clearFocus();
        }
    }
}
