/*
 * A full-screen popup holding three three-column grid lists of filter choices (category, type and
 * yuyue), each driven by its own RvFilterAdapter. A pick in a list only records that adapter's
 * string in a field; the caller hears nothing until the clear or confirm button is pressed, when
 * all three strings go to the OnItemClickListener at once. Callers fill the lists with the title
 * and data setters, register a listener, then call show, which toggles the popup open or closed.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorronor.mall.adapter.RvFilterAdapter;
import com.dorronor.waimai.R;

import java.util.List;

public class FilterPopWin extends PopupWindow {
    @BindView(R.id.rvProductsCate)
    RecyclerView rvProductsCate;
    @BindView(R.id.rvProductType)
    RecyclerView rvProductType;
    @BindView(R.id.rvNeedYuyue)
    RecyclerView rvNeedYuyue;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    private OnItemClickListener mListener;

    /**
     * Receives the current picks in the order category, type, yuyue; each is an empty string until
     * its list reports a pick, and again after clear.
     */
    public interface OnItemClickListener {
        void onClick(String s1, String s2, String s3);
    }

    /**
     * The last value each adapter reported; because they start empty, a confirm before any pick
     * reports three empty strings.
     */
    private String mCategory = "";
    private String mType = "";
    private String mYuyue = "";
    private RvFilterAdapter mFilterCate;
    private RvFilterAdapter mFilterType;
    private RvFilterAdapter mFilterNeedYuyue;

    public FilterPopWin(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.mall_popwin_filter, null);
        // Binding must come before the adapter setup below, since the RecyclerView and TextView
        // fields stay null until it runs.
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // This MATCH_PARENT height is replaced in showAsDropDown by the space below the anchor.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that touches outside the window dismiss it; on older
        // Android releases a PopupWindow without one ignores outside touches.
        setBackgroundDrawable(new ColorDrawable());

        mFilterCate = new RvFilterAdapter(context);
        mFilterType = new RvFilterAdapter(context, false);
        mFilterNeedYuyue = new RvFilterAdapter(context, false);

        rvProductsCate.setAdapter(mFilterCate);
        rvProductsCate.setLayoutManager(new GridLayoutManager(context, 3));

        rvProductType.setAdapter(mFilterType);
        rvProductType.setLayoutManager(new GridLayoutManager(context, 3));

        rvNeedYuyue.setAdapter(mFilterNeedYuyue);
        rvNeedYuyue.setLayoutManager(new GridLayoutManager(context, 3));

        // Each adapter listener only stores the picked string, so picks stay local until tv_sure
        // or tv_clear reports them.
        mFilterCate.setListener(s -> {
            mCategory = s;
        });
        mFilterType.setListener(s -> {
            mType = s;
        });
        mFilterNeedYuyue.setListener(s -> {
            mYuyue = s;
        });
        // Tapping the root layout dismisses without calling mListener; the picked strings stay in
        // the fields and are reported by a later confirm.
        rlRoot.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Each title and data setter hands its list straight to the matching adapter: category, type
     * or yuyue.
     */
    public void setFilterCateTitle(List<String> data) {
        mFilterCate.setTitle(data);
    }

    public void setFilterCateData(List<String> data) {
        mFilterCate.setData(data);
    }

    public void setFilterTypeTitle(List<String> data) {
        mFilterType.setTitle(data);
    }

    public void setFilterTypeData(List<String> data) {
        mFilterType.setData(data);
    }

    public void setFilterYuyueTitle(List<String> data) {
        mFilterNeedYuyue.setTitle(data);
    }

    public void setFilterYuyueData(List<String> data) {
        mFilterNeedYuyue.setData(data);
    }

    /**
     * Clear resets and reports the empty triple but leaves the popup open; confirm reports the
     * current triple and then dismisses. Without a listener, clear still resets and confirm still
     * dismisses.
     */
    @OnClick({R.id.tv_clear, R.id.tv_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                mCategory = "";
                mType = "";
                mYuyue = "";
                // The adapters get -1 along with the emptied strings, so the fields and the three
                // lists are reset together.
                mFilterCate.setPosition(-1);
                mFilterType.setPosition(-1);
                mFilterNeedYuyue.setPosition(-1);
                if (mListener != null) {
                    mListener.onClick(mCategory, mType, mYuyue);
                }
                break;
            case R.id.tv_sure:
                if (mListener != null) {
                    mListener.onClick(mCategory, mType, mYuyue);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        // The height is the display height minus the anchor's visible bottom in screen
        // coordinates; for example 1920 − 400 gives 1520, so the popup runs from the anchor's
        // lower edge to the bottom of the display.
        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        setHeight(h);
        super.showAsDropDown(anchor);
    }

    /**
     * Acts as a toggle: a second call while the popup is showing closes it instead of reopening
     * it.
     */
    public void show(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }

    /**
     * Replaces any earlier listener; null is accepted because onClick checks for it before each
     * call.
     */
    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}
