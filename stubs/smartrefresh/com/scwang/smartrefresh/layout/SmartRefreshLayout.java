// Replaces SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout: wraps one content view,
// refreshes on a pull down at its top and loads more on a pull up (or a scroll) at its bottom.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Nothing moves while a finger pulls here: the header only appears once a refresh starts, whereas
 * the library's header and content follow the drag and spring back on release.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING = 2;
    private final TextView header;
    private View footer;
    private View content;
    private boolean enableRefresh = true, enableLoadMore = true;
    private int state = NONE;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final int touchSlop, trigger;
    private float downY;
    private int dragging; // 1 pulling down at the top, -1 pulling up at the bottom
    // Reaching the end of the content by scrolling loads more (a RecyclerView also tells its own scrolls).
    private final ViewTreeObserver.OnScrollChangedListener scrolled = this::loadMoreAtEnd;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        header.setText("正在刷新...");
        header.setVisibility(GONE);
        footer = new ClassicsFooter(context);
        footer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshFooter) footer = child;
            else content = child;
        }
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
        if (content instanceof RecyclerView) ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                loadMoreAtEnd();
            }
        });
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setVisibility(GONE);
        if (footer.getParent() == null) addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void loadMoreAtEnd() {
        if (content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) autoLoadMore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrolled);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrolled);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a pull and, on release far enough, refreshes or loads more. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0 || state != NONE || content == null) break;
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) dragging = 1;
                else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) dragging = -1;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging > 0 && dy > trigger) autoRefresh();
                else if (dragging < 0 && -dy > trigger) autoLoadMore();
                dragging = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                break;
        }
        return dragging != 0;
    }

    @Override
    public boolean autoRefresh() {
        if (state != NONE || !enableRefresh) return false;
        state = REFRESHING;
        header.setVisibility(VISIBLE);
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    public boolean autoRefresh(int delayed) {
        return postDelayed(() -> autoRefresh(), delayed);
    }

    @Override
    public boolean autoLoadMore() {
        if (state != NONE || !enableLoadMore || loadMoreListener == null) return false;
        state = LOADING;
        footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public void finishRefresh() {
        header.setVisibility(GONE);
        if (state == REFRESHING) state = NONE;
    }

    @Override
    public void finishLoadMore() {
        footer.setVisibility(GONE);
        if (state == LOADING) state = NONE;
    }

    /** Ends a refresh; the stand-in shows no failure state. */
    public void finishRefresh(boolean success) {
        finishRefresh();
    }

    /** Ends a load-more; the stand-in shows no failure state. */
    public void finishLoadMore(boolean success) {
        finishLoadMore();
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshFooter(RefreshFooter newFooter) {
        int at = indexOfChild(footer);
        removeView(footer);
        footer = newFooter.getView();
        footer.setVisibility(state == LOADING ? VISIBLE : GONE);
        addView(footer, at < 0 ? getChildCount() : at, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
