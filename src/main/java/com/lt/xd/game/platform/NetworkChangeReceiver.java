package com.lt.xd.game.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lt.xd.game.utils.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered observer about connectivity changes: no network, wifi or mobile data.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final List<NetStateChangeObserver> observers = new CopyOnWriteArrayList<>();
    private static NetworkChangeReceiver receiver;
    private static Context registeredOn;

    public static void registerObserver(NetStateChangeObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }

    /**
     * Registers one receiver on the given (application) context; a second call with the same
     * context does nothing. A new application (as each Robolectric test has) gets its own.
     */
    public static void registerReceiver(Context context) {
        if (receiver == null || registeredOn != context) {
            receiver = new NetworkChangeReceiver();
            registeredOn = context;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unRegisterReceiver(Context context) {
        if (receiver != null && registeredOn == context) {
            context.unregisterReceiver(receiver);
            receiver = null;
            registeredOn = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int status = NetworkUtil.getConnectivityStatus(context);
        for (NetStateChangeObserver observer : observers) {
            if (status == NetworkUtil.NETWORK_WIFI) {
                observer.onWifiConnect();
            } else if (status == NetworkUtil.NETWORK_MOBILE) {
                observer.onMobileConnect();
            } else {
                observer.onDisconnect();
            }
        }
    }
}
