/*
 * Drives a USB gamepad whose vendor and product pair appears in VALID_DEVICES. reset opens the
 * device, claims the interface at interfaceIndex, takes endpoint 0 for input and endpoint 1 for
 * output, then starts run on a new thread and reports the connected state. The reader thread
 * passes each 32-byte interrupt buffer to onDataReceived. That method parses type-0 reports into
 * XboxInputReport, diffs each against the previous one, and forwards the resulting key and motion
 * events to the callback. Outgoing commands go from sendBytes to sendPacket, which writes to the
 * output endpoint while holding the object lock.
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
import android.util.Log;
import android.view.MotionEvent;

import com.obvotor.pad.IPadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;
import com.obvotor.pad.utils.ByteEncoder;

import java.nio.ByteBuffer;
import java.util.TimerTask;

public class Device_UsbXbox360 extends BaseDevice
		implements Runnable {
	public static final String TAG = "Device_UsbXbox360";

	/**
	 * Each row is {vendorId, productId}, and isValidDevice checks rows in order.
	 */
	public static final int[][] VALID_DEVICES = new int[][]{
			{0x1430, 0xF801},
			{0x045E, 0x028E},
	};

	private UsbManager 			usbManager;
	private UsbDevice 			usbDevice;
	private UsbDeviceConnection connection;
	private UsbInterface     	usbInterface;
	private UsbEndpoint 		inEndpoint;
	private UsbEndpoint 		outEndpoint;

	private PadProtocolUsbXbox360.XboxInputReport lastReport = null;

	/**
	 * This field is static, so every instance shares it. Both isValidDevice and reset use the
	 * interface at this index.
	 */
	private static int interfaceIndex = 0;

	public Device_UsbXbox360(Context context, IPadCallback callback, UsbDevice device) {
		// The id passed up is the vendor and product ids joined by a dot, e.g. vendor 1 and
		// product 2 give "1.2".
		super(context, callback, device.getVendorId() + "." + device.getProductId());
		setName("xbox360");
		usbDevice = device;
		usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		deviceName = device.getDeviceName();
	}

	/**
	 * A null device returns false. A row match still needs four interfaces, two endpoints on the
	 * chosen interface, and both endpoints of interrupt type. If a check fails, the loop continues
	 * to the next row, so it returns true only when some row passes every check.
	 */
	public static boolean isValidDevice(UsbDevice device) {
		if (device == null)
			return false;

		Log.e(TAG, "VendorId " + device.getVendorId() + " ProductId " + device.getProductId() + " Interface counts " + device.getInterfaceCount());
		for (int i = 0; i < VALID_DEVICES.length; i++) {
			if ((device.getVendorId() == VALID_DEVICES[i][0]) && 
					(device.getProductId() == VALID_DEVICES[i][1])) {

				if (device.getInterfaceCount() != 4) {
					Log.e(TAG, "isValidUsbDevice: could not find interface " + device.getInterfaceCount());
					continue;
				}

				UsbInterface intf = device.getInterface(interfaceIndex);
				if (intf.getEndpointCount() != 2) {
					Log.e(TAG, "isValidUsbDevice: could not find endpoint" + intf.getEndpointCount());
					continue;
				}
				// Index 0 is taken as input and index 1 as output, the same order that reset
				// assigns.
				UsbEndpoint epIN = intf.getEndpoint(0);
				UsbEndpoint epOUT = intf.getEndpoint(1);

				if ((epIN.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) ||  
						(epOUT.getType() != UsbConstants.USB_ENDPOINT_XFER_INT)) {
					Log.e(TAG, "isValidUsbDevice: endpoint is not interrupt type");
					continue;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean sendBytes(int type, byte[] data) {
		Log.d(TAG, "execCommand: type = " + type);
		try {
			switch (type) {
			case 0:  {
				PadProtocolUsbXbox360.XboxQueryCommand cmd = new PadProtocolUsbXbox360.XboxQueryCommand();
				cmd.setPayload(data);
				Log.d(TAG, ByteEncoder.toHex(cmd.getBytes()));
				return sendPacket(cmd.getBytes());
			}
			case 1: {
				PadProtocolUsbXbox360.XboxLedCommand cmd = new PadProtocolUsbXbox360.XboxLedCommand();
				cmd.setPayload(data);
				Log.d(TAG, ByteEncoder.toHex(cmd.getBytes()));
				return sendPacket(cmd.getBytes());
			}
			}

		} catch (Exception e) {
			Log.e(TAG, deviceAddress + " type " + type + " sendMessage fail: " + e.toString());
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected boolean sendPacket(byte[] data) {
		// The lock on this serialises writes with reset and disconnect, which are synchronized on
		// the same object.
		synchronized (this) {
			if (connection == null) {
				Log.e(TAG, "mUsbDeviceConnection is null");
				return false;
			}

			// The transfer waits at most 3000 ms. It succeeds only if every byte is written; a
			// short count or a negative error count returns false.
			int count = connection.bulkTransfer(outEndpoint, data, data.length, 3000);
			if (count == data.length)
				return true;
			else
				return false;
		}
	}

	@Override
	public synchronized void disconnect() {
		super.disconnect();
		Log.d(TAG, "disConnect");

		// This state event carries 0, 0, the counterpart of the 1, 1 event that reset sends after
		// a successful open.
		PadStateEvent ev = new PadStateEvent(System.currentTimeMillis(), controllerId, 0, 0);
		ev.setMac(deviceAddress);
		try {
			callback.onStateEvent(ev);
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDataReceived(byte[] data) {
		if ((data == null) || (data.length < 2))
			return;
			
		long now = System.currentTimeMillis();
		// At most once per 5000 ms of input, a timer task runs 100 ms later and holds the wake
		// lock for 10 s. Steady input keeps renewing the lock without scheduling a task for every
		// report.
		if ((now - lastActivity) > 5000) {
			lastActivity = now;
			// keep the device awake while input keeps arriving
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					wakeLock.acquire(10000);
				}
			}, 100);
		}

		// The first byte selects the report kind. Only 0 is parsed; other kinds are only logged.
		int type = data[0];
		try {
			switch (type) {
			case 0: {
				PadProtocolUsbXbox360.XboxInputReport pkt = new PadProtocolUsbXbox360.XboxInputReport();
				pkt.setDeviceId(controllerId);
				if (pkt.parse(data)) {
					// The previous report, or an all-idle one when null, is the baseline, so only
					// changed buttons, triggers and sticks produce events.
					pkt.diffFrom(lastReport);
					for (PadKeyEvent event : pkt.getKeyEvents()) {
						callback.onKeyEvent(event);
						keyStates.put(event.getKeyCode(), (event.getAction() == MotionEvent.ACTION_DOWN));
					}
					for (PadMotionEvent event : pkt.getMotionEvents()) {
						callback.onMotionEvent(event);
					}
					// The baseline is replaced only after a successful parse.
					lastReport = pkt;
				}
				break;
			}
			}
			Log.d(TAG, ByteEncoder.toHex(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean sendCommand(int type) {
		return sendBytes(type, null);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		Log.d(TAG, "connect");
        // STATE_CONNECTING is set for the attempt and ends as STATE_CONNECTED on success or
        // STATE_NONE on failure.
        state = STATE_CONNECTING;
        // This also sends an LED payload of 0 (-1 + 1). The new connection is not stored yet, so
        // the send uses whatever the field holds, or returns false if it is null.
        setControllerID(-1);

		// Find the requested interface
		try {
			UsbInterface usbInterface = usbDevice.getInterface(interfaceIndex);
			UsbDeviceConnection connection = usbManager.openDevice(usbDevice);

			// Passing true as force lets the claim detach a kernel driver bound to the interface.
			if (connection == null || !connection.claimInterface(usbInterface, true)) {
				Log.d(TAG, "open FAIL");
				if (connection != null)
					connection.close();
				this.usbInterface = null;
				this.connection = null;
				inEndpoint = null;
				outEndpoint = null;
				setState(STATE_NONE);
			} else {
				Log.d(TAG, "open SUCCESS");
				this.usbInterface = usbInterface;
				this.connection = connection;
				inEndpoint = usbInterface.getEndpoint(0);
				outEndpoint = this.usbInterface.getEndpoint(1);
				// The thread starts only after connection and inEndpoint are assigned, because run
				// reads both fields at start.
				new Thread(this).start();
				setState(STATE_CONNECTED);

				PadStateEvent ev = new PadStateEvent(System.currentTimeMillis(), controllerId, 1, 1);
				ev.setMac(deviceAddress);
				try {
					callback.onStateEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "open FAIL");
			if (this.connection != null)
				this.connection.close();
			this.usbInterface = null;
			this.connection = null;
			inEndpoint = null;
			outEndpoint = null;
			setState(STATE_NONE);
		}
	}

	public void setLed(int controllerID) {
		// The payload is the id plus one, e.g. controller id 0 sends 1.
		byte[] payload = {(byte)(controllerID + 1)};
		sendBytes(1, payload);
	}

	@Override
	public void run() {
		Log.d(TAG, "Read thread start.");
        // One buffer and one request are reused for every read. onDataReceived gets the backing
        // array itself, so its data is overwritten by the next queued read.
        ByteBuffer readBuffer = ByteBuffer.allocate(32);
        UsbRequest readRequest = new UsbRequest();
		readRequest.initialize(connection, inEndpoint);

		while (true) {
            readBuffer.clear();
            readRequest.queue(readBuffer, 32);
            // requestWait blocks until a queued request completes. Any other result ends the loop
            // and the thread.
            if (connection.requestWait() == readRequest) {
				onDataReceived(readBuffer.array());
			}
			else {
				Log.e(TAG, "read requestWait failed, exiting");
				break;
			}
		}

		readRequest.close();
		Log.e(TAG, "mIsConnecting is false");
	}

	@Override
	public void setControllerID(int controllerID) {
		// The LED command follows, so the pad shows the new id.
		super.setControllerID(controllerID);
		setLed(controllerID);
	}
}
