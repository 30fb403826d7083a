/*
 * Static entry points that a host app calls to drive a separate resource and update SDK. Most
 * methods delegate to BwbxUtilHelper or BaseUtil; others send explicit intents to the BGService
 * component after checking that the SDK is present and USE_LEBIAN is on. The full-download, update
 * and proportion queries report through callbacks, either directly for early failures or later
 * through a registered broadcast receiver. For the download and update queries, a timeout runnable
 * is first posted on the main-thread handler and broadcasts an error code if no answer arrives.
 * The static appContext is shared with those receivers and timeouts.
 */
package com.zaltatec.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaltatec.sdk.base.BaseUtil;
import com.zaltatec.sdk.base.BwbxUtilHelper;
import com.zaltatec.sdk.base.ConfigHelper;
import com.zaltatec.sdk.base.ReceiverHelper;
import com.zaltatec.sdk.base.SdkLoader;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.sdk.util.LogUtil;
import com.zaltatec.sdk.util.UpdateStatus;

import java.lang.reflect.Method;

public class LebianSdk {

    static final String LHTAG = "LebianSdk";

    public static ClassLoader MUST_CL;

    /**
     * Main-looper handler that holds the pending timeout runnables; removing a runnable before
     * posting it again keeps at most one pending copy of each.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-visible so QueryUpdateReceiver can cancel it once a real result arrives.
     */
    static final Runnable queryUpdateTimeout = new QueryUpdateTimeout();
    private static final Runnable downloadFullResTimeout = new DownloadFullResTimeout();

    private static final Runnable downloadProportionTimeout = new DownloadProportionTimeout();
    /**
     * Shared by the timeouts and receivers for sending broadcasts and unregistering. Each of
     * downloadFullRes, queryUpdate and getDownloadProportion overwrites it, so the latest call's
     * context wins.
     */
    static Context appContext;


