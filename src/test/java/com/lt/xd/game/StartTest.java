/*
 * Checks, under Robolectric, that the login button stays hidden until both the sign-in SDK's init
 * answer and the splash have run, and that the version label reads "AppVer:" plus the manifest's
 * versionName.
 */
package com.lt.xd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lt.xd.game.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The login button waits for both the SDK init and the splash; the version comes from the manifest. */
    @Test
    public void loginShowsAfterSplashAndSdkInit() throws Exception {
        // Gives the shadowed process the test JVM's own pid before the activity is built.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After 4000 ms the init answer has already run (initOk is 1), but the button is still
        // hidden, so the splash is what it waits on.
        Host.idleFor(4000);
        assertEquals(1, activity.initOk);
        assertFalse(activity.findViewById(Host.id("btnLogin")).isShown());

        // At 8000 ms in all, the splash has ended too and the button shows.
        Host.idleFor(4000);
        assertTrue(activity.findViewById(Host.id("btnLogin")).isShown());
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("AppVer:" + versionName, ((TextView) activity.findViewById(Host.id("tvVersion"))).getText().toString());
    }
}
