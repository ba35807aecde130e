/*
 * Binds recommended products, each grouped with its shop, into one of three row layouts chosen by
 * the style string. The same style value also decides whether the discount line is bound. Each
 * bind fills a shop block (name, delivery type, delivery fee text) and then a product block
 * (picture, name, sales, likes, price, struck old price). It then attaches identical listeners to
 * the picture, the name and the tv_get view. Each listener opens the shop screen with this product
 * preselected.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.HpRecommendProduct.RecommendProductBean
import com.dorronor.mall.model.HpRecommendProduct.ShopBean
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity

class HpRecommendProductAdapter(context: Context, private val style: String) :
    BaseRvAdapter<RecommendProductBean>(context) {

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        // shop is read without a null check, so every item is expected to carry its shop.
        val recommendProductBean = data[position]
        val shopBean = recommendProductBean.shop

        bindShopInfo(holder, shopBean)

        bindProductInfo(holder, recommendProductBean)
        // The listeners are reattached on every bind and capture this position's item, so a
        // recycled row always opens the product it currently shows.
        holder.getView<View>(R.id.iv_picture)
            .setOnClickListener {
                val shopId = recommendProductBean.shop_id
                context.startActivity(
                    ShopActivity.buildSelectProductIntent(
                        context, shopId,
                        recommendProductBean.product_id
                    )
                )
            }
        holder.getView<View>(R.id.tv_goods_name)
            .setOnClickListener {
                val shopId = recommendProductBean.shop_id
                context.startActivity(
                    ShopActivity.buildSelectProductIntent(
                        context, shopId,
                        recommendProductBean.product_id
                    )
                )
            }
        holder.getView<View>(R.id.tv_get)
            .setOnClickListener {
                val shopId = recommendProductBean.shop_id
                context.startActivity(
                    ShopActivity.buildSelectProductIntent(
                        context, shopId,
                        recommendProductBean.product_id
                    )
                )
            }
    }

    private fun bindShopInfo(holder: BaseViewHolder, shopBean: ShopBean) {
        //店铺名称
        holder.getView<TextView>(R.id.tv_shop_name).text = shopBean.title
        val tv_delivery: TextView = holder.getView<TextView>(R.id.tv_delivery_type)
        // A null peiType passes null to setText, which leaves the delivery-type view empty.
        tv_delivery.setText(shopBean.peiType?.label)
        // 配送费处理
        val formatValue: CharSequence
        // Branch order matters. Free delivery is tested first, so freight "0" wins even when
        // is_reduce_pei is "1". The test is an exact string match, so a freight of "0.00" is not
        // treated as free.
        when {
            shopBean.freight == "0" -> {
                //免费
                formatValue = context.getString(R.string.免费配送)
            }
            // In the reduced-fee case the text becomes the formatted reduced price followed by the
            // original freight, which is struck through and grey.
            shopBean.is_reduce_pei == "1" -> {
                //有配送费打折
                val formatVal = NumberFormatUtils.getPriceFormat()
                    .format(
                        Utils.parseDouble(shopBean.reduceEd_freight)
                    )
                val formatValue1 = NumberFormatUtils.getPriceFormat()
                    .format(
                        Utils.parseDouble(shopBean.freight)
                    )
                formatValue = SpannableStringBuilder(
                    context.getString(
                        R.string.delivery_price_format2,
                        formatVal
                    )
                )
                val strikethroughSpan = StrikethroughSpan()
                val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#B3B3B3"))
                // start marks where the original fee begins: if the reduced-price text is 8 chars
                // long, the appended fee occupies index 8 to the end. The grey span then covers
                // exactly that fee.
                var start: Int = formatValue.length
                // This append overload attaches the strikethrough span to the appended text only.
                formatValue.append(formatValue1, strikethroughSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                formatValue.setSpan(foregroundColorSpan, start, formatValue.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> {
                // 没有打折
                val formatVal = NumberFormatUtils.getPriceFormat()
                    .format(
                        Utils.parseDouble(shopBean.freight)
                    )
                formatValue = context.getString(R.string.delivery_price_format, formatVal)
            }
        }
        holder.getView<TextView>(com.yimiaoss.waimai.R.id.tv_delivery_price).text = formatValue
    }

    private fun bindProductInfo(
        holder: BaseViewHolder,
        recommendProductBean: RecommendProductBean
    ) {
        //商品图片
        Utils.LoadRoundPicture(
            context, recommendProductBean.photo,
            holder.getView<ImageView>(R.id.iv_picture)
        )
        //商品名称
        holder.getView<TextView>(R.id.tv_goods_name).text = recommendProductBean.title
        //已售和点赞
        holder.getView<TextView>(R.id.tv_sale_num).text =
            context.getString(R.string.已售2, recommendProductBean.sales)
        holder.getView<TextView>(R.id.tv_good).text = context.getString(R.string.赞, recommendProductBean.good)

        // The discount line is bound only for styles "one" and "two". It appears only when both
        // disclabel and quotalabel are non-empty, joined by a comma. If either is empty it becomes
        // INVISIBLE and keeps its space, so disclabel "A" with an empty quotalabel shows nothing.
        if (style == "one" || style == "two") {
            //优惠和满减
            val discountTv = holder.getView<TextView>(R.id.tv_discount)
            val hasDiscount = !TextUtils.isEmpty(recommendProductBean.disclabel)
            val hasQuota = !TextUtils.isEmpty(recommendProductBean.quotalabel)
            if (hasDiscount && hasQuota) {
                discountTv.visibility = View.VISIBLE
                discountTv.text = recommendProductBean.disclabel + "," + recommendProductBean.quotalabel
            } else {
                discountTv.visibility = View.INVISIBLE
            }
        }

        //商品价格
        val priceValue = SpannableString(
            NumberFormatUtils.getPriceFormat()
                .format(Utils.parseDouble(recommendProductBean.price))
        )
        // Only the first character of the formatted price gets the 14dp size (the true flag means
        // dip units). The rest keeps the TextView's own size.
        priceValue.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(R.id.tv_goods_price).text = priceValue

        // 划线价
        val tv_old_price = holder.getView<TextView>(R.id.tv_old_price)
        val priceValue2 = SpannableString(
            NumberFormatUtils.getPriceFormat()
                .format(Utils.parseDouble(recommendProductBean.oldprice))
        )
        // The strikethrough spans the whole old price.
        priceValue2.setSpan(StrikethroughSpan(), 0, priceValue2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_old_price.text = priceValue2

        // The old price is shown if is_discount is "1" or huodong_id parses to a positive number.
        // For example, huodong_id "5" shows it, while "0" shows it only when is_discount is "1".
        if (recommendProductBean.is_discount == "1" || Utils.parseInt(recommendProductBean.huodong_id) > 0) {
            tv_old_price.visibility = View.VISIBLE
        } else {
            tv_old_price.visibility = View.GONE
        }

    }

    /**
     * Only "one" and "two" get dedicated layouts; any other style value, including an empty one,
     * uses the third layout.
     */
    override fun getLayoutResourceId(viewType: Int): Int {
        return if (style == "one") {
            R.layout.list_item_recommend_goods_top_layout
        } else if (style == "two") {
            R.layout.list_item_recommend_goods_bottom_layout
        } else {
            R.layout.recommend_goods_three
        }
    }
}
