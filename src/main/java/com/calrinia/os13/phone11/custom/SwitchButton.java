package com.calrinia.os13.phone11.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.color.Utils;

/**
 * On/off switch: a rounded track with a round thumb, accent coloured with the thumb on the right
 * when on, grey with the thumb on the left when off. A tap flips it.
 */
public class SwitchButton extends View {

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private Paint paint;
    private RectF rect;
    private int colorOn, colorOff;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        colorOn = ContextCompat.getColor(getContext(), R.color.colorAccent);
        colorOff = Color.parseColor("#BDBDBD");
        setClickable(true);
    }

    /**
     * The listener hears only real changes; setting the current value does nothing.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * A tap ends here through View.onTouchEvent, so touches and performClick() both flip it.
     */
    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Utils.dp(getContext(), 50), widthMeasureSpec),
                resolveSize(Utils.dp(getContext(), 30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        paint.setColor(checked ? colorOn : colorOff);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The thumb sits inside the track with a small gap.
        float gap = h / 12;
        float cx = checked ? w - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - gap, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }
}
