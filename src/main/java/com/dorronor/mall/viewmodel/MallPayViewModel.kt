/*
 * Fetches the member profile and submits a payment for an order, publishing the parsed replies, a
 * message text and a failure flag through LiveData fields read via the getters. Every request
 * posts through HttpUtils, parses the JSON reply with Gson off the main thread, passes through a
 * DialogTransformer built from the caller's context, and delivers callbacks on the main thread
 * before the subscription goes to addDisposable. The two requestPay overloads form one path: the
 * typed one builds the body and hands it to the raw-parameter one, which makes the network call.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data_Mine
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.net.AbsApiSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class MallPayViewModel(application: Application) : BaseViewModel(application) {

    private val userInfo = MutableLiveData<Data_Mine>()// 用户信息
    private val payOrderInfo = MutableLiveData<Data_WaiMai_PayOrder>()// 支付订单信息
    private val tip = MutableLiveData<String?>()// 提示
    /**
     * Only ever set to true, by a failed payment; it is null until then, and a later success does
     * not reset it.
     */
    private val payFailure = MutableLiveData<Boolean?>()// 是否支付失败

    fun requestUserInfo(context: Context) {
        // Posts with a null body, so the request carries no member id of its own.
        val disposable = HttpUtils.postWithObserver("client/member/info", null)
            .map { json ->
                Gson().fromJson<BaseResponse<Data_Mine>>(json,
                    object : TypeToken<BaseResponse<Data_Mine>>() {}.type)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data_Mine>>() {
                override fun onSuccess(t: BaseResponse<Data_Mine>?) {
                    t?.let {
                        it.data?.let {
                            userInfo.value = it
                        }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    t?.printStackTrace()
                    // Error text first, then the throwable's message; no failure flag is set here,
                    // so a failed profile load shows up only as a tip.
                    when {
                        !TextUtils.isEmpty(error) -> {
                            tip.value = error
                        }
                        t != null && !TextUtils.isEmpty(t.message) -> {
                            tip.value = t.message
                        }
                    }

                }
            })

        addDisposable(disposable)
    }

    /**
     * Builds the payment body from order_id, code and use_money, then reuses the raw-parameter
     * overload. The same code is passed on separately so it can be attached to the result.
     */
    fun requestPay(context: Context, orderId: String, code: String, useMoney: Int) {

        val json = JSONObject()
        try {
            json.put("order_id", orderId)
            json.put("code", code)
            json.put("use_money", useMoney)
        } catch (t: Exception) {
            // If the body cannot be built, the method returns with no tip and no failure flag.
            return
        }

        requestPay(context, json.toString(), code)
    }

    /**
     * param must already be the complete JSON body; code is not read from it, only kept for the
     * reply.
     */
    fun requestPay(context: Context, param: String,code: String) {

        val disposable = HttpUtils.postWithObserver("client/payment/order", param)
            .map { json ->
                Gson().fromJson<BaseResponse<Data_WaiMai_PayOrder>>(json,
                    object : TypeToken<BaseResponse<Data_WaiMai_PayOrder>>() {}.type)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Data_WaiMai_PayOrder>>() {
                override fun onSuccess(t: BaseResponse<Data_WaiMai_PayOrder>?) {
                    t?.let {
                        it.data?.let {
                            // The code is written onto the parsed object before setValue, so it is
                            // already present when observers of payOrderInfo are notified.
                            it.payCode = code
                            payOrderInfo.value = it
                        }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    t?.printStackTrace()
                    when {
                        !TextUtils.isEmpty(error) -> {
                            tip.value = error
                        }
                        t != null && !TextUtils.isEmpty(t.message) -> {
                            tip.value = t.message
                        }
                    }
                    // Set after the tip, so an observer of payFailure can already read the new
                    // message from getTip.
                    payFailure.value = true

                }
            })

        addDisposable(disposable)
    }

    fun getUserInfo(): MutableLiveData<Data_Mine> {
        return userInfo
    }

    fun getTip(): MutableLiveData<String?> {
        return tip
    }

    fun getPayOrderInfo(): MutableLiveData<Data_WaiMai_PayOrder> {
        return payOrderInfo
    }

    fun getPayFailure(): MutableLiveData<Boolean?> {
        return payFailure
    }
}
