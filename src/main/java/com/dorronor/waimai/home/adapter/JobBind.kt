/*
 * Binds a job listing from a LifeInfoBean into a card-wrapped item. It fills the salary, company,
 * title, category, contact and avatar. It shows the red-packet and pinned icons only when their
 * fields qualify, and routes taps on tags or on the whole card to links from the bean.
 */
package com.dorronor.waimai.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.setTags
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.widget.MaxLineFlowLayout

class JobBind(adapter: HomeListAdapter) : BindHelper(adapter) {
    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        val jobInfo = itemData as LifeInfoBean
        holder.itemView.context.run {

            // Price and company are only written when inherent_attr is present.
            jobInfo.inherent_attr?.let {
                // If the salary equals the localized 面议 string, it is shown as is. Any other value
                // goes through salary_format.
                holder.getView<TextView>(R.id.tv_price).text = if (getString(R.string.面议) == it.salary) {
                    it.salary
                } else {
                    getString(R.string.salary_format, it.salary)
                }
                holder.getView<TextView>(R.id.tv_company_name).text = it.company

            }
            // Elvis binds tighter than comparison, so this reads "(id ?: 0) > 0": a missing id
            // counts as 0.
            val canReceive = jobInfo.hongbao.let { it?.hongbao_id?.toIntValue() ?: 0 > 0 }
            // GONE rather than INVISIBLE, so a card without a packet id leaves no space for the
            // icon.
            holder.getView<ImageView>(R.id.iv_hongbao).visibility = if (canReceive) View.VISIBLE else View.GONE
            // The literal comes first, so a null is_top compares false and hides the badge.
            holder.getView<ImageView>(R.id.iv_top).visibility = if ("1" == jobInfo.is_top) View.VISIBLE else View.GONE
            holder.getView<TextView>(R.id.tv_title).text = jobInfo.title
            holder.getView<TextView>(R.id.tv_job).text = jobInfo.cate_title
            holder.getView<TextView>(R.id.tv_contact_name).text = jobInfo.nickname
            Utils.LoadStrPicture(this, jobInfo.face, holder.getView<ImageView>(R.id.iv_icon))
            // Each tag routes to its own adv_link. A tap elsewhere on the card falls through to
            // the item listener below, which routes jobInfo.link.
            holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow).setTags(jobInfo, jobInfo.tags) { info, tagInfo ->
                JHRoute.route(tagInfo.adv_link)
            }

            holder.itemView.setOnClickListener {
                JHRoute.route(jobInfo.link)
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return BaseViewHolder(wrapCardView(LayoutInflater.from(parent.context).inflate(R.layout.list_item_job_layout, parent, false)))
    }
}
