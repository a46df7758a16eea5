package app.core;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Results delivered by plugins that wait to be sent to the page; guarded by its own lock.
 */
public final class ResultQueue {
	public final Deque<PluginResult> results = new ArrayDeque<PluginResult>();
}
