/*
 * What is known of one pad: its name, address, path, ids, firmware version, key states and
 * queued commands.
 */
package com.obvotor.pad;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class PadInfo {
  protected String deviceName;
  protected String deviceAddress;
  protected String devicePath;
  protected String deviceId;
  protected int controllerId = -1;
  protected String version;
  protected Map<Integer, Boolean> keyStates = new HashMap<Integer, Boolean>();
  protected Queue<byte[]> commandQueue = new LinkedList<byte[]>();

  public void setName(String name) {
    deviceName = name;
  }

  public void setControllerID(int controllerID) {
    controllerId = controllerID;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
}
