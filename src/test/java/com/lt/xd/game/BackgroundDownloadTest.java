package com.lt.xd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lt.xd.game.platform.MainActivity;
import com.zaltatec.sdk.LebianSdk;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background full-resource download as the script drives it (SDKEnterGame, pause, resume). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    private MainActivity activity;
    private EgretNativeAndroid engine;

    @Before
    public void signIn() throws Exception {
        System.setProperty("lebian.fullres.url", "https://cdn.game.example/full/fullres.bin");
        activity = Host.startAppAs("10001", "demo-token");
        engine = Host.signIn(activity);
        // The player takes a while to reach level 15: by then the SDK knows the file's size.
        Host.idleUntil(() -> LebianSdk.getTotalSize(activity) == Host.FULL_RES.length(), 20000);
    }

    @After
    public void clear() {
        System.clearProperty("jfsdk.uid");
        System.clearProperty("jfsdk.token");
        System.clearProperty("lebian.fullres.url");
    }

    /** Waits for the script to hear 100%, and returns what it heard then. */
    private JSONObject idleUntilFinished() throws Exception {
        String[] end = new String[1];
        Host.idleUntil(() -> (end[0] = Host.scriptGot(engine, "updateBehindDownloadInfo").stream()
                .filter(info -> info.contains("\"dlProgress\":100")).findFirst().orElse(null)) != null, 30000);
        return new JSONObject(end[0]);
    }

    @Test
    public void level15DownloadsToTheFinishWithProgressToTheScript() throws Exception {
        engine.callFromScript("SDKEnterGame", "{\"level\":3}");
        assertEquals(0, LebianSdk.getDownloadStatus());

        engine.callFromScript("SDKEnterGame", "{\"level\":15}");
        JSONObject end = idleUntilFinished();
        long total = Host.FULL_RES.length();
        boolean midway = false;
        for (String info : Host.scriptGot(engine, "updateBehindDownloadInfo")) {
            JSONObject json = new JSONObject(info);
            assertEquals(total, json.getLong("totalSize"));
            midway |= json.getLong("currentDlSize") > 0 && json.getLong("currentDlSize") < total;
        }
        assertTrue("progress while downloading", midway);
        assertEquals(total, end.getLong("currentDlSize"));
        assertTrue(end.getBoolean("isDownloadFinished"));
    }

    @Test
    public void pushAndOpenBehindDownloadPauseAndResume() throws Exception {
        engine.callFromScript("SDKEnterGame", "{\"level\":15}");
        engine.callFromScript("pushBehindDownload", "");
        Thread.sleep(500);
        long paused = LebianSdk.getCurrentDlSize(activity);
        Thread.sleep(1000);
        Host.idleFor(2000);
        assertEquals(paused, LebianSdk.getCurrentDlSize(activity));
        assertTrue(paused < Host.FULL_RES.length());
        assertEquals(2, LebianSdk.getDownloadStatus());

        engine.callFromScript("openBehindDownload", "");
        assertTrue(idleUntilFinished().getBoolean("isDownloadFinished"));
        assertEquals(Host.FULL_RES.length(), LebianSdk.getCurrentDlSize(activity));
        assertEquals(3, LebianSdk.getDownloadStatus());
    }
}
