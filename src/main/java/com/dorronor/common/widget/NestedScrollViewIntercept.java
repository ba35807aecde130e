/*
 * Lets a nested child scroll this container upward until the container's own scroll offset reaches
 * interceptHeight. On each upward pre-scroll the parent is asked first, and this view scrolls by
 * the remainder. For touch-driven steps, the amount it actually moved is added to consumed so the
 * child gets only the rest. Touch interception is also limited to the region above interceptHeight
 * while the container is below that offset. Because interceptHeight starts at 0,
 * setInterceptHeight must be called for any of this to take effect.
 */
package com.dorronor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

public class NestedScrollViewIntercept extends NestedScrollView {
    public static final String TAG = "NestedScrollViewIntercept";
    private float downY, moveY;
    private long moveTime;
    private boolean isMove;
    /**
     * interceptHeight is a scroll offset in pixels, compared both with getScrollY() and with touch
     * y coordinates.
     */
    private int touchSlop, interceptHeight;

    public NestedScrollViewIntercept(Context context) {
        super(context);
        init();
    }

    public NestedScrollViewIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollViewIntercept(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setInterceptHeight(int interceptHeight) {
        this.interceptHeight = interceptHeight;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        //向上滚动的时候
        if (dy > 0) {
            // The parent gets the first share, recorded in consumed[1], so only dy - consumed[1]
            // is left for this view to scroll.
            dispatchNestedPreScroll(dx, dy, consumed, null);
            final int scrollY = getScrollY();
            if (scrollY < interceptHeight) {
                scrollBy(0, dy - consumed[1]);
                // The consumed amount is measured rather than assumed, because scrollBy clamps at
                // the content edge. Example: scrollY 100, dy 50, parent takes 10, so scrollBy(0,
                // 40) reaches 140 and consumed[1] becomes 50.
                int consumedY = getScrollY() - scrollY;
                consumed[1] += consumedY;
            }
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        //向上滚动
        if (dy > 0) {
            dispatchNestedPreScroll(dx, dy, consumed, null, type);
            // Only touch steps (type 0) are taken here; non-touch fling steps are passed to the
            // parent and then left to the child.
            if (type == 0) {
                final int scrollY = getScrollY();
                if (scrollY < interceptHeight) {
                    scrollBy(0, dy - consumed[1]);
                    int consumedY = getScrollY() - scrollY;
                    consumed[1] += consumedY;
                }
            }
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Replaces NestedScrollView's own pre-fling handling, so the result depends only on the
        // parent.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Log.e(TAG, "onNestedScroll: " + dyConsumed);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // super runs first on every event so its drag tracking stays current even when its answer
        // is discarded.
        boolean intercept = super.onInterceptTouchEvent(e);
        //当滚动到顶部的时候 如果 触摸点y坐标超过 interceptHeight 交给内部的recyclerView处理滚动，recyclerView无法获取触摸事件
        return (getScrollY() < interceptHeight && (e.getY() < interceptHeight)) && intercept;
    }

}
