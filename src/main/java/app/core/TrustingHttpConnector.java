/*
 * Image downloader whose connections carry fixed 5 s connect and 20 s read timeouts, plus a Cookie
 * header built from the cookie store UserSession keeps for the URL's authority. Outside the "prd"
 * server type, its constructor also replaces the process-wide default HTTPS socket factory. It
 * does so using an SSL context built from the platform's default trust managers, computed once per
 * instance in the field initialiser.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.cookie.Cookie;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public final class TrustingHttpConnector extends BaseImageDownloader {
    private TrustManager[] trustManagers = defaultTrustManagers();

    /**
     * A null KeyStore makes the factory use the platform's default trust store. Any security
     * failure yields null, and SSLContext.init then falls back to the default trust managers.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public TrustingHttpConnector(Context context) {
        super(context);
        try {
            // outside the production environment the SSL context is set up with the platform's trust managers
            if (!AppConfig.getInstance().serverType.equals("prd")) {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, this.trustManagers, new SecureRandom());
                // The default socket factory is static on HttpsURLConnection, so this affects
                // every HTTPS connection opened later in the process, not only image downloads.
                // Any exception here is swallowed, leaving the previous default in place.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(20000);
        // Cookie stores are keyed by URL authority, such as host:port, so the same host on another
        // port gets no cookies.
        if (UserSession.getInstance().cookieStores.get(new URL(url).getAuthority()) != null) {
            List<Cookie> cookies = UserSession.getInstance().cookieStores.get(new URL(url).getAuthority()).getCookies();
            StringBuilder header = new StringBuilder();
            // Iterates over a copy of the list. Cookies a=1 and b=2 become "a=1; b=2", with the
            // separator added only before the second and later entries.
            for (Cookie cookie : new ArrayList<>(cookies)) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie.getName()).append('=').append(cookie.getValue());
            }
            // An empty store adds no Cookie header at all.
            if (header.length() > 0) {
                connection.addRequestProperty("Cookie", header.toString());
            }
        }
        return connection;
    }
}
