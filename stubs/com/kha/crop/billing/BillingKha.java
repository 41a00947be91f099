// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// BillingKha ran the premium purchase; billing is not available here and nothing is bought.
package com.kha.crop.billing;

import android.app.Activity;
import android.widget.Toast;

public class BillingKha {
    private final Activity activity;

    public BillingKha(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
        Toast.makeText(activity, "Billing is not available", Toast.LENGTH_SHORT).show();
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
