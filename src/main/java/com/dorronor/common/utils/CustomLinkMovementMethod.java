/*
 * A single shared instance is set as a TextView's movement method. Each touch is mapped to a
 * character offset in the text layout, and the code checks for a ClickableSpan there. On release
 * it fires that span, or else walks up the parents to the first one with a click listener and
 * clicks it. If no ancestor has a click listener, the tap does nothing.
 */
package com.dorronor.common.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * Link spans get their taps; a tap elsewhere on the text goes to the nearest ancestor that has a
 * click listener (the list row), as if the text were not clickable.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod instance;

    public static CustomLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Every other action, moves and cancels included, is swallowed with no effect.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return true;
        }
        Layout layout = widget.getLayout();
        // Converts to layout coordinates, so a tap at x 50 with 16 px left padding and no scroll
        // lands at 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        // Down events only reach the final return true, which keeps the gesture's up event coming
        // to this method.
        if (action == MotionEvent.ACTION_UP) {
            if (links.length > 0) {
                links[0].onClick(widget);
            } else {
                for (ViewParent p = widget.getParent(); p instanceof View; p = p.getParent()) {
                    if (((View) p).hasOnClickListeners()) {
                        ((View) p).performClick();
                        break;
                    }
                }
            }
        }
        return true;
    }
}
