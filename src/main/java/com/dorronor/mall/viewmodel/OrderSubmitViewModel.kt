/*
 * Builds JSON request bodies for an order preview and for order creation, posts them through
 * HttpUtils, parses the replies with Gson and publishes the results on LiveData.
 * requestOrderPreinfo fills preinfoOrder, and on failure sets preInfoError. createOrder fills
 * orderCreateResult. Both methods share state and tip. state starts at STATE_LOADING and moves to
 * STATE_CONTENT on the first non-null data, while tip carries failure text. Each request's
 * subscription is handed to addDisposable.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.OrderCreateBean
import com.dorronor.mall.model.OrderPreinfoBean
import com.dorronor.mall.net.AbsApiSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class OrderSubmitViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Starts at STATE_LOADING. This class only ever moves it to STATE_CONTENT and never to an
     * error state, so failures surface through tip and preInfoError instead.
     */
    val state = MutableLiveData<ViewState>().apply { value = ViewState.STATE_LOADING }
    val tip = MutableLiveData<String>()
    val preinfoOrder = MutableLiveData<OrderPreinfoBean>()
    val orderCreateResult = MutableLiveData<OrderCreateBean>()
    val preInfoError = MutableLiveData<Boolean>()//请求订单失败

    fun requestOrderPreinfo(context: Context, productId: String, stockId: String?,
                            number: Int, addrId: String?, orderPeiType: Int, solebuy: String?,
                            couponsId: String?, hongbaoId: String?) {
        val json = JSONObject()
        try {
            json.put("product_id", productId)
            json.put("number", number)
            // order_pei_type is sent only when positive, so 0 leaves the key out entirely.
            // createOrder, by contrast, always sends it.
            if (orderPeiType > 0) {
                json.put("order_pei_type", orderPeiType)
            }
            // Null and empty optional ids are both left out rather than sent. couponsId travels
            // under the key coupon_id.
            if (!stockId.isNullOrEmpty()) {
                json.put("stock_id", stockId)
            }
            if (!addrId.isNullOrEmpty()) {
                json.put("addr_id", addrId)
            }
            if (!solebuy.isNullOrEmpty()) {
                json.put("solebuy", solebuy)
            }
            if (!couponsId.isNullOrEmpty()) {
                json.put("coupon_id", couponsId)
            }
            if (!hongbaoId.isNullOrEmpty()) {
                json.put("hongbao_id", hongbaoId)
            }
        } catch (e: Exception) {
            // JSONObject.put declares JSONException. If any put fails, the method returns without
            // sending a request or changing any LiveData.
            e.printStackTrace()
            return
        }

        // The anonymous TypeToken subclass keeps the generic BaseResponse<OrderPreinfoBean> type
        // that erasure would otherwise drop. observeOn(mainThread) comes after map, so the
        // callbacks run on the main thread, where setting LiveData.value is allowed.
        val subscriber = HttpUtils.postWithObserver("mall/order/preinfo", json.toString())
                .map { response ->
                    Gson().fromJson<BaseResponse<OrderPreinfoBean>>(response,
                            object : TypeToken<BaseResponse<OrderPreinfoBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<OrderPreinfoBean>>() {
                    override fun onSuccess(t: BaseResponse<OrderPreinfoBean>?) {
                        val temp = t?.data
                        // A reply with null data is ignored: preinfoOrder and state both keep
                        // their previous values.
                        if (temp != null) {
                            preinfoOrder.value = temp
                            state.value = ViewState.STATE_CONTENT
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // tip takes the error string first, then the throwable's message. If both
                        // are null or empty, tip keeps its old value.
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                        // Set even when no message text was found, so the failure is still
                        // signalled.
                        preInfoError.value = true
                    }
                })
        addDisposable(subscriber)
    }

    fun createOrder(context: Context, productId: String, stockId: String?, number: Int, addrId: String?,
                    orderPeiType: Int, solebuy: String?, couponsId: String?, hongbaoId: String?,
                    groupId: String?, shareId: String?, remark: String?) {
        val json = JSONObject()
        try {
            json.put("product_id", productId)
            json.put("number", number)
            // Always sent, including 0, unlike in the preinfo request. shareId goes out under the
            // key share_uid.
            json.put("order_pei_type", orderPeiType)
            if (!stockId.isNullOrEmpty()) {
                json.put("stock_id", stockId)
            }
            if (!addrId.isNullOrEmpty()) {
                json.put("addr_id", addrId)
            }
            if (!solebuy.isNullOrEmpty()) {
                json.put("solebuy", solebuy)
            }
            if (!couponsId.isNullOrEmpty()) {
                json.put("coupon_id", couponsId)
            }
            if (!hongbaoId.isNullOrEmpty()) {
                json.put("hongbao_id", hongbaoId)
            }
            if (!groupId.isNullOrEmpty()) {
                json.put("group_id", groupId)
            }
            if (!shareId.isNullOrEmpty()) {
                json.put("share_uid", shareId)
            }
            if (!remark.isNullOrEmpty()) {
                json.put("remark", remark)
            }
        } catch (e: Exception) {
            // A failed put aborts before any network call.
            e.printStackTrace()
            return
        }

        val subscriber = HttpUtils.postWithObserver("mall/order/create", json.toString())
                .map { response ->
                    Gson().fromJson<BaseResponse<OrderCreateBean>>(response,
                            object : TypeToken<BaseResponse<OrderCreateBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<OrderCreateBean>>() {
                    override fun onSuccess(t: BaseResponse<OrderCreateBean>?) {
                        val temp = t?.data
                        if (temp != null) {
                            // The created order is published only when data is non-null. Null data
                            // leaves orderCreateResult unchanged.
                            orderCreateResult.value = temp
                            state.value = ViewState.STATE_CONTENT
                        }
                    }

                    // Unlike the preinfo failure, this path only sets tip. state and preInfoError
                    // are left as they were.
                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                    }
                })
        addDisposable(subscriber)
    }
}
