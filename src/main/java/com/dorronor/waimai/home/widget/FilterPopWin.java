/*
 * A full-width popup that shows three three-column grids of filter options: delivery, coupons and
 * business features. Each grid's adapter reports its selection into a string field, "" when
 * nothing is chosen. The clear and sure buttons hand all three strings to the listener. Views are
 * bound by ButterKnife in the constructor, so every bound field is set before the adapters are
 * attached.
 */
package com.dorronor.waimai.home.widget;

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

import com.dorronor.waimai.R;
import com.dorronor.waimai.home.adapter.RvFilterAdapter;

import java.util.List;

public class FilterPopWin extends PopupWindow {


    @BindView(R.id.rv_delivery)
    RecyclerView rvDelivery;
    @BindView(R.id.rv_coupons)
    RecyclerView rvCoupons;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;
    @BindView(R.id.rv_biz_feature)
    RecyclerView rvBizFeature;
    private RvFilterAdapter mFilterDelivery;
    private RvFilterAdapter mFilterCoupons;
    /**
     * The current selections, kept up to date by the adapter callbacks. "" means nothing is chosen
     * in that group.
     */
    private String mDelivery = "", mCoupons = "",mFeatures="";
    private OnItemClickListener mListener;
    private RvFilterAdapter mBizFeature;

    public FilterPopWin(Context context) {
        super();

        View rootView = LayoutInflater.from(context).inflate(R.layout.popwin_filter, null);
        // Must run before the RecyclerView fields are used below, since it is what assigns them.
        ButterKnife.bind(this, rootView);

        setContentView(rootView);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // A ColorDrawable made without a colour has colour 0, which is fully transparent.
        ColorDrawable dw = new ColorDrawable();
        setBackgroundDrawable(dw);

        mFilterDelivery = new RvFilterAdapter(context,false,"pei_filter");
        mFilterCoupons = new RvFilterAdapter(context,false,"youhui_filter" );
        mBizFeature = new RvFilterAdapter(context,false,"feature_filter" );

        rvDelivery.setAdapter(mFilterDelivery);
        rvDelivery.setLayoutManager(new GridLayoutManager(context, 3));
        rvCoupons.setAdapter(mFilterCoupons);
        rvCoupons.setLayoutManager(new GridLayoutManager(context, 3));
        rvBizFeature.setAdapter(mBizFeature);
        rvBizFeature.setLayoutManager(new GridLayoutManager(context, 3));
        mFilterDelivery.setListener((mDelivery) -> {
            this.mDelivery = mDelivery;
        });
        mFilterCoupons.setListener((mCoupons) -> {
            this.mCoupons = mCoupons;
        });
        mBizFeature.setListener(mFeatures -> {
            this.mFeatures = mFeatures;
        });

        // Tapping the root layout, the area around the filter content, closes the popup without
        // notifying the listener.
        rlRoot.setOnClickListener((v) -> {
            dismiss();
        });
    }

    public void setFilterDeliveryTitle(List<String> list) {
        mFilterDelivery.setTitle(list);
    }

    public void setFilterDelivery(List<String> list) {
        mFilterDelivery.setData(list);
    }
    public void setFilterCouponsTitle(List<String> list) {
        mFilterCoupons.setTitle(list);
    }
    public void setFilterCoupons(List<String> list) {
        mFilterCoupons.setData(list);
    }
    public void setFilterBizFeatureTitle(List<String> list) {
        mBizFeature.setTitle(list);
    }
    public void setFilterBizFeature(List<String> list) {
        mBizFeature.setData(list);
    }

    @OnClick({R.id.tv_clear, R.id.tv_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing empties all three selections and passes -1 to each adapter's setPosition.
            // It then reports the empty strings but leaves the popup open.
            case R.id.tv_clear:
                mDelivery = "";
                mCoupons = "";
                mFeatures="";
                mFilterDelivery.setPosition(-1);
                mFilterCoupons.setPosition(-1);
                mBizFeature.setPosition(-1);
                if (mListener != null) {
                    mListener.onClick(mDelivery, mCoupons,mFeatures);
                }
                break;
            // Confirming reports the current three selections, then closes the popup.
            case R.id.tv_sure:
                if (mListener != null) {
                    mListener.onClick(mDelivery, mCoupons,mFeatures);
                }
                dismiss();
                break;
        }
    }



    @Override
    public void showAsDropDown(View anchor) {
        Rect visibleFrame = new Rect();
        anchor.getGlobalVisibleRect(visibleFrame);
        // The popup fills the space from the anchor's visible bottom edge down to the bottom of
        // the screen. For example, a 1920-pixel-high screen with the anchor ending at 400 gives
        // 1520.
        int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
        setHeight(height);
        super.showAsDropDown(anchor);
    }


    /**
     * Toggles the popup: a second call on an open popup closes it.
     */
    public void show(View tenView) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(tenView);
        }
    }


    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(String delivery, String coupons, String features);
    }
}
