/*
 * Binds live-stream list rows, each with a title, cover image, shop name and logo, a status tag
 * and a follow button, and shows a single empty-layout row when there is no data. Tapping the shop
 * logo or shop name opens LiveReplayActivity for that shop. The follow state for each row is
 * cached by adapter position in subscribeStatus. It is seeded from shop.is_subscribe on every bind
 * and then updated by the result callback passed to onClickListener, which the host must assign
 * before any follow tap.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.widget.RoundImageView
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.LiveReplayActivity
import com.dorronor.waimai.model.LiveListDataBean.DataBean.LiveItemBean
import com.dorronor.waimai.widget.MyLiveListTagView
import com.dorronor.waimai.widget.TimeUtils
import java.text.SimpleDateFormat

class LiveListAdapter(context: Context) :
    MyBaseRvAdapter<LiveItemBean>(context) {

    /**
     * View type for the placeholder row; getLayoutResourceId maps it to live_empty_view and every
     * other type to live_page_itemview.
     */
    private val EMPTY_TYPE: Int = 256
    /**
     * Follow state keyed by adapter position, not by shop id, where true means followed. Each bind
     * overwrites the entry for its position, so a state changed by a tap lasts only until that
     * position is bound again.
     */
    val subscribeStatus = SparseArray<Boolean>()
    /**
     * Called on a follow tap with a fixed tag, the shop id, the current state as "1" or "0", and a
     * callback that expects whether the request succeeded. A tap before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: (String, String, String, (isSuccess: Boolean) -> Unit) -> Unit

    override fun getLayoutResourceId(viewType: Int): Int {
        if (viewType == EMPTY_TYPE) {
            return R.layout.live_empty_view
        }
        return R.layout.live_page_itemview
    }

    /**
     * With no data, getItemCount reports 1 and this returns EMPTY_TYPE, so position 0 inflates
     * live_empty_view. With three items, the count is 3 and the base class chooses each type.
     */
    override fun getItemViewType(position: Int): Int {
        if (this.data.size == 0) {
            return EMPTY_TYPE
        }
        return super.getItemViewType(position)
    }

    // Always at least one row so the empty view can be shown
    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        if (itemCount > 0) {
            return itemCount
        }
        return 1
    }

    /**
     * Text, images and listeners are all set again on every bind because holders are recycled, so
     * a reused row gets listeners that capture this item and position.
     */
    override fun bandData(holder: BaseViewHolder, itemData: LiveItemBean, position: Int) {
        val tvLiveTitle = holder.getView<TextView>(R.id.tv_liveTitle)
        val mTvAttention = holder.getView<TextView>(R.id.mTvAttention)
        val mTvShopName = holder.getView<TextView>(R.id.mTvShopName)
        val ivLiveMainImage = holder.getView<ImageView>(R.id.iv_liveMainImage)
        val mIvShoplogo = holder.getView<RoundImageView>(R.id.mIvShoplogo)
        val mLiveTagView = holder.getView<MyLiveListTagView>(R.id.mLiveTagView)

        tvLiveTitle.text = itemData.name
        Glide.with(mContext)
            .load(itemData.photo)
            .into(ivLiveMainImage)

        ivLiveMainImage.setOnClickListener(ItemImageClickListener(itemData))

        val shop = itemData.shop
        mTvShopName.text = shop.title
        Glide.with(mContext)
            .load(shop.logo)
            .into(mIvShoplogo)

        mIvShoplogo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goShopLivePage(itemData.shop_id)
            }
        })

        mTvShopName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goShopLivePage(itemData.shop_id)
            }
        })

        // Status "0" shows the LIVING tag with its description hidden, "1" shows NOSTART with
        // startTime formatted as MM.dd HH:mm, and any other value shows REPLAY. startTime must be
        // a numeric epoch-millisecond string, or toLong throws NumberFormatException.
        if ("0".equals(itemData.status)) {
            mLiveTagView.setCurrentStatus(MyLiveListTagView.TagStatus.LIVING)
            mLiveTagView.setDescText(
                String.format(
                    mContext.getString(R.string.n人围观),
                    itemData.endTime
                )
            )
            mLiveTagView.setDescTextVisibility(View.GONE)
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
            mLiveTagView.setDescText(TimeUtils.formatForDayAndTime(itemData.startTime.toLong()))
            mLiveTagView.setDescTextVisibility(View.VISIBLE)
        }

        // Only "0" counts as not followed; any other is_subscribe value is shown and cached as
        // followed.
        if ("0".equals(shop.is_subscribe)) {
            subscribeStatus.put(position, false)
            mTvAttention.text = mContext.getString(R.string.关注)
            mTvAttention.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF725C))
        } else {
            subscribeStatus.put(position, true)
            mTvAttention.text = mContext.getString(R.string.已关注)
            mTvAttention.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666))
        }
        mTvAttention.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The state cached in subscribeStatus is passed, so a second tap before a rebind
                // sends the state the label shows, not the stale is_subscribe from the data.
                onClickListener(
                    "tv_attention",
                    itemData.shop_id,
                    if (subscribeStatus[position]) "1" else "0",
                    { isSuccess ->
                        Log.d("LiveListAdapter", "isSuccess == $isSuccess")
                        // Only a successful result flips the cached state and the label. For
                        // example, with cached false the request is sent with "0", and success
                        // stores true and shows 已关注 in color_666666. A failure leaves both
                        // unchanged.
                        if (!subscribeStatus[position] && isSuccess) {
                            subscribeStatus.put(position, true)
                            mTvAttention.text = mContext.getString(R.string.已关注)
                            mTvAttention.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.color_666666
                                )
                            )
                        } else if (subscribeStatus[position] && isSuccess) {
                            subscribeStatus.put(position, false)
                            mTvAttention.text = mContext.getString(R.string.关注)
                            mTvAttention.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.color_FF725C
                                )
                            )
                        }

                    })
            }

        })

    }

    /**
     * Opens the shop's live page, giving LiveReplayActivity the 直播主页 title, status "0" and the
     * shop id as extras.
     */
    private fun goShopLivePage(shop_id: String) {
        val intent = Intent(mContext, LiveReplayActivity::class.java)
        intent.putExtra("title", mContext.getString(R.string.直播主页))
        intent.putExtra("status", "0")
        intent.putExtra("shop_id", shop_id)
        mContext.startActivity(intent)
    }
}
