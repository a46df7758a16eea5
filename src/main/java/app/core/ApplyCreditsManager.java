/*
 * Opens a per-user SharedPreferences file and keeps an editor for it, named after the logged-in
 * user's real name or a shared guest suffix when no user is logged in.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.obverix.haoqidai.doman.LoginUserBean;

public final class ApplyCreditsManager {
    public static ApplyCreditsManager instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BankCardInfoContext context;

    public ApplyCreditsManager(BankCardInfoContext context) {
        LoginUserBean user = UserSession.getInstance().loginUser;
        this.context = context;
        // Users with the same real name share one file, and everyone without a login shares the
        // guest file.
        if (user != null) {
            this.prefs = context.getSharedPreferences("com.obverix.haoqidai.user.ApplyCreditsManager.pref." + user.getRealName(), Context.MODE_PRIVATE);
        } else {
            this.prefs = context.getSharedPreferences("com.obverix.haoqidai.user.ApplyCreditsManager.pref." + "guest", Context.MODE_PRIVATE);
        }
        this.editor = this.prefs.edit();
    }
}
