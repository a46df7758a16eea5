package app.core;

/**
 * An empty final subclass. All behaviour is inherited from TimedCache.
 */
public final class SlideTopAnimation extends TimedCache {

}
