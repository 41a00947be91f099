/*
 * Shows a list of ItemInt options as radio buttons and checks each one whose value equals the
 * value given at construction. A tap sends the tapped item's value to AdapterVideoResult. The
 * class never updates value itself.
 */
package com.calrinia.os13.phone11.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.item.ItemInt;

import java.util.ArrayList;

public class AdapterVideoConfig extends RecyclerView.Adapter<AdapterVideoConfig.Holder> {

    private ArrayList<ItemInt> arr;
    /**
     * Rows compare getValue() against this, so duplicate values check several rows and an absent
     * value checks none.
     */
    private int value;
    private AdapterVideoResult adapterVideoResult;

    public AdapterVideoConfig(int value, ArrayList<ItemInt> arr, AdapterVideoResult adapterVideoResult) {
        this.value = value;
        this.arr = arr;
        this.adapterVideoResult = adapterVideoResult;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_config, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.rb.setText(arr.get(position).getName());
        // Both branches are needed because a recycled holder keeps the previous row's checked
        // state.
        if(arr.get(position).getValue() == value){
            holder.rb.setChecked(true);
        }else {
            holder.rb.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        RadioButton rb;

        Holder(View view) {
            super(view);
            rb = view.findViewById(R.id.rb);
            // Made once per holder but reads the position at click time, so the value always comes
            // from the row the holder now shows.
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item's value, not its position.
                    adapterVideoResult.onItemClick(arr.get(getLayoutPosition()).getValue());
                }
            });
        }
    }

    /**
     * Receives the chosen option's value, not its index in arr.
     */
    public interface AdapterVideoResult{
        void onItemClick(int value);
    }
}
