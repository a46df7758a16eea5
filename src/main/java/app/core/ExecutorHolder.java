/*
 * Holds the pools that run image tasks: a general task pool and a pool for cached images, both
 * taken from the config, plus one executor from ExecutorFactory. It also shares start, pause and
 * stop flags, a monitor object, a synchronized map of messages keyed by integer, and per-key locks
 * from getLock.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

// 执行器组合体
final class ExecutorHolder {
    ExecutorService singleExecutor;
    ThreadPoolExecutor workExecutor;
    ThreadPoolExecutor networkExecutor;// 缓存线程池

    final Map<Integer, String> errorMessages = Collections.synchronizedMap(new HashMap<Integer, String>());
    private final WeakHashMap locksByKey = new WeakHashMap();

    // 下载图片状态
    final AtomicBoolean started = new AtomicBoolean(false);
    final AtomicBoolean paused = new AtomicBoolean(false);
    final AtomicBoolean stopped = new AtomicBoolean(false);

    final Object lock = new Object();

    final ImageLoaderConfig config;

    ExecutorHolder(ImageLoaderConfig config) {
        this.config = config;
        workExecutor = config.taskExecutor;
        networkExecutor = config.taskExecutorForCachedImages;
        this.singleExecutor = ExecutorFactory.create();
    }

    /**
     * CacheCheckTask calls this just before submitting, so a shut-down pool can be replaced with
     * one built from the config's size, priority and processing type.
     */
    final void refreshExecutors() {
        // 线程池已经shut down的时候，就会重新初始化
        if (!config.loggingEnabled && workExecutor.isShutdown())
            workExecutor = ExecutorFactory.create(config.threadPoolSize, config.threadPriority, config.tasksProcessingType);
        if (!config.lifoProcessing && networkExecutor.isShutdown())
            networkExecutor = ExecutorFactory.create(config.threadPoolSize, config.threadPriority, config.tasksProcessingType);
    }

    /**
     * Equal keys get the same lock while the entry lives; keys are held weakly, so once nothing
     * else references the key string the entry can vanish and the next call creates a new lock.
     */
    final ReentrantLock getLock(String key) {
        ReentrantLock lock = (ReentrantLock) locksByKey.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locksByKey.put(key, lock);
        }
        return lock;
    }
}
