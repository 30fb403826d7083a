/*
 * Posted by LebianSdk.downloadFullRes with a 10 second delay; broadcasts result -7 on the result
 * action, limited to this app's package.
 */
package com.zaltatec.sdk;

import android.content.Intent;

import com.zaltatec.sdk.util.LogUtil;

class DownloadFullResTimeout implements Runnable {
    @Override
    public void run() {
        LogUtil.log(LebianSdk.LHTAG, "downloadFullRes timeout");
        Intent intent = new Intent("com.zaltatec.open.action.downloadResInfo");
        intent.setPackage(LebianSdk.appContext.getPackageName());
        intent.putExtra("result", -7);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}
