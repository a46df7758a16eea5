/*
 * Callback interface with a single no-argument method that runs an action.
 */
package app.core;

public interface ActionCallback {
    void runAction();
}
