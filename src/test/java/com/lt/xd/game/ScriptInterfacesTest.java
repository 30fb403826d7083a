/*
 * Exercises the script's calls into the app after a signed-in start: clipboard, vibration, links,
 * logo and login view visibility, video playback, role reports to JFSDK, and cache clearing on
 * script errors. The @Before method gives each test a fresh activity and engine through the two
 * fields. The video tests use a create listener to collect every ShadowMediaPlayer and a media
 * info provider that gives every source 60000 ms. Robolectric surfaces never come up by
 * themselves, so createSurface fires surfaceCreated on the video SurfaceView's callbacks after
 * each playVideo.
 */
package com.lt.xd.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.juefeng.sdk.juefengsdk.JFSDK;
import com.juefeng.sdk.juefengsdk.services.bean.JfRoleInfo;
import com.lt.xd.game.platform.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game script's calls into the app, after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ScriptInterfacesTest {
    /**
     * Set by signIn before each test.
     */
    private MainActivity activity;
    private EgretNativeAndroid engine;

    @Before
    public void signIn() throws Exception {
        activity = Host.startAppAs("10001", "demo-token");
        engine = Host.signIn(activity);
    }

    @Test
    public void deviceCalls() {
        engine.callFromScript("Copy", "gift-123");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("gift-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // Type 1 reads a single duration from param, while type 2 reads a pattern array from the
        // key params.
        engine.callFromScript("vibrate", "{\"type\":1,\"param\":100}");
        assertEquals(100, vibrator.getMilliseconds());
        engine.callFromScript("vibrate", "{\"type\":2,\"params\":[100,200,300]}");
        assertArrayEquals(new long[]{100, 200, 300}, vibrator.getPattern());

        engine.callFromScript("openLink", "https://cdn.game.example/notice.html");
        // openLink must start an ACTION_VIEW activity whose data is the given URL.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://cdn.game.example/notice.html"), link.getData());

        View logo = activity.findViewById(Host.id("logoContainer"));
        // SDKSwitchLogo 0 hides logoContainer as INVISIBLE, keeping its space, and 1 makes it
        // visible again.
        engine.callFromScript("SDKSwitchLogo", "0");
        assertEquals(View.INVISIBLE, logo.getVisibility());
        engine.callFromScript("SDKSwitchLogo", "1");
        assertEquals(View.VISIBLE, logo.getVisibility());

        engine.callFromScript("gameLoginFinish", "");
        // gameLoginFinish sends onGetDeviceToken once, with an empty token in this setup.
        assertEquals(List.of(""), Host.scriptGot(engine, "onGetDeviceToken"));
        engine.callFromScript("@onState", "{\"state\":\"running\"}");
        // The running state reports no notch with size 0, and it hides the login buttons.
        assertEquals(List.of("{\"hasNotch\":false,\"size\":0}"), Host.scriptGot(engine, "setRiskArea"));
        assertEquals(View.INVISIBLE, activity.findViewById(Host.id("btnLoginContainer")).getVisibility());
    }

    @Test
    public void videos() {
        // As the device: every source lasts a minute, and the test creates the surfaces.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener appends in creation order, so last(players) is always the newest player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        View skip = activity.findViewById(Host.id("btnSkip"));
        // showSkipTime 300 delays the skip button: it starts out GONE and becomes visible later.
        String intro = "{\"url\":\"resource/start.mp4\",\"w\":640,\"h\":360,\"x\":0,\"y\":0,\"autoPlay\":true,"
                + "\"canSkip\":true,\"showSkipTime\":300,\"uid\":\"intro\"}";

        engine.callFromScript("playVideo", intro);
        createSurface();
        Host.idleUntil(() -> last(players).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals(View.GONE, skip.getVisibility());
        Host.idleUntil(() -> skip.getVisibility() == View.VISIBLE, 5000);
        skip.performClick();
        // Skipping removes the video SurfaceView and reports playVideoEnd with the intro's uid.
        assertNull(videoSurface());
        assertEquals(List.of("intro"), Host.scriptGot(engine, "playVideoEnd"));

        engine.callFromScript("playVideo", intro);
        createSurface();
        // stopVideo removes the surface and releases the player, which leaves the shadow in END.
        engine.callFromScript("stopVideo", "");
        assertNull(videoSurface());
        assertEquals(ShadowMediaPlayer.State.END, last(players).getState());

        // The background video loops and can't be skipped.
        engine.callFromScript("kickOutUser", "");
        createSurface();
        Host.idleUntil(() -> last(players).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        // Half a second of idling gives a delayed skip button time to appear, and it must not
        // appear.
        Host.idleFor(500);
        assertTrue(skip.getVisibility() != View.VISIBLE);
        // The background video reports no playVideoEnd, so the count stays at the intro's single
        // one.
        assertEquals(1, Host.scriptGot(engine, "playVideoEnd").size());
    }

    @Test
    public void videoEndsOnItsTimerOnErrorAndWithoutASource() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Placeholders in order: file name, autoPlay, start ms, end ms, uid.
        String video = "{\"url\":\"resource/%s.mp4\",\"w\":640,\"h\":360,\"x\":0,\"y\":0,\"autoPlay\":%s,"
                + "\"start\":%d,\"end\":%d,\"autoRemove\":true,\"uid\":\"%s\"}";

        // The end timer stops the clip on the UI thread; the next video starts from its own start.
        engine.callFromScript("playVideo", String.format(video, "start", true, 0, 300, "clip"));
        createSurface();
        Host.idleUntil(() -> Host.scriptGot(engine, "playVideoEnd").contains("clip"), 5000);
        assertNull(videoSurface());
        engine.callFromScript("playVideo", String.format(video, "start", true, 3000, 0, "next"));
        createSurface();
        Host.idleUntil(() -> last(players).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        // start 3000 seeks the new player, so its raw position must be at least 3000 ms.
        assertTrue(last(players).getCurrentPositionRaw() >= 3000);

        // An error on the playing player must end the video and remove its surface.
        last(players).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.idleFor(100);
        assertTrue(Host.scriptGot(engine, "playVideoEnd").contains("next"));
        assertNull(videoSurface());

        // A URL that names no resource file must still end with playVideoEnd for its uid.
        engine.callFromScript("playVideo", String.format(video, "missing", true, 0, 0, "missing"));
        createSurface();
        Host.idleFor(100);
        assertTrue(Host.scriptGot(engine, "playVideoEnd").contains("missing"));

        // A prepared video waiting for its tap stays waiting when its surface comes back.
        engine.callFromScript("playVideo", String.format(video, "start", false, 0, 0, "poster"));
        createSurface();
        Host.idleUntil(() -> last(players).getState() == ShadowMediaPlayer.State.PREPARED, 5000);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoSurface()).getFakeSurfaceHolder();
        // Destroying the surface through its first callback and then creating it again must not
        // start the player.
        new ArrayList<>(holder.getCallbacks()).get(0).surfaceDestroyed(holder);
        createSurface();
        Host.idleFor(100);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, last(players).getState());
    }

    @Test
    public void roleReports() {
        // lastRoleInfo holds the latest role report handed to the JFSDK instance.
        JFSDK sdk = JFSDK.getInstance();
        String role = "{\"rid\":7001,\"name\":\"hero\",\"level\":%d,\"svrId\":12}";
        engine.callFromScript("SDKCreateRole", String.format(role, 1));
        // Type codes: create role is 1, level up is 3, enter game is 2; the server name is "s"
        // followed by svrId.
        assertRole(sdk.lastRoleInfo, "1", "1");
        engine.callFromScript("SDKRoleLevelUp", String.format(role, 2));
        assertRole(sdk.lastRoleInfo, "3", "2");
        engine.callFromScript("SDKEnterGame", String.format(role, 14));
        // SDKEnterGame's report and its hiding of the logo are checked only after a 100 ms idle,
        // unlike the two calls before it.
        Host.idleFor(100);
        assertRole(sdk.lastRoleInfo, "2", "14");
        assertEquals(View.INVISIBLE, activity.findViewById(Host.id("logoContainer")).getVisibility());

        // A level that is not a number reports nothing.
        engine.callFromScript("SDKRoleLevelUp", "{\"rid\":7001,\"level\":\"high\"}");
        assertRole(sdk.lastRoleInfo, "2", "14");
    }

    @Test
    public void scriptErrorClearsTheCacheOnlyBeforeServerData() {
        File games = new File(activity.getFilesDir(), "games");
        // games and its contents must be removed by the script error.
        assertTrue(new File(games, "cdn.game.example").mkdirs());
        engine.callFromScript("@onJSError", "TypeError: x is undefined");
        assertFalse(games.exists());
        assertEquals("程序异常，已尝试修复请重启客户端！", ShadowToast.getTextOfLatestToast());

        // Once getServerData has run, the same error must leave games in place.
        assertTrue(games.mkdirs());
        engine.callFromScript("getServerData", "");
        engine.callFromScript("@onJSError", "TypeError: x is undefined");
        assertTrue(games.exists());
    }

    private static void assertRole(JfRoleInfo info, String type, String level) {
        // Compares type, level, role id and server name in that order; rid 7001 and svrId 12 are
        // fixed by the role template.
        assertEquals(Arrays.asList(type, level, "7001", "s12"),
                Arrays.asList(info.getType(), info.getGameRoleLevel(), info.getRoleId(), info.getServerName()));
    }

    private static ShadowMediaPlayer last(List<ShadowMediaPlayer> players) {
        // The most recently created player; throws if no player has been created yet.
        return players.get(players.size() - 1);
    }

    /** The video's SurfaceView (not the engine's GL one). */
    private SurfaceView videoSurface() {
        // Goes to the first child of gameLayout, then to that child's first child, and returns the
        // first SurfaceView inside it; returns null once the video has been removed.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(Host.id("gameLayout"))).getChildAt(0);
        ViewGroup container = (ViewGroup) frame.getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) container.getChildAt(i);
            }
        }
        return null;
    }

    private void createSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoSurface()).getFakeSurfaceHolder();
        // The callbacks are copied first, because a callback may change the holder's list while
        // the loop runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
