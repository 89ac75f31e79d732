/*
 * A button or trigger change of one controller: action 0 down, 1 up, -1 an analog value.
 */
package com.obvotor.pad;

public class PadKeyEvent {
  private final long time;
  private final int controllerId;
  private final int keyCode;
  private final int action;
  private final float value;

  public PadKeyEvent(long time, int controllerId, int keyCode, int action, float value) {
    this.time = time;
    this.controllerId = controllerId;
    this.keyCode = keyCode;
    this.action = action;
    this.value = value;
  }

  public int getKeyCode() {
    return keyCode;
  }

  public int getAction() {
    return action;
  }

  @Override
  public String toString() {
    return "key," + controllerId + "," + keyCode + "," + action + "," + value;
  }
}
