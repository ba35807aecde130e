/*
 * Binds store coupon rows and claims a coupon when its row is tapped. onBindData styles a row as
 * claimable only when receive_status is "0" and otherwise shows the claimed look. onItemClicked
 * sends the claim request for a logged-in user or opens login otherwise, then toasts the server
 * message, calls onCouponsClick and switches the tapped row to the claimed look. The look applied
 * after a tap lives only on the row's views; the next bind restyles the row from the item's
 * receive_status.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.YpCouponBean
import com.dorronor.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class YpCouponsAdapter : CommonRecyclerAdapter<YpCouponBean.ItemsBean>(R.layout.mall_rv_item_coupon) {

    /**
     * Optional callback run on the main thread after each claim response arrives; null means
     * nothing is notified.
     */
    var onCouponsClick: (() -> Unit)? = null

    override fun onBindData(holder: CommonHolder, item: YpCouponBean.ItemsBean) {
        // A null receive_status counts as not claimable; the enabled state chosen here also
        // selects the styling branch below.
        holder.itemView.isEnabled = item.receive_status != null && item.receive_status == "0"
        // Both branches set the same six text colors, the badge visibility and the background, so
        // a recycled row never keeps the previous item's styling.
        if (holder.itemView.isEnabled) {
            holder.itemView.findViewById<TextView>(R.id.tvRmbTag).setTextColor(Color.parseColor("#FF725C"))
            holder.itemView.findViewById<TextView>(R.id.tvAmount).setTextColor(Color.parseColor("#FF725C"))
            holder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#FF725C"))
            holder.itemView.findViewById<TextView>(R.id.tvScale).setTextColor(Color.parseColor("#FF725C"))
            holder.itemView.findViewById<TextView>(R.id.tvDate).setTextColor(Color.parseColor("#FF725C"))
            holder.itemView.findViewById<TextView>(R.id.tvBargain).setTextColor(Color.parseColor("#FF725C"))
            holder.itemView.findViewById<ImageView>(R.id.ivHasGet).visibility = View.GONE
            holder.itemView.setBackgroundResource(R.mipmap.ic_unuse_coupon)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvRmbTag).setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<TextView>(R.id.tvAmount).setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<TextView>(R.id.tvScale).setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<TextView>(R.id.tvDate).setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<TextView>(R.id.tvBargain).setTextColor(Color.parseColor("#666666"))
            holder.itemView.findViewById<ImageView>(R.id.ivHasGet).visibility = View.VISIBLE
            holder.itemView.setBackgroundResource(R.mipmap.mall_bg_coupons_yiling)
        }

        holder.itemView.findViewById<TextView>(R.id.tvAmount).text = item.coupon_amount
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tvScale).text =
            String.format(holder.itemView.context.getString(R.string.mall_满用店铺优惠券), item.order_amount)
        val simpleDateFormat = SimpleDateFormat(holder.itemView.context.getString(R.string.有效期至), Locale.CHINESE)
        // ltime is in seconds; the Long multiplication converts it to milliseconds without Int
        // overflow.
        val format: String =
            simpleDateFormat.format(Date(item.ltime.toInt() * 1000L))
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = format
    }

    override fun onItemClicked(itemView: View, position: Int, item: YpCouponBean.ItemsBean) {
        if (Auth.hasLogin()) {
            val param = JSONObject()
            param.put("coupon_id", item.coupon_id)
            // The Gson TypeToken keeps the generic BaseResponse<Any> type for parsing;
            // subscription is requested on the io scheduler and every callback below runs on the
            // main thread, so touching views there is allowed.
            HttpUtils.postWithObserver("mall/coupon/get_coupon", param.toString())
                .map { json -> Gson().fromJson<BaseResponse<Any>>(json, object : TypeToken<BaseResponse<Any>>() {}.type) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponse<Any>> {
                    override fun onSubscribe(subscription: Subscription) {
                        // Requests unbounded demand so the response is delivered without further
                        // request calls.
                        subscription.request(Long.MAX_VALUE)
                    }

                    override fun onNext(response: BaseResponse<Any>) {
                        Toast.makeText(itemView.context, response.message, Toast.LENGTH_SHORT).show()
                        onCouponsClick?.invoke()
                    }

                    // A failed request only prints the stack trace: no toast, no callback, and the
                    // row keeps its current look.
                    override fun onError(t: Throwable) {
                        t.printStackTrace()

                    }

                    // Runs after the stream completes without error, whatever the response message
                    // said, and applies the same grey colors, badge and background as the
                    // unclaimable branch of onBindData.
                    override fun onComplete() {
                        itemView.findViewById<TextView>(R.id.tvRmbTag).setTextColor(Color.parseColor("#666666"))
                        itemView.findViewById<TextView>(R.id.tvAmount).setTextColor(Color.parseColor("#666666"))
                        itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#666666"))
                        itemView.findViewById<TextView>(R.id.tvScale).setTextColor(Color.parseColor("#666666"))
                        itemView.findViewById<TextView>(R.id.tvDate).setTextColor(Color.parseColor("#666666"))
                        itemView.findViewById<TextView>(R.id.tvBargain).setTextColor(Color.parseColor("#666666"))
                        itemView.findViewById<ImageView>(R.id.ivHasGet).visibility = View.VISIBLE
                        itemView.setBackgroundResource(R.mipmap.mall_bg_coupons_yiling)
                    }
                })
        } else {
            // Users who are not logged in are sent to the login screen and no request is made.
            itemView.context.startActivity(Utils.getLoginIntent(itemView.context))
        }
    }
}
