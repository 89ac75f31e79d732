/*
 * Connects to a game controller over Bluetooth LE, sends it command packets and turns its
 * notifications into key, motion and state events for an IPadCallback. reset() opens the GATT
 * connection. The callback then discovers services, takes the pad service's characteristics,
 * enables notifications, sets STATE_CONNECTED and posts message 1 to the main-looper handler. That
 * handler asks for the device type and, 500 ms later, reports the connected state and stores the
 * address. Outgoing commands run from sendBytes through sendPacket, which writes only in
 * STATE_CONNECTED; incoming notifications go to onDataReceived, and disconnect closes the GATT and
 * reports state 0.
 */
package com.obvotor.pad.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.utils.ByteEncoder;
import com.obvotor.pad.utils.PreferenceStore;

import java.util.TimerTask;
import java.util.UUID;

public class Device_Ble extends BaseDevice {
	private static final String TAG = "PadDevice_Ble";

	public final static UUID PAD_SERVICE_UUID = UUID
			.fromString("91680001-1111-6666-8888-0123456789ab");

	/**
	 * Every packet from sendPacket is written to this characteristic.
	 */
	private static final UUID commandCharacteristicUuid = UUID
			.fromString("91680002-1111-6666-8888-0123456789ab");
	// get bytes from controller
	private static final UUID notifyCharacteristicUuid = UUID
			.fromString("91680003-1111-6666-8888-0123456789ab");
	/**
	 * Used only to filter the write-completion logging in onCharacteristicWrite.
	 */
	private static final UUID writeCharacteristicUuid = UUID
			.fromString("91680004-1111-6666-8888-0123456789ab");

	// config for start notify
	public final static UUID CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Last successfully parsed report, used as the baseline for diffFrom so that events come
	 * from changes between reports; it is null until the first key report parses.
	 */
	private PadProtocolBle.BleInputReport previousState = null;

	private BluetoothGatt gatt;
	private BluetoothDevice device = null;
	private Handler handler = null;
	private BluetoothManager bluetoothManager;
	private BluetoothGattService service = null;
	/**
	 * Filled only by onServicesDiscovered when the pad service is found; sendPacket refuses to
	 * write while commandCharacteristic is still null.
	 */
	private BluetoothGattCharacteristic commandCharacteristic = null, notifyCharacteristic = null,
			writeCharacteristic = null;
	private BluetoothGattCallback gattCallback = null;

