package app.core;

/**
 * Declares no members of its own. All behaviour comes from TimedCache.
 */
public final class NewspagerAnimation extends TimedCache {
}
