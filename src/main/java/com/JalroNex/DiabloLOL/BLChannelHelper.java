/*
 * Bridges native game code to the U8 SDK. Native callers invoke the static methods here to log in,
 * log out, pay, submit role data and trigger channel features, passing comma-separated strings
 * that are split into U8 parameter objects. Most of these calls are handed to the SDK on its main
 * thread. Results come back through u8SDKListener, which forwards them to the native callbacks
 * declared at the top. init must run first, because it stores the activity in sContext and
 * registers the listener, and the feature, game-center and pay paths depend on both.
 */
package com.JalroNex.DiabloLOL;

import android.util.Log;

import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Special;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

public class BLChannelHelper {
    /**
     * These four native methods are the only route back to native code. A loaded native library
     * must register them, or any call throws UnsatisfiedLinkError.
     */
    public static native void onU8PayResult(String payResult);
    public static native void onU8Result(int code, String msg);
    public static native void onU8LoginOut();
    public static native void onU8AuthResult(String result);

    private static final String TAG = "BLChannelHelper";

    // 初始化
    public static void init(DiabloLOL _context) {
        sContext = _context;
        U8SDK.getInstance().init(_context);
        U8SDK.getInstance().setSDKListener(u8SDKListener);
    }

    // 开放闪屏
    public static void showMSDKStartADview() {

    }

    // 开放暂停
    public static void showMSDKPauseADview() {

    }
    // 一般不用动
    public static String getChannel() {
        return U8SDK.getInstance().getLJChannel();
    }

    // 特殊渠道使用
    public static String getChannelType() {
        return "11";
    }

    // 特殊渠道使用
    public static String getPayType() {
        return "11";
    }

    // 特殊渠道使用
    public static String getUMKey() {
        return "";
    }

    public static boolean isLJMainApp() {
        return false;
    }

    public static boolean isU8MainApp() {
        return true;
    }

    // 特殊渠道使用
    public static boolean isShowSelfLogin() {
        return false;
    }

    public static boolean isShowRechargeSelect() {
        return false;
    }

