/*
 * Builds a row of four square buttons (rotation lock, silent, screenshot and record) and relays
 * each tap to an ItfControl callback. The three toggles keep their on/off state in the lock,
 * silent and record fields. onClick flips a field, redraws the matching child with animation and
 * reports the new value. updateMode pushes state in from outside with no animation and no
 * callbacks. port and land rebuild the same four child instances at sizes scaled from Share.getWH,
 * and resumeAnim and pauseAnim start and stop the record pulse; the silent icon is drawn by
 * ViewSli, which animates its icon swap with a Handler loop.
 */
package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

public class ViewMode extends RelativeLayout implements View.OnClickListener {

    /**
     * Current toggle states; they start false and change only through onClick or updateMode.
     */
    private boolean lock, silent, record;

    /**
     * Receiver of every tap; it must be set before the first click, since onClick calls it without
     * a null check.
     */
    private ItfControl itfControl;
    private ImLock imLock;
    private ImSilent imSilent;
    private ImageView imScreen;
    private ViewRecord imRecord;

    public void setItfControl(ItfControl itfControl) {
        this.itfControl = itfControl;
    }

    /**
     * Creates the four buttons once and registers this view as their click listener; they are not
     * attached until port or land runs.
     */
    public ViewMode(Context context) {
        super(context);

        imLock = new ImLock(getContext());
        imLock.setOnClickListener(this);

        imSilent = new ImSilent(getContext());
        imSilent.setOnClickListener(this);

        imScreen = new ImageView(getContext());
        imScreen.setBackground(OtherUntil.bgIm(getResources()));
        imScreen.setOnClickListener(this);
        imScreen.setImageResource(R.drawable.ic_screenshot);

        imRecord = new ViewRecord(getContext());
        imRecord.setOnClickListener(this);
    }

    /**
     * Lays the buttons out in one row, each size by size, placed by a left margin of marH plus i
     * times (size + hTwo). With a first Share.getWH entry of 1080, size is 156, marV 36, marH 75
     * and hTwo 100, so the buttons start at x 75, 331, 587 and 843, each padded 39 on every side.
     */
    public void port(){
        // The same child instances are re-added below, and addView throws if a child still has a
        // parent, so they must be detached first.
        removeAllViews();
        // get kich co board
        double width = Share.getWH(getContext())[0];

        int size = (int) (14.5 * width / 100);
        int marV = (int) (20.3 * width / 600);
        int marH = (int) (20.95 * width / 300);
        int hTwo = (int) (width * 84.1 / 900);


        int marSize = size / 4;
        imLock.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params1 = new LayoutParams(size, size);
        params1.setMargins(marH, marV, 0, marV);
        addView(imLock, params1);

        // Drops the silent icon's cached drawing rectangle so it is recomputed at the new size on
        // the next draw.
        imSilent.reset();
        imSilent.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params3 = new LayoutParams(size, size);
        params3.setMargins(marH + size + hTwo, marV, 0, marV);
        addView(imSilent, params3);

        imScreen.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params2 = new LayoutParams(size, size);
        params2.setMargins(marH + 2 * size + 2 * hTwo, marV, 0, marV);
        addView(imScreen, params2);

        imRecord.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params4 = new LayoutParams(size, size);
        params4.setMargins(marH + 3 * size + 3 * hTwo, marV, 0, marV);
        addView(imRecord, params4);
    }

    /**
     * Same layout as port, but scaled from the smaller of the first Share.getWH entry and half the
     * second, so the row cannot grow beyond that bound.
     */
    public void land(){
        removeAllViews();
        // get kich co board
        double width = Math.min(Share.getWH(getContext())[0], Share.getWH(getContext())[1] / 2);

        int size = (int) (14.5 * width / 100);
        int marV = (int) (20.3 * width / 600);
        int marH = (int) (20.95 * width / 300);
        int hTwo = (int) (width * 84.1 / 900);

        int marSize = size / 4;
        imLock.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params1 = new LayoutParams(size, size);
        params1.setMargins(marH, marV, 0, marV);
        addView(imLock, params1);

        imSilent.reset();
        imSilent.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params3 = new LayoutParams(size, size);
        params3.setMargins(marH + size + hTwo, marV, 0, marV);
        addView(imSilent, params3);

        imScreen.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params2 = new LayoutParams(size, size);
        params2.setMargins(marH + 2 * size + 2 * hTwo, marV, 0, marV);
        addView(imScreen, params2);

        imRecord.setPadding(marSize, marSize, marSize, marSize);
        LayoutParams params4 = new LayoutParams(size, size);
        params4.setMargins(marH + 3 * size + 3 * hTwo, marV, 0, marV);
        addView(imRecord, params4);
    }

