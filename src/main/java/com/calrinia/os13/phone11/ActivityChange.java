/*
 * Edits position, size, transparency and colour settings, persisting each through Share and
 * announcing it with its own broadcast. Radio buttons set the location, two SeebarMy bars report
 * size and alpha through onChange, and the ColorPicker streams colours live but stores only the
 * final one. While in the foreground the screen broadcasts "action_move" with true, and it sends
 * false when paused. Back shows an ad whose close finishes the activity.
 */
package com.calrinia.os13.phone11;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.calrinia.os13.phone11.custom.color.ColorPicker;
import com.calrinia.os13.phone11.custom.color.SeebarMy;
import com.calrinia.os13.phone11.until.Share;
import com.kha.crop.AdFull;

public class ActivityChange extends AppCompatActivity implements SeebarMy.SeeBarResult {
    private SeebarMy sbAlpha;
    private AdFull adFull;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        initView();
        adFull = new AdFull(this, new AdFull.AdClose() {
            @Override
            public void onLoad() {

            }

            @Override
            public void onAdClose() {
                finish();
            }
        });
    }

    private void initView() {
        RadioButton rb_left = findViewById(R.id.rb_left);
        RadioButton rb_right = findViewById(R.id.rb_right);
        RadioButton rb_bt = findViewById(R.id.rb_bt);
        // stored location: 0 = bottom, 1 = left, 2 = right
        int loc = Share.getLoc(this);
        // The buttons are checked before the listener is attached, so restoring the saved state
        // neither saves nor broadcasts.
        rb_left.setChecked(loc == 1);
        rb_right.setChecked(loc == 2);
        rb_bt.setChecked(loc == 0);

        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Stores the code for the checked button. action_pos is broadcast even when the id
                // matches no case.
                switch (i){
                    case R.id.rb_left:
                        Share.putLoc(ActivityChange.this, 1);
                        break;
                    case R.id.rb_right:
                        Share.putLoc(ActivityChange.this, 2);
                        break;
                    case R.id.rb_bt:
                        Share.putLoc(ActivityChange.this, 0);
                        break;
                }
                sendBroadcast(new Intent("action_pos"));
            }
        });

        SeebarMy sb_size = findViewById(R.id.sb_size);
        sb_size.setPos(Share.getSize(this));
        sb_size.setSeeBarResult(this);

        sbAlpha = findViewById(R.id.sb_alpha);
        // The alpha bar receives the saved colour before its position. The picker later updates it
        // through setColorAlpha.
        sbAlpha.setColor(Share.getColor(this), true);
        sbAlpha.setPos(Share.getAlpha(this));
        sbAlpha.setSeeBarResult(this);

        ColorPicker colorPicker = findViewById(R.id.color_picker);
        colorPicker.setColorPickerListener(new ColorPicker.ColorPickerListener() {
            @Override
            public void onColorValueChanged(int newColor) {
                sbAlpha.setColorAlpha(newColor);
                Intent intent = new Intent("action_color");
                intent.putExtra("color", newColor);
                sendBroadcast(intent);
            }

            @Override
            public void onFinishedColorPicking(int finalColor) {
                Share.putColor(ActivityChange.this, finalColor);
            }

            @Override
            public void onBeganColorPicking() {

            }
        });
    }

    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent("action_move");
        intent.putExtra("move", false);
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent("action_move");
        intent.putExtra("move", true);
        sendBroadcast(intent);
    }

    @Override
    public void onChange(View view, int pos) {
        if (view.getId() == R.id.sb_size){
            Share.putSize(this, pos);
            sendBroadcast(new Intent("action_size"));
        } else {
            Share.putAlpha(this, pos);
            sendBroadcast(new Intent("action_color"));
        }
    }

    @Override
    public void onBackPressed() {
        adFull.showAd();
    }

    @Override
    protected void onDestroy() {
        adFull.destroy();
        super.onDestroy();
    }
}
