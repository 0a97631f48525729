/*
 * Stand-in for the channel's sign-in and billing SDK: it logs what it is told, signs in the
 * account a run sets, answers every payment unpaid, and exits with the answer a run sets.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SFOnlineHelper {
    private static final String TAG = "SFOnlineHelper";

    /** The account a person signs in with on the channel's screen. */
    public static SFOnlineUser account;
    /** The answer in the channel's exit dialog; null: no dialog. */
    public static Boolean exitAnswer;

    private static SFOnlineLoginListener loginListener;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    public static void login(Activity activity, Object customParams) {
        if (account == null) {
            loginListener.onLoginFailed("no account", customParams);
        } else {
            loginListener.onLoginSuccess(account, customParams);
        }
    }

    public static void logout(Activity activity, Object customParams) {
        account = null;
        loginListener.onLogout(customParams);
    }

    public static void pay(Activity activity, int amount, String orderId, int count, String callBackInfo,
            String callBackUrl, SFOnlinePayResultListener listener) {
        Log.i(TAG, "pay " + amount + " " + orderId + " " + count + " " + callBackInfo);
        listener.onFailed("unpaid");
    }

    public static void setData(Context context, String key, String value) {
        Log.i(TAG, "setData " + key + " " + value);
    }

    public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
            String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
    }

    public static void exit(Activity activity, SFOnlineExitListener listener) {
        if (exitAnswer == null) {
            listener.onNoExiterProvide();
        } else {
            listener.onSDKExit(exitAnswer);
        }
    }
}
