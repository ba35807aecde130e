/*
 * Connects the bargain-details activity's status view field to its layout, and clears that field
 * again when unbind is called.
 */
package com.dorronor.mall.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.classic.common.MultipleStatusView;
import com.yimiaoss.waimai.R;

public final class BargainDetailsActivity_ViewBinding implements Unbinder {
    private BargainDetailsActivity target;

    public BargainDetailsActivity_ViewBinding(BargainDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BargainDetailsActivity_ViewBinding(BargainDetailsActivity target, View source) {
        this.target = target;

        target.msvMultiple = Utils.findRequiredViewAsType(source, R.id.msvMultiple, "field 'msvMultiple'", MultipleStatusView.class);
    }

    @Override
    public void unbind() {
        BargainDetailsActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.msvMultiple = null;
    }
}
