package com.lt.xd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lt.xd.game.platform.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void ageNotice() throws Exception {
        MainActivity activity = Host.startAppAs("10001", "demo-token");
        Dialog tip = openAgeTip(activity);
        tip.findViewById(Host.id("closeBtn")).performClick();
        Host.idleFor(100);
        assertFalse(tip.isShowing());

        EgretNativeAndroid engine = Host.signIn(activity);
        tip = openAgeTip(activity);
        engine.callFromScript("SDKSwitchLogo", "0");
        Host.idleFor(100);
        assertFalse(tip.isShowing());
    }

    @Test
    public void noNetworkAtStart() {
        network().setActiveNetworkInfo(null);
        MainActivity activity = Host.startApp();
        Dialog first = exitDialog();
        tap(first, "dialog_cancel");
        Dialog second = exitDialog();
        assertNotSame(first, second);
        tap(second, "dialog_confirm");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkAtCheckUpdate() throws Exception {
        MainActivity activity = Host.startAppAs("10001", "demo-token");
        EgretNativeAndroid engine = Host.signIn(activity);
        ShadowConnectivityManager network = network();
        NetworkInfo online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        engine.callFromScript("checkUpdate", "");
        Dialog first = exitDialog();
        tap(first, "dialog_cancel");
        Dialog second = exitDialog();
        assertNotSame(first, second);
        network.setActiveNetworkInfo(online);
        tap(second, "dialog_cancel");
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing() || activity.isFinishing());

        network.setActiveNetworkInfo(null);
        engine.callFromScript("checkUpdate", "");
        tap(exitDialog(), "dialog_confirm");
        assertTrue(activity.isFinishing());
    }

    private static ShadowConnectivityManager network() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
    }

    private static Dialog openAgeTip(MainActivity activity) {
        activity.findViewById(Host.id("ageHint")).performClick();
        Host.idleFor(100);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("AgeTipActivity")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The dialog showing now: the offline notice. */
    private static Dialog exitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("无法连接网络，请检查网络设置？", ((TextView) dialog.findViewById(Host.id("content"))).getText().toString());
        return dialog;
    }

    private static void tap(Dialog dialog, String button) {
        dialog.findViewById(Host.id(button)).performClick();
        Host.idleFor(100);
    }
}
