/*
 * Binds a news entry from HpNewsInfoBean into the shared life-item layout, which it inflates and
 * wraps in a card. It hides the name field and restyles the tag with the news source. It fills the
 * comment count, time and title, and sets a media icon from the entry type. A tap routes to the
 * entry's advlink.
 */
package com.dorronor.waimai.home.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HpNewsInfoBean

class NewsBind(adapter: HomeListAdapter) : BindHelper(adapter) {
    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        itemData as HpNewsInfoBean
        holder.itemView.context.run {
            holder.getView<TextView>(R.id.tv_tag).run {
                text = itemData.from
                // The colour and background are set on every bind because the layout is shared and
                // may arrive recycled with another style.
                setTextColor(Color.parseColor("#B469FF"))
                background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_life_tag_shape2)
            }
            holder.getView<TextView>(R.id.tv_name).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_comment_count).text = getString(R.string.comment_count_format, itemData.comments)
            holder.getView<TextView>(R.id.tv_update_time).text = itemData.dateline_label
            // The trailing space keeps the title text apart from whatever follows it.
            holder.getView<TextView>(R.id.tv_title).text = "${itemData.title} "
            SpannableStringBuilder().apply {
                // Type "0" uses icon_pho and type "1" uses icon_paly. Any other type, including
                // null, gives no span, so tv_img is set to empty text.
                val spannableString = if (itemData.type == "0") {
                    ImageSpan(this@run, R.mipmap.icon_pho)
                } else if (itemData.type == "1") {
                    ImageSpan(this@run, R.mipmap.icon_paly)
                } else null
                spannableString?.let {
                    // The span covers a single space character, so the icon is drawn in place of
                    // that one character.
                    append(" ", it, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                holder.getView<TextView>(R.id.tv_img).text =  this
            }
            holder.itemView.setOnClickListener {
                JHRoute.route(itemData.advlink)
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return BaseViewHolder(wrapCardView(LayoutInflater.from(parent.context).inflate(R.layout.list_item_life2_layout, parent, false)))
    }
}
