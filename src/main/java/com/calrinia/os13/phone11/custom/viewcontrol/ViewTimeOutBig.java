/*
 * Shows six buttons for the screen-off timeout in two rows of three and keeps the system setting
 * and the highlight in step. A click writes the chosen value in milliseconds to
 * Settings.System.SCREEN_OFF_TIMEOUT and highlights that button. update() reads the current
 * setting back and highlights the nearest preset, so it reflects changes made elsewhere only when
 * it is called.
 */
package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

public class ViewTimeOutBig extends LinearLayout implements View.OnClickListener {
    //15S-30S-1M-2M-10M-30M
    private TextView tv15, tv30, tv1M, tv2M, tv10M,tv30M;


    public ViewTimeOutBig(Context context) {
        super(context);
        int w = Share.getWH(getContext())[0];
        // Buttons are squares of side s, with half a side as the gap: for a width of 1080, s = 156
        // and m = 78.
        int s = (int) (w * 14.5 / 100);
        int m = s/2;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tv15 = initText("15S");
        tv30 = initText("30S");
        tv1M = initText("1M");
        tv2M = initText("2M");
        tv10M = initText("10M");
        tv30M = initText("30M");
        LinearLayout linearLayout1 = new LinearLayout(getContext());
        linearLayout1.setOrientation(HORIZONTAL);
        linearLayout1.addView(tv15, new LinearLayout.LayoutParams(s,s));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(s,s);
        // Only the middle button of each row gets side margins, which puts an m gap between all
        // three.
        lp.setMargins(m,0,m,0);
        linearLayout1.addView(tv30, lp);
        linearLayout1.addView(tv1M, new LinearLayout.LayoutParams(s,s));

        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin on the first row gives the same m gap between the two rows.
        lp0.setMargins(0,0,0,m);
        addView(linearLayout1,lp0);

        LinearLayout  linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(HORIZONTAL);
        linearLayout2.addView(tv2M, new LinearLayout.LayoutParams(s,s));
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(s,s);
        lp1.setMargins(m,0,m,0);
        linearLayout2.addView(tv10M, lp1);
        linearLayout2.addView(tv30M, new LinearLayout.LayoutParams(s,s));

        LinearLayout.LayoutParams lp00 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(linearLayout2,lp00);
    }

    private TextView initText(String text) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(OtherUntil.bgIm(getResources()));
        textView.setText(text);
        // Every button shares this one listener, so onClick can cast the clicked view to TextView.
        textView.setOnClickListener(this);
        return textView;
    }

    public void update(){
        // Falls back to 30000 ms when the setting is absent, so the 30S button is highlighted in
        // that case.
        int ti = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        ti = ti / 1000;
        // Thresholds sit between the presets, so any stored value maps to one button: 45 s falls
        // under 70 and highlights 1M, and 300 s falls under 650 and highlights 10M.
        if (ti < 20){
            setTextColor(tv15);
        }else if (ti < 40){
            setTextColor(tv30);
        }else if (ti < 70){
            setTextColor(tv1M);
        }else if (ti < 150){
            setTextColor(tv2M);
        }else if (ti < 650){
            setTextColor(tv10M);
        }else {
            setTextColor(tv30M);
        }
    }

    private void setTextColor(TextView tv) {
        // Clearing all six first leaves exactly one button red after each call.
        tv15.setTextColor(Color.WHITE);
        tv30.setTextColor(Color.WHITE);
        tv1M.setTextColor(Color.WHITE);
        tv2M.setTextColor(Color.WHITE);
        tv10M.setTextColor(Color.WHITE);
        tv30M.setTextColor(Color.WHITE);
        tv.setTextColor(Color.parseColor("#E84646"));
    }

    @Override
    public void onClick(View view) {
        // The default covers the 15S button, which has no branch of its own.
        int i = 15000;
        if (view == tv30){
            i = 30000;
        }else if (view == tv1M){
            i = 60000;
        }else if (view == tv2M){
            i = 120000;
        }else if (view == tv10M){
            i = 600000;
        }else if (view == tv30M){
            i = 1800000;
        }
        // Writing this system setting needs the WRITE_SETTINGS permission to be granted to the
        // app.
        Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                i);
        setTextColor((TextView) view);
    }
}
