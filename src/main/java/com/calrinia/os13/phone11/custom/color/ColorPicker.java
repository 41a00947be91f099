/*
 * Draws a rounded hue strip and turns each touch position into a fully saturated, full-value
 * colour, which it reports to an optional listener as a begin, a series of values, then a finish.
 * onSizeChanged builds the gradient shader and the bounds once the size is known, and onDraw only
 * paints them. onTouchEvent passes each event's x through colorAt. Without a listener, touches are
 * still consumed but nothing is reported.
 */
package com.calrinia.os13.phone11.custom.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal hue bar. The colour under the finger is computed from x (hue = x / width * 360 at
 * full saturation and value), which is exactly what the drawn gradient shows.
 */
public class ColorPicker extends View {

    /**
     * Optional: each callback site checks for null, so touches are safe before a listener is set.
     */
    private ColorPickerListener colorPickerListener;
    /**
     * Carries the gradient shader set in onSizeChanged, so the shader is rebuilt whenever the size
     * changes.
     */
    private Paint paint;
    private RectF rect;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
    }

    public void setColorPickerListener(ColorPickerListener colorPickerListener) {
        this.colorPickerListener = colorPickerListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 240 x 36 dp; resolveSize keeps it when it fits under an AT_MOST limit and
        // replaces it under EXACTLY.
        setMeasuredDimension(resolveSize(Utils.dp(getContext(), 240), widthMeasureSpec),
                resolveSize(Utils.dp(getContext(), 36), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Hue steps of 60 degrees; between them HSV changes linearly in RGB, so the gradient
        // matches colorAt.
        paint.setShader(new LinearGradient(0, 0, w, 0, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
        // The rect spans the same 0..w as the shader, so the first and last red stops land at the
        // two ends of the bar.
        rect.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives fully round ends.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch, so every action reports the colour at its own x; colorAt
        // clamps x, so a finger past either end reports the edge colour.
        int color = colorAt(event.getX());
        switch (event.getActionMasked()) {
            // DOWN opens a pick and reports the first colour at once, so the listener has a value
            // before any move.
            case MotionEvent.ACTION_DOWN:
                if (colorPickerListener != null) {
                    colorPickerListener.onBeganColorPicking();
                    colorPickerListener.onColorValueChanged(color);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (colorPickerListener != null) {
                    colorPickerListener.onColorValueChanged(color);
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like UP, so an interrupted gesture still ends with
            // onFinishedColorPicking.
            case MotionEvent.ACTION_CANCEL:
                if (colorPickerListener != null) {
                    colorPickerListener.onFinishedColorPicking(color);
                }
                break;
        }
        // Returning true for every action, including the ones the switch ignores, keeps this view
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * Example: on a 360 px wide bar, x = 120 gives hue 120, pure green. x is clamped to the bar.
     */
    private int colorAt(float x) {
        // A zero width, before layout, gives hue 0 instead of a division by zero.
        float hue = getWidth() > 0 ? x / getWidth() * 360f : 0f;
        hue = Math.max(0f, Math.min(360f, hue));
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    /**
     * For one gesture the calls come in order: onBeganColorPicking, then onColorValueChanged for
     * the down and for each move, then onFinishedColorPicking.
     */
    public interface ColorPickerListener {
        void onColorValueChanged(int color);

        void onFinishedColorPicking(int color);

        void onBeganColorPicking();
    }
}
