/*
 * Connects a FilterPopWin2 to the views in its layout. The constructor looks up each view by id
 * under source and stores it in the popup's package-visible fields, and it routes clicks on
 * tv_clear and tv_sure to target.onClick. unbind undoes all of this and may run only once.
 */
package com.dorronor.mall.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorronor.waimai.R;

public class FilterPopWin2_ViewBinding implements Unbinder {
  private FilterPopWin2 target;

  private View clearViewRef;

  private View sureViewRef;

  /**
   * Uses the popup view itself as the root for the lookups; this is the form
   * ButterKnife.bind(this) reaches for a View target.
   */
  public FilterPopWin2_ViewBinding(FilterPopWin2 target) {
    this(target, target);
  }

  public FilterPopWin2_ViewBinding(final FilterPopWin2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type; the quoted text names the field in that message.
    target.rvProductsCate = Utils.findRequiredViewAsType(source, R.id.rvProductsCate, "field 'rvProductsCate'", RecyclerView.class);
    target.rvProductType = Utils.findRequiredViewAsType(source, R.id.rvProductType, "field 'rvProductType'", RecyclerView.class);
    target.rvNeedYuyue = Utils.findRequiredViewAsType(source, R.id.rvNeedYuyue, "field 'rvNeedYuyue'", RecyclerView.class);
    View view;
    // The view is looked up once and kept both as the field and as clearViewRef, so unbind can
    // detach its listener later.
    view = Utils.findRequiredView(source, R.id.tv_clear, "field 'tvClear' and method 'onClick'");
    target.tvClear = Utils.castView(view, R.id.tv_clear, "field 'tvClear'", TextView.class);
    clearViewRef = view;
    // DebouncingOnClickListener ignores repeat clicks until the re-enable it posts after the first
    // click has run, so a quick double tap on clear or confirm calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvProductsCate = Utils.findRequiredViewAsType(source, R.id.tvProductsCate, "field 'tvProductsCate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onClick'");
    target.tvSure = Utils.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    sureViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FilterPopWin2 target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvProductsCate = null;
    target.rvProductType = null;
    target.rvNeedYuyue = null;
    target.tvClear = null;
    target.tvProductsCate = null;
    target.tvSure = null;
    target.rlRoot = null;

    // Removing the listeners ends the hold the anonymous listeners keep on target.
    clearViewRef.setOnClickListener(null);
    clearViewRef = null;
    sureViewRef.setOnClickListener(null);
    sureViewRef = null;
  }
}
