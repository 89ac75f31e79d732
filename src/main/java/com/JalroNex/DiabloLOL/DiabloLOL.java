/*
 * The launcher activity: the engine's activity, which hands itself to BLHelper and BLChannelHelper
 * and starts the pad service so the last BLE pad reconnects. showCamera and showAlbum ask the
 * camera and the gallery for an image; the result is saved as a file in the app's files and its
 * path is handed to the game through BLHelper.saveImageComplete.
 */
package com.JalroNex.DiabloLOL;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.obvotor.pad.server.GamePadService;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DiabloLOL extends Cocos2dxActivity {
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BLHelper.init(new Handler(), this);
        BLChannelHelper.init(this);
        startService(new Intent(this, GamePadService.class));
    }

    public void showCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void showAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        File file = new File(getFilesDir(), "image_" + System.currentTimeMillis() + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            Bitmap photo = requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data") : null;
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                Uri uri = data.getData();
                InputStream in = getContentResolver().openInputStream(uri);
                byte[] buf = new byte[1024];
                int length;
                while ((length = in.read(buf)) > 0) {
                    out.write(buf, 0, length);
                }
                in.close();
            }
            out.close();
        } catch (Exception e) {
            Log.e("DiabloLOL", "image not saved", e);
            return;
        }
        BLHelper.saveImageComplete(file.getAbsolutePath());
    }
}
