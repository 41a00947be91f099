/*
 * Checks that choices made in ActivityVideoSetting's list dialogs are written to Share and shown
 * again by a new activity, and that Share.putRecord and getRecord keep every ItemVideoConfig
 * field. The pick helper lays out each dialog's list by hand, because a RecyclerView has no child
 * rows to search until it is measured and laid out.
 */
package com.calrinia.os13.phone11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.media.CamcorderProfile;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.item.ItemVideoConfig;
import com.calrinia.os13.phone11.until.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordingSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedSettingsAreStoredAndShownAgain() {
        Activity activity = Robolectric.buildActivity(ActivityVideoSetting.class).setup().get();
        pick(activity, R.id.ll_resolution, "720p");
        // The frame and sample-rate picks come after this click. The stored config then reports
        // isAdvance true, and a new activity shows ll_advance.
        activity.findViewById(R.id.tv_advance).performClick();
        pick(activity, R.id.ll_frame, "60");
        pick(activity, R.id.ll_sample_rate, "48000");

        ItemVideoConfig stored = Share.getRecord(app);
        // The "720p" label is stored as CamcorderProfile.QUALITY_720P and not as the label text.
        assertEquals(CamcorderProfile.QUALITY_720P, stored.getQuality());
        assertTrue(stored.isAdvance());
        assertEquals(60, stored.getFrameRate());
        assertEquals(48000, stored.getSampleRate());

        // A second activity has only the stored settings to go on, so its labels show what was
        // saved.
        Activity again = Robolectric.buildActivity(ActivityVideoSetting.class).setup().get();
        assertEquals("720p", text(again, R.id.tv_resolution));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_advance).getVisibility());
        assertEquals("60", text(again, R.id.tv_frame));
        assertEquals("48000", text(again, R.id.tv_sample_rate));
    }

    @Test
    public void recordSettingsKeepEveryField() {
        // Each numeric field gets a value no other field has, and the two booleans are set
        // opposite ways, so a field that is swapped or dropped in storage fails its assert.
        ItemVideoConfig config = new ItemVideoConfig();
        config.setQuality(CamcorderProfile.QUALITY_480P);
        config.setBitrateVideo(2000000);
        config.setFrameRate(15);
        config.setOrientation(270);
        config.setChannels(2);
        config.setSampleRate(22050);
        config.setBitrateAudio(96000);
        config.setEnaAudio(false);
        config.setAdvance(true);
        Share.putRecord(app, config);

        ItemVideoConfig read = Share.getRecord(app);
        assertEquals(CamcorderProfile.QUALITY_480P, read.getQuality());
        assertEquals(2000000, read.getBitrateVideo());
        assertEquals(15, read.getFrameRate());
        assertEquals(270, read.getOrientation());
        assertEquals(2, read.getChannels());
        assertEquals(22050, read.getSampleRate());
        assertEquals(96000, read.getBitrateAudio());
        assertFalse(read.isEnaAudio());
        assertTrue(read.isAdvance());
    }

    /**
     * Opens the row's dialog, lays out its list at 1000 by 2000 px, and clicks the radio button
     * whose text equals label. The dialog must close on that click. Only rows laid out within that
     * area are searched, and an AssertionError is thrown if no row matches.
     */
    private static void pick(Activity activity, int row, String label) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton option = list.getChildAt(i).findViewById(R.id.rb);
            if (label.equals(option.getText().toString())) {
                option.performClick();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
