/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): registers the SDK's receivers for the app's own broadcasts.
 */
package com.zaltatec.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ReceiverHelper {
    /** The SDK's broadcasts come from the app itself, so the receiver is not exported (SDK 33+). */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** A receiver that is not registered (any more) is ignored. */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
