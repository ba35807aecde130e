/*
 * One-shot layout listener that finds the view's third ancestor. When that ancestor is a
 * SuperNestedScrollView, it records the view's top there and stretches the view to the scroll
 * view's measured height.
 */
package com.dorronor.mall.utils

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.dorronor.mall.widget.SuperNestedScrollView

public class TabLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first because the layoutParams change below triggers another layout pass.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val scrollView = view.parent.parent.parent//view的第三级parent，即外层scrollView
        val top = view.top//获取view距离顶部的高度
        if (scrollView is SuperNestedScrollView) {
            scrollView.interceptHeight = top
            //view撑满剩下的区域
            view.layoutParams.apply {
                height = scrollView.measuredHeight
                Log.e(HpModuleParser.TAG, "height:$height")

            }.let {
                view.layoutParams = it
            }
        }

    }
}
