/*
 * A horizontal pill-shaped slider holding a value from 0 to 100. On first layout it builds the
 * capsule outline, fills a bitmap of that shape in the fill color, and places an icon square in
 * the left cap; onDraw paints the outline as the track and copies slices of the bitmap so the
 * filled part ends in a rounded cap. Touches move the value relative to where the finger went
 * down, report each step through ViewSeeResult.onPos and store it only on release. Holding for 800
 * ms without moving more than 50 px fires onLong instead, after which the gesture changes nothing.
 */
package com.calrinia.os13.phone11.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.calrinia.os13.phone11.R;

public class ViewVolume extends View {
    private int xStart;
    private Path pathBg;
    private Bitmap bm, bmIcon;
    private Paint pPos, pBg;
    private Rect rT, rB, rCT, rIcon;
    /**
     * Committed value from 0 to 100; -1 means none was set yet, so onLayout does not apply it.
     */
    private int pos = -1;
    private ViewSeeResult viewSeeResult;
    private Rect rText;
    private Paint pText;
    private String text;
    private int[] icon;
    private Handler handler;
    /**
     * isLong marks that the long-press runnable already ran in the current gesture, which stops
     * later moves and the release from changing the value.
     */
    private boolean isEnableLong, isLong;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isLong = true;
            if(viewSeeResult != null) viewSeeResult.onLong(ViewVolume.this);
        }
    };

    public ViewVolume(Context context) {
        super(context);
        rText = new Rect();
        pText = new Paint(Paint.ANTI_ALIAS_FLAG);
        pText.setTextSize(getResources().getDimension(R.dimen.btn_textsize));
        pText.setColor(Color.parseColor("#E8040404"));

        pBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        pBg.setStyle(Paint.Style.FILL);
        pBg.setColor(Color.parseColor("#2F000000"));

        pPos = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPos.setStyle(Paint.Style.FILL);
        pPos.setColor(Color.WHITE);

        rT = new Rect();
        rB = new Rect();
        rCT = new Rect();

        handler = new Handler();
        isEnableLong = true;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setViewSeeResult(ViewSeeResult viewSeeResult) {
        this.viewSeeResult = viewSeeResult;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shape is built only once, after the size is known; reset() clears it so the next
        // layout rebuilds it for a new size.
        if(pathBg == null){
            pathBg = new Path();
            // Both ends are half circles whose radius is half the height.
            int radius = getHeight() / 2;
            pathBg.moveTo(radius, 0);
            pathBg.lineTo(getWidth() - radius, 0);
            pathBg.arcTo(new RectF(getWidth() - radius * 2, 0, getWidth(), getHeight()), -90,180);
            pathBg.lineTo(radius, getHeight());
            pathBg.arcTo(new RectF(0, 0, radius * 2, getHeight()), -90,-180);
            initBm();
            rIcon = new Rect();
            // Example: height 80 gives radius 40 and an icon square from 20 to 60 on both axes,
            // centered in the left cap.
            rIcon.set(radius/2, radius/2, radius * 3/2, radius * 3/2);
            if(pos != -1){
                updateView(pos);
            }
        }
    }

    public void reset() {
        if (pathBg != null) pathBg.reset();
        pathBg = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(pathBg != null) canvas.drawPath(pathBg, pBg);
        if(bm != null){
            canvas.drawBitmap(bm, rB, rB, null);
            canvas.drawBitmap(bm, rT, rCT, null);
        }
        if(bmIcon != null){
            canvas.drawBitmap(bmIcon, null, rIcon, null);
        }
        if(text != null){
            // Clip bounds give the canvas size, and the same Rect is then reused for the text
            // bounds, so the size is read out first.
            canvas.getClipBounds(rText);
            int cHeight = rText.height();
            int cWidth  = rText.width();
            pText.setTextAlign(Paint.Align.LEFT);
            pText.getTextBounds(text,0,text.length(),rText);
            // Subtracting the bounds' left and bottom offsets centers the drawn glyphs rather than
            // the text origin.
            float x = cWidth / 2f - rText.width() / 2f - rText.left;
            float y = cHeight / 2f + rText.height() / 2f - rText.bottom;
            canvas.drawText(text, x, y, pText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                isLong = false;
                // The runnable fires after 800 ms unless a move of more than 50 px, the release or
                // a cancel removes it first.
                if(isEnableLong) handler.postDelayed(runnable, 800);
                xStart = (int) event.getX();
                return true;
            }

            case MotionEvent.ACTION_MOVE : {
                if(!isLong){
                    action((int) event.getX(), false);
                    int move = (int) (event.getX() - xStart);
                    if(isEnableLong && Math.abs(move) > 50){
                        handler.removeCallbacks(runnable);
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP : {

                // After a long press the release commits nothing.
                if(!isLong) action((int) event.getX(), true);
                handler.removeCallbacks(runnable);
                return true;
            }

            // A parent took the gesture: no value is committed and no long press follows.
            case MotionEvent.ACTION_CANCEL : {
                handler.removeCallbacks(runnable);
                return true;
            }

        }
        return true;
    }

    private void action(int x, boolean commit) {
        // The finger's offset is added to the committed position in pixels, so each gesture
        // continues from the last value. Example: width 400 and pos 50 (200 px), pressing at 100
        // and moving to 180 give 280 px, then 70.
        int val = x + pos * getWidth() / 100 - xStart;
        if(val < 0) val = 0;
        if(val > getWidth()) val = getWidth();
        // Clamping to 0..width first keeps the percentage in 0..100.
        val = val * 100 /getWidth();
        updateView(val);
        if(viewSeeResult != null) viewSeeResult.onPos(this, val);
        // Moves only preview; pos changes on release, so every move in one gesture is measured
        // from the same base.
        if(commit) pos = val;
    }

    public void setPos(int pos) {
        this.pos = pos;
        updateView(pos);
    }

    private void updateView(int val) {

        // half is half the filled width. rB copies the bitmap's left part in place, and rT copies
        // its right end, including the rounded cap, into rCT, so the fill keeps a round end.
        // Example: width 400 and val 50 give half 100 and a fill from 0 to 200.
        int half = getWidth() * val / 200;
        rB.set(0, 0, half, getHeight());
        rT.set(getWidth() - half, 0, getWidth(), getHeight());
        rCT.set(half, 0, half * 2, getHeight());

        // icon needs five entries: 0 uses the first, 1 to 15 the second, 16 to 50 the third, 51 to
        // 80 the fourth and above 80 the last. A new bitmap is decoded on each update.
        if(icon != null){
            if(val == 0){
                bmIcon = BitmapFactory.decodeResource(getResources(), icon[0]);
            }
            else if(val <= 15){
                bmIcon = BitmapFactory.decodeResource(getResources(), icon[1]);
            }
            else if(val <= 50){
                bmIcon = BitmapFactory.decodeResource(getResources(), icon[2]);
            }
            else if(val <= 80){
                bmIcon = BitmapFactory.decodeResource(getResources(), icon[3]);
            }
            else {
                bmIcon = BitmapFactory.decodeResource(getResources(), icon[4]);
            }
        }
        invalidate();
    }

    private void initBm() {
        // The bitmap holds the whole capsule in the fill color; onDraw shows only the slices
        // chosen in updateView.
        bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawPath(pathBg, pPos);
    }

    /**
     * A null icon array means no icon is drawn.
     */
    public void setEnableLong(boolean enableLong, int[] icon) {
        this.isEnableLong = enableLong;
        this.icon = icon;
    }

    public void setColor(int colorBG, int colorPos){
        pBg.setColor(colorBG);
        pPos.setColor(colorPos);
        // Before the first layout there is no bitmap yet, and onLayout builds it with the new
        // color.
        if(bm != null) initBm();
    }

    public interface ViewSeeResult {
        void onPos(View view, int pos);
        void onLong(View view);
    }
}
