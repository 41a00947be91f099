/*
 * Lets the user view and edit video and audio encoding settings held in one ItemVideoConfig. The
 * config is loaded from Share when the activity is created and written back through Share on every
 * call to updateLayout. Tapping the advanced toggle flips a flag, tapping a setting row opens a
 * DialogVideo list whose chosen value goes to the matching setter, and the audio switch sets the
 * audio flag. Each of these paths then calls updateLayout, which refreshes the labels and saves
 * the record. Leaving goes through a full-screen ad whose close callback finishes the activity.
 */
package com.calrinia.os13.phone11;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrinia.os13.phone11.custom.SwitchButton;
import com.calrinia.os13.phone11.dialog.DialogVideo;
import com.calrinia.os13.phone11.item.ItemInt;
import com.calrinia.os13.phone11.item.ItemVideoConfig;
import com.calrinia.os13.phone11.until.Share;
import com.calrinia.os13.phone11.until.VideoConfig;
import com.kha.crop.AdFull;
import com.kha.crop.NativeView;

import java.util.ArrayList;

public class ActivityVideoSetting extends AppCompatActivity {
    private LinearLayout llAdvance, llAudio;
    private TextView tvAdvance, tvRes, tvFrame, tvOri, tvBitVideo;
    private TextView tvChang, tvSam, tvBitAudio;
    private SwitchButton switchButton;
    /**
     * Single in-memory copy of the settings; every edit changes it and updateLayout saves it.
     */
    private ItemVideoConfig itemConfig;
    private NativeView nativeView;
    private AdFull adFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        // Must come before initView, because initView ends with updateLayout, which reads and
        // saves this record.
        itemConfig = Share.getRecord(this);
        initView();
        // The activity finishes only from this ad's close callback, so back navigation depends on
        // this instance; onLoad does nothing here.
        adFull = new AdFull(this, new AdFull.AdClose() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onAdClose() {
                finish();
            }
        });
        nativeView = findViewById(R.id.nv);
    }

    private void initView() {
        tvAdvance = findViewById(R.id.tv_advance);
        tvRes = findViewById(R.id.tv_resolution);
        tvBitVideo = findViewById(R.id.tv_bitrate);
        tvFrame = findViewById(R.id.tv_frame);
        tvOri = findViewById(R.id.tv_orientation);
        tvChang = findViewById(R.id.tv_channels);
        tvSam = findViewById(R.id.tv_sample_rate);
        tvBitAudio = findViewById(R.id.tv_bitrate_audio);
        llAdvance = findViewById(R.id.ll_advance);
        llAudio = findViewById(R.id.ll_audio_more);
        switchButton = findViewById(R.id.sw_ena_audio);
        // Setting the flag before updateLayout shows or hides the audio rows and saves the change
        // in one step.
        switchButton.setOnCheckedChangeListener(
                new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                        itemConfig.setEnaAudio(isChecked);
                        updateLayout();
                    }
                });
        updateLayout();
    }

    /**
     * Handles three kinds of tap: the advanced toggle, the back icon, and any other view, which is
     * treated as a setting row and opens a picker.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_advance) {
            itemConfig.setAdvance(!itemConfig.isAdvance());
            updateLayout();
        } else if (v.getId() == R.id.im_back) {
            onBackPressed();
        } else {
            // If the id matches no case, these defaults reach the dialog: selection 0, an empty
            // title and an empty option list.
            int sel = 0;
            String titile = "";
            ArrayList<ItemInt> arr = new ArrayList<>();
            switch (v.getId()) {
                case R.id.ll_resolution:
                    sel = itemConfig.getQuality();
                    titile = getString(R.string.resolution);
                    arr = VideoConfig.arrRes(this);
                    break;
                case R.id.ll_bitrate:
                    sel = itemConfig.getBitrateVideo();
                    titile = getString(R.string.bitrate_kbps);
                    arr = VideoConfig.arrBitrateVideo();
                    break;
                case R.id.ll_frame:
                    sel = itemConfig.getFrameRate();
                    titile = getString(R.string.frame_rate_fps);
                    arr = VideoConfig.arrFrame();
                    break;
                case R.id.ll_orientation:
                    sel = itemConfig.getOrientation();
                    titile = getString(R.string.orientation);
                    arr = VideoConfig.arrOri(this);
                    break;
                case R.id.ll_channels:
                    sel = itemConfig.getChannels();
                    titile = getString(R.string.channels);
                    arr = VideoConfig.arrChannels();
                    break;
                case R.id.ll_sample_rate:
                    sel = itemConfig.getSampleRate();
                    titile = getString(R.string.sample_rate_hz);
                    arr = VideoConfig.arrSample();
                    break;
                case R.id.ll_bitrate_audio:
                    sel = itemConfig.getBitrateAudio();
                    // The video and audio bitrate rows share this title string; only the option
                    // list differs.
                    titile = getString(R.string.bitrate_kbps);
                    arr = VideoConfig.arrBitrateAudio();
                    break;
            }
            // The callback switches on the same view id as above, so a value picked from the
            // frame-rate row is written only through setFrameRate. An unmatched id changes no
            // field but still triggers updateLayout and a save.
            new DialogVideo(this, sel, titile, arr, new DialogVideo.VideoResult() {
                @Override
                public void onResultInt(int value) {
                    switch (v.getId()) {
                        case R.id.ll_resolution:
                            itemConfig.setQuality(value);
                            break;
                        case R.id.ll_bitrate:
                            itemConfig.setBitrateVideo(value);
                            break;
                        case R.id.ll_frame:
                            itemConfig.setFrameRate(value);
                            break;
                        case R.id.ll_orientation:
                            itemConfig.setOrientation(value);
                            break;
                        case R.id.ll_channels:
                            itemConfig.setChannels(value);
                            break;
                        case R.id.ll_sample_rate:
                            itemConfig.setSampleRate(value);
                            break;
                        case R.id.ll_bitrate_audio:
                            itemConfig.setBitrateAudio(value);
                            break;
                    }
                    updateLayout();
                }
            }).show();
        }
    }

    /**
     * The resolution label is refreshed in both modes. The video and audio detail labels are set
     * only in advanced mode, so while hidden they may hold old text, which is rewritten when the
     * section opens.
     */
    private void updateLayout() {
        tvRes.setText(VideoConfig.getQuality(this, itemConfig.getQuality()));
        if (!itemConfig.isAdvance()) {
            llAdvance.setVisibility(View.GONE);
            tvAdvance.setText(getString(R.string.advance));
        } else {
            llAdvance.setVisibility(View.VISIBLE);
            tvAdvance.setText(getString(R.string.simple));
            // Appending an empty string turns the int into text; a bare int passed to setText
            // would be taken by TextView as a string resource id.
            tvBitVideo.setText(itemConfig.getBitrateVideo() + "");
            tvFrame.setText(itemConfig.getFrameRate() + "");
            tvOri.setText(VideoConfig.getOri(this, itemConfig.getOrientation()));
            // The switch is set from the stored flag so it matches the record when first shown.
            if (!itemConfig.isEnaAudio()) {
                switchButton.setChecked(false);
                llAudio.setVisibility(View.GONE);
            } else {
                switchButton.setChecked(true);
                llAudio.setVisibility(View.VISIBLE);
                tvChang.setText(VideoConfig.getChannels(itemConfig.getChannels()));
                tvSam.setText("" + itemConfig.getSampleRate());
                tvBitAudio.setText("" + itemConfig.getBitrateAudio());
            }
        }
        // Saving happens on every refresh, including the first one from initView, so the record is
        // written even if nothing is changed.
        Share.putRecord(this, itemConfig);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; finishing happens in the AdFull close callback set in
        // onCreate.
        adFull.showAd();
    }

    @Override
    protected void onDestroy() {
        // The null checks skip fields that were never assigned; both objects are released before
        // super.onDestroy.
        if (adFull != null) {
            adFull.destroy();
        }
        if (nativeView != null) {
            nativeView.destroy();
        }
        super.onDestroy();
    }
}
