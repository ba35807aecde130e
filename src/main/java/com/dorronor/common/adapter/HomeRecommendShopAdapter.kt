/*
 * Shows recommended shops as a looping list: the item count is made near-endless, and each bound
 * position wraps onto the real shop list. Each card loads the shop's banner and logo and fills a
 * flow layout with one tag per huodong title. It also sets up a nested horizontal list, driven by
 * HomeGoodsAdapter, holding the shop's products. Card taps go to the base listener, and taps on
 * nested products go to HomeShopGoodsClickListener, which is given the nested RecyclerView.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.loadRoundImage
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShopItems
import com.dorronor.waimai.widget.MaxLineFlowLayout

class HomeRecommendShopAdapter(context: Context) : BaseRvAdapter<ShopItems>(context) {

    override fun getItemCount(): Int {
        // Reports a near-endless count so the list keeps scrolling; binding wraps positions back
        // onto the real data. An empty list reports no items.
        return if (data.isEmpty()) 0 else Integer.MAX_VALUE
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // An empty list reports no items, so binding always has a shop to wrap onto.
        var data = data[position % data.size]
        loadImage(holder.getView(R.id.iv_shop_bg), data.banner)
        loadRoundImage(holder.getView<ImageView>(R.id.iv_shop_icon),data.logo)
        holder.getView<TextView>(R.id.tv_shop_title).text = data.title
        (holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)).apply {
            // The recycled holder may still hold tags from an earlier shop, so they are removed
            // before adding new ones.
            removeAllViews()
            if (!data.huodong.isNullOrEmpty()) {
                data.huodong.forEach {
                    addView(getTagView(this,it.title))
                }
            }
        }
        holder.getView<RecyclerView>(R.id.rv_list).apply rv@{
            layoutManager  = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A new HomeGoodsAdapter is built on every bind, so the nested list is rebuilt even
            // when the same shop wraps around again.
            adapter = HomeGoodsAdapter(context).apply {
                addData(data.products)
                setOnItemClickListener(HomeShopGoodsClickListener(this@rv))
            }
            // Clears any fling listener, such as one a SnapHelper installs, so flings use the
            // RecyclerView's default scrolling.
            onFlingListener = null

        }
        holder.itemView.setOnClickListener {
            // Sends the unwrapped position, which can be far larger than the shop count, together
            // with the shop itself.
            listener?.onItemClick(position,data)
        }
    }

    private fun getTagView(parent: ViewGroup,tagText : String) : View{
        return (inflater.inflate(R.layout.item_tag_layout, parent, false) as TextView).apply {
            text = tagText
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.item_home_shop_recommend_layout
    }
}
