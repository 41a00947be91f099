/*
 * Builds a grid of shortcut cells from Share.getArrApp and routes taps to itfControl or
 * viewBottomResult. Nothing shows until updateLayout runs, and it must run again after an
 * orientation or pick change. Each rebuild discards every cell and the flashlight reference first.
 * The flashlight state is kept in a field so it survives rebuilds. Each cell's ItemSave tag
 * decides what onClick does.
 */
package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.item.ItemSave;
import com.calrinia.os13.phone11.until.OtherUntil;
import com.calrinia.os13.phone11.until.Share;

/**
 * Rows of four square cells for the picks saved in ActivityApp, in saved order. An app shows its
 * launcher icon; a built-in (no package) shows its drawable and is identified by that drawable id.
 */
public class ViewArrBottom extends LinearLayout implements View.OnClickListener {
    /**
     * Receives open, close and flash requests; setItfControl must run before the first tap, since
     * onClick calls both callbacks directly.
     */
    private ItfControl itfControl;
    private ViewBottomResult viewBottomResult;
    /**
     * port is the orientation of the last layout; flash is the last state passed to updateFlash.
     */
    private boolean port, flash;
    /**
     * The flashlight cell of the current layout, or null when it is not picked.
     */
    private ImageView imFlash;

    public void setItfControl(ItfControl itfControl, ViewBottomResult viewBottomResult) {
        this.itfControl = itfControl;
        this.viewBottomResult = viewBottomResult;
    }

    public ViewArrBottom(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the cells from the saved picks. Sizes and margins match ViewMode, so the columns
     * line up with the mode row: with width 1080 the cells start at 75, 331, 587 and 843.
     */
    public void updateLayout(boolean port) {
        this.port = port;
        removeAllViews();
        // Cleared before rebuilding so updateFlash does not touch a detached cell; it is set again
        // only if a flashlight pick appears.
        imFlash = null;
        // Example in landscape with wh = {2340, 1080}: base = min(2340, 540) = 540, so the grid
        // stays small on a wide screen.
        double width = port ? Share.getWH(getContext())[0]
                : Math.min(Share.getWH(getContext())[0], Share.getWH(getContext())[1] / 2);

        // With width 1080: size 156, marV 36, marH 75, hTwo 100, marSize 39.
        int size = (int) (14.5 * width / 100);
        int marV = (int) (20.3 * width / 600);
        int marH = (int) (20.95 * width / 300);
        int hTwo = (int) (width * 84.1 / 900);
        int marSize = size / 4;

        PackageManager pm = getContext().getPackageManager();
        LinearLayout row = null;
        // n counts only the cells actually added, so a skipped app leaves no hole in the grid.
        int n = 0;
        for (ItemSave item : Share.getArrApp(getContext())) {
            ImageView im = new ImageView(getContext());
            if (item.getPkg() != null) {
                try {
                    // The icon is fetched again on every rebuild, so a changed icon shows after
                    // the next updateLayout.
                    im.setImageDrawable(pm.getApplicationIcon(item.getPkg()));
                } catch (PackageManager.NameNotFoundException e) {
                    // Uninstalled since it was picked.
                    continue;
                }
            } else {
                im.setImageResource(item.getImage());
                im.setPadding(marSize, marSize, marSize, marSize);
                im.setBackground(OtherUntil.bgIm(getResources()));
                if (item.getImage() == R.drawable.ic_flash) {
                    imFlash = im;
                    // Applies the remembered state at once, so a rebuild keeps the highlight.
                    updateFlash(flash);
                }
            }
            // The tag carries the whole pick to onClick.
            im.setTag(item);
            im.setOnClickListener(this);

            // A new row starts every four shown cells.
            if (n % 4 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The first cell of a row takes the outer margin and the others take the wider gap; no
            // right margin is set.
            params.setMargins(n % 4 == 0 ? marH : hTwo, marV, 0, marV);
            row.addView(im, params);
            n++;
        }
    }

    public boolean isPort() {
        return port;
    }

    /**
     * Switches only the cell's background between the ON and OFF drawables; it does not call
     * itfControl.
     */
    public void updateFlash(boolean on) {
        // Kept so the next updateLayout shows the same state.
        flash = on;
        if (imFlash == null) {
            return;
        }
        if (on) {
            imFlash.setBackgroundResource(R.drawable.bg_num_phone_press);
        } else {
            imFlash.setBackground(OtherUntil.bgIm(getResources()));
        }
    }

    @Override
    public void onClick(View view) {
        // updateLayout tags every cell with its ItemSave, so this cast holds.
        ItemSave item = (ItemSave) view.getTag();
        if (item.getPkg() != null) {
            // Close is requested before open, both for apps and for resolved built-ins.
            itfControl.onClose();
            itfControl.onOpenApp(item.getPkg());
            return;
        }
        switch (item.getImage()) {
            case R.drawable.ic_flash:
                // Flash and screen timeout are handled in place without closing.
                itfControl.onFlash();
                break;
            case R.drawable.ic_screen:
                viewBottomResult.onTimeScreenShow();
                break;
            default:
                // The other built-ins open whichever app answers their standard intent.
                ResolveInfo info = getContext().getPackageManager().resolveActivity(getIntent(item.getImage()), 0);
                // resolveActivity returns null when no activity answers the intent.
                if (info == null) {
                    Toast.makeText(getContext(), "No app found", Toast.LENGTH_SHORT).show();
                } else {
                    itfControl.onClose();
                    itfControl.onOpenApp(info.activityInfo.packageName);
                }
                break;
        }
    }

    /**
     * Maps a built-in drawable id to its standard intent; any id not listed falls through to the
     * sound recorder.
     */
    private Intent getIntent(int image) {
        switch (image) {
            case R.drawable.ic_cam:
                return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            case R.drawable.ic_cal:
                return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR);
            case R.drawable.ic_time:
                return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            case R.drawable.ic_settings:
                return new Intent(Settings.ACTION_SETTINGS);
            case R.drawable.ic_playstore:
                // A Play Store link to this app's own package.
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
            default:
                // R.drawable.ic_recor
                return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
    }

    /**
     * Implemented by the host for the screen-timeout cell.
     */
    public interface ViewBottomResult {
        void onTimeScreenShow();
    }
}
