/*
 * One pad seen by the device: its name, when, and the id of the device it was seen on.
 */
package com.obvotor.pad.record;

public class DeviceRecord {
  private String deviceName;
  private long time;
  private String deviceId;

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public long getTime() {
    return time;
  }

  public String getDeviceId() {
    return deviceId;
  }
}
