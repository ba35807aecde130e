/*
 * Binds LifeInfoBean rows into one of two list layouts, chosen once per adapter by the style
 * string rather than per item. onBindViewHolder sends style "1" rows to bindSecondHandItemData and
 * every other row to bindSecondHand2ItemData, then makes the whole row route to item.link. The
 * second layout's category span calls back through the replaceable onCategoryClickListener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.RoundBackgroundColorSpan
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.sp2px
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R

class SecondHandListAdapter(context: Context, val style: String) :
    BaseRvAdapter<LifeInfoBean>(context) {

    /**
     * By default this routes the item's cate_link. Setting it to null makes category taps do
     * nothing, because the span invokes it with a safe call.
     */
    var onCategoryClickListener: ((item: LifeInfoBean) -> Unit)? = {
        JHRoute.route(it.cate_link)
    }

    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19
    }

    override fun getItemViewType(position: Int): Int {
        // Position is ignored, so every row in one adapter gets the same type. Only a style of
        // exactly "1" selects the first layout.
        return if ("1" == style) VIEW_TYPE_STYLE_1 else VIEW_TYPE_STYLE_2
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        if (VIEW_TYPE_STYLE_1 == getItemViewType(position))
            bindSecondHandItemData(context, item, holder)
        else
            bindSecondHand2ItemData(item, holder)
        holder.itemView.setOnClickListener {
            JHRoute.route(item.link)
        }
    }


    override fun getLayoutResourceId(viewType: Int): Int {
        return if (VIEW_TYPE_STYLE_1 == viewType) R.layout.list_item_second_hand_layout else R.layout.list_item_second_hand2_layout
    }

    private fun bindSecondHand2ItemData(
        item: LifeInfoBean,
        holder: BaseViewHolder
    ) {
        Utils.LoadStrPicture(context, item.thumb, holder.getView(R.id.iv_picture))
        Utils.LoadStrPicture(context, item.face, holder.getView(R.id.iv_icon))
        holder.getView<TextView>(R.id.tv_contact_name).text = item.nickname
        holder.getView<TextView>(R.id.tv_price).text = item.inherent_attr?.price?.moneyFormat()
        holder.getView<TextView>(R.id.tv_time).text = item.format_dateline

        // The title is the category, then " title ", then an optional icon. For example,
        // cate_title "Books" and title "Old desk" give "Books Old desk ", with both category spans
        // covering indices 0 to 5.
        val builder = SpannableStringBuilder(item.cate_title)

        // 分类名称非空时加上圆角背景并可点击
        builder.takeIf { it.isNotEmpty() }?.let {
            val span = RoundBackgroundColorSpan(
                ContextCompat.getColor(context, R.color.color_4374A9),
                12.sp2px(context),
                ContextCompat.getColor(context, R.color.color_4374A9),
                2.dp2px(context),
                3.dp2px(context).toInt(),
                0,
                false,
                1.dp2px(context)
            )
            val click = object : ClickableSpan() {
                // Skipping super keeps the text's own paint color and leaves out the default link
                // underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    onCategoryClickListener?.invoke(item)
                }
            }
            // Exclusive bounds stop the text appended next from picking up the background or the
            // click area.
            it.setSpan(span, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.setSpan(click, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        builder.append(" ${item.title} ")
        // 有红包时追加红包图标
        item.hongbao?.hongbao_id?.toIntValue()?.takeIf { it > 0 }?.let {
            // The ImageSpan draws over this one space. Nothing is added when hongbao or its id is
            // null, or when the parsed id is not above zero.
            builder.append(" ", ImageSpan(context, R.mipmap.icon_hongbao), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        holder.getView<TextView>(R.id.tv_title).let {
            it.text = builder
            // Without LinkMovementMethod, touches never reach the ClickableSpan, so the category
            // tap would not fire.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

}
