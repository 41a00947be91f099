package com.calrinia.os13.phone11;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calrinia.os13.phone11.custom.ViewControl;
import com.calrinia.os13.phone11.custom.ViewStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The overlay windows ServiceM adds, and the drag on its handle that opens the panel.
 */
public class Overlay {

    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    public static <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /**
     * Drags the handle away from its edge, as a user opens the panel, and returns the panel once it
     * has slid open.
     */
    public static ViewControl openPanel() {
        ViewStart handle = window(ViewStart.class);
        touch(handle, MotionEvent.ACTION_DOWN, 400);
        touch(handle, MotionEvent.ACTION_MOVE, 300);
        touch(handle, MotionEvent.ACTION_UP, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return window(ViewControl.class);
    }

    /**
     * A touch at `at` along the view's axis: y for the bottom handle, x for anything else.
     */
    public static void touch(View v, int action, float at) {
        long t = SystemClock.uptimeMillis();
        boolean vertical = v instanceof ViewStart && ((ViewStart) v).getLoc() == 0;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, vertical ? 0 : at, vertical ? at : 0, 0));
    }
}
