/*
 * Callback for a WheelView change, given the wheel and its old value.
 */
package app.core;

public interface OnWheelChangedListener {
  void onChanged(WheelView wheel, int oldValue);
}
