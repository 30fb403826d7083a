package com.lt.xd.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.xd.game.platform.MainActivity;
import com.zaltatec.sdk.main.BGService;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host side of the tests and the start: the stand-in game server (its own JVM, once per test
 * JVM), the main looper, starting MainActivity as the launcher does and reading its screen.
 */
public class Host {
    public static final File CDN = new File("target/cdn");
    public static final File FULL_RES = new File("target/fullres.bin");
    public static final List<String> serverOut = new CopyOnWriteArrayList<>();
    public static int udpPort;
    private static Process server;

    /** Starts the server on 127.0.0.1:443 (the app's host names point there) and waits for it. */
    public static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        if (CDN.mkdirs()) {
            // A game's CDN holds files: two small ones, so a hot update has something to fetch.
            java.nio.file.Files.write(new File(CDN, "ui.json").toPath(), "{\"title\":\"game\"}".getBytes());
            java.nio.file.Files.write(new File(CDN, "map.png").toPath(), new byte[2048]);
        }
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/GameServer.java", "--keystore", "target/tls/server.p12", "--storepass", "changeit",
                "--cdn", CDN.getPath(), "--full", FULL_RES.getPath(), "--udp-port", "0");
        pb.redirectErrorStream(true);
        if (!FULL_RES.exists()) {
            java.nio.file.Files.write(FULL_RES.toPath(), new byte[3 * 1024 * 1024]);
        }
        server = pb.start();
        // The server ends when its stdin closes, so it can't outlive this JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    serverOut.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (String line : serverOut) {
                if (line.startsWith("READY")) {
                    udpPort = Integer.parseInt(line.replaceAll(".*udp=", ""));
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("server did not start: " + serverOut);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs of real time. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run for the given time. */
    public static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Starts the server, sets the account the login SDK stand-in signs in, and starts the app. */
    public static MainActivity startAppAs(String uid, String token) throws Exception {
        startServer();
        System.setProperty("jfsdk.uid", uid);
        System.setProperty("jfsdk.token", token);
        return startApp();
    }

    /** Launches the activity with its process id and runs the splash to its end. */
    public static MainActivity startApp() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(Duration.ofSeconds(8).toMillis());
        return activity;
    }

    /** Taps the login button and waits until the engine has been initialised. */
    public static EgretNativeAndroid signIn(MainActivity activity) {
        activity.findViewById(id("btnLogin")).performClick();
        idleUntil(() -> activity.getNativeAndroid() != null && activity.getNativeAndroid().gameUrl != null, 20000);
        return activity.getNativeAndroid();
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The messages the script received under a name. */
    public static List<String> scriptGot(EgretNativeAndroid engine, String name) {
        List<String> got = new CopyOnWriteArrayList<>();
        for (String[] call : engine.scriptCalls) {
            if (call[0].equals(name)) {
                got.add(call[1]);
            }
        }
        return got;
    }

    /** Runs the services the app asked to start, as Android would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(BGService.class, intent).create().startCommand(0, 1);
        }
    }

    /** The visible texts, buttons and images of the activity and of every showing dialog. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.getWindow().getDecorView(), sb);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("-- dialog --\n");
                describe(dialog.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof Button) {
            sb.append("[").append(((Button) view).getText()).append("] ").append(name).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && !name.isEmpty()) {
            sb.append("<image ").append(name).append(">\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb);
            }
        }
    }
}
