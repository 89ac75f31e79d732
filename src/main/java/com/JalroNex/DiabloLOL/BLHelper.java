/*
 * Static bridge between the game's native code and Android services. Native methods report results
 * back (downloads, uploads, purchases), and the public static methods handle files, notifications,
 * the clipboard, restarts and a cloud object store. init must run first, because it stores the
 * activity in sContext and builds the shared cosXmlService that uploads and downloads use. A
 * download lands in a tmp folder under a caller-given directory, is copied to its final path, and
 * has its temp copy deleted; downImageComplete then reports success or failure. g_downProgress is
 * shared by both download methods and limits progress callbacks to whole-percent changes.
 */
package com.JalroNex.DiabloLOL;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.CosXmlResultListener;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.network.QCloudProgressListener;
import com.tencent.qcloud.core.network.auth.LocalCredentialProvider;
import com.tencent.tersafe2.TP2Sdk;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxAlarmManager;
import org.json.JSONException;
import org.json.JSONObject;

public class BLHelper {
    /**
     * Activity passed to init; every method that reaches Android services dereferences it, so all
     * of them require init to have run.
     */
    private static DiabloLOL sContext;

    /**
     * 安装标识
     */
    private static String sID = null;
    /**
     * File name, inside the app's private files directory, that holds the installation UUID read
     * by getDeviceID.
     */
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Created in init and shared by uploadFile, downloadFile and downloadFileByUrl; those calls
     * dereference it, so init must come first.
     */
    private static CosXmlService cosXmlService;

    /**
     * Last whole-number percent seen by either download listener; the shown code never resets it,
     * so a new download sends nothing until its percent differs from the value the previous
     * download left.
     */
    public static int g_downProgress;
    public static int nISStart;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Implemented in native code; exitGame is the Java entry point that forwards to it.
     */
    public static native void gameExit();

    public static void exitGame() {
        gameExit();
    }

