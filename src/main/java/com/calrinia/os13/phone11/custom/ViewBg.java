/*
 * Draws one bitmap stretched over the screen size from Share.getWH. Portrait uses the bitmap as
 * given; landscape uses a copy rotated by -90 degrees. setB stores the source and reapplies the
 * current orientation, while changScreen rebuilds the target rect and the drawn bitmap.
 */
package com.calrinia.os13.phone11.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

public class ViewBg extends View {

    private Bitmap bOrg, b;
    private Rect rect;
    /**
     * Read once at construction; landscape swaps the two entries instead of reading them again.
     */
    private int[] wh;
    private boolean port;

    public ViewBg(Context context) {
        super(context);
        init();
    }

    public ViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        port = true;
        wh = Share.getWH(getContext());
        rect = new Rect(0, 0, wh[0], wh[1]);
    }

    public void setB(Bitmap bOrg) {
        this.bOrg = bOrg;
        changScreen(port);
    }

    public void changScreen(boolean port){
        this.port = port;
        if(bOrg == null){
            b = null;
            return;
        }else {
            if(port){
                rect = new Rect(0, 0, wh[0], wh[1]);
                b = bOrg;
            }else {
                rect = new Rect(0, 0, wh[1], wh[0]);
                // Always rotated from the untouched bOrg, so repeated landscape calls never stack
                // rotations.
                b = OtherUntil.RotateBitmap(bOrg, -90);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.b != null) {
            canvas.drawBitmap(b, null, rect, null);
        }
    }
}