    // 在主线程执行渠道特性
    public static void jumpTo(final String strType) {
        Log.e(TAG, "jumpTo===================performFeature=============" + strType);
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Special.getInstance().performFeature(sContext, strType);
            }
        });
    }

    // oppo的gamecenter
    public static volatile boolean isOppoFrom;
    // 是否从OPOO的gamecenter 进入游戏
    public static boolean isFromOPPOGameCenter() {
        Log.e(TAG, "isFromOPPOGameCenter================================");
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                isOppoFrom = U8Special.getInstance().isFromGameCenter(sContext,sContext.getIntent());
            }
        });
        // Returns whatever isOppoFrom holds at this moment. The posted task writes the field
        // whenever it runs on the main thread, so this call can return a value stored by an
        // earlier check.
        return isOppoFrom;
    }
    // 是否从OPOO的gamecenter 进入游戏
    public static boolean isFromOPPOGameCenter1() {
        // Reads the cached flag without starting a new check, so it reflects only checks that have
        // already completed.
        return isOppoFrom;
    }

    // OPOO显示GAMECENTER
    public static void  showOPOOStartGameCenter() {
        Log.e(TAG, "showOPOOStartGameCenter================================" + "showGameCenter");
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Special.getInstance().showGameCenter(sContext);
            }
        });
    }

    /**
     * Registered in init. Its callbacks forward auth, logout, pay and generic results to native
     * code, and the callbacks with empty bodies drop their events.
     */
    public static IU8SDKListener u8SDKListener = new IU8SDKListener() {
        @Override
        public void onInitResult(InitResult initResult) {

        }

        @Override
        public void onSwitchAccount(String s) {

        }

        @Override
        public void onSwitchAccount() {

        }

        @Override
        public void onAuthResult(UToken token) {
            Log.e(TAG, "登陆成功================================");
            int userId = token.getUserID();
            String userName = token.getUsername();
            String sdkUserId = token.getSdkUserID();
            String sdkUserName = token.getSdkUsername();
            String sdkToken = token.getToken();
            String extension = token.getExtension();
            // Joins the six token fields in a fixed order with commas. For example, user 42, name
            // "a", sdk id "s1", sdk name "b", token "t" and extension "x" give "42,a,s1,b,t,x". A
            // null string field appears as the text "null".
            String data = userId + ",";
            data = data + userName + ",";
            data = data + sdkUserId + ",";
            data = data + sdkUserName + ",";
            data = data + sdkToken + ",";
            data = data + extension;
            onU8AuthResult(data);
        }
        @Override
        public void onLoginResult(String s) {

        }

        @Override
        public void onPayResult(PayResult payResult) {
            // The PayResult is not read, so native code learns only that a payment callback
            // occurred.
            onU8PayResult("");
        }
        @Override
        public void onLogout() {
            // 退出登陆
            onU8LoginOut();
        }
        @Override
        public void onResult(int code, String msg) {
            onU8Result(code, msg);
        }
    };

    // SDK登陆
    public static void u8SDKLogin() {
        Log.e(TAG, "SDK开始登陆" + "================================");
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().login();
            }
        });
    }

    public static void u8SDKLogout() {
        Log.e(TAG, "SDK退出登陆" + "================================");
        // Unlike login, this calls the SDK on the caller's thread rather than posting to the main
        // thread.
        U8User.getInstance().logout();
        Log.e(TAG, "1111  " + "SDK退出登陆" + "================================");
    }

    public static void u8SDKPay(String payInfo) {
        Log.e(TAG, "SDK充值===============" + "=================" + payInfo);
        // payInfo needs at least eleven fields: productId, orderId, extension, buyNum, price,
        // name, roleId, roleLevel, roleName, serverId and serverName. For example,
        // "p1,o9,e,1,600,Gem,r7,12,Hero,s3,Alpha" gives buy count 1, price 600 and role level 12.
        // Too few fields throw ArrayIndexOutOfBoundsException and non-numeric counts throw
        // NumberFormatException, both before anything is posted. String.split drops trailing empty
        // fields, so an empty serverName also fails.
        final String[] infos = payInfo.split(",");
        final PayParams payParams = new PayParams();
        payParams.setProductId(infos[0]);
        payParams.setOrderID(infos[1]);
        payParams.setExtension(infos[2]);
        payParams.setBuyNum(Integer.parseInt(infos[3]));
        payParams.setPrice(Integer.parseInt(infos[4]));
        // Field 5 fills both the product name and the description.
        payParams.setProductName(infos[5]);
        payParams.setProductDesc(infos[5]);
        payParams.setRoleId(infos[6]);
        payParams.setRoleLevel(Integer.parseInt(infos[7]));
        payParams.setRoleName(infos[8]);
        payParams.setServerId(infos[9]);
        payParams.setServerName(infos[10]);

        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Pay.getInstance().pay(payParams);
            }
        });
    }

    public static void u8SDKPay(String payInfo, final String ext, String orderId) {
        Log.e(TAG, "SDK充值===============" + "=================" + payInfo);
        // This payInfo carries nine fields, because order id and extension arrive as separate
        // arguments, e.g. "p1,1,600,Gem,r7,12,Hero,s3,Alpha". The same parse failures apply.
        String[] infos = payInfo.split(",");
        final PayParams payParams = new PayParams();
        payParams.setProductId(infos[0]);
        payParams.setBuyNum(Integer.parseInt(infos[1]));
        payParams.setPrice(Integer.parseInt(infos[2]));
        payParams.setProductName(infos[3]);
        payParams.setProductDesc(infos[3]);
        payParams.setRoleId(infos[4]);
        payParams.setRoleLevel(Integer.parseInt(infos[5]));
        payParams.setRoleName(infos[6]);
        payParams.setServerId(infos[7]);
        payParams.setServerName(infos[8]);
        payParams.setOrderID(orderId);
        payParams.setExtension(ext);
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Pay.getInstance().pay(payParams);
            }
        });

    }

    public static void u8SDKExtraData(final String data) {
        Log.e(TAG, "SDK信息变化" + "================================" + data);
        // data needs eight fields: data type, roleId, roleLevel (kept as text), roleName, create
        // time, level-up time, serverId and serverName. The type, both times and serverId must
        // parse as int, as in "2,r7,12,Hero,1000,2000,3,Alpha".
        String[] roleInfo = data.split(",");
        final UserExtraData user = new UserExtraData();
        user.setDataType(Integer.parseInt(roleInfo[0]));
        user.setRoleID(roleInfo[1]);
        user.setRoleLevel(roleInfo[2]);
        user.setRoleName(roleInfo[3]);
        user.setRoleCreateTime(Integer.parseInt(roleInfo[4]));
        user.setRoleLevelUpTime(Integer.parseInt(roleInfo[5]));
        user.setServerID(Integer.parseInt(roleInfo[6]));
        user.setServerName(roleInfo[7]);

        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().submitExtraData(user);
            }
        });

    }

    /**
     * Does the same main-thread dispatch as jumpTo, without the log line.
     */
    public static void showFeature(final String featureType) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Special.getInstance().performFeature(sContext, featureType);
            }
        });
    }

    /**
     * Set only by init. Posted tasks that dereference it throw NullPointerException if they run
     * before init.
     */
    private static DiabloLOL sContext;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

}
