/*
 * Sends HTTP requests to the backend and returns each reply as a JSONObject. Every request carries
 * the same x- headers: access id, device id, device model, OS release and SDK level, brand,
 * manufacturer and a fixed app version. requestWithSignature turns a JSONObject into a query
 * string for GET or a JSON body otherwise, then delegates to requestWithSignatureAndContent.
 * requestWithSignatureAndFile streams a file as the body. Both write through
 * ProgressCallbackOutputStream so a listener sees progress. A failure during transfer becomes a
 * reply whose rtn is the HTTP status code, which callers check like a server code.
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.os.Build;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestWithSignatureHelper {
    private static final String TAG = RequestWithSignatureHelper.class.getSimpleName();

    /**
     * Upper bound on each file read in requestWithSignatureAndFile, 1,048,576 bytes, so a large
     * video is sent in slices rather than read whole into memory.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 1024;

    /**
     * Generate Request with signature and json post body. For GET the parameters go in the
     * URL-encoded query string instead, and no body is sent.
     *
     * @param requestUrl
     * @param requestMethod "POST" or "GET"
     * @param accessInfo
     * @param deviceId
     * @param requestParam
     * @param connectTimeout in ms
     * @param readTimeout    in ms
     * @return The response as a {@link JSONObject}
     * @throws IOException throws exception for timeout or IO error
     */
    public static JSONObject requestWithSignature(URL requestUrl,
                                                  String requestMethod, AccessInfo accessInfo, String deviceId,
                                                  JSONObject requestParam,
                                                  int connectTimeout, int readTimeout,
                                                  ProgressUpdateListener listener)
            throws IOException, JSONException {
        LogUtil.i(TAG,"url: " + requestUrl);
        // Matched case-insensitively, so "get" also builds a query string; every other method
        // leaves the URL as given.
        switch (requestMethod.toUpperCase()){
            case "GET":
                // Each key and value is URL-encoded and joined with & in the iteration order of
                // keys(). For {"a":"1 2","b":"x"} the URL gains ?a=1+2&b=x, and an empty object
                // still appends a bare ?.
                Iterator<String> keys = requestParam.keys();
                String param="";
                while(keys.hasNext()){
                    String key = keys.next();
                    if(param.length()!=0){
                        param+="&";
                    }
                    param += URLEncoder.encode(key, "UTF-8")+"="+URLEncoder.encode(requestParam.getString(key), "UTF-8");
                }
                requestUrl = new URL(requestUrl.toString()+"?"+param);
                break;
            default:
                break;
        }
        // The JSON text is passed for every method, but the next method writes it as a body only
        // when the method is not GET.
        return requestWithSignatureAndContent(requestUrl,
                requestMethod,
                accessInfo,
                deviceId,
                requestParam.toString(),
                connectTimeout,
                readTimeout, listener);
    }
    /**
     * Same request without a progress listener (the liveness SDK's form).
     */
    public static JSONObject requestWithSignature(URL requestUrl,
                                                  String requestMethod, AccessInfo accessInfo, String deviceId,
                                                  JSONObject requestParam,
                                                  int connectTimeout, int readTimeout)
            throws IOException, JSONException {
        return requestWithSignature(requestUrl, requestMethod, accessInfo, deviceId, requestParam,
                connectTimeout, readTimeout, null);
    }

    /**
     * Trusts the CA certificate read from caInput (stored under alias) for every later HTTPS
     * connection of the process.
     */
    public static void setupCA(InputStream caInput, String alias)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException, IOException {
        // The key store starts empty and gets only this one certificate, so the resulting factory
        // trusts only chains that end at it, in place of the platform's default roots for new
        // HttpsURLConnection instances. caInput is closed in the finally block even when parsing
        // the certificate fails.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try {
            keyStore.setCertificateEntry(alias,
                    CertificateFactory.getInstance("X.509").generateCertificate(caInput));
        } finally {
            caInput.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    public static JSONObject requestWithSignatureAndContent(URL requestUrl,
                                                             String requestMethod, AccessInfo accessInfo, String deviceId,
                                                             String requestParamJsonString,
                                                             int connectTimeout, int readTimeout,
                                                             ProgressUpdateListener listener)
            throws IOException, JSONException {
        LogUtil.i(TAG, "open connection to URL: " + requestUrl.toString());
        // The cast requires an http or https URL; other schemes yield a connection of another type
        // and a ClassCastException.
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();

        conn.setRequestMethod(requestMethod);
        LogUtil.i(TAG, "request method: " + conn.getRequestMethod());

        // GET sends no body, so output is enabled only for other methods.
        boolean hasBody = !"GET".equalsIgnoreCase(requestMethod);
        conn.setDoOutput(hasBody);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);


        LogUtil.d(TAG, "accessId: " + accessInfo.getAccessId());
        conn.setRequestProperty("x-access-id", accessInfo.getAccessId());
        conn.setRequestProperty("x-device-id", deviceId);
        conn.setRequestProperty("x-signature", accessInfo.getAccessId());
        // Device headers are read from android.os.Build at call time; the app version headers are
        // the fixed strings "1" and "1.0".
        conn.setRequestProperty("x-device-model", android.os.Build.MODEL);
        conn.setRequestProperty("x-os-version-release", android.os.Build.VERSION.RELEASE);
        conn.setRequestProperty("x-os-version-sdk", "" + android.os.Build.VERSION.SDK_INT);
        conn.setRequestProperty("x-device-brand", Build.BRAND);
        conn.setRequestProperty("x-device-manufacturer", Build.MANUFACTURER);

        conn.setRequestProperty("x-app-vcode", "1");
        conn.setRequestProperty("x-app-vname", "1.0");

        // Caching is off so every call reaches the server.
        conn.setUseCaches(false);

        LogUtil.e(TAG, "rquest content: " + requestParamJsonString);

        String responseString;

        try {
            // The body is sent as UTF-8 bytes through ProgressCallbackOutputStream, which writes
            // and flushes at most 1500 bytes at a time and reports each chunk. A 4000-byte body
            // goes out as 1500, 1500 and 1000 bytes. A null listener only skips the reports.
            if (hasBody) {
                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                ProgressCallbackOutputStream outputStream = new ProgressCallbackOutputStream(output, listener);
                byte[] data = requestParamJsonString.getBytes("UTF8");
                outputStream.write(data, 0, data.length);
                outputStream.flush();
                outputStream.close();
            }
            // getInputStream waits for the response and throws for HTTP error statuses, which
            // sends control to the catch below. Lines are joined with no separator.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Read data
            StringBuffer responseContent = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                responseContent.append(line);
            }
            reader.close();
            responseString = responseContent.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "exception: ", e);
            responseString = new JSONObject()
                    .put("rtn", conn.getResponseCode())
                    .put("message", conn.getResponseMessage())
                    .toString();
            LogUtil.e(TAG, "responseString: " + responseString);
        }
        // Parsing happens outside the try, so a successful response whose body is empty or not
        // JSON throws JSONException to the caller.
        JSONObject responseJson = new JSONObject(responseString);
        LogUtil.i(TAG, "response:" + responseJson);
        return responseJson;
    }



    /**
     * Uses the same headers as requestWithSignatureAndContent, but the body is the raw bytes of
     * the file at videoFilePath, and the connection is disconnected in the finally block.
     */
    public static JSONObject requestWithSignatureAndFile(URL requestUrl,
                                                         String requestMethod, AccessInfo accessInfo, String deviceId,
                                                         String videoFilePath,
                                                         int connectTimeout, int readTimeout,
                                                         ProgressUpdateListener listener)
            throws IOException, JSONException {
        LogUtil.i(TAG, "open connection to URL: " + requestUrl.toString());
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();

        conn.setRequestMethod(requestMethod);
        LogUtil.i(TAG, "request method: " + conn.getRequestMethod());

        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        LogUtil.d(TAG, "accessId: " + accessInfo.getAccessId());
        conn.setRequestProperty("x-access-id", accessInfo.getAccessId());
        conn.setRequestProperty("x-device-id", deviceId);
        conn.setRequestProperty("x-signature", accessInfo.getAccessId());

        conn.setRequestProperty("x-device-model", android.os.Build.MODEL);
        conn.setRequestProperty("x-os-version-release", android.os.Build.VERSION.RELEASE);
        conn.setRequestProperty("x-os-version-sdk", "" + android.os.Build.VERSION.SDK_INT);
        conn.setRequestProperty("x-device-brand", Build.BRAND);
        conn.setRequestProperty("x-device-manufacturer", Build.MANUFACTURER);

        conn.setRequestProperty("x-app-vcode", "1");
        conn.setRequestProperty("x-app-vname", "1.0");

        conn.setUseCaches(false);

        String responseString;
        FileInputStream fileInputStream = null;
        ProgressCallbackOutputStream outputStream = null;
        BufferedReader reader = null;
        try {
            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            outputStream = new ProgressCallbackOutputStream(output, listener);
            File file = new File(videoFilePath);
            fileInputStream = new FileInputStream(file);

            int bytesAvailable;
            int bufferSize;
            byte[] buffer;
            int bytesRead;
            // Counts bytes sent, for the log line only; the listener gets its own running total
            // from the stream.
            int totalSent = 0;
            // For a FileInputStream, available() gives the bytes left in the file, so the buffer
            // is sized by the first read, and later sizes never exceed it because the remaining
            // count only shrinks. A 2.5 MiB file is read as 1 MiB, 1 MiB and 0.5 MiB.
            bytesAvailable = fileInputStream.available();

            bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            buffer = new byte[bufferSize];

            // read file and write it to the connection
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // When nothing is left, bufferSize becomes 0 and read returns 0, which ends the loop;
            // an empty file sends no body bytes at all.
            while (bytesRead > 0) {
                totalSent += bytesRead;
                outputStream.write(buffer, 0, bytesRead);
                // Send file
                outputStream.flush();
                LogUtil.d(TAG, "sent: " + totalSent + " available: " + fileInputStream.available() );
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            // Cleared after its own close so the finally block does not close it a second time.
            outputStream = null;
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Read data
            StringBuffer responseContent = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                responseContent.append(line);
            }
            reader.close();
            responseString = responseContent.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
            responseString = new JSONObject().put("rtn", conn.getResponseCode()).put("message", conn.getResponseMessage()).toString();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(outputStream);
            closeQuietly(reader);
            conn.disconnect();
        }
        // As in requestWithSignatureAndContent, an empty or non-JSON body throws JSONException
        // here.
        JSONObject responseJson = new JSONObject(responseString);
        LogUtil.i(TAG, "response:" + responseJson);
        return responseJson;
    }

    /**
     * Close errors are logged and swallowed, so cleanup in the finally block never replaces the
     * reply or an exception already in progress.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "close failed: ", e);
        }
    }
}
