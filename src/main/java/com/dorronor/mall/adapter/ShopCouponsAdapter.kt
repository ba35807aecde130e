/*
 * Shows a shop's coupons and lets the user claim one by tapping it. Each row is styled by
 * receive_status: "0" gets the accent color and the unused background, and any other value greys
 * the row out and shows the claimed badge. A tap first requires a login token, then posts the
 * coupon id to the claim endpoint. It toasts the server's message and, once the request completes,
 * calls onItemClick so the owner can react.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.ShopCouponsBean
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShopCouponsAdapter : CommonRecyclerAdapter<ShopCouponsBean.ItemsBean>(R.layout.mall_rv_item_coupon) {
    /**
     * Invoked only from onComplete, so it does not run after onError or when login is required.
     */
    var onItemClick: (() -> (Unit))? = null
    override fun onBindData(holder: CommonHolder, item: ShopCouponsBean.ItemsBean) {
        val itemView = holder.itemView
        itemView?.run {
            // Only "0" counts as claimable; null or any other status disables the row.
            isEnabled = if (item.receive_status != null && item.receive_status == "0") true else false
            if (isEnabled) {
                findViewById<TextView>(R.id.tvRmbTag).setTextColor(Color.parseColor("#FF725C"))
                findViewById<TextView>(R.id.tvAmount).setTextColor(Color.parseColor("#FF725C"))
                findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#FF725C"))
                findViewById<TextView>(R.id.tvScale).setTextColor(Color.parseColor("#FF725C"))
                findViewById<TextView>(R.id.tvDate).setTextColor(Color.parseColor("#FF725C"))
                findViewById<TextView>(R.id.tvBargain).setTextColor(Color.parseColor("#FF725C"))
                findViewById<ImageView>(R.id.ivHasGet).visibility = View.GONE
                setBackgroundResource(R.mipmap.ic_unuse_coupon)
            } else {
                findViewById<TextView>(R.id.tvRmbTag).setTextColor(Color.parseColor("#666666"))
                findViewById<TextView>(R.id.tvAmount).setTextColor(Color.parseColor("#666666"))
                findViewById<TextView>(R.id.tvTitle).setTextColor(Color.parseColor("#666666"))
                findViewById<TextView>(R.id.tvScale).setTextColor(Color.parseColor("#666666"))
                findViewById<TextView>(R.id.tvDate).setTextColor(Color.parseColor("#666666"))
                findViewById<TextView>(R.id.tvBargain).setTextColor(Color.parseColor("#666666"))
                findViewById<ImageView>(R.id.ivHasGet).visibility = View.VISIBLE
                setBackgroundResource(R.mipmap.mall_bg_coupons_yiling)
            }
            findViewById<TextView>(R.id.tvAmount).text = item.coupon_amount
            findViewById<TextView>(R.id.tvTitle).text = item.title
            findViewById<TextView>(R.id.tvScale).text =
                String.format(context.getString(R.string.mall_满用店铺优惠券), item.order_amount)
            // The date pattern itself comes from a string resource.
            val date = SimpleDateFormat(context.getString(R.string.有效期至), Locale.CHINESE)
            val time = item.ltime
            // ltime is in seconds
            val text = date.format(Date(time.toInt() * 1000L))
            findViewById<TextView>(R.id.tvDate).text = text
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: ShopCouponsBean.ItemsBean) {
        // Without a token, the login screen opens instead and no request is sent.
        if (TextUtils.isEmpty(Api.TOKEN)) {
            itemView.context.startActivity(Utils.getLoginIntent(itemView.context))
            return
        }
        val json = JSONObject()
        json.put("coupon_id", item.coupon_id)
        // The request runs on the io scheduler, and callbacks arrive on the main thread, where the
        // toasts and onItemClick can touch views.
        HttpUtils.postWithObserver<Any>("mall/coupon/get_coupon", json.toString())
            .map { it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponse<Any>> {
                override fun onSubscribe(s: Subscription) {
                    // Requests unbounded demand, because a Reactive Streams publisher delivers
                    // nothing until something is requested.
                    s.request(Long.MAX_VALUE)
                }

                override fun onNext(t: BaseResponse<Any>) {
                    // Shows the server's message whatever it says, since the response status is
                    // not checked here.
                    Toast.makeText(itemView.context, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onError(t: Throwable) {
                    Toast.makeText(itemView.context, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {
                    // Logged at error level even though this is the success path.
                    Log.e("getCoupons", "onSuccessful")
                    onItemClick?.invoke()
                }

            })
    }
}
