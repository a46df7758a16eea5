/*
 * Marker interface that extends the raw java.util.Queue without adding methods.
 */
package app.core;

import java.util.Queue;

public interface TaskQueue extends Queue {
	
}
