/*
 * Draws a pill-shaped track and a lighter fill that grows with the position, and lets the user
 * drag sideways to move that position relative to where the finger went down. The track path and
 * the fill bitmap are built on the first layout after construction or reset, and any position set
 * earlier is applied then. Dragging updates the fill live; only lifting the finger stores the new
 * position and reports it through ViewSeeResult. setMax needs a positive value before setPos or
 * any touch, since both divide by max.
 */
package com.calrinia.os13.phone11.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class ViewSeekbarMusic extends View {

    private Path pathBg;
    private Paint pBg, pPos;
    private ViewSeeResult viewSeeResult;
    /**
     * -1 means no position set yet, so onLayout does not apply it.
     */
    private int pos = -1, max, xStart;
    private Rect rT, rB, rCT;
    private Bitmap bm;

    public ViewSeekbarMusic(Context context) {
        super(context);
        pBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        pBg.setStyle(Paint.Style.FILL);
        pBg.setColor(Color.parseColor("#289A9A9A"));

        pPos = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPos.setColor(Color.parseColor("#20FFFFFF"));
        pPos.setStyle(Paint.Style.FILL);
        rT = new Rect();
        rB = new Rect();
        rCT = new Rect();
    }

    public void setViewSeeResult(ViewSeeResult viewSeeResult) {
        this.viewSeeResult = viewSeeResult;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built only while pathBg is null; reset() nulls it so the next layout rebuilds both the
        // path and the bitmap for the current size.
        if (pathBg == null) {
            pathBg = new Path();
            // h is half the height and serves as the radius of the rounded ends; for a 600x60 view
            // the straight edges run from x 30 to 570.
            int h = getHeight() / 2;
            pathBg.moveTo(h, 0);
            pathBg.lineTo(getWidth() - h, 0);
            pathBg.arcTo(new RectF(getWidth() - (h * 2), 0, getWidth(), getHeight()), -90, 180);
            pathBg.lineTo(h, getHeight());
            pathBg.arcTo(new RectF(0, 0, h * 2, getHeight()), -90, -180);

            // The bitmap is filled with pathBg, so it must be made after the path.
            initBm();
            if (pos != -1) {
                updateView(pos);
            }
        }
    }

    public void reset() {
        if (pathBg != null) {
            pathBg.reset();
        }
        pathBg = null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pathBg != null) {
            canvas.drawPath(pathBg, pBg);
        }

        if (bm != null) {
            // Two slices of one bitmap: the left w pixels of the pill stay in place, and the right
            // w pixels are moved to x w..2w, so the fill spans 0..2w with a rounded end like the
            // track's.
            canvas.drawBitmap(bm, rB, rB, null);
            canvas.drawBitmap(bm, rT, rCT, null);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                viewSeeResult.onDown();
                // Only the down point is kept; each move measures from it, not from the previous
                // move.
                xStart = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                action((int) event.getX(), false);
                break;
            case MotionEvent.ACTION_UP:
                action((int) event.getX(), true);
                break;
        }
        return true;
    }

    private void action(int x, boolean commit) {

        // Converts pos to pixels, adds the finger's offset, clamps to 0..width and converts back
        // with integer division. With width 600, max 200, pos 50 and a 150-pixel drag: 150 + 150 =
        // 300 px, then 300*200/600 = 100.
        int pos1 = pos * getWidth() / max + x - xStart;
        if (pos1 < 0) {
            pos1 = 0;
        }
        pos1 = pos1 > getWidth() ? getWidth() : pos1;
        pos1 = (pos1 * max / getWidth());
        updateView(pos1);

        // pos changes only on ACTION_UP, so every move in one drag measures from the value held
        // when the drag began.
        if (commit) {
            viewSeeResult.onUp(pos1);
            pos = pos1;
        }
    }

    /**
     * Updates the fill without calling ViewSeeResult, for changes that come from outside.
     */
    public void setPos(int pos) {
        this.pos = pos;
        updateView(pos);
    }

    public void setMax(int max) {
        this.max = max;
    }

    private void updateView(int pos1) {
        // w is half the fill width; with width 600, max 200 and pos 100, w = 150 and the fill
        // covers 0..300.
        int w = getWidth() * pos1 / (max * 2);
        rB.set(0, 0, w, getHeight());
        rT.set(getWidth() - w, 0, getWidth(), getHeight());
        rCT.set(w, 0, w * 2, getHeight());
        invalidate();
    }

    private void initBm(){
        // Sized to the view and holding only the pill in the lighter paint, so slices of it keep
        // the track's shape.
        bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawPath(pathBg, pPos);

    }

    public interface ViewSeeResult {
        void onDown();

        void onUp(int pos);

    }
}
