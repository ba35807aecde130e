/*
 * Shows goods as cards in two columns, or one empty-state row when there is no data. getItemCount
 * reports 1 for an empty list, getItemViewType then returns 19 for that row, which selects the
 * empty layout and makes binding return early. Each goods row gets its picture, name, a price
 * chosen by huodong_type, a struck-through max price, a reward line with the amount coloured, and
 * an activity tag. setLayoutParams gives the card margins by column and row.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.model.GoodsListBean
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class GoodsListAdapter(context: Context) :
    BaseRvAdapter<GoodsListBean>(context) {
    override fun getItemViewType(position: Int): Int {
        // When data is empty the count is 1, so position 0 gets 19; while data has items every
        // position gets 18.
        return if (position <= 0 && data.isEmpty()) 19 else 18
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == 18) R.layout.mall_list_item_goods_layout
        else R.layout.custom_empty_view
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The empty layout has none of the goods views, so nothing is bound.
        if (getItemViewType(position) == 19) return
        val dataItem = data[position]
        Utils.LoadStrPicture(context, dataItem.photo, holder.getView<ImageView>(R.id.iv_image))

        holder.getView<TextView>(R.id.tv_goods_name).text = dataItem.title
        // huodong_type "0" shows min_price; any other value shows huodong_price.
        holder.getView<TextView>(R.id.tv_goods_price).text =
            (if ("0" == dataItem.huodong_type) dataItem.min_price else dataItem.huodong_price).moneyFormat()

        //原价
        holder.getView<TextView>(R.id.tv_goods_original_price).apply {
            // The struck-through max price is shown only when huodong_type is not "0".
            visibility = if ("0" == dataItem.huodong_type) View.GONE else View.VISIBLE
            text = SpannableStringBuilder().apply {
                append(dataItem.max_price.moneyFormat(), StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        //奖励金额
        holder.getView<TextView>(R.id.tv_rewards).apply {

            // A null commission counts as 0; only a value above 0 shows the reward line.
            visibility =
                if ((dataItem.commission?.toIntValue() ?: 0) > 0) View.VISIBLE
                else View.GONE

            // isVisible reads the visibility set just above, so the text is only built when the
            // line is shown.
            if (isVisible) {
                text = getRewardStr(dataItem.commission?:"")
            }
        }

        //活动标签
        val labelText: String? = when (dataItem.huodong_type) {
            "1" -> context.getString(R.string.mall_抢购)
            "2" -> context.getString(R.string.mall_砍价)
            "3" -> context.getString(R.string.mall_拼团)
            else -> null
        }

        holder.getView<TextView>(R.id.tv_activity_tag).apply {
            // A huodong_type other than "1", "2" or "3" gives no label, so the tag is hidden.
            visibility = if (labelText != null) View.VISIBLE else View.GONE

            text = labelText
        }

        setLayoutParams(holder, position)

        holder.itemView.setOnClickListener {
            listener?.onItemClick(position,dataItem)
        }
    }

    private fun setLayoutParams(holder: BaseViewHolder, position: Int) {
        val itemView = holder.itemView
        val params = itemView.layoutParams as RecyclerView.LayoutParams
        // Even positions get 10dp on the left and 5dp on the right, odd positions the reverse, so
        // adjacent cards are 10dp apart and 10dp from the edges.
        if (position % 2 == 0) {
            params.leftMargin = 10.dp2px(context).toInt()
            params.rightMargin = 5.dp2px(context).toInt()
        } else {
            params.leftMargin = 5.dp2px(context).toInt()
            params.rightMargin = 10.dp2px(context).toInt()
        }

        // position / 2 is 0 only for positions 0 and 1, so only the first row gets the 8dp top
        // margin here.
        if (position / 2 == 0) {
            params.topMargin = 8.dp2px(context).toInt()
        }

        itemView.layoutParams = params
    }

    private fun getRewardStr(reward: String): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            // Inserts the reward into the formatted string resource so its place in the text can
            // be searched for.
            val s = context.getString(R.string.mall_reward_format, reward)

            // An index of 0 or -1 both become null, and the builder is then returned empty.
            // Example: for s = "Reward 12 yuan" and reward "12", i is 7 and the colour covers
            // characters 7 to 8.
            val i = s.indexOf(reward).run {
                if (this > 0) this
                else null
            }

            if (i != null) {
                append(s)
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            context, R.color.mall_color_F54343
                        )
                    ), i, i + reward.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row, the empty-state placeholder.
        return if (super.getItemCount() == 0) 1 else super.getItemCount()
    }
}
