/*
 * Looks up the pindan detail screen's views in a source view, stores them in the activity's
 * fields, and undoes both steps on unbind. Five share-row text views also get click listeners that
 * forward to the activity's onClick. The constructor must run after the layout is in place,
 * because each required lookup fails if its id is not found or the view has the wrong type. unbind
 * nulls every field and detaches the five listeners, and a second call throws.
 */
package com.dorronor.mall.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.classic.common.MultipleStatusView;
import com.dorronor.mall.widget.CountdownView;
import com.yimiaoss.waimai.R;

public final class PindanDetailActivity_ViewBinding implements Unbinder {
    private PindanDetailActivity target;

    /**
     * Each clickable view is kept here so that unbind can remove its listener after the activity's
     * fields have been nulled.
     */
    private View wxClickView;
    private View circleFriendsClickView;
    private View qqClickView;
    private View qqZoneClickView;
    private View saveClickView;

    public PindanDetailActivity_ViewBinding(PindanDetailActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public PindanDetailActivity_ViewBinding(final PindanDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class, and the quoted field name appears in that message.
        target.backIv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'backIv'", ImageView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        // Ids come from two R classes, com.yimiaoss.waimai.R and com.dorronor.waimai.R, and both must
        // resolve to views in the same layout.
        target.llHeadImages = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.ll_head_images, "field 'llHeadImages'", LinearLayout.class);
        target.tvPindanStatus = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_pindan_status, "field 'tvPindanStatus'", TextView.class);
        target.clPindanInfo = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.cl_pindan_info, "field 'clPindanInfo'", ConstraintLayout.class);
        // Reused for each clickable view: it is found once, cast for the field, kept for unbind,
        // and then given its listener.
        View view;
        view = Utils.findRequiredView(source, R.id.tv_wx, "field 'tvWx' and method 'onClick'");
        target.tvWx = Utils.castView(view, R.id.tv_wx, "field 'tvWx'", TextView.class);
        wxClickView = view;
        // ButterKnife's debouncing listener ignores a click that arrives while an earlier click is
        // still pending, and then calls doClick. Every one of the five views calls the same
        // onClick, which receives the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_circle_friends, "field 'tvCircleFriends' and method 'onClick'");
        target.tvCircleFriends = Utils.castView(view, R.id.tv_circle_friends, "field 'tvCircleFriends'", TextView.class);
        circleFriendsClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qq, "field 'tvQq' and method 'onClick'");
        target.tvQq = Utils.castView(view, R.id.tv_qq, "field 'tvQq'", TextView.class);
        qqClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qq_zone, "field 'tvQqZone' and method 'onClick'");
        target.tvQqZone = Utils.castView(view, R.id.tv_qq_zone, "field 'tvQqZone'", TextView.class);
        qqZoneClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onClick'");
        target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
        saveClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The rest of the lookups bind only fields; none of these views gets a listener here.
        target.clShareContainer = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.cl_share_container, "field 'clShareContainer'", ConstraintLayout.class);
        target.ivGoodsPic = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.iv_goods_pic, "field 'ivGoodsPic'", ImageView.class);
        target.ivApplicationIcon = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.iv_application_icon, "field 'ivApplicationIcon'", ImageView.class);
        target.ivCustomerPic = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.iv_customer_pic, "field 'ivCustomerPic'", ImageView.class);
        target.tvCustomerName = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
        target.ivQrCode = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
        target.tvGoodsName = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_goods_name, "field 'tvGoodsName'", TextView.class);
        target.tvShopName = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
        target.tvGoodsPrice = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
        target.tvOriginalPrice = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_original_price, "field 'tvOriginalPrice'", TextView.class);
        // The field is typed as the plain NestedScrollView, so views from the shared widget
        // package that extend it also pass this type check.
        target.nsvList = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.nsv_list, "field 'nsvList'", NestedScrollView.class);
        // The status view and countdown use ids from com.yimiaoss.waimai.R, while the views around
        // them use com.dorronor.waimai.R.
        target.msvMultiple = Utils.findRequiredViewAsType(source, R.id.msv_multiple, "field 'msvMultiple'", MultipleStatusView.class);
        target.cvCard = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.cv_card, "field 'cvCard'", CardView.class);
        target.tvGoHome = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.tv_go_home, "field 'tvGoHome'", TextView.class);
        target.cvCountdown = Utils.findRequiredViewAsType(source, R.id.cvCountdown, "field 'cvCountdown'", CountdownView.class);
    }

    @Override
    public void unbind() {
        PindanDetailActivity target = this.target;
        // Reading target into a local and clearing the field first makes any later unbind call
        // fail at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backIv = null;
        target.titleTv = null;
        target.llHeadImages = null;
        target.tvPindanStatus = null;
        target.clPindanInfo = null;
        target.tvWx = null;
        target.tvCircleFriends = null;
        target.tvQq = null;
        target.tvQqZone = null;
        target.tvSave = null;
        target.clShareContainer = null;
        target.ivGoodsPic = null;
        target.ivApplicationIcon = null;
        target.ivCustomerPic = null;
        target.tvCustomerName = null;
        target.ivQrCode = null;
        target.tvGoodsName = null;
        target.tvShopName = null;
        target.tvGoodsPrice = null;
        target.tvOriginalPrice = null;
        target.nsvList = null;
        target.msvMultiple = null;
        target.cvCard = null;
        target.tvGoHome = null;
        target.cvCountdown = null;

        // Listeners are removed from the kept views, not through the activity's fields, which are
        // already null by this point.
        wxClickView.setOnClickListener(null);
        wxClickView = null;
        circleFriendsClickView.setOnClickListener(null);
        circleFriendsClickView = null;
        qqClickView.setOnClickListener(null);
        qqClickView = null;
        qqZoneClickView.setOnClickListener(null);
        qqZoneClickView = null;
        saveClickView.setOnClickListener(null);
        saveClickView = null;
    }
}
