package com.calrinia.os13.phone11;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calrinia.os13.phone11.custom.ViewStart;
import com.calrinia.os13.phone11.service.ServiceM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in Robolectric: runs the launcher activity, gives the grants a user would give on
 * the system screens, follows each started activity to SettingActivity, turns the service on and
 * opens the panel. Prints each screen and writes a PNG of it under target/screens.
 * Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> gate = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = gate.get();
        show(activity);
        // The host's part: the grants the user gives on the system screens the gate opens.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // Back from the system screens, the gate checks again.
        gate.pause().resume();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            show(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            next = shadowOf(app).getNextStartedActivity();
        }
        activity.findViewById(R.id.sw_ena).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("Service: " + service.getComponent().getShortClassName());
        Robolectric.buildService(ServiceM.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View handle = Overlay.window(ViewStart.class);
        System.out.println("Handle: " + handle.getClass().getSimpleName() + " " + handle.getWidth() + "x" + handle.getHeight());
        write("Panel", Overlay.openPanel());
    }

    private void show(Activity activity) throws Exception {
        write(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void write(String name, View view) throws Exception {
        System.out.println("Screen: " + name);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
