/*
 * Drives a USB-attached controller. isValidDevice matches the vendor and product id and looks for
 * an interface with two interrupt endpoints. reset() opens and claims that interface, uses
 * endpoint 0 for input and endpoint 1 for output, sets STATE_CONNECTED, posts message 1 and starts
 * run() on a new thread. run() queues 32-byte reads and hands each buffer to onDataReceived, which
 * dispatches on byte 2, while commands leave as bulk transfers from sendPacket. The static
 * interfaceIndex links validation to reset, so isValidDevice must run for a device before reset.
 */
package com.obvotor.pad.server;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.utils.ByteEncoder;

import java.nio.ByteBuffer;
import java.util.TimerTask;

public class Device_Usb extends BaseDevice implements Runnable {

	public final static String TAG = "Device_Usb";

	// Controller interface number
	private static int interfaceIndex = 3;

	// Vendor ID/Product ID
	public final static int[][] VALID_DEVICES = {
			{ 0x1915, 0x3b },
			{ 0x2015, 0x0102 }
	};

	/************************************************************
	 * USB
	 ************************************************************/
	private UsbDeviceConnection connection = null;
	private UsbInterface usbInterface = null;
	private UsbDevice usbDevice;
	private UsbManager usbManager;
	private UsbEndpoint inEndpoint = null, outEndpoint = null;

	private PadProtocolBle.BleInputReport previousState = null;

	private Handler handler = null;

	/**
	 * The device address is "vendorId.productId" in decimal; for example, vendor 0x1915 and
	 * product 0x3b give "6421.59".
	 */
	public Device_Usb(Context context, IPadCallback callback,
			UsbDevice device) {
		super(context, callback, device.getVendorId()
				+ "." + device.getProductId());

		usbDevice = device;
		usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);

		devicePath = device.getDeviceName();

		handler = new Handler(this.context.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						Thread.sleep(300);
						sendCommand(6);
					} catch (Exception e) {
					}
					connectTime = System.currentTimeMillis();

