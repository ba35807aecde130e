// Stand-in for hongyang's TagAdapter (com.zhy:flowlayout-lib, not served): the tags' data, their views and preselection.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Has no onSelected or unSelected hooks in this stub, so nothing calls back into the adapter when
 * a tag is checked or unchecked; the library's TagAdapter offers both for subclasses to override.
 */
public abstract class TagAdapter<T> {
    private final List<? extends T> datas;
    private final Set<Integer> checked = new HashSet<>();
    private Runnable onDataChanged;

    public TagAdapter(List<? extends T> datas) {
        this.datas = datas;
    }

    public TagAdapter(T[] datas) {
        this(Arrays.asList(datas));
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Marks these positions checked (replacing the earlier ones) and redraws the tags. */
    public void setSelectedList(int... positions) {
        checked.clear();
        for (int p : positions) checked.add(p);
        notifyDataChanged();
    }

    Set<Integer> getPreCheckedList() {
        return checked;
    }

    void setOnDataChangedListener(Runnable listener) {
        onDataChanged = listener;
    }

    public void notifyDataChanged() {
        if (onDataChanged != null) onDataChanged.run();
    }
}
