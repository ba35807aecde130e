/*
 * Binds message rows showing the shop name, message text, time label and a rounded shop logo
 * loaded through Utils.LoadRoundPicture.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MessageBean

// 微信消息的列表

class WechatMsgAdapter(context: Context) : BaseRvAdapter<MessageBean>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.wechat_msg_item_view
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.getView<TextView>(R.id.tv_shop_name).apply {
            text = item.shop_title
        }
        holder.getView<TextView>(R.id.tvMsg).apply {
            text = item.content_format
        }
        holder.getView<TextView>(R.id.tvMsgTime).apply {
            text = item.dateline_label
        }
        holder.getView<ImageView>(R.id.iv_shopPhoto).apply {
            Utils.LoadRoundPicture(this@WechatMsgAdapter.context, item.shop_logo, this)
        }
        // The handler is set on every bind, so a recycled row reports its current position and
        // message to the listener, if one is set.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, item)
        }
    }
}
