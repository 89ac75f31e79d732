/*
 * Frames the messages of the USB pad that Device_UsbXbox360 drives and decodes its input reports.
 * Each outgoing message is a two-byte header of type and total length, followed by an optional
 * payload. XboxInputReport.parse reads button bits from bytes 2 and 3, triggers from bytes 4 and
 * 5, and sticks from bytes 7, 9, 11 and 13. diffFrom turns the differences from the previous
 * report into key and motion events. XboxLedCommand and XboxQueryCommand only set the type byte,
 * while callers supply the payload.
 */
package com.obvotor.pad.server;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.utils.ByteEncoder;

import java.util.ArrayList;
import java.util.List;

public class PadProtocolUsbXbox360 {
	
	public static abstract class XboxMessage {
		protected byte[] payload = null;
		protected byte[] packet = null;
		protected long timestamp = System.currentTimeMillis();
		/**
		 * The default id of 1 is used until setDeviceId is called; Device_UsbXbox360 sets it
		 * before parsing.
		 */
		protected int deviceId = 1;  
		
		public abstract int getType();
		
		public void setDeviceId(int deviceId) {
			this.deviceId = deviceId;
		}

		public void setPayload(byte[] payload) {
			this.payload = payload;
		}
		
		protected void buildHeader() {
			// Byte 1 is left 0 here and filled with the length by getBytes.
			packet = new byte[2];
			packet[0] = (byte)getType();
		}
		
		public boolean parse(byte[] data) {
			return false;
		}

		public byte[] getBytes() {
			buildHeader();
			byte[] bytes = packet;
			if (payload != null)
				bytes = ByteEncoder.concat(packet, payload);
			// An LED command with a one-byte payload p becomes {0x01, 0x03, p}. Only the low eight
			// bits of the length are kept.
			bytes[1] = (byte)bytes.length;
			return bytes;
		}
	}
	
	public static class XboxInputReport extends XboxMessage {
		ArrayList<PadKeyEvent> keyEvents = new ArrayList<PadKeyEvent>();
		ArrayList<PadMotionEvent> motionEvents = new ArrayList<PadMotionEvent>();
		/**
		 * The 32 zero bytes make a fresh report compare as having no buttons down.
		 */
		byte[] lastPacket = new byte[32];

		boolean dpadUp = false;
		boolean dpadDown = false;
		boolean dpadLeft = false;
		boolean dpadRight = false;
		boolean start = false;
		boolean back = false;
		boolean thumbL = false;
		boolean thumbR = false;

		boolean button11 = false;
		boolean button12 = false;
		boolean buttonA = false;
		boolean buttonB = false;
		boolean buttonX = false;
		boolean buttonY = false;
		boolean buttonL1 = false;
		boolean buttonR1 = false;

		int leftTrigger = 0;
		int rightTrigger = 0;

		int leftStickX = 128;
		int leftStickY = 128;
		int rightStickX = 128;
		int rightStickY = 128;
		
		@Override
		public int getType() {
			// Device_UsbXbox360 parses a buffer only when its first byte is this 0.
			return 0x00;
		}

		/**
		 * Uses the same 0..255 mapping around 128 as the BLE report, but neither axis is inverted
		 * here.
		 */
		private float toAxis(int data) {
			if (data == 128)
				return 0;
			
			float value;
			if (data <= 0)
				value = -1;
			else if (data >= 0xFF)
				value = 1;
			else if (data > 128)
				value = (data - 128) * 1f / 127;
			else
				value = (data - 128) * 1f / 128;
			
			return value;
		}
		
		public void diffFrom(XboxInputReport lastReport) {
			// With no previous report, the comparison is against idle defaults, so the first
			// report emits events for everything not at rest.
			if (lastReport == null)
				lastReport = new XboxInputReport();
			
			// The raw button bytes 2 and 3 are compared first, which skips the per-bit checks when
			// a byte is unchanged.
			if (lastPacket[2] != lastReport.lastPacket[2]) {
				if (dpadUp != lastReport.dpadUp)
					addButton(KeyEvent.KEYCODE_DPAD_UP, dpadUp);
				if (dpadDown != lastReport.dpadDown)
					addButton(KeyEvent.KEYCODE_DPAD_DOWN, dpadDown);
				if (dpadLeft != lastReport.dpadLeft)
					addButton(KeyEvent.KEYCODE_DPAD_LEFT, dpadLeft);
				if (dpadRight != lastReport.dpadRight)
					addButton(KeyEvent.KEYCODE_DPAD_RIGHT, dpadRight);
				if (back != lastReport.back)
					addButton(KeyEvent.KEYCODE_BACK, back);
				if (start != lastReport.start)
					addButton(KeyEvent.KEYCODE_BUTTON_START, start);
				if (thumbL != lastReport.thumbL)
					addButton(KeyEvent.KEYCODE_BUTTON_THUMBL, thumbL);
				if (thumbR != lastReport.thumbR)
					addButton(KeyEvent.KEYCODE_BUTTON_THUMBR, thumbR);
			}

			if (lastPacket[3] != lastReport.lastPacket[3]) {
				if (button11 != lastReport.button11)
					addButton(KeyEvent.KEYCODE_BUTTON_11, button11);
				if (button12 != lastReport.button12)
					addButton(KeyEvent.KEYCODE_BUTTON_12, button12);
				if (buttonA != lastReport.buttonA)
					addButton(KeyEvent.KEYCODE_BUTTON_A, buttonA);
				if (buttonB != lastReport.buttonB)
					addButton(KeyEvent.KEYCODE_BUTTON_B, buttonB);
				if (buttonX != lastReport.buttonX)
					addButton(KeyEvent.KEYCODE_BUTTON_X, buttonX);
				if (buttonY != lastReport.buttonY)
					addButton(KeyEvent.KEYCODE_BUTTON_Y, buttonY);
				if (buttonL1 != lastReport.buttonL1)
					addButton(KeyEvent.KEYCODE_BUTTON_L1, buttonL1);
				if (buttonR1 != lastReport.buttonR1)
					addButton(KeyEvent.KEYCODE_BUTTON_R1, buttonR1);
			}

			// Any change in a raw trigger value emits an event, including a return to 0.
			if (leftTrigger != lastReport.leftTrigger)
				addTrigger(KeyEvent.KEYCODE_BUTTON_L2, leftTrigger);
			if (rightTrigger != lastReport.rightTrigger)
				addTrigger(KeyEvent.KEYCODE_BUTTON_R2, rightTrigger);

			// Both axes go out in one event when either one changes; 200 and 201 are the stick
			// ids.
			if ((leftStickX != lastReport.leftStickX) || (leftStickY != lastReport.leftStickY))
				addStickEvent(200, leftStickX, leftStickY);
			if ((rightStickX != lastReport.rightStickX) || (rightStickY != lastReport.rightStickY))
				addStickEvent(201, rightStickX, rightStickY);
		}
		
