/*
 * Drives ActivityApp under Robolectric to check how entries move between the bottom list of
 * available apps and the top list of picks, and how picks are persisted through Share and
 * announced by broadcast. Before each test a fake launcher activity labelled Notes is registered,
 * so one installed app appears beside the built-ins. Each test opens the activity, waits for its
 * loading dialog to close, then reads rows by forcing a layout and taps them by name. saved and
 * appChangeSent read the outcome from preferences and from the broadcasts the shadow application
 * recorded.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.item.ItemSave;
import com.calrinia.os13.phone11.until.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    private static final List<String> BUILT_INS = Arrays.asList("Recorder", "Setting", "Play Store",
            "Screen Timeout", "Camera", "Calculator", "Clock", "Flash light");
    private final Application app = RuntimeEnvironment.getApplication();
    private RecyclerView top, bottom;

    @Before
    public void addLauncherApp() {
        // The shadow package manager answers queries for exactly this MAIN and LAUNCHER intent, so
        // Notes appears as an installed app with package com.example.notes.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.notes";
        info.activityInfo.name = "com.example.notes.Main";
        info.activityInfo.nonLocalizedLabel = "Notes";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private void open() throws InterruptedException {
        ActivityApp a = Robolectric.buildActivity(ActivityApp.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog stays up while the list loads; polling the main looper up to 300
        // times with 10 ms pauses allows about 3 s before the assert fails.
        for (int n = 0; n < 300 && loading.isShowing(); n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        top = a.findViewById(R.id.rv_top);
        bottom = a.findViewById(R.id.rv_bt);
    }

    private static List<String> names(RecyclerView rv) {
        // Robolectric does not lay views out on its own, so an explicit 320 by 5000 measure and
        // layout binds the rows as children; the tall height lets every row of these lists fit, so
        // child order equals list order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView rv, String name) {
        // For a name that is not shown, indexOf gives -1 and getChildAt(-1) gives null, so the
        // test fails with a NullPointerException rather than tapping another row.
        rv.getChildAt(names(rv).indexOf(name)).findViewById(R.id.im_item_app).performClick();
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        for (ItemSave save : Share.getArrApp(app)) names.add(save.getName());
        return names;
    }

    private boolean appChangeSent() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("action_app_change".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void tapAddsAndRemovesPicksSavingAndBroadcastingEachChange() throws Exception {
        open();
        assertTrue(names(bottom).containsAll(BUILT_INS));
        assertTrue(names(bottom).contains("Notes"));
        assertTrue(names(top).isEmpty());

        tap(bottom, "Notes");
        assertEquals(Arrays.asList("Notes"), names(top));
        assertFalse(names(bottom).contains("Notes"));
        // The installed app is saved with its package and the image value -1.
        ItemSave save = Share.getArrApp(app).get(0);
        assertEquals("com.example.notes", save.getPkg());
        assertEquals(-1, save.getImage());
        assertTrue(appChangeSent());

        shadowOf(app).clearBroadcastIntents();
        tap(top, "Notes");
        assertTrue(names(top).isEmpty());
        // A removed pick returns at the head of the bottom list, not at its earlier position.
        assertEquals("Notes", names(bottom).get(0));
        assertTrue(saved().isEmpty());
        assertTrue(appChangeSent());
    }

    @Test
    public void dragInTheTopListSavesTheNewOrder() throws Exception {
        open();
        for (String name : Arrays.asList("Clock", "Camera", "Notes")) tap(bottom, name);
        // Laying out the top list first creates the view holders that
        // findViewHolderForAdapterPosition needs.
        names(top);
        // The drag helper is top's first item decoration; its callback comes from the private
        // mCallback field, so onMove can be called without simulated touch events.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(top.getItemDecorationAt(0), "mCallback");
        // Moving position 0 to 2 turns Clock, Camera, Notes into Camera, Notes, Clock, and the
        // assert shows that order is saved at once.
        drag.onMove(top, top.findViewHolderForAdapterPosition(0), top.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList("Camera", "Notes", "Clock"), saved());
    }

    @Test
    public void topListTakesAtMostEightPicks() throws Exception {
        open();
        List<String> first = names(bottom).subList(0, 9);
        for (String name : new ArrayList<>(first)) tap(bottom, name);
        // Only the first eight of nine taps land; the ninth name stays in the bottom list and is
        // now at its head, because the eight before it have left.
        assertEquals(first.subList(0, 8), names(top));
        assertEquals(first.subList(0, 8), saved());
        assertEquals(first.get(8), names(bottom).get(0));
    }

    @Test
    public void savedPicksComeBackInSavedOrderAndLeaveTheBottomList() throws Exception {
        Share.putArrApp(app, new ArrayList<>(Arrays.asList(new ItemSave("com.example.notes", "Notes", -1),
                new ItemSave(null, "Gone", R.drawable.ic_time), new ItemSave(null, "Clock", R.drawable.ic_time))));
        open();
        assertEquals(Arrays.asList("Notes", "Clock"), names(top));
        assertFalse(names(bottom).contains("Notes"));
        assertFalse(names(bottom).contains("Clock"));
    }

    @Test
    public void shareDefaultsAndSavedPicksRoundTrip() {
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        // A fresh Robolectric application starts with empty preferences, so each getter returns
        // its default.
        assertFalse(Share.isEnable(app));
        assertTrue(Share.isVibration(app));
        assertEquals(0, Share.getLoc(app));
        assertEquals(50, Share.getSize(app));
        assertEquals(80, Share.getAlpha(app));
        assertEquals(Color.GRAY, Share.getColor(app));
        assertEquals(2, Share.getBackground(app));
        assertArrayEquals(new int[]{m.widthPixels, m.heightPixels}, Share.getWH(app));
        assertTrue(Share.getArrApp(app).isEmpty());

        Share.putArrApp(app, new ArrayList<>(Arrays.asList(new ItemSave(null, "Clock", R.drawable.ic_time),
                new ItemSave("com.example.notes", "Notes", -1), new ItemSave(null, "Camera", R.drawable.ic_cam))));
        List<ItemSave> back = Share.getArrApp(app);
        assertEquals(Arrays.asList("Clock", "Notes", "Camera"), saved());
        // The null package survives the round trip as null, and the drawable ids and -1 come back
        // unchanged.
        assertNull(back.get(0).getPkg());
        assertEquals(R.drawable.ic_time, back.get(0).getImage());
        assertEquals("com.example.notes", back.get(1).getPkg());
        assertEquals(R.drawable.ic_cam, back.get(2).getImage());
    }
}
