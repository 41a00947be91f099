package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.custom.ViewVolume;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

/**
 * Full-screen brightness view: one large slider centred, with the auto-brightness button below
 * it. The view itself is not clickable, so a tap on its empty area reaches ViewControl.
 */
public class ViewBrightBig extends RelativeLayout implements ViewVolume.ViewSeeResult {
    private ViewVolume vBright;
    private ImageView imAuto;
    private ItfControl itfControl;

    public void setItfControl(ItfControl itfControl) {
        this.itfControl = itfControl;
    }

    public ViewBrightBig(Context context) {
        super(context);
        vBright = new ViewVolume(getContext());
        // The id is needed because imAuto's BELOW rule refers to it.
        vBright.setId(700);
        vBright.setViewSeeResult(this);
        vBright.setEnableLong(false, new int[]{R.drawable.ic_brightness_mute, R.drawable.ic_brightness_0, R.drawable.ic_brightness_1, R.drawable.ic_brightness_2, R.drawable.ic_brightness});

        imAuto = new ImageView(getContext());
        imAuto.setImageResource(R.drawable.ic_auto);
        imAuto.setBackground(OtherUntil.bgIm(getResources()));
        imAuto.setContentDescription(getResources().getString(R.string.auto_brightness));
        imAuto.setOnClickListener(v -> itfControl.onAutoBrightness());
        // Starts in portrait layout until land() is called.
        port();
    }

    public void port() {
        build(Share.getWH(getContext())[0]);
    }

    public void land() {
        int[] wh = Share.getWH(getContext());
        build(Math.min(wh[0], wh[1] / 2));
    }

    /**
     * Slider sized like a ViewVolumeBig item: with base 1080, w = 43, h = 215, wView = 967. The
     * button is a square of 14.5% of the base, like the ViewMode toggles.
     */
    private void build(int base) {
        removeAllViews();
        vBright.reset();
        int w = base * 4 / 100;
        int h = w * 100 / 10 / 2;
        int wView = w * 90 / 4;
        int size = (int) (base * 14.5 / 100);
        int marSize = size / 4;

        LayoutParams lpBright = new LayoutParams(wView, h);
        lpBright.addRule(CENTER_IN_PARENT);
        addView(vBright, lpBright);

        imAuto.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams lpAuto = new LayoutParams(size, size);
        lpAuto.addRule(CENTER_HORIZONTAL);
        lpAuto.addRule(BELOW, vBright.getId());
        lpAuto.setMargins(0, w, 0, 0);
        addView(imAuto, lpAuto);
    }

    public void update(int percent) {
        vBright.setPos(percent);
    }

    @Override
    public void onPos(View view, int pos) {
        itfControl.onBrightChange(pos);
    }

    @Override
    public void onLong(View view) {

    }
}
