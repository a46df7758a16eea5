/*
 * Sends HTTP GET, form POST, multipart upload and file download requests through Apache
 * HttpClient, and returns response bodies as bytes. Every request builds a fresh client whose
 * connection manager is shut down afterwards, so no connection outlives its call. Cookies are kept
 * in UserSession for each URL authority: a stored cookie store is attached before the request, and
 * the client's store is saved back after a 200 response. All requests carry the same
 * XMLHttpRequest, EnvParams and channel headers. While a session is logged in, a loginStatus
 * header of "0" aborts with a BusinessException.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpClientHelper {
    /**
     * Created lazily by getInstance.
     */
    private static HttpClientHelper instance = null;
    /**
     * Filled when the instance is created; it is null if the factory fails, and SSLContext.init
     * then falls back to the installed providers' default trust managers.
     */
    TrustManager[] trustManagers = defaultTrustManagers();

    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore loads the platform's default trusted certificates.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Registered for https only when the server type is not "prd". Sockets come from sslContext,
     * which is built with trustManagers, so certificate trust for these sockets comes from those
     * managers rather than from the KeyStore given to the parent.
     */
    final class TrustingSslSocketFactory extends SSLSocketFactory {

        /**
         * This field initializer can throw NoSuchAlgorithmException, which the constructor's
         * throws clause covers.
         */
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustingSslSocketFactory(final KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            this.sslContext.init(null, trustManagers, null);
        }

        @Override
        public final Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
        throws IOException, UnknownHostException {
            // Layers TLS over a socket that is already connected; autoClose decides whether
            // closing the TLS socket also closes the underlying one.
            return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public final Socket createSocket() throws IOException {
            return this.sslContext.getSocketFactory().createSocket();
        }
    }

    HttpClientHelper() {
    }

    /**
     * Client with 15 s connect and 30 s read timeouts, used by get, post and postPairs through
     * execute.
     */
    private DefaultHttpClient createClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // If building the custom factory throws, the exception is printed and no https scheme is
        // registered, so https requests on this client fail with an unregistered-scheme error.
        if (!AppConfig.getInstance().serverType.equals("prd")) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream creates an empty key store, which is all the parent
                // constructor needs.
                trustStore.load(null, null);

                SSLSocketFactory sf = new TrustingSslSocketFactory(trustStore);
                registry.register(new Scheme("https", sf, 443));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // With expect-continue the client sends the headers first and waits for a 100 response
        // before sending a request body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "android-mobile");

        // 15 s to connect; a read that sees no data for 30 s times out.
        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 512);
        // A thread-safe manager, though each client here serves a single call and is shut down
        // after it.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        return client;
    }

    /**
     * Same as createClient apart from its timeouts; used by upload (through execute with 11) and
     * by download.
     */
    private DefaultHttpClient createLongTimeoutClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        if (!AppConfig.getInstance().serverType.equals("prd")) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sf = new TrustingSslSocketFactory(trustStore);
                registry.register(new Scheme("https", sf, 443));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "android-mobile");

        // 20 s to connect and 120 s of read silence.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 120 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 512);
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        return client;
    }

    public static HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    public final byte[] get(final String urlStr)
            throws HttpResponseException, ClientProtocolException, IOException, BusinessException {
        HttpGet get = new HttpGet(urlStr);
        // The form content type is sent even though a GET carries no body.
        get.addHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8");

        return execute(get);
    }

    public final byte[] post(final String urlStr, final HashMap params)
            throws HttpResponseException, ClientProtocolException, IOException, BusinessException {
        return doPost(urlStr, params);
    }

    public final byte[] postPairs(final String urlStr, final FormParams pairs)
            throws HttpResponseException, ClientProtocolException, IOException, BusinessException {
        return doPostPairs(urlStr, pairs);
    }

    private byte[] doPost(String url, HashMap params)
            throws ClientProtocolException, IOException, HttpResponseException, BusinessException {
        HttpPost post = new HttpPost(url);
        // Null or empty params send a POST with no entity.
        if (params != null && params.size() > 0) {
            // Keys and values are cast to String, so a non-String entry throws ClassCastException;
            // the capacity of 2 is only a starting size.
            List nvps = new ArrayList(2);

            Iterator it = params.keySet().iterator();
            String key = null;
            try {
                while (it.hasNext()) {
                    key = (String) it.next();
                    nvps.add(new BasicNameValuePair(key, (String) params.get(key)));
                }

                // If UTF-8 were rejected, the catch below would swallow it and the POST would go
                // out without a body.
                post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            }
        }

        post.addHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8");

        return execute(post);
    }

    private byte[] doPostPairs(String url, FormParams pairs)
            throws ClientProtocolException, IOException, HttpResponseException, BusinessException {
        HttpPost post = new HttpPost(url);
        if (pairs != null && pairs.size() > 0) {
            List nvps = new ArrayList(2);

            try {
                // Keys sit at even indexes and their values at the next odd index; an odd size
                // drops the last element, so size 5 sends the pairs (0,1) and (2,3) and ignores
                // index 4.
                for (int i = 0; i < pairs.size() / 2; ++i) {
                    nvps.add(new BasicNameValuePair((String) pairs.get(i * 2), (String) pairs.get(i * 2 + 1)));
                }

                post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            }
        }

        post.addHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8");

        return execute(post);
    }

    /**
     * A missing body, or one whose length is exactly 0, is rejected. An unknown length (-1)
     * passes, and so does any content type without "wml".
     */
    private static boolean isValidResponse(final HttpResponse response) {
        boolean ret = false;
        if (response == null) {
            return ret;
        }

        if (response.getEntity() == null) {
            return ret;
        }

        long resLen = response.getEntity().getContentLength();
        if (resLen == 0) {
            return ret;
        }

        Header resContentType = response.getEntity().getContentType();
        // Checks the entity's content type header, when one is present.
        if (resContentType != null && resContentType.getValue().contains("wml")) {
            return ret;
        }

        ret = true;

        return ret;
    }

    private byte[] execute(final HttpRequestBase httpRequestBase)
            throws ClientProtocolException, IOException, HttpResponseException, BusinessException {
        // The value 10 selects the short-timeout client; the number itself sets no timeout.
        return execute(httpRequestBase, 10);
    }

    private byte[] execute(final HttpRequestBase httpRequestBase, final int timeoutSeconds)
            throws ClientProtocolException, IOException, HttpResponseException, BusinessException {
        DefaultHttpClient httpClient = null;
        // Only 11 picks the long-timeout client, and any other value picks createClient.
        if (timeoutSeconds == 11) {
            httpClient = createLongTimeoutClient();
        } else {
            httpClient = createClient();
        }

        // Cookies are keyed by the URI authority, which includes any port, so the same host on two
        // ports keeps two separate stores.
        String domain = httpRequestBase.getURI().getAuthority();
        CookieStore cs = (CookieStore) UserSession.getInstance().cookieStores.get(domain);
        if (cs != null) {
            if (ClickTracker.instance == null) {
                ClickTracker.instance = new ClickTracker();
            }
            // Stored cookies are passed to ClickTracker.loadTdidFromCookies before being attached
            // to the new client.
            ClickTracker.loadTdidFromCookies(cs);

            httpClient.setCookieStore(cs);
        }
        // setHeader replaces any existing value, while the two addHeader calls below append.
        httpRequestBase.setHeader("X-Requested-With", "XMLHttpRequest");
        httpRequestBase.addHeader("EnvParams", HttpClient2.collectDeviceInfo());

        httpRequestBase.addHeader("channel", "ANDROIDAPP");

        try {
        HttpResponse response = httpClient.execute(httpRequestBase);
        int resCode = response.getStatusLine().getStatusCode();
        // This check runs before the body is validated: with a logged-in session, a loginStatus
        // header equal to "0" throws a session-timeout BusinessException.
        if (UserSession.getInstance().loggedIn) {
            Header[] headers = response.getAllHeaders();
            int size = headers.length;
            for (int i = 0; i < size; i++) {
                if (headers[i].getName().equals("loginStatus")) {
                    if (headers[i].getValue().equals("0")) {
                        throw new BusinessException("会话超时，请重新登录!");
                    }
                }
            }
        }

        byte b[] = null;
        // The body is checked whatever the status code, so an error status with a body still
        // returns its bytes; for example, a 500 with 40 body bytes returns those 40 bytes, and the
        // status only decides whether cookies are saved.
        if (!isValidResponse(response)) {
            throw new HttpResponseException(101, "http connect error : connection is error or response data is wml");
        }
        b = EntityUtils.toByteArray(response.getEntity());
        if (resCode == 200) {
            CookieStore cookieStore = httpClient.getCookieStore();
            // Saves the client's store, which holds the cookies sent with the request plus any set
            // by this response.
            UserSession.getInstance().cookieStores.put(domain, cookieStore);
        }

        httpClient.getConnectionManager().closeExpiredConnections();

        if (b != null) {
            return b;
        }
        // Reached only when b is null, and reports the status code.
        throw new HttpResponseException(resCode, "http connect error : " + resCode);
        } finally {
            // Runs on every exit path and closes the connections of this one-use client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public final byte[] upload(String url, HashMap files, HashMap params,
            ProgressRequestBody.ProgressListener progressListener)
            throws HttpResponseException, ClientProtocolException, IOException, BusinessException {
        // The multipart entity is a ProgressRequestBody, which receives progressListener.
        MultipartEntity reqBody = new ProgressRequestBody(progressListener);

        // Both params and files are iterated directly, so neither map may be null.
        Iterator it = params.keySet().iterator();
        String key = null;
        StringBody fileBody = null;
        FormBodyPart part = null;
        while (it.hasNext()) {
            key = (String) it.next();
            // A null value is sent as an empty string part.
            fileBody = new StringBody(params.get(key) == null ? "" : (String) params.get(key), Charset.forName("UTF-8"));
            part = new FormBodyPart(key, fileBody);
            reqBody.addPart(part);
        }

        it = files.keySet().iterator();
        while (it.hasNext()) {
            key = (String) it.next();
            File file = new File((String) files.get(key));
            // Paths that are missing or name a directory are skipped without error.
            if (file.exists() && file.isFile()) {
                FileBody fileBody2 = new FileBody(file);
                part = new FormBodyPart(key, fileBody2);
                reqBody.addPart(part);
            }
        }

        HttpPost httpPost = new HttpPost(url);
        // enctype is only a plain header; the multipart Content-Type, with its boundary, comes
        // from the entity.
        httpPost.setHeader("enctype", "multipart/form-data");
        httpPost.setEntity(reqBody);
        // 11 routes the upload through the long-timeout client.
        return execute(httpPost, 11);
    }

    public final boolean download(String url, String fileToSave)
            throws HttpResponseException, ClientProtocolException, BusinessException, IOException {
        HttpGet get = new HttpGet(url);
        get.setHeader("enctype", "multipart/form-data");

        DefaultHttpClient httpClient = null;
        httpClient = createLongTimeoutClient();

        String domain = get.getURI().getAuthority();
        CookieStore cs = (CookieStore) UserSession.getInstance().cookieStores.get(domain);
        if (cs != null) {
            if (ClickTracker.instance == null) {
                ClickTracker.instance = new ClickTracker();
            }
            ClickTracker.loadTdidFromCookies(cs);

            httpClient.setCookieStore(cs);
        }
        get.setHeader("X-Requested-With", "XMLHttpRequest");
        get.addHeader("EnvParams", HttpClient2.collectDeviceInfo());

        get.addHeader("channel", "ANDROIDAPP");
        InputStream is = null;
        FileOutputStream out = null;
        HttpResponse response = null;
        int resCode = 0;
        try {
            response = httpClient.execute(get);
            resCode = response.getStatusLine().getStatusCode();
            boolean isDownloaded = false;
            // Only a 200 status writes the file; any other status returns false and leaves
            // fileToSave untouched.
            if (resCode == 200) {
                CookieStore cookieStore = httpClient.getCookieStore();
                UserSession.getInstance().cookieStores.put(domain, cookieStore);

                response.getEntity().getContentLength();
                is = response.getEntity().getContent();
                File file = new File(fileToSave);
                // The old file is deleted and parent folders are created before writing, so a
                // download that fails later can leave no file at all.
                if (file.exists()) {
                    file.delete();
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    // Interruption is checked after each read of up to 1024 bytes; when
                    // interrupted, the partial file is deleted and InterruptedIOException goes to
                    // the caller.
                    if (Thread.currentThread().isInterrupted()) {
                        file.delete();
                        throw new InterruptedIOException();
                    } else {
                        out.write(buffer, 0, read);
                    }
                }
                isDownloaded = true;
            }
            return isDownloaded;
        } catch (FileNotFoundException e) {
            return false;
        } finally {

            // Close errors are ignored so that they cannot replace the result or an exception from
            // the try block.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException localIOException14) {

                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException localIOException15) {
                }
            }

            httpClient.getConnectionManager().closeExpiredConnections();
            httpClient.getConnectionManager().shutdown();
        }

    }
}
