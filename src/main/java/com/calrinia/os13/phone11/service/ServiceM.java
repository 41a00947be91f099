/*
 * Runs as a long-lived service that keeps a thin handle view on one screen edge and, when the
 * handle is dragged, slides a full-screen control panel overlay in or out through the window
 * manager. Drags on the handle arrive through the ViewStart callbacks: onStart attaches the panel,
 * onTouch moves it with the finger, and onEnd starts a 20 ms loop that finishes the slide and, on
 * closing, detaches the panel and runs any queued settings shortcut. Panel buttons call back
 * through itfControl to toggle radios, brightness, volume, ringer, rotation, flashlight,
 * recording, screenshots and music. A broadcast receiver keeps the panel's toggles and the
 * handle's size, place and color in step with system and app events, and SongControl reports
 * playback through the SongResult callbacks into the panel's music view.
 */
package com.calrinia.os13.phone11.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.custom.ViewControl;
import com.calrinia.os13.phone11.custom.ViewStart;
import com.calrinia.os13.phone11.custom.color.Utils;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

/**
 * Listens to both the edge handle and the music player, so this one object mediates between the
 * overlays, the system settings and playback.
 */
public class ServiceM extends Service implements ViewStart.StartResult, SongControl.SongResult {
    //Khai báo các view
    private ViewStart viewStart;
    /**
     * The full-screen panel; it is in the window only while isAdd is true and always uses
     * wmParams.
     */
    private ViewControl viewControl;
    private SongControl songControl;
    /**
     * Its recording state is read by onRecord and by the mode row in updateNotListen.
     */
    private RecorderManager recorderManager;
    /**
     * Public and static, so any code in the app can reach it without an instance of this service.
     */
    public static MediaProjection sMediaProjection;
    private ScreenshotManager screenshotManager;


    //khai bao handler
    private Handler handler;

    //Khai bao camera
    private Camera cam;
    /**
     * Current flashlight state, flipped on each onFlash; below Android M it also decides whether
     * cam is opened or released.
     */
    private boolean isFlash;

    /**
     * Settings shortcut, "air" or "data", queued by a panel button; removeLock runs it through
     * action() once the panel has slid shut, and action() then clears it.
     */
    private String action;

    //Them view mode
    public static boolean isAdd = false;
    /**
     * Layout shared by the panel and the screenshot view, sized from the stored screen width and
     * height and swapped by onChangeScreen on rotation.
     */
    private WindowManager.LayoutParams wmParams;

    //Them them viewScreenshot
    private View screenshotView;
    private ImageView screenshotImage;
    /**
     * Keeps addImage and removeImage from adding or removing the screenshot view twice.
     */
    private boolean isAddImageScreenshot = false;

    //Them windowmanager va param
    private WindowManager manager;
    /**
     * Layout of the edge handle; getParam rebuilds its size, gravity and offset from the stored
     * location, size and position.
     */
    private WindowManager.LayoutParams params;

    //Song
    private boolean isPlay;

