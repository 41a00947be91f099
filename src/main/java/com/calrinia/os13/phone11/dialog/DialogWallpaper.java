/*
 * Shows a title-less dialog of three background radio buttons and preselects the one matching the
 * value from Share.getBackground. The next button the user checks is reported to BackgroundResult
 * before the dialog closes. The cancel text closes it through onClick without a result.
 */
package com.calrinia.os13.phone11.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.until.Share;

public class DialogWallpaper extends Dialog implements View.OnClickListener {
    private BackgroundResult backgroundResult;

    public DialogWallpaper(Context context, BackgroundResult result) {
        super(context);
        this.backgroundResult = result;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_background);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        RadioButton rb_tran = findViewById(R.id.rb_tran);
        RadioButton rb_default = findViewById(R.id.rb_default);
        RadioButton rb_screen = findViewById(R.id.rb_screen);

        // A stored 0 checks rb_tran and a 3 checks rb_screen. Any other value, for example 1,
        // falls to default and checks rb_default, even though default is written before case 3.
        switch (Share.getBackground(getContext())) {
            case 0:
                rb_tran.setChecked(true);
                break;
            default:
                rb_default.setChecked(true);
                break;
            case 3:
                rb_screen.setChecked(true);
                break;
        }
        // The listener is attached only after the preselection, so setChecked above does not
        // report a choice.
        RadioGroup rg = findViewById(R.id.rg_bg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the view id of the checked RadioButton, not the stored 0 or 3 code, so the
                // receiver has to map it.
                backgroundResult.onBgClick(i);
                cancel();
            }
        });

    }

    @Override
    public void onClick(View view) {
        cancel();
    }

    public interface BackgroundResult {
        void onBgClick(int checkedId);
    }
}
