/*
 * Opens SettingActivity, first trying to show a full-screen ad when a network is available and the
 * user has not paid. In that case it waits up to 15 seconds. An ad that loads first cancels the
 * timer and is shown, and either closing the ad or the timer firing calls start(). Otherwise the
 * settings screen opens at once.
 */
package com.calrinia.os13.phone11;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.kha.crop.AdFull;
import com.kha.crop.until.RateUntil;
import com.kha.crop.until.ShareSave;

public class ActivitySplash extends AppCompatActivity {
    private Handler handler;
    private AdFull adFull;
    /**
     * Set by start(). It stops an ad that loads after the timeout from being shown.
     */
    private boolean end;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RateUntil.isNetworkAvailable(this) && !new ShareSave(this).getPay()) {
            setContentView(R.layout.activity_splash);
            handler = new Handler();
            handler.postDelayed(runnable, 15000);

            adFull = new AdFull(this, new AdFull.AdClose() {
                @Override
                public void onLoad() {
                    if (!end) {
                        handler.removeCallbacks(runnable);
                        adFull.showAd();
                    }
                }

                @Override
                public void onAdClose() {
                    start();
                }
            });
        } else {
            // handler and adFull stay null on this path, which is why onDestroy checks them.
            startActivity(new Intent(this, SettingActivity.class));
            finish();
        }
    }

    private void start() {
        end = true;
        startActivity(new Intent(ActivitySplash.this, SettingActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving before the timeout must not open the settings screen later.
        if (handler != null)
            handler.removeCallbacks(runnable);
        if (adFull != null)
            adFull.destroy();
        super.onDestroy();
    }
}
