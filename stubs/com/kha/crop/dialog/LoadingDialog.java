// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// LoadingDialog showed a spinner while work runs; here a plain Dialog with a ProgressBar.
package com.kha.crop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
    }
}
