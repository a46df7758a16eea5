/*
 * Supplies empty ObservableModel.Listener callbacks so subclasses override only onPaused or
 * onStarted; onResumed and onStopped are final no-ops.
 */
package app.core;

public abstract class AnimatorListenerAdapter implements ObservableModel.Listener
{
  @Override
  public void onPaused(ObservableModel observableModel)
  {
  }

  @Override
  public final void onResumed(ObservableModel observablemodel)
  {
  }
  
  @Override
  public void onStarted(ObservableModel observableModel)
  {
  }

  @Override
  public final void onStopped(ObservableModel observablemodel)
  {
  }
}