    /**
     * Each toggle flips its own field, redraws its button with animation, then reports the new
     * value. The final branch can only be imScreen, the one remaining view registered here, and it
     * carries no state.
     */
    @Override
    public void onClick(View view) {
        if (view == imLock) {
            lock = !lock;
            imLock.setLock(lock, true);
            itfControl.onRotate(lock);
        } else if (view == imSilent) {
            silent = !silent;
            imSilent.setSilent(silent, true);
            itfControl.onSilent(silent);
        } else if (view == imRecord) {
            record = !record;
            imRecord.action(record);
            itfControl.onRecord(record);
        } else itfControl.onScreenshot();
    }

    /**
     * Restarts the record pulse only while recording; updateMode and action never start it
     * themselves.
     */
    public void resumeAnim(){
        if(record) imRecord.startAnim();
    }

    public void pauseAnim(){
        // The pulse runs on the inner dot, so that is where it is cleared.
        if(record) imRecord.imIn.clearAnimation();
    }

    /**
     * Syncs the buttons to state held elsewhere: icons change without animation and itfControl is
     * not notified, so this cannot echo a change back to its source.
     */
    public void updateMode(boolean rotate, boolean silent,  boolean record){
        this.lock = rotate;
        this.silent = silent;
        this.record = record;

        imLock.setLock(lock, false);
        imSilent.setSilent(silent, false);
        imRecord.action(record);
    }

    /**
     * Record button: a white-tinted outer icon with an inner dot that is shown, and pulsed by
     * startAnim, only while recording.
     */
    class ViewRecord extends RelativeLayout {

        private ImageView imTop, imIn;

        public ViewRecord(Context context) {
            super(context);
            imTop = new ImageView(getContext());
            imTop.setImageResource(R.drawable.ic_record_red);
            imTop.setColorFilter(Color.WHITE);
            addView(imTop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            imIn = new ImageView(getContext());
            imIn.setVisibility(GONE);
            imIn.setImageResource(R.drawable.ic_record);
            addView(imIn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            this.setBackground(OtherUntil.bgIm(getResources()));
        }

        /**
         * On true the white filter is removed so the outer icon shows its own colours, the dot
         * appears and the pressed background is set. On false all three are reverted and any
         * running pulse on the dot is stopped.
         */
        public void action(boolean b){
            if(b){
                imTop.clearColorFilter();
                imIn.setVisibility(VISIBLE);
                this.setBackgroundResource(R.drawable.bg_num_phone_press);
            }else{
                imTop.setColorFilter(Color.WHITE);
                imIn.setVisibility(GONE);
                imIn.clearAnimation();
                this.setBackground(OtherUntil.bgIm(getResources()));
            }
        }

        public void startAnim(){
            imIn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_record));
        }
    }

    /**
     * Rotation-lock button made of two stacked full-size images, a body and an arrow layer, which
     * setLock swaps together.
     */
    class ImLock extends RelativeLayout {

        private ImageView imIn, imLag;