    //runnable
    private boolean show = true;
    /**
     * Each tick moves the panel toward its target by 15 px plus a quarter of the remaining
     * distance and reposts itself every 20 ms. Closing from xMove 400 gives 400-15-100 = 285, then
     * 285-15-71 = 199, and so on until it reaches 0 or below. Opening toward maxX 1000 from 200
     * gives 200+15+200 = 415, then 415+15+146 = 576, until it reaches 1000.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!show) {
                // Clamps first, so a close that starts beyond the maximum counts down from the
                // edge and not from past it.
                if (viewControl.getXMove() > viewControl.getMaxX()) {
                    viewControl.setX(viewControl.getMaxX());
                }
                viewControl.onMove(viewControl.getXMove() - 15 - viewControl.getXMove() / 4);
                // On reaching 0 the loop pins the panel at 0 and stops itself; removeLock then
                // detaches the panel and runs any queued action 100 ms later.
                if (viewControl.getXMove() <= 0) {
                    viewControl.onMove(0);
                    handler.removeCallbacks(this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeLock();
                        }
                    }, 100);
                    return;
                }
            } else {
                viewControl.onMove(viewControl.getXMove() + 15 + (viewControl.getMaxX() - viewControl.getXMove()) / 4);
                // Once the target is reached the panel is pinned at maxX and the loop stops
                // without reposting.
                if (viewControl.getXMove() >= viewControl.getMaxX()) {
                    viewControl.onMove(viewControl.getMaxX());
                    handler.removeCallbacks(this);
                    return;
                }
            }
            // Reached only while the target is still ahead, so the loop ends on its own at either
            // end.
            handler.postDelayed(this, 20);
        }
    };

    //Khai báo các manager
    private BluetoothAdapter mBluetoothAdapter;
    private WifiManager wifiManager;
    private AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on the service runs in the foreground, with a notification on the channel
        // returned by createChannel; earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new Notification.Builder(this, createChannel()).setContentTitle(getString(R.string.app_name)).build());
        }

        //Khoi tao manager
        setup();


        //Khoi tao handler
        handler = new Handler();

        //khoi tao recorder
        recorderManager = new RecorderManager(this);
        screenshotManager = new ScreenshotManager(this);

        //Khoi tao songControl
        songControl = new SongControl(this, this);

        //Khoi tao view mode
        viewControl = new ViewControl(this);
        // Button presses come back through itfControl below. updateAll has to run after this,
        // because it reads the managers created in setup() and writes into the panel's views.
        viewControl.setItfControl(itfControl, this);

        updateAll();

        //Khoi tao viewStart
        int c = Share.getColor(this);
        viewStart = new ViewStart(this);
        // Alpha is stored as a percent and scaled to 0-255, joined with the stored color's red,
        // green and blue; for example 50 gives 50*255/100 = 127.
        viewStart.setRoundRect(Color.argb(Share.getAlpha(this) * 255 / 100, Color.red(c), Color.green(c), Color.blue(c)));
        viewStart.setStartResult(this);
        //Khoi tao windowmanager
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);

        //Khoi tao param
        params = new WindowManager.LayoutParams();
        // This width is only a fallback: getParam replaces it for locations 0, 1 and 2.
        params.width = Utils.dp(this, 4);
        // The overlay window type depends on the version: TYPE_APPLICATION_OVERLAY from O on, the
        // system error layer with translucent bars before. The handle is never focusable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        }
        params.format = PixelFormat.TRANSLUCENT;
        // Has to run before addView, so the handle is attached with its size, gravity and offset
        // already set.
        getParam();
        manager.addView(viewStart, params);


        // Layout for the panel, which stays detached until addLock. The stored size is taken in
        // portrait order, and onChangeScreen swaps the two values for landscape.
        // FLAG_NOT_FOCUSABLE is not set here, unlike on the handle.
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        int[] wh = Share.getWH(this);
        wmParams.width = wh[0];
        wmParams.height = wh[1];
        wmParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;


        // App actions (color, size, position, move mode, app and wallpaper changes, closing a
        // screenshot) and system screen, airplane, wifi and bluetooth events all go to one
        // receiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter("action_color");
        filter.addAction("action_size");
        filter.addAction("action_pos");
        filter.addAction("action_move");
        filter.addAction("action_app_change");
        filter.addAction("action_wallpaper_change");
        filter.addAction("action_close_screenshot");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);


        //Khoi tao view screenshot
        screenshotView = LayoutInflater.from(this).inflate(R.layout.layout_show_screenshot, null);
        screenshotImage = screenshotView.findViewById(R.id.im);
        screenshotImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Attaches the panel once, guarded by the static isAdd. The immersive flags hide the status
     * and navigation bars while it is shown.
     */
    private void addLock() {
        if (!isAdd) {
            viewControl.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            isAdd = true;
            manager.addView(viewControl, wmParams);
        }
    }

