/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the service that LebianSdk's intents start. It answers update queries, restarts
 * or quits the game, and pauses or restarts the full download (the twice load).
 */
package com.zaltatec.sdk.main;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.zaltatec.sdk.base.BwbxUtilHelper;
import com.zaltatec.sdk.util.LogUtil;

public class BGService extends Service {
    private static final String TAG = "BGService";

    static final String ACTION_GAMEVERCHK = "com.zaltatec.open.action.gameverchk";
    static final String ACTION_GAMECONTROL = "com.zaltatec.open.action.gamecontrol";
    static final String ACTION_BWBXDLA = "com.zaltatec.open.action.bwbxdla";
    static final String ACTION_UPDATE_INFO = "com.zaltatec.open.action.updateInfo";

    /** System property: the latest versionCode of the game. Unset: no newer version. */
    public static final String LATEST_VERSION_CODE = "lebian.latest.versionCode";

    // updateInfo "result" codes sent by this service.
    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_AVAILABLE = 1;
    /** The setting is not a number, or the package's own info can't be read. */
    public static final int UPDATE_CHECK_FAILED = -5;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        LogUtil.log(TAG, "onStartCommand " + action);
        if (ACTION_GAMEVERCHK.equals(action)) {
            if (intent.getBooleanExtra("canceldownloading", false)) {
                // Updates are only checked here, never downloaded: nothing runs to cancel.
                LogUtil.log(TAG, "cancel update download: none running");
            } else if (intent.getBooleanExtra("queryUpdate", false)) {
                answerUpdate(queryUpdate());
            }
        } else if (ACTION_GAMECONTROL.equals(action)) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                restart();
            } else if (type == 2) {
                LogUtil.log(TAG, "quit");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (ACTION_BWBXDLA.equals(action)) {
            if (intent.getBooleanExtra("cancel", false)) {
                BwbxUtilHelper.downloadAllControl(this, true);
            }
            // downloadingCheck needs nothing more: the download never runs twice.
            if (intent.getIntExtra("dlsType", 0) == 2) {
                BwbxUtilHelper.startTwiceLoad(this);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** 1 when the setting names a versionCode above the installed one, else 0; -5 on failure. */
    private int queryUpdate() {
        String latest = System.getProperty(LATEST_VERSION_CODE);
        if (latest == null || latest.isEmpty()) {
            return UPDATE_NONE;
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            long installed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
            return Long.parseLong(latest.trim()) > installed ? UPDATE_AVAILABLE : UPDATE_NONE;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            LogUtil.log(TAG, "queryUpdate failed: " + e);
            return UPDATE_CHECK_FAILED;
        }
    }

    private void answerUpdate(int result) {
        LogUtil.log(TAG, "updateInfo result:" + result);
        Intent intent = new Intent(ACTION_UPDATE_INFO);
        intent.setPackage(getPackageName());
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }

    /** Starts the game's launcher activity in a fresh task. */
    private void restart() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            LogUtil.log(TAG, "restart: no launcher activity");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launch);
    }
}
