// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// ActivityAds listed the maker's other apps; here it only says that it stands in for that list.
package com.kha.crop;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ActivityAds extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("This screen stands in for the maker's list of apps.");
        setContentView(textView);
    }
}
