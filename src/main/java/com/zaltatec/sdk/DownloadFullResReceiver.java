/*
 * Waits for the full-resource download result broadcast, hands the integer result to the caller's
 * callback and then unregisters itself, so each registered receiver reports once. The -7 timeout
 * broadcast from DownloadFullResTimeout arrives through the same action and path.
 */
package com.zaltatec.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatec.sdk.base.ReceiverHelper;
import com.zaltatec.sdk.util.LogUtil;

class DownloadFullResReceiver extends BroadcastReceiver {
    final IDownloadFullResCallback callback;

    DownloadFullResReceiver(IDownloadFullResCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.zaltatec.open.action.downloadResInfo")) {
            return;
        }
        try {
            // -6 is used when the result extra is missing.
            int result = intent.getIntExtra("result", -6);
            LogUtil.log(LebianSdk.LHTAG, "downloadReceiver result:" + result);
            this.callback.onDownloadResult(result);
            ReceiverHelper.unregister(LebianSdk.appContext, this);
        } catch (Exception e) {
            LogUtil.log(LebianSdk.LHTAG, "LBIGNORE downloadReceiver onReceive");
        }
    }
}
