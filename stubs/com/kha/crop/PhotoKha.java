// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// PhotoKha set up the ad SDK; here it does nothing.
package com.kha.crop;

import android.app.Activity;

public class PhotoKha {

    public PhotoKha(Activity activity) {
    }
}
