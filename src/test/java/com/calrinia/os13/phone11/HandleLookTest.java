/*
 * Checks that the handle choices made on ActivityChange are stored in Share, broadcast, and
 * applied to the running handle window ServiceM adds, and that dragging the handle stores and
 * applies its new vertical offset. The test drives real touch events through the views and idles
 * the main looper after each one, so posted work runs before the asserts.
 */
package com.calrinia.os13.phone11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calrinia.os13.phone11.custom.ViewStart;
import com.calrinia.os13.phone11.service.ServiceM;
import com.calrinia.os13.phone11.until.Share;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HandleLookTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ServiceM.isAdd is static and outlives the test, so it is reset here for any later test in
     * the same run.
     */
    @After
    public void tearDown() {
        ServiceM.isAdd = false;
    }

    @Test
    public void changesAreStoredBroadcastAndFollowedByTheRunningHandle() {
        Robolectric.buildService(ServiceM.class).create();
        ActivityChange activity = Robolectric.buildActivity(ActivityChange.class).setup().get();
        // Runs the main-looper tasks queued by the service and activity setup, so the handle
        // window exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup handle = Overlay.window(ViewStart.class);
        // The asserts below read this same params object, so they see the new gravity, height and
        // y only if the handle's params are changed on this instance.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();

        activity.findViewById(R.id.rb_left).performClick();
        // The asserts below expect this touch to give a stored size of 100, and the touch at 0 on
        // sb_alpha to give alpha 0.
        touch(activity.findViewById(R.id.sb_size), MotionEvent.ACTION_DOWN, 0, 10000);
        touch(activity.findViewById(R.id.sb_alpha), MotionEvent.ACTION_DOWN, 0, 0);
        View picker = activity.findViewById(R.id.color_picker);
        // The drag ends at half the picker's width, which the asserts expect to give Color.CYAN.
        touch(picker, MotionEvent.ACTION_DOWN, 0, 1);
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() / 2f, 1);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 2f, 1);

        assertEquals(1, Share.getLoc(app));
        assertEquals(100, Share.getSize(app));
        assertEquals(0, Share.getAlpha(app));
        assertEquals(Color.CYAN, Share.getColor(app));
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.START, params.gravity);
        assertEquals(450, params.height);
        ShapeDrawable look = (ShapeDrawable) handle.getChildAt(0).getBackground();
        // Alpha 0 combined with cyan gives argb(0, 0, 255, 255) as the paint colour of the
        // handle's first child.
        assertEquals(Color.argb(0, 0, 255, 255), look.getPaint().getColor());
        List<String> sent = shadowOf(app).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        assertTrue(sent.containsAll(Arrays.asList("action_move", "action_pos", "action_size", "action_color")));

        // The drag starts at the middle of the screen and ends 120 px lower, so both the stored
        // offset and params.y are expected to read 120.
        int middle = app.getResources().getDisplayMetrics().heightPixels / 2;
        touch(handle, MotionEvent.ACTION_DOWN, 4, middle);
        touch(handle, MotionEvent.ACTION_MOVE, 4, middle + 60);
        touch(handle, MotionEvent.ACTION_UP, 4, middle + 120);
        assertEquals(120, Share.getVT(app));
        assertEquals(120, params.y);
        assertFalse(ServiceM.isAdd);
    }

    /**
     * Down and event time are the same instant. The looper is idled after each event so the
     * handler's posted work runs before the next event.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
