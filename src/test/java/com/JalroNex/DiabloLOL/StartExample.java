package com.JalroNex.DiabloLOL;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;

import com.obvotor.pad.PadServerTest;
import com.obvotor.pad.server.GamePadService;

import org.cocos2dx.lib.NativeBLHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Start example: starts the app, then calls the BLHelper or BLChannelHelper method of each line.
 * Other lines play the user's and the device's part: "pick FILE" answers the camera or album with
 * an image file, "usb attach VENDOR PRODUCT INTERFACES" (hex ids), "usb input HEX" and "usb detach"
 * plug, feed and unplug a USB pad.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private ActivityController<DiabloLOL> activity;
    private ServiceController<GamePadService> service;
    private UsbDevice device;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(DiabloLOL.class).setup();
        String file = System.getProperty("start.lines", "");
        BufferedReader in = new BufferedReader(file.isEmpty() || file.startsWith("$")
                ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split(" ");
            System.out.println("> " + line);
            try {
                Object result = call(parts);
                System.out.println("= " + result);
            } catch (Exception e) {
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                runServices();
                Thread.sleep(10);
            }
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started " + i);
            }
            synchronized (NativeBLHelper.calls) {
                NativeBLHelper.calls.clear();
            }
        }
    }

    private void runServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service = service == null ? Robolectric.buildService(GamePadService.class, i).create() : service.withIntent(i);
            service.startCommand(0, 0);
        }
    }

    private void usb(String action) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private Object call(String[] parts) throws Exception {
        if (parts[0].equals("pick")) {
            Intent request = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
            shadowOf(activity.get()).receiveResult(request, DiabloLOL.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(parts[1]))));
            return request.getAction();
        }
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        if (parts[0].equals("usb") && parts[1].equals("attach")) {
            device = PadServerTest.pad(Integer.parseInt(parts[2], 16), Integer.parseInt(parts[3], 16), Integer.parseInt(parts[4]));
            shadowOf(manager).addOrUpdateUsbDevice(device, true);
            usb(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            return device.getDeviceName();
        } else if (parts[0].equals("usb") && parts[1].equals("input")) {
            byte[] report = new byte[parts[2].length() / 2];
            for (int i = 0; i < report.length; i++) {
                report[i] = (byte) Integer.parseInt(parts[2].substring(2 * i, 2 * i + 2), 16);
            }
            Object pad = ((java.util.Map<?, ?>) ReflectionHelpers.getField(service.get(), "devices")).get(device.getDeviceName());
            shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(pad, "connection")).writeIncomingData(report);
            return report.length;
        } else if (parts[0].equals("usb") && parts[1].equals("detach")) {
            shadowOf(manager).removeUsbDevice(device);
            usb(UsbManager.ACTION_USB_DEVICE_DETACHED);
            return device.getDeviceName();
        }
        for (Class<?> type : new Class<?>[] {BLHelper.class, BLChannelHelper.class}) {
            for (Method method : type.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // A lone Context parameter (getDeviceID) gets the activity and takes no argument.
                boolean context = types.length == 1 && types[0] == Context.class;
                if (method.getName().equals(parts[0]) && (context ? 0 : types.length) == parts.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < args.length; i++) {
                        String v = context ? null : parts[i + 1];
                        args[i] = context ? activity.get() : types[i] == int.class ? (Object) Integer.parseInt(v)
                                : types[i] == long.class ? (Object) Long.parseLong(v) : v;
                    }
                    return method.invoke(null, args);
                }
            }
        }
        throw new NoSuchMethodException(parts[0]);
    }
}
