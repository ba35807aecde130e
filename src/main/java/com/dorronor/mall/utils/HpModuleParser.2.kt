package com.dorronor.mall.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.CombineActivityInfoBean

/**
 * Builds one card for a content entry without attaching it, so the caller must add it to parent.
 * "quan" uses the voucher layout and every other source uses the product layout.
 */
fun CombineActivityInfoBean.ActivityInfoBean.ContentBean.toView(parent: ViewGroup, from: String, link: String? = null): View {
    return if (from == "quan") {
        LayoutInflater.from(parent.context).inflate(R.layout.hp_item_vouchers_layout, parent, false).apply {
            findViewById<ImageView>(R.id.iv_header_image).loadImage(store_logo)
            findViewById<TextView>(R.id.tv_title).text = product_name
            findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.代金券format, old_price)
            findViewById<TextView>(R.id.tv_price).text = price.moneyFormat(NumberFormatUtils.getInstance())
            id = View.generateViewId()
            setOnClickListener {
                JHRoute.route(link)
            }
        }
    } else {
        LayoutInflater.from(parent.context).inflate(R.layout.hp_item_product_layout, parent, false).apply {
            // Each card gets a freshly generated id, so cards inflated from the same layout into
            // one parent do not share an id.
            id = View.generateViewId()
            findViewById<ImageView>(R.id.iv_image).loadImage(photo)
            findViewById<TextView>(R.id.tv_title).text = product_name
            findViewById<TextView>(R.id.tv_price).text = price.moneyFormat(NumberFormatUtils.getInstance())
            findViewById<TextView>(R.id.tv_old_price).apply {
                val ssb = SpannableString(old_price.moneyFormat(NumberFormatUtils.getInstance()))
                // The strike covers the whole formatted old price, from 0 to its length.
                ssb.setSpan(StrikethroughSpan(), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = ssb
            }
            findViewById<ImageView>(R.id.iv_tag).apply {
                // The tag image shows only for "huodong" with a non-empty tag_photo, but it is
                // loaded whenever tag_photo is non-empty, even when hidden.
                visibility = if (from == "huodong" && !tag_photo.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (!tag_photo.isNullOrEmpty()) {
                    loadImage(tag_photo)
                }
            }
            findViewById<TextView>(R.id.tv_tag).apply {
                // The text tag shows for "tuan" with tuan_text, or for "miaosha" with
                // discount_rate. Every other source hides it.
                visibility = if (from == "tuan" && !tuan_text.isNullOrEmpty()) {
                    View.VISIBLE
                } else if (from == "miaosha") {
                    if (discount_rate.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                } else {
                    View.GONE
                }
                // Text is set even when the view is hidden. Sources other than "tuan" get
                // discount_rate.
                text = if (from == "tuan") {
                    tuan_text
                } else {
                    discount_rate
                }
            }
            setOnClickListener {
                JHRoute.route(link)
            }
        }
    }
}
