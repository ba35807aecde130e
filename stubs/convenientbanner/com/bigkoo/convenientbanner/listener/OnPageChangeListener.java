// Replaces ConvenientBanner's com.bigkoo.convenientbanner.listener.OnPageChangeListener.
package com.bigkoo.convenientbanner.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnPageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /** The index in the data list of the page now shown. */
    void onPageSelected(int index);
}
