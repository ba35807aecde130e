/*
 * Binds replay list rows that show the start day and time, title, cover image, a status tag and a
 * three-column grid of the item's products. Each bind creates a new MyLiveReplayGoodsAdapter for
 * the row's grid and a local expand flag. Because of this, the expand label starts at 展开 whenever
 * a row is rebound, and its taps act only on that row's own goods adapter.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.waimai.R
import com.dorronor.waimai.model.LiveListDataBean.DataBean.LiveItemBean
import com.dorronor.waimai.widget.MyLiveListTagView
import java.text.SimpleDateFormat

class LiveReplayListAdapter(context: Context) :
    MyBaseRvAdapter<LiveItemBean>(context) {
    /**
     * Formatters shared by all rows that read startTime as epoch milliseconds in the default time
     * zone; simpleDate fills tvDay and simpleTime fills tvTime.
     */
    private var simpleDate = SimpleDateFormat("MM/dd")
    private var simpleTime = SimpleDateFormat("HH:mm")

    override fun bandData(holder: BaseViewHolder, itemData: LiveItemBean, position: Int) {
        val tvDay = holder.getView<TextView>(R.id.tv_day)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvLiveTitle = holder.getView<TextView>(R.id.tv_liveTitle)
        val tvShowGoods = holder.getView<TextView>(R.id.tv_showGoods)
        val ivLiveMainImage = holder.getView<ImageView>(R.id.iv_liveMainImage)
        val mLiveTagView = holder.getView<MyLiveListTagView>(R.id.mLiveTagView)
        val rlGoodsTitle = holder.getView<RelativeLayout>(R.id.rl_goodsTitle)
        val rvGoods = holder.getView<RecyclerView>(com.yimiaoss.waimai.R.id.rv_goods)

        // startTime must parse as a Long, or the bind throws NumberFormatException.
        tvDay.text = simpleDate.format(itemData.startTime.toLong())
        tvTime.text = simpleTime.format(itemData.startTime.toLong())

        tvLiveTitle.text = itemData.name
        Glide.with(mContext)
            .load(itemData.photo)
            .into(ivLiveMainImage)

        ivLiveMainImage.setOnClickListener(ReplayImageClickListener(itemData))

        // Status "0" shows LIVING, "1" shows NOSTART with a visible start time, and any other
        // value shows REPLAY. In the LIVING and REPLAY cases the description text is filled from
        // endTime but kept hidden.
        if ("0".equals(itemData.status)) {
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.LIVING)
            mLiveTagView.setDescTextVisibility(View.GONE)
            mLiveTagView.setDescText(
                String.format(
                    mContext.getString(R.string.n人围观),
                    itemData.endTime
                )
            )
        } else if ("1".equals(itemData.status)) {
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.NOSTART)
            mLiveTagView.setDescTextVisibility(View.VISIBLE)
            mLiveTagView.setDescText(
                String.format(
                    mContext.getString(R.string.n开始),
                    SimpleDateFormat("MM.dd HH:mm").format(itemData.startTime.toLong())
                )
            )
        } else {
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.REPLAY)
            mLiveTagView.setDescTextVisibility(View.GONE)
            mLiveTagView.setDescText(
                String.format(
                    mContext.getString(R.string.n观看),
                    itemData.endTime
                )
            )
        }

        val products = itemData.products
        // A new layout manager and goods adapter replace the ones from the previous bind. With
        // null products the fresh adapter gets no setData call, so no products from the earlier
        // item are carried over.
        rvGoods.layoutManager = GridLayoutManager(mContext, 3)
        val replayGoodsAdapter = MyLiveReplayGoodsAdapter(mContext, rvGoods)
        rvGoods.adapter = replayGoodsAdapter
        if (products != null) {
            replayGoodsAdapter.setData(products)
        }
        // More than three products means more than one grid row, so the expand button is shown
        // along with the goods title row.
        if (products != null && products.size > 3) {
            rlGoodsTitle.visibility = View.VISIBLE
            tvShowGoods.visibility = View.VISIBLE
        } else if (products != null && products.size > 0) {
            rlGoodsTitle.visibility = View.VISIBLE
            tvShowGoods.visibility = View.GONE
        } else {
            rlGoodsTitle.visibility = View.GONE
            tvShowGoods.visibility = View.GONE
        }
        var rowShowAll = false
        tvShowGoods.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // rowShowAll belongs to this bind of the row, matching its own goods adapter.
                rowShowAll = !rowShowAll
                if (rowShowAll) {
                    tvShowGoods.text = mContext.getString(R.string.收起)
                } else {
                    tvShowGoods.text = mContext.getString(R.string.展开)
                }
                // showAll is called on every tap, whether the label now reads 收起 or 展开.
                replayGoodsAdapter.showAll()
            }

        })

        // Reset on every bind, so a recycled row starts collapsed, like its new goods adapter.
        tvShowGoods.text = mContext.getString(R.string.展开)
    }

    /**
     * Every row uses live_replay_itemview, whatever the view type.
     */
    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.live_replay_itemview
    }


}
