package com.lt.xd.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lt.xd.game.platform.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app in Robolectric beside the stand-in server, runs the splash and
 * prints the screen; then runs the steps given in -Dsteps (comma separated) and prints the screen,
 * the calls the game script received and the server's lines after each:
 * tap:NAME (a view id or a button's text, in the activity or a dialog), script:NAME:MESSAGE (the
 * game script calls a registered interface; UDP_PORT in it stands for the server's UDP echo port),
 * wait:MS, back (the back key), service (runs the services the app started).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private EgretNativeAndroid shownEngine;
    private int scriptSeen;
    private int serverSeen;

    @Test
    public void run() throws Exception {
        Host.startServer();
        MainActivity activity = Host.startApp();
        show(activity, "started");
        String steps = System.getProperty("steps", "");
        // A comma starts a step only before a step's name, so a script message may hold JSON.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",(?=(tap|script|wait|back|service)\\b)")) {
            // UDP_PORT stands for the stand-in server's UDP echo port.
            String[] parts = step.replace("UDP_PORT", String.valueOf(Host.udpPort)).split(":", 3);
            switch (parts[0]) {
                case "tap":
                    tap(activity, parts[1]);
                    break;
                case "script":
                    activity.getNativeAndroid().callFromScript(parts[1], parts.length > 2 ? parts[2] : "");
                    break;
                case "wait":
                    Host.idleFor(Long.parseLong(parts[1]));
                    break;
                case "back":
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "service":
                    Host.runStartedServices();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            // Gives network answers on other threads a moment to arrive.
            for (int i = 0; i < 20; i++) {
                Host.idleFor(100);
                Thread.sleep(50);
            }
            show(activity, step);
        }
    }

    private void tap(MainActivity activity, String name) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getText().toString().equals(name)) {
                        button.performClick();
                        return;
                    }
                }
            } else if (dialog.isShowing() && click(dialog.getWindow().getDecorView(), name)) {
                return;
            }
        }
        if (!click(activity.getWindow().getDecorView(), name)) {
            throw new IllegalArgumentException("nothing to tap: " + name);
        }
    }

    private boolean click(View root, String name) {
        int id = Host.id(name);
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            view = found.isEmpty() ? null : found.get(0);
        }
        return view != null && view.performClick();
    }

    private void show(MainActivity activity, String title) {
        StringBuilder sb = new StringBuilder("== " + title + " ==\n").append(Host.screen(activity));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("toast: ").append(toast).append('\n');
        }
        if (activity.isFinishing()) {
            sb.append("finishing\n");
        }
        EgretNativeAndroid engine = activity.getNativeAndroid();
        if (engine != null) {
            if (engine != shownEngine) {
                sb.append("engine: ").append(engine.gameUrl).append('\n');
                shownEngine = engine;
                scriptSeen = 0;
            }
            for (int i = scriptSeen; i < engine.scriptCalls.size(); i++) {
                sb.append("script <- ").append(engine.scriptCalls.get(i)[0]).append(' ')
                        .append(engine.scriptCalls.get(i)[1]).append('\n');
            }
            scriptSeen = engine.scriptCalls.size();
        }
        for (int i = serverSeen; i < Host.serverOut.size(); i++) {
            sb.append("server: ").append(Host.serverOut.get(i)).append('\n');
        }
        serverSeen = Host.serverOut.size();
        System.out.print(sb);
    }
}
