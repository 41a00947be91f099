/*
 * Records the screen to a video file with a MediaRecorder whose input surface is filled by a
 * virtual display built from the shared ServiceM.sMediaProjection. requestScreen only opens
 * ActivityRecordScreen with the "action_record" action. startRecording expects sMediaProjection to
 * be set already, and stopRecording tears the recorder, display and projection down again.
 * prepareRecording builds the output path and configures the recorder from Share settings; its
 * result decides whether startRecording goes on or releases everything. After stopping, the file
 * goes to the media scanner and is opened in a video viewer, with a toast naming the path as
 * fallback.
 */
package com.calrinia.os13.phone11.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.calrinia.os13.phone11.ActivityRecordScreen;
import com.calrinia.os13.phone11.item.ItemVideoConfig;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

import java.io.File;

class RecorderManager {
    /**
     * True only once MediaRecorder.start has been reached, and cleared first thing in
     * stopRecording, before any release.
     */
    private boolean isRec;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private String filePath;
    private final Context context;
    /**
     * Read once in the constructor. These metrics size the virtual display, while the encoded
     * video size comes from Share.getWH in prepareRecording.
     */
    private final DisplayMetrics mDisplayMetrics;

    RecorderManager(Context context) {
        this.context = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    void requestScreen() {
        Intent intent = new Intent(context, ActivityRecordScreen.class);
        intent.setAction("action_record");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void startRecording() {
        OtherUntil.vibrator(context);
        mMediaRecorder = new MediaRecorder();
        // A recorder that could not be prepared is released with the projection, as on stop.
        if (!prepareRecording()) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            ServiceM.sMediaProjection.stop();
            ServiceM.sMediaProjection = null;
            return;
        }
        // Order matters: MediaRecorder.getSurface is only valid after prepare, so the display is
        // created once prepareRecording succeeds, and start follows when frames have a target.
        mVirtualDisplay = getVirtualDisplay();
        mMediaRecorder.start();
        isRec = true;
    }

    void stopRecording() {
        isRec = false;
        // Each release step is null-checked, so a recorder and projection already cleared by a
        // failed startRecording are skipped.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (ServiceM.sMediaProjection != null) {
            ServiceM.sMediaProjection.stop();
            ServiceM.sMediaProjection = null;
        }
        OtherUntil.vibrator(context);
        // filePath is the one set by the last prepareRecording, and on completion uri points at
        // the indexed video.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String s, Uri uri) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "video/*");
                    // The context need not be an Activity, and starting an activity from outside
                    // one requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Reached when no app can open the video or the intent cannot be started, so
                    // the user still learns where the file is.
                    Toast.makeText(context, "Saved in " + filePath, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private VirtualDisplay getVirtualDisplay() {
        int dpi = mDisplayMetrics.densityDpi;
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;
        // The display mirrors the default screen at full metrics size and density onto the
        // recorder's surface, with no callback or handler.
        return ServiceM.sMediaProjection.createVirtualDisplay(getClass().getSimpleName(), width, height,
                dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
    }

    private boolean prepareRecording() {
        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "RecordScreen";
        // Returns false before filePath or any recorder setting is set.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, "Failed to get External Storage", Toast.LENGTH_SHORT).show();
            return false;
        }
        final File folder = new File(directory);
        boolean success = true;
        if (!folder.exists()) {
            // mkdir creates only the last level, so a missing Movies folder makes this fail and
            // ends in the directory toast.
            success = folder.mkdir();
        }
        if (success) {
            // Each recording gets a new name built from the current milliseconds, so earlier files
            // are not overwritten.
            String videoName = ("video_" + System.currentTimeMillis() + ".mp4");
            filePath = directory + File.separator + videoName;
            int[] size = Share.getWH(context);
            ItemVideoConfig itemVideoConfig = Share.getRecord(context);
            // The simple branch takes bit rate and frame rate from a CamcorderProfile, while the
            // advanced branch uses the explicit values in ItemVideoConfig.
            if (!itemVideoConfig.isAdvance()) {
                CamcorderProfile camcorderProfile;
                try {
                    // CamcorderProfile.get throws a RuntimeException for a quality the device
                    // lacks, which falls back to QUALITY_HIGH.
                    camcorderProfile = CamcorderProfile.get(itemVideoConfig.getQuality());
                } catch (RuntimeException er) {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                }
                // MediaRecorder requires the sources before setOutputFormat and the encoders after
                // it. When audio is off, both the audio source and the audio encoder are skipped.
                if (itemVideoConfig.isEnaAudio()) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                if (itemVideoConfig.isEnaAudio()) {
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                }
                mMediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
                mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);

                mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            } else {
                if (itemVideoConfig.isEnaAudio()) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setAudioChannels(itemVideoConfig.getChannels());
                }
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mMediaRecorder.setVideoEncodingBitRate(itemVideoConfig.getBitrateVideo());
                mMediaRecorder.setVideoFrameRate(itemVideoConfig.getFrameRate());
                if (itemVideoConfig.isEnaAudio()) {
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mMediaRecorder.setAudioEncodingBitRate(itemVideoConfig.getBitrateAudio());
                    mMediaRecorder.setAudioSamplingRate(itemVideoConfig.getSampleRate());
                }
            }
            // Orientation, size and output file apply to both branches and must be set before
            // prepare.
            mMediaRecorder.setOrientationHint(itemVideoConfig.getOrientation());
            mMediaRecorder.setVideoSize(size[0], size[1]);
            mMediaRecorder.setOutputFile(filePath);
            try {
                mMediaRecorder.prepare();
            } catch (Exception er) {
                // A false return makes startRecording release the recorder and stop the
                // projection.
                Toast.makeText(context, "Failed to prepare recorder", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            Toast.makeText(context, "Failed to create Recordings directory", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    boolean isRec() {
        return isRec;
    }
}
