/*
 * Holds image-loading settings copied from a ConfigBuilder and wraps the builder's base downloader
 * in two URI-scheme-aware downloaders. The public constructor delegates to the private one, which
 * copies the executors, caches, decoder, displayer, file name generator and flags from the
 * builder. It sets the display and max sizes to zero and leaves the memory cache null.
 * getMaxBitmapSize uses the screen's display metrics whenever no positive display size is stored.
 * NonHttpDownloader refuses http and https URIs, while HttpDownloader wraps streams for those
 * schemes in ReliableSkipInputStream.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

public final class ImageLoaderConfig {

    final Resources resources;

    final int maxWidth;
    final int maxHeight;

    private int displayWidth;
    private int displayHeight;

    final ImageState memoryCache;
    final BitmapCache diskCache;
    final BaseDownloader baseDownloader;
    final ImageDecoder imageDecoder;
    final ImageDisplayOptions imageDisplayer;

    final ThreadPoolExecutor taskExecutor;
    final ThreadPoolExecutor taskExecutorForCachedImages;

    final int threadPoolSize;
    final int threadPriority;
    final boolean cacheOnDisk;
    final FileNameGenerator fileNameGenerator;
    final boolean cacheInMemory;
    final int tasksProcessingType;

    final NonHttpDownloader localDownloader;
    final HttpDownloader httpDownloader;

    /**
     * The byte argument is ignored; it only gives this public constructor a signature distinct
     * from the private one it forwards to.
     */
    public ImageLoaderConfig(final ConfigBuilder builder, byte unused) {
        this(builder);
    }

    private ImageLoaderConfig(final ConfigBuilder builder) {
        // Resources are kept so that getMaxBitmapSize can read the current display metrics when it
        // is called, not when the config is built.
        this.resources = builder.context.getResources();
        // A zero display size makes getMaxBitmapSize fall back to the screen's pixel size.
        this.displayWidth = 0;
        this.displayHeight = 0;
        this.maxWidth = 0;
        this.maxHeight = 0;

        // The memory cache is set to null here; the builder's memoryCache field is not copied.
        this.memoryCache = null;
        this.taskExecutor = builder.taskExecutor;
        this.taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
        this.threadPoolSize = builder.threadPoolSize;
        this.threadPriority = builder.threadPriority;
        this.tasksProcessingType = builder.tasksProcessingType;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.diskCache = builder.diskCache;
        this.imageDisplayer = builder.imageDisplayer;
        this.baseDownloader = builder.baseDownloader;
        this.imageDecoder = builder.imageDecoder;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.cacheInMemory = builder.cacheInMemory;
        // Both wrappers delegate to the same base downloader; they differ only in how they treat
        // http and https URIs.
        this.localDownloader = new NonHttpDownloader(baseDownloader);
        this.httpDownloader = new HttpDownloader(baseDownloader);
        // Debug logging is switched off each time a config is constructed.
        Logger.setDebug(false);
    }

    /**
     * Each positive stored dimension wins; otherwise the screen's pixel dimension is used.
     * Example: display size 0 x 0 on a 1080 x 1920 screen returns ImageSize(1080, 1920).
     */
    final ImageSize getMaxBitmapSize() {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayWidth > 0 ? displayWidth : displayMetrics.widthPixels;
        int height = displayHeight > 0 ? displayHeight : displayMetrics.heightPixels;
        return new ImageSize(width, height);
    }

    public static final class ConfigBuilder {

        /**
         * Static default shared by every builder; each new builder copies it into
         * tasksProcessingType.
         */
        private static int defaultTasksProcessingType = ScanModeConstants.FIRST;
        public Context context;
        private int maxWidth = 0;
        private int maxHeight = 0;
        private int displayWidth = 0;
        private int displayHeight = 0;
        private ImageState memoryCache = null;
        public ThreadPoolExecutor taskExecutor = null;
        public ThreadPoolExecutor taskExecutorForCachedImages = null;

        public boolean cacheOnDisk = false;
        public boolean cacheInMemory = false;
        public int threadPoolSize = 3;
        /**
         * Thread.NORM_PRIORITY is 5, so worker threads default to priority 4.
         */
        public int threadPriority = Thread.NORM_PRIORITY - 1;
        public boolean lifoProcessing = false;
        public int tasksProcessingType = defaultTasksProcessingType;
        private int diskCacheSize = 0;
        private long diskCacheLimit = 0;
        private int memoryCacheLimit = 0;
        public BitmapCache diskCache = null;
        public FileNameGenerator fileNameGenerator = null;
        public TaskSerializer imageProcessor = null;
        public BaseDownloader baseDownloader = null;

        public ImageDecoder imageDecoder;
        public ImageDisplayOptions imageDisplayer = null;

        private boolean loggingEnabled = false;

        /**
         * Only the application context is kept; the config later reads its resources.
         */
        public ConfigBuilder(Context context) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Downloader for non-network URIs: it passes them to the base downloader and throws
     * IllegalStateException for HTTP or HTTPS, so callers must route network URIs elsewhere.
     */
    static final class NonHttpDownloader implements DisplayTarget {
        private final DisplayTarget downloader;

        public NonHttpDownloader(final BaseDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public final InputStream openStream(String imageUri, Object extra) throws IOException {
            // The scheme is checked before the base downloader is called, so no stream is opened
            // for a rejected URI.
            DownloadScheme scheme = DownloadScheme.ofUri(imageUri);
            switch (scheme) {
                case HTTP:
                case HTTPS:
                    throw new IllegalStateException();
                default:
                    return this.downloader.openStream(imageUri, extra);
            }
        }
    }

    /**
     * Downloader that opens every URI through the base downloader and adds ReliableSkipInputStream
     * only for HTTP and HTTPS streams.
     */
    static final class HttpDownloader implements DisplayTarget {
        private final DisplayTarget downloader;

        public HttpDownloader(BaseDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public final InputStream openStream(String imageUri, Object extra) throws IOException {
            // The stream is opened first, then the scheme decides whether it is wrapped; streams
            // for any other scheme come back unchanged.
            InputStream inputStream = this.downloader.openStream(imageUri, extra);
            DownloadScheme scheme = DownloadScheme.ofUri(imageUri);
            switch (scheme) {
                case HTTP:
                case HTTPS:
                    return new ReliableSkipInputStream(inputStream);
                default:
                    return inputStream;
            }
        }
    }
}
