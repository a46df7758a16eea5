/*
 * Records where a loaded item came from: network, disk cache or memory cache.
 */
package app.core;

public enum LoadSource {
	/**
     * 从网络下载得到.
     */
    NETWORK,
    /**
     * 从本地磁盘缓存获取得到.
     */
    DISC_CACHE,
    /**
     * 从内存缓存获取得到.
     */
    MEMORY_CACHE
}
