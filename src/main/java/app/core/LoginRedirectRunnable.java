/*
 * Starts LoginActivity from the menu fragment's host activity; MainMenuFragment posts it to its
 * handler after each logout outcome.
 */
package app.core;

import android.content.Intent;

final class LoginRedirectRunnable implements Runnable {

    private MainMenuFragment fragment;

    LoginRedirectRunnable(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        Intent intent = new Intent(fragment.homeActivity, LoginActivity.class);
        fragment.startActivity(intent);
    }

}
