/*
 * Builds a horizontal bar holding two ViewVolume sliders, one for brightness and one for volume,
 * and passes their events on to outside listeners. port() or land() must be called to lay the bar
 * out. Each one clears the children, resets both sliders and adds them back, sized from
 * Share.getWH. Slider moves go to the ItfControl and long presses go to the ViewSeeResult.
 * setItfControl supplies both and must be called before the sliders report anything.
 */
package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.custom.ViewVolume;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

public class ViewSeerbak extends LinearLayout implements ViewVolume.ViewSeeResult{
    private ViewVolume vBri, vVol;
    private ItfControl itfControl;
    private ViewSeeResult viewSeeResult;
    public void setItfControl(ItfControl itfControl, ViewSeeResult viewSeeResult) {
        this.itfControl = itfControl;
        this.viewSeeResult = viewSeeResult;
    }

    public ViewSeerbak(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        vBri = new ViewVolume(getContext());
        vBri.setId(80);
        // Both sliders report back to this bar, which tells them apart by reference in onLong and
        // onPos.
        vBri.setViewSeeResult(this);
        vBri.setEnableLong(true, new int[]{R.drawable.ic_brightness_mute, R.drawable.ic_brightness_0, R.drawable.ic_brightness_1, R.drawable.ic_brightness_2, R.drawable.ic_brightness});
        vVol = new ViewVolume(getContext());
        vVol.setId(81);
        vVol.setViewSeeResult(this);
        vVol.setEnableLong(true, new int[]{R.drawable.ic_volume_mute, R.drawable.ic_volume_0, R.drawable.ic_volume_1, R.drawable.ic_volume_2, R.drawable.ic_volume});
    }
    public void port() {
        removeAllViews();
        int w = Share.getWH(getContext())[0];
        // Sizes come from the first value of Share.getWH: for 1080, h = 156 and s = 446 after
        // truncation.
        int h = (int) (w * 14.5 / 100);
        int s = (int) (w * 165.3/400);
        vBri.reset();
        vVol.reset();
        setBackground(OtherUntil.bgViewGroup(Color.parseColor("#289A9A9A"), w, true));
        // The three weight-1 spacers split the leftover width equally, so the two fixed-size
        // sliders sit evenly spaced.
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(vBri, new LinearLayout.LayoutParams(s, h));
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(vVol, new LinearLayout.LayoutParams(s, h));
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }



    public void land() {
        removeAllViews();
        int w = Share.getWH(getContext())[0];
        int h = Share.getWH(getContext())[1];
        // Caps the base size at half the second value, so for 2340 by 1080, ww = 540, which gives
        // wh = 78 and ws = 223.
        int ww = Math.min(w, h/2);
        int wh = (int) (ww * 14.5 / 100);
        int ws = (int) (ww * 165.3/400);
        vBri.reset();
        vVol.reset();
        setBackground(OtherUntil.bgViewGroup(Color.parseColor("#289A9A9A"), ww, true));
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(vBri, new LinearLayout.LayoutParams(ws, wh));
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(vVol, new LinearLayout.LayoutParams(ws, wh));
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
    public void updateBright(int i) {
        vBri.setPos(i);
    }
    public void updateVolume(int i) {
        vVol.setPos(i);
    }

    @Override
    public void onLong(View view) {
        // Reports true only for the volume slider; any other view counts as brightness.
        viewSeeResult.onLong(view == vVol);
    }

    @Override
    public void onPos(View view, int pos) {
        if (view == vVol) {
            // The volume slider always drives the music stream; every other sender is treated as
            // the brightness slider.
            itfControl.onVolumeChange(pos,AudioManager.STREAM_MUSIC);
        }else {
            itfControl.onBrightChange(pos);
        }
    }
    public interface ViewSeeResult {
        void onLong(boolean isVolume);
    }
}
