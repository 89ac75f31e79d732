/*
 * Drives BLHelper's static entry points against a Robolectric activity and checks what reaches the
 * native side, recorded in NativeBLHelper.calls as strings like "native name[args]". Results that
 * arrive later are waited for with awaitNative, which ChannelTest shares. File tests work in a
 * fresh temp folder, and the URL download is served by a local HTTP server.
 */
package com.JalroNex.DiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.XGPushManager;

import org.cocos2dx.lib.NativeBLHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private DiabloLOL activity;
    private File dir;

    @Before
    public void start() throws Exception {
        // setup runs the activity through create, start and resume, so both helpers are
        // initialised; clearing the calls afterwards keeps startup calls out of each test.
        activity = Robolectric.buildActivity(DiabloLOL.class).setup().get();
        NativeBLHelper.calls.clear();
        dir = Files.createTempDirectory("game").toFile();
    }

    /** Waits, running the main looper, until a native call starting with the prefix arrives. */
    public static String awaitNative(String prefix) throws InterruptedException {
        // 500 rounds of 10 ms allow about 5 s before failing; each round first runs the main
        // looper so posted callbacks can record their calls.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Locked because other threads append to the list while it is read.
            synchronized (NativeBLHelper.calls) {
                for (String call : NativeBLHelper.calls) {
                    if (call.startsWith("native " + prefix)) {
                        return call;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no native " + prefix + " in " + NativeBLHelper.calls);
    }

    @Test
    public void startRunsTheManifestsApplicationAndBridges() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertEquals("1.0.0", BLHelper.getVersion());
        assertEquals("11", BLChannelHelper.getChannel());
    }

    @Test
    public void uploadThenDownloadGoesThroughTheStore() throws Exception {
        File image = new File(dir, "a.png");
        Files.write(image.toPath(), "picture".getBytes());
        BLHelper.uploadFile(image.getPath(), "pics/a.png", "x");
        assertEquals("native uploadImageComplete[" + image.getPath() + "]", awaitNative("uploadImageComplete"));

        File target = new File(dir, "out/a.png");
        target.getParentFile().mkdirs();
        // Resets the shared progress counter so the reported progress is this download's own: 7,
        // the byte count of "picture".
        BLHelper.g_downProgress = 0;
        BLHelper.downloadFile("pics/a.png", target.getPath(), dir.getPath() + "/dl");
        assertEquals("native downImageComplete[" + target.getPath() + ", 1]", awaitNative("downImageComplete"));
        assertEquals("native downLoadProgress[7]", awaitNative("downLoadProgress"));
        assertEquals("picture", new String(Files.readAllBytes(target.toPath())));
        // After a successful download the temporary copy under dl/tmp is expected to be gone.
        assertFalse(new File(dir, "dl/tmp/a.png").exists());

        NativeBLHelper.calls.clear();
        // The target's folder does not exist, so completion reports 0 and the temporary copy is
        // left behind.
        BLHelper.downloadFile("pics/a.png", dir + "/missing/a.png", dir.getPath() + "/dl");
        assertEquals("native downImageComplete[" + dir + "/missing/a.png, 0]", awaitNative("downImageComplete"));
        assertTrue(new File(dir, "dl/tmp/a.png").exists());
    }

    @Test
    public void missingObjectReportsFailure() throws Exception {
        BLHelper.downloadFile("pics/none.png", dir + "/none.png", dir.getPath());
        assertEquals("native downImageComplete[" + dir + "/none.png, 0]", awaitNative("downImageComplete"));
    }

    @Test
    public void downloadByUrlFetchesTheUrl() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/files/b.txt", exchange -> {
            byte[] body = "from url".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String target = dir + "/b.txt";
            // The request has to reach the /files/b.txt context to get "from url", which the base
            // URL followed by the file name gives.
            BLHelper.downloadFileByUrl("b.txt", target, dir.getPath(),
                    "http://localhost:" + server.getAddress().getPort() + "/files/");
            assertEquals("native downImageComplete[" + target + ", 1]", awaitNative("downImageComplete"));
            assertEquals("from url", new String(Files.readAllBytes(new File(target).toPath())));

            NativeBLHelper.calls.clear();
            BLHelper.downloadFileByUrl("b.txt", dir + "/missing/b.txt", dir.getPath(),
                    "http://localhost:" + server.getAddress().getPort() + "/files/");
            assertEquals("native downImageComplete[" + dir + "/missing/b.txt, 0]", awaitNative("downImageComplete"));
            // The failed move leaves the fetched copy at tmp/b.txt under the given folder.
            assertTrue(new File(dir, "tmp/b.txt").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void localNotificationShowsUnderItsIdAndCancels() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delays are seconds given as strings: 7 is due after 60 s and 8 after 3600 s, one hour.
        BLHelper.setLocalNotification("k", "gone", "60", 7);
        BLHelper.cancleLocalNotification("k", 7);
        BLHelper.setLocalNotification("k", "come back", "3600", 8);
        // 58 minutes is still before 8's hour, so nothing is shown yet.
        ShadowLooper.idleMainLooper(58, java.util.concurrent.TimeUnit.MINUTES);
        assertNull(shadowOf(manager).getNotification(8));
        // At 61 minutes 8 is shown, while 7, long past its 60 s, stays absent because it was
        // cancelled.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.MINUTES);
        assertNull(shadowOf(manager).getNotification(7));
        assertEquals("come back", shadowOf(shadowOf(manager).getNotification(8)).getContentText());
    }

    @Test
    public void alarmNoticeIsSetAndCancelledById() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Cancelling an id that was never set must not fail.
        BLHelper.cancelNotify(9);
        BLHelper.setNoticfy("title", "text", 60, 6, 3600000);
        // The last argument is the repeat interval in ms: 3600000 is one hour.
        assertEquals(3600000, shadowOf(alarms).getNextScheduledAlarm().interval);
        BLHelper.cancelNotify(6);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void filesAreCopiedAndDeleted() throws Exception {
        File tree = new File(dir, "t/u");
        tree.mkdirs();
        Files.write(new File(tree, "f").toPath(), "x".getBytes());
        assertEquals(0, BLHelper.CopyFile(tree + "/f", dir + "/g"));
        // CopyFile returns 0 on success and -1 when the source is missing.
        assertEquals(-1, BLHelper.CopyFile(dir + "/missing", dir + "/h"));
        // deleteFile gives false for the non-empty directory t/u; DeleteFolder then removes t with
        // everything under it.
        assertFalse(BLHelper.deleteFile(tree.getPath()));
        BLHelper.DeleteFolder(dir + "/t");
        assertFalse(new File(dir, "t").exists());
        assertTrue(BLHelper.deleteFile(dir + "/g"));
        assertFalse(BLHelper.deleteDirectory(dir + "/missing"));
    }

    @Test
    public void installationIdStaysAndDatesFormat() {
        String id = BLHelper.getMacID();
        // The id is 36 characters long, and getDeviceID returns the same one.
        assertEquals(36, id.length());
        assertEquals(id, BLHelper.getDeviceID(activity));
        // A time of 1000 formatted with "yyyy" is expected to give the year 1970.
        assertEquals("1970", BLHelper.transForDate(1000L, "yyyy"));
    }

    @Test
    public void cameraAndAlbumResultsReachTheGame() throws Exception {
        BLHelper.showAlbum();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = new File(dir, "p.png");
        Files.write(image.toPath(), "png".getBytes());
        // Answers the pick with a file URI of a three-byte file; onActivityResult copies it into
        // the app's files folder and reports the new path.
        shadowOf(activity).receiveResult(pick, DiabloLOL.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String call = awaitNative("saveImageComplete");
        // Strips "native saveImageComplete[" and the closing bracket to leave the saved path.
        String saved = call.substring("native saveImageComplete[".length(), call.length() - 1);
        assertEquals("png", new String(Files.readAllBytes(new File(saved).toPath())));

        BLHelper.showCamera();
        // Only the camera request's action is checked; no result is sent back.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void clipboardKeepsText() {
        assertEquals("", BLHelper.getPasteboard());
        BLHelper.setPasteboard("code 42");
        assertEquals("code 42", BLHelper.getPasteboard());
    }

    @Test
    public void crackCheckUrlAndBluetooth() {
        assertFalse(BLHelper.getIsCrack());
        BLHelper.openUrl("http://localhost/news");
        assertEquals(Uri.parse("http://localhost/news"), shadowOf(activity).getNextStartedActivity().getData());
        // Only expected to return without throwing.
        BLHelper.openBlueTooth();
    }

    @Test
    public void exitGameReachesTheNativeSide() {
        BLHelper.exitGame();
        // Checked at once without waiting, so exitGame records its call before returning.
        assertEquals("native gameExit[]", NativeBLHelper.calls.get(0));
    }

    @Test
    public void shareKeysAndAntiCheatInfoAreTaken() {
        BLHelper.initWXShare("wx1", "secret");
        // The app id is stored as the first value under "weixin".
        assertEquals("wx1", com.umeng.socialize.PlatformConfig.configs.get("weixin")[0]);
        // Expected only to return without throwing.
        BLHelper.tp2SetUserInfo(1, 2, "r7", "w1");
    }
}
