/*
 * Forwards each download proportion broadcast to the caller's IDownloadProportionCallback, logging
 * and swallowing any exception the callback throws. It never unregisters itself, so repeated
 * broadcasts each reach the callback.
 */
package com.zaltatec.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatec.sdk.util.LogUtil;

class DownloadProportionReceiver extends BroadcastReceiver {
    final IDownloadProportionCallback callback;

    DownloadProportionReceiver(IDownloadProportionCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.zaltatec.open.action.downloadProportionInfo")) {
            return;
        }
        try {
            // A missing proportion extra reads as -2.
            int proportion = intent.getIntExtra("proportion", -2);
            LogUtil.log(LebianSdk.LHTAG, "downloadProportionReceiver proportion:" + proportion);
            this.callback.onDownloadProportion(proportion);
        } catch (Exception e) {
            LogUtil.log(LebianSdk.LHTAG, "LBIGNORE downloadProportionReceiver onReceive");
        }
    }
}
