/*
 * Lets the user choose which launchable apps and built-in shortcuts go into a top list, stored
 * through Share and announced with an "action_app_change" broadcast. A worker thread queries the
 * launcher activities and hands the results to the main thread. There, eight built-in shortcuts
 * are added, previously saved entries are moved to the top list, and the rest are sorted. Tapping
 * a bottom row moves it up while the top holds fewer than eight; tapping a top row moves it back
 * down. Every move or drag rewrites the saved list.
 */
package com.calrinia.os13.phone11;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.adapter.AdapterApp;
import com.calrinia.os13.phone11.custom.list.SimpleItemTouchHelperCallback;
import com.calrinia.os13.phone11.item.ItemControl;
import com.calrinia.os13.phone11.item.ItemSave;
import com.calrinia.os13.phone11.until.Share;
import com.kha.crop.AdFull;
import com.kha.crop.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityApp extends AppCompatActivity implements AdapterApp.OnAppClick {
    /**
     * arrTop is the chosen list shown in rv_top and arrBt holds the remaining candidates in rv_bt.
     * Each is bound to its adapter by reference, so both are changed in place and only assigned in
     * initView.
     */
    private ArrayList<ItemControl> arrTop, arrBt;
    /**
     * The persisted selection. It is null until the worker thread loads it, and save() rebuilds it
     * from arrTop.
     */
    private ArrayList<ItemSave> arrSave;
    private AdapterApp adapterTop, adapterBt;
    private AdFull adFull;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        initView();
        initData();
        // onAdClose is the only place that finishes this screen, so leaving it through back or the
        // close button depends on this callback.
        adFull = new AdFull(this, new AdFull.AdClose() {
            @Override
            public void onLoad() {

            }

            @Override
            public void onAdClose() {
                finish();
            }
        });
    }

    /**
     * Shows a loading dialog, then lets a worker thread do the package query. Message 1 refreshes
     * both adapters, and message 2, sent about 500 ms later, closes the dialog.
     */
    private void initData() {
        loadingDialog = new LoadingDialog(ActivityApp.this);
        loadingDialog.show();
        // Created on the main thread, so both handleMessage and the posted runnable run there. Any
        // what other than 1 closes the dialog.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    adapterTop.notifyDataSetChanged();
                    adapterBt.notifyDataSetChanged();
                } else {
                    if (loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrSave = Share.getArrApp(ActivityApp.this);
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Only activities declaring MAIN and LAUNCHER match, so an app with two such
                // activities yields two entries.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                ArrayList<ItemControl> arrApp = new ArrayList<>();
                for (ResolveInfo resolveInfo : list) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Launcher apps carry image -1 and a loaded Drawable. The built-ins below
                    // carry a drawable resource ID and a null package, and updateArr and sortArr
                    // depend on this difference.
                    ItemControl itemControl = new ItemControl(activityInfo.packageName, activityInfo.loadLabel(getPackageManager()).toString(),
                            false, -1, activityInfo.loadIcon(getPackageManager()));
                    arrApp.add(itemControl);
                }
                // The lists are bound to the adapters, so they are filled on the main thread, ahead
                // of message 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arrBt.addAll(arrApp);
                        arrBt.add(0, new ItemControl(null, "Flash light", false, R.drawable.ic_flash, null));
                        arrBt.add(0, new ItemControl(null, "Clock", false, R.drawable.ic_time, null));
                        arrBt.add(0, new ItemControl(null, "Calculator", false, R.drawable.ic_cal, null));
                        arrBt.add(0, new ItemControl(null, "Camera", false, R.drawable.ic_cam, null));
                        arrBt.add(0, new ItemControl(null, "Screen Timeout", false, R.drawable.ic_screen, null));
                        arrBt.add(0, new ItemControl(null, "Play Store", false, R.drawable.ic_playstore, null));
                        arrBt.add(0, new ItemControl(null, "Setting", false, R.drawable.ic_settings, null));
                        arrBt.add(0, new ItemControl(null, "Recorder", false, R.drawable.ic_recor, null));
                        updateArr();
                        // Sorting replaces the insertion order of the built-ins, since each has a
                        // different resource ID.
                        sortArr();
                    }
                });
                handler.sendEmptyMessage(1);
                // The pause gives the queued refresh time to run before the dialog closes. An
                // interrupt is only logged, and message 2 is still sent.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void initView() {
        arrBt = new ArrayList<>();
        arrTop = new ArrayList<>();
        RecyclerView rv_top = findViewById(R.id.rv_top);
        adapterTop = new AdapterApp(arrTop, true, this);
        rv_top.setAdapter(adapterTop);
        rv_top.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapterTop);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv_top);

        RecyclerView rv_bt = findViewById(R.id.rv_bt);
        adapterBt = new AdapterApp(arrBt, false, new AdapterApp.OnAppClick() {
            @Override
            public void onItemClick(int position) {
                // When the top list already holds eight, the tap does nothing. The same item
                // object moves between the lists, so it keeps its icon and image.
                if (arrTop.size() < 8) {
                    arrTop.add(arrBt.get(position));
                    arrBt.remove(position);
                    adapterTop.notifyDataSetChanged();
                    adapterBt.notifyDataSetChanged();
                    save();
                }
            }

            @Override
            public void onMove() {

            }
        });
        rv_bt.setAdapter(adapterBt);
        rv_bt.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    public void onClick(View view) {
        onBackPressed();
    }

    /**
     * For each saved entry, scans arrBt from the end and moves the first item matching both name
     * and image into arrTop, so arrTop follows the saved order. The break moves at most one item
     * per saved entry. Matching on image keeps a launcher app labelled Clock (image -1) apart from
     * the built-in Clock (its resource ID). Saved entries with no match are dropped.
     */
    private void updateArr() {
        for (ItemSave save : arrSave) {
            for (int i = arrBt.size() - 1; i >= 0; i--) {
                if (save.getName().equals(arrBt.get(i).getName())
                        && save.getImage() == arrBt.get(i).getImage()) {
                    arrTop.add(arrBt.get(i));
                    arrBt.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Sorts by image, highest first. Comparing a launcher app (-1) with a built-in whose resource
     * ID is positive returns a positive value, so built-ins come first. Apps all have -1 and
     * compare equal, and because Collections.sort is stable they keep query order.
     */
    private void sortArr() {
        Collections.sort(arrBt, new Comparator<ItemControl>() {
            @Override
            public int compare(ItemControl itemControl, ItemControl t1) {
                return -itemControl.getImage() + t1.getImage();
            }
        });
    }

    /**
     * Called by the top adapter. The tapped item goes to the front of arrBt, not back to its
     * sorted place, and the selection is then saved.
     */
    @Override
    public void onItemClick(int position) {
        arrBt.add(0, arrTop.get(position));
        arrTop.remove(position);
        adapterTop.notifyDataSetChanged();
        adapterBt.notifyDataSetChanged();
        save();
    }

    /**
     * Reported by the top adapter after a drag. Saving here stores whatever order arrTop now
     * holds.
     */
    @Override
    public void onMove() {
        save();
    }

    /**
     * Clears and rebuilds arrSave in arrTop order, so it needs the worker thread to have assigned
     * arrSave first. It then persists the list and broadcasts the change.
     */
    private void save() {
        arrSave.clear();
        for (ItemControl control : arrTop) {
            arrSave.add(new ItemSave(control.getPkg(), control.getName(), control.getImage()));
        }
        Share.putArrApp(this, arrSave);
        sendBroadcast(new Intent("action_app_change"));
    }

    @Override
    public void onBackPressed() {
        adFull.showAd();
    }

    @Override
    protected void onDestroy() {
        adFull.destroy();
        super.onDestroy();
    }
}
