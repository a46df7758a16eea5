/*
 * Marker type that combines the raw BlockingQueue and TaskQueue interfaces and adds no methods.
 */
package app.core;

import java.util.concurrent.BlockingQueue;

public interface BlockingTaskQueue extends BlockingQueue, TaskQueue {
	
}
