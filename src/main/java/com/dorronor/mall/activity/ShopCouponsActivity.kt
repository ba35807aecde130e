/*
 * Shows the coupon list for one shop, whose id comes from the launching intent. onCreate wires the
 * title, back button and list. getCoupons posts the id as JSON, parses the reply with Gson off the
 * main thread and, back on the main thread, swaps the adapter's data for the returned items.
 * Tapping an item runs the same request again, so the list is rebuilt from the server after each
 * tap.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.ShopCouponsAdapter
import com.dorronor.mall.model.ShopCouponsBean
import com.dorronor.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class ShopCouponsActivity : AppCompatActivity() {

    private lateinit var mCouponsAdapter: ShopCouponsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_shop_coupons)
        findViewById<TextView>(R.id.tvTitle).text = "店铺优惠券"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // Starts the first load; the reply is handled later, on the main thread.
        getCoupons(getShopId() ?: "")
        mCouponsAdapter = ShopCouponsAdapter()
        mCouponsAdapter.onItemClick = { getCoupons(getShopId() ?: "") }
        findViewById<RecyclerView>(R.id.rvShopCoupons).adapter = mCouponsAdapter
        findViewById<RecyclerView>(R.id.rvShopCoupons).layoutManager = LinearLayoutManager(this)

    }

    /**
     * Returns "0" when the intent carries no shopId extra; if the extra exists but is not a
     * string, getStringExtra yields null, which callers replace with an empty string.
     */
    private fun getShopId(): String? {
        return if (intent.hasExtra("shopId")) {
            intent.getStringExtra("shopId")
        } else {
            "0"
        }
    }

    private fun getCoupons(shopId: String) {
        val param =
            JSONObject().put("shop_id", shopId).toString()

        // map sits before observeOn, so Gson parsing does not run on the main thread; the
        // anonymous TypeToken keeps the generic BaseResponse<ShopCouponsBean> type that erasure
        // would otherwise lose.
        HttpUtils.postWithObserver("mall/coupon/items", param)
            .map {
                // Parse the raw response into the coupon list model
                Gson().fromJson<BaseResponse<ShopCouponsBean>>(
                    it,
                    object : TypeToken<BaseResponse<ShopCouponsBean>>() {}.type
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponse<ShopCouponsBean>> {
                override fun onSubscribe(subscription: Subscription) {
                    // A Reactive Streams subscriber receives nothing until it requests; asking for
                    // Long.MAX_VALUE removes any limit on deliveries.
                    subscription.request(Long.MAX_VALUE)
                }

                override fun onNext(response: BaseResponse<ShopCouponsBean>) {
                    // Replaces the list, so the reload after a claim shows each coupon once.
                    mCouponsAdapter.data.clear()
                    mCouponsAdapter.data.addAll(response.data.items)
                }

                override fun onError(t: Throwable) {
                    // Failures are only printed, so the list keeps whatever it showed before.
                    t.printStackTrace()
                }

                override fun onComplete() {
                    Log.e("getCoupons", "onSuccessful")
                }
            })
    }
}
