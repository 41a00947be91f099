/*
 * A touch strip that reports drag gestures to a StartResult listener and draws itself as a filled
 * child view with rounded corners, colored by Share.getColor. setLoc picks the edge: it puts 4 dp
 * of padding on the top, right or left side and decides which axis is read. With move off, a press
 * calls onStart, each move reports the distance dragged from the press point, and release calls
 * onEnd with whether that distance passed 70 px. With move on, positions are reported as offsets
 * from the screen center along the other axis, and the release position is saved through
 * Share.putVT. The listener must be set before any touch or orientation change, since it is called
 * without a null check.
 */
package com.calrinia.os13.phone11.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrinia.os13.phone11.custom.color.Utils;
import com.calrinia.os13.phone11.until.Share;

public class ViewStart extends RelativeLayout {

    private View view;
    private int start;
    /**
     * Edge index from setLoc. With 0, normal mode reads Y and move mode reads X; any other value
     * swaps the axes.
     */
    private int loc;
    /**
     * When true, touches report a position along the strip instead of a drag distance.
     */
    private boolean move;

    public void setStartResult(StartResult startResult) {
        this.startResult = startResult;
    }

    private StartResult startResult;

    public void setLoc(int loc) {
        this.loc = loc;
        // Values other than 0, 1 and 2 are stored but leave the padding unchanged.
        switch (loc){
            case 0 : {
                setPadding(0, Utils.dp(getContext(), 4) , 0, 0);
                break;
            }

            case 1 : {
                setPadding(0, 0, Utils.dp(getContext(), 4) , 0);
                break;
            }

            case 2 : {
                setPadding(Utils.dp(getContext(), 4), 0 , 0, 0);
                break;
            }
        }
    }

    public ViewStart(Context context) {
        super(context);
        init();
    }

    private void init(){
        int color = Share.getColor(getContext());
        view = new View(getContext());
        setRoundRect(color);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    public void setRoundRect(int color) {
        // Eight values give the x and y radii of the four corners, so every corner gets a 10 px
        // radius.
        float[] topLOut = new float[]{10, 10, 10, 10, 10, 10, 10, 10};

        RoundRectShape shap = new RoundRectShape(topLOut, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shap);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        view.setBackground(drawable);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if(!move){
                    startResult.onStart();
                    if(loc == 0){
                        start = (int) event.getY();
                    }else {
                        start = (int) event.getX();
                    }
                }else {
                    if(loc == 0){
                        start = (int) event.getX();
                    }else {
                        start = (int) event.getY();
                    }
                }
                break;

            }

            case MotionEvent.ACTION_MOVE : {
                if(!move){
                    if(loc == 0){
                        startResult.onTouch((int) Math.abs(start - event.getY()));
                    }else {
                        startResult.onTouch((int) Math.abs(start - event.getX()));
                    }
                }else {
                    if(loc == 0){
                        // Example: loc 0 and raw X 700 on a 1080 px wide screen report 700 - 540 =
                        // 160; touches left of center give negative values.
                        startResult.onTouch((int) event.getRawX() - getResources().getDisplayMetrics().widthPixels / 2);
                    }else {
                        startResult.onTouch((int) event.getRawY() - getResources().getDisplayMetrics().heightPixels / 2);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP : {
                if(!move){
                    if(loc == 0){
                        // A drag longer than 70 px along the tracked axis opens the panel, a shorter
                        // one closes it; loc 0 tracks vertical drags, other values horizontal ones.
                        startResult.onEnd((int) Math.abs(start - event.getY()) > 70);
                    }else {
                        startResult.onEnd((int) Math.abs(start - event.getX()) > 70);
                    }
                }else {
                    int value = 0;
                    if(loc == 0){
                        value = (int) event.getRawX() - getResources().getDisplayMetrics().widthPixels / 2;
                    }else {
                        value = (int) event.getRawY() - getResources().getDisplayMetrics().heightPixels / 2;
                    }
                    startResult.onTouch(value);
                    // Only the release position is stored; the moves before it are reported but
                    // not saved.
                    Share.putVT(getContext(), value);

                }
                break;
            }



        }
        return true;
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    public boolean isMove() {
        return move;
    }

    public int getLoc() {
        return loc;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values call nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                startResult.onChangeScreen(false);
                break;
            }

            case Configuration.ORIENTATION_PORTRAIT : {
                startResult.onChangeScreen(true);
                break;
            }
        }
    }

    /**
     * onTouch carries a drag distance in pixels in normal mode and a signed offset from the screen
     * center in move mode.
     */
    public interface StartResult {
        void onStart();
        void onChangeScreen(boolean port);
        void onTouch(int value);
        void onEnd(boolean show);
    }
}
