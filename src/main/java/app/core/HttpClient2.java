/*
 * Serves two separate purposes: as an ObjectConstructor it builds instances through a no-args
 * constructor found by InstanceFactory, and as static helpers it sends HTTP requests through the
 * HttpClientHelper singleton and gathers device details into a JSON string. Each request helper
 * records a start time, logs the target, makes one blocking call, decodes the returned bytes with
 * the platform default charset and logs the elapsed milliseconds. httpGet and httpGetPairs build a
 * query string only for the log and send their parameters by POST, while httpGetUrl and
 * uploadImageSucceeded append the encoded parameters to the URL itself.
 */
package app.core;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.obverix.haoqidai.doman.DeviceInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class HttpClient2<T> implements ObjectConstructor<T> {
    private Constructor<? super T> constructor;
    private InstanceFactory factory;

    HttpClient2(InstanceFactory instanceFactory, Constructor<? super T> constructor) {
        this.factory = instanceFactory;
        this.constructor = constructor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T construct() {
        try {
            // Passing null as the varargs array means an empty argument list, matching the
            // zero-argument constructor chosen by InstanceFactory.findNoArgsConstructor.
            return (T) constructor.newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the constructor body is unwrapped, so the caller sees
            // the real cause rather than the reflection wrapper.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args",
                    e.getTargetException());
        } catch (IllegalAccessException e) {
            // InstanceFactory makes the constructor accessible before creating this object, so an
            // access failure here is treated as an impossible state.
            throw new AssertionError(e);
        }
    }

    public HttpClient2() {}

    /**
     * Builds a flat JSON object by hand: keys and values are written between double quotes exactly
     * as stored, a null value becomes the bare literal null, and pair order follows HashMap
     * iteration. For example {a=1, b=null} gives {"a":"1","b":null}, possibly with the two pairs
     * swapped.
     */
    private static String toJson(HashMap<String, String> hashMap) {
        StringBuilder json = new StringBuilder();
        json.append('{');
        // Acts as a first-element flag: it stays 1 until the first pair is written, then becomes 0
        // so each later pair is preceded by a comma.
        int newHashMap = 1;
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            // Comma before every element, except the first one
            if (newHashMap == 0) {
                json.append(',');
            } else {
                newHashMap = 0;
            }
            json.append('"').append(entry.getKey()).append("\":");
            if (entry.getValue() == null) {
                json.append("null");
            } else {
                json.append('"').append(entry.getValue()).append('"');
            }
        }
        json.append('}');
        return json.toString();

    }

    /**
     * Reads device details from the AppConfig singleton, the IP and network-type helpers, the push
     * registry and the latest location, then serialises them with toJson. Null values stay in the
     * map and are written as JSON null.
     */
    public static String collectDeviceInfo() {
        DeviceInfo deviceInfo = AppConfig.getInstance().getDeviceInfo();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ip", CryptoUtil.getLocalIpAddress());
        hashMap.put("mac", deviceInfo.getMacAddress());
        hashMap.put("imei", deviceInfo.getIMEI());
        hashMap.put("operators", deviceInfo.getIMSI());
        hashMap.put("manufacturer", deviceInfo.getManufacturer());
        hashMap.put("phoneModel", deviceInfo.getDeviceModel());
        hashMap.put("os", deviceInfo.getPlatform());
        hashMap.put("osVersion", deviceInfo.getSystemVersion());
        // Height comes first, so a screen 1920 pixels high and 1080 wide is reported as 1920x1080.
        hashMap.put("resolution", deviceInfo.getScreenHeight() + "x" + deviceInfo.getScreenWidth());
        hashMap.put("appName", deviceInfo.getAppName());
        hashMap.put("appType", deviceInfo.getPlatform());
        hashMap.put("appVersion", deviceInfo.getSoftVersion());
        hashMap.put("appName", deviceInfo.getAppName());

        hashMap.put("internetType", CryptoUtil.getNetworkType());
        hashMap.put("isEmulator", deviceInfo.getIsEmulator());

        String deviceId = PushRegistry.getInstance().readDeviceKey(AppConfig.getInstance());
        hashMap.put("deviceId", deviceId);

        AppConfig.getInstance();
        LocationInfo locationInfo = LocationHelper2.getInstance().getLocation();
        // Without a location fix both coordinates are stored as null rather than left out of the
        // JSON.
        hashMap.put("longitude", locationInfo != null ? String.valueOf(locationInfo.getLongitude())
                : null);
        hashMap.put("latitude", locationInfo != null ? String.valueOf(locationInfo.getLatitude())
                : null);
        return HttpClient2.toJson(hashMap);
    }

    @SuppressWarnings("static-access")
    public static String httpGet(String url, HashMap<String, String> parameter) throws Exception {
        long startTime = System.currentTimeMillis();
        try {
            StringBuffer sb = new StringBuffer();
            // A null or empty map leaves the string blank, so the logged URL ends in a bare
            // question mark.
            if (parameter != null && !parameter.isEmpty()) {
                for (Entry<String, String> entry : parameter.entrySet()) {
                    sb.append(entry.getKey()).append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    sb.append("&");
                }
                // Removes the ampersand left after the last pair.
                sb.deleteCharAt(sb.length() - 1);
            }
            LogUtil2.debug("HttpUtils", "url=" + url + "?" + sb);
        } catch (Exception e) {
        }
        // Any exception while building the log text is swallowed above, so logging never prevents
        // the request from being sent.
        byte[] result = HttpClientHelper.getInstance().post(url, parameter);
        String result2 = new String(result);
        LogUtil2.info("HttpUtils", url + ";联网时间=" + (System.currentTimeMillis() - startTime));
        return result2;
    }

    @SuppressWarnings("static-access")
    public static String httpGetPairs(String url, FormParams params) throws Exception {
        long startTime = System.currentTimeMillis();
        try {
            StringBuffer sb = new StringBuffer();
            if (!params.isEmpty()) {
                for (int i = 0; i < params.size() / 2; i++) {
                    sb.append(params.get(i * 2)).append("=");
                    sb.append(URLEncoder.encode(params.get(i * 2 + 1), "utf-8"));
                    sb.append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            LogUtil2.debug("HttpUtils", "url=" + url + "?" + sb);
        } catch (Exception e) {
        }
        // The list goes to postPairs unchanged; the loop above affects only the log line.
        byte[] result = HttpClientHelper.getInstance().postPairs(url, params);
        String result2 = new String(result);
        LogUtil2.info("HttpUtils", url + ";联网时间=" + (System.currentTimeMillis() - startTime));
        return result2;
    }

    @SuppressWarnings("static-access")
    public static String httpGetUrl(String url, HashMap<String, String> parameter)
            throws Exception {
        long startTime = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        
        if (!parameter.isEmpty()) {
            for (Entry<String, String> entry : parameter.entrySet()) {
                // A null value is sent as an empty string, so {q=null, s="a b"} becomes q=&s=a+b.
                String value = entry.getValue() != null ? entry.getValue() : "";
                sb.append(entry.getKey()).append("=");
                sb.append(URLEncoder.encode(value, "utf-8"));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        // The question mark is added only when at least one pair was written, so an empty map
        // leaves the URL unchanged.
        if (!TextUtils.isEmpty(sb)) {
            url += "?" + sb;
        }
        LogUtil2.debug("HttpUtils", "url=" + url);
        byte[] result = HttpClientHelper.getInstance().get(url);
        String result2 = new String(result);
        LogUtil2.info("HttpUtils", "联网时间=" + (System.currentTimeMillis() - startTime));
        return result2;
    }

    /**
     * Hands the form fields, the file map and the progress listener to HttpClientHelper.upload and
     * returns the decoded response body; the start is logged as a formatted timestamp.
     */
    public static String uploadImage(String url, HashMap<String, String> param,
            HashMap<String, String> mapFile, ProgressRequestBody.ProgressListener listener) throws Exception {
        long startTime = System.currentTimeMillis();
        LogUtil2.info("HttpUtils",
                "上传图片:"
                        + android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", startTime)
                                .toString());
        byte[] result = HttpClientHelper.getInstance().upload(url, param, mapFile, listener);
        String result2 = new String(result);
        LogUtil2.info("HttpUtils", "联网时间=" + (System.currentTimeMillis() - startTime));
        return result2;
    }

    @SuppressWarnings("static-access")
    public static boolean uploadImageSucceeded(String url, HashMap<String, String> parameter,
            String filePath) throws Exception {
        StringBuffer sb = new StringBuffer();
        if (!parameter.isEmpty()) {
            for (Entry<String, String> entry : parameter.entrySet()) {
                String value = entry.getValue() != null ? entry.getValue() : "";
                sb.append(entry.getKey()).append("=");
                sb.append(URLEncoder.encode(value, "utf-8"));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        if (!TextUtils.isEmpty(sb)) {
            url += "?" + sb;
        }
        // Timing starts after the URL is built, so only the network call is measured.
        long startTime = System.currentTimeMillis();
        LogUtil2.info("HttpUtils",
                "上传图片:"
                        + android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", startTime)
                                .toString());
        boolean result = HttpClientHelper.getInstance().download(url, filePath);
        LogUtil2.info("HttpUtils", "联网时间=" + (System.currentTimeMillis() - startTime));
        return result;
    }
}
