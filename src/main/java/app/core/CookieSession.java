package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Singleton that copies the API host's session cookies into a CookieStore2 and keeps the
 * JSESSIONID value.
 */
public class CookieSession {

    public boolean enabled = true;
    private static CookieSession instance;
    public AppConfig context;
    private DataCallback listener;
    String sessionId;

    /**
     * Private construction method
     */
    private CookieSession() {
        listener = new DataCallback() {
            @Override
            public final void onSuccess(int dataType, Object data) {
                // Type 11 clears the default shared preferences.
                if (dataType == 11) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    EditorSaver.save(editor);
                }
            }
        };
        context = AppConfig.getInstance();
        // Requests type 11, the only type the listener's onData acts on, which clears the default
        // shared preferences.
        listener.register(11);
    }

    public static CookieSession getInstance() {
        if (instance == null) {
            synchronized (CookieSession.class) {
                if (instance == null) {
                    instance = new CookieSession();
                }
            }
        }
        return instance;
    }

    public final void sync() {
        // 1. Read the cookies currently held by the cookie store.
        CookieStore2 cookieStore = new CookieStore2(context);
        java.util.List<Cookie> cookies = cookieStore.getCookies();
        // An empty store gets the cookies, but encryptStr is left unchanged.
        if (cookies.size() == 0) {
            sync(cookieStore);
        } else {
            // 2. Clean up the stored cookies.
            cookieStore.clear();
            // 3. Synchronize the session cookies into the cookie store.
            sync(cookieStore);
            // 4. Update encryptStr.
            // Update encryptStr if the stored cookies were not empty.
            String encryptKey = AppConfig.getInstance().encryptKey;
            // Encrypts sessionId with the configured key; on failure the stored encryptStr keeps
            // its old value.
            try {
                String encryptStr = ViewRecycler.encryptAes(encryptKey, sessionId);
                PreferenceHelper.put(context, "encryptStr", encryptStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the session cookies into the cookie store and remembers the JSESSIONID value.
     *
     * @param cookieStore Cookie repository.
     */
    private void sync(CookieStore2 cookieStore) {
        try {
            // The base URL's authority (host, plus any port) keys the session's cookie map.
            String host = new URL(ApiUrls.apiBaseUrl).getAuthority();
            java.util.List<Cookie> cookies = (List<Cookie>) (List) UserSession.getInstance().cookieStores.get(host).getCookies();
            for (Cookie cookie : cookies) {
                // With several JSESSIONID cookies, the last one wins.
                if ("JSESSIONID".equals(cookie.getName())) {
                    sessionId = cookie.getValue();
                }
                cookieStore.addCookie(cookie);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
