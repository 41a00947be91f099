// Stand-in for the maker's ad/billing/rate library com.kha.crop (not served by any registry):
// ShareSave told whether the user had paid; here the answer is unpaid unless a test says otherwise.
package com.kha.crop.until;

import android.content.Context;

public class ShareSave {
    private static boolean paidForTest = false;

    public ShareSave(Context context) {
    }

    public boolean getPay() {
        return paidForTest;
    }

    /**
     * For tests only: nothing in the app calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
