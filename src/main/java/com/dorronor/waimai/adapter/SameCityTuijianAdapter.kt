/*
 * Forwards every adapter call to an inner LifeListAdapter. The rows, view types and holders are
 * exactly those of the life list, while this adapter sends the notifications.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.LifeListAdapter
import com.dorronor.waimai.model.HomeSameCityInfoRecommend

/**
 * The life posts of the home "same city" block, drawn as the life list draws them.
 */
class SameCityTuijianAdapter(context: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Not attached to any list itself; only its data and its create and bind code are used.
     */
    private val life = LifeListAdapter(context, null)

    fun setSameCityInfoRecommendBean(bean: HomeSameCityInfoRecommend) {
        // Clears before adding, so each new bean replaces the posts. Only the notify on this
        // adapter refreshes the view.
        life.clearData()
        life.addData(bean.items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = life.itemCount

    override fun getItemViewType(position: Int) = life.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = life.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = life.onBindViewHolder(holder, position)
}
