/*
 * Binds a LifeInfoBean housing listing into a card-wrapped row of the home list adapter.
 * onItemBind fills the text fields, toggles the hongbao and top icons, loads a rounded thumbnail
 * and fills the tag flow layout. createViewHolder inflates the row and wraps it in a card. Tag
 * clicks and row clicks both route through JHRoute using links from the bean.
 */
package com.dorronor.waimai.home.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.setTags
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R
import com.dorronor.waimai.widget.MaxLineFlowLayout

class HouseBind(adapter: HomeListAdapter) : BindHelper(adapter) {

    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        itemData as LifeInfoBean
        val context = holder.itemView.context
        // A missing hongbao or hongbao_id falls back to 0, so the icon is hidden unless the id
        // converts to a positive number.
        holder.getView<ImageView>(R.id.iv_hongbao).isGone = (itemData.hongbao?.hongbao_id?.toIntValue() ?: 0) <= 0
        holder.getView<ImageView>(R.id.iv_top).isVisible = "1" == itemData.is_top
        holder.getView<TextView>(R.id.tv_title).text = itemData.title
        holder.getView<TextView>(R.id.tv_address).text = itemData.addr
        holder.getView<TextView>(R.id.tv_price).text = context.getString(R.string.house_price_format, itemData.total_money)
        // House type and area are set only when inherent_attr is non-null.
        itemData.inherent_attr?.run {
            holder.getView<TextView>(R.id.tv_house_type).text = this.apartment
            val span = SpannableString(context.getString(R.string.area_format, this.area))
            val Superscript = SuperscriptSpan()
            val rss1 = RelativeSizeSpan(0.5f)
            // Both spans cover only the final character, from index length-1 to length; for a
            // 5-character string that is index 4, which is raised and drawn at half size.
            span.setSpan(Superscript, span.length - 1, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(rss1, span.length - 1, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.getView<TextView>(R.id.tv_area).text = span
        }
        Utils.LoadRoundPicture(context, itemData.thumb, holder.getView(R.id.iv_picture))
        val tagLayout: MaxLineFlowLayout = holder.getView(R.id.mlfl_flow)
        tagLayout.setTags(itemData, itemData.tags) { _, tagInfo -> JHRoute.route(tagInfo.adv_link) }
        holder.itemView.setOnClickListener { JHRoute.route(itemData.link) }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        // With attachToRoot false, the parent supplies layout params but the view is not added to
        // it; the holder is then built on the wrapper rather than on the inflated view.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_house_layout, parent, false)
        //卡片
        val cardView = wrapCardView(view)
        return BaseViewHolder(cardView)
    }

}
