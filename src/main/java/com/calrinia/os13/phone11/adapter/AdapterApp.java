/*
 * Binds a list of ItemControl entries to item_app rows and reorders that same list in place when a
 * drag reports a move, because the constructor keeps the caller's list reference. The top flag
 * picks the row style: a remove icon with a visible drag handle, or an add icon with the handle
 * hidden. Taps on the action icon and finished moves both go out through OnAppClick, so the owner
 * reads positions against the list it passed in.
 */
package com.calrinia.os13.phone11.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.item.ItemControl;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterApp extends RecyclerView.Adapter<AdapterApp.Holder> {
    /**
     * Set once in the constructor, so every row bound by one adapter uses the same style.
     */
    private boolean top;
    private ArrayList<ItemControl> arr;
    private OnAppClick onAppClick;

    public AdapterApp(ArrayList<ItemControl> arr, boolean top, OnAppClick onAppClick) {
        this.arr = arr;
        this.onAppClick = onAppClick;
        this.top = top;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ItemControl item = arr.get(position);
        holder.tvName.setText(item.getName());
        if(top){
            holder.imAction.setImageResource(R.drawable.ic_remove);
            holder.imDrag.setVisibility(View.VISIBLE);
        }else {
            holder.imAction.setImageResource(R.drawable.ic_add_round);
            // INVISIBLE rather than GONE keeps the handle's space in the row.
            holder.imDrag.setVisibility(View.INVISIBLE);
        }
        // A non-null drawable wins; otherwise the resource id from getImage() is used.
        if(item.getDrawable() == null){
            holder.imApp.setImageResource(item.getImage());
        }else {
            holder.imApp.setImageDrawable(item.getDrawable());
        }
    }


    @Override
    public int getItemCount() {
        return arr.size();
    }

    /**
     * Only the action icon gets a listener, so taps elsewhere on the row do nothing here.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;
        ImageView imAction, imApp, imDrag;

        Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            imAction = view.findViewById(R.id.im_item_app);
            imApp = view.findViewById(R.id.im_app);
            imDrag = view.findViewById(R.id.im_drag);
            imAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so a recycled holder reports the row it
            // currently shows.
            onAppClick.onItemClick(getLayoutPosition());
        }
    }

    /**
     * Moves one element by swapping neighbours step by step, which shifts everything between by
     * one: from 1 to 3 on [a,b,c,d] swaps 1-2 then 2-3, giving [a,c,d,b]. When from equals to,
     * neither loop runs.
     */
    public void onItemMove(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(arr, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(arr, i, i - 1);
            }
        }
        // The list is reordered before notifying, so rebinding reads the new order; onMove fires
        // after every call, even a zero-length move.
        notifyItemMoved(from, to);
        onAppClick.onMove();
    }

    public interface OnAppClick {
        void onItemClick(int pos);

        void onMove();
    }
}
