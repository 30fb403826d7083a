/*
 * Covers sign-in against Host's server. A valid token starts the engine under gameLayout, and the
 * script's calls then drive server data, event logging, payment, logout, privacy refusal and the
 * back key; a refused token shows an alert whose positive button retries and whose negative button
 * finishes the activity. The jfsdk.uid and jfsdk.token system properties seen when the test
 * instance is made are saved in uid and token, and restoreAccount puts them back after each test.
 */
package com.lt.xd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lt.xd.game.platform.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The server log line for a refused auth request; counting these lines measures sign-in
     * attempts.
     */
    private static final String AUTH_401 = "HTTP GET login.game.example/api/jfgame/auth 401";
    private final String uid = System.getProperty("jfsdk.uid");
    private final String token = System.getProperty("jfsdk.token");

    /** Gives the next test the account settings this one found. */
    @After
    public void restoreAccount() {
        for (String[] kv : new String[][]{{"jfsdk.uid", uid}, {"jfsdk.token", token}}) {
            // A property that was absent is cleared rather than set, because System.setProperty
            // throws on a null value.
            if (kv[1] == null) {
                System.clearProperty(kv[0]);
            } else {
                System.setProperty(kv[0], kv[1]);
            }
        }
    }

    /**
     * Sign-in starts the engine with the server's answer; the script's getServerData, logReport,
     * gamepay, SDK_Logout and deniedPivacy calls and the back key act on the app.
     */
    @Test
    public void signInStartsEngineThatScriptDrives() throws Exception {
        MainActivity activity = Host.startAppAs("10001", "t-10001");
        EgretNativeAndroid engine = Host.signIn(activity);
        FrameLayout gameLayout = activity.findViewById(Host.id("gameLayout"));
        View root = engine.getRootFrameLayout();
        // The engine's root frame must sit directly inside gameLayout, with the loading layout
        // shown and the login button hidden.
        assertSame(gameLayout, root.getParent());
        assertTrue(activity.findViewById(Host.id("loadLayout")).isShown());
        assertFalse(activity.findViewById(Host.id("btnLogin")).isShown());

        engine.callFromScript("getServerData", "");
        JSONObject answer = new JSONObject(Host.scriptGot(engine, "onGetServerData").get(0));
        assertEquals("10001", answer.getString("uid"));
        String cdn = answer.getString("cdnUrl");
        assertEquals("https://cdn.game.example/zhjweb/", cdn);
        // gameUrl must start with cdnUrl + "index.html?index_version=" + the version + "&cdnUrl="
        // + cdnUrl + "&", and end with "&uid=10001".
        assertTrue(engine.gameUrl, engine.gameUrl.startsWith(cdn + "index.html?index_version="
                + answer.getString("index_version") + "&cdnUrl=" + cdn + "&"));
        assertTrue(engine.gameUrl, engine.gameUrl.endsWith("&uid=10001"));
        assertEquals(1, Host.scriptGot(engine, "useKcpSocket").size());

        engine.callFromScript("logReport", "{\"group\":\"fight\",\"event_id\":4242,\"event_name\":\"boss\","
                + "\"event_act\":1,\"start_ts\":100,\"end_ts\":250,\"cost_time\":150,\"uid\":\"u9\"}");
        // Waits until the server logs an EVENT line for event 4242; the loop below then parses the
        // last matching line.
        Host.idleUntil(() -> Host.serverOut.stream().anyMatch(l -> l.startsWith("EVENT ") && l.contains("\"event_id\":4242")), 10000);
        JSONObject event = null;
        for (String line : Host.serverOut) {
            if (line.startsWith("EVENT ") && line.contains("\"event_id\":4242")) {
                // substring(6) drops the "EVENT " prefix, which is six characters.
                event = new JSONObject(line.substring(6));
            }
        }
        // The server's keys differ from the script's: event_act becomes action, start_ts becomes
        // begin_time, end_ts becomes end_time, and cost_time becomes duration.
        assertEquals("fight boss 1 100 250 150 u9", event.getString("group") + " " + event.getString("event_name") + " "
                + event.getInt("action") + " " + event.getLong("begin_time") + " " + event.getLong("end_time") + " "
                + event.getInt("duration") + " " + event.getString("uid"));

        engine.callFromScript("gamepay", "{\"goodsId\":\"g1\",\"rid\":\"7\",\"username\":\"hero\",\"level\":\"3\","
                + "\"userdata\":\"d\",\"serverid\":\"2\",\"txid\":\"tx1\",\"desc\":\"gems\",\"subject\":\"60 gems\",\"vipLevel\":\"0\"}");
        Host.idleFor(100);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        engine.callFromScript("SDK_Logout", "");
        Host.idleFor(100);
        // After logout the activity holds no engine, the engine has stopped, its root is detached,
        // and the login button shows again.
        assertNull(activity.getNativeAndroid());
        assertFalse(engine.running);
        assertNull(root.getParent());
        assertTrue(activity.findViewById(Host.id("btnLogin")).isShown());

        engine = Host.signIn(activity);
        // deniedPivacy stores gamble_agree as "0" and ends the session the same way logout does.
        engine.callFromScript("deniedPivacy", "");
        Host.idleFor(100);
        assertEquals("0", activity.getSharedPreferences("gamble_show_alert", Context.MODE_PRIVATE).getString("gamble_agree", null));
        assertNull(activity.getNativeAndroid());
        assertTrue(activity.findViewById(Host.id("btnLogin")).isShown());

        // The back key on the login screen must finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idleFor(100);
        assertTrue(activity.isFinishing());
    }

    /** A refused token shows the server's message; Retry signs in through the SDK again, Exit finishes. */
    @Test
    public void refusedTokenShowsServerMessage() throws Exception {
        MainActivity activity = Host.startAppAs("10002", "");
        // serverOut may already hold 401 lines from earlier tests, so the count taken before the
        // click is the baseline.
        long refusals = Host.serverOut.stream().filter(AUTH_401::equals).count();
        activity.findViewById(Host.id("btnLogin")).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录令牌无效，请重新登录", shadowOf(dialog).getMessage().toString());
        assertNull(activity.getNativeAndroid());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry must show a new alert and add two 401 lines in all: one for the first refusal and
        // one for the retry.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && Host.serverOut.stream().filter(AUTH_401::equals).count() == refusals + 2, 20000);
        // The negative button exits, finishing the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleFor(100);
        assertTrue(activity.isFinishing());
    }
}
