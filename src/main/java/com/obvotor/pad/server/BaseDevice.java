/*
 * Holds the shared state and lifecycle of one pad connection: context, callback, wake lock,
 * connection state behind synchronized accessors, and connect and disconnect timestamps. The
 * transport hooks sendPacket, sendBytes and onDataReceived do nothing here and the senders return
 * false, so a subclass must supply the real I/O. sendCommand funnels into sendBytes with no
 * payload. saveDeviceRecord stores the name, ID and current time through RecordStore, and
 * disconnect returns the state to none and stamps the disconnect time.
 */
package com.obvotor.pad.server;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadInfo;
import com.obvotor.pad.record.DeviceRecord;
import com.obvotor.pad.record.RecordStore;

import java.util.Timer;

public class BaseDevice extends PadInfo
{
  protected Context context = null;
  protected IPadCallback callback = null;

  public BaseDevice(Context context, IPadCallback callback, String padName)
  {
    this.context = context;
    this.callback = callback;
    deviceName = padName;
    deviceAddress = padName;
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // This lock keeps the screen bright and turns it on when acquired.
    wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "pad service");

    // The lock is not reference counted, so a single release undoes any number of acquires.
    wakeLock.setReferenceCounted(false);
  }

  protected boolean connected = false;
  protected BluetoothAdapter bluetoothAdapter = null;

  protected int connectAttempts = 0;

  public static final float GYR_UNIT = 0.0010652969f;
  public static final float ACC_UNIT = 0.0005987731f;

  protected int bufferSize = 64;
  
  protected long connectTime = 0;
  /**
   * This starts at Long.MAX_VALUE and only becomes a real wall-clock time once disconnect runs.
   */
  protected long disconnectTime = Long.MAX_VALUE;

  protected PowerManager.WakeLock wakeLock = null;
  protected long lastActivity = 0;
  protected Timer timer = new Timer();
  protected boolean running = false;
  protected boolean pending = false;

  public static final int STATE_NONE = 0; // we're doing nothing

  public static final int STATE_LISTEN = 1; // now listening for incoming
  // connections

  public static final int STATE_CONNECTING = 2; // now initiating an outgoing
  // connection

  public static final int STATE_CONNECTED = 3; // now connected to a remote
  // device

  public static final String PARAM_MAC = "param_mac";

  /** The current connection state. */
  protected int state = STATE_NONE;

  /**
   * Return the current connection state.
   */
  public synchronized int getState()
  {
    return state;
  }

  /**
   * Set the current state of the bluetooth connection.
   * 
   * @param state
   *            An integer defining the current connection state
   */
  protected synchronized void setState(int state)
  {
    this.state = state;
  }

  public synchronized void reset()
  {
    // The queued commands are dropped before moving to STATE_CONNECTING, and both steps run under
    // this object's lock.
    commandQueue.clear();
    setState(STATE_CONNECTING);

  }
    protected boolean sendPacket(byte[] buffer)
    {
        return false;
    }
  
  public boolean sendCommand(int code)
  {
    // A command is a code with a null payload, so it returns false until sendBytes is overridden.
    return sendBytes(code, null);
  }

  public boolean sendBytes( int code, byte[] data )
  {      
      return false;
  }

  protected void onDataReceived(byte[] buffer)
  {

  }

  protected void saveDeviceRecord()
  {
    DeviceRecord record = new DeviceRecord();
    record.setDeviceName(deviceName);
    // The record is stamped with the current wall-clock time in milliseconds.
    record.setTime(System.currentTimeMillis());
    record.setDeviceId(deviceId);

    RecordStore store = RecordStore.getStore(context, "");
    store.saveRecord(record);
  }

  public synchronized void disconnect()
  {
    Log.d("PadBaseDevice", "" + this.deviceName + " disConnect");
    connected = false;
    setState(STATE_NONE);
    disconnectTime = System.currentTimeMillis();
    // Clearing pending alongside connected means the next connection attempt starts from a blank
    // state.
    pending = false;
  }
  
  public long getConnectTime()
  {
    return connectTime;
  }
  
  public long getDisconnectTime()
  {
    return disconnectTime;
  }
  
}
