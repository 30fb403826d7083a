package com.lt.xd.game.net;

import android.util.Base64;
import android.util.Log;

import com.lt.xd.game.platform.MainActivity;
import com.solrolin.kcp.Kcp;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game script's KCP connections, by the script's id. The script calls kcpConnect
 * {"id","ip","port"}, kcpSend {"id","data":Base64} and kcpClose {"id"}; it hears back kcpOnOpen
 * {"id"}, kcpOnData {"id","data":Base64}, kcpOnClose {"id"} and kcpOnError {"id","code","msg"},
 * always on the UI thread.
 */
public class KcpConnectManager implements Kcp.Callback {
    private static final String TAG = "KcpConnectManager";

    /** The caller object Kcp hands back: Kcp keeps only the first callback, so route by it. */
    private static class Connection {
        final KcpConnectManager manager;
        final int id;
        long client;
        volatile boolean closed;

        Connection(KcpConnectManager manager, int id) {
            this.manager = manager;
            this.id = id;
        }
    }

    private final EgretNativeAndroid nativeAndroid;
    private final MainActivity activity;
    private final HashMap<Integer, Connection> connections = new HashMap<>();
    private boolean closed;

    public KcpConnectManager(EgretNativeAndroid nativeAndroid, MainActivity activity) {
        this.nativeAndroid = nativeAndroid;
        this.activity = activity;
        Kcp.setCallback(this);
        for (final String name : new String[]{"kcpConnect", "kcpSend", "kcpClose"}) {
            nativeAndroid.setExternalInterface(name, new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    fromScript(name, message);
                }
            });
        }
    }

    /** Releases every connection and tells the script each one closed; later events are dropped. */
    public synchronized void closeAll() {
        closed = true;
        for (Connection conn : connections.values()) {
            release(conn);
        }
        connections.clear();
    }

    /** Reopens every connection's socket; each reports kcpOnOpen (or kcpOnError) again. */
    public synchronized void reconnect() {
        for (Connection conn : connections.values()) {
            Kcp.reconnect(conn.client);
        }
    }

    private synchronized void fromScript(String name, String message) {
        try {
            JSONObject json = new JSONObject(message);
            int id = json.getInt("id");
            if (name.equals("kcpSend")) {
                byte[] data = Base64.decode(json.getString("data"), Base64.NO_WRAP);
                Connection conn = connections.get(id);
                if (conn != null) {
                    Kcp.send(conn.client, data, data.length);
                }
                return;
            }
            // Connect and close both end the id's current connection, if any.
            Connection old = connections.remove(id);
            if (old != null) {
                release(old);
            }
            if (name.equals("kcpConnect") && !closed) {
                Connection conn = new Connection(this, id);
                connections.put(id, conn);
                conn.client = Kcp.kcpCreate(id, json.getString("ip"), json.getInt("port"),
                        (byte) 0, conn);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, name + " " + message, e);
        }
    }

    // kcpRelease unmaps the id before the native release, so Kcp.onClose never comes: tell the
    // script here.
    private void release(Connection conn) {
        conn.closed = true;
        Kcp.kcpRelease(conn.id, conn.client);
        toScript(null, "kcpOnClose", json(conn.id));
    }

    /** Calls the script on the UI thread; with a connection, only while it is still open. */
    private void toScript(final Connection conn, final String name, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conn == null || !conn.closed) {
                    nativeAndroid.callExternalInterface(name, message);
                }
            }
        });
    }

    /** {"id":id} plus the given name/value pairs, as text. */
    private static String json(int id, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json", e);
        }
        return json.toString();
    }

    @Override
    public void onOpen(long clientP, Object caller) {
        Connection conn = (Connection) caller;
        conn.manager.toScript(conn, "kcpOnOpen", json(conn.id));
    }

    @Override
    public void onData(long clientP, byte[] data, int length, Object caller) {
        Connection conn = (Connection) caller;
        String text = Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
        conn.manager.toScript(conn, "kcpOnData", json(conn.id, "data", text));
    }

    @Override
    public void onClose(long clientP, Object caller) {
        Connection conn = (Connection) caller;
        conn.manager.toScript(conn, "kcpOnClose", json(conn.id));
    }

    @Override
    public void onError(long clientP, int errCode, String errMsg, Object caller) {
        Connection conn = (Connection) caller;
        conn.manager.toScript(conn, "kcpOnError", json(conn.id, "code", errCode, "msg", errMsg));
    }
}