		public float toTrigger(int data) {
			if (data <= 0)
				return 0;
			else if (data >= 0xFF)
				return 1;
			else
				return data * 1f / 0xFF;
		}

		private void addKeyEvent(int keyCode, int action, float value) {
			PadKeyEvent event = new PadKeyEvent(timestamp, deviceId, keyCode, action, value);
			keyEvents.add(event);
		}
		
		private void addTrigger(int keyCode, int data) {
			float value = toTrigger(data);
			// Action -1 marks an analog trigger reading with a value in 0..1.
			addKeyEvent(keyCode, -1, value);
		}

		private void addButton(int keyCode, boolean pressed) {
			int action = pressed ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			// Buttons always carry the value 1, so press and release differ only in the action.
			addKeyEvent(keyCode, action, 1f);
		}

		private void addStickEvent(int stickId, int x, int y) {
			PadMotionEvent event = new PadMotionEvent(timestamp, deviceId, stickId, toAxis(x), toAxis(y));
			motionEvents.add(event);
		}

		@Override
		public boolean parse(byte[] data) {
			Log.d("Protocol_UsbXbox360", ByteEncoder.toHex(data));
			
			try {
				lastPacket = new byte[data.length];
				// The full copy lets the next report's diffFrom compare raw bytes.
				System.arraycopy(data, 0, lastPacket, 0, lastPacket.length);

				// From the low bit up, byte 2 holds up, down, left, right, start, back, thumbL and
				// thumbR.
				dpadUp 		= (data[2] & 0x01) > 0;
				dpadDown 	= (data[2] & 0x02) > 0;
				dpadLeft 	= (data[2] & 0x04) > 0;
				dpadRight 	= (data[2] & 0x08) > 0;
				start 		= (data[2] & 0x10) > 0;
				back 		= (data[2] & 0x20) > 0;
				thumbL 		= (data[2] & 0x40) > 0;
				thumbR 		= (data[2] & 0x80) > 0;

				// The bit order differs from the BLE layout: from the low bit up, byte 3 holds L1,
				// R1, BUTTON_11, BUTTON_12, A, B, X and Y.
				buttonL1 	= (data[3] & 0x01) > 0;
				buttonR1 	= (data[3] & 0x02) > 0;
				button11 = (data[3] & 0x04) > 0;
				button12 = (data[3] & 0x08) > 0;
				buttonA 	= (data[3] & 0x10) > 0;
				buttonB 	= (data[3] & 0x20) > 0;
				buttonX 	= (data[3] & 0x40) > 0;
				buttonY 	= (data[3] & 0x80) > 0;

				leftTrigger = ByteEncoder.toUnsigned(data[4]);
				rightTrigger = ByteEncoder.toUnsigned(data[5]);
				
				// Sticks go through ByteEncoder.toSigned, unlike the triggers. toAxis then clamps
				// values at or below 0 to -1 and values at or above 255 to 1.
				leftStickX = ByteEncoder.toSigned(data[7]);
				leftStickY = ByteEncoder.toSigned(data[9]);
				rightStickX = ByteEncoder.toSigned(data[11]);
				rightStickY = ByteEncoder.toSigned(data[13]);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}

		public List<PadKeyEvent> getKeyEvents() {
			return keyEvents;
		}
		
		public List<PadMotionEvent> getMotionEvents() {
			return motionEvents;
		}
	}
	
	public static class XboxLedCommand extends XboxMessage {
		@Override
		public int getType() {
			// Sent by Device_UsbXbox360 for command type 1, including from setLed.
			return 0x01;
		}
	}

	public static class XboxQueryCommand extends XboxMessage {
		@Override
		public int getType() {
			// Shares type 0 with the input report; Device_UsbXbox360 sends it for command type 0.
			return 0x00;
		}
	}

}
