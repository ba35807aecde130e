/*
 * The chosen filters live in one static list shared by every caller in the process. toggle adds or
 * drops an entry by key, and getData hands out that same live list, not a copy.
 */
package com.dorronor.waimai.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick filters chosen on the takeaway shop list, sent with each shop-list request as
 * key: value; init() clears them for a new list.
 */
public class FilterBean {
    private static final List<FilterBean> data = new ArrayList<>();
    public final String key, value;

    private FilterBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static void init() {
        data.clear();
    }

    public static List<FilterBean> getData() {
        return data;
    }

    public static boolean isSelected(String key) {
        for (FilterBean bean : data) {
            if (bean.key.equals(key)) return true;
        }
        return false;
    }

    /** Adds the filter, or removes it when it is already chosen. */
    public static void toggle(String key, String value) {
        // Matching is by key alone. After toggle("a", "1"), a call to toggle("a", "2") removes the
        // first filter and adds nothing.
        if (isSelected(key)) {
            // Walks backwards so that removing an entry does not shift the next one past the loop;
            // every entry with the key is removed.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i).key.equals(key)) data.remove(i);
            }
        } else {
            data.add(new FilterBean(key, value));
        }
    }
}
