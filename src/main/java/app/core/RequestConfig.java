/*
 * Bundles the values one image display request needs: a name, the view target, the image size, the
 * source path, display options, a callback and a ReentrantLock supplied by the caller. All of them
 * are fixed once the constructor runs.
 */
package app.core;

import java.util.concurrent.locks.ReentrantLock;

final class RequestConfig {
    final String name;
    final ImageViewTarget request;
    final ImageSize callback;
    final String path;
    final ImageDisplayOptions options;
    final ActionCallback listener;
    final ReentrantLock lock;
    private ImageState cache;// 缓存记录

    public RequestConfig(String name, ImageViewTarget request, ImageSize callback, String path, ImageDisplayOptions options, ActionCallback listener, ReentrantLock lock) {
        this.name = name;
        this.request = request;
        this.callback = callback;
        this.options = options;
        this.listener = listener;
        this.cache = null;
        this.lock = lock;
        this.path = path;
    }
}
