/*
 * Binds store product items into a row showing title, image, current price, a struck-through old
 * price and an optional tag text. The `from` string passed at construction selects the mode:
 * "huodong" allows the tag image, "tuan" shows tuan_text, "miaosha" shows discount_rate through a
 * format string, and any other value hides the tag text. Clicks are forwarded to the base
 * adapter's listener with the bound position and bean, and only the last item gets an end margin.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.StoreProductModel

class HomeStoreProductAdapter(context: Context, private val from: String) : BaseRvAdapter<StoreProductModel.ContentBean>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.hp_item_store_product_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        holder.getView<TextView>(R.id.tv_title).text = bean.product_name
        holder.getView<ImageView>(R.id.iv_image).loadImage(bean.photo)
        val tagImage = holder.getView<ImageView>(R.id.iv_tag)
        // The tag image is shown only in "huodong" mode, but it is loaded whenever tag_photo is
        // non-empty, whatever the mode.
        tagImage.isVisible = ("huodong" == from) && bean.tag_photo.isNullOrEmpty().not()
        if (bean.tag_photo.isNullOrEmpty().not()) {
            tagImage.loadImage(bean.tag_photo.orEmpty())
        }
        holder.getView<TextView>(R.id.tv_price).text = bean.price.moneyFormat(NumberFormatUtils.getInstance())
        // The strikethrough span covers the whole formatted old price, from index 0 to its length.
        holder.getView<TextView>(R.id.tv_old_price).text = SpannableString(bean.old_price.moneyFormat(NumberFormatUtils.getInstance())).apply {
            setSpan(StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.getView<TextView>(R.id.tv_tag).run {
            if (from == "tuan") {
                if (bean.tuan_text.isNullOrEmpty()) {
                    isGone = true
                } else {
                    isVisible = true
                }
            } else if (from == "miaosha") {
                if (bean.discount_rate.isNullOrEmpty()) {
                    isGone = true
                } else {
                    isVisible = true
                }
            } else {
                isGone = true
            }
            // Text is assigned in every mode, even when the view is hidden; outside "tuan" it
            // always goes through the 折format template with discount_rate.
            this.text = if (from == "tuan") bean.tuan_text else context.getString(R.string.折format, bean.discount_rate)
        }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, bean)
        }
        //用 密度 表示dp
        val density = 10.dp2px(context).toInt()
        val isLast = position == itemCount - 1
        holder.itemView.apply {
            val lp = layoutParams
            val params: RecyclerView.LayoutParams = lp as RecyclerView.LayoutParams
            //添加右边距
            if (isLast) {
                params.marginEnd = density
            } else {
                // Reset to 0 because holders are recycled: a view once bound as the last item
                // would otherwise keep its 10dp margin at another position.
                params.marginEnd = 0
            }
            layoutParams = params
        }
    }
}