	/**
	 * Resolves the adapter and remote device for the address, caches the device name and builds
	 * the main-looper handler that onServicesDiscovered signals once the link is ready.
	 */
	public Device_Ble(Context context, IPadCallback callback,
			String address) {
		super(context, callback, address);

		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) this.context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
			} else {
				bluetoothAdapter = bluetoothManager.getAdapter();
				if (bluetoothAdapter == null) {
					Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
				}
			}
		}

		device = bluetoothAdapter == null ? null : bluetoothAdapter.getRemoteDevice(deviceAddress);

		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return;
		}

		deviceName = device.getName();

		handler = new Handler(this.context.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Message 1 is posted only from onServicesDiscovered, after STATE_CONNECTED is set, so
				// the type request below can pass sendPacket's state check.
				if (msg.what == 1) {
					try {
						// Waits 300 ms and then sends command 6, which sendBytes turns into a
						// BleDeviceTypeRequest; any failure is swallowed so the connected report is
						// still scheduled.
						Thread.sleep(300);
						sendCommand(6);
					} catch (Exception e) {
					}
					connectTime = System.currentTimeMillis();
					// Report the connected state after a short delay
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// sendBytes refuses the on and off commands while pending is false, so
							// those commands only work once this delayed report has run.
							pending = true;
							PadStateEvent stateEvent = new PadStateEvent(
									System.currentTimeMillis(), controllerId,
									1,
									1);
							stateEvent.setMac(deviceAddress);
							try {
								Device_Ble.this.callback.onStateEvent(stateEvent);
							} catch (Exception exception) {
								exception.printStackTrace();
							}
							// The last connected address is stored under "device_last_connect"
							// each time a connection completes.
							PreferenceStore preferences = PreferenceStore
									.getInstance(Device_Ble.this.context);
							preferences
									.putString("device_last_connect", deviceAddress);
						}
					}, 500);
				}
			}
		};
	}

	/**
	 * Turns on local delivery of changes for the characteristic. For the notify characteristic
	 * only, it also writes the client-configuration descriptor with ENABLE_NOTIFICATION_VALUE so
	 * the device starts sending. It does nothing while gatt is null.
	 */
	public void setNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || gatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		gatt.setCharacteristicNotification(characteristic,
				enabled);

		if (notifyCharacteristicUuid.equals(characteristic
				.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(CHARACTERISTIC_CONFIG);
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	
	@Override
	public boolean sendBytes(int type, byte[] datas) {
		boolean send = false;
		try {
			PadProtocolBle.BleMessage packet;
			switch (type) {
			case 6: { // get device type
				packet = new PadProtocolBle.BleDeviceTypeRequest();
				send = sendPacket(packet.getBytes());
				Log.d(TAG,
						ByteEncoder.toHexString(packet
								.getBytes()));
			}
				return send;
			case 2: { // send data
				packet = new PadProtocolBle.BleSendDataRequest();
				packet.setPayload(datas);
				Log.d(TAG,
						ByteEncoder.toHexString(packet
								.getBytes()));
				send = sendPacket(packet
						.getBytes());
			}
				return send;
			case 11: { // get data
				packet = new PadProtocolBle.BleGetDataRequest();
				packet.setPayload(datas);
				Log.d(TAG,
						ByteEncoder.toHexString(packet
								.getBytes()));
				send = sendPacket(packet
						.getBytes());
			}
				return send;
			case 8: { // on
				if (!pending || running || connected)
					return false;
				packet = new PadProtocolBle.BleOnRequest();
				packet.setPayload(new byte[] { 1 });
				send = sendPacket(packet.getBytes());
				if (!send)
					return false;
				Log.d(TAG, deviceAddress
						+ "  "
						+ ByteEncoder.toHexString(packet
								.getBytes()));
				connected = true;
			}
				break;
			case 0: { // off
				if (!pending || running || !connected)
					return false;
					packet = new PadProtocolBle.BleOffRequest();
					packet.setPayload(new byte[] { 0 });
					send = sendPacket(packet.getBytes());
					if (!send) 
						return false;
					Log.d(TAG, deviceAddress + "  " + ByteEncoder.toHexString(packet.getBytes()));	
					connected = false;
			}
				break;
			default:
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, deviceAddress + " type " + type
					+ " sendMessage fail: " + e.toString());
			e.printStackTrace();
		}

		return send;
	}

	@Override
	protected boolean sendPacket(byte[] packet) {
		// STATE_CONNECTED is set only after service discovery, so writes issued before that return
		// false instead of touching a null characteristic.
		if (getState() != STATE_CONNECTED || gatt == null
				|| commandCharacteristic == null)
			return false;

		commandCharacteristic.setValue(packet);
		return gatt.writeCharacteristic(commandCharacteristic);
	}

	@Override
	public synchronized void disconnect() {
		connected = false;
		setState(STATE_NONE);
		disconnectTime = System.currentTimeMillis();
		if (bluetoothAdapter != null && gatt != null) {
			try {
				gatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pending = false;
		PadStateEvent stateEvent = new PadStateEvent(
				System.currentTimeMillis(), controllerId,
				0,
				0);
		stateEvent.setMac(deviceAddress);
		try {
			callback.onStateEvent(stateEvent);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void onDataReceived(byte[] data) {
		// Byte 2 selects the report type, so anything shorter than three bytes is dropped.
		if (data == null || data.length < 3)
			return;
		// This runs at most once per 5000 ms of incoming data and queues a 10-second wake-lock
		// acquire on the timer.
		if (System.currentTimeMillis() - lastActivity > 5000L) {
			lastActivity = System.currentTimeMillis();
			// 延迟100毫秒
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					wakeLock.acquire(10000);
				}
			}, 100);
		}
		try {
			switch (data[2]) {
			case 1: { // key event
				// The new report gets the current controllerId before parsing, and diffFrom
				// against the previous report produces only the key and motion events that
				// changed. keyStates records, per key code, whether the event action was down.
				PadProtocolBle.BleInputReport currentState = new PadProtocolBle.BleInputReport();
				currentState.setDeviceId(controllerId);
				if (currentState.parse(data)) {
					currentState.diffFrom(previousState);
					for (PadKeyEvent event : currentState
							.getKeyEvents()) {
						callback.onKeyEvent(event);
						keyStates.put(event.getKeyCode(),
								event.getAction() == MotionEvent.ACTION_DOWN);
					}
					for (PadMotionEvent event : currentState
							.getMotionEvents()) {
						callback.onMotionEvent(event);
					}
					// The baseline moves only on a successful parse, so a bad packet leaves the
					// last good report in place for the next comparison.
					previousState = currentState;
				}
			}
				break;
			case 6: // device info
				Log.d(TAG,
						ByteEncoder.toDelimitedHexString(data, "-"));
				// The version is the dash-delimited hex dump of the packet with its first nine
				// characters dropped, and it is persisted through saveDeviceRecord.
				version = ByteEncoder.toDelimitedHexString(data, "-")
						.substring(9);
				saveDeviceRecord();
				break;
			case 11:
				Log.d(TAG,
						ByteEncoder.toHexString(data));
				break;
			default:
				Log.d(TAG,
						ByteEncoder.toHexString(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean sendCommand(int command) {
		return sendBytes(command, null);
	}

	@Override
	public synchronized void reset() {

		// already connecting or connected
		if (state == STATE_CONNECTING
				|| state == STATE_CONNECTED) {
			return;
		}
		setState(STATE_CONNECTING);
		setControllerID(-1);

		if (gatt != null) {
			gatt.close();
			gatt = null;
		}

		gattCallback = new BluetoothGattCallback() {

			@Override
			public void onCharacteristicChanged(
					BluetoothGatt gatt,
					BluetoothGattCharacteristic
							characteristic) {
				byte[] buf = characteristic.getValue();
				// Empty or null notifications are dropped here; onDataReceived applies its own
				// three-byte minimum.
				if (buf == null || buf.length == 0)
					return;
				onDataReceived(buf);
			}

			@Override
			public void onCharacteristicWrite(
					BluetoothGatt gatt,
					BluetoothGattCharacteristic
							characteristic, int status) {
				if (!characteristic.getUuid().equals(
						writeCharacteristicUuid))
					return;
				Log.e("BLE WRITE",
						connectAttempts
								+ "  "
								+ ByteEncoder.describe(characteristic
										.getValue())
								+ "   " + status);
			}

			@Override
			public void onConnectionStateChange(
					BluetoothGatt gatt, int status,
					int newState) {
				// A connection starts service discovery, and a drop routes through disconnect so
				// listeners get the state-0 event.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					Log.e(TAG, "Ble Connecting ");
					gatt.discoverServices();
					running = false;
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.e(TAG, "Ble disConnect "
							+ deviceAddress);
					disconnect();
				}
			}

			@Override
			public void onServicesDiscovered(
					BluetoothGatt gatt, int status) {

				// Only the service matching PAD_SERVICE_UUID is used; any other status is just
				// logged, which leaves the state at STATE_CONNECTING.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					for (BluetoothGattService gattService : gatt
							.getServices()) {
						if (PAD_SERVICE_UUID
								.equals(gattService
										.getUuid())) {
							service = gattService;
							commandCharacteristic = service
									.getCharacteristic(commandCharacteristicUuid);
							notifyCharacteristic = service
									.getCharacteristic(notifyCharacteristicUuid);
							writeCharacteristic = service
									.getCharacteristic(writeCharacteristicUuid);
							writeCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
							setNotification(
									notifyCharacteristic, true);

							// STATE_CONNECTED is set before posting message 1 so the handler's type
							// request can pass sendPacket's state check.
							setState(STATE_CONNECTED);
							handler.obtainMessage(1)
									.sendToTarget();
						}
					}
				} else {
					Log.w(TAG,
							"onServicesDiscovered received: "
									+ status);
				}
			}
		};

		gatt = device == null ? null : device.connectGatt(context, false, gattCallback);
		Log.e("mBluetoothGatt", System.currentTimeMillis() + "");
		if (gatt == null) {
			Log.e("mBluetoothGatt", "mBluetoothGatt is null");
		}
	}
}
