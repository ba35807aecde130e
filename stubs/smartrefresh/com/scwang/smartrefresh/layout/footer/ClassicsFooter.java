// Replaces SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.footer.ClassicsFooter: a "loading" line.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Fixed text; the library's footer changes text and icon with each loading state.
        setText("正在加载...");
    }

    @Override
    public View getView() {
        return this;
    }
}
