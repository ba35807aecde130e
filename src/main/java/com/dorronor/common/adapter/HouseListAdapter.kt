/*
 * Lists LifeInfoBean entries in one of two layouts, chosen by the style string passed at
 * construction: "1" picks the first layout for every row, and any other value picks the second.
 * Style-1 rows are filled by bindHouseItemData, which receives the tag click callback. Style-2
 * rows get a title, a rounded thumbnail, a formatted price with its last character raised and
 * halved, and margins that depend on the row's place in the list. Tapping any row routes to the
 * entry's link through JHRoute.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R

class HouseListAdapter(
    context: Context,
    val style: String
) : BaseRvAdapter<LifeInfoBean>(context) {

    /**
     * 标签点击事件
     * lifeInfoBean : 外层数据实体
     * tagInfoBean : 标签数据实体
     */
    var onTagClickListener: (LifeInfoBean, TagInfoBean) -> Unit = { _, tagInfoBean ->
        JHRoute.route(tagInfoBean.adv_link)
    }

    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19
    }

    override fun getItemViewType(position: Int): Int {
        // The view type depends only on style, so every row in one adapter shares one layout.
        return if (style == "1") VIEW_TYPE_STYLE_1 else VIEW_TYPE_STYLE_2
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        // Any view type other than style 1 falls through to the second layout.
        return if (VIEW_TYPE_STYLE_1 == viewType) R.layout.list_item_house_layout else R.layout.list_item_house2_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val info = data.get(position)
        if (getItemViewType(position) == VIEW_TYPE_STYLE_1) {
            bindHouseItemData(context, info, holder, onTagClickListener)
        } else {
            bindHouse2ItemData(info, holder)
        }
        holder.itemView.setOnClickListener {
            JHRoute.route(info.link)
        }
    }

    //样式2
    private fun bindHouse2ItemData(item: LifeInfoBean, holder: BaseViewHolder) {
        holder.getView<TextView>(R.id.tv_title).text = item.title
        Utils.LoadRoundPicture(context, item.thumb, holder.getView<ImageView>(R.id.iv_picture))
        //单位价格
        val unitPriceText =
            context.getString(R.string.house_price_format2, item.inherent_attr.price)
        val priceTextSpan = SpannableString(unitPriceText)
        val superscriptSpan = SuperscriptSpan()
        val relativeSizeSpan = RelativeSizeSpan(0.5f)
        // Both spans cover only the last character, raising it as a superscript and drawing it at
        // half size.
        priceTextSpan.setSpan(
            superscriptSpan,
            priceTextSpan.length - 1,
            priceTextSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        priceTextSpan.setSpan(
            relativeSizeSpan,
            priceTextSpan.length - 1,
            priceTextSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.getView<TextView>(R.id.tv_price).text = priceTextSpan
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        //12dp,4dp
        val dp12 = 12.dp2px(context).toInt()
        val dp4 = 4.dp2px(context).toInt()
        // The first row gets 12dp start and 4dp end, the last gets 4dp start and 12dp end, and
        // middle rows get 4dp on both sides. With a single item, position 0 matches the first
        // branch, so it gets 12dp start and 4dp end.
        if (holder.layoutPosition == 0) {
            layoutParams.marginStart = dp12
            layoutParams.marginEnd = dp4
        } else if (holder.layoutPosition == itemCount - 1) {
            layoutParams.marginEnd = dp12
            layoutParams.marginStart = dp4
        } else if (holder.layoutPosition > 0 && holder.layoutPosition < itemCount - 1) {
            layoutParams.marginEnd = dp4
            layoutParams.marginStart = dp4
        }
        // Reassigning the params makes the view request a layout, so the new margins take effect.
        holder.itemView.layoutParams = layoutParams

    }
}
