// Replaces LRecyclerView's com.github.jdsjlzx.recyclerview.LRecyclerView: a RecyclerView that refreshes on a pull
// down at its top and loads more when scrolled to its end, with a status row at each end.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private final LinearLayout header, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LScrollListener scrollListener;
    private boolean refreshing, loading, noMore;
    private String loadingHint = "正在加载...", noMoreHint = "没有更多了";
    private int scrolledX, scrolledY;
    private float downY;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = bar(context, "正在刷新...");
        footer = bar(context, loadingHint);
    }

    private static LinearLayout bar(Context context, String text) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView hint = new TextView(context);
        hint.setPadding(pad, 0, 0, 0);
        hint.setText(text);
        bar.addView(hint);
        bar.setVisibility(GONE);
        return bar;
    }

    private static void show(LinearLayout bar, boolean shown, boolean spinning, String text) {
        bar.setVisibility(shown ? VISIBLE : GONE);
        bar.getChildAt(0).setVisibility(spinning ? VISIBLE : GONE);
        if (text != null) ((TextView) bar.getChildAt(1)).setText(text);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).header = header;
            ((LRecyclerViewAdapter) adapter).footer = footer;
        }
        super.setAdapter(adapter);
    }

    /** Colour resources for the spinner, the hint text and the row background. */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        paint(header, indicatorColor, hintColor, backgroundColor);
    }

    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        paint(footer, indicatorColor, hintColor, backgroundColor);
    }

    private void paint(LinearLayout bar, int indicatorColor, int hintColor, int backgroundColor) {
        Context c = getContext();
        ((ProgressBar) bar.getChildAt(0)).setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(c, indicatorColor)));
        ((TextView) bar.getChildAt(1)).setTextColor(ContextCompat.getColor(c, hintColor));
        bar.setBackgroundColor(ContextCompat.getColor(c, backgroundColor));
    }

    /** Hints shown while loading more and when nothing more is left; a failed load shows no row here. */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        loadingHint = loading;
        noMoreHint = noMore;
    }

    public void setRefreshProgressStyle(int style) {
        // Every style is drawn with the one platform spinner.
    }

    public void setLoadingMoreProgressStyle(int style) {
        // Every style is drawn with the one platform spinner.
    }

    public void setLScrollListener(LScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Scrolls to the top, shows the refresh row and calls the refresh listener. */
    public void refresh() {
        if (refreshing || refreshListener == null) return;
        refreshing = true;
        setNoMore(false);
        scrollToPosition(0);
        show(header, true, true, null);
        refreshListener.onRefresh();
    }

    /** Ends a refresh or a load-more; the size of the page that arrived is not needed here. */
    public void refreshComplete(int pageSize) {
        refreshing = false;
        loading = false;
        show(header, false, false, null);
        if (!noMore) show(footer, false, false, null);
    }

    /** With true, the end row says nothing more is left and no more loads start. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        show(footer, noMore, false, noMore ? noMoreHint : loadingHint);
    }

    private void loadMore() {
        if (refreshing || loading || noMore || loadMoreListener == null) return;
        loading = true;
        show(footer, true, true, loadingHint);
        loadMoreListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The refresh row neither stretches with the finger nor shows an arrow here. It appears
        // only after release, whereas LRecyclerView's refresh header grows as it is pulled and
        // springs back.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        // A pull down of 60dp or more that starts and ends at the top refreshes.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && !canScrollVertically(-1)
                && e.getY() - downY > 60 * getResources().getDisplayMetrics().density) refresh();
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledX = Math.max(0, scrolledX + dx);
        scrolledY = canScrollVertically(-1) ? Math.max(0, scrolledY + dy) : 0;
        if (scrollListener != null) {
            if (dy > 0) scrollListener.onScrollUp();
            else if (dy < 0) scrollListener.onScrollDown();
            scrollListener.onScrolled(scrolledX, scrolledY);
        }
        if (dy > 0 && atEnd()) loadMore();
    }

    /** Whether the last row of the data (the one above the load-more row) is fully in view. */
    private boolean atEnd() {
        LayoutManager lm = getLayoutManager();
        int last = lm == null ? -1 : lm.getItemCount() - (getAdapter() instanceof LRecyclerViewAdapter ? 2 : 1);
        View row = last < 0 ? null : lm.findViewByPosition(last);
        return row != null && row.getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollListener != null) scrollListener.onScrollStateChanged(state);
    }

    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        /** The distances scrolled from the start. */
        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }
}
