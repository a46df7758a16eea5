package app.core;

/**
 * The item indexes a WheelView keeps rows for: count items from start on.
 */
public final class ItemRange {
	public final int start;
	public final int count;

	public ItemRange(int start, int count) {
		this.start = start;
		this.count = count;
	}
}
