/*
 * Checks the script's KCP bridge: getServerData must send useKcpSocket, and then the kcpConnect,
 * kcpSend and kcpClose calls are answered with kcpOnOpen, kcpOnData, kcpOnClose and kcpOnError
 * messages keyed by the JSON id. Host.udpPort is the peer that echoes data back, a freed local
 * port stands for an unreachable one, and a final SDK_Logout must close the sessions still known.
 */
package com.lt.xd.game;

import static org.junit.Assert.assertEquals;

import com.lt.xd.game.platform.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class KcpTest {
    /** The script's KCP session: open, echo, close; an unreachable port errors; logout closes. */
    @Test
    public void scriptTalksKcp() throws Exception {
        MainActivity activity = Host.startAppAs("10001", "demo-token");
        EgretNativeAndroid engine = Host.signIn(activity);
        engine.callFromScript("getServerData", "");
        assertEquals(1, Host.scriptGot(engine, "useKcpSocket").size());

        // The payload holds a zero byte and a 0xff byte, so the Base64 round trip covers bytes
        // that are not text.
        String data = Base64.getEncoder().encodeToString(new byte[]{0, (byte) 0xff, 'k', 'c', 'p'});
        engine.callFromScript("kcpConnect", "{\"id\":1,\"ip\":\"127.0.0.1\",\"port\":" + Host.udpPort + "}");
        await(engine, "kcpOnOpen", "{\"id\":1}");
        engine.callFromScript("kcpSend", "{\"id\":1,\"data\":\"" + data + "\"}");
        Thread.sleep(300);
        // Thread.sleep does not run the main looper, so the echoed data must still be queued here;
        // it is delivered only once await idles.
        assertEquals("reaches the script only on the UI thread", 0, Host.scriptGot(engine, "kcpOnData").size());
        await(engine, "kcpOnData", "{\"id\":1,\"data\":\"" + data + "\"}");
        engine.callFromScript("kcpClose", "{\"id\":1}");
        await(engine, "kcpOnClose", "{\"id\":1}");

        int closedPort;
        // Binding port 0 picks a free port, and the socket closes on leaving the try, so nothing
        // listens on closedPort.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        engine.callFromScript("kcpConnect", "{\"id\":2,\"ip\":\"127.0.0.1\",\"port\":" + closedPort + "}");
        engine.callFromScript("kcpSend", "{\"id\":2,\"data\":\"" + data + "\"}");
        Host.idleUntil(() -> !Host.scriptGot(engine, "kcpOnError").isEmpty(), 10000);
        // Only the first error is checked, and it must belong to session 2.
        assertEquals(2, new JSONObject(Host.scriptGot(engine, "kcpOnError").get(0)).getInt("id"));

        engine.callFromScript("kcpConnect", "{\"id\":3,\"ip\":\"127.0.0.1\",\"port\":" + Host.udpPort + "}");
        await(engine, "kcpOnOpen", "{\"id\":3}");
        engine.callFromScript("SDK_Logout", "");
        // Logout must report kcpOnClose for session 2 as well as for the open session 3.
        await(engine, "kcpOnClose", "{\"id\":2}");
        await(engine, "kcpOnClose", "{\"id\":3}");
    }

    static void await(EgretNativeAndroid engine, String name, String message) {
        // Polls until the messages the script got under name contain message exactly, with a 10000
        // ms limit.
        Host.idleUntil(() -> Host.scriptGot(engine, name).contains(message), 10000);
    }
}
