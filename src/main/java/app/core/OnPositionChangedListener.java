/*
 * Callback that receives a new position as an int.
 */
package app.core;

public interface OnPositionChangedListener {

  public void onPositionChanged(int position);

}
