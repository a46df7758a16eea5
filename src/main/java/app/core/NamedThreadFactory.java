/*
 * Creates non-daemon threads with a fixed priority, named from a prefix, a per-factory pool number
 * and a per-thread counter.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(int priority, String prefix) {
        this.priority = priority;
        group = Thread.currentThread().getThreadGroup();
        // The static counter numbers each factory, so the first factory built with prefix "io-"
        // names its threads "io-1-thread-1", "io-1-thread-2" and so on.
        namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public final Thread newThread(Runnable task) {
        Thread thread = new Thread(this.group, task, this.namePrefix + this.threadNumber.getAndIncrement(), 0);

        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        thread.setPriority(priority);
        return thread;
    }

}
