/*
 * Builds a full-screen control panel with three layers: a tinted or image background (ViewBg), a
 * bottom-aligned container llB holding the connection, slider, mode, music and bottom-row
 * sections, and three full-screen detail panels for brightness, volume and timeout that start
 * hidden. port() and land() rebuild llB's children with sizes derived from the screen width, and
 * each runs only when the orientation flag actually changes. onMove slides llB up by a drag
 * distance and fades the background in step. setItfControl must run before any tap or long press,
 * because those handlers call serviceM.
 */
package com.calrinia.os13.phone11.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewArrBottom;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewBrightBig;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewConnection;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewMode;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewMusic;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewSeerbak;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewTimeOutBig;
import com.calrinia.os13.phone11.custom.viewcontrol.ViewVolumeBig;
import com.calrinia.os13.phone11.service.ServiceM;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

public class ViewControl extends RelativeLayout implements View.OnClickListener, ViewSeerbak.ViewSeeResult, ViewArrBottom.ViewBottomResult {
    /**
     * Starts false so the port() call in init does its work; after that it stops port() and land()
     * from re-running for the orientation already shown.
     */
    private boolean  portrait= false;
    private int mar;
    private RelativeLayout llB;
    private ViewBg vBg;

    private View vTop;


    private ViewConnection viewConnection;
    private ViewMode viewMode;

    private ViewSeerbak viewSeerbak;

    private ViewBrightBig viewBrightBig;
    private ViewVolumeBig viewVolumeBig;
    private ViewTimeOutBig viewTimeOutBig;
    private ViewMusic viewMusic;
    private ViewArrBottom viewArrBottom;

    /**
     * x is the last drag offset given to onMove; w and h size the sections, mar is their spacing,
     * and wi is the base width they all come from.
     */
    private int x, h, w, wi;
    private ServiceM serviceM;
    /**
     * The detail panel currently shown in place of llB, or null before onLong or onTimeScreenShow
     * has run.
     */
    private View vShow;

    public ViewControl(Context context) {
        super(context);
        init();
    }



    /**
     * Hands the shared callback to each section. The slider and bottom-row sections also get this
     * view, which is how the overridden onLong and onTimeScreenShow get called.
     */
    public void setItfControl(ItfControl itfControl, ServiceM serviceM) {
        this.serviceM = serviceM;
        viewConnection.setItfControl(itfControl);
        viewSeerbak.setItfControl(itfControl, this);
        viewBrightBig.setItfControl(itfControl);
        viewVolumeBig.setItfControl(itfControl);
        viewMode.setItfControl(itfControl);
        viewArrBottom.setItfControl(itfControl, this);
        viewMusic.setItfControl(itfControl);
    }

