package app.core;

/**
 * Adds nothing to TimedCache. It exists as a distinct class for an enum constant.
 */
public final class RotateLeftAnimation extends TimedCache {
}
