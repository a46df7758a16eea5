package app.core;

/**
 * An empty final subclass of TimedCache. Its behaviour is entirely inherited.
 */
public final class SidefillAnimation extends TimedCache {
}
