/*
 * Delivers one update-query result. It passes the result extra to the callback, cancels the
 * pending QueryUpdateTimeout so no late -4 broadcast follows, and unregisters itself from the
 * shared LebianSdk.appContext.
 */
package com.zaltatec.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatec.sdk.base.ReceiverHelper;
import com.zaltatec.sdk.util.LogUtil;

class QueryUpdateReceiver extends BroadcastReceiver {
    final IQueryUpdateCallback callback;

    QueryUpdateReceiver(IQueryUpdateCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("com.zaltatec.open.action.updateInfo")) {
            return;
        }
        try {
            // A missing result extra reads as 1.
            int result = intent.getIntExtra("result", 1);
            LogUtil.log(LebianSdk.LHTAG, "updateReceiver result:" + result);
            this.callback.onUpdateResult(result);
            // Runs after the callback, so if the callback throws, the catch below skips both the
            // cancel and the unregister.
            LebianSdk.mainHandler.removeCallbacks(LebianSdk.queryUpdateTimeout);
            ReceiverHelper.unregister(LebianSdk.appContext, this);
        } catch (Exception e) {
            LogUtil.log(LebianSdk.LHTAG, "LBIGNORE updateReceiver onReceive");
        }
    }
}
