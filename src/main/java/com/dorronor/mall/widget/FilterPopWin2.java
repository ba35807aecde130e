/*
 * The same three-list filter panel as FilterPopWin, built as an XPopup PartShadowPopupView whose
 * content comes from getImplLayoutId. Picks are held in three string fields and reported together
 * on clear or confirm. Two extras: the category list and its heading can be shown or hidden, and a
 * category can be preselected so that a confirm reports it even if the user never touches that
 * list.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorronor.mall.adapter.RvFilterAdapter;
import com.dorronor.waimai.R;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.List;

public class FilterPopWin2 extends PartShadowPopupView {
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
    @BindView(R.id.tvProductsCate)
    TextView tvProductsCate;

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onClick(String s1, String s2, String s3);
    }

    private String mCategory = "";
    private String mType = "";
    private String mYuyue = "";
    private RvFilterAdapter mFilterCate;
    private RvFilterAdapter mFilterType;
    private RvFilterAdapter mFilterNeedYuyue;
    /**
     * Defaults to false, so the constructor hides the category section; setIsShowCate(true) must
     * be called afterwards to show it.
     */
    private boolean isShowCate = false;//是否展示商品分类


    /**
     * Switches the category list and its heading together; it relies on the views the constructor
     * bound, so it only works after construction.
     */
    public void setIsShowCate(boolean isShowCate) {
        this.isShowCate = isShowCate;
        rvProductsCate.setVisibility(isShowCate ? View.VISIBLE : View.GONE);
        tvProductsCate.setVisibility(isShowCate ? View.VISIBLE : View.GONE);
        Log.d("jyw", "FilterPopWin2: 是否展示分类 == " + this.isShowCate);
    }

    public FilterPopWin2(Context context) {
        super(context);
        // findRequiredView throws when a view is absent, so this depends on super(context) having
        // already placed the getImplLayoutId layout inside this view.
        ButterKnife.bind(this);
        mFilterCate = new RvFilterAdapter(context);
        mFilterType = new RvFilterAdapter(context, false);
        mFilterNeedYuyue = new RvFilterAdapter(context, false);

        rvProductsCate.setAdapter(mFilterCate);
        rvProductsCate.setLayoutManager(new GridLayoutManager(context, 3));

        rvProductType.setAdapter(mFilterType);
        rvProductType.setLayoutManager(new GridLayoutManager(context, 3));

        rvNeedYuyue.setAdapter(mFilterNeedYuyue);
        rvNeedYuyue.setLayoutManager(new GridLayoutManager(context, 3));

        mFilterCate.setListener(s -> {
            mCategory = s;
        });
        mFilterType.setListener(s -> {
            mType = s;
        });
        mFilterNeedYuyue.setListener(s -> {
            mYuyue = s;
        });
        // Tapping the root dismisses without calling mListener; the picks stay in the fields for a
        // later confirm.
        rlRoot.setOnClickListener(v -> {
            dismiss();
        });

        // Applies the default isShowCate value of false, so the category list and heading start
        // out hidden.
        rvProductsCate.setVisibility(isShowCate ? View.VISIBLE : View.GONE);
        tvProductsCate.setVisibility(isShowCate ? View.VISIBLE : View.GONE);
    }


    public void setFilterCateTitle(List<String> data) {
        mFilterCate.setTitle(data);
    }

    public void setFilterCateData(List<String> data) {
        mFilterCate.setData(data);
    }

    /**
     * Stores id as mCategory so that a confirm reports it at once, tells the category adapter
     * about it, and then redraws every row of that list.
     */
    public void setSelectedCate(String id) {
        this.mCategory = id;
        mFilterCate.setSelectCate(id);
        mFilterCate.notifyDataSetChanged();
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
     * Clear empties all three picks, resets the adapters with -1 and reports the empty triple, but
     * leaves the popup open; confirm reports the current picks and then dismisses.
     */
    @OnClick({R.id.tv_clear, R.id.tv_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                mCategory = "";
                mType = "";
                mYuyue = "";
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


    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * XPopup inflates this layout as the popup body; it is the same layout FilterPopWin uses, so
     * the same ids resolve, including tvProductsCate.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.mall_popwin_filter;
    }
}
