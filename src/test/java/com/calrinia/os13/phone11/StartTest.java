/*
 * Checks the MainActivity gate and the splash screen. The gate has rows for four grants: overlay,
 * notification policy, write settings and the runtime permissions. A row is lit (alpha 1) and
 * opens its system screen only while that grant is missing, and is dimmed to 0.5 and inert once
 * given. When all four are granted on resume, the gate starts ActivitySplash and finishes. The
 * splash goes on to SettingActivity after 15 s when online and unpaid, and at once when offline or
 * paid.
 */
package com.calrinia.os13.phone11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.kha.crop.until.ShareSave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters, because the request is compared with assertArrayEquals.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShareSave.setPaidForTest(false);
    }

    /**
     * Sets each grant through its shadow. Write settings is the app-op mode for this uid and
     * package: allowed, or errored when false.
     */
    private void grant(boolean overlay, boolean policy, boolean write, boolean perms) {
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(policy);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), write ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        if (perms) shadowOf(app).grantPermissions(PERMS);
        else shadowOf(app).denyPermissions(PERMS);
    }

    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void gateOpensEachMissingGrantThenMovesOnToSplash() {
        grant(false, false, false, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        for (int id : new int[]{R.id.tv_alert, R.id.tv_noti, R.id.tv_setting, R.id.tv_per}) {
            // With nothing granted, every row is lit.
            assertEquals(1f, a.findViewById(id).getAlpha(), 0f);
        }
        Intent i = tap(a, R.id.tv_alert);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        // The overlay and write-settings screens get a package: URI naming this app.
        assertEquals("package:" + app.getPackageName(), i.getDataString());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, tap(a, R.id.tv_noti).getAction());
        i = tap(a, R.id.tv_setting);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
        tap(a, R.id.tv_per);
        assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        i = tap(a, R.id.tv_policy);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(app.getString(R.string.policy_link), i.getDataString());
        assertFalse(a.isFinishing());

        grant(true, true, true, true);
        // Pausing and resuming stands in for coming back from the system screens, and the gate
        // checks the grants again on resume.
        c.pause().resume();
        assertEquals(ActivitySplash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gateWithOneGrantMissingStaysAndLightsOnlyThatRow() {
        // Only write settings is missing, so only its row stays lit and clickable.
        grant(true, true, false, true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1f, a.findViewById(R.id.tv_setting).getAlpha(), 0f);
        for (int id : new int[]{R.id.tv_alert, R.id.tv_noti, R.id.tv_per}) {
            assertEquals(0.5f, a.findViewById(id).getAlpha(), 0f);
            assertNull(tap(a, id));
        }
        // The permission row is dimmed, so its tap requests nothing.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(a.isFinishing());
    }

    private ActivitySplash splash() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    private void assertSettingsNext(ActivitySplash s) {
        assertEquals(SettingActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    private void online(boolean on) {
        // Online means a connected Wi-Fi network, and offline means no active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    @Test
    public void splashSkipsTheWaitOfflineOrPaidElseGoesOnAfter15s() {
        online(true);
        ActivitySplash s = splash();
        assertNull(shadowOf(s).getNextStartedActivity());
        // Idle time adds up, so 14 s then 1 s more reaches the 15 s wait exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSettingsNext(s);

        // Back before the timeout: the splash is gone and nothing opens later.
        ActivityController<ActivitySplash> left = Robolectric.buildActivity(ActivitySplash.class).setup();
        // A back press followed by destroy within the wait leaves nothing to start once 15 s have
        // passed.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        ShareSave.setPaidForTest(true);
        // When paid, the splash moves on without any idling.
        assertSettingsNext(splash());
        // Paid is reset first, so the next splash tests being offline on its own.
        ShareSave.setPaidForTest(false);
        online(false);
        assertSettingsNext(splash());
    }
}
