/*
 * Shows each coupon of the shop and lets the user claim it in place. The claim is posted by coupon
 * id. On success the item is marked claimed locally and only its row is redrawn, with no reload of
 * the list.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import org.json.JSONObject

/**
 * A shop's coupons with a claim button (mall/coupon/get_coupon); a claimed coupon shows 已领 and
 * the status listener hears true.
 */
class MyShopCardRvQuanAdapter(context: Context, private val shopDetail: ShopDetail) :
    BaseRvAdapter<ShopDetail.CouponItem>(context) {
    private var statusListener: ((Boolean) -> Unit)? = null

    fun setGetStatusChangedListener(listener: (Boolean) -> Unit) {
        statusListener = listener
    }

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_shop_card_quan

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.getView<TextView>(R.id.tv_price).text = item.amount.moneyFormat()
        holder.getView<TextView>(R.id.tv_price_limit).text = context.getString(R.string.price_limit, item.min_amount.moneyFormat())
        // A coupon without its own title shows the shop's title.
        holder.getView<TextView>(R.id.tv_title).text = item.title ?: shopDetail.title
        holder.getView<TextView>(R.id.tv_time_limit).text = item.limit_time_label
        holder.getView<TextView>(R.id.tv_get).apply {
            val got = "1" == item.is_get
            setText(if (got) R.string.已领 else R.string.领取)
            // A claimed coupon's button is disabled, so the click listener below fires only for
            // unclaimed coupons.
            isEnabled = !got
            setOnClickListener { claim(item, position) }
        }
    }

    private fun claim(item: ShopDetail.CouponItem, position: Int) {
        // The body is a JSON object that holds only coupon_id.
        HttpUtils.postUrlWithBaseResponse(context, "mall/coupon/get_coupon", JSONObject().put("coupon_id", item.coupon_id).toString(),
            true, object : OnRequestSuccess<BaseResponse<Any>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Any>?) {
                    // Changes the item in the list itself, so later binds show it as claimed as
                    // well.
                    item.is_get = "1"
                    // Rebinds only this row, which now shows 已领 and a disabled button.
                    notifyItemChanged(position)
                    // Only true is ever passed from here.
                    statusListener?.invoke(true)
                }
            })
    }
}
