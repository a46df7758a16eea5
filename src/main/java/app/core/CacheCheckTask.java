/*
 * Checks whether the listener's URL already has a cache file on disk, refreshes the holder's
 * executors, then queues the listener on the cached-image pool if the file exists or on the
 * general task pool otherwise.
 */
package app.core;

import java.io.File;

// 缓存检测任务，属于执行排队任务
final class CacheCheckTask
        implements Runnable {
    private ExecutorHolder holder;
    private ProgressListener listener;

    CacheCheckTask(ExecutorHolder holder, ProgressListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void run() {
        File cacheFile = holder.config.fileNameGenerator.generateFile(listener.url);
        boolean fromCache = (cacheFile != null) && cacheFile.exists();
        // Refreshing before submitting lets a pool that was shut down be rebuilt instead of
        // refusing the task.
        holder.refreshExecutors();
        if (fromCache)
            holder.networkExecutor.execute(listener);
        else
            holder.workExecutor.execute(listener);
    }
}
