/*
 * Main settings screen. Two switches control whether ServiceM runs and whether vibration is stored
 * as on, and rows open other screens, the wallpaper dialog, and the rating, sharing, mail, policy
 * and purchase flows. Turning the enable switch saves the flag at once but starts or stops
 * ServiceM only after a 400 ms delay, when the current size of the main view is also stored.
 * Billing is created in onCreate and forwarded onResume and onDestroy, and the native ad view is
 * destroyed on exit.
 */
package com.calrinia.os13.phone11;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrinia.os13.phone11.custom.SwitchButton;
import com.calrinia.os13.phone11.dialog.DialogWallpaper;
import com.calrinia.os13.phone11.service.ServiceM;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;
import com.kha.crop.ActivityAds;
import com.kha.crop.NativeView;
import com.kha.crop.billing.BillingKha;
import com.kha.crop.until.RateUntil;
import com.kha.crop.until.ShareSave;

public class SettingActivity extends AppCompatActivity implements SwitchButton.OnCheckedChangeListener, DialogWallpaper.BackgroundResult {
    private View vMain;
    /**
     * Last state of the enable switch, read later by the delayed runnable.
     */
    private boolean ena;
    private NativeView nativeView;
    private BillingKha billingKha;
    /**
     * Created on the main thread in onCreate, so runnables posted to it also run there.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_setting);
        handler = new Handler();
        initView();
        billingKha = new BillingKha(this);
    }

    private void initView() {
        vMain = findViewById(R.id.ll_main);
        SwitchButton swEna = findViewById(R.id.sw_ena);
        SwitchButton swVib = findViewById(R.id.sw_vibration);
        swEna.setChecked(Share.isEnable(this));
        swVib.setChecked(Share.isVibration(this));
        swEna.setOnCheckedChangeListener(this);
        swVib.setOnCheckedChangeListener(this);
        // Brings the service in line with the stored flag each time the screen is created.
        if (Share.isEnable(this)) startService(new Intent(this, ServiceM.class));
        else stopService(new Intent(this, ServiceM.class));
        // Premium views are hidden once ShareSave reports a purchase.
        if (new ShareSave(this).getPay()) {
            findViewById(R.id.v_premium).setVisibility(View.GONE);
            findViewById(R.id.ll_premium).setVisibility(View.GONE);
        }
        nativeView = findViewById(R.id.nv);
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        if (button.getId() == R.id.sw_ena) {
            ena = isChecked;
            Share.putEnable(this, ena);
            // Removing the pending runnable first debounces rapid toggles. For example, on, off,
            // on within 400 ms posts three times, but only the last post runs, with ena true.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 400);
        } else {
            Share.putVibration(this, isChecked);
        }
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A toggle can only happen once the screen is shown, so vMain has been laid out and
            // its stored width and height are its measured size.
            Share.putWH(SettingActivity.this, vMain.getWidth(), vMain.getHeight());
            if (ena) startService(new Intent(SettingActivity.this, ServiceM.class));
            else stopService(new Intent(SettingActivity.this, ServiceM.class));
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_controls:
                startActivity(new Intent(this, ActivityApp.class));
                break;
            case R.id.ll_color:
            case R.id.ll_position:
            case R.id.ll_size:
                // Color, position and size all open ActivityChange, but only while the service
                // flag is stored as enabled.
                if (Share.isEnable(this)) {
                    startActivity(new Intent(this, ActivityChange.class));
                } else {
                    Toast.makeText(this, "Please enable Service", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_wallpaper:
                new DialogWallpaper(this, this).show();
                break;
            case R.id.ll_record:
                startActivity(new Intent(this, ActivityVideoSetting.class));
                break;
            case R.id.ll_rate:
            case R.id.im_like:
                RateUntil.ratePkg(this, getPackageName());
                break;
            case R.id.ll_more:
                startActivity(new Intent(this, ActivityAds.class));
                break;
            case R.id.ll_premium:
                billingKha.onStart();
                break;
            case R.id.ll_policy:
                OtherUntil.openPolicy(this);
                break;
            case R.id.im_share:
                OtherUntil.shareApp(this);
                break;
            case R.id.im_mail:
                OtherUntil.sendMail(this);
                break;
        }
    }

    @Override
    public void onBgClick(int checkedId) {
        // The two named radio ids map to stored background codes 2 and 0; any other id maps to 3.
        switch (checkedId) {
            case R.id.rb_default:
                Share.setBackground(this, 2);
                break;
            case R.id.rb_tran:
                Share.setBackground(this, 0);
                break;
            default:
                Share.setBackground(this, 3);
                break;
        }
        // The broadcast lets any registered receiver apply the new background without this
        // activity referring to it directly.
        sendBroadcast(new Intent("action_wallpaper_change"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingKha != null) billingKha.onResume();
    }

    @Override
    protected void onDestroy() {
        // Billing is released before super.onDestroy, as is the native ad view.
        if (billingKha != null) billingKha.onDestroy();
        if (nativeView != null) {
            nativeView.destroy();
        }
        super.onDestroy();
    }
}
