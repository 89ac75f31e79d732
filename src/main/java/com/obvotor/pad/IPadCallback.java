/*
 * Receives the events that a pad device turns its input into.
 */
package com.obvotor.pad;

public interface IPadCallback {
  void onKeyEvent(PadKeyEvent event);

  void onMotionEvent(PadMotionEvent event);

  void onStateEvent(PadStateEvent event);
}
