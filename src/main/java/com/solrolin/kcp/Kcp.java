/*
 * Bridges Java to a native KCP client library: kcpCreate stores a caller object under a numeric
 * key and asks native code for a client handle. Native code later calls the static onData, onOpen,
 * onClose and onError methods with that key, and each looks up the caller and forwards the event
 * to the single shared Callback. setCallback must run before events arrive, and kcpRelease drops
 * the mapping before freeing the native client.
 */
package com.solrolin.kcp;

import java.util.concurrent.ConcurrentHashMap;

public class Kcp {
    // Native callbacks read it on network threads while callers create and release clients.
    public static ConcurrentHashMap<Long, Object> map = new ConcurrentHashMap<>();

    static {
        // Runs once at class initialization, so the native methods below are bound before any
        // call; if the library is missing, class initialization fails.
        System.loadLibrary("kcpfec");
    }

    public static long kcpCreate(long key, String ip, int port, byte now, Object target) {
        // Registering before create lets events the native side fires during creation find their
        // target.
        map.put(key, target);
        return create(key, ip, port, now);
    }

    public static void kcpRelease(int key, long client) {
        // The int key is widened to match the map's long keys, so only keys within int range can
        // be removed here; after removal, late events for this key are dropped.
        map.remove((long) key);
        release(client);
    }

    public static void setCallback(Callback cb) {
        // Only the first non-null callback sticks; later calls are ignored.
        if (callback == null) {
            callback = cb;
        }
    }

    //native call
    public static int onData(long clientP, byte[] data, int length, long key) {
        if (callback != null) {
            // Events are dropped silently when no callback is set or the key has no target, and 0
            // is returned either way.
            Object caller = map.get(key);
            if (caller != null) {
                callback.onData(clientP, data, length, caller);
            }
        }
        return 0;
    }

    public static int onOpen(long clientP, long key) {
        if (callback != null) {
            Object caller = map.get(key);
            if (caller != null) {
                callback.onOpen(clientP, caller);
            }
        }
        return 0;
    }

    public static int onClose(long clientP, long key) {
        if (callback != null) {
            Object caller = map.get(key);
            if (caller != null) {
                callback.onClose(clientP, caller);
            }
        }
        return 0;
    }

    public static int onError(long clientP, int errCode, String errMsg, long key) {
        if (callback != null) {
            Object caller = map.get(key);
            if (caller != null) {
                callback.onError(clientP, errCode, errMsg, caller);
            }
        }
        return 0;
    }

    public interface Callback {
        void onData(long clientP, byte[] data, int length, Object caller);

        void onOpen(long clientP, Object caller);

        void onClose(long clientP, Object caller);

        void onError(long clientP, int errCode, String errMsg, Object caller);
    }

    private static Callback callback = null;

    private static native long create(long key, String ip, int port, byte now);

    public static native void reconnect(long clientP);

    private static native void release(long clientP);

    public static native int send(long clientP, byte[] data, int length);
}
