/*
 * Filters USB broadcasts down to devices accepted by Device_Usb or Device_UsbXbox360 and turns
 * them into GamePadService start intents. An attached device with permission becomes a CONNECTED
 * action. Without permission, a request is made whose result comes back here as the custom
 * permission action, and a grant also becomes CONNECTED. A detach becomes DISCONNECTED. The device
 * always travels to the service in the "device" extra.
 */
package com.obvotor.pad.server;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class UsbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        Log.d("UsbReceiver", "onReceive: action = " + action + ", device = " + device);

        // This check runs before the action is read, so attach, detach and permission results for
        // other devices never reach the service.
        if (!Device_Usb.isValidDevice(device) &&
            !Device_UsbXbox360.isValidDevice(device))
            return;

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            onDeviceAttached(context, device);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            onDeviceDetached(context, device);
        } else if ("com.obvotor.pad.server.action.USB_DEVICE_PERMISSION".equals(action)) {
            // A missing granted extra counts as denied, and a denial only logs.
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            if (granted) {
                onPermissionGranted(context, device);
            } else {
                Log.e("UsbReceiver", "Device permission denied!");
            }
        }
    }

    private void onDeviceAttached(final Context context, UsbDevice device) {
        Log.d("UsbReceiver", "onDeviceAttached");
        UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (manager.hasPermission(device)) {
            startPadService(context, device, GamePadService.ACTION_CONNECTED);
        } else {
            // With request code 0 and flags 0, the system adds the device and granted extras to
            // this intent when it broadcasts the user's answer back to this receiver.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.obvotor.pad.server.action.USB_DEVICE_PERMISSION"), 0);
            manager.requestPermission(device, mPermissionIntent);
        }
    }

    private void startPadService(Context context, UsbDevice device, String action) {
        Log.d("UsbReceiver", "startPadService: action = " + action);
        // The service tells connect from disconnect only by the action string set below.
        Intent serviceIntent = new Intent(context, GamePadService.class);
        serviceIntent.putExtra("device", device);
        serviceIntent.setAction(action);
        context.startService(serviceIntent);
    }

    private void onDeviceDetached(Context context, UsbDevice device) {
        Log.d("UsbReceiver", "onDeviceDetached");
        // Detach needs no permission check and is forwarded directly.
        startPadService(context, device, GamePadService.ACTION_DISCONNECTED);
    }

    private void onPermissionGranted(Context context, UsbDevice device) {
        Log.d("UsbReceiver", "onPermissionGranted");
        startPadService(context, device, GamePadService.ACTION_CONNECTED);
    }
}
