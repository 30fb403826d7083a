/*
 * Checks library pieces outside the sign-in flow: the GameConfigUtils getters against the bundled
 * game.json asset, every listed generated view binding, MainActivity.httpGet against a loopback
 * HTTP server, CustomUtils.downloadFile with file URIs, and the views of ExitDialog. Each test
 * builds what it needs and shares no state with the others.
 */
package com.lt.xd.game;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.viewbinding.ViewBinding;
import android.widget.TextView;

import com.lt.xd.game.customdialog.ExitDialog;
import com.lt.xd.game.platform.MainActivity;
import com.lt.xd.game.utils.CustomUtils;
import com.lt.xd.game.utils.GameConfigUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void gameConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject json;
        try (InputStream in = context.getAssets().open("game.json")) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // init must run before the static getters are called.
        GameConfigUtils.init(context);
        for (String key : new String[]{"authUrl", "bussinessId", "channel", "shareTitle", "shareContent",
                "shareImageUrl", "shareLinkUrl", "cdnUrl"}) {
            // Builds the getter name from the key, so cdnUrl becomes getCdnUrl, calls it
            // statically by reflection, and passes the key as the failure message.
            String getter = "get" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            assertEquals(key, json.getString(key), GameConfigUtils.class.getMethod(getter).invoke(null));
        }
    }

    @Test
    public void bindingsFindTheirViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"AuthsdkLoadingDialogLayout", "DialogExit", "MgpSdkBaasProgressDialog",
                "PermissionSdk10CustomDialog", "UpdateSdk20DialogUpdateDownload", "UpdateSdk20DialogUpdateForceNotice",
                "UpdateSdk20DialogUpdateNeterror", "UpdateSdk20DialogUpdateNotForceNotice",
                "UpdateSdk20DialogUpdateSpaceNotEnough"}) {
            // Each binding class is found by name in the databinding package, so DialogExit gives
            // DialogExitBinding, and is inflated through its static inflate(LayoutInflater).
            Class<?> type = Class.forName("com.pelvalix.game.zhj.databinding." + name + "Binding");
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            int views = 0;
            for (Field field : type.getFields()) {
                // Each non-static public field is a bound view, and it must be the very object the
                // root finds under that view's id.
                if (!Modifier.isStatic(field.getModifiers())) {
                    View view = (View) field.get(binding);
                    assertSame(name + "." + field.getName(), view, binding.getRoot().findViewById(view.getId()));
                    views++;
                }
            }
            // A binding with no view fields would pass the loop without checking anything, so at
            // least one is required.
            assertTrue(name, views > 0);
        }
    }

    @Test
    public void downloads() throws Exception {
        // A character split between two reads of httpGet's 1024-byte buffer stays whole.
        String body = "a".repeat(1023) + "中文";
        // Port 0 on loopback lets the system pick a free port, and the handler answers every path
        // with the same body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // In UTF-8 the body is 1023 + 3 + 3 = 1029 bytes, so the first 1024-byte read ends one
            // byte into the first Chinese character.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        try {
            assertEquals(body, MainActivity.httpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        } finally {
            // Stopping in finally with a zero delay shuts the server at once, even when the assert
            // fails.
            server.stop(0);
        }

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "source.bin");
        Files.write(source.toPath(), body.getBytes(StandardCharsets.UTF_8));
        File copy = new File(dir, "copy.bin");
        // downloadFile is given a file: URI, so no server is needed; it must return true, and the
        // copy must decode to the same text.
        assertTrue(CustomUtils.downloadFile(source.toURI().toString(), copy.getPath()));
        assertEquals(body, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // A source that does not exist must make downloadFile return false.
        assertFalse(CustomUtils.downloadFile(new File(dir, "none.bin").toURI().toString(), copy.getPath()));
    }

    @Test
    public void exitDialogShowsItsViews() {
        // ExitDialog is built on a set-up plain Activity, and setContent returns a Dialog, which
        // lets show follow directly.
        Dialog dialog = new ExitDialog(Robolectric.buildActivity(Activity.class).setup().get()).setContent("网络已断开");
        dialog.show();
        for (String id : new String[]{"title", "content", "dialog_cancel", "dialog_confirm"}) {
            TextView view = dialog.findViewById(Host.id(id));
            // Each of the four views must be shown and hold some text.
            assertTrue(id, view.isShown() && view.getText().length() > 0);
        }
        assertEquals("网络已断开", ((TextView) dialog.findViewById(Host.id("content"))).getText().toString());
    }
}