					// Report the connected state after a short delay
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// sendBytes refuses on and off commands until this delayed report sets
							// pending.
							pending = true;
							PadStateEvent stateEvent = new PadStateEvent(
									System.currentTimeMillis(), controllerId,
									1,
									1);
							stateEvent.setMac(deviceAddress);
							try {
								Device_Usb.this.callback.onStateEvent(stateEvent);
							} catch (Exception exception) {
								exception.printStackTrace();
							}

						}
					}, 500);
				}
			}
		};

	}

	/**
	 * For a listed device with at most three interfaces, it uses index 2, and if that interface
	 * lacks exactly two endpoints the device is skipped. With more interfaces it tries the current
	 * index first and, failing that, the other one of 2 and 3. The chosen interface's two
	 * endpoints must both be interrupt type. The index left in interfaceIndex is what reset later
	 * claims.
	 */
	public static boolean isValidDevice(UsbDevice device) {
		if (device == null)
			return false;
		Log.e(TAG,
				"VendorId " + device.getVendorId()
						+ " ProductId " + device.getProductId()
						+ " Interface counts " + device.getInterfaceCount());
		for (int i = 0; i < VALID_DEVICES.length; i++) {
			if (device.getVendorId() == VALID_DEVICES[i][0]
					&& device.getProductId() == VALID_DEVICES[i][1]) {
				if (device.getInterfaceCount() <= 3) {
					interfaceIndex = 2;
				}
				UsbInterface usbInterface = device
						.getInterface(interfaceIndex);
				if (usbInterface.getEndpointCount() != 2) {
					if (interfaceIndex == 3) {
						interfaceIndex = 2;
					} else if (device.getInterfaceCount() > 3) {

						interfaceIndex = 3;
					} else {
						continue;
					}
					usbInterface = device
							.getInterface(interfaceIndex);
					if (usbInterface.getEndpointCount() != 2) {
						Log.e(TAG,
								"isValidUsbDevice: could not find endpoint"
										+ usbInterface
												.getEndpointCount());
						continue;
					}
				}
				UsbEndpoint endPoint0 = usbInterface
						.getEndpoint(0), endPoint1 = usbInterface
						.getEndpoint(1);
				if (endPoint0.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
						&& endPoint1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {

					return true;
				}
				Log.e(TAG,
						"isValidUsbDevice: endpoint is not interrupt type");
			}
		}
		return false;
	}

	@Override
	public boolean sendBytes(int type, byte[] datas) {
		Log.d(TAG, "execCommand: type = " + type);
		PadProtocolBle.BleMessage packet;
		boolean send = false;
		try {
			switch (type) {
			case 6: { // get device type
				packet = new PadProtocolBle.BleDeviceTypeRequest();
				send = sendPacket(packet.getBytes());
				Log.d(TAG, ByteEncoder.toHexString(packet.getBytes()));
			}
				return send;
			case 2: { // send data
				packet = new PadProtocolBle.BleSendDataRequest();
				packet.setPayload(datas);
				Log.d(TAG, ByteEncoder.toHexString(packet.getBytes()));
				send = sendPacket(packet
						.getBytes());
			}
				return send;
			case 0: { // off
				if (!pending || running || !connected)
					return false;
				packet = new PadProtocolBle.BleOffRequest();
				packet.setPayload(new byte[] { 0 });
				send = sendPacket(packet.getBytes());
				if (!send)
					return false;
				Log.d(TAG, deviceAddress
						+ "  "
						+ ByteEncoder.toHexString(packet
								.getBytes()));
				connected = false;
			}
				break;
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
		// Synchronized on the device so that the reset and disconnect paths and concurrent senders
		// do not interleave transfers. A send counts as successful only when all bytes go out
		// within 3000 ms; a short or negative result gives false.
		synchronized (this) {
			if (connection == null) {
				Log.e(TAG, "mUsbDeviceConnection is null");
				return false;
			}

			int ret = connection.bulkTransfer(outEndpoint,
					packet, packet.length, 3000);

			if (ret != packet.length)
				return false;
			else
				return true;
		}
	}

	@Override
	public synchronized void disconnect() {
		super.disconnect();
		Log.d(TAG, "disConnect");
		// The state event with 0, 0 is sent before the connection is closed.
		PadStateEvent stateEvent = new PadStateEvent(
				System.currentTimeMillis(), controllerId,
				0,
				0);
		stateEvent.setMac(deviceAddress);
		try {
			callback.onStateEvent(stateEvent);
			if (connection != null) {
				connection.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void onDataReceived(byte[] data) {
		// Reads from run always deliver the full 32-byte buffer, so the length check only matters
		// for other callers. Type 11 packets fall to the default logging here.
		if (data == null || data.length < 3)
			return;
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
					previousState = currentState;
				}
			}
				break;
			case 6: // device info
				Log.d(TAG,
						ByteEncoder.toDelimitedHexString(data, "-"));
				version = ByteEncoder.toDelimitedHexString(data, "-")
						.substring(9);
				saveDeviceRecord();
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
		super.reset();
		Log.d(TAG, "connect");
		state = STATE_CONNECTING;
		setControllerID(-1);

		try {
			UsbInterface usbInterface = usbDevice
					.getInterface(interfaceIndex);
			UsbDeviceConnection connection = usbManager
					.openDevice(usbDevice);
			if (connection == null
					|| !connection.claimInterface(usbInterface,
							true)) {
				Log.d(TAG, "open FAIL");
				if (connection != null)
					connection.close();
				this.usbInterface = null;
				this.connection = null;
				this.inEndpoint = null;
				this.outEndpoint = null;
				setState(STATE_NONE);
				return;
			} else
				Log.d(TAG, "open SUCCESS");
			setState(STATE_CONNECTED);
			// Connection and endpoints are assigned before the handler message and read thread
			// start, since both use them at once.
			this.usbInterface = usbInterface;
			this.connection = connection;

			this.inEndpoint = this.usbInterface.getEndpoint(0);

			this.outEndpoint = this.usbInterface.getEndpoint(1);

			handler.obtainMessage(1).sendToTarget();

			new Thread(this).start();

		} catch (Exception e) {
			Log.d(TAG, "open FAIL");
			if (this.connection != null)
				this.connection.close();
			this.usbInterface = null;
			this.connection = null;
			this.inEndpoint = null;
			this.outEndpoint = null;
			setState(STATE_NONE);
			return;
		}

	}

	@Override
	public void run() {
		Log.d(TAG, "Read thread start.");
		// One 32-byte buffer and one request are reused for every read.
		ByteBuffer buffer = ByteBuffer.allocate(32);
		UsbRequest request = new UsbRequest();
		request.initialize(connection, inEndpoint);
		while (true) {
			buffer.clear();
			request.queue(buffer, buffer.capacity());
			if (connection.requestWait() == request) {
				// array() returns the whole 32-byte backing array, whatever length arrived, and
				// the same array is handed over each time.
				byte[] data = buffer.array();
				onDataReceived(data);
			} else {
				// Any result other than this request ends the loop, and the thread exits without
				// calling disconnect.
				break;
			}
		}

		request.close();
		Log.e(TAG, "read " + "requestWait failed, exiting");
		Log.e(TAG, "mIsConnecting is false");

	}

}
