/*
 * Lists red packets, or a single placeholder row when there are none. getItemCount reports one
 * item for an empty list, getItemViewType marks that row as the empty type, and
 * getLayoutResourceId picks the empty layout for it, which onBindViewHolder leaves unbound. Each
 * normal row shows amount, minimum spend, title and time limit, plus a claim button whose text,
 * tint and click handling depend on shop_id.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R
import com.dorronor.waimai.model.VipRedPacketBean

//红包列表
class VipRedPacketAdapter(context: Context) : BaseRvAdapter<VipRedPacketBean.RedPacketBean>(context) {

    companion object {
        const val VIEW_TYPE_NORMAL = 18
        const val VIEW_TYPE_EMPTY = 19 //列表状态： 空
    }

    /**
     * Example: no packets gives 1, the placeholder; 4 packets gives 4.
     */
    override fun getItemCount(): Int {
        return super.getItemCount().let {
            if (it == 0) {
                1
            } else {
                it
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && super.getItemCount() == 0) VIEW_TYPE_EMPTY else VIEW_TYPE_NORMAL
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_EMPTY) R.layout.item_vip_red_packet_empty_layout else R.layout.item_vip_red_packet_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Returning here keeps data[0] from being read when the list is empty.
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            return
        }
        val item = data[position]

        holder.getView<TextView>(R.id.tv_price).apply {
            val priceLabel = SpannableString(item.amount.moneyFormat()).apply {
                // Only the first character of the formatted amount is drawn at 12 dp.
                setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = priceLabel
        }
        holder.getView<TextView>(R.id.tv_price_limit).apply {
            text = this@VipRedPacketAdapter.context.getString(R.string.price_limit, item.min_amount.moneyFormat())
        }
        holder.getView<TextView>(R.id.tv_title).apply {
            text = item.title
        }
        holder.getView<TextView>(R.id.tv_time_limit).apply {
            text = item.limit_time_label
        }
        holder.getView<TextView>(R.id.tv_get).apply {
            // A shop_id above zero counts as already claimed, and clearing the listener stops a
            // recycled view from keeping another row's handler.
            val haveGot = item.shop_id.toIntValue() > 0
            setText(if (haveGot) R.string.已领 else R.string.领取)
            if (haveGot) {
                setOnClickListener(null)
            } else {
                setOnClickListener {
                    listener.onItemClick(position, item)
                }
            }
            // mutate() gives this view its own drawable state, so the tint does not reach other
            // views sharing the background.
            background = background.mutate().apply {
                setTint(
                        ContextCompat.getColor(context,if (haveGot) R.color.color_CCCCCC else R.color.color_E9B570)
                )
            }
        }
    }
}
