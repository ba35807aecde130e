/*
 * Binds one row per open group-buy team. Each bind rebuilds the row's circular avatars from the
 * face URLs, shows how many members are still missing, and starts a countdown to the team's end
 * time. A tap on the join button goes to the inherited item listener with the row's position and
 * item.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.PintuanInfoBean
import com.dorronor.mall.widget.CountdownView
import com.yimiaoss.waimai.R

class PintuanInfoAdapter(context: Context) : BaseRvAdapter<PintuanInfoBean.PintuanGroupInfo>(context) {
    override fun getLayoutResourceId(viewType: Int): Int {
        return com.dorronor.waimai.R.layout.mall_list_item_pintuan_info_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val milImages = holder.itemView.findViewById<ViewGroup>(R.id.milImages)
        // Each bind clears the avatars of a recycled row, then adds one per face entry.
        milImages.removeAllViews()
        item.face.forEach {
            val imageView = inflater.inflate(com.dorronor.waimai.R.layout.mall_item_pintuan_image_layout, milImages, false) as ImageView
            Utils.LoadCircslPicture(milImages.context, it, imageView)
            milImages.addView(imageView)
        }
        // Missing members are the target size minus the current size. For example, number "5" and
        // count "3" give 2 for the format string.
        val count = item.number.toIntValue() - item.count.toIntValue()
        val format = context.getString(com.dorronor.waimai.R.string.mall_差人format, count)
        holder.getView<TextView>(R.id.tvTip).text = format

        // end_time is multiplied by 1000, so it is read as seconds and passed on as milliseconds.
        holder.getView<CountdownView>(R.id.cvCountdown).setDeadline(item.end_time.toLongValue() * 1000)
        holder.getView<View>(R.id.btJoinTeam).setOnClickListener {
            listener?.onItemClick(position, item)
        }
    }
}
