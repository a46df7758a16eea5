package app.core;

/**
 * Called when an area of the TitleBar is tapped.
 */
public interface TitleBarClickListener {
	void onClick();
}
