/*
 * Declares a final BaseAnimation subclass that adds no members of its own.
 */
package app.core;

public final class FlipHorizontalAnimation extends BaseAnimation {
}