    /**
     * 关闭全部资源下载
     *
     * @param context 上下文
     */
    public static void closeDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, true);
    }

    /**
     * 开启全部资源下载
     *
     * @param context 上下文
     */
    public static void openDownload(Context context) {
        BwbxUtilHelper.downloadAllControl(context, false);
    }

    /**
     * 开启立即展示加载动画
     *
     * @param context 上下文
     */
    public static void openShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, true);
    }

    /**
     * 关闭立即展示加载动画
     *
     * @param context 上下文
     */
    public static void closeShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, false);
    }

    /**
     * 全量下载资源
     */
    public static void downloadFullRes(Context context) {
        downloadFullRes(context, false, null);
    }

    public static void downloadFullRes(Context context, IDownloadFullResCallback cb) {
        downloadFullRes(context, false, cb);
    }

    /**
     * 全量下载资源
     * @param context
     * @param noPrompt 是否不弹出提示
     */
    public static void downloadFullRes(Context context, boolean noPrompt) {
        downloadFullRes(context, noPrompt, null);
    }

    /**
     * Every downloadFullRes overload ends here; the shorter ones pass noPrompt false and a null
     * callback where those are left out.
     */
    public static void downloadFullRes(Context context, boolean noPrompt, IDownloadFullResCallback cb) {
        LogUtil.log(LHTAG, "downloadFullRes context:" + context + " noPrompt:" + noPrompt + " cb:" + cb);
        try {
            // Set before the timeout is posted because DownloadFullResTimeout reads it when it
            // runs.
            appContext = context;
            // Restarts the 10 second timer on each call. It is posted even without a callback, and
            // when it fires it broadcasts result -7.
            mainHandler.removeCallbacks(downloadFullResTimeout);
            mainHandler.postDelayed(downloadFullResTimeout, 10000);
            if (cb != null) {
                // With the SDK absent, the callback gets -5 at once, but the download call below
                // is still made.
                if (!SdkLoader.getInstance(context).sdkExists()) {
                    cb.onDownloadResult(-5);
                } else {
                    DownloadFullResReceiver receiver = new DownloadFullResReceiver(cb);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.zaltatec.open.action.downloadResInfo");
                    ReceiverHelper.register(context, receiver, filter);
                }
            }
            // noPrompt true uses the two-argument helper; false uses the one-argument one.
            if (noPrompt) {
                BwbxUtilHelper.downloadFullRes(context, noPrompt);
            } else {
                BwbxUtilHelper.downloadFullRes(context);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the callback itself, reports -6 when a
            // callback was given.
            LogUtil.log(LHTAG, "downloadFullRes");
            if (cb != null) {
                cb.onDownloadResult(-6);
            }
            e.printStackTrace();
        }
    }

    /**
     * 获取当前是否开启了小包模式
     * @param context
     */
    public static boolean isSmallPkg(Context context) {
        return BwbxUtilHelper.isSmallPkg(context);
    }

    /**
     * 显示剩余资源下载弹窗
     *
     * @param context 上下文
     */
    public static void showDownloadRemainingRes(Context context) {
        BwbxUtilHelper.showDownloadRemainingRes(context);
    }

    /**
     * 展示首次资源下载弹窗提示
     */
    public static void showFirstDialog(Context context) {
        Log.d(LHTAG, "showFirstDialog context:" + context);
        BwbxUtilHelper.showFirstDialog(context);
    }

    /**
     * 查询资源下载状态
     * @return 下载状态
     */
    public static int getDownloadStatus() {
        return BwbxUtilHelper.getDownloadStatus();
    }

    /**
     * 设置资源是否正在解压
     *
     * @param context
     * @param isExtracting
     */
    public static void setResExtracting(Context context, boolean isExtracting) {
        Log.d(LHTAG, "setResExtracting context:" + context + " isExtracting:"+ isExtracting);
        BwbxUtilHelper.setResExtracting(context, isExtracting);
    }

    /**
     * 获取全包资源的总大小
     */
    public static long getTotalSize(Context context) {
        return getTotalSize(context, true);
    }

    /**
     * 获取全包资源的总大小
     */
    public static long getTotalSize(Context context, boolean includeAll) {
        return BwbxUtilHelper.getTotalSize(context, includeAll);
    }

    /**
     * 资源是否已经下载完成
     */
    public static boolean isDownloadFinished(Context context) {
        return BwbxUtilHelper.isDownloadFinished(context);
    }

    /**
     * 二次加载的资源是否已经下载完成
     * @param context
     */
    public static boolean isTwloadFinished(Context context) {
        return BwbxUtilHelper.isTwloadFinished(context);
    }

    public static long getCurrentDlSize(Context context) {
        return BwbxUtilHelper.getCurrentDlSize(context);
    }

    /**
     * 单个文件下载
     * @param context
     * @param verFileUrl 单个文件的下载路径
     */
    public static int singleFileDownload(Context context, String verFileUrl) {
        return BwbxUtilHelper.singleFileDownload(context, verFileUrl);
    }

    /**
     * 二次加载：先取消当前下载，再重新发起下载
     * @param context
     */
    public static void twiceLoad(Context context) {
        Log.d(LHTAG, "twiceLoad enter");
        // Does nothing unless TWLOAD_API_CONTROL is explicitly true (it defaults to false), the
        // SDK exists, and downloading is both supported and allowed.
        if (ConfigHelper.getBoolean(context, "TWLOAD_API_CONTROL", false) && SdkLoader.getInstance(context).sdkExists()) {
            if (BaseUtil.isDownloadSupported(context) && BaseUtil.isDownloadAllowed(context)) {
                try {
                    // Sent first with cancel set. The second intent, with dlsType 2 and
                    // downloadingCheck, is sent only if this startService returns without
                    // throwing.
                    Intent intent = new Intent("com.zaltatec.open.action.bwbxdla");
                    intent.setPackage(context.getPackageName());
                    intent.setComponent(new ComponentName(context, "com.zaltatec.sdk.main.BGService"));
                    intent.putExtra("cancel", true);
                    intent.putExtra("extra.lbsdk.hostintent", true);
                    BaseUtil.startService(intent, context);

                    Intent intent2 = new Intent("com.zaltatec.open.action.bwbxdla");
                    intent2.setPackage(context.getPackageName());
                    intent2.setComponent(new ComponentName(context, "com.zaltatec.sdk.main.BGService"));
                    intent2.putExtra("dlsType", 2);
                    intent2.putExtra("downloadingCheck", true);
                    intent2.putExtra("extra.lbsdk.hostintent", true);
                    BaseUtil.startService(intent2, context);
                } catch (Exception e) {
                    // A failure in either start is only logged; if the first one throws, the
                    // second intent is never sent.
                    Log.d(LHTAG, "startService e=" + e);
                }
            }
        }
    }

    /**
     * 添加下载状态监听
     * @param callback
     * @return true 添加成功、false 则添加失败
     */
    public static boolean addDownloadStatusCallback(IDownloadStatusCallback callback) {
        // A null callback is rejected here without reaching BwbxUtilHelper.
        if (callback == null) {
            return false;
        }
        return BwbxUtilHelper.addDownloadStatusCallback(callback);
    }

    /**
     * 移除下载状态监听
     * @param callback
     * @return true 移除成功、false 则移除失败
     */
    public static boolean removeDownloadStatusCallback(IDownloadStatusCallback callback) {
        if (callback == null) {
            return false;
        }
        return BwbxUtilHelper.removeDownloadStatusCallback(callback);
    }

    /**
     * 查询更新
     * @param context
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback cb, String customChannel) {
        // Passes no custom parameters, so the custParams extra is left off the intent.
        queryUpdate(context, cb, customChannel, null);
    }

    public static void queryUpdate(Context context, IQueryUpdateCallback cb, String customChannel, Bundle custParams) {
        try {
            // With USE_LEBIAN off, the callback gets -3 and no timeout or receiver is set up.
            if (!ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
                if (cb != null) {
                    cb.onUpdateResult(-3);
                }
                return;
            }
            // The receiver below is registered on this stored context, the same one
            // QueryUpdateReceiver later uses to unregister.
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            mainHandler.removeCallbacks(queryUpdateTimeout);
            // 20 second timer, restarted on each call; on expiry QueryUpdateTimeout broadcasts -4
            // to the receiver registered below.
            mainHandler.postDelayed(queryUpdateTimeout, 20000);
            boolean needReturn = false;
            if (cb != null) {
                // SDK absent: the callback gets -2 and the method returns before any service
                // start. Without a callback this check is skipped, and the sdkExists test further
                // down decides instead.
                if (!SdkLoader.getInstance(appContext).sdkExists()) {
                    cb.onUpdateResult(-2);
                    needReturn = true;
                } else {
                    QueryUpdateReceiver receiver = new QueryUpdateReceiver(cb);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.zaltatec.open.action.updateInfo");
                    ReceiverHelper.register(appContext, receiver, filter);
                }
            }
            if (needReturn) {
                return;
            }
            // 已有查询进行中时不重复发起，指定了自定义渠道则总是发起
            boolean queryUpdating = PreferencesHelper.getBoolean(appContext, "lebian_module_gameinfo", "queryUpdating", false);
            // The flag is cleared as soon as it is read, so a true value suppresses only this one
            // query and the next call sends again.
            PreferencesHelper.remove(appContext, "lebian_module_gameinfo", "queryUpdating");
            if (customChannel != null) {
                queryUpdating = false;
            }
            if (!queryUpdating && SdkLoader.getInstance(appContext).sdkExists()) {
                try {
                    PreferencesHelper.putInt(appContext, "lebian_module_prompt", "queryPid", android.os.Process.myPid());
                    Intent intent = new Intent("com.zaltatec.open.action.gameverchk");
                    intent.setPackage(appContext.getPackageName());
                    // The explicit component and package confine the intent to this app's
                    // BGService; every BGService intent in this class also carries
                    // extra.lbsdk.hostintent.
                    intent.setComponent(new ComponentName(appContext, "com.zaltatec.sdk.main.BGService"));
                    intent.putExtra("extra.lbsdk.hostintent", true);
                    intent.putExtra("queryUpdate", true);
                    intent.putExtra("customChannel", customChannel);
                    // The Bundle is attached only when given, while customChannel is always put,
                    // possibly as null.
                    if (custParams != null) {
                        intent.putExtra("custParams", custParams);
                    }
                    BaseUtil.startService(intent, appContext);
                } catch (Exception e) {
                    // A failed start is only logged, so a waiting callback hears nothing until the
                    // 20 second timeout delivers -4 through the receiver.
                    LogUtil.log(LHTAG, "startService e=" + e);
                }
            }
        } catch (Exception e) {
            // Any exception outside the service start reports -1 to the callback.
            LogUtil.log(LHTAG, "queryUpdate");
            if (cb != null) {
                cb.onUpdateResult(-1);
            }
            e.printStackTrace();
        }
    }

    // 下载进度
    public static void getDownloadProportion(Context context, IDownloadProportionCallback cb) {
        LogUtil.log(LHTAG, "downloadProportion context:" + context + " cb:" + cb);
        try {
            appContext = context;
            // Without a callback the method only stores the context.
            if (cb != null) {
                // Codes passed straight to the callback: -1 when USE_LEBIAN is off, 100 when
                // already finished, -3 when the SDK is absent, -4 when downloading is unsupported
                // or not allowed, and -2 on an exception. Only the allowed path waits for a
                // broadcast.
                if (!ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
                    cb.onDownloadProportion(-1);
                    return;
                }
                // Checked before sdkExists, so a finished download reports 100 even when the SDK
                // is absent.
                if (LebianSdk.isDownloadFinished(appContext)) {
                    LogUtil.log(LHTAG, "downloadProportion finished");
                    cb.onDownloadProportion(100);
                    return;
                }
                int errCode = 0;
                if (!SdkLoader.getInstance(context).sdkExists()) {
                    errCode = -3;
                } else {
                    if (BaseUtil.isDownloadSupported(context) && BaseUtil.isDownloadAllowed(context)) {
                        DownloadProportionReceiver receiver = new DownloadProportionReceiver(cb);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.zaltatec.open.action.downloadProportionInfo");
                        ReceiverHelper.register(context, receiver, filter);
                        // Returning here skips the error callback; the proportion then arrives
                        // through DownloadProportionReceiver.
                        return;
                    }
                    errCode = -4;
                }
                cb.onDownloadProportion(errCode);
            }
        } catch (Exception e) {
            LogUtil.log(LHTAG, "downloadProportion");
            if (cb != null) {
                cb.onDownloadProportion(-2);
            }
            e.printStackTrace();
        }
    }

    /**
     * 重启游戏接口
     */
    public static void restartGame(Context context) {
        Log.d(LHTAG, "restartGame");
        // restartGame and quitGame both require the SDK to exist and USE_LEBIAN to be on. They
        // differ only in the type extra: 1 for restart, 2 for quit.
        if (SdkLoader.getInstance(context).sdkExists() && ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
            try {
                Intent intent = new Intent("com.zaltatec.open.action.gamecontrol");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.zaltatec.sdk.main.BGService"));
                intent.putExtra("type", 1);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);
                Log.d(LHTAG, "restartGame start service");
            } catch (Exception e) {
                Log.w(LHTAG, "startService e="+e);
            }
        }
    }

    /**
     * 退出游戏接口
     */
    public static void quitGame(Context context) {
        Log.d(LHTAG, "quitGame");
        if (SdkLoader.getInstance(context).sdkExists() && ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
            try {
                Intent intent = new Intent("com.zaltatec.open.action.gamecontrol");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.zaltatec.sdk.main.BGService"));
                intent.putExtra("type", 2);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);
                Log.d(LHTAG, "quitGame start service");
            } catch (Exception e) {
                Log.w(LHTAG, "startService e="+e);
            }
        }
    }

    public static PackageInfo getHostPackageInfo(Context context) {
        // Before an update, the host's own PackageManager answers and the method returns null if
        // the lookup fails. After an update, the lookup goes through LBSdkHelper.invoke and its
        // result is cast to PackageInfo.
        if (!UpdateStatus.isAfterUpdate()) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return packageInfo;
        }
        return (PackageInfo)LBSdkHelper.getInstance(context).invoke(2, new Object[]{context, 0});
    }

    // 通过反射调用已加载SDK中的方法获取APK路径
    public static String getApkPath(Context context) {
        String apkPath = null;
        try {
            // Loads the helper class from SdkLoader.MUST_CL without initializing it; any
            // reflection or invocation failure leaves the result null.
            Method method = Class.forName("com.zaltatec.sdk.must.LBSdkHelper", false, SdkLoader.MUST_CL)
                    .getDeclaredMethod("getApkPath", Context.class);
            method.setAccessible(true);
            // The receiver is null because the method is static. A non-String result throws
            // ClassCastException, which the catch also absorbs.
            apkPath = (String) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPath;
    }

    /**
     * 是否处于更新后的状态
     */
    public static boolean afterUpdate() {
        return UpdateStatus.isAfterUpdate();
    }

    public static void cancelHotUpdateDownload(Context context) {
        Log.d(LHTAG, "cancelHotUpdateDownload");
        // Same gating as restartGame; sends the version-check action with canceldownloading
        // instead of queryUpdate.
        if (SdkLoader.getInstance(context).sdkExists() && ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
            try {
                Intent intent = new Intent("com.zaltatec.open.action.gameverchk");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context, "com.zaltatec.sdk.main.BGService"));
                intent.putExtra("canceldownloading", true);
                intent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(intent, context);
                Log.d(LHTAG, "cancelHotUpdateDownload start service");
            } catch (Exception e) {
                Log.w(LHTAG, "startService e="+e);
            }
        }
    }

    public static void allowPermission(Context ctx) {
        Log.d(LHTAG, "allowPermission");
        // Same call as the first step of setPrivacyChecked, but without attaching the SDK helper.
        BaseUtil.setPermissionAllowed(ctx);
    }

    public static void setGlobalSettingsBoolean(Context context, String key, boolean value) {
        Log.d(LHTAG, "setGlobalSettings: key:" + key + " value:" + value);
        // USE_LEBIAN 不允许通过此接口修改
        if (key.equalsIgnoreCase("USE_LEBIAN")) {
            Log.d(LHTAG, "setGlobalSettingsBoolean: cant set USE_LEBIAN");
            return;
        }
        // Both setters write into the lebian_module_global_settings preferences, keyed by the
        // caller's string.
        PreferencesHelper.putBoolean(context, "lebian_module_global_settings", key, value);
    }

    public static void setGlobalSettingsInt(Context context, String key, int value) {
        Log.d(LHTAG, "setGlobalSettings: key:" + key + " value:" + value);
        PreferencesHelper.putInt(context, "lebian_module_global_settings", key, value);
    }

    /**
     * 设置隐私政策已同意
     *
     * @param application
     */
    public static void setPrivacyChecked(Application application) {
        Context appContext = application.getApplicationContext();
        if (appContext == null) {
            appContext = application.getBaseContext();
        }
        // The permission is recorded first; then LBSdkHelper is attached with the application and
        // the resolved context.
        BaseUtil.setPermissionAllowed(application);
        LBSdkHelper.getInstance(appContext).attachBaseContext(application, appContext);
    }

    /**
     * 设置隐私政策已同意
     *
     * @param curProcessContext app所处进程的Context
     */
    @Deprecated
    public static boolean setPrivacyChecked(Application application, Context curProcessContext) {
        // 设置隐私政策已同意
        setPrivacyChecked(application);

        // Returns whether the given process context reads as privacy-checked after the
        // single-argument overload has run.
        boolean result = BaseUtil.isPrivacyChecked(curProcessContext);
        return result;
    }
}