    private void init() {
        vBg = new ViewBg(getContext());
        // Translucent black behind the bitmap, still visible when updateBg clears the bitmap.
        vBg.setBackgroundColor(Color.parseColor("#70000000"));
        // Runs before the other children exist, which is fine because updateBg touches only vBg.
        updateBg();

        vTop = new View(getContext());
        // Fixed ids 150 to 158 let RelativeLayout rules such as BELOW, START_OF and END_OF refer
        // to these views, so they must stay unique inside llB.
        vTop.setId(150);
        vTop.setBackgroundResource(R.drawable.bg_top);


        viewConnection = new ViewConnection(getContext());
        viewConnection.setId(151);


        viewSeerbak = new ViewSeerbak(getContext());
        viewSeerbak.setId(152);

        viewMode = new ViewMode(getContext());
        viewMode.setId(153);

        viewMusic = new ViewMusic(getContext());
        viewMusic.setId(154);


        viewArrBottom = new ViewArrBottom(getContext());
        viewArrBottom.setId(155);

        llB = new RelativeLayout(getContext());

        // Add order sets draw order: the background first, then llB, then the three detail panels
        // on top of it.
        addView(vBg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams paramsRl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom so onMove's translation slides it up from below the bottom edge.
        paramsRl.addRule(ALIGN_PARENT_BOTTOM);
        addView(llB, paramsRl);
        viewBrightBig = new ViewBrightBig(getContext());
        viewBrightBig.setVisibility(GONE);
        addView(viewBrightBig, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        viewVolumeBig = new ViewVolumeBig(getContext());
        viewVolumeBig.setVisibility(GONE);
        addView(viewVolumeBig, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        viewTimeOutBig = new ViewTimeOutBig(getContext());
        viewTimeOutBig.setVisibility(GONE);
        addView(viewTimeOutBig, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Always does the full portrait layout at startup, because portrait is still false.
        port();
        // A tap that no child consumes reaches onClick, which covers the empty area around llB.
        setOnClickListener(this);
    }


    public void port(){
        if(!portrait){
            viewConnection.port();
            viewSeerbak.port();
            viewMusic.port();
            viewMode.port();

            // For a width of 1080, w = 1080*92.8/100 = 1002, h = 1080*63.8/300 = 229 and mar =
            // 1080*20.3/600 = 36 after truncation.
            wi = Share.getWH(getContext())[0];
            w = (int) (wi * 92.8/ 100);
            h = (int) (wi * 63.8/ 300);
            mar = (int) (wi * 20.3/ 600);

            llB.setBackground(OtherUntil.bgViewGroup(Color.parseColor("#9B000000"), w, false));

            portrait = true;
            // Children are removed before they are re-added with new params, since a view can have
            // only one parent and rules from the other orientation would otherwise stay.
            llB.removeAllViews();
            vBg.changScreen(true);

            LayoutParams paramsTop = new LayoutParams(wi * 10 / 100, wi * 2 / 100);
            paramsTop.addRule(CENTER_HORIZONTAL);
            paramsTop.setMargins(0, wi * 3 / 100, 0, wi * 3 / 100);
            llB.addView(vTop, paramsTop);

            LayoutParams params6 = new LayoutParams(w, h);
            params6.addRule(CENTER_HORIZONTAL);
            params6.setMargins(0, 0, 0, mar);
            // Portrait stacks the sections in one centred column, each placed BELOW the previous
            // one by id.
            params6.addRule(BELOW, vTop.getId());
            llB.addView(viewConnection, params6);

            LayoutParams params5 = new LayoutParams(w, h);
            params5.addRule(CENTER_HORIZONTAL);
            params5.addRule(BELOW, viewConnection.getId());
            llB.addView(viewSeerbak, params5);

            LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params4.addRule(BELOW, viewSeerbak.getId());
            llB.addView(viewMode, params4);

            LayoutParams params10 = new LayoutParams(w, h);
            params10.addRule(CENTER_HORIZONTAL);
            params10.addRule(BELOW, viewMode.getId());
            params10.setMargins(0,0,0, mar);
            llB.addView(viewMusic, params10);


            // The bottom row rearranges itself for the orientation before it is re-added.
            viewArrBottom.updateLayout(true);
            LayoutParams paramsB = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsB.addRule(BELOW, viewMusic.getId());
            llB.addView(viewArrBottom, paramsB);



            // The detail panels are children of this view, not llB, so they are only told the
            // orientation and are not re-added.
            viewBrightBig.port();
            viewVolumeBig.port();
        }
    }
    public void land(){
        if(portrait){
            viewConnection.land();
            viewSeerbak.land();
            viewMusic.land();
            viewMode.land();

            int[] wh = Share.getWH(getContext());
            // The base is the smaller of the first dimension and half the second, so two columns
            // fit; with wh = {1080, 2280} this gives min(1080, 1140) = 1080.
            wi = Math.min(wh[0], wh[1]/2);
            w = (int) (wi * 92.8/ 100);
            h = (int) (wi * 63.8/ 300);
            mar = (int) (wi * 20.3/ 600);

            llB.setBackground(OtherUntil.bgViewGroup(Color.parseColor("#9B000000"), w, false));

            portrait = false;
            llB.removeAllViews();
            vBg.changScreen(false);

            LayoutParams paramsTop = new LayoutParams(wi * 10 / 100, wi * 2 / 100);
            paramsTop.addRule(CENTER_HORIZONTAL);
            paramsTop.setMargins(0, wi * 3 / 100, 0, wi * 3 / 100);
            llB.addView(vTop, paramsTop);

            // centered spacer splitting the left and right columns
            View imCen = new View(getContext());
            imCen.setId(158);
            LayoutParams params1 = new LayoutParams(mar, mar);
            params1.addRule(CENTER_HORIZONTAL);
            llB.addView(imCen, params1);


            LayoutParams params11 = new LayoutParams(w, h);
            // Left column: connection, slider and music each end at the centred spacer's start
            // edge.
            params11.addRule(START_OF, imCen.getId());
            params11.setMargins(0, 0, 0, mar);
            params11.addRule(BELOW, vTop.getId());
            llB.addView(viewConnection, params11);

            LayoutParams params2 = new LayoutParams(w, h);
            params2.addRule(START_OF, imCen.getId());
            params2.addRule(BELOW, viewConnection.getId());
            llB.addView(viewSeerbak, params2);

            LayoutParams params8 = new LayoutParams(w, h);
            params8.addRule(START_OF, imCen.getId());
            params8.setMargins(0, mar, 0, mar);
            params8.addRule(BELOW, viewSeerbak.getId());
            llB.addView(viewMusic, params8);

            LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Right column: the mode section and the bottom row sit END_OF the connection section
            // and below the handle, so they lie beside the left column rather than under it.
            params4.addRule(END_OF, viewConnection.getId());
            params4.addRule(BELOW, vTop.getId());
            llB.addView(viewMode, params4);


            viewArrBottom.updateLayout(false);
            LayoutParams paramsB = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsB.addRule(BELOW, viewMode.getId());
            paramsB.addRule(END_OF, viewConnection.getId());
            llB.addView(viewArrBottom, paramsB);

            viewBrightBig.land();
            viewVolumeBig.land();
        }




    }


    /**
     * x = 0 leaves llB pushed down by its full height, and x equal to the height shows it fully.
     * Alpha is x/height clamped to 0..1; with height 800 and x 400, the translation is 400 and the
     * alpha 0.5. The mode section animates only at alpha 1.
     */
    public void onMove(int x) {
        this.x = x;
        llB.setTranslationY(llB.getHeight() - x);
        float alp = (float) x / (float) llB.getHeight();
        if (alp < 0) {
            alp = 0;
        } else if (alp > 1) {
            alp = 1;
        }
        vBg.setAlpha(alp);
        if (alp == 1) {
            viewMode.resumeAnim();
        } else {
            viewMode.pauseAnim();
        }

    }

    public int getXMove() {
        return x;
    }

    /**
     * An int overload, separate from View.setX(float); it only stores the offset and moves
     * nothing, unlike onMove.
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * The full drag range is llB's laid-out height, which is 0 before the first layout.
     */
    public int getMaxX() {
        return llB.getHeight();
    }


    /**
     * Setting 0 clears the bitmap, leaving only the tint; settings 1 and 2 use a bundled image;
     * any other value blurs the wallpaper on a worker thread.
     */
    public void updateBg() {
        switch (Share.getBackground(getContext())) {
            case 0:
                vBg.setB(null);
                break;

            case 1:
            case 2:
                vBg.setB(BitmapFactory.decodeResource(getResources(), R.drawable.im_bg));
                break;


            default:
                // The Handler binds to the calling thread's looper, so setB runs back on that
                // thread with the Bitmap passed in message.obj.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        vBg.setB((Bitmap) message.obj);
                        return true;
                    }
                });
                new Thread(() -> {
                    Message message = new Message();
                    // The wallpaper read and the blur both run off the calling thread, so the old
                    // background stays until the message arrives.
                    message.obj = OtherUntil.blur(getContext(), OtherUntil.getWallpaperBitmap(getContext()), 25);
                    message.what = 1;
                    handler.sendMessage(message);
                }).start();
                break;
        }
    }


    public ViewConnection getViewConnection() {
        return viewConnection;
    }

    public ViewSeerbak getViewSeerbak() {
        return viewSeerbak;
    }

    public ViewMusic getViewMusic() {
        return viewMusic;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public ViewArrBottom getViewArrBottom() {
        return viewArrBottom;
    }


    @Override
    public void onClick(View view) {
        if (llB.getVisibility() != VISIBLE) {
            llB.setVisibility(VISIBLE);
            llB.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            if (vShow != null) {
                vShow.setVisibility(GONE);
                vShow.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
                if (vShow == viewBrightBig) {
                    viewSeerbak.updateBright(serviceM.getBright());
                } else if (vShow == viewVolumeBig) {
                    viewSeerbak.updateVolume(serviceM.getVolume(AudioManager.STREAM_MUSIC));
                }
            }
        } else {
            serviceM.onEnd(false);
        }
    }

    public void onScreenOff() {
        // Restores llB without animation. In this class llB is hidden only by onLong and
        // onTimeScreenShow, which both set vShow first.
        if (llB.getVisibility() != VISIBLE) {
            vShow.setVisibility(GONE);
            llB.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onLong(boolean isVolume) {
        // false selects brightness; true fills the volume panel with six streams read from
        // serviceM.
        if (!isVolume) {
            viewBrightBig.update(serviceM.getBright());
            vShow = viewBrightBig;
        } else {
            viewVolumeBig.updateAll(serviceM.getVolume(AudioManager.STREAM_VOICE_CALL), serviceM.getVolume(AudioManager.STREAM_SYSTEM),
                    serviceM.getVolume(AudioManager.STREAM_RING), serviceM.getVolume(AudioManager.STREAM_MUSIC),
                    serviceM.getVolume(AudioManager.STREAM_ALARM), serviceM.getVolume(AudioManager.STREAM_NOTIFICATION));
            vShow = viewVolumeBig;
        }
        // Cross-fade swap: the panel fades in while llB fades out, and onClick reverses it.
        vShow.setVisibility(VISIBLE);
        llB.setVisibility(GONE);
        vShow.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        llB.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
    }

    @Override
    public void onTimeScreenShow() {
        // Same swap as onLong, for the screen-timeout panel.
        viewTimeOutBig.update();
        vShow = viewTimeOutBig;
        vShow.setVisibility(VISIBLE);
        llB.setVisibility(GONE);
        vShow.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        llB.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
    }


}
