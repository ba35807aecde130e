/*
 * Binds store product items as voucher cards showing the store logo, the product name, the old
 * price placed in the 代金券format string, and the current price. Clicks go to the base adapter's
 * listener with the position and bean. Only the last item gets a 10dp end margin, so the list ends
 * with spacing.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.StoreProductModel

//代金券
class HomeStoreVouchersAdapter(context: Context) : BaseRvAdapter<StoreProductModel.ContentBean>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.hp_item_store_vouchers_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        holder.getView<ImageView>(R.id.iv_header_image).loadImage(bean.store_logo)
        holder.getView<TextView>(R.id.tv_title).text = bean.product_name
        // Both prices use the same NumberFormatUtils instance; the old price goes into the
        // template, while the current price is shown on its own.
        holder.getView<TextView>(R.id.tv_content).text = context.getString(R.string.代金券format, bean.old_price.moneyFormat(NumberFormatUtils.getInstance()))
        holder.getView<TextView>(R.id.tv_price).text = bean.price.moneyFormat(NumberFormatUtils.getInstance())
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, bean)
        }
        val density = 10.dp2px(context).toInt()
        val isLast = position == itemCount - 1
        holder.itemView.apply {
            val lp = layoutParams
            val params: RecyclerView.LayoutParams = lp as RecyclerView.LayoutParams
            //添加右边距
            if (isLast) {
                params.marginEnd = density
            } else {
                // Cleared for non-last positions, since a recycled view may still carry the margin
                // from an earlier bind at the last position.
                params.marginEnd = 0
            }
            layoutParams = params
        }
    }
}
