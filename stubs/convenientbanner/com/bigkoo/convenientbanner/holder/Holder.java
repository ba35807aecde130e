// Replaces ConvenientBanner's com.bigkoo.convenientbanner.holder.Holder: one banner page, filled with its item.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }

    /** Called once after the holder is made, to find the page's views. */
    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
