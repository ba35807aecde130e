/*
 * A one-shot layout callback. After the view is laid out, it sets the scroll view's intercept
 * height and resizes the refresh layout to fit that scroll view. It then creates a
 * LifeComponentManager for the view.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.utils.LifeComponentManager
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.mall.widget.dp2px
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LifeComponentGlobalLayoutListener(
        private val view: View,
        private val nestedScrollView: SuperNestedScrollView,
        private val srlMain: SmartRefreshLayout,
        private val parent: ViewGroup,
        private val data: LifeComponent
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener is removed before any work, so the resize and manager creation happen only
        // once.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        nestedScrollView.setInterceptHeight(view.bottom * 2)
        srlMain.layoutParams.let {
            // The height is the scroll view's measured height minus 40dp in pixels. For example,
            // 1200px minus 120px from dp2px gives 1080px.
            it.height = nestedScrollView.measuredHeight - dp2px(40, parent.context).toInt()
            srlMain.layoutParams = it
        }
        LifeComponentManager(parent.context, view, nestedScrollView, data)
    }
}
