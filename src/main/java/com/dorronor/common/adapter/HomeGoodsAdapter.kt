/*
 * Lays out products three to a row: each adapter item is a horizontal LinearLayout container, and
 * up to three product cards are inflated into it on bind. getItemCount turns the product count
 * into a row count, and row p takes products 3p, 3p+1 and 3p+2. Cards get a fixed width, computed
 * once from the screen width at construction, and only the middle card of a row gets side margins.
 * Tapping a card sends position 0 and the product to the base listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorronor.common.utils.loadRoundImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ProductInfo

class HomeGoodsAdapter(context: Context) : BaseRvAdapter<ProductInfo>(context) {

    private val itemWidth: Int
    private val margin: Int

    init {
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Screen width minus 54dp, split three ways. For example, at 1080px with a density of 3,
        // (1080 - 162) / 3 = 306px per card.
        itemWidth = (screenWidth - (18 * 3).dp2px(context).toInt()) / 3
        margin = 5.dp2px(context).toInt()
    }


    /**
     * Rounds the product count up to whole rows of three. For example, 7 products give 2 full rows
     * plus a remainder of 1, so the count is 3.
     */
    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        val rowNum = itemCount / 3
        val remainder = itemCount % 3
        return if (remainder > 0) {
            rowNum + 1
        } else {
            rowNum
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        var itemView = (holder.itemView as LinearLayout)
        // Holders are recycled, so cards from a previously bound row are cleared first.
        itemView.removeAllViews()
        (0..2).forEach { index ->
            if ((index + position * 3) > data.size - 1) {
                // This return leaves onBindViewHolder itself, not just the lambda, so a short last
                // row stops adding cards. With 7 products, row 2 adds product 6 at index 0 and
                // stops at index 1.
                return
            } else {
                val productInfo = data.get(index + position * 3)
                // Only the middle card (index 1) gets start and end margins, which spaces the
                // three cards apart.
                itemView.addView(getItemView(itemView, productInfo, index == 1))
            }

        }

    }

    private fun getItemView(
        parent: ViewGroup,
        item: ProductInfo,
        haveMargin: Boolean
    ): View {
        val view = inflater.inflate(R.layout.item_home_goode_layout, parent, false)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        loadRoundImage(ivIcon, item.photo, 6)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        tvName.text = item.title
        val tvPrice = view.findViewById<TextView>(R.id.tv_price)
        val tvOldPrice = view.findViewById<TextView>(R.id.tv_old_price)
        val priceSpan = SpannableString(item.price.moneyFormat())
        // Sets only the first character of the formatted price to 12 density-independent pixels;
        // the true flag selects that unit.
        priceSpan.setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvPrice.text = priceSpan
        val oldPriceSpan = SpannableString(item.oldprice.moneyFormat())
        val strikethroughSpan = StrikethroughSpan()
        oldPriceSpan.setSpan(
            strikethroughSpan,
            0,
            oldPriceSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvOldPrice.text = oldPriceSpan
        try {
            //原价和现价相同时隐藏原价
            if (item.price.equals(item.oldprice)) {
                tvOldPrice.visibility = View.GONE
            } else {
                tvOldPrice.visibility = View.VISIBLE
            }
        } catch (err: Exception) {

        }
        // Inflating with the parent but without attaching gives the view
        // LinearLayout.LayoutParams, which this cast relies on.
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        if (haveMargin) {
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
        }
        layoutParams.width = itemWidth
        view.layoutParams = layoutParams
        view.setOnClickListener {
            // The position sent is always 0, not the product's index, so receivers must rely on
            // the product itself.
            listener?.onItemClick(0, item)
        }
        return view

    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.item_home_goods_container_layout
    }
}
