/*
 * Gate screen that, on API 23 and above, checks four kinds of access: drawing overlays,
 * notification policy access, writing system settings, and the storage, audio and camera runtime
 * permissions. Each row's alpha doubles as its state, 1.0 for missing and 0.5 for granted. onClick
 * acts only on rows still at 1.0, opening the matching system screen or permission request. Once
 * every check passes, and at once below API 23, it starts ActivitySplash and finishes.
 */
package com.calrinia.os13.phone11;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calrinia.os13.phone11.until.OtherUntil;
import com.kha.crop.PhotoKha;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvPer, tvAlr, tvSet, tvNoti;
    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PhotoKha(this);
        setContentView(R.layout.activity_main);
        tvPer = findViewById(R.id.tv_per);
        tvAlr = findViewById(R.id.tv_alert);
        tvSet = findViewById(R.id.tv_setting);
        tvNoti = findViewById(R.id.tv_noti);
        tvNoti.setOnClickListener(this);
        tvAlr.setOnClickListener(this);
        tvPer.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs on every return to this screen, such as coming back from a system settings page opened
     * in onClick, so the checks and alpha states are refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Stays true below API 23 because no check runs there, so the splash opens immediately.
        boolean OK = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                OK = false;
                tvAlr.setAlpha(1.0f);
            } else {
                tvAlr.setAlpha(0.5f);
            }
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                OK = false;
                tvNoti.setAlpha(1.0f);
            } else {
                tvNoti.setAlpha(0.5f);
            }
            if (!OtherUntil.checkSystemWritePermission(this)) {
                OK = false;
                tvSet.setAlpha(1.0f);
            } else {
                tvSet.setAlpha(0.5f);
            }
            if (!OtherUntil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA)) {
                OK = false;
                tvPer.setAlpha(1.0f);
            } else {
                tvPer.setAlpha(0.5f);
            }
        }
        // For example, with overlay access granted but camera denied, OK is false, tvPer stays at
        // 1.0 and the activity remains open.
        if (OK) {
            startActivity(new Intent(this, ActivitySplash.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_alert:
                // The exact float comparison works because onResume only ever sets 1.0f or 0.5f.
                if (tvAlr.getAlpha() == 1.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                }
                break;
            case R.id.tv_policy:
                OtherUntil.openPolicy(this);
                break;
            case R.id.tv_per:
                if (tvPer.getAlpha() == 1.0f) {
                    // All four permissions are requested together with request code 1, the same
                    // set that onResume checks.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA}, 1);
                }
                break;
            case R.id.tv_noti:
                if (tvNoti.getAlpha() == 1.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                }
                break;
            case R.id.tv_setting:
                if (tvSet.getAlpha() == 1.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The package URI opens the write-settings page for this app rather than a
                    // general list.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
                break;
        }
    }
}