    /**
     * Resets show to true so the handle takes the next drag. A queued action runs only if the
     * panel was actually attached. Called at the end of the close slide, on screen-off and from
     * onDestroy.
     */
    private void removeLock() {
        show = true;
        if (isAdd) {
            isAdd = false;
            manager.removeView(viewControl);
            if (action != null) {
                action();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, only keeps the service sticky.
        if (intent == null) {
            return START_STICKY;
        }
        String action = intent.getAction();
        if (action != null) {
            // Only "action_record" and "action_screen" are acted on; any other action just returns
            // START_STICKY.
            switch (action) {
                case "action_record":
                    recorderManager.startRecording();
                    break;
                case "action_screen":
                    screenshotManager.startProjection();
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Creates the low-importance channel for the foreground notification and returns its id. If
     * the notification service is missing the service stops itself but still returns the id.
     * NotificationChannel exists only from O on, which is the only case that calls this.
     */
    public synchronized String createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "i channel";
        CharSequence name = "fake location ";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return CHANNEL_ID;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart() {
        // Ignored while show is false, that is, from onEnd(false) until removeLock resets it, so a
        // new drag cannot reattach the panel during a close.
        if (show) {
            // Refreshes the values that have no broadcast before the panel appears.
            updateNotListen();
            addLock();
            if (Share.isVibration(this)) {
                OtherUntil.vibrator(this);
            }
        }
    }

    /**
     * In move mode a drag repositions the handle itself: x along the bottom edge (location 0), y
     * along the side edges. Otherwise it drags the panel, and positions beyond maxX are dropped.
     */
    @Override
    public void onTouch(int move) {
        if (show) {
            if (viewStart.isMove()) {
                if (viewStart.getLoc() == 0) {
                    params.x = move;
                } else {
                    params.y = move;
                }
                manager.updateViewLayout(viewStart, params);
                return;
            }
            if (move > viewControl.getMaxX()) {
                return;
            }
            viewControl.onMove(move);
        }
    }

    @Override
    public void onEnd(boolean show) {
        // Sets the slide direction for the runnable: true opens to maxX, and false closes to 0 and
        // then removes the panel. Buttons call onEnd(false) to close the panel before acting.
        this.show = show;
        handler.post(runnable);
    }

    /**
     * The handle is 8 dp thick, and its length grows with the stored size percent: 0 gives 150 px,
     * 50 gives 50*300/100+150 = 300 px and 100 gives 450 px. getVT gives the offset along that
     * edge.
     */
    private void getParam() {
        int l = Share.getLoc(this);
        viewStart.setLoc(l);
        // 0: bottom edge, 1: left edge, 2: right edge
        switch (l) {
            case 0:
                params.height = Utils.dp(this, 8);
                params.width = Share.getSize(this) * 300 / 100 + 150;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.x = Share.getVT(this);
                params.y = 0;
                break;
            case 1:
                params.width = Utils.dp(this, 8);
                params.height = Share.getSize(this) * 300 / 100 + 150;
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                params.y = Share.getVT(this);
                params.x = 0;
                break;
            case 2:
                params.width = Utils.dp(this, 8);
                params.height = Share.getSize(this) * 300 / 100 + 150;
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                params.y = Share.getVT(this);
                params.x = 0;
                break;
        }
    }

    /**
     * Releases the receiver and handle registered in onCreate, any panel or thumbnail still
     * attached, the pending slide and the music.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // The handle was attached in onCreate, so it is removed without a check; removeLock and
        // removeImage check their own flags.
        manager.removeView(viewStart);
        handler.removeCallbacks(runnable);
        // If the panel was still attached, this also runs any queued settings shortcut.
        removeLock();
        removeImage();
        songControl.pauseMedia();
        super.onDestroy();
    }

    /**
     * Shows the screenshot view with the panel's layout. The flag stops a second addView of the
     * same view, which the window manager would refuse.
     */
    public void addImage() {
        if (!isAddImageScreenshot) {
            isAddImageScreenshot = true;
            manager.addView(screenshotView, wmParams);
        }
    }

    public void removeImage() {
        if (isAddImageScreenshot) {
            isAddImageScreenshot = false;
            manager.removeView(screenshotView);
        }
    }

    @Override
    public void onChangeScreen(boolean port) {
        // Stored width and height are swapped for landscape, so 1080 x 2340 becomes 2340 x 1080.
        // The panel is relaid out only if attached, but port() and land() always update its
        // contents.
        int[] wh = Share.getWH(this);
        if (port) {
            wmParams.width = wh[0];
            wmParams.height = wh[1];
            if (isAdd) {
                manager.updateViewLayout(viewControl, wmParams);
            }
            viewControl.port();
        } else {
            wmParams.width = wh[1];
            wmParams.height = wh[0];
            if (isAdd) {
                manager.updateViewLayout(viewControl, wmParams);
            }
            viewControl.land();
        }
    }

    /**
     * Has to run before updateAll, which reads all three managers.
     */
    private void setup() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Seeds the wifi, airplane and bluetooth toggles, which the receiver keeps current afterwards.
     * It then reads the values with no broadcast, which onStart reads again on each open.
     */
    private void updateAll() {
        //Cap nhat trang thai wifi
        viewControl.getViewConnection().updateWifi(wifiManager.isWifiEnabled());
        //air
        viewControl.getViewConnection().updateAir(OtherUntil.checkAirplane(this));
        //blue
        viewControl.getViewConnection().updateBlue(mBluetoothAdapter.isEnabled());
        //data mobile, chuc nangg trung voi uu dang
        updateNotListen();
    }

    /**
     * Re-reads mobile data, master sync, brightness percent, music volume and the mode row. In the
     * mode row, rotation counts as locked when ACCELEROMETER_ROTATION is not 1 (default 0),
     * together with silent ringer and active recording.
     */
    public void updateNotListen() {
        //data mobile, chuc nangg trung voi uu dang
        viewControl.getViewConnection().updateData(OtherUntil.hasMobileData(this));
        //sync
        viewControl.getViewConnection().updateSync(ContentResolver.getMasterSyncAutomatically());
        viewControl.getViewSeerbak().updateBright(getBright());
        viewControl.getViewSeerbak().updateVolume(getVolume(AudioManager.STREAM_MUSIC));

        viewControl.getViewMode().updateMode(Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) != 1,
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT, recorderManager.isRec());
    }


    /**
     * Screen-off closes the panel at once without the slide. Size and position both rebuild the
     * handle layout. A white color extra, which is also the default when the extra is missing,
     * falls back to the stored color.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    viewControl.onScreenOff();
                    removeLock();
                    break;
                case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                    viewControl.getViewConnection().updateAir(OtherUntil.checkAirplane(ServiceM.this));
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    viewControl.getViewConnection().updateWifi(wifiManager.isWifiEnabled());
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    viewControl.getViewConnection().updateBlue(mBluetoothAdapter.isEnabled());
                    break;
                case "action_close_screenshot":
                    close();
                    break;
                case "action_wallpaper_change":
                    viewControl.updateBg();
                    break;
                case "action_app_change":
                    viewControl.getViewArrBottom().updateLayout(viewControl.getViewArrBottom().isPort());
                    break;
                case "action_move":
                    viewStart.setMove(intent.getBooleanExtra("move", false));
                    break;
                case "action_size":
                case "action_pos":
                    getParam();
                    manager.updateViewLayout(viewStart, params);
                    break;
                case "action_color":
                    int c = intent.getIntExtra("color", Color.WHITE);
                    if (c == Color.WHITE) {
                        c = Share.getColor(ServiceM.this);
                    }
                    viewStart.setRoundRect(Color.argb(Share.getAlpha(ServiceM.this) * 255 / 100, Color.red(c), Color.green(c), Color.blue(c)));
                    break;
            }
        }
    };


    /**
     * Turns the 0-255 system value into a percent by dividing by 256, so 255 gives 99 and 128
     * gives 50. If the setting is missing it returns 0.
     */
    public int getBright() {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 256;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return brightness;
    }

    public int getVolume(int type) {
        return OtherUntil.getVolume(audioManager, type);
    }


    /**
     * Every button that needs the panel out of the way (airplane, data, screenshot, record, close)
     * first calls onEnd(false).
     */
    private ItfControl itfControl = new ItfControl() {
        @Override
        public void onAirClick() {
            // Only queues the shortcut; the settings screen opens after the panel has slid shut.
            action = "air";
            onEnd(false);
        }

        @Override
        public void onBlueClick() {
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            } else {
                mBluetoothAdapter.enable();
            }
        }

        @Override
        public void onWifiClick() {

            wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());

        }

        @Override
        public void onDataClick() {
            action = "data";
            onEnd(false);
        }

        @Override
        public void onBrightChange(int bright) {
            // Percent back to 0-255 by *255/100, so 50 gives 127.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bright * 255 / 100);
        }

        @Override
        public void onVolumeChange(int volume, int type) {
            // Percent to a stream index against that stream's maximum, so 50 with a maximum of 15
            // gives 7. Flags 0 means no volume UI is shown.
            audioManager.setStreamVolume(type, volume * audioManager.getStreamMaxVolume(type) / 100, 0);
        }

        @Override
        public void onAutoBrightness() {
            // If the mode cannot be read it is treated as automatic, so the toggle switches to
            // manual.
            int on;
            try {
                on = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
                on = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            }
            if (on == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }

        @Override
        public void onRotate(boolean lock) {
            // Locking means turning automatic rotation off, hence the negation.
            OtherUntil.setAutoOrientationEnabled(!lock, ServiceM.this);
        }

        @Override
        public void onSilent(boolean on) {
            if (!on) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }

        @Override
        public void onScreenshot() {
            // Closes the panel and waits 500 ms, so the slide can run before the screen capture is
            // requested.
            onEnd(false);
            new Handler().postDelayed(() -> screenshotManager.requestScreen(), 500);
        }

        @Override
        public void onRecord(boolean start) {
            // When the delayed task runs, recorderManager.isRec() decides whether to request a new
            // recording or stop the current one.
            onEnd(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!recorderManager.isRec()) {
                        recorderManager.requestScreen();
                    } else {
                        recorderManager.stopRecording();
                    }
                }
            }, 500);
        }


        @Override
        public void onFlash() {
            // From M the torch goes through OtherUntil. Before M a Camera is opened with torch
            // mode and preview on, and released when turned off, so cam is held only while the
            // light is on.
            isFlash = !isFlash;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                OtherUntil.toggleFlashLight(ServiceM.this, isFlash);
            } else if (isFlash) {
                cam = Camera.open();
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.setParameters(p);
                cam.startPreview();
            } else {
                cam.stopPreview();
                cam.release();
            }
            viewControl.getViewArrBottom().updateFlash(isFlash);
        }

