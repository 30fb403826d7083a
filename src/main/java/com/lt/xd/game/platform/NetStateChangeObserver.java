/*
 * Callbacks for losing the network or connecting over mobile or Wi-Fi; SDKActivity implements
 * them.
 */
package com.lt.xd.game.platform;

/**
 * 网络状态变化时回调
 */
interface NetStateChangeObserver {
    void onDisconnect();
    void onMobileConnect();
    void onWifiConnect();
}
