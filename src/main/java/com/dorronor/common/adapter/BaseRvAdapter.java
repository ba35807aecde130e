/*
 * Base list adapter. data holds the items and drives getItemCount. onCreateViewHolder inflates the
 * subclass's layout for each view type into a BaseViewHolder, and subclasses bind rows and wire
 * listener or actionListener themselves. addData appends and clearData empties, each followed by a
 * full refresh, so a paged list calls clearData then addData for page one and addData alone after
 * that.
 */
package com.dorronor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronor.common.listener.BaseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: rows are inflated from getLayoutResourceId(viewType) and a
 * row tap is reported to listener by the subclass, an action inside a row (a button) to
 * actionListener.
 */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * The list is final and mutated in place. Any change made outside addData and clearData needs
     * its own notify call.
     */
    public final List<T> data = new ArrayList<>();
    public BaseListener<T> listener;
    public OnActionListener<T> actionListener;

    public interface OnActionListener<T> {
        void onAction(T item, String action);
    }

    public BaseRvAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getLayoutResourceId(int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false leaves the row unattached, because RecyclerView attaches it itself.
        return new BaseViewHolder(inflater.inflate(getLayoutResourceId(viewType), parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A null list appends nothing but still triggers the full refresh.
     */
    public void addData(List<? extends T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public BaseListener<T> getOnItemClickListener() {
        return listener;
    }

    public void setOnItemClickListener(BaseListener<T> listener) {
        this.listener = listener;
    }
}
