/*
 * Replays a script against the app in Robolectric: call runs each line, either as a user or device
 * step or as a reflective call to a static BLHelper or BLChannelHelper method. After each line the
 * main looper and any started services run, and show prints what changed. Pads are reached through
 * PadServerTest's helpers, and USB output is read from the device's connection field by
 * reflection. State carried between lines is the current USB device, the BLE address, the last pad
 * key, the last bytes written and the set of entries shown before.
 */
package com.JalroNex.DiabloLOL;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.obvotor.pad.PadServerTest;
import com.obvotor.pad.record.DeviceRecord;
import com.obvotor.pad.record.RecordStore;
import com.obvotor.pad.server.BaseDevice;
import com.obvotor.pad.server.GamePadService;
import com.obvotor.pad.utils.ByteEncoder;

import org.cocos2dx.lib.NativeBLHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Start example: starts the app, then calls the BLHelper or BLChannelHelper method of each line.
 * Other lines play the user's and the device's part: "pick FILE" answers the camera or album with
 * an image file, "usb attach VENDOR PRODUCT INTERFACES" (hex ids), "usb input HEX" and "usb detach"
 * plug, feed and unplug a USB pad; "ble connect [MAC [NAME]]" starts the pad service (with the
 * address, or with none as the app does) and the BLE pad accepts, "ble input HEX" is a report from
 * it and "ble detach" its leaving; "pad COMMAND [HEX]" sends a command to the last pad connected;
 * "wait SECONDS" lets the clock run. After each line it prints the bytes written to the pad, the
 * notifications, alarms and device records that came (+) and went (-).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private ActivityController<DiabloLOL> activity;
    /**
     * Created on the first started service and reused for later starts, so one GamePadService
     * instance takes every command.
     */
    private ServiceController<GamePadService> service;
    private UsbDevice device;
    private String mac;
    /**
     * Key of the last pad connected, a USB device name or a BLE address, used by the pad command.
     */
    private String pad;
    /**
     * Last array written through the GATT, compared by reference so the same write is printed
     * once.
     */
    private byte[] written;
    /**
     * Entries printed by the previous show; kept sorted, so the diff comes out in a stable order.
     */
    private final Set<String> seen = new TreeSet<String>();
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(DiabloLOL.class).setup();
        // With no start.lines file, or a value starting with "$", lines are read from standard
        // input.
        String file = System.getProperty("start.lines", "");
        BufferedReader in = new BufferedReader(file.isEmpty() || file.startsWith("$")
                ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with # are skipped and print nothing.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split(" ");
            System.out.println("> " + line);
            try {
                Object result = call(parts);
                System.out.println("= " + result);
            } catch (Exception e) {
                // Reflective calls wrap failures, so the cause is printed when there is one.
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            boolean report = parts.length > 1 && (parts[1].equals("input") || parts[1].equals("connect"));
            // A report's or a connection's events come from other threads: wait for them, 2 s at most.
            for (int i = 0; i < 50 || report && i < 200 && NativeBLHelper.calls.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                runServices();
                Thread.sleep(10);
            }
            // Prints each activity started while the line ran, such as a URL view.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started " + i);
            }
            show();
            // Cleared under the list's lock so each line reports only its own native calls.
            synchronized (NativeBLHelper.calls) {
                NativeBLHelper.calls.clear();
            }
        }
    }

    private void runServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The activity's onCreate starts GamePadService, so the first drain delivers that
            // start; with no address it reconnects the last BLE pad, if one was kept.
            service = service == null ? Robolectric.buildService(GamePadService.class, i).create() : service.withIntent(i);
            // startCommand calls onStartCommand with the intent given last.
            service.startCommand(0, 0);
        }
    }

    private void show() throws Exception {
        // Only a BLE pad, once an address is known, has a GATT to read.
        BluetoothGatt gatt = mac == null ? null : PadServerTest.lastGatt(mac);
        byte[] bytes = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        if (bytes != written && bytes != null) {
            System.out.println("wrote " + ByteEncoder.toHexString(bytes));
        }
        written = bytes;
        BaseDevice attached = device == null ? null : PadServerTest.padOf(service, device.getDeviceName());
        // Only a USB pad is read here: its connection field is fetched by reflection and its
        // outgoing stream drained, so each write is printed once.
        Object usb = attached == null ? null : ReflectionHelpers.getField(attached, "connection");
        InputStream out = usb == null ? null : shadowOf((UsbDeviceConnection) usb).getOutgoingDataStream();
        if (out != null && out.available() > 0) {
            bytes = new byte[out.available()];
            out.read(bytes);
            System.out.println("wrote " + ByteEncoder.toHexString(bytes));
        }
        Context app = RuntimeEnvironment.getApplication();
        Set<String> now = new TreeSet<String>();
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // Each entry carries the id, text and post time, so a changed text or time shows as
            // one - line and one + line.
            now.add("notification " + n.getId() + " " + n.getNotification().extras.get(Notification.EXTRA_TEXT) + " at " + time.format(n.getPostTime()));
        }
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Repeating alarms add their interval; the request code identifies the alarm.
            now.add("alarm " + shadowOf(a.operation).getRequestCode() + " at " + time.format(a.triggerAtTime) + (a.interval > 0 ? " every " + a.interval + " ms" : ""));
        }
        // Records are listed with name, id and time, one per saved entry.
        for (DeviceRecord r : RecordStore.getStore(app, "").getRecords()) {
            now.add("record " + r.getDeviceName() + " id '" + r.getDeviceId() + "' at " + time.format(r.getTime()));
        }
        // Entries no longer present print with -, new ones with +; unchanged entries print
        // nothing.
        for (String entry : seen) {
            if (!now.contains(entry)) {
                System.out.println("- " + entry);
            }
        }
        for (String entry : now) {
            if (!seen.contains(entry)) {
                System.out.println("+ " + entry);
            }
        }
        seen.clear();
        seen.addAll(now);
    }

    private static byte[] hex(String text) {
        // Two hex digits per byte, and an odd trailing digit is dropped: "0A1" gives the one byte
        // 0x0A, and "FF" parses to 255 and casts to -1.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private void usb(String action) {
        Context app = RuntimeEnvironment.getApplication();
        // Broadcasts attach or detach with the device under UsbManager.EXTRA_DEVICE, as the system
        // would.
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private Object call(String[] parts) throws Exception {
        if (parts[0].equals("pick")) {
            // Answers the next pending camera or album request with RESULT_OK and a file URI, and
            // returns that request's action.
            Intent request = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
            shadowOf(activity.get()).receiveResult(request, DiabloLOL.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(parts[1]))));
            return request.getAction();
        }
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        if (parts[0].equals("usb") && parts[1].equals("attach")) {
            // Vendor and product are hex, the interface count decimal.
            device = PadServerTest.pad(Integer.parseInt(parts[2], 16), Integer.parseInt(parts[3], 16), Integer.parseInt(parts[4]));
            pad = device.getDeviceName();
            // Registers the device with permission granted before the attach broadcast goes out.
            shadowOf(manager).addOrUpdateUsbDevice(device, true);
            usb(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            return device.getDeviceName();
        } else if (parts[0].equals("usb") && parts[1].equals("input")) {
            byte[] report = hex(parts[2]);
            // Queues the report on the pad's USB connection as if the device had sent it.
            shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(PadServerTest.padOf(service, device.getDeviceName()), "connection")).writeIncomingData(report);
            return report.length;
        } else if (parts[0].equals("usb") && parts[1].equals("detach")) {
            shadowOf(manager).removeUsbDevice(device);
            usb(UsbManager.ACTION_USB_DEVICE_DETACHED);
            return device.getDeviceName();
        } else if (parts[0].equals("ble") && parts[1].equals("connect")) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), GamePadService.class);
            // Without an address the intent has no PARAM_MAC, so the service falls back to its
            // kept last address, while mac keeps its earlier value.
            if (parts.length > 2) {
                mac = parts[2];
                start.putExtra(BaseDevice.PARAM_MAC, mac);
                if (parts.length > 3) {
                    shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName(parts[3]);
                }
            }
            RuntimeEnvironment.getApplication().startService(start);
            runServices();
            pad = mac;
            // Makes the pad's GATT accept the connection the service just began.
            PadServerTest.acceptBle(mac);
            return mac;
        } else if (parts[0].equals("ble") && parts[1].equals("input")) {
            PadServerTest.bleNotify(PadServerTest.lastGatt(mac), hex(parts[2]));
            // Returns the byte count, two hex digits each.
            return parts[2].length() / 2;
        } else if (parts[0].equals("ble") && parts[1].equals("detach")) {
            // Reports the GATT connection as dropped.
            shadowOf(PadServerTest.lastGatt(mac)).notifyDisconnection(mac);
            return mac;
        } else if (parts[0].equals("pad")) {
            int command = Integer.parseInt(parts[1]);
            BaseDevice target = PadServerTest.padOf(service, pad);
            // The command is decimal; with a hex payload it goes through sendBytes, otherwise
            // through sendCommand.
            return parts.length > 2 ? target.sendBytes(command, hex(parts[2])) : target.sendCommand(command);
        } else if (parts[0].equals("wait")) {
            // Advances the main looper's clock, so due notifications and alarms fire, and returns
            // the new time.
            ShadowLooper.idleMainLooper(Long.parseLong(parts[1]), TimeUnit.SECONDS);
            return time.format(ShadowSystem.currentTimeMillis());
        }
        // BLHelper is searched before BLChannelHelper, and the first public method with that name
        // and argument count wins.
        for (Class<?> type : new Class<?>[] {BLHelper.class, BLChannelHelper.class}) {
            for (Method method : type.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // A lone Context parameter (getDeviceID) gets the activity and takes no argument.
                boolean context = types.length == 1 && types[0] == Context.class;
                if (method.getName().equals(parts[0]) && (context ? 0 : types.length) == parts.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < args.length; i++) {
                        String v = context ? null : parts[i + 1];
                        // int and long parameters are parsed from the text; every other parameter
                        // takes the text itself.
                        args[i] = context ? activity.get() : types[i] == int.class ? (Object) Integer.parseInt(v)
                                : types[i] == long.class ? (Object) Long.parseLong(v) : v;
                    }
                    return method.invoke(null, args);
                }
            }
        }
        // A name with no match for that argument count ends as a "!" line with this exception.
        throw new NoSuchMethodException(parts[0]);
    }
}
