/*
 * Base class for the row binders of HomeListAdapter. A subclass creates the view holder for its
 * row and fills it with one data item. wrapCardView lets a subclass place its row inside a
 * CardView that has side and bottom margins, rounded corners and no elevation.
 */
package com.dorronor.waimai.home.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.dp2px

abstract class BindHelper(val adapter: HomeListAdapter) {
    /**
     * 将 view 包裹进带圆角和外边距的 CardView
     */
    fun wrapCardView(view: View): View {
        // The view keeps its own width and height but gets FrameLayout params, because CardView
        // lays out its child as a FrameLayout. The view must already have layoutParams, for
        // example from being inflated against a parent.
        val viewLp = view.layoutParams
        view.layoutParams = FrameLayout.LayoutParams(viewLp.width, viewLp.height)
        return CardView(view.context).apply {
            // The card becomes the item view itself, so it takes RecyclerView params: full width
            // and content height.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                12.dp2px(context).toInt().let {
                    marginStart = it
                    marginEnd = it
                }
                bottomMargin = 8.dp2px(context).toInt()
            }
            radius = 5.dp2px(context)
            addView(view)
            cardElevation = 0f
        }
    }

    abstract fun onItemBind(holder: BaseViewHolder, itemData: Any)

    abstract fun createViewHolder(parent: ViewGroup): BaseViewHolder
}
