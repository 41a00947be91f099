// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// AdFull showed a full-screen ad. No ad ever loads here, so onLoad never fires and showAd()
// reports the ad closed at once.
package com.kha.crop;

import android.app.Activity;

public class AdFull {
    private final AdClose adClose;

    public AdFull(Activity activity, AdClose adClose) {
        this.adClose = adClose;
    }

    /**
     * There is no ad to show, so the close is reported straight away.
     */
    public void showAd() {
        adClose.onAdClose();
    }

    public void destroy() {
    }

    public interface AdClose {
        void onLoad();

        void onAdClose();
    }
}
