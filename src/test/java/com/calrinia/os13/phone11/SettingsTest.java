/*
 * Checks SettingActivity. The enable switch stores the flag and the ll_main size, then starts or
 * stops ServiceM 400 ms later. Each row opens its screen, and the handle rows stay locked while
 * the service is off. The wallpaper choice is stored, broadcast and drawn on the panel. Results
 * are read from Robolectric shadows: started activities and services, broadcasts, toasts and
 * dialogs.
 */
package com.calrinia.os13.phone11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.calrinia.os13.phone11.custom.ViewControl;
import com.calrinia.os13.phone11.service.ServiceM;
import com.calrinia.os13.phone11.until.Share;
import com.kha.crop.ActivityAds;
import com.kha.crop.until.ShareSave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both flags are static, so they are reset here to keep later tests from seeing a paid state
     * or an added window.
     */
    @After
    public void tearDown() {
        ShareSave.setPaidForTest(false);
        ServiceM.isAdd = false;
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the next activity start recorded on the activity's shadow, or null if the click
     * started none.
     */
    private Intent tap(SettingActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Looks through every broadcast the application has sent since the last clear, not only the
     * latest one.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void enableSwitchStoresFlagAndSizeThenStartsOrStopsServiceAfter400ms() {
        // A 1 by 1 size is stored first, so reading ll_main's real size afterwards shows that the
        // switch overwrote it.
        Share.putWH(app, 1, 1);
        SettingActivity a = open();
        // Drops any stop recorded while the activity opens, so the later stop check sees only the
        // one caused by the second switch click.
        shadowOf(app).getNextStoppedService();
        View main = a.findViewById(R.id.ll_main);
        a.findViewById(R.id.sw_ena).performClick();
        assertTrue(Share.isEnable(app));
        // After 399 ms nothing has started, and after one more ms the service start appears, so
        // the delay is exactly 400 ms of looper time.
        idle(399);
        assertNull(shadowOf(app).getNextStartedService());
        idle(1);
        assertEquals(ServiceM.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertArrayEquals(new int[]{main.getWidth(), main.getHeight()}, Share.getWH(app));
        assertTrue(main.getWidth() > 1);

        a.findViewById(R.id.sw_ena).performClick();
        assertFalse(Share.isEnable(app));
        idle(400);
        assertEquals(ServiceM.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A single click leaves vibration off.
        a.findViewById(R.id.sw_vibration).performClick();
        assertFalse(Share.isVibration(app));
    }

    @Test
    public void rowsOpenTheirScreensAndPremiumHidesWhenPaid() {
        // Enabled first, because the colour, position and size rows refuse to open while the
        // service is off.
        Share.putEnable(app, true);
        SettingActivity a = open();
        int[] ids = {R.id.ll_custom_controls, R.id.ll_color, R.id.ll_position, R.id.ll_size, R.id.ll_record, R.id.ll_more};
        // Matched to ids by index. The colour, position and size rows all open ActivityChange.
        Class<?>[] screens = {ActivityApp.class, ActivityChange.class, ActivityChange.class, ActivityChange.class,
                ActivityVideoSetting.class, ActivityAds.class};
        for (int k = 0; k < ids.length; k++) {
            assertEquals(screens[k].getName(), tap(a, ids[k]).getComponent().getClassName());
        }
        assertEquals("market://details?id=" + app.getPackageName(), tap(a, R.id.ll_rate).getDataString());
        assertEquals(app.getString(R.string.policy_link), tap(a, R.id.ll_policy).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, tap(a, R.id.im_share).getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_mail), tap(a, R.id.im_mail).getDataString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_premium).getVisibility());

        ShareSave.setPaidForTest(true);
        // A fresh activity is built after the paid flag changes, and it hides both premium views.
        a = open();
        assertEquals(View.GONE, a.findViewById(R.id.ll_premium).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_premium).getVisibility());
    }

    @Test
    public void handleRowsAreLockedWhileDisabled() {
        SettingActivity a = open();
        for (int id : new int[]{R.id.ll_color, R.id.ll_position, R.id.ll_size}) {
            // The toast record is cleared each time, so the text read belongs to this row's tap.
            ShadowToast.reset();
            assertNull(tap(a, id));
            assertEquals("Please enable Service", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Opens the wallpaper dialog, clicks the option, checks that the dialog closed, and gives the
     * change 100 ms of looper time to reach the panel.
     */
    private void pick(SettingActivity a, int id) {
        a.findViewById(R.id.ll_wallpaper).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        idle(100);
    }

    /**
     * Draws only the panel's first child into a bitmap the size of the panel, then returns the
     * centre pixel. Any other children cannot cover it.
     */
    private static int centre(View panel) {
        View bg = ((ViewControl) panel).getChildAt(0);
        Bitmap b = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        bg.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Native graphics mode is needed so that drawing produces real pixels to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperChoiceIsStoredBroadcastAndShownOnThePanel() {
        Robolectric.buildService(ServiceM.class).create();
        // Runs the service's queued setup, so the handle window exists before the panel is dragged
        // open.
        idle(0);
        View panel = Overlay.openPanel();
        assertEquals(0xFF263F6E, centre(panel));

        SettingActivity a = open();
        pick(a, R.id.rb_tran);
        assertEquals(0, Share.getBackground(app));
        assertTrue(broadcast("action_wallpaper_change"));
        // The open panel changes colour without being rebuilt, which shows it reacts to the stored
        // choice.
        assertEquals(0x70000000, centre(panel));
        pick(a, R.id.rb_default);
        assertEquals(2, Share.getBackground(app));
        assertEquals(0xFF263F6E, centre(panel));
    }

    @Test
    public void wallpaperIdsMapToStoredCodesAndTheDialogRestoresTheChoice() {
        SettingActivity a = open();
        int[] ids = {R.id.rb_tran, R.id.rb_default, R.id.rb_screen};
        // Matched to ids by index: transparent is code 0, default is 2 and screen is 3.
        int[] codes = {0, 2, 3};
        for (int k = 0; k < ids.length; k++) {
            // Cleared each round, so the broadcast found belongs to this choice.
            shadowOf(app).clearBroadcastIntents();
            a.onBgClick(ids[k]);
            assertEquals(codes[k], Share.getBackground(app));
            assertTrue(broadcast("action_wallpaper_change"));
            a.findViewById(R.id.ll_wallpaper).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // Opening the dialog again pre-checks the button for the stored code. It is dismissed
            // before the next round.
            assertTrue(((RadioButton) d.findViewById(ids[k])).isChecked());
            assertTrue(d.isShowing());
            d.dismiss();
        }
    }
}
