package com.dorronor.mall.utils

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.NewsCategory
import com.dorronor.mall.widget.SuperNestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator

class NewsComponentLayoutListener(
    private val view: View,
    private val parentView: ViewGroup,
    private val indicator: MagicIndicator,
    private val rvList: RecyclerView,
    private val srlMain: SmartRefreshLayout,
    private val data: NewsComponent
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregister first, because resizing the view below starts another layout pass that would
        // otherwise run this setup again.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val top = view.bottom//view底部距离父布局顶部的距离
        val helper =
            NewsCategory(
                parentView.context,
                indicator,
                rvList,
                srlMain,
                data
            )
        // Only a SuperNestedScrollView two levels up gets the intercept height and the resize;
        // otherwise the helper is built but never handed a scroll view.
        if ((parentView.parent).parent is SuperNestedScrollView) {
            val nestedScrollView = (parentView.parent).parent as SuperNestedScrollView
            // The intercept height is the view's bottom edge in parent coordinates.
            nestedScrollView.interceptHeight = top
            helper.setNestedScrollView(nestedScrollView, top)
            //view高度设为NestedScrollView的高度
            view.layoutParams.apply {
                // The view takes the scroll view's full measured height.
                height = nestedScrollView.measuredHeight
            }.let {
                view.layoutParams = it
            }
            Log.e(
                HpModuleParser.TAG,
                "totalHeight:${parentView.measuredHeight},top:$top,viewHeight:${view.measuredHeight}" +
                        ",listHeight:${srlMain.measuredHeight},nestedViewHeight:${nestedScrollView.measuredHeight}"
            )

        }
    }
}
