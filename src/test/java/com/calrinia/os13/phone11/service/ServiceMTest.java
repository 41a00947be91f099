/*
 * Runs ServiceM under Robolectric and checks, through shadowed system services, settings and the
 * package manager, that its overlay handle, slide-in control panel and every panel row act on the
 * system as the user would expect. Each test first seeds state (saved preferences, settings, fake
 * packages, songs or a camera), then calls start() to create the service, then opens the panel
 * with Overlay.openPanel() and drives it with clicks, touches and broadcasts. Work the panel posts
 * with a delay, such as closing before an activity starts, only runs when idle() advances the main
 * looper. The application, resolver, audio manager and the started service are held in fields
 * shared by the test and its helpers.
 */
package com.calrinia.os13.phone11.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.os13.phone11.ActivityRecordScreen;
import com.calrinia.os13.phone11.Overlay;
import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ViewControl;
import com.calrinia.os13.phone11.custom.ViewStart;
import com.calrinia.os13.phone11.custom.color.Utils;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewBrightBig;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewSeerbak;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewTimeOutBig;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewVolumeBig;
import com.calrinia.os13.phone11.item.ItemSave;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServiceMTest {
    /**
     * Shared by every test and helper, so settings written through cr and volumes set on audio are
     * the ones the service reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Only set by start(); player() and the brightness test read it, so they must run after
     * start().
     */
    private ServiceM service;

    /**
     * ServiceM.isAdd is static and outlives a single test in the same process, so it is set back
     * to false after each one to let the next start() begin fresh.
     */
    @After
    public void reset() {
        ServiceM.isAdd = false;
    }

    @Test
    public void overlayServiceShowsHandleAndSlidesPanel() {
        // These preferences must be saved before start(), since the handle checked below is
        // expected to use them when the service is created.
        Share.putLoc(app, 1);
        Share.putSize(app, 20);
        Share.putColor(app, Color.RED);
        Share.putAlpha(app, 50);
        Share.putVT(app, 33);
        start();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
        ViewStart handle = (ViewStart) Overlay.windows().get(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.START, lp.gravity);
        assertEquals(Utils.dp(app, 8), lp.width);
        assertEquals(210, lp.height);
        assertEquals(33, lp.y);
        // The saved alpha of 50 is expected as 127 in the paint, which is half of 255 with the
        // fraction dropped, on the saved red colour.
        assertEquals(Color.argb(127, 255, 0, 0),
                ((ShapeDrawable) handle.getChildAt(0).getBackground()).getPaint().getColor());

        ViewControl vc = Overlay.openPanel();
        // A newly opened panel is expected to be fully slid in, with its move offset at its
        // maximum.
        assertEquals(vc.getMaxX(), vc.getXMove());
        vc.performClick();
        // Closing is delayed, so the looper is advanced one second before the panel is expected
        // gone from the window list.
        idle(1000);
        assertFalse(Overlay.windows().contains(vc));

        Overlay.openPanel();
        // A screen-off broadcast alone, with no click, must also take the panel down once the
        // queued work has run.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertFalse(Overlay.windows().contains(vc));

        Overlay.openPanel();
        int[] wh = Share.getWH(app);
        int portWidth = vc.getViewConnection().getLayoutParams().width;
        // In landscape the panel's width and height swap to the saved height and width, and the
        // connection row must shrink; rotating back must restore its portrait width exactly.
        rotate(handle, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(wh[1], vc.getLayoutParams().width);
        assertEquals(wh[0], vc.getLayoutParams().height);
        assertTrue(vc.getViewConnection().getLayoutParams().width < portWidth);
        rotate(handle, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(wh[0], vc.getLayoutParams().width);
        assertEquals(portWidth, vc.getViewConnection().getLayoutParams().width);
    }

    @Test
    public void connectivityButtonsToggleAndFollowSystem() {
        ContentResolver.setMasterSyncAutomatically(true);
        start();
        ViewControl vc = Overlay.openPanel();
        ViewGroup con = vc.getViewConnection();
        View air = con.getChildAt(1), data = con.getChildAt(3), wifi = con.getChildAt(5), blue = con.getChildAt(7);
        // With master sync turned on before start, the child at index 9 of the connection row must
        // be drawn fully opaque.
        assertEquals(1f, con.getChildAt(9).getAlpha(), 0);

        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifiManager.isWifiEnabled();
        wifi.performClick();
        assertEquals(!wifiOn, wifiManager.isWifiEnabled());
        // The click changes the shadowed adapter at once, but the button's look only follows after
        // the state broadcast is delivered, which checks that the service listens to the system
        // rather than just flipping its own state.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle(0);
        assertEquals(!wifiOn, on(wifi));

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        boolean btOn = bt.isEnabled();
        blue.performClick();
        assertEquals(!btOn, bt.isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle(0);
        assertEquals(!btOn, on(blue));

        // Airplane mode can't be toggled from here, so the setting is written and announced by
        // broadcast, and the button must then show as on.
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle(0);
        assertTrue(on(air));

        air.performClick();
        // No activity may start at the moment of the click; it is expected only after the panel
        // has closed, one second later.
        assertNull(nextActivity());
        idle(1000);
        assertFalse(Overlay.windows().contains(vc));
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        Overlay.openPanel();
        data.performClick();
        idle(1000);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                nextActivity().getComponent().getClassName());
    }

    @Test
    public void slidersSetBrightnessAndVolumeAndLongPressOpensBigViews() {
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        start();
        ViewControl vc = Overlay.openPanel();
        ViewGroup bar = vc.getViewSeerbak();
        View bright = bar.getChildAt(1), volume = bar.getChildAt(3);
        // Dragging the brightness slider from 0 to half its width must write 127 to the brightness
        // setting.
        drag(bright, 0, bright.getWidth() / 2);
        assertEquals(127, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        drag(volume, 0, volume.getWidth());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A press ended by ACTION_CANCEL must not count as a long press, so after 800 ms the small
        // slider bar is still shown.
        Overlay.touch(bright, MotionEvent.ACTION_DOWN, 0);
        Overlay.touch(bright, MotionEvent.ACTION_CANCEL, 0);
        idle(800);
        assertTrue(bar.isShown());
        // Holding for 800 ms before lifting must swap the bar for the large brightness view;
        // clicking the panel then swaps them back.
        Overlay.touch(bright, MotionEvent.ACTION_DOWN, 0);
        idle(800);
        Overlay.touch(bright, MotionEvent.ACTION_UP, 0);
        ViewGroup big = find(vc, ViewBrightBig.class);
        assertTrue(big.isShown());
        assertFalse(bar.isShown());
        big.getChildAt(1).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        vc.performClick();
        assertFalse(big.isShown());
        assertTrue(bar.isShown());

        // For volume the large view is expected after the 800 ms hold alone, before any ACTION_UP.
        Overlay.touch(volume, MotionEvent.ACTION_DOWN, 0);
        idle(800);
        assertTrue(find(vc, ViewVolumeBig.class).isShown());
        vc.performClick();
        assertFalse(find(vc, ViewVolumeBig.class).isShown());
        assertTrue(bar.isShown());
    }

    @Test
    public void modeRowLocksRotationSilencesAndAsksForCapture() {
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        start();
        ViewControl vc = Overlay.openPanel();
        ViewGroup mode = vc.getViewMode();
        mode.getChildAt(0).performClick();
        // Each mode button is checked against the system value it changes: rotation lock clears
        // accelerometer rotation, the next one sets silent ringer mode.
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        mode.getChildAt(1).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // The capture buttons only start ActivityRecordScreen after the panel's delayed close,
        // with action_screen for child 2 and action_record for child 3.
        mode.getChildAt(2).performClick();
        assertNull(nextActivity());
        idle(1000);
        assertFalse(Overlay.windows().contains(vc));
        Intent screen = nextActivity();
        assertEquals(ActivityRecordScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals("action_screen", screen.getAction());

        Overlay.openPanel();
        mode.getChildAt(3).performClick();
        idle(1000);
        Intent record = nextActivity();
        assertEquals(ActivityRecordScreen.class.getName(), record.getComponent().getClassName());
        assertEquals("action_record", record.getAction());
    }

    @Test
    public void musicRowPlaysPausesSkipsAndSeeks() throws InterruptedException {
        addSongs("A", "B", "C");
        start();
        ViewControl vc = Overlay.openPanel();
        ViewGroup music = vc.getViewMusic();
        ViewGroup text = (ViewGroup) music.getChildAt(5);
        // Views 300, 301 and 302 are the next, play/pause and previous buttons, as the assertions
        // below show: 300 moves A to B and 302 moves back to A.
        ImageView play = music.findViewById(301);
        // Songs are read in the background, so the test waits until the title of the first song
        // shows before clicking anything.
        waitFor(() -> "A".contentEquals(((TextView) text.getChildAt(0)).getText()));
        assertEquals("Album A", ((TextView) text.getChildAt(1)).getText().toString());

        play.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        MediaPlayer first = player();
        music.findViewById(300).performClick();
        // Skipping must release the old player to END state, so player() is read again afterwards
        // instead of reusing first.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("B", ((TextView) text.getChildAt(0)).getText().toString());
        assertTrue(player().isPlaying());
        music.findViewById(302).performClick();
        assertEquals("A", ((TextView) text.getChildAt(0)).getText().toString());

        View seek = music.getChildAt(0);
        // Touching down on the seek bar pauses; lifting at half its width must seek to 100000 ms
        // of the 200000 ms song and resume playing.
        Overlay.touch(seek, MotionEvent.ACTION_DOWN, 0);
        assertFalse(player().isPlaying());
        Overlay.touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 2);
        idle(0);
        assertEquals(100_000, player().getCurrentPosition());
        assertTrue(player().isPlaying());
    }

    @Test
    public void bottomRowOpensPicksTorchTimeoutAndStandardApps() {
        // One app has a launcher entry and one has none; the one without is expected to open its
        // store page instead of launching.
        install("com.ex.app", true, null);
        install("com.ex.nolaunch", false, null);
        Intent[] standard = {
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA),
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR),
                new Intent(AlarmClock.ACTION_SHOW_ALARMS),
                new Intent(Settings.ACTION_SETTINGS),
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())),
                new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)};
        int[] icons = {R.drawable.ic_cam, R.drawable.ic_cal, R.drawable.ic_time, R.drawable.ic_settings,
                R.drawable.ic_playstore, R.drawable.ic_recor};
        // The saved picks are two apps, the flash and timeout tools, then one icon for each
        // standard intent, 10 items in all, and cells are expected in the same order.
        ArrayList<ItemSave> picks = new ArrayList<>(Arrays.asList(new ItemSave("com.ex.app", "a", 0),
                new ItemSave("com.ex.nolaunch", "n", 0), new ItemSave(null, "f", R.drawable.ic_flash),
                new ItemSave(null, "t", R.drawable.ic_screen)));
        for (int i = 0; i < icons.length; i++) {
            install("com.ex.std" + i, true, standard[i]);
            picks.add(new ItemSave(null, "s", icons[i]));
        }
        // A camera reporting a flash unit is registered under id "0" so the torch cell has a
        // device to toggle.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera);
        start();
        // The picks are saved after start(), so the action_app_change broadcast is what makes the
        // service rebuild its bottom row from them.
        Share.putArrApp(app, picks);
        app.sendBroadcast(new Intent("action_app_change"));
        ViewControl vc = Overlay.openPanel();
        List<View> cells = new ArrayList<>();
        ViewGroup bottom = vc.getViewArrBottom();
        // Rows are flattened left to right, top to bottom, so cell indexes line up with the order
        // of picks.
        for (int r = 0; r < bottom.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) bottom.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(row.getChildAt(c));
            }
        }
        assertEquals(picks.size(), cells.size());

        cells.get(0).performClick();
        assertEquals("com.ex.app", nextActivity().getComponent().getPackageName());
        Overlay.openPanel();
        cells.get(1).performClick();
        assertEquals(Uri.parse("market://details?id=com.ex.nolaunch"), nextActivity().getData());

        Overlay.openPanel();
        cells.get(2).performClick();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertTrue(on(cells.get(2)));
        cells.get(2).performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertFalse(on(cells.get(2)));

        cells.get(3).performClick();
        ViewGroup timeout = find(vc, ViewTimeOutBig.class);
        assertTrue(timeout.isShown());
        ((ViewGroup) timeout.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(60000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        vc.performClick();

        // Each standard cell from index 4 on must resolve its intent to the fake package installed
        // to answer it.
        for (int i = 0; i < icons.length; i++) {
            Overlay.openPanel();
            cells.get(4 + i).performClick();
            assertEquals("com.ex.std" + i, nextActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void brightnessAndVolumePercentConvertBothWays() {
        start();
        ViewSeerbak bar = Overlay.openPanel().getViewSeerbak();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 255);
        // A stored brightness of 255 must read as 99 percent and 128 as 50 percent, while setting
        // 100 percent must write back the full 255.
        assertEquals(99, service.getBright());
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
        assertEquals(50, service.getBright());
        bar.onPos(bar.getChildAt(1), 100);
        assertEquals(255, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));

        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // A volume of 7 out of 15 is 46.7 percent, and the expected 46 means the fraction is
        // dropped; setting 50 percent must give back 7, since 7.5 is cut down the same way.
        assertEquals(46, OtherUntil.getVolume(audio, AudioManager.STREAM_MUSIC));
        bar.onPos(bar.getChildAt(3), 50);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A stream with a maximum of zero must give 0 percent instead of failing.
        shadowOf(audio).setStreamMaxVolume(0);
        assertEquals(0, OtherUntil.getVolume(audio, AudioManager.STREAM_MUSIC));
    }

    @Test
    public void songControlWrapsBothWays() throws InterruptedException {
        addSongs("A", "B", "C");
        SongControl control = new SongControl(app, new SongControl.SongResult() {
            public void onPlay() { }
            public void onPause() { }
            public void onUpdate() { }
            public void onSeek(int time) { }
        });
        waitFor(control::isSongRead);
        // From the first song, previous must wrap to the last song, and next from the last must
        // wrap back to the first.
        control.pre();
        assertEquals("C", control.getSong().getName());
        control.next();
        assertEquals("A", control.getSong().getName());
    }

    private void start() {
        // Overlay permission is granted first, since the service expects to add overlay windows
        // while it is created.
        ShadowSettings.setCanDrawOverlays(true);
        // create() runs only onCreate; idle(0) then runs anything it posted to the main looper, so
        // the handle exists when the test looks.
        service = Robolectric.buildService(ServiceM.class).create().get();
        idle(0);
    }

    /**
     * A drag is sent as down at from, one move at the midpoint and up at to, so the slider sees a
     * real gesture and not just a tap.
     */
    private void drag(View v, float from, float to) {
        Overlay.touch(v, MotionEvent.ACTION_DOWN, from);
        Overlay.touch(v, MotionEvent.ACTION_MOVE, (from + to) / 2);
        Overlay.touch(v, MotionEvent.ACTION_UP, to);
    }

    private void rotate(View handle, int orientation) {
        // The current configuration is copied so only the orientation differs, and it is sent
        // through the handle view to reach the service's handlers.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = orientation;
        handle.dispatchConfigurationChanged(config);
    }

    private boolean on(View v) {
        // A button counts as on when its background was inflated from bg_num_phone_press.
        return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.bg_num_phone_press;
    }

    private static void idle(long ms) {
        // Advances the shadowed main looper by ms and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops the next intent given to startActivity, or null when none was started since the last
     * call.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return (T) group.getChildAt(i);
            }
        }
        return null;
    }

    private MediaPlayer player() {
        // Reads the private fields songControl and then mediaPlayer by reflection, so renaming
        // either field breaks the music tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "songControl"), "mediaPlayer");
    }

    /**
     * Installs a fake package with a blue icon and an activity named pkg plus ".Main"; a launcher
     * filter is added only when asked.
     */
    private void install(String pkg, boolean launcher, Intent answers) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        if (launcher) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // The extra filter copies the intent's action, its first category and its data scheme, so
        // a query with that intent resolves to this package.
        if (answers != null) {
            IntentFilter filter = new IntentFilter(answers.getAction());
            if (answers.getCategories() != null) {
                filter.addCategory(answers.getCategories().iterator().next());
            }
            if (answers.getData() != null) {
                filter.addDataScheme(answers.getData().getScheme());
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private void addSongs(String... names) {
        for (String name : names) {
            String path = "/sdcard/Music/" + name + ".mp3";
            // Each file path gets media info of 200000 ms so the shadowed player can prepare it;
            // without it preparing would fail.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path))),
                    new ShadowMediaPlayer.MediaInfo(200_000, 0));
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor songs = new MatrixCursor(p);
                // Only the external audio URI returns songs; other URIs get an empty cursor with
                // the same columns. Each row gives nine values in the caller's column order, so a
                // query with a different number of columns makes addRow throw.
                for (int i = 0; uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) && i < names.length; i++) {
                    songs.addRow(new Object[]{i, "/sdcard/Music/" + names[i] + ".mp3", names[i], "x",
                            "Album " + names[i], 200_000L, i, 0, 0});
                }
                return songs;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 1000 times, sleeping 10 ms and idling the main looper each round, so
        // background work gets real time to finish and the results it posts back get run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++, idle(0)) {
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after about ten seconds.
        assertTrue(done.getAsBoolean());
    }
}
