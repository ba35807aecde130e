/*
 * Once the shop area has been laid out, stretches it to fill the enclosing container, then builds
 * one of two category helpers and wires it to the shop list, the optional three-level menu and the
 * refresh layout. The helper depends on data.from: "all" gives MallShopCategory with the mall
 * list, and any other value gives WaiMaiShopCategory with the tab list, default and discount data.
 * When the parent's grandparent is a SuperNestedScrollView, the refresh layout is resized and the
 * view's top offset is handed to that scroll view before the helper receives it.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.model.HomeShopItems
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ShopLayoutListener(
    private val view: View,
    private val parentView: ViewGroup,
    private val data: HpShopBean,
    private val anchor: View,
    private val mallData: ShopListBean?,
    private val rvShops: RecyclerView,
    private val isShowThreeMenu: Boolean,
    private val rvThreeMenu: RecyclerView,
    private val srlMain: SmartRefreshLayout,
    private val waimaiData: HomeShopItems?,
    private val clTitleTag: View,
    private val shopCategory: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so that the layoutParams changes below, which trigger another layout pass,
        // do not run this setup again.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Read before the view is resized, so the offset reflects the layout that has just
        // finished.
        val top = view.top//view距离顶部的距离，即view上部高度
        //view撑满剩下的区域
        view.layoutParams.apply {
            // Requires parentView's grandparent to be a View; the cast throws otherwise.
            // Reassigning layoutParams below is what makes the new height take effect.
            height = ((parentView.parent).parent as View).measuredHeight
        }.let {
            view.layoutParams = it
        }
        val totalHeight = view.measuredHeight
        val viewHeight = view.height
        // Only the exact string "all" selects the mall helper; every other value of from,
        // including an empty one, goes to the WaiMai branch.
        if (data.from == "all") {
            MallShopCategory(
                parentView.context,
                view,
                anchor,
                top,
                mallList = mallData
            ).apply {
                setRecyclerView(rvShops)
                // The three-level menu list is wired only when the caller asked for it; otherwise
                // rvThreeMenu is left untouched.
                if (isShowThreeMenu) {
                    setThreeMenuRecyclerView(data, rvThreeMenu)
                }
                setRefreshLayout(srlMain)
                //传入NestedScrollView
                if ((parentView.parent).parent is SuperNestedScrollView) {
                    val nestedScrollView = (parentView.parent).parent as SuperNestedScrollView
                    srlMain.layoutParams.apply {
                        // The refresh layout is sized to the scroll view minus a fixed 110 passed
                        // through dp2px. For example, a scroll view 1920 tall minus a converted
                        // value of 330.0 gives 1590; toInt drops any fraction.
                        height =
                            (nestedScrollView.measuredHeight - 110.dp2px(parentView.context)).toInt()
                    }.let {
                        srlMain.layoutParams = it
                    }
                    // Records the view's top, taken before resizing, as the scroll view's
                    // interceptHeight.
                    nestedScrollView.interceptHeight = top
                    setNestedScrollView(nestedScrollView)
                }
            }
        } else {
            WaiMaiShopCategory(
                parentView.context,
                view,
                anchor,
                data.from,
                top,
                waimaiData,
                data.tablist,
                data.defaultx
            ).apply {
                setRecyclerView(data.youhui, rvShops)
                if (isShowThreeMenu) {
                    setThreeMenuRecyclerView(data, rvThreeMenu)
                }
                setRefreshLayout(srlMain)
                //传入NestedScrollView
                if ((parentView.parent).parent is SuperNestedScrollView) {
                    val nestedScrollView = (parentView.parent).parent as SuperNestedScrollView
                    srlMain.layoutParams.apply {
                        height =
                            (nestedScrollView.measuredHeight - 110.dp2px(parentView.context)).toInt()
                    }.let {
                        srlMain.layoutParams = it
                    }
                    nestedScrollView.interceptHeight = top
                    // Only the WaiMai branch registers the title tag, category, menu, refresh and
                    // list views with the scroll view, and it does so before setNestedScrollView
                    // is called.
                    nestedScrollView.setCateView(clTitleTag, shopCategory, rvThreeMenu, srlMain, rvShops)
                    setNestedScrollView(nestedScrollView)

                }
            }
        }
    }
}
