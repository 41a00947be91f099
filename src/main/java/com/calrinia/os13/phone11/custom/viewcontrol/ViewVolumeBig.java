/*
 * Lays out six ViewVolume sliders, one per audio stream, and turns each slider move into a volume
 * change on the matching AudioManager stream through ItfControl. setItfControl must supply the
 * ItfControl before the first move. The constructor calls port(), so a portrait layout exists at
 * once, and land() rebuilds it as two columns. Both layouts hang the sliders off a spacer view
 * with id 650 through RelativeLayout rules, and updateAll pushes outside levels into the sliders.
 */
package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.custom.ViewVolume;
import com.calrinia.os13.phone11.until.Share;

public class ViewVolumeBig extends RelativeLayout implements ViewVolume.ViewSeeResult {
    //0 call 1 sys 2 ring 3 music 4 alarm 5 noty
    private ViewVolume vCall, vSystem, vRing, vAlarm, vMusic, vNotifications;

    private ItfControl itfControl;

    public void setItfControl(ItfControl itfControl) {
        this.itfControl = itfControl;
    }

    public ViewVolumeBig(Context context) {
        super(context);
        // These ids must differ from each other and from the spacer's 650, because the ABOVE,
        // BELOW, START_OF and END_OF rules find siblings by id.
        vCall = initV(651, getResources().getString(R.string.v_call));
        vSystem = initV(652, getResources().getString(R.string.v_system));
        vRing = initV(653, getResources().getString(R.string.v_ring));
        vMusic = initV(654, getResources().getString(R.string.v_music));
        vAlarm = initV(655, getResources().getString(R.string.v_alarms));
        vNotifications = initV(656, getResources().getString(R.string.v_notifications));
        port();
    }

    public void port() {
        removeAllViews();
        vCall.reset();
        vSystem.reset();
        vRing.reset();
        vMusic.reset();
        vAlarm.reset();
        vNotifications.reset();
        // Integer maths from the first Share.getWH value: for 1080, w = 43, h = 43 * 100 / 10 / 2
        // = 215 (five times w) and wView = 43 * 90 / 4 = 967.
        int w = Share.getWH(getContext())[0] * 4 / 100;// 左右边距
        int h = w * 100 / 10 / 2;// item高
        int wView = w * 90/4;

        View space = new View(getContext());
        space.setId(650);
        // A full-width strip w high, centred vertically, splits the stack into an upper and a
        // lower half.
        LayoutParams lpSpace = new LayoutParams(LayoutParams.MATCH_PARENT, w);
        lpSpace.addRule(CENTER_VERTICAL);
        addView(space, lpSpace);

        LayoutParams lpRing = new LayoutParams(wView, h);
        lpRing.addRule(CENTER_HORIZONTAL);
        // Ring, system and call form a chain growing upward from the spacer, each ABOVE the one
        // before, with a gap of w on top.
        lpRing.addRule(ABOVE, space.getId());
        lpRing.setMargins(0,w,0,0);
        addView(vRing, lpRing);

        LayoutParams lpSys = new LayoutParams(wView, h);
        lpSys.addRule(CENTER_HORIZONTAL);
        lpSys.addRule(ABOVE, vRing.getId());
        lpSys.setMargins(0,w,0,0);
        addView(vSystem, lpSys);

        LayoutParams lpCall = new LayoutParams(wView, h);
        lpCall.addRule(CENTER_HORIZONTAL);
        lpCall.addRule(ABOVE, vSystem.getId());
        lpCall.setMargins(0,w,0,0);
        addView(vCall, lpCall);


        LayoutParams lpMusic = new LayoutParams(wView, h);
        lpMusic.addRule(CENTER_HORIZONTAL);
        // Music, alarm and notifications grow downward from the spacer in the same way, each with
        // a gap of w below.
        lpMusic.addRule(BELOW, space.getId());
        lpMusic.setMargins(0,0,0,w);
        addView(vMusic, lpMusic);

        LayoutParams lpAlarm = new LayoutParams(wView, h);
        lpAlarm.addRule(CENTER_HORIZONTAL);
        lpAlarm.addRule(BELOW, vMusic.getId());
        lpAlarm.setMargins(0,0,0,w);
        addView(vAlarm, lpAlarm);

        LayoutParams lpN = new LayoutParams(wView, h);
        lpN.addRule(CENTER_HORIZONTAL);
        lpN.addRule(BELOW, vAlarm.getId());
        lpN.setMargins(0,0,0,w);
        addView(vNotifications, lpN);
    }

