/*
 * Lists community posts in one of two row styles, fixed for the whole adapter by style: "1"
 * selects the first style, and any other value selects the second. The first style is bound by
 * bindCommunityItemData, with tag and image callbacks that route to the tag's adv_link and the
 * post's user_link. The second style shows a thumbnail and title, with margins set from the row's
 * position. Tapping any row routes to the post's link.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R

class CommunityListAdapter(context: Context, val style: String) : BaseRvAdapter<LifeInfoBean>(context) {

    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19

    }

    override fun getItemViewType(position: Int): Int {
        return if ("1" == style) {
            VIEW_TYPE_STYLE_1
        } else {
            VIEW_TYPE_STYLE_2
        }
    }

    /**
     * Nullable and replaceable by callers; the default ignores the item and routes only on the
     * tag's adv_link.
     */
    var onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)? = { item: LifeInfoBean, advBean: TagInfoBean ->
        JHRoute.route(advBean.adv_link)
    }

    val onImageClickListener: ((LifeInfoBean) -> Unit) = {
        JHRoute.route(it.user_link)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        if (getItemViewType(position) == VIEW_TYPE_STYLE_1) {
            bindCommunityItemData(context, bean, holder, onTagClickListener, onImageClickListener)
        } else {
            bindCommunity2ItemData(bean, holder)
        }
        holder.itemView.setOnClickListener { JHRoute.route(bean.link) }
    }

    @LayoutRes
    override fun getLayoutResourceId(viewType: Int): Int {
        return if (VIEW_TYPE_STYLE_1 == viewType) {
            R.layout.list_item_community_layout
        } else {
            R.layout.list_item_community2_layout
        }
    }

    private fun bindCommunity2ItemData(item: LifeInfoBean, holder: BaseViewHolder) {
        Utils.LoadStrPicture(context, item.thumb, holder.getView(R.id.iv_picture))
        (holder.getView<TextView>(R.id.tv_title)).text = item.title

        val itemView = holder.itemView
        // This cast throws if itemView's layout params are not RecyclerView.LayoutParams.
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        val dp12 = dp2px(12, context).toInt()
        val dp4 = dp2px(4, context).toInt()
        // Even positions get 12 dp start and 4 dp end, and odd positions get the reverse; for
        // example, position 3 gets 4 dp start and 12 dp end. NO_POSITION (−1) gives −1 % 2 = −1
        // and leaves the margins unchanged.
        when (holder.adapterPosition % 2) {
            0 -> {
                layoutParams.marginStart = dp12
                layoutParams.marginEnd = dp4
            }
            1 -> {
                layoutParams.marginStart = dp4
                layoutParams.marginEnd = dp12
            }
            else -> {

            }
        }
        // Positions 0 and 1 get a 12 dp top margin; later rows reset it to 0, because a recycled
        // view may still carry the old margin.
        if (holder.adapterPosition < 2) {
            layoutParams.topMargin = dp12
        } else {
            layoutParams.topMargin = 0
        }
        // Reassigning the params applies the changed margins to the view.
        itemView.layoutParams = layoutParams
    }
}
