/*
 * Broadcasts proportion -5 on the proportion action, restricted to this app's package by
 * setPackage, so a registered DownloadProportionReceiver passes -5 to its callback.
 */
package com.zaltatec.sdk;

import android.content.Intent;

import com.zaltatec.sdk.util.LogUtil;

class DownloadProportionTimeout implements Runnable {
    @Override
    public void run() {
        LogUtil.log(LebianSdk.LHTAG, "downloadProportion timeout");
        Intent intent = new Intent("com.zaltatec.open.action.downloadProportionInfo");
        intent.setPackage(LebianSdk.appContext.getPackageName());
        intent.putExtra("proportion", -5);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}
