/*
 * Runs the pads. UsbReceiver starts it with a CONNECTED or DISCONNECTED action and the UsbDevice in
 * extra "device"; a start with BaseDevice.PARAM_MAC connects that BLE pad, and any other start
 * reconnects the last BLE pad kept under "device_last_connect"; a BLE pad that is not
 * connected any more is connected anew. It is the callback of every device
 * and hands each key, motion and state event on to the game through BLHelper.padCommond.
 */
package com.obvotor.pad.server;

import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.util.Log;

import com.JalroNex.DiabloLOL.BLHelper;
import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.utils.DeviceIdentity;
import com.obvotor.pad.utils.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class GamePadService extends Service implements IPadCallback {
  private static final String TAG = "GamePadService";
  public static final String ACTION_CONNECTED = "com.obvotor.pad.server.action.USB_DEVICE_CONNECTED";
  public static final String ACTION_DISCONNECTED = "com.obvotor.pad.server.action.USB_DEVICE_DISCONNECTED";

  private final Map<String, BaseDevice> devices = new HashMap<String, BaseDevice>();
  private int nextControllerId = 0;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent == null ? null : intent.getAction();
    if (ACTION_CONNECTED.equals(action)) {
      UsbDevice usbDevice = intent.getParcelableExtra("device");
      BaseDevice device;
      if (Device_UsbXbox360.isValidDevice(usbDevice)) {
        device = new Device_UsbXbox360(this, this, usbDevice);
      } else if (Device_Usb.isValidDevice(usbDevice)) {
        device = new Device_Usb(this, this, usbDevice);
      } else {
        return START_STICKY;
      }
      connect(usbDevice.getDeviceName(), device);
    } else if (ACTION_DISCONNECTED.equals(action)) {
      UsbDevice usbDevice = intent.getParcelableExtra("device");
      BaseDevice device = devices.remove(usbDevice.getDeviceName());
      if (device != null) {
        device.disconnect();
      }
    } else {
      String mac = intent == null ? null : intent.getStringExtra(BaseDevice.PARAM_MAC);
      if (mac == null || mac.isEmpty()) {
        mac = PreferenceStore.getInstance(this).getString("device_last_connect");
      }
      BaseDevice known = devices.get(mac);
      if (!mac.isEmpty() && (known == null || known.getState() == BaseDevice.STATE_NONE)) {
        devices.remove(mac);
        connect(mac, new Device_Ble(this, this, mac));
      }
    }
    return START_STICKY;
  }

  private void connect(String key, BaseDevice device) {
    BaseDevice old = devices.put(key, device);
    if (old != null) {
      old.disconnect();
    }
    device.setDeviceId(DeviceIdentity.getDeviceId(this));
    device.reset();
    device.setControllerID(nextControllerId++);
    Log.d(TAG, "connect " + key + " as controller " + (nextControllerId - 1));
  }

  @Override
  public void onDestroy() {
    for (BaseDevice device : devices.values()) {
      device.disconnect();
    }
    devices.clear();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onKeyEvent(PadKeyEvent event) {
    BLHelper.padCommond(event.toString());
  }

  @Override
  public void onMotionEvent(PadMotionEvent event) {
    BLHelper.padCommond(event.toString());
  }

  @Override
  public void onStateEvent(PadStateEvent event) {
    BLHelper.padCommond(event.toString());
  }
}
