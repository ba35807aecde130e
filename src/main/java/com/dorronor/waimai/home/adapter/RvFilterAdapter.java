/*
 * The titles set the cell count and labels, and the data holds the value reported for each cell,
 * so both lists must line up index by index. mPosition is the one chosen cell, or -1 for none, and
 * every change rebinds all cells.
 */
package com.dorronor.waimai.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One single-choice grid of a filter popup: shows the titles and reports the value at the chosen
 * position ("" when the choice is taken back by a second tap).
 */
public class RvFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /** The filter this grid sets, e.g. "pei_filter". */
    private final String mKey;
    private List<String> mTitles = new ArrayList<>();
    private List<String> mData = new ArrayList<>();
    private int mPosition;
    private OnSelectListener mListener;

    /**
     * @param selectFirst whether the first cell starts chosen
     */
    public RvFilterAdapter(Context context, boolean selectFirst, String key) {
        mContext = context;
        mKey = key;
        // -1 means no cell is chosen.
        mPosition = selectFirst ? 0 : -1;
    }

    public String getKey() {
        return mKey;
    }

    public void setListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void setTitle(List<String> titles) {
        mTitles = titles;
        notifyDataSetChanged();
    }

    public void setData(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setPosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Cells are 32dp high with 4dp margins on every side; at density 2 that is 64px and 8px.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density));
        int margin = (int) (4 * density);
        lp.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(lp);
        cell.setGravity(Gravity.CENTER);
        // The bare number is taken as sp, so the text is 12sp.
        cell.setTextSize(12);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        boolean chosen = position == mPosition;
        cell.setText(mTitles.get(position));
        cell.setTextColor(chosen ? Color.WHITE : Color.parseColor("#333333"));
        cell.setBackgroundColor(chosen ? Color.parseColor("#FF6A00") : Color.parseColor("#F5F5F5"));
        cell.setOnClickListener(v -> {
            // Read at click time, because the position captured at bind goes stale when items
            // move.
            int pos = holder.getAdapterPosition();
            // Tapping the chosen cell clears the choice. With cell 1 chosen, tapping 1 gives -1
            // and tapping 2 chooses 2.
            setPosition(pos == mPosition ? -1 : pos);
            if (mListener != null) {
                // Reports after the change: "" for a cleared choice, otherwise the data value at
                // the new position. A data list shorter than the titles throws here.
                mListener.onSelect(mPosition < 0 ? "" : mData.get(mPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    public interface OnSelectListener {
        void onSelect(String value);
    }
}
