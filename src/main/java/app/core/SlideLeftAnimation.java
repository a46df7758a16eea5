package app.core;

/**
 * Adds no fields or methods. Everything comes from TimedCache.
 */
public final class SlideLeftAnimation extends TimedCache {
}
