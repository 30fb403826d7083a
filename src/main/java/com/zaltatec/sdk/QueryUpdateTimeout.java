/*
 * Posted by LebianSdk.queryUpdate with a 20 second delay; sends result -4 on the update action to
 * this package only, which QueryUpdateReceiver forwards as the result.
 */
package com.zaltatec.sdk;

import android.content.Intent;

import com.zaltatec.sdk.util.LogUtil;

class QueryUpdateTimeout implements Runnable {
    @Override
    public void run() {
        LogUtil.log(LebianSdk.LHTAG, "queryUpdate timeout");
        Intent intent = new Intent("com.zaltatec.open.action.updateInfo");
        intent.setPackage(LebianSdk.appContext.getPackageName());
        intent.putExtra("result", -4);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}
