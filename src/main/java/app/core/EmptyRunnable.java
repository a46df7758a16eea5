/*
 * A no-op ActionCallback whose runAction returns at once.
 */
package app.core;

public final class EmptyRunnable implements ActionCallback {
  @Override
  public final void runAction() {
  }
}
