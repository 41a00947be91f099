/*
 * Asks for screen-capture permission and, if it is granted, stores the MediaProjection in
 * ServiceM's static field. It then starts that service with the launching intent's action,
 * defaulting to "action_record". It finishes in every case and shows a toast when no projection is
 * obtained.
 */
package com.calrinia.os13.phone11;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.calrinia.os13.phone11.service.ServiceM;

public class ActivityRecordScreen extends Activity {
    private MediaProjectionManager mProjectionManager;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getAction();
        if (action == null) {
            action = "action_record";
        }
        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The permission request is posted 100 ms later instead of being made directly inside
        // onCreate.
        new Handler().postDelayed(this::startProjection, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // getMediaProjection returns null unless resultCode is RESULT_OK, so a refusal falls
            // through to the toast.
            MediaProjection mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection != null) {
                // Set before startService so the service finds the projection when it handles the
                // action.
                ServiceM.sMediaProjection = mMediaProjection;
                Intent intent1 = new Intent(ActivityRecordScreen.this, ServiceM.class);
                intent1.setAction(action);
                startService(intent1);
                finish();
                return;
            }
        }
        Toast.makeText(this, "Not granted", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void startProjection() {
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 100);
    }
}
