// Stand-in for XPopup 1.x's entry point (com.lxj.xpopup, not served): shows a custom popup view below an anchor and dismisses the one shown.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    /** The popup on screen, one at a time as with the library (weak, so a closed screen is not kept). */
    private static WeakReference<BasePopupView> showing = new WeakReference<>(null);

    private BasePopupView popup;
    private View anchor;

    /** The popup is built with its context already; the context here only keeps the library's call form. */
    public static XPopup get(Context context) {
        return new XPopup();
    }

    public XPopup asCustom(BasePopupView popup) {
        this.popup = popup;
        return this;
    }

    public XPopup atView(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public void show() {
        dismiss();
        showing = new WeakReference<>(popup);
        popup.show(anchor);
    }

    /** Dismisses the popup on screen, if any. */
    public void dismiss() {
        BasePopupView popup = showing.get();
        if (popup != null) popup.dismiss();
    }
}
