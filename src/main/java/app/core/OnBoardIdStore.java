/*
 * Opens a private SharedPreferences file under a fixed name through the given activity; when the
 * activity is null, sharedPref stays null.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class OnBoardIdStore {
    public SharedPreferences sharedPref;

    public OnBoardIdStore(MainActivity context) {
        if (null != context) {
            this.sharedPref = context.getSharedPreferences("com.obverix.haoqidai.util.OnBoardIdLogger",
                    Context.MODE_PRIVATE);
        }
    }
}
