/*
 * Shows a titled dialog whose vertical RecyclerView lists the arr entries through
 * AdapterVideoConfig, which also receives value. A tap on a row passes the int reported by the
 * adapter to VideoResult and then closes the dialog, while the cancel text only closes it. All
 * four fields are set in the constructor and read once in onCreate.
 */
package com.calrinia.os13.phone11.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.adapter.AdapterVideoConfig;
import com.calrinia.os13.phone11.item.ItemInt;

import java.util.ArrayList;

public class DialogVideo extends Dialog {
    private String title;
    private int value;
    private ArrayList<ItemInt> arr;
    private VideoResult videoResult;

    public DialogVideo(Context context, int value, String title, ArrayList<ItemInt> arr, VideoResult result) {
        super(context);
        this.value = value;
        this.title = title;
        this.arr = arr;
        this.videoResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        RecyclerView rv = findViewById(R.id.rv);
        AdapterVideoConfig adapterVideoConfig = new AdapterVideoConfig(
                value, arr,
                new AdapterVideoConfig.AdapterVideoResult() {
                    @Override
                    public void onItemClick(int value) {
                        // The result is reported before cancel(); the cancel text and a back
                        // dismissal close the dialog without calling VideoResult.
                        videoResult.onResultInt(value);
                        cancel();
                    }
                });
        rv.setAdapter(adapterVideoConfig);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    }

    /**
     * Callback for the chosen int, because the dialog itself does not store the choice.
     */
    public interface VideoResult {
        void onResultInt(int value);
    }
}