    public void land() {
        removeAllViews();
        int w = Share.getWH(getContext())[0];
        int h = Share.getWH(getContext())[1];
        // Same ratios, but taken from the smaller of the width and half the height: for 2340 by
        // 1080 the base is 540, so w = 21, h = 105 and wView = 472.
        w = Math.min(w, h / 2) * 4 / 100;// 左右边距
        h = w * 100 / 10 / 2;// item高
        int wView = w * 90/4;
        vCall.reset();
        vSystem.reset();
        vRing.reset();
        vMusic.reset();
        vAlarm.reset();
        vNotifications.reset();
        View space = new View(getContext());
        space.setId(650);
        // Here the spacer is a vertical strip w wide in the horizontal centre, splitting the
        // sliders into a left and a right column.
        LayoutParams lpSpace = new LayoutParams(w, LayoutParams.MATCH_PARENT);
        lpSpace.addRule(CENTER_HORIZONTAL);
        addView(space, lpSpace);



        LayoutParams lpSys = new LayoutParams(wView, h);
        lpSys.addRule(CENTER_VERTICAL);
        lpSys.addRule(START_OF, space.getId());
        lpSys.setMargins(0,w,0,w);
        // System is centred vertically in the left column, with ring directly above and call
        // directly below; its margins of w set the gaps between the three.
        addView(vSystem, lpSys);

        LayoutParams lpRing = new LayoutParams(wView, h);
        lpRing.addRule(ABOVE,vSystem.getId());
        lpRing.addRule(START_OF, space.getId());
        addView(vRing, lpRing);

        LayoutParams lpCall = new LayoutParams(wView, h);
        lpCall.addRule(BELOW,vSystem.getId());
        lpCall.addRule(START_OF, space.getId());
        addView(vCall, lpCall);





        LayoutParams lpAlarm = new LayoutParams(wView, h);
        lpAlarm.addRule(CENTER_VERTICAL);
        lpAlarm.addRule(END_OF, space.getId());
        lpAlarm.setMargins(0,w,0,w);
        // The right column mirrors the left around alarm, with music above and notifications
        // below.
        addView(vAlarm, lpAlarm);

        LayoutParams lpMusic = new LayoutParams(wView, h);
        lpMusic.addRule(ABOVE,vAlarm.getId());
        lpMusic.addRule(END_OF, space.getId());
        addView(vMusic, lpMusic);

        LayoutParams lpN = new LayoutParams(wView, h);
        lpN.addRule(BELOW,vAlarm.getId());
        lpN.addRule(END_OF, space.getId());
        addView(vNotifications, lpN);
    }

    /**
     * Arguments come in call, system, ring, music, alarm, notifications order, which differs from
     * the order the sliders are set in.
     */
    public void updateAll(int c,int s,int r,int m,int a,int n){
        vCall.setPos(c);
        vSystem.setPos(s);
        vAlarm.setPos(a);
        vMusic.setPos(m);
        vRing.setPos(r);
        vNotifications.setPos(n);
    }

    private ViewVolume initV(int id, String n) {
        ViewVolume viewVolume = new ViewVolume(getContext());
        viewVolume.setId(id);
        viewVolume.setViewSeeResult(this);
        viewVolume.setEnableLong(false, new int[]{R.drawable.ic_volume_mute, R.drawable.ic_volume_0, R.drawable.ic_volume_1, R.drawable.ic_volume_2, R.drawable.ic_volume});
        viewVolume.setText(n);
        return viewVolume;
    }

    @Override
    public void onLong(View v) {

    }

    @Override
    public void onPos(View v, int p) {
        if (v == vCall) {
            itfControl.onVolumeChange(p, AudioManager.STREAM_VOICE_CALL);
        } else if (v == vSystem) {
            itfControl.onVolumeChange(p, AudioManager.STREAM_SYSTEM);
        } else if (v == vRing) {
            itfControl.onVolumeChange(p, AudioManager.STREAM_RING);
        } else if (v == vMusic) {
            itfControl.onVolumeChange(p, AudioManager.STREAM_MUSIC);
        } else if (v == vAlarm) {
            itfControl.onVolumeChange(p, AudioManager.STREAM_ALARM);
        } else  {
            itfControl.onVolumeChange(p, AudioManager.STREAM_NOTIFICATION);
        }
    }
}
