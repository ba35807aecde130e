/*
 * Lets FlowLayout measure every child as usual, then cuts the measured height down to the first
 * maxLine lines. linesHeight works out that height by replaying the line wrapping over the
 * measured children. MaxLineTagFlowLayout reuses linesHeight, so both layouts cut lines the same
 * way.
 */
package com.dorronor.waimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.view.flowlayout.FlowLayout;

/**
 * A flow layout cut to its first maxLine lines (0 or less shows all); later lines fall outside
 * its bounds.
 */
public class MaxLineFlowLayout extends FlowLayout {
    private int maxLine;

    public MaxLineFlowLayout(Context context) {
        super(context);
    }

    public MaxLineFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width stays as measured and only the height is replaced. Since linesHeight never
        // returns more than the measured height, the view can only shrink.
        setMeasuredDimension(getMeasuredWidth(), linesHeight(this, maxLine));
    }

    /**
     * The height of a measured flow layout's first maxLine lines, wrapping children the way
     * FlowLayout does; its whole height when maxLine is 0 or less.
     */
    static int linesHeight(ViewGroup flow, int maxLine) {
        if (maxLine <= 0) return flow.getMeasuredHeight();
        int avail = flow.getMeasuredWidth() - flow.getPaddingLeft() - flow.getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, lines = 1;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View child = flow.getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Children must carry MarginLayoutParams, or this cast throws.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (x > 0 && x + w > avail) {
                // The line that would overflow is never added to y, so its height is left out.
                if (++lines > maxLine) break;
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        return Math.min(flow.getMeasuredHeight(), y + lineHeight + flow.getPaddingTop() + flow.getPaddingBottom());
    }
}