    public static void init(Handler handler, DiabloLOL sContext) {
        BLHelper.sContext = sContext;

        String secretId = "YOUR_SECRET_ID";   // 用户的 SecretId
        String secretKey = "YOUR_SECRET_KEY";    // 用户的 SecretKey
        long keyDuration = 600; // 签名的有效期，单位为秒

        /** 创建 COS 配置类 */
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setAppidAndRegion("YOUR_COS_APP_ID", "ap-shanghai")
                .setDebuggable(true)
                .setConnectionTimeout(45000)
                .setSocketTimeout(30000)
                .build();

        /** 初始化 COS Service */
        LocalCredentialProvider credentialProvider = new LocalCredentialProvider(secretId, secretKey, keyDuration);
        // Each init call builds a new client and replaces any earlier one.
        cosXmlService = new CosXmlService(sContext, serviceConfig, credentialProvider);
        // 开启debug开关
        XGPushConfig.enableDebug(sContext, true);
        // Registration is asynchronous; only these callbacks learn the outcome, and they just log
        // the token or the error code.
        XGPushManager.registerPush(sContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }

        });

    }

    public static void initWXShare(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone, for
     * example "HH" gives the two-digit hour; an invalid pattern throws from the constructor
     * outside the try, while formatting errors are printed and yield "".
     */
    public static String transForDate(long milSec,String pattern) {
        String date = "";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // DateFormat.format(Object) accepts the boxed Long as epoch milliseconds.
            date = format.format(milSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reads the whole file into a buffer sized by its length and decodes it with the platform
     * default charset; it reads back the UUID text written by writeInstallationFile.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Cancels through the push SDK by notificID alone.
     */
    public static void cancleLocalNotification(String key,int notificID){
        XGPushManager.cancelNotifaction(sContext, notificID);
    }

    /**
     * Schedules a local push message date seconds from now; date is a decimal string parsed with
     * Integer.parseInt, so non-numeric text throws NumberFormatException. The target time is split
     * into day, hour and minute strings, so seconds are dropped: date "90" at 10:15:40 gives
     * 10:17:10, scheduled as hour "10", minute "17".
     */
    public static void setLocalNotification(String key,String text,String date,int notificID) {
        Log.w("PUSH", text);
        XGLocalMessage msg = new XGLocalMessage();
        msg.setType(1);
        int delaySeconds=Integer.parseInt(date);
        long time=System.currentTimeMillis() + delaySeconds*1000L;
        msg.setDate(transForDate(time, "yyyyMMdd"));
        msg.setHour(transForDate(time, "HH"));
        msg.setMin(transForDate(time, "mm"));
        msg.setTitle("火柴人联盟2");
        msg.setContent(text);
        msg.setNotificationId(notificID); // 设置消息id

        Log.d("TPush", "内容："+text+"=="+"key:"+key);

        XGPushManager.addLocalNotification(sContext, msg);
    }

    /**
     * Ends the process immediately and schedules no relaunch of its own; killProcess normally ends
     * it before System.exit is reached.
     */
    public static void restartAppByYYB() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    /**
     * Relaunches the game. If the package has a launch intent, it finishes the activity, starts a
     * fresh one with CLEAR_TOP and kills the process. Otherwise it sets an alarm to open DiabloLOL
     * 100 ms later and exits, so the alarm performs the relaunch.
     */
    public static void restartApp(){
        System.out.println("-----------------------" + sContext.getPackageName());
        Intent i = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sContext.finish();
            sContext.startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Intent localIntent = new Intent(sContext, DiabloLOL.class);
            // Request code 123456 identifies this PendingIntent; the same code and intent return
            // the existing one.
            PendingIntent restartIntent = PendingIntent.getActivity(sContext, 123456, localIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
            System.exit(0);
        }
    }


    /**
     * Removes a path whether it is a file or a directory tree; a missing path is ignored and the
     * helpers' boolean results are discarded.
     */
    public static void DeleteFolder(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        } else {
            if (file.isFile()) {
                // 是文件则删除文件
                deleteFile(filePath);
                return;
            } else {
                // 是目录则删除目录
                deleteDirectory(filePath);
                return;
            }
        }

    }

    /**
     * Returns true only if the path is an existing regular file and its deletion succeeds;
     * directories and missing paths give false.
     */
    public static boolean deleteFile(String filename) {
        boolean flag = false;
        File file = new File(filename);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first failure and returns false, and anything already removed stays gone. It also returns
     * false when the path is missing or is not a directory.
     */
    public static boolean deleteDirectory(String filename) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!filename.endsWith(File.separator)) {
            filename = filename + File.separator;
        }
        File dirFile = new File(filename);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies in 1 KB chunks, creating or truncating the destination; returns 0 on success (an
     * empty source gives an empty file) or -1 on any exception.
     */
    public static int CopyFile(String oldFilePath, String newFilePath) {

        Log.e("11", "22222");
        Log.e("11", "555555");
        Log.e("11", "6666666");
        try (InputStream in = new FileInputStream(oldFilePath);
             OutputStream out = new FileOutputStream(newFilePath)) {

            byte[] buf = new byte[1024];
            int length = 0;
            Log.e("11", "44444");
            // read returns -1 at end of stream, which the > 0 test also stops on.
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    /**
     * Returns a per-installation identifier, not a hardware one. The first call ever writes a
     * random UUID to the INSTALLATION file, and later calls, even after restarts, read it back and
     * cache it in sID. synchronized keeps two threads from both writing the file; IO failures are
     * rethrown unchecked, and clearing app data produces a new ID.
     */
    public synchronized static String getDeviceID(Context context)
    {
        if (sID == null)
        {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try
            {
                if (!installation.exists())
                {
                    writeInstallationFile(installation);
                }

                sID = readInstallationFile(installation);
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Returns the installation UUID from getDeviceID, using the activity as the context.
     */
    public static String getMacID() {
        return getDeviceID(sContext);
    }

    private static void writeInstallationFile(File installation) throws IOException
    {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * Returns the package versionName, "1.0" when that is null, or "" when the package lookup
     * throws.
     */
    public static String getVersion() {
        String versionCode = "";

        try {
            // ---get the package info---
            PackageManager pm = sContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(), 0);
            versionCode = pi.versionName;
            if (versionCode == null) {
                return "1.0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionCode;
    }

    public static void showCamera() {
       sContext.showCamera();

    }

    public static void showAlbum() {
        sContext.showAlbum();
    }

    /**
     * Implemented in native code; uploadFile's success callback calls it with the local path.
     */
    public static native void uploadImageComplete(String filePath);

    // 上传文件
    public static void uploadFile(final String localPath, String cosPath, String parm2){
        // Uploads localPath to cosPath in the sticksdata bucket asynchronously; success notifies
        // native code through uploadImageComplete, and failure reports nothing.
        String bucket = "sticksdata"; //存储桶

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cosPath, localPath);
        putObjectRequest.setBucket(bucket);
        putObjectRequest.setCosPath(cosPath);
        putObjectRequest.setSrcPath(localPath);

        putObjectRequest.setProgressListener(new QCloudProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // complete is bytes sent and target the total, so 512 of 2048 logs 25%; a zero
                // total yields infinity or NaN, which is only logged.
                float percent = (float) (complete * 100.0 / target);
                Log.w("XIAO", "progress =" + (long) percent + "%" + "------------" + complete + "/" + target);
            }
        });

        putObjectRequest.setSign(600, null, null);

        cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                uploadImageComplete(localPath);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
            }
        });
    }

    /**
     * Downloads cosPath from the bucket into downloadDir/tmp, then copies it to localPath, the
     * final absolute path. The copy assumes the temp file is named after the part of localPath
     * following its last slash. Progress goes to native code, and downImageComplete gets 1 on
     * success or 0 on failure.
     */
    public static void downloadFile(final String cosPath, final String localPath, final String downloadDir) {
        String bucket = "sticksdata"; //存储桶
        Log.w("XIAO", "file = " + cosPath + " max = " + localPath);
        String downloadPath = downloadDir + "/tmp";
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, cosPath, downloadPath);

        getObjectRequest.setBucket(bucket);
        getObjectRequest.setCosPath(cosPath);
        // Range 0 requests the object from its first byte.
        getObjectRequest.setRange(0);
        getObjectRequest.setProgressListener(new QCloudProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Truncated percent, so 1536 of 4096 bytes gives 37; only a change in this value
                // triggers a callback, at most about 101 per download. The callback receives the
                // byte count, complete, cast to int, not the percent.
                int progress = (int) (complete * 100.0 / target);
                if (g_downProgress != progress) {
                    g_downProgress = progress;
                    downLoadProgress((int)complete);
                    Log.w("XIAO", "progress = " + complete + "max" + target);
                }
            }
        });
        getObjectRequest.setSign(600, null, null);
        cosXmlService.getObjectAsync(getObjectRequest, new CosXmlResultListener() {

            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // Example: localPath "/data/x/a.png" with downloadDir "/data/dl" copies
                // "/data/dl/tmp/a.png" to "/data/x/a.png"; if localPath has no slash, lastIndexOf
                // gives -1 and the whole trimmed string is the name.
                String srcPath = downloadDir + "/tmp/";
                String dstPath = localPath.trim();
                int startIndex = dstPath.lastIndexOf("/");
                String filename = dstPath.substring(startIndex + 1);
                srcPath = srcPath + filename;
                // A failed copy keeps the temp file and reports 0. DeleteFolder removes only the
                // temp file, not the tmp folder.
                int copied = CopyFile(srcPath, localPath);
                if (copied == 0)
                    DeleteFolder(srcPath);
                downImageComplete(localPath, copied == 0 ? 1 : 0);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                Log.w("XIAO", "file failed = " + cosPath + " max = " + localPath);
                downImageComplete(localPath,0);
            }
        });
    }

    /**
     * Same flow as downloadFile, but it fetches url + cosPath directly instead of addressing a
     * bucket, with no signing step. No separator is added between the two strings, so one of them
     * must supply the slash.
     */
    public static void downloadFileByUrl(final String cosPath, final String localPath, String downloadDir, String url) {
        final String strUrl = url + cosPath;
        final String tmpDir = downloadDir + "/tmp";
       Log.w("XIAO", "URL = " + strUrl + "  strDestination = " + tmpDir);
        GetObjectRequest getObjectRequest = new GetObjectRequest(strUrl, tmpDir);

        getObjectRequest.setRange(0);
        getObjectRequest.setProgressListener(new QCloudProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                int progress = (int) (complete * 100.0 / target);
                if (g_downProgress != progress) {
                    g_downProgress = progress;
                    downLoadProgress((int)complete);
                    Log.w("XIAO", "progress = " + complete + "max" + target);
                }
            }
        });
        cosXmlService.getObjectAsync(getObjectRequest, new CosXmlResultListener() {

            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {

                // The temp file name comes from localPath after its last slash, as in downloadFile.
                String oldPath = tmpDir+"/";
                String dstPath = localPath.trim();
                int startIndex = dstPath.lastIndexOf("/");
                String filename = dstPath.substring(startIndex + 1);

                int copied = CopyFile(oldPath+filename,localPath);
                if (copied == 0)
                    DeleteFolder(oldPath+filename);
                Log.w("XIAO", "file scuess = " + cosPath + " max = " + localPath);
                downImageComplete(localPath, copied == 0 ? 1 : 0);

            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException e, CosXmlServiceException e1) {
                Log.w("XIAO", "file failed = " + cosPath + " max = " + localPath);
                downImageComplete(localPath,0);
            }
        });
    }

    public static void deleteAliyunFile(String fileName){

    }

    /**
     * Implemented in native code; receives the downloaded byte count from the progress listeners.
     */
    public static native void downLoadProgress(int progress);

    // 下载完成回调
    public static native void downImageComplete(String filename,int result);

    /**
     * 支付
     */
    public static native void buyComplete(String param);

    public static native void padCommond(String param);
    // KTPlay
    public static void showKTPlay() {
    }
    public static void loginKTPlay(String username){
    }
    public static void setKTPlayNickName(String nickname){
    }

    public static native void saveImageComplete(String fileName);

    /**
     * Schedules a notification through Cocos2dxAlarmManager by passing it a JSON string. A
     * duration of 0 or less marks it one-shot with tag "once"; otherwise duration is sent as the
     * repeat interval in milliseconds. triggerTime goes in triggerOffset, and id is the same value
     * cancelNotify takes.
     */
    public static void  setNoticfy(String title,String content,int triggerTime,int id,int duration){
        JSONObject json = new JSONObject();
        try {
            json.put("ticker", content);
            json.put("title", title);
            json.put("text",content);
            if(duration<=0){
                json.put("tag","once");
            }else{
                json.put("intervalAtMillis",duration);
            }
            json.put("triggerOffset",triggerTime);
            json.put("id",id);
            json.put("packageName","com.xxx.cxxxx");
            Cocos2dxAlarmManager.alarmNotify(sContext,json.toString());
        }catch (JSONException jex){
            jex.printStackTrace();
        }
    }

    /**
     * Removes a shown notification with this id, then cancels its pending alarm. FLAG_NO_CREATE
     * makes getBroadcast return null instead of creating a PendingIntent when none matches action
     * "game_receiver" and request code id, so when nothing is scheduled the method returns early.
     */
    public static void cancelNotify(int id){
        NotificationManager cm = (NotificationManager)sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        cm.cancel(id);
        //cancel former notification intent
        AlarmManager alarmManager = (AlarmManager)sContext.getSystemService(Context.ALARM_SERVICE);
        int flags = PendingIntent.FLAG_NO_CREATE;
        Intent intent = new Intent("game_receiver");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext, id, intent, flags);
        if (null == pendingIntent) {
            return;
        }
        alarmManager.cancel(pendingIntent);

    }

    /**
     * Opens spath with whichever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public static void openUrl(String spath){
        Uri uri = Uri.parse(spath);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        sContext.startActivity(intent);
    }

    /**
     * Turns Bluetooth on only when an adapter exists and is fully off; the turning-on and on
     * states are left alone.
     */
    public static void openBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            // 直接开启，不经过提示
            mBluetoothAdapter.enable();
        }
    }

    public static void exitApp() {
        System.exit(0);
    }

    /**
     * Returns true as soon as a running process name exactly equals a listed name. Matching is
     * case-sensitive, hence both spellings of sbstools. Newer Android versions return only this
     * app's own processes from getRunningAppProcesses, and there the check finds nothing.
     */
    public static boolean getIsCrack() {
        ActivityManager activityManager = (ActivityManager)sContext.getSystemService(Context.ACTIVITY_SERVICE);   //获得ActivityManager服务的对象
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();     //获得运行在手机上的所有进程的不完全信息
        String processName = null;//用字符串processName记录进程名字

        List<String> lsstrCrackName = new ArrayList<String>();
        lsstrCrackName.add("GameKiller");
        lsstrCrackName.add("GamePlayer");
        lsstrCrackName.add("GameMaster");
        lsstrCrackName.add("sbstools");
        lsstrCrackName.add("SBSTools");
        lsstrCrackName.add("iapfree");
        lsstrCrackName.add("iGameGuardian");


        boolean bCheck = false;
        for (ActivityManager.RunningAppProcessInfo rap : list) {
            processName = rap.processName;
            for (String strCrackName : lsstrCrackName) {
                if (strCrackName.equals(processName)) {
                    bCheck = true;
                    break;
                }
            }

            if(bCheck)
                return bCheck;
        }
        return bCheck;
    }

    // 设置复制
    public static void setPasteboard(String msg) {
        // Replaces the clipboard contents with msg as plain text labelled "simple text".
        ClipboardManager myClipboard = (ClipboardManager)sContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if(myClipboard != null){
            //创建ClipData对象:
            ClipData clipData = ClipData.newPlainText("simple text",msg);
            //添加数据到剪贴板
            myClipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Returns the first clip item's text, or "" when there is no clipboard service, no clip, or no
     * text form.
     */
    public static String getPasteboard() {
        String myText = "";//剪贴板中的文字
        ClipboardManager myClipboard = (ClipboardManager)sContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if(myClipboard != null){
            if (myClipboard.hasPrimaryClip()) {
                ClipData mClipData = myClipboard.getPrimaryClip();
                ClipData.Item item = mClipData.getItemAt(0);
                CharSequence text = item.getText();
                if (text != null) {
                    myText = text.toString();
                }
            }
        }
        return myText;
    }

    /**
     * Registers push again, this time binding the device to strRoleID as its account.
     */
    public static void setXGPushAccount(String strRoleID){
        XGPushManager.registerPush(sContext, strRoleID);
    }

    public static void tp2SetUserInfo(int userId,int zoneId,String roleID,String worldId) {
        TP2Sdk.onUserLogin(userId, zoneId, roleID, worldId);
    }

}
