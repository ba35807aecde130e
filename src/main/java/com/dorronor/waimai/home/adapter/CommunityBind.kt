/*
 * Binds one community row from a LifeInfoBean. It shows the red-packet and top badges, the title,
 * the pictures, the nickname and the tag flow. Taps on a tag, the avatar and the whole row pass
 * the tag's adv_link, user_link and link to JHRoute.route. The row also shows whether sign-up has
 * closed. createViewHolder inflates the layout and wraps it with wrapCardView, so every lookup in
 * onItemBind finds its view inside the card.
 */
package com.dorronor.waimai.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.setTags
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R
import com.dorronor.waimai.widget.MaxLineFlowLayout
import java.text.SimpleDateFormat

class CommunityBind(adapter: HomeListAdapter) : BindHelper(adapter) {
    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        // The adapter for "community" must hold LifeInfoBean items; any other type makes this cast
        // throw.
        val itemData = itemData as LifeInfoBean
        val context = holder.itemView.context
        // The badge shows only when toIntValue of hongbao_id is greater than 0. A null hongbao or
        // id counts as 0, so the badge is hidden.
        holder
            .getView<ImageView>(R.id.iv_hongbao)
            .visibility = if ((itemData.hongbao?.hongbao_id?.toIntValue() ?: 0 > 0))
            View.VISIBLE
        else
            View.GONE
        holder
            .getView<ImageView>(R.id.iv_top)
            .visibility = if ("1" == itemData.is_top) View.VISIBLE else View.GONE
        holder
            .getView<TextView>(R.id.tv_title)
            .text = itemData.title
        Utils.LoadStrPicture(
            context,
            itemData.thumb,
            holder.getView(R.id.iv_picture)
        )

        Utils.LoadStrPicture(
            context,
            itemData.face,
            holder.getView(R.id.iv_icon)
        )
        holder
            .getView<TextView>(R.id.tv_contact_name)
            .text = itemData.nickname

        holder
            .getView<MaxLineFlowLayout>(R.id.mlfl_flow)
            .setTags(itemData, itemData.tags) { _, item ->
                JHRoute.route(
                    item.adv_link
                )
            }
        holder.getView<ImageView>(R.id.iv_icon).setOnClickListener {
            JHRoute.route(
                itemData.user_link
            )
        }
        // end_time must match "yyyy-MM-dd HH:mm" and is read in the device's default time zone. If
        // parsing throws, the exception is only printed, and tv_time and group_end_time keep
        // whatever the recycled view last showed.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val date = sdf.parse(itemData.inherent_attr.end_time)
            // This is true once the deadline is earlier than now.
            val endDate = date.time < System.currentTimeMillis()
            holder.getView<TextView>(R.id.tv_time).apply {
                if (endDate) {
                    setText(R.string.已截止报名)
                } else {
                    text = context.getString(R.string.截止报名_format, itemData.inherent_attr.end_time)
                }
            }
            // The end-time group is visible only after the deadline has passed.
            holder
                .getView<Group>(R.id.group_end_time)
                .visibility = if (endDate) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener {
            JHRoute.route(itemData.link)
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_community_layout, parent, false)
        val cardView = wrapCardView(itemView)
        return BaseViewHolder(cardView)
    }
}
