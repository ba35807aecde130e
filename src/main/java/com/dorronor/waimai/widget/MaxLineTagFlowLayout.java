/*
 * Applies the same line cut as MaxLineFlowLayout to a TagFlowLayout. The tag layout measures all
 * its tags, then the height is replaced by what MaxLineFlowLayout.linesHeight allows.
 */
package com.dorronor.waimai.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * A tag flow layout cut to its first maxLine lines (0 or less shows all).
 */
public class MaxLineTagFlowLayout extends TagFlowLayout {
    private int maxLine;

    public MaxLineTagFlowLayout(Context context) {
        super(context);
    }

    public MaxLineTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLine(int maxLine) {
        // requestLayout makes the new limit take effect at the next measure.
        this.maxLine = maxLine;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), MaxLineFlowLayout.linesHeight(this, maxLine));
    }
}
