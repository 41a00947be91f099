/*
 * A vertical slider that draws a line down its center and a round thumb, both in one color, and
 * maps the touch height to a value from 0 to 100 passed to SeeBarResult.onChange. In alpha mode
 * the line is drawn with a vertical gradient from white at the top to the thumb color.
 */
package com.calrinia.os13.phone11.custom.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrinia.os13.phone11.R;

public class SeebarMy extends View {

    private int size;
    private SeeBarResult seeBarResult;
    private int pos;
    private Paint pPro, pThumb;
    private LinearGradient gradient;
    private boolean alpha;

    public SeebarMy(Context context) {
        super(context);
        init();
    }

    public SeebarMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeebarMy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        Utils.checkDisplaySize(getContext(), null);
        pThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
        pThumb.setColor(getResources().getColor(R.color.colorAccent));

        pPro = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPro.setStrokeWidth(Utils.dp(getContext(), 3));
        pPro.setColor(getResources().getColor(R.color.colorAccent));

        // The dp(4) terms cancel, so size is dp(19) divided by 1.5 and truncated; it is both the
        // thumb radius and the margin kept at each end of the track. If dp(19) is 38, size is 25.
        size = (int) (Math.floor(dp(4) + (dp(19) - dp(4))) / 1.5);
    }

    public void setPos(int pos){
        this.pos = pos;
        invalidate();
    }

    public void setColor(int color, boolean alpha){
        this.alpha = alpha;
        pThumb.setColor(color);
        pPro.setColor(color);
        invalidate();
    }

    public void setColorAlpha(int color){
        pThumb.setColor(color);
        gradient = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, color, Shader.TileMode.CLAMP);
        invalidate();
    }

    private int dp(float dp){
        // Negative values skip the conversion and are only truncated.
        return !(dp < 0f) ? Utils.dp(getContext(), dp) : (int) dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient needs the laid-out height, so in alpha mode it is made on the first draw
        // when setColorAlpha has not made one.
        if(alpha && gradient == null) gradient = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, pThumb.getColor(), Shader.TileMode.CLAMP);
        if(gradient != null) pPro.setShader(gradient);
        canvas.drawLine(getWidth() / 2, size, getWidth() / 2, getHeight() - size, pPro);
        canvas.drawCircle(getWidth() / 2, size + pos * (getHeight() - (size*2)) / 100, size, pThumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        // Clamping y to size..height - size keeps pos in 0..100. Example: height 250 and size 25
        // leave a 200 px track, so y 125 gives 50, the inverse of the thumb position in onDraw.
        if(y > getHeight() - size){
            y = getHeight() - size;
        }else if(y < size) y = size;
        pos = ((y - size) * 100) / (getHeight()-(size*2));
        invalidate();
        // Every event, press, move and release alike, reports a value.
        if(seeBarResult != null) seeBarResult.onChange(this, pos);
        return true;
    }

    public void setSeeBarResult(SeeBarResult seeBarResult) {
        this.seeBarResult = seeBarResult;
    }

    public interface SeeBarResult {
        void onChange(View view, int pos);
    }
}
