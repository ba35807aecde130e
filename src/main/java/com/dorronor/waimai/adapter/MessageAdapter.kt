package com.dorronor.waimai.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.model.MessageBean
import com.yimiaoss.waimai.R
import java.util.Date

class MessageAdapter(context: Context) : BaseRvAdapter<MessageBean>(context) {
    override fun getLayoutResourceId(viewType: Int): Int =
        com.dorronor.waimai.R.layout.list_item_message_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = data[position]
        holder.getView<TextView>(R.id.tvTitle).text = data.title
        holder.getView<TextView>(R.id.tvMessage).text = data.content
        val vPoint = holder.getView<View>(com.dorronor.waimai.R.id.vPoint)
        // Only "1" counts as read; any other value, including null, shows the unread dot.
        vPoint.visibility =
            if ("1" == data.is_read) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, data)
        }
        // dateline is a Unix time in seconds; non-numeric values leave tvTime as previously bound,
        // which can show a recycled row's time.
        val time = data.dateline.takeIf { TextUtils.isDigitsOnly(it) }
        time?.let {
            // Seconds are multiplied by 1000 because Date takes milliseconds, e.g. 1600000000
            // becomes 1600000000000.
            val formatTime = Utils.formatTime(Date(time.toLong() * 1000), "yyyy-MM-dd HH:mm")
            holder.getView<TextView>(R.id.tvTime).text = formatTime
        }
    }

}
