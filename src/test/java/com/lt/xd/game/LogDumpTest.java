/*
 * Checks that starting the app through Host makes LogcatHelper write this process's log into the
 * "log" folder under the external files directory, and delete log files older than a cut-off
 * between six and eight days. The helper's singleton field is reset by reflection first, so that
 * it is built again for this test's directories.
 */
package com.lt.xd.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.lt.xd.game.utils.LogcatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogDumpTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void dumpsThisProcessLogAndDropsOldFiles() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "log");
        // mkdirs must create the folder, so it must not exist before this test.
        assertTrue(dir.mkdirs());
        File old = new File(dir, "zhj-log1.log");
        File recent = new File(dir, "zhj-log2.log");
        Files.write(old.toPath(), new byte[1]);
        Files.write(recent.toPath(), new byte[1]);
        // Ages of 8 and 6 days fall on either side of the cut-off, so only the older file may be
        // removed.
        old.setLastModified(System.currentTimeMillis() - 8 * DAY);
        recent.setLastModified(System.currentTimeMillis() - 6 * DAY);
        // The helper is made once per class loader: an earlier test's one would write elsewhere.
        Field instance = LogcatHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // nanoTime makes the marker unique, so a match can only come from this run.
        String marker = "marker-" + System.nanoTime();
        Log.i("LogDumpTest", marker);

        Host.startApp();
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // The expected dump line in logcat's brief format: priority/tag(pid): message.
        String line = "I/LogDumpTest(" + ProcessHandle.current().pid() + "): " + marker;
        long end = System.currentTimeMillis() + 10000;
        // Polls every 100 ms for up to 10000 ms, failing with the expected line once the time runs
        // out.
        while (!dumped(dir, line)) {
            assertTrue("no dump with " + line, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static boolean dumped(File dir, String line) throws Exception {
        // True if any file in the folder holds the line as a whole line.
        for (File f : dir.listFiles()) {
            if (Files.readAllLines(f.toPath()).contains(line)) {
                return true;
            }
        }
        return false;
    }
}
