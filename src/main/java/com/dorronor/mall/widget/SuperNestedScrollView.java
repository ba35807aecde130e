/*
 * A NestedScrollView that takes part of a nested child's upward drag for its own scroll until its
 * scroll offset reaches mInterceptHeight, and then leaves the rest to the child. It registers
 * itself as its own scroll-change listener to pin the offset at that height, and passes each
 * change on to listeners added through addOnScrollChangeListener. Flings from children are not
 * handled here. With the default height of 0, the typed pre-scroll callback consumes nothing.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

public class SuperNestedScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {
    public static final String TAG = SuperNestedScrollView.class.getSimpleName();
    private int mInterceptHeight;
    private List<OnScrollChangeListener> scrollChangeListeners = new ArrayList<>();

    public SuperNestedScrollView(@NonNull Context context) {
        super(context);
        // Each constructor registers this view as its own listener; a later external
        // setOnScrollChangeListener would replace it and stop both the pinning and the fan-out, so
        // extra listeners go through addOnScrollChangeListener.
        setOnScrollChangeListener(this);
    }

    public SuperNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnScrollChangeListener(this);
    }

    public SuperNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollChangeListener(this);
    }

    public int getInterceptHeight() {
        return mInterceptHeight;
    }

    public void addOnScrollChangeListener(OnScrollChangeListener listener) {
        // Duplicate registrations are ignored, so each listener is called at most once per change.
        if (!scrollChangeListeners.contains(listener)) {
            scrollChangeListeners.add(listener);
        }
    }

    public void removeOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListeners.remove(listener);
    }

    /**
     * Takes effect on the next nested scroll or scroll change; it does not move the current scroll
     * position.
     */
    public void setInterceptHeight(int height) {
        this.mInterceptHeight = height;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        int oldScrollY = getScrollY();

        // The untyped variant scrolls by the whole dy. Because consumed is measured from the
        // actual offset change, it reflects any clamping, including the snap-back that
        // onScrollChange does during scrollBy.
        if (dy > 0 && getScrollY() < mInterceptHeight) {
            //向上滑动，优先于自己的滚动
            scrollBy(0, dy);
            int scrollDy = getScrollY() - oldScrollY;
            consumed[0] = 0;
            consumed[1] = scrollDy;
        }
        Log.e(TAG, "onNestedPreScroll->height:" + mInterceptHeight + ",dy:" + dy);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {

        int oldScrollY = getScrollY();
        Log.d(TAG, "onNestedPreScroll2: oldScrollY = " + oldScrollY);
        Log.d(TAG, "onNestedPreScroll2: getScrollY() = " + getScrollY() + " mInterceptHeight = " + mInterceptHeight + " dy:" + dy);
        // The typed variant clamps dy to the distance left before the limit. For example, with
        // scrollY 80, limit 100 and dy 50, tempY is 20, so 20 is consumed here and the child gets
        // 30. At exactly the limit, tempY is 0 and nothing is consumed. dx is never consumed.
        if (dy > 0 && oldScrollY <= mInterceptHeight) {
            float tempY = mInterceptHeight - oldScrollY;
            Log.d(TAG, "onNestedPreScroll2: 计算前的dy = " + dy + " 计算前的差值 = " + tempY);
            if (dy > tempY) {
                //向上滑动，优先于自己的滚动
                dy = (int) tempY;
            }
            Log.d(TAG, "onNestedPreScroll2: 计算后的dy = " + dy + " 计算后的差值 = " + tempY);
            scrollBy(0, dy);
            int scrollDy = getScrollY() - oldScrollY;
            Log.d(TAG, "onNestedPreScroll2: scrollDy = " + scrollDy);
            consumed[0] = 0;
            Log.d(TAG, "onNestedPreScroll2: 修正的dy = " + dy);
            consumed[1] = scrollDy;
        }
        Log.e(TAG, "onNestedPreScroll2->height:" + mInterceptHeight + ",dy:" + dy+",scrollY:"+ getScrollY());
    }

    /**
     * Both fling callbacks report nothing consumed, so this view takes no part of a child's fling,
     * either before the child flings or after it.
     */
    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Log.d(TAG, "onScrollChange: " + scrollY);
        // Only a move that raises the offset past the limit is snapped back: 110 to 130 with a
        // limit of 100 snaps to 100, while moves toward the top pass unchanged.
        if (scrollY > oldScrollY && scrollY >= mInterceptHeight) {
            scrollTo(0, mInterceptHeight);
            Log.d(TAG, "onScrollChange: 停止滑动被调用了...");
        }

        if (scrollChangeListeners.isEmpty()) {
            return;
        }

        // The snapping scrollTo above fires this method again, with scrollY 100 and old 130,
        // before the loop runs, so listeners hear of the snap-back before they hear of the move
        // that caused it.
        for (OnScrollChangeListener onScrollChangeListener : scrollChangeListeners) {
            onScrollChangeListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    boolean isTop = false;


    private View mCateView,//分类View
            mClTitleTag,//置顶头部
            mRvThreeMenu,//三级菜单
            mSrlMain,//主菜单滚动控制视图
            mRvShops;//展示商品列表


    /**
     * The parameters come in a different order from the field declarations: title tag first, then
     * the category view.
     */
    public void setCateView(View mClTitleTag, View mCateView, View mRvThreeMenu, View mSrlMain, View mRvShops) {
        this.mClTitleTag = mClTitleTag;
        this.mCateView = mCateView;
        this.mRvThreeMenu = mRvThreeMenu;
        this.mSrlMain = mSrlMain;
        this.mRvShops = mRvShops;
    }

}
