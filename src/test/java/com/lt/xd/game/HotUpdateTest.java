/*
 * Drives the hot-update flow under Robolectric: each test starts the app through Host, signs in,
 * has the script call checkUpdate and agreePivacy, and then works the UpdateInfoActivity dialog or
 * the FixActivity repair dialog. The helpers agree, update, text and alert are shared by the
 * tests, and agree must come before update, because update taps a button on the dialog that agree
 * returns. The files in Host.CDN are the reference: their md5-based names, and the sizes listed
 * for them in redirect_android.js, are checked against what lands in the activity's preload
 * resource path.
 */
package com.lt.xd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.lt.xd.game.platform.MainActivity;
import com.lt.xd.game.utils.VersionControl;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;

/** The hot update from the stand-in CDN and the repair dialog. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    /**
     * Runs before each test: starts Host's server and sets the jfsdk.uid and jfsdk.token system
     * properties, so that every Host.startApp in this class runs with the same account.
     */
    @Before
    public void setUp() throws Exception {
        Host.startServer();
        System.setProperty("jfsdk.uid", "10001");
        System.setProperty("jfsdk.token", "demo-token");
    }

    @Test
    public void hotUpdateFetchesChangedFilesOnce() throws Exception {
        MainActivity activity = Host.startApp();
        EgretNativeAndroid engine = Host.signIn(activity);
        DialogFragment dialog = agree(activity, engine);
        // Both sizes are read before the update runs, while the dialog still shows them; the loop
        // below works out the expected values from the redirect map.
        String shownDownload = text(dialog, "tvDownloadSize");
        String shownStore = text(dialog, "tvLocalStoreSize");
        update(activity, engine, dialog);

        // Only regular files in the CDN directory count, and at least two are required so that the
        // totals add up more than one entry.
        File[] cdn = Host.CDN.listFiles(File::isFile);
        assertTrue(cdn.length >= 2);
        // The redirect map is read as plain text, and each file's entry is found in it by
        // splitting strings rather than by parsing.
        String map = new String(Files.readAllBytes(new File(activity.getFilesDir(), "egretGame/redirect_android.js").toPath()));
        long zipped = 0, size = 0;
        for (File f : cdn) {
            String md5 = VersionControl.getFileMD5(f);
            // The preloaded copy is named by the source's md5 plus the source's extension, so
            // a.json whose md5 is X must be stored as X.json.
            String name = md5 + f.getName().substring(f.getName().lastIndexOf('.'));
            File got = new File(activity.getPreloadResourcePath(), name);
            assertEquals(md5, VersionControl.getFileMD5(got));
            // Splits the map on "name|md5name|", keeps the text up to the next quote or semicolon,
            // and splits that on "|"; field 0 is added to the unzipped size and field 1 to the
            // zipped size.
            String[] entry = map.split(f.getName() + "\\|" + name + "\\|")[1].split("[\";]")[0].split("\\|");
            size += Long.parseLong(entry[0]);
            zipped += Long.parseLong(entry[1]);
        }
        // The dialog shows the zips' total as the download and the unzipped total as the store.
        assertEquals(String.format("%.1f K", zipped / 1024.0), shownDownload);
        // %.1f rounds to one decimal in the default locale, so a total of 3584 bytes is expected
        // as "3.5 K".
        assertEquals(String.format("%.1f K", size / 1024.0), shownStore);

        // A second check against the same CDN fetches nothing and shows no dialog.
        int served = Host.serverOut.size();
        engine.callFromScript("agreePivacy", "");
        // updateFinish must arrive a second time, two entries in all, before the dialog and the
        // requests are checked.
        Host.idleUntil(() -> Host.scriptGot(engine, "updateFinish").size() == 2, 20000);
        assertNull(activity.getFragmentManager().findFragmentByTag("UpdateInfoActivity"));
        for (String line : Host.serverOut.subList(served, Host.serverOut.size())) {
            // A request path containing /resource/ would mean a file was fetched again; the line
            // is passed as the failure message.
            assertFalse(line, line.contains("/resource/"));
        }
    }

    @Test
    public void fileNotMatchingItsMd5AsksToRetry() throws Exception {
        asksToRetryOnceTheCdnLosesAFile(false);
    }

    @Test
    public void fileMissingFromTheCdnAsksToRetry() throws Exception {
        asksToRetryOnceTheCdnLosesAFile(true);
    }

    /**
     * Shared by the two retry tests: extra.json is written before the app starts, then deleted or
     * rewritten once the update dialog is up, so the download fails after the map has listed the
     * file.
     */
    private static void asksToRetryOnceTheCdnLosesAFile(boolean missing) throws Exception {
        File extra = new File(Host.CDN, "extra.json");
        Files.write(extra.toPath(), "{\"v\":1}".getBytes());
        try {
            MainActivity activity = Host.startApp();
            EgretNativeAndroid engine = Host.signIn(activity);
            DialogFragment dialog = agree(activity, engine);
            // The CDN now answers 404 for it, or serves other bytes than the md5 the map lists.
            if (missing) {
                // The delete must succeed, or the CDN would still serve the file and nothing would
                // fail.
                assertTrue(extra.delete());
            } else {
                Files.write(extra.toPath(), "{\"v\":2}".getBytes());
            }
            dialog.getView().findViewById(Host.id("btnUpdate")).performClick();
            Host.idleUntil(() -> alert("游戏资源文件下载失败，点继续按钮重试！") != null, 20000);
            // No updateFinish may reach the script while a file is still failing.
            assertTrue(Host.scriptGot(engine, "updateFinish").isEmpty());

            // Once the CDN is whole again, 继续 fetches the rest and the update finishes.
            Files.write(extra.toPath(), "{\"v\":1}".getBytes());
            // The alert is looked up again because the earlier lookup happened inside a lambda and
            // was not kept.
            alert("游戏资源文件下载失败，点继续按钮重试！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idleFor(1000);
            Host.idleUntil(() -> !Host.scriptGot(engine, "updateFinish").isEmpty(), 20000);
        } finally {
            // The finally block removes extra.json whether or not the test passed, so the other
            // tests see the CDN without it; a false return from an earlier delete is ignored.
            extra.delete();
        }
    }

    @Test
    public void repairRefetchesCorruptFile() throws Exception {
        MainActivity first = Host.startApp();
        EgretNativeAndroid engine = Host.signIn(first);
        update(first, engine, agree(first, engine));
        // The first file listed in the preload directory is corrupted, and its md5 is saved
        // beforehand to prove that the repair restores the original bytes.
        File bad = new File(first.getPreloadResourcePath()).listFiles()[0];
        String md5 = VersionControl.getFileMD5(bad);
        Files.write(bad.toPath(), "broken".getBytes());

        // The next start: repair on the login screen.
        MainActivity activity = Host.startApp();
        activity.findViewById(Host.id("btnRepair")).performClick();
        Host.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("FixActivity") != null, 5000);
        DialogFragment fix = (DialogFragment) activity.getFragmentManager().findFragmentByTag("FixActivity");
        fix.getView().findViewById(Host.id("btnCheck")).performClick();
        // The check must report exactly one faulty file in tvMsg, and tvNeedFix must count it as
        // 1.
        Host.idleUntil(() -> text(fix, "tvMsg").contains("1个文件异常"), 10000);
        assertEquals("1", text(fix, "tvNeedFix"));

        fix.getView().findViewById(Host.id("btnFix")).performClick();
        Host.idleUntil(() -> alert("如果出现登录游戏异常，可以尝试清除本地缓存数据，是否需要同时清理缓存数据？") != null, 5000);
        // The negative button declines clearing the cache, so only the file repair runs.
        alert("如果出现登录游戏异常，可以尝试清除本地缓存数据，是否需要同时清理缓存数据？")
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> text(fix, "tvMsg").equals("恭喜，所有文件修复完成！"), 20000);
        assertEquals("1", text(fix, "tvSuccess"));
        assertEquals("0", text(fix, "tvFail"));
        // bad still points to the same path, so a matching md5 proves the file was downloaded
        // again.
        assertEquals(md5, VersionControl.getFileMD5(bad));
    }

    @Test
    public void dialogsRestoredWithTheActivityClose() {
        MainActivity activity = Host.startApp();
        agree(activity, Host.signIn(activity));
        activity.findViewById(Host.id("btnRepair")).performClick();
        Host.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("FixActivity") != null, 5000);
        Bundle state = new Bundle();
        // The saved state is taken while FixActivity is showing; an activity rebuilt from this
        // Bundle must show neither dialog fragment.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);

        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // A short idle lets any fragments restored from the state attach before the lookups.
        Host.idleFor(100);
        assertNull(restored.getFragmentManager().findFragmentByTag("FixActivity"));
        assertNull(restored.getFragmentManager().findFragmentByTag("UpdateInfoActivity"));
    }

    /** The script's update check and the privacy agreement, up to the update dialog. */
    private static DialogFragment agree(MainActivity activity, EgretNativeAndroid engine) {
        engine.callFromScript("checkUpdate", "");
        // checkUpdate must send showPivacy exactly once before agreeing.
        assertEquals(1, Host.scriptGot(engine, "showPivacy").size());
        engine.callFromScript("agreePivacy", "");
        Host.idleUntil(() -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("UpdateInfoActivity");
            // The wait needs the fragment, its view and a showing dialog, because text() and the
            // button lookups call getView on the result.
            return f != null && f.getView() != null && f.getDialog().isShowing();
        }, 20000);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("UpdateInfoActivity");
    }

    /** Taps the dialog's update button and waits for the script to hear updateFinish. */
    private static void update(MainActivity activity, EgretNativeAndroid engine, DialogFragment dialog) {
        dialog.getView().findViewById(Host.id("btnUpdate")).performClick();
        Host.idleUntil(() -> !Host.scriptGot(engine, "updateFinish").isEmpty(), 20000);
    }

    private static String text(DialogFragment fragment, String id) {
        // Looks up the view by resource name in the fragment's view; a missing id or a view that
        // is not a TextView makes this throw.
        return ((TextView) fragment.getView().findViewById(Host.id(id))).getText().toString();
    }

    private static AlertDialog alert(String message) {
        // Searches every dialog Robolectric recorded as shown for a showing AlertDialog whose
        // message equals the text exactly; it returns null when none matches, and the callers poll
        // on that null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView msg = d.findViewById(android.R.id.message);
                if (msg != null && message.contentEquals(msg.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }
}
