/*
 * A connection change of one controller (1 connected, 0 disconnected) and the pad's address.
 */
package com.obvotor.pad;

public class PadStateEvent {
  private final long time;
  private final int controllerId;
  private final int state;
  private final int value;
  private String mac;

  public PadStateEvent(long time, int controllerId, int state, int value) {
    this.time = time;
    this.controllerId = controllerId;
    this.state = state;
    this.value = value;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  @Override
  public String toString() {
    return "state," + controllerId + "," + state + "," + value + "," + mac;
  }
}
