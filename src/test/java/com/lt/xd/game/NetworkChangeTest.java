/*
 * After sign-in and an open KCP session 7, sends four connectivity states through
 * CONNECTIVITY_ACTION broadcasts and checks the setNetwork value the script gets, the toast each
 * change shows, and that KCP reconnects. Each broadcast is waited on until its setNetwork arrives,
 * so the toasts collected line up with the states.
 */
package com.lt.xd.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lt.xd.game.platform.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    /** wifi, none, mobile, mobile lost: setNetwork and a toast each; connects reopen KCP. */
    @Test
    public void networkChangesReachTheScript() throws Exception {
        MainActivity activity = Host.startAppAs("10001", "demo-token");
        EgretNativeAndroid engine = Host.signIn(activity);
        engine.callFromScript("getServerData", "");
        engine.callFromScript("kcpConnect", "{\"id\":7,\"ip\":\"127.0.0.1\",\"port\":" + Host.udpPort + "}");
        // One kcpOnOpen from session 7 is the baseline before any network change.
        Host.idleUntil(() -> Host.scriptGot(engine, "kcpOnOpen").size() == 1, 10000);

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The null entry stands for no active network, and the last entry is a mobile network that
        // has disconnected.
        NetworkInfo[] states = {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                null,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED)};
        List<String> toasts = new ArrayList<>();
        for (int i = 0; i < states.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(states[i]);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // count is a final copy of i + 1 for the lambda, and waiting on it makes sure the
            // toast read next belongs to this state.
            int count = i + 1;
            Host.idleUntil(() -> Host.scriptGot(engine, "setNetwork").size() == count, 5000);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // The expected codes are wifi 1, no network 0, mobile 2, and disconnected mobile 0.
        assertEquals(Arrays.asList("1", "0", "2", "0"), Host.scriptGot(engine, "setNetwork"));
        assertEquals(Arrays.asList("wifi已连接", "您的网络已断开", "您的手机数据网络已连接", "您的网络已断开"), toasts);
        // Three kcpOnOpen in all: the first one, plus one for each of the two connected states.
        Host.idleUntil(() -> Host.scriptGot(engine, "kcpOnOpen").size() == 3, 10000);
        engine.callFromScript("kcpClose", "{\"id\":7}");
    }
}
