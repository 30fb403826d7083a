package com.lt.xd.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lt.xd.game.Host;
import com.lt.xd.game.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/** The redirect map's parsing and the rules that pick which files a hot update fetches and checks. */
@RunWith(RobolectricTestRunner.class)
public class VersionControlTest {

    @Test
    public void parseRedirectJs() {
        HashMap<String, String> map = VersionControl.parseRedirectJs(
                "window.redirect_android = \"a.png|3f2a.png|120|300|x;b.js|4e.js|50;c.txt|5d.txt\";");
        assertEquals("3f2a.png_120_300", map.get("a.png"));
        assertEquals("4e.js_50", map.get("b.js"));
        assertEquals("5d.txt", map.get("c.txt"));
        assertEquals(3, map.size());
        assertTrue(VersionControl.parseRedirectJs(null).isEmpty());
        // A stored map left empty by an interrupted write.
        assertTrue(VersionControl.parseRedirectJs("").isEmpty());
    }

    @Test
    public void batchEndsOnceAndAFailedCheckIsReported() throws Exception {
        Host.signIn(Host.startAppAs("10001", "demo-token"));
        List<String> heard = new ArrayList<>();
        CallbackListener listener = new CallbackListener() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onFailure() {
                heard.add("failure");
            }
        };
        // The last two downloads both left the in-flight list before either checked.
        VersionControl.downloadFiles(new Vector<>(), listener);
        VersionControl.checkDownloadComplete(listener);
        VersionControl.checkDownloadComplete(listener);
        assertEquals(List.of("complete"), heard);

        // A changed file that is nowhere, and whose map entry gives no number for its size.
        VersionControl.localVerMap = map();
        VersionControl.newVerMap = map("bad.png", "0123.png_x_y");
        VersionControl.checkFiles(listener);
        assertEquals(List.of("complete", "failure"), heard);
    }

    @Test
    public void downloadAndCheckLists() throws Exception {
        MainActivity activity = Host.startApp();
        File preload = new File(activity.getPreloadResourcePath());
        preload.mkdirs();
        Files.write(new File(preload, "dd.png").toPath(), new byte[1]);

        VersionControl.localVerMap = map("same.json", "aa.json_1_2", "changed.png", "bb.png_1_2");
        VersionControl.newVerMap = map("same.json", "aa.json_1_2", "changed.png", "cc.png_3_4",
                "new.json", "ee.json_1_2", "twin1.png", "ff.png_5_6", "twin2.png", "ff.png_5_6",
                "preloaded.png", "dd.png_7_8");
        // Unchanged keys are skipped, an md5 shared by two names is fetched once, a file already
        // in the preload folder is not fetched but is still checked.
        assertEquals(set("cc.png", "ee.json", "ff.png"), md5s(VersionControl.getDownloadFiles()));
        assertEquals(set("cc.png", "ee.json", "ff.png", "dd.png"), md5s(VersionControl.getNeedCheckFiles()));
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Set<String> set(String... s) {
        return new TreeSet<>(List.of(s));
    }

    private static Set<String> md5s(List<String[]> list) {
        Set<String> out = new TreeSet<>();
        for (String[] entry : list) {
            assertTrue("fetched twice: " + entry[0], out.add(entry[0]));
        }
        return out;
    }
}
