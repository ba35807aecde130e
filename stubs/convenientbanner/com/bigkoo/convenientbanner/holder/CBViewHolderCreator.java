// Replaces ConvenientBanner's com.bigkoo.convenientbanner.holder.CBViewHolderCreator: the page layout and its holder.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator<H extends Holder<?>> {
    H createHolder(View itemView);

    int getLayoutId();
}
