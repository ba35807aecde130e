// Replaces ConvenientBanner's com.bigkoo.convenientbanner.ConvenientBanner: pages of items swiped one at a time,
// endlessly when looping.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private static final int LOOP_ROUNDS = 1000;
    private final RecyclerView pager;
    private final LinearLayoutManager layout;
    private final PagerSnapHelper snap = new PagerSnapHelper();
    private final List<T> items = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<T>> creator;
    private boolean canLoop = true;
    private int current;
    private OnPageChangeListener pageListener;
    private OnItemClickListener itemListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layout);
        snap.attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (pageListener != null) pageListener.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (pageListener != null) pageListener.onScrolled(rv, dx, dy);
                View shown = snap.findSnapView(layout);
                int at = shown == null ? RecyclerView.NO_POSITION : layout.getPosition(shown);
                if (at == RecyclerView.NO_POSITION || at == current) return;
                current = at;
                if (pageListener != null) pageListener.onPageSelected(at % items.size());
            }
        });
        pager.setAdapter(new Pages());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        creator = holderCreator;
        items.clear();
        items.addAll(datas);
        restart();
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        restart();
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
        return this;
    }

    private boolean looping() {
        return canLoop && items.size() > 1;
    }

    /** Back to the first item; when looping it sits mid-way, so both directions go on. */
    private void restart() {
        current = looping() ? items.size() * (LOOP_ROUNDS / 2) : 0;
        pager.getAdapter().notifyDataSetChanged();
        layout.scrollToPosition(current);
    }

    private class Pages extends RecyclerView.Adapter<Holder<T>> {
        @Override
        public int getItemCount() {
            return looping() ? items.size() * LOOP_ROUNDS : items.size();
        }

        @NonNull
        @Override
        public Holder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Holder<T> holder = creator.createHolder(page);
            holder.initView(page);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder<T> holder, int position) {
            final int index = position % items.size();
            holder.updateUI(items.get(index));
            holder.itemView.setOnClickListener(v -> {
                if (itemListener != null) itemListener.onItemClick(index);
            });
        }
    }
}
