// Stand-in for XPopup 1.x's PartShadowPopupView (com.lxj.xpopup, not served): a popup under its anchor that dims the rest below it; a tap on the dim closes it.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> dismiss());
    }
}
