// Stand-in for XPopup 1.x's BasePopupView (com.lxj.xpopup, not served): a view holding the subclass's layout, shown in its own window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupView extends FrameLayout {
    private PopupWindow window;

    /** Inflates the subclass's layout at once, so subclasses can bind their views in their constructor. */
    public BasePopupView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, true);
    }

    protected abstract int getImplLayoutId();

    /** Shows the popup in a window below the anchor, or in the middle of the screen without one. */
    public void show(View anchor) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        window = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(null);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> window = null);
        if (anchor != null) window.showAsDropDown(anchor);
        else window.showAtLocation(((android.app.Activity) getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public boolean isShow() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) window.dismiss();
    }
}
