/*
 * Drives the pad server end to end under Robolectric. USB broadcasts and a simulated BLE peer make
 * GamePadService open pads, and the tests check the native padCommond calls, the callback events
 * and the bytes written back. broadcast routes every service start into one shared
 * ServiceController, so a single GamePadService instance sees attach, permission and detach in
 * turn. The report tests call the BLE and Xbox decoders directly and check that diffFrom turns two
 * snapshots into only their changes. The static helpers build USB devices and play the BLE pad's
 * side of a GATT connection.
 */
package com.obvotor.pad;

import static com.JalroNex.DiabloLOL.GameBridgeTest.awaitNative;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.obvotor.pad.record.DeviceRecord;
import com.obvotor.pad.record.RecordStore;
import com.obvotor.pad.server.BaseDevice;
import com.obvotor.pad.server.Device_Ble;
import com.obvotor.pad.server.Device_Usb;
import com.obvotor.pad.server.GamePadService;
import com.obvotor.pad.server.PadProtocolBle;
import com.obvotor.pad.server.PadProtocolUsbXbox360;
import com.obvotor.pad.utils.DeviceIdentity;

import org.cocos2dx.lib.NativeBLHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PadServerTest {
    private Context app;

    @Before
    public void start() {
        // Robolectric's setup runs the game activity through create, start and resume before each
        // test. The recorded native calls are then cleared, so calls from that start-up or from an
        // earlier test cannot match an expected string.
        Robolectric.buildActivity(DiabloLOL.class).setup();
        app = RuntimeEnvironment.getApplication();
        NativeBLHelper.calls.clear();
    }

    /** A pad with interfaceCount interfaces of two interrupt endpoints each. */
    public static UsbDevice pad(int vendor, int product, int interfaceCount) {
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
        UsbInterface[] interfaces = new UsbInterface[interfaceCount];
        for (int i = 0; i < interfaceCount; i++) {
            // Interface class 3 is HID in the USB class codes.
            interfaces[i] = new UsbInterface(i, 0, "i" + i, 3, 0, 0);
            // Address 0x81 has the direction bit set, so it is the IN endpoint, and 0x01 is the
            // OUT one. Attribute 3 is the interrupt transfer type, with 32-byte packets.
            interfaces[i].setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 3, 32, 4), new UsbEndpoint(0x01, 3, 32, 4)});
        }
        config.setInterfaces(interfaces);
        // The path ends in the interface count, so pads built with 3 and 4 interfaces get distinct
        // names (.../003 and .../004). The serial reader always reports "s".
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + interfaceCount, vendor, product, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[] {config}, "s", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
            public String getSerial(String packageName) {
                return "s";
            }
        });
    }

    /**
     * Sends action with the permission flag set and runs the main looper so the receivers act. It
     * then feeds each service start they asked for, in order, to startCommand on the shared
     * controller. Draining stops at the first started intent that is null or has no action. A
     * broadcast that starts nothing leaves controller as it was.
     */
    private void broadcast(String action, UsbDevice device) {
        Intent intent = new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && started.getAction() != null) {
            ServiceController<GamePadService> service = serviceFor(started);
            service.startCommand(0, 0);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
    }

    /**
     * Shared by broadcast across calls and across tests. It stays null until some broadcast starts
     * the service, so the tests that use broadcast reset it first.
     */
    private static ServiceController<GamePadService> controller;

    private static ServiceController<GamePadService> serviceFor(Intent intent) {
        // Creates the service once, with the first intent, and afterwards only swaps the intent.
        // Every later start therefore reaches the same instance and its pad map.
        if (controller == null) {
            controller = Robolectric.buildService(GamePadService.class, intent).create();
        }
        return controller.withIntent(intent);
    }

    @Test
    public void xboxPadAttachInputAndDetachReachTheGame() throws Exception {
        controller = null;
        // These two ids give the name 1118.654 in the expected state strings: both ids in decimal
        // (0x045E = 1118, 0x028E = 654).
        UsbDevice device = pad(0x045E, 0x028E, 4);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
        // The attach alone must not reach the game. The pad is expected to report only after the
        // permission action below.
        assertTrue(NativeBLHelper.calls.isEmpty());
        broadcast("com.obvotor.pad.server.action.USB_DEVICE_PERMISSION", device);
        assertEquals("native padCommond[state,-1,1,1,1118.654]", awaitNative("padCommond[state"));

        // A 32-byte input report with only byte 3 = 0x10 and byte 9 = 127 set. The expected
        // results are key 96 pressed and a value of 1.0 on motion 200.
        byte[] report = new byte[32];
        report[3] = 0x10;
        report[9] = 127;
        // USB pads are kept in the service's map under their device name.
        Object xbox = padOf(controller, device.getDeviceName());
        Thread.sleep(200);
        // Bytes written into the connection shadow are what the pad's next read of its connection
        // returns.
        shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(xbox, "connection")).writeIncomingData(report);
        assertEquals("native padCommond[key,0,96,0,1.0]", awaitNative("padCommond[key"));
        assertEquals("native padCommond[motion,0,200,0.0,1.0]", awaitNative("padCommond[motion"));

        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
        // The longer prefix state,0,0 cannot match the earlier connect event, which began
        // state,-1, so it matches only the detach.
        assertEquals("native padCommond[state,0,0,0,1118.654]", awaitNative("padCommond[state,0,0"));
    }

    @Test
    public void otherUsbDevicesAreIgnored() {
        controller = null;
        // An unknown vendor, and the Xbox ids with 3 interfaces instead of 4, must start no
        // service, so controller is never created.
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, pad(0x1234, 0x1, 4));
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, pad(0x045E, 0x028E, 3));
        assertEquals(null, controller);
    }

    /**
     * Records each callback as its string in arrival order, so a whole sequence can be compared as
     * one list.
     */
    static class Events implements IPadCallback {
        final List<String> events = new ArrayList<String>();

        public void onKeyEvent(PadKeyEvent event) { events.add(event.toString()); }
        public void onMotionEvent(PadMotionEvent event) { events.add(event.toString()); }
        public void onStateEvent(PadStateEvent event) { events.add(event.toString()); }
    }

    @Test
    public void bleReportsDecodeToChangesOnly() {
        PadProtocolBle.BleInputReport first = new PadProtocolBle.BleInputReport();
        first.setDeviceId(2);
        // In every frame in this file the first byte is 0x20 and the second is the frame's own
        // length (14 here).
        byte[] data = {0x20, 14, 1, 0x01, 0x04, (byte) 255, 0, (byte) 128, 0, 0, 0, (byte) 128, 0, (byte) 128};
        assertTrue(first.parse(data));
        // Diffing against null treats every set input as a change, so the first snapshot reports
        // all of them under device id 2.
        first.diffFrom(null);
        assertEquals("[key,2,19,0,1.0, key,2,96,0,1.0, key,2,104,-1,1.0]", first.getKeyEvents().toString());
        assertEquals("[motion,2,200,0.0,1.0]", first.getMotionEvents().toString());

        PadProtocolBle.BleInputReport second = new PadProtocolBle.BleInputReport();
        // Only byte 4 differs (0x04 becomes 0), so diffing against first yields a single action-1
        // event for key 96 and no motion. This report has no id set, and its event carries 1.
        second.parse(new byte[] {0x20, 14, 1, 0x01, 0, (byte) 255, 0, (byte) 128, 0, 0, 0, (byte) 128, 0, (byte) 128});
        second.diffFrom(first);
        assertEquals("[key,1,96,1,1.0]", second.getKeyEvents().toString());
        assertTrue(second.getMotionEvents().isEmpty());
        // A 4-byte frame is rejected.
        assertFalse(new PadProtocolBle.BleInputReport().parse(new byte[4]));
    }

    @Test
    public void xboxSticksAreSignedAndNotInverted() {
        PadProtocolUsbXbox360.XboxInputReport report = new PadProtocolUsbXbox360.XboxInputReport();
        byte[] data = new byte[14];
        data[3] = 0x01;
        // Byte 3 = 0x01 is expected as key 102. Byte 7 = -128 must come out as -1.0 on the first
        // axis rather than as a positive value, and the second axis must stay 0.0.
        data[7] = -128;
        report.parse(data);
        report.diffFrom(null);
        assertEquals("[key,1,102,0,1.0]", report.getKeyEvents().toString());
        assertEquals("[motion,1,200,-1.0,0.0]", report.getMotionEvents().toString());
    }

    @Test
    public void usbPadCommandsLeaveAsBytesAndTypeAnswerIsRecorded() throws Exception {
        // These ids give the name 6421.59 seen in the events and in the record (0x1915 = 6421,
        // 0x3b = 59).
        UsbDevice device = pad(0x1915, 0x3b, 3);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        Events events = new Events();
        assertTrue(Device_Usb.isValidDevice(device));
        Device_Usb pad = new Device_Usb(app, events, device);
        pad.setDeviceId("dev-1");
        pad.reset();
        // Controller id 3, set here, is the id carried by every state event below.
        pad.setControllerID(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The state event is expected only after this real-time wait and the looper runs on both
        // sides of it.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[state,3,1,1,6421.59]", events.events.toString());
        // Frames go out as 0x20, total length, command, payload: sendBytes(2, {9, 8}) writes 0x20,
        // 5, 2, 9, 8. Command 11 is refused on USB and writes nothing, though the BLE pad below
        // accepts it.
        assertTrue(pad.sendBytes(2, new byte[] {9, 8}));
        assertFalse(pad.sendBytes(11, new byte[] {7}));
        // sendCommand(8) writes command 8 with payload 1. A second 8 is refused, and
        // sendCommand(0) then writes command 8 with payload 0.
        assertTrue(pad.sendCommand(8));
        assertFalse(pad.sendCommand(8));
        assertTrue(pad.sendCommand(0));
        UsbDeviceConnection connection = ReflectionHelpers.getField(pad, "connection");
        // The 16 bytes are exactly the four frames written (3 + 5 + 4 + 4). The first is the 0x20,
        // 3, 6 frame written before the sends above.
        byte[] sent = new byte[16];
        shadowOf(connection).readOutgoingData(sent);
        assertArrayEquals(new byte[] {0x20, 3, 6, 0x20, 5, 2, 9, 8, 0x20, 4, 8, 1, 0x20, 4, 8, 0}, sent);

        // An incoming frame with command 6 and byte 3 = 0x12 is the type answer that should create
        // a device record.
        byte[] answer = new byte[32];
        answer[0] = 0x20;
        answer[2] = 6;
        answer[3] = 0x12;
        shadowOf(connection).writeIncomingData(answer);
        // The record appears asynchronously, so the store is polled for up to about one second
        // (100 × 10 ms).
        for (int i = 0; i < 100 && RecordStore.getStore(app, "").getRecords().isEmpty(); i++) {
            Thread.sleep(10);
        }
        DeviceRecord record = RecordStore.getStore(app, "").getRecords().get(0);
        assertEquals("6421.59", record.getDeviceName());
        assertEquals("dev-1", record.getDeviceId());
        // Disconnecting must end the event list with state,3,0,0.
        pad.disconnect();
        assertEquals("state,3,0,0,6421.59", events.events.get(events.events.size() - 1));
    }

    /** The pad that the service keeps under key (a USB device name or a BLE address). */
    public static BaseDevice padOf(ServiceController<GamePadService> service, String key) {
        // Reads the service's private devices map by reflection.
        return ((java.util.Map<?, BaseDevice>) ReflectionHelpers.getField(service.get(), "devices")).get(key);
    }

    /** The last GATT that the app opened to mac, or null. */
    public static BluetoothGatt lastGatt(String mac) {
        // The device shadow keeps every GATT the app opened to it, in order, so the last entry is
        // the newest connection.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** The BLE pad's side: it offers the pad service on the last GATT that the app opened to mac and accepts it. */
    public static BluetoothGatt acceptBle(String mac) {
        BluetoothGatt gatt = lastGatt(mac);
        BluetoothGattService service = new BluetoothGattService(Device_Ble.PAD_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Characteristics 91680002 to 91680004 are each made writable and notifiable. Only
        // 91680003, the one bleNotify uses, gets the configuration descriptor, which the app
        // writes to enable notifications.
        for (int i = 2; i <= 4; i++) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString("9168000" + i + "-1111-6666-8888-0123456789ab"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            if (i == 3) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(Device_Ble.CHARACTERISTIC_CONFIG, 0));
            }
            service.addCharacteristic(characteristic);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        // The service is registered before the connection is reported, so a discovery the app
        // starts on connect finds it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(mac);
        return gatt;
    }

    /** The BLE pad sends data on its notify characteristic. */
    public static void bleNotify(BluetoothGatt gatt, byte[] data) {
        BluetoothGattCharacteristic characteristic = gatt.getService(Device_Ble.PAD_SERVICE_UUID)
                .getCharacteristic(UUID.fromString("91680003-1111-6666-8888-0123456789ab"));
        characteristic.setValue(data);
        // Calls the app's GATT callback directly with the data, as a pad notification would
        // arrive.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, data);
    }

    @Test
    public void blePadConnectsTakesCommandsAndIsReconnectedToTheKeptAddress() throws Exception {
        String mac = "00:11:22:33:44:55";
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName("pad");
        ServiceController<GamePadService> service = Robolectric.buildService(GamePadService.class,
                new Intent().putExtra(BaseDevice.PARAM_MAC, mac)).create().startCommand(0, 0);
        BluetoothGatt gatt = acceptBle(mac);
        // Right after acceptance, the latest write is the notification-enable value on the
        // descriptor. Once the state event is seen, it is the 0x20, 3, 6 frame.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("native padCommond[state,0,1,1," + mac + "]", awaitNative("padCommond[state"));
        assertArrayEquals(new byte[] {0x20, 3, 6}, shadowOf(gatt).getLatestWrittenBytes());

        BaseDevice pad = padOf(service, mac);
        // Over BLE, command 11 is accepted and sent as 0x20, 4, 11, 7. sendCommand(0) fails while
        // no 8 has been sent; 8 then behaves as on USB.
        assertTrue(pad.sendBytes(11, new byte[] {7}));
        assertArrayEquals(new byte[] {0x20, 4, 11, 7}, shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(pad.sendCommand(0));
        assertTrue(pad.sendCommand(8));
        assertArrayEquals(new byte[] {0x20, 4, 8, 1}, shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(pad.sendCommand(8));

        // Byte 4 = 0x04 gives key 96 pressed, the same input as in the decode test.
        bleNotify(gatt, new byte[] {0x20, 14, 1, 0, 0x04, (byte) 255, 0, (byte) 128, 0, 0, 0, (byte) 128, 0, (byte) 128});
        assertEquals("native padCommond[key,0,96,0,1.0]", awaitNative("padCommond[key"));
        // The type answer (command 6 with 0x12) is read back without waiting, under the name "pad"
        // and the id that DeviceIdentity gives.
        bleNotify(gatt, new byte[] {0x20, 5, 6, 0x12, 0x34});
        DeviceRecord record = RecordStore.getStore(app, "").getRecords().get(0);
        assertEquals("pad", record.getDeviceName());
        assertEquals(DeviceIdentity.getDeviceId(app), record.getDeviceId());

        // Cleared so that the earlier connect state event cannot match the state prefix again.
        NativeBLHelper.calls.clear();
        shadowOf(gatt).notifyDisconnection(mac);
        assertEquals("native padCommond[state,0,0,0," + mac + "]", awaitNative("padCommond[state"));
        // A start with no extras must make the service open a second GATT to the address it kept,
        // as the count of 2 shows.
        service.withIntent(new Intent()).startCommand(0, 0);
        assertEquals(2, shadowOf(gatt.getDevice()).getBluetoothGatts().size());
    }
}
