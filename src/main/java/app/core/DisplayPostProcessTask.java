/*
 * Runnable that logs the request path, then builds a DisplayBitmapTask tagged MEMORY_CACHE from
 * the bitmap that the request options' bitmapSource supplies, and starts that task on one of three
 * routes.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;

final class DisplayPostProcessTask implements Runnable {

    private final Bitmap bitmap;
    private final RequestConfig info;
    private final ExecutorHolder engine;
    private final Handler handler;

    public DisplayPostProcessTask(ExecutorHolder engine, Bitmap bitmap, RequestConfig info, Handler handler) {
        this.bitmap = bitmap;
        this.info = info;
        this.engine = engine;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Logger.debug("PostProcess image before displaying [%s]", (Object)this.info.path);

        DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(this.info.options.bitmapSource.get(),
                this.info, this.engine, LoadSource.MEMORY_CACHE);
        // A synchronous request displays on the current thread. Otherwise a given Handler posts
        // the task to its own thread, and without a Handler the task goes to the engine's
        // singleExecutor.
        if (Boolean.valueOf(this.info.options.isSynchronous).booleanValue()) {
            displayBitmapTask.run();
        } else if (this.handler == null) {
            this.engine.singleExecutor.execute(displayBitmapTask);
        } else {
            this.handler.post(displayBitmapTask);
        }
    }

}
