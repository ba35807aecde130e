/*
 * Fills one cell of a two-column grid with a LifeInfoBean listing: two badges, title, optional
 * address, two remote images, contact name, view count and price. It also sets the cell's side
 * margins by position and opens the item's link on tap. createViewHolder inflates the cell layout
 * whose view IDs onItemBind then looks up through the holder.
 */
package com.dorronor.waimai.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R

class SecondBind(adapter: HomeListAdapter) : BindHelper(adapter) {

    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        // The cast throws ClassCastException for any other item type, so the adapter must send
        // only LifeInfoBean items to this binder.
        val data = itemData as LifeInfoBean
        val context = holder.itemView.context

        // The badge shows only when hongbao_id converts to a value above zero; a null hongbao or
        // id falls back to 0 and hides it.
        holder.getView<ImageView>(R.id.iv_hongbao)
            .visibility = if ((data.hongbao?.hongbao_id?.toIntValue() ?: 0) > 0) View.VISIBLE else View.GONE
        // Only the exact string "1" shows iv_top; any other value, null included, hides it.
        holder.getView<ImageView>(R.id.iv_top)
            .visibility = if ("1" == data.is_top) View.VISIBLE else View.GONE

        holder.getView<TextView>(R.id.tv_title).text = data.title
        holder.getView<TextView>(R.id.tv_address).text = data.addr
        // A null or empty addr hides the whole address group rather than leaving an empty label.
        holder.getView<Group>(R.id.group_address)
            .visibility = if (!TextUtils.isEmpty(data.addr)) View.VISIBLE else View.GONE

        Utils.LoadStrPicture(context, data.thumb, holder.getView(R.id.iv_picture))
        Utils.LoadStrPicture(context, data.face, holder.getView(R.id.iv_icon))


        holder.getView<TextView>(R.id.tv_contact_name).text = data.nickname
        holder.getView<TextView>(R.id.tv_views).text =
            context.getString(R.string.views_format, data.views)
        // A null inherent_attr or price leaves the text null, so the view shows nothing.
        holder.getView<TextView>(R.id.tv_price).text =
            data.inherent_attr?.price?.moneyFormat()

        // Two-column grid: the outer side gets the full margin, the inner side half of it
        val layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams)
        val margin = 12.dp2px(context).toInt()
        // The parity of adapterPosition picks the column, e.g. at density 2, 12dp is 24px:
        // position 0 gets start 24 and end 12, and position 1 gets start 12 and end 24.
        if (holder.adapterPosition % 2 == 0) {
            layoutParams.marginEnd = margin / 2
            layoutParams.marginStart = margin
        } else {
            layoutParams.marginStart = margin / 2
            layoutParams.marginEnd = margin
        }
        // Both margins are written on every bind, so a recycled view never keeps the other
        // column's values.
        holder.itemView.layoutParams = layoutParams

        // The listener is replaced on each bind so it captures this item's link, not a recycled
        // one.
        holder.itemView.setOnClickListener {
            JHRoute.route(data.link)
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_second_hand_layout, parent, false)
        )
    }
}
