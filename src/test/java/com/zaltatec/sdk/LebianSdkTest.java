/*
 * Exercises LebianSdk entry points the app itself never calls: the update query answered through
 * BGService, the download proportion before and after USE_LEBIAN is switched off, and the two
 * BGService intents that twiceLoad sends. The tests steer LebianSdk through system properties, and
 * clear() removes them after each test.
 */
package com.zaltatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lt.xd.game.Host;
import com.zaltatec.sdk.main.BGService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** LebianSdk's calls that the app doesn't make itself. */
@RunWith(RobolectricTestRunner.class)
public class LebianSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets answers be appended while idleUntil's check reads the list.
     */
    private final List<Integer> got = new CopyOnWriteArrayList<>();

    /**
     * The properties live in the JVM, so without this a later test in the same run would see them.
     */
    @After
    public void clear() {
        System.clearProperty("lebian.latest.versionCode");
        System.clearProperty("lebian.fullres.url");
    }

    @Test
    public void queryUpdateAnswersThroughBGService() {
        // queryUpdate only starts BGService, so the answer comes once runStartedServices runs that
        // service and the looper idles.
        LebianSdk.queryUpdate(app, got::add, null);
        Host.runStartedServices();
        // With no latest versionCode set, the first answer is 0.
        Host.idleUntil(() -> got.size() == 1, 5000);
        // The manifest's versionCode is 1.
        System.setProperty("lebian.latest.versionCode", "2");
        // A latest versionCode of 2 is above the manifest's 1, so this answer is 1, giving [0, 1]
        // below.
        LebianSdk.queryUpdate(app, got::add, null);
        Host.runStartedServices();
        Host.idleUntil(() -> got.size() == 2, 5000);
        assertEquals(Arrays.asList(0, 1), got);
    }

    @Test
    public void downloadProportionIsRefusedWithUseLebianOff() {
        // A whole package (no full-resource file) is finished.
        LebianSdk.getDownloadProportion(app, got::add);
        // Turns USE_LEBIAN off in the app's own package metadata, which LebianSdk reads on the
        // next call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("USE_LEBIAN", false);
        LebianSdk.getDownloadProportion(app, got::add);
        // 100 comes from the first call, with USE_LEBIAN still on, and -1 comes from the refused
        // second call.
        assertEquals(Arrays.asList(100, -1), got);
    }

    @Test
    public void twiceLoadSendsCancelThenRestartToBGService() {
        System.setProperty("lebian.fullres.url", "https://cdn.game.example/full/fullres.bin");
        LebianSdk.allowPermission(app);
        LebianSdk.setGlobalSettingsBoolean(app, "TWLOAD_API_CONTROL", true);
        LebianSdk.twiceLoad(app);
        // getNextStartedService hands back intents in the order they were started, so the cancel
        // comes first and the restart second.
        Intent cancel = shadowOf(app).getNextStartedService();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(BGService.class.getName(), cancel.getComponent().getClassName());
        assertTrue(cancel.getBooleanExtra("cancel", false));
        assertEquals(BGService.class.getName(), again.getComponent().getClassName());
        // The restart carries dlsType 2; a missing extra would read as 0 and fail.
        assertEquals(2, again.getIntExtra("dlsType", 0));
    }
}
