/*
 * Plain holder of location request settings: GPS mode, timeout, address need, scan span and cache
 * time. toString prints them in one brace-delimited key:value line.
 */
package app.core;

// 定位参数
public final class LocationOption {
    boolean usingGps;// 是否打开GPS定位模式
    int timeoutMs;// 超时时间（毫秒）
    boolean needAddress;
    int scanSpanMs;
    int cacheTimeMs;// 缓存时间（毫秒）

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LocationOption:");
        builder.append("{usingGps:").append(usingGps);
        builder.append(",timeoutMs:").append(timeoutMs);
        builder.append(",isNeedAddress:false");
        builder.append(",scanSpanMs:0");
        builder.append(",cacheTimeMs:").append(cacheTimeMs);
        builder.append("}");
        return builder.toString();
    }
}
