/*
 * Stand-in for the login/payment SDK (an outside sign-in and billing service, not rebuilt here).
 * Answers arrive on the main thread, after the call returns, as the real SDK's do:
 * init answers onInitSuccess; login signs in the account given by the settings jfsdk.uid,
 * jfsdk.token, jfsdk.user and jfsdk.adult (system properties), or answers onLoginFailed when no
 * jfsdk.uid is set; logout answers onLogoutLogin; exit answers onExit; pay always answers unpaid;
 * syncInfo keeps the last role report. Lifecycle calls do nothing.
 */
package com.juefeng.sdk.juefengsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.juefeng.sdk.juefengsdk.interf.JfActivityCallBack;
import com.juefeng.sdk.juefengsdk.interf.SDKEventListener;
import com.juefeng.sdk.juefengsdk.services.bean.JfOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.JfRoleInfo;
import com.juefeng.sdk.juefengsdk.services.bean.LoginErrorMsg;
import com.juefeng.sdk.juefengsdk.services.bean.LogincallBack;
import com.juefeng.sdk.juefengsdk.services.bean.PayFaildInfo;

public class JFSDK {
    private static final String TAG = "JFSDK";
    private static final JFSDK instance = new JFSDK();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SDKEventListener listener;
    /** The last role report from syncInfo. */
    public JfRoleInfo lastRoleInfo;

    public static JFSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, final SDKEventListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess("init", true);
            }
        });
    }

    public void doLogin(Activity activity) {
        final String uid = System.getProperty("jfsdk.uid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uid == null || uid.isEmpty()) {
                    listener.onLoginFailed(new LoginErrorMsg("no account"));
                    return;
                }
                listener.onLoginSuccess(new LogincallBack(uid, System.getProperty("jfsdk.token", ""),
                        System.getProperty("jfsdk.user", uid), Boolean.getBoolean("jfsdk.adult")));
            }
        });
    }

    public void logoutLogin(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogoutLogin();
            }
        });
    }

    public void exitLogin(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit("exit");
            }
        });
    }

    public void showPay(Activity activity, JfOrderInfo order) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFaildCallback(new PayFaildInfo("支付未完成"));
            }
        });
    }

    public void syncInfo(JfRoleInfo info) {
        Log.i(TAG, "syncInfo type=" + info.getType() + " role=" + info.getRoleId());
        lastRoleInfo = info;
    }

    public void showFloatView(Activity activity) {
    }

    public void setActivityCallBack(Activity activity, JfActivityCallBack callBack) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
