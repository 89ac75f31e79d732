/*
 * A stick position of one controller, each axis in -1..1.
 */
package com.obvotor.pad;

/**
 * A stick reading of one controller, fixed at construction; toString is its only output.
 */
public class PadMotionEvent {
  private final long time;
  private final int controllerId;
  private final int stickId;
  private final float x;
  private final float y;

  public PadMotionEvent(long time, int controllerId, int stickId, float x, float y) {
    this.time = time;
    this.controllerId = controllerId;
    this.stickId = stickId;
    this.x = x;
    this.y = y;
  }

  @Override
  public String toString() {
    // Joined by commas with no spaces: controller 0, stick 1 at (0.5, -1.0) gives
    // "motion,0,1,0.5,-1.0".
    return "motion," + controllerId + "," + stickId + "," + x + "," + y;
  }
}