        public ImLock(Context context) {
            super(context);

            imIn = new ImageView(getContext());
            imIn.setImageResource(R.drawable.ic_rotate_unlock);
            addView(imIn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            imLag = new ImageView(getContext());
            imLag.setImageResource(R.drawable.ic_rotate_unlock_arrow);
            addView(imLag, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            this.setBackground(OtherUntil.bgIm(getResources()));
        }

        /**
         * Both images switch between lock and unlock drawables; with anim set, only the arrow
         * layer plays the matching lock or unlock animation.
         */
        public void setLock(boolean b, boolean anim){
            if(b){
                setBackgroundResource(R.drawable.bg_num_phone_press);
                imIn.setImageResource(R.drawable.ic_rotate_lock);
                imLag.setImageResource(R.drawable.ic_rotate_lock_arrow);
                if(anim) imLag.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_lock));
            }else{
                setBackground(OtherUntil.bgIm(getResources()));
                imIn.setImageResource(R.drawable.ic_rotate_unlock);
                imLag.setImageResource(R.drawable.ic_rotate_unlock_arrow);
                if(anim) imLag.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_unlock));
            }
        }
    }

    /**
     * Silent button: a background that follows the state, plus a ViewSli that draws and animates
     * the icon.
     */
    class ImSilent extends RelativeLayout {

        private ViewSli im;

        public ImSilent(Context context) {
            super(context);

            im = new ViewSli(context);
            setBackground(OtherUntil.bgIm(getResources()));

            addView(im, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void setSilent(boolean b, boolean anim){
            if(b){
                setBackgroundResource(R.drawable.bg_num_phone_press);
            }else{
                setBackground(OtherUntil.bgIm(getResources()));
            }
            im.setSilent(silent, anim);
        }

        public void reset(){
            im.reset();
        }
    }

    /**
     * Draws the silent icon scaled to fill the view, and animates a switch by wiping the icon with
     * a transparent circle.
     */
    class ViewSli extends View {

        /**
         * radius is the current animation step and down tells whether it is growing. bm is the
         * icon the animation copies from, and bmChange is the bitmap actually drawn.
         */
        private int radius;
        private boolean silent, down;
        private Bitmap bm, bmChange;
        private Rect rect;
        /**
         * CLEAR mode makes every pixel this paint touches fully transparent.
         */
        private Paint pClear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Handler handler;

        public ViewSli(Context context) {
            super(context);
            pClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_silent);
            bmChange = BitmapFactory.decodeResource(getResources(), R.drawable.ic_silent);
            handler = new Handler();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The target rectangle is cached from the first drawn size; reset clears it so a
            // layout change is picked up.
            if(rect == null) rect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bmChange, null, rect, null);
        }

        public void reset(){
            this.rect = null;
            invalidate();
        }

        /**
         * Without anim the drawn bitmap is replaced at once and bm is left as it is. With anim the
         * runnable starts from radius 0 in the growing phase.
         */
        public void setSilent(boolean b, boolean anim){
            this.silent = b;
            if(anim){
                down = true; radius = 0;
                handler.post(runnable);
            }else{
                if(silent) bmChange = BitmapFactory.decodeResource(getResources(), R.drawable.ic_silent_on);
                else bmChange = BitmapFactory.decodeResource(getResources(), R.drawable.ic_silent);
                invalidate();
            }
        }

        // Grows a cleared circle over the icon, swaps the icon, then shrinks the circle again
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reposting first keeps the loop at one step per 10 ms; on the final step
                // removeCallbacks cancels this just-queued post, which ends the loop.
                handler.postDelayed(this, 10);
                if(down){
                    radius += 8;
                    // The turn point is the bitmap width times sqrt(2)/2. For a 96-pixel icon that
                    // is about 67.9, reached on the ninth tick at radius 72; bm is then swapped to
                    // the new icon, and nine shrinking ticks bring radius back to 0.
                    if(radius >= bm.getWidth() * Math.sqrt(2) / 2){
                        down = false;
                        if(silent) bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_silent_on);
                        else bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_silent);
                    }
                }else{
                    radius -= 8;
                    if(radius <= 0) handler.removeCallbacks(this);
                }

                // Each tick rebuilds bmChange from a fresh copy of bm so earlier holes never
                // accumulate. The circle has a fixed radius of 9 * width / 12 (72 for a 96-pixel
                // icon), and its centre slides in from the top-right corner by radius along each
                // axis. At radius 0 no circle is drawn, so the new icon shows whole.
                bmChange = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                Canvas canvas = new Canvas(bmChange);
                canvas.drawBitmap(bm, 0, 0, null);
                if(radius > 0) canvas.drawCircle(bm.getWidth() - radius, radius, 9 * bm.getWidth() / 12, pClear);
                invalidate();
            }
        };
    }
}
