/*
 * Frames outgoing BLE pad messages and decodes BLE input reports into pad events. Each outgoing
 * message is a three-byte header of 0x20, total length and type, followed by an optional payload.
 * BleInputReport.parse copies the raw packet and reads button bits from bytes 3 and 4, triggers
 * from bytes 5 and 6, and sticks from bytes 7, 9, 11 and 13. diffFrom then compares against the
 * previous report and fills the key and motion lists that the getters return. Callers must call
 * parse before diffFrom and read the lists afterwards.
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

public class PadProtocolBle {
	
	public static abstract class BleMessage {
		protected byte[] payload = null;
		protected byte[] packet = null;
		protected long timestamp = System.currentTimeMillis();
		/**
		 * The default id of 1 is used until setDeviceId is called.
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
			// The header is rebuilt on each getBytes call. Byte 1 stays 0 here until getBytes
			// writes the length.
			packet = new byte[3];
			packet[0] = 0x20;
			packet[2] = (byte)getType();
		}
		
		public boolean parse(byte[] data) {
			return false;
		}

		public byte[] getBytes() {
			buildHeader();
			byte[] bytes = packet;
			if (payload != null)
				bytes = ByteEncoder.concat(packet, payload);
			// The length counts the header plus the payload, e.g. a two-byte payload gives 5. It
			// is stored as a byte, so only the low eight bits are kept.
			bytes[1] = (byte)bytes.length;
			return bytes;
		}
	}
	
	public static class BleInputReport extends BleMessage {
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

		/**
		 * 128 is the stick centre, which toAxis maps to 0, so a fresh report reads as centred.
		 */
		int leftStickX = 128;
		int leftStickY = 128;
		int rightStickX = 128;
		int rightStickY = 128;
		
		@Override
		public int getType() {
			return 0x01;
		}

		/**
		 * Maps 0..255 to -1..1. The upper half divides by 127 and the lower by 128, so both ends
		 * reach exactly ±1, e.g. 192 gives 64/127 ≈ 0.504 and 64 gives -0.5. inverted flips the
		 * sign.
		 */
		private float toAxis(int data, boolean inverted) {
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
			
			if (inverted)
				return -value;
			else
				return value;
		}
		
		public void diffFrom(BleInputReport lastReport) {
			// With no previous report, the comparison is against idle defaults. The first report
			// then emits events for every pressed button, nonzero trigger and off-centre stick.
			if (lastReport == null)
				lastReport = new BleInputReport();
			
			// If the raw button byte is unchanged, the eight per-bit comparisons are skipped.
			if (lastPacket[3] != lastReport.lastPacket[3]) {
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

			if (lastPacket[4] != lastReport.lastPacket[4]) {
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

			// Both axes go out in one motion event when either one changes; 200 and 201 are the
			// stick ids used here.
			if ((leftStickX != lastReport.leftStickX) || (leftStickY != lastReport.leftStickY))
				addStickEvent(200, leftStickX, leftStickY);
			if ((rightStickX != lastReport.rightStickX) || (rightStickY != lastReport.rightStickY))
				addStickEvent(201, rightStickX, rightStickY);
		}
		
		/**
		 * Scales 0..255 to 0..1, e.g. 128 gives about 0.502.
		 */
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
			// Action -1 marks an analog reading rather than a press or release.
			addKeyEvent(keyCode, -1, value);
		}

		private void addButton(int keyCode, boolean pressed) {
			int action = pressed ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			// Buttons always carry the value 1, so press and release differ only in the action.
			addKeyEvent(keyCode, action, 1f);
		}

		private void addStickEvent(int stickId, int x, int y) {
			// Y is inverted, so a raw 0 gives +1 and a raw 255 gives -1.
			PadMotionEvent event = new PadMotionEvent(timestamp, deviceId, stickId, toAxis(x, false), toAxis(y, true));
			motionEvents.add(event);
		}

		@Override
		public boolean parse(byte[] data) {
			Log.d("PadProtocol_Ble", ByteEncoder.toHex(data));
			
			try {
				// The full packet is kept so the next report's diffFrom can compare the raw button
				// bytes.
				lastPacket = new byte[data.length];
				System.arraycopy(data, 0, lastPacket, 0, lastPacket.length);

				// From the low bit up, byte 3 holds up, down, left, right, start, back, thumbL and
				// thumbR.
				dpadUp 		= (data[3] & 0x01) > 0;
				dpadDown 	= (data[3] & 0x02) > 0;
				dpadLeft 	= (data[3] & 0x04) > 0;
				dpadRight 	= (data[3] & 0x08) > 0;
				start 		= (data[3] & 0x10) > 0;
				back 		= (data[3] & 0x20) > 0;
				thumbL 		= (data[3] & 0x40) > 0;
				thumbR 		= (data[3] & 0x80) > 0;

				// From the low bit up, byte 4 holds BUTTON_11, BUTTON_12, A, B, X, Y, L1 and R1.
				button11 = (data[4] & 0x01) > 0;
				button12 = (data[4] & 0x02) > 0;
				buttonA 	= (data[4] & 0x04) > 0;
				buttonB 	= (data[4] & 0x08) > 0;
				buttonX 	= (data[4] & 0x10) > 0;
				buttonY 	= (data[4] & 0x20) > 0;
				buttonL1 	= (data[4] & 0x40) > 0;
				buttonR1 	= (data[4] & 0x80) > 0;

				leftTrigger = ByteEncoder.toUnsigned(data[5]);
				rightTrigger = ByteEncoder.toUnsigned(data[6]);
				
				// Only the odd bytes 7, 9, 11 and 13 are read; the bytes between them are skipped.
				leftStickX = ByteEncoder.toUnsigned(data[7]);
				leftStickY = ByteEncoder.toUnsigned(data[9]);
				rightStickX = ByteEncoder.toUnsigned(data[11]);
				rightStickY = ByteEncoder.toUnsigned(data[13]);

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
	
	public static class BleSendDataRequest extends BleMessage {
		@Override
		public int getType() {
			return 0x02;
		}
	}

	public static class BleDeviceTypeRequest extends BleMessage {
		@Override
		public int getType() {
			return 0x06;
		}
	}

	public static class BleOnRequest extends BleMessage {
		@Override
		public int getType() {
			return 0x08;
		}
	}

	/**
	 * This type shares 0x08 with BleOnRequest, so both produce identical bytes for the same
	 * payload.
	 */
	public static class BleOffRequest extends BleMessage {
		@Override
		public int getType() {
			return 0x08;
		}
	}

	public static class BleGetDataRequest extends BleMessage {
		@Override
		public int getType() {
			return 0x0B;
		}
	}

}