        @Override
        public void onOpenApp(String pack) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(pack);
            // If the package has no launch intent, its store page is opened through a market: URI.
            // NEW_TASK is needed to start an activity from a service context.
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + pack));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void onClose() {
            onEnd(false);
        }

        @Override
        public void onNext() {
            songControl.next();
        }

        @Override
        public void onPre() {
            songControl.pre();
        }

        @Override
        public void onSeek(int time) {
            // Playback resumes only if music was playing when onDown ran, since onDown saved that
            // state and paused.
            songControl.setTime(time);
            if (isPlay) {
                songControl.startMedia();
            }
        }

        @Override
        public void onPlayAndPause() {
            if (songControl.isPlay()) {
                songControl.pauseMedia();
            } else {
                songControl.startMedia();
            }
        }

        @Override
        public void onDown() {
            // Saves whether music was playing and then pauses, so onSeek can resume only in that
            // case.
            isPlay = songControl.isPlay();
            songControl.pauseMedia();
        }
    };

    /**
     * Runs the queued shortcut after the panel has closed. "air" opens airplane settings and
     * "data" opens the data usage screen; each falls back to wireless settings and then to a
     * toast. The shortcut is cleared at the end, so it runs once.
     */
    private void action() {
        switch (action) {
            case "air":
                try {
                    if (action.equals("air")) {
                        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException ignored) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "not able set airplane", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "data":
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "not able set airplane", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        action = null;
    }

    public void setBitmap(Bitmap bitmap) {
        screenshotImage.setImageBitmap(bitmap);
    }

    /**
     * Plays the exit animation and then detaches the view. Both the animation end and the 500 ms
     * fallback call removeImage, and its flag turns the second call into a no-op.
     */
    public void close() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_im_screenshot);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                screenshotImage.clearAnimation();
                // Drops the bitmap, so the next screenshot does not briefly show the old one.
                screenshotImage.setImageResource(0);
                removeImage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        screenshotImage.startAnimation(animation);

        new Handler().postDelayed(this::removeImage, 500);
    }

    @Override
    public void onPlay() {
        viewControl.getViewMusic().onPlay();
    }

    @Override
    public void onPause() {
        viewControl.getViewMusic().onPause();
    }

    @Override
    public void onUpdate() {
        // Called when the song list finishes loading and each time a track loads; getSong may
        // return null if pos is past the list.
        viewControl.getViewMusic().updateMusic(songControl.getSong());
    }

    @Override
    public void onSeek(int time) {
        // Receives the position in whole seconds, sent about once a second while playing.
        viewControl.getViewMusic().setPos(time);
    }
}
