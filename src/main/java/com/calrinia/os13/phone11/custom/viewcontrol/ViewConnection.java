package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

/**
 * Rounded box with the airplane, mobile data, wifi and bluetooth toggles, followed by a small
 * auto-sync indicator. Taps only report to itfControl; the shown states come from the update
 * methods.
 */
public class ViewConnection extends LinearLayout implements View.OnClickListener {
    private ImageView imAir, imData, imWifi, imBlue, imSync;
    private ItfControl itfControl;

    public void setItfControl(ItfControl itfControl) {
        this.itfControl = itfControl;
    }

    public ViewConnection(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imAir = initImage(R.drawable.ic_air);
        imData = initImage(R.drawable.ic_data);
        imWifi = initImage(R.drawable.ic_wifi);
        imBlue = initImage(R.drawable.ic_blue);

        // Sync has no action in ItfControl, so the indicator is not clickable.
        imSync = new ImageView(getContext());
        imSync.setImageResource(R.drawable.ic_sync);
        imSync.setAlpha(0.3f);
    }

    public void port() {
        build(Share.getWH(getContext())[0]);
    }

    public void land() {
        int[] wh = Share.getWH(getContext());
        build(Math.min(wh[0], wh[1] / 2));
    }

    /**
     * width is the base width. The buttons are squares of 14.5% of it (156 for 1080), which fit
     * the box height ViewControl gives (63.8 / 300 of the base, 229 for 1080).
     */
    private void build(int width) {
        removeAllViews();
        int size = (int) (width * 14.5 / 100);
        int marSize = size / 4;
        setBackground(OtherUntil.bgViewGroup(Color.parseColor("#289A9A9A"), width, true));
        // Weight-1 spacers before every item and after the last share the leftover width equally.
        for (ImageView im : new ImageView[]{imAir, imData, imWifi, imBlue}) {
            im.setPadding(marSize, marSize, marSize, marSize);
            addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            addView(im, new LinearLayout.LayoutParams(size, size));
        }
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(imSync, new LinearLayout.LayoutParams(size / 2, size / 2));
        addView(new View(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private ImageView initImage(int src) {
        ImageView im = new ImageView(getContext());
        im.setImageResource(src);
        im.setBackground(OtherUntil.bgIm(getResources()));
        im.setOnClickListener(this);
        return im;
    }

    private void setOn(ImageView im, boolean on) {
        if (on) {
            im.setBackgroundResource(R.drawable.bg_num_phone_press);
        } else {
            im.setBackground(OtherUntil.bgIm(getResources()));
        }
    }

    public void updateAir(boolean on) {
        setOn(imAir, on);
    }

    public void updateData(boolean on) {
        setOn(imData, on);
    }

    public void updateWifi(boolean on) {
        setOn(imWifi, on);
    }

    public void updateBlue(boolean on) {
        setOn(imBlue, on);
    }

    public void updateSync(boolean on) {
        imSync.setAlpha(on ? 1f : 0.3f);
    }

    @Override
    public void onClick(View view) {
        // Only the four buttons register this listener, so anything else is bluetooth.
        if (view == imAir) {
            itfControl.onAirClick();
        } else if (view == imData) {
            itfControl.onDataClick();
        } else if (view == imWifi) {
            itfControl.onWifiClick();
        } else {
            itfControl.onBlueClick();
        }
    }
}
