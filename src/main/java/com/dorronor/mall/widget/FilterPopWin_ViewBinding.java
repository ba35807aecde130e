/*
 * Connects a FilterPopWin to its inflated content view. The constructor looks up each view by id
 * under source, stores it in the popup's fields, and sends clicks on tv_clear and tv_sure to
 * target.onClick. unbind reverses this once. Unlike the FilterPopWin2 binding, it has no
 * tvProductsCate field.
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

public class FilterPopWin_ViewBinding implements Unbinder {
  private FilterPopWin target;

  private View clearViewRef;

  private View sureViewRef;

  /**
   * source is the rootView that FilterPopWin inflates and passes to ButterKnife.bind; a
   * PopupWindow is not a View, so no single-argument form exists.
   */
  public FilterPopWin_ViewBinding(final FilterPopWin target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing from source or the view has another type.
    target.rvProductsCate = Utils.findRequiredViewAsType(source, R.id.rvProductsCate, "field 'rvProductsCate'", RecyclerView.class);
    target.rvProductType = Utils.findRequiredViewAsType(source, R.id.rvProductType, "field 'rvProductType'", RecyclerView.class);
    target.rvNeedYuyue = Utils.findRequiredViewAsType(source, R.id.rvNeedYuyue, "field 'rvNeedYuyue'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_clear, "field 'tvClear' and method 'onClick'");
    target.tvClear = Utils.castView(view, R.id.tv_clear, "field 'tvClear'", TextView.class);
    clearViewRef = view;
    // Debounced, so a rapid double tap reaches onClick once until the posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    FilterPopWin target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvProductsCate = null;
    target.rvProductType = null;
    target.rvNeedYuyue = null;
    target.tvClear = null;
    target.tvSure = null;
    target.rlRoot = null;

    // Listeners are removed so the retained views stop referring to target.
    clearViewRef.setOnClickListener(null);
    clearViewRef = null;
    sureViewRef.setOnClickListener(null);
    sureViewRef = null;
  }
}
