/*
 * Looks up each bound view by id in the given source view and stores it in the fragment's field;
 * unbind nulls them all again. Each lookup must find a view of the stated type, or construction
 * fails with an error naming the field.
 */
package com.dorronor.waimai.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.classic.common.MultipleStatusView;
import com.dorronor.waimai.R;
import com.dorronor.waimai.widget.MySlideRecyclerViewWithStatus;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds WaimaiOrderWithTitleFragment's @BindView fields from its inflated view.
 */
public class WaimaiOrderWithTitleFragment_ViewBinding implements Unbinder {
  private WaimaiOrderWithTitleFragment target;

  public WaimaiOrderWithTitleFragment_ViewBinding(WaimaiOrderWithTitleFragment target, View source) {
    this.target = target;

    target.statusview = Utils.findRequiredViewAsType(source, R.id.multiplestatusview, "field 'statusview'", MultipleStatusView.class);
    target.orderReclcleView = Utils.findRequiredViewAsType(source, com.yimiaoss.waimai.R.id.content_view, "field 'orderReclcleView'", MySlideRecyclerViewWithStatus.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tvSubTitle'", TextView.class);
    target.mIvSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
  }

  @Override
  public void unbind() {
    WaimaiOrderWithTitleFragment target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding its old views after they are gone.
    target.statusview = null;
    target.orderReclcleView = null;
    target.llRoot = null;
    target.toolbar = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.mIvSearch = null;
  }
}
