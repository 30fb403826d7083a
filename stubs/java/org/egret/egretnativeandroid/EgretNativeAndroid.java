/*
 * Stand-in for the Egret native runtime (a whole game engine, not rebuilt here). It keeps the
 * interfaces the app registers, records every call the app makes into the game script, and builds
 * the view tree that MainActivity.startEngine reads. callFromScript plays the script's side: it
 * runs the interface registered under a name, as the engine does when the script calls out.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
        public boolean enableGLBatch;
        public String cachePath;
    }

    public final Config config = new Config();
    /** Calls into the game script, in order: {name, message}. */
    public final List<String[]> scriptCalls = new CopyOnWriteArrayList<>();
    public String gameUrl;
    public boolean running;
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Context context;
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        config.cachePath = context.getFilesDir().getAbsolutePath();
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "script <- " + name + " " + message);
        scriptCalls.add(new String[]{name, message});
    }

    /** The script calls the interface registered under name; false when none is. */
    public boolean callFromScript(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** The root holds a frame with the GL surface (child 0) and the error view (child 1). */
    public boolean initialize(String url) {
        if (url == null) {
            return false;
        }
        gameUrl = url;
        rootLayout = new FrameLayout(context);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(new GLSurfaceView(context));
        frame.addView(new ScrollView(context));
        rootLayout.addView(frame);
        running = true;
        Log.i(TAG, "initialize " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = rootLayout != null;
    }

    public void exitGame() {
        running = false;
        interfaces.clear();
        Log.i(TAG, "exitGame");
    }
}
