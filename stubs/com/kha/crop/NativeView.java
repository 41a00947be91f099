// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// NativeView held a native ad in a layout; here it is an empty frame that shows no ad.
package com.kha.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
