/*
 * A one-shot layout callback. After the goods view is laid out, it builds a GoodsCategory anchored
 * at the view's top offset. It wires that GoodsCategory to the goods RecyclerView and the refresh
 * layout, and to the enclosing SuperNestedScrollView when one is present.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.widget.SuperNestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class GoodsGlobalLayoutListener(
        private val view: View,
        private val parent: ViewGroup,
        private val anchor: View,
        private val goodsBean: GoodsBean?,
        private val data: HpGoodsBean,
        private val rvGoods: RecyclerView,
        private val srlMain: SmartRefreshLayout
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener unregisters itself first, so later layout passes do not build another
        // GoodsCategory. The view's top is only meaningful once layout has run.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val offsetHeight = view.top
        GoodsCategory(parent.context, view, anchor, offsetHeight, true, goodsBean).apply {
            setRecyclerView(data.button, data.defaultX, data.newX.style, data.newX.color, rvGoods)
            setRefreshLayout(srlMain)
            // Only the parent's great-grandparent is checked. That scroll view intercepts at the
            // same offset the GoodsCategory was given.
            if (parent.parent.parent is SuperNestedScrollView) {
                val superNestedScrollView = parent.parent.parent as SuperNestedScrollView
                superNestedScrollView.setInterceptHeight(offsetHeight)
                setNestedScrollView(superNestedScrollView)
            }
        }
    }
}
