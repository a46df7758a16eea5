package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the TypeAdapter for a type by asking its factories in order; the first that answers wins.
 */
public final class Gson {
	public final List<RequestFactory> factories = new ArrayList<RequestFactory>();

	public final <T> TypeAdapter<T> getAdapter(TypeToken<T> type) {
		return getDelegateAdapter(null, type);
	}

	public final <T> TypeAdapter<T> adapterFor(TypeToken<T> type) {
		return getAdapter(type);
	}

	/**
	 * Asks only the factories after skipPast (all of them when it is null), so a factory can wrap
	 * the adapter that would have been chosen without it.
	 */
	public final <T> TypeAdapter<T> getDelegateAdapter(RequestFactory skipPast, TypeToken<T> type) {
		boolean skipped = skipPast == null;
		for (RequestFactory factory : factories) {
			if (!skipped) {
				skipped = factory == skipPast;
				continue;
			}
			TypeAdapter<T> adapter = factory.newCall(this, type);
			if (adapter != null) {
				return adapter;
			}
		}
		throw new IllegalArgumentException("no adapter for " + type.type);
	}
}
