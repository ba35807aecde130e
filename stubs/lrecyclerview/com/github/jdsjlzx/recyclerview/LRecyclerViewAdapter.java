// Replaces LRecyclerView's com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter: the inner adapter's rows between
// a refresh row on top and a load-more row at the end, both shown by LRecyclerView.
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Always exactly two extra rows, with inner positions shifted by one. The library's adapter also
 * has addHeaderView, addFooterView and setOnItemClickListener; this stub has none of them, so only
 * the refresh row and the load-more row wrap the inner rows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = Integer.MIN_VALUE, FOOTER = Integer.MIN_VALUE + 1;
    private final RecyclerView.Adapter inner;
    View header, footer;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        inner = innerAdapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + 1, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + 1, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + 1, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return HEADER;
        if (position == getItemCount() - 1) return FOOTER;
        return inner.getItemViewType(position - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != HEADER && viewType != FOOTER) return inner.onCreateViewHolder(parent, viewType);
        FrameLayout box = new FrameLayout(parent.getContext());
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(box) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int type = getItemViewType(position);
        if (type != HEADER && type != FOOTER) {
            inner.onBindViewHolder(holder, position - 1, payloads);
            return;
        }
        // The one refresh (or load-more) view moves into whichever row box shows it now.
        View row = type == HEADER ? header : footer;
        FrameLayout box = (FrameLayout) holder.itemView;
        box.removeAllViews();
        if (row == null) return;
        if (row.getParent() != null) ((ViewGroup) row.getParent()).removeView(row);
        box.addView(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, java.util.Collections.emptyList());
    }
}
