/*
 * Turns download-component broadcasts into UpdateCallBack calls: the error action forwards the
 * error text, the progress action forwards download progress, and the extracted action forwards
 * merge progress. The firstProgress and firstMerge flags live on the shared EvenTrackHelper, so
 * each start callback fires once until something sets its flag back to true.
 */
package com.zaltatec.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 资源下载广播监听，分发下载错误、下载进度和合并进度
 */
class DownloadComponentReceiver extends BroadcastReceiver {
    final EvenTrackHelper trackHelper;
    final EvenTrackHelper.UpdateCallBack callback;

    DownloadComponentReceiver(EvenTrackHelper helper, EvenTrackHelper.UpdateCallBack cb) {
        this.trackHelper = helper;
        this.callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkgName = context.getPackageName();
        // Without this check the equals calls below would throw on a null action.
        if (action == null) {
            return;
        }
        if (action.equals(pkgName + "com.zaltatec.open.downloadcomponent.error")) {
            String error = intent.getStringExtra("error");
            callback.onError(error);
        } else if (action.equals("com.zaltatec.open.action.downloadcomponent.progress")) {
            // A missing progress extra reads as 0.
            int progress = intent.getIntExtra("progress", 0);
            if (this.trackHelper.firstProgress) {
                // 首次收到进度时回调开始
                callback.onStart();
                // Cleared after onStart, so every later progress broadcast only reports its
                // number.
                this.trackHelper.firstProgress = false;
            }
            callback.onDownloadProgress(progress);
        } else if (action.equals(pkgName + ".action.downloadcomponent.extracted")) {
            int progress = intent.getIntExtra("progress", 0);
            if (this.trackHelper.firstMerge) {
                callback.onMergeStart();
                this.trackHelper.firstMerge = false;
            }
            callback.onMergeProgress(progress);
        }
    }
}
