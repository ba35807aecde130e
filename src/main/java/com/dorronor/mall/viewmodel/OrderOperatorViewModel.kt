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
import com.dorronor.mall.model.BaseItems2
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.net.AbsApiSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * 订单相关操作
 */
class OrderOperatorViewModel(application: Application) : BaseViewModel(application) {

    /**
     * One result shared by cancel, confirm and delete. True says only that some operation
     * succeeded, not which one, so a screen should start one of these at a time.
     */
    val operatorResult = MutableLiveData<Boolean>()// 通用操作结果(是否成功)
    val tip = MutableLiveData<String?>()// 提示
    val cutShareInfo = MutableLiveData<CutShareInfo>()// 砍价分享信息
    val pintuanInfo = MutableLiveData<PintuanDetailInfoBean>()// 拼团信息


    /**
     * Each order action posts {"order_id": id} to its own endpoint. On a JSON error it returns
     * before sending and sets nothing.
     */
    fun cancelOrder(context: Context, orderId: String) {

        val json = JSONObject()
        try {
            json.put("order_id", orderId)
        } catch (t: Exception) {
            return
        }

        val disposable = HttpUtils.postWithObserver("mall/order/cancel",
            json.toString())
            .map { result ->
                Gson().fromJson<BaseResponse<Any>>(result,
                    object : TypeToken<BaseResponse<Any>>() {}.type)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<Any>>() {
                // Success is reported even when the response or its data is null, because only
                // reaching onSuccess matters.
                override fun onSuccess(t: BaseResponse<Any>?) {
                    operatorResult.value = true
                }

                // On failure operatorResult is left unchanged, so only tip tells the screen about
                // the error. With no text from either source, nothing is emitted.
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
                }
            })
        addDisposable(disposable)
    }


    /**
     * Same flow as cancelOrder, against the confirm endpoint.
     */
    fun confirmOrder(context: Context, orderId: String) {
        val json = JSONObject()
        try {
            json.put("order_id", orderId)
        } catch (t: Exception) {
            return
        }
        val disposable = HttpUtils.postWithObserver("mall/order/confirm", json.toString())
                .map { result ->
                    Gson().fromJson<BaseResponse<Any>>(result,
                        object : TypeToken<BaseResponse<Any>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(t: BaseResponse<Any>?) {
                        operatorResult.value = true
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
                    }
                })
        addDisposable(disposable)
    }


    /**
     * Same flow as cancelOrder, against the mall delete endpoint.
     */
    fun deleteOrder(context: Context, orderId: String) {
        val json = JSONObject()
        try {
            json.put("order_id", orderId)
        } catch (t: Exception) {
            return
        }
        val disposable =
            HttpUtils.postWithObserver("mall/order/delete", json.toString())
                .map { result ->
                    Gson().fromJson<BaseResponse<Any>>(result,
                        object : TypeToken<BaseResponse<Any>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object :
                    AbsApiSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(t: BaseResponse<Any>?) {
                        operatorResult.value = true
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
                    }
                })
        addDisposable(disposable)
    }

    /**
     * 删除外卖订单
     */
    fun deleteWaimaiOrder(context: Context, orderId: String) {

        val json = JSONObject()
        try {
            json.put("order_id", orderId)
        } catch (t: Exception) {
            return
        }

        // Uses the client waimai endpoint rather than a mall one, but it reports to the same
        // operatorResult.
        val disposable = HttpUtils.postWithObserver("client/waimai/order/delete",
                json.toString())
                .map { result ->
                    Gson().fromJson<BaseResponse<Any>>(result,
                        object : TypeToken<BaseResponse<Any>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(t: BaseResponse<Any>?) {
                        operatorResult.value = true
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

                    }
                })

        addDisposable(disposable)
    }

    /**
     * 获取砍价信息
     */
    fun getCutShareInfo(context: Context, orderId: String) {

        val json = JSONObject()
        try {
            // The order id is sent under the key log_id, not order_id, for this endpoint.
            json.put("log_id", orderId)
        } catch (t: Exception) {
            return
        }

        val disposable = HttpUtils.postWithObserver("mall/huodong/cut/share",
                json.toString())
                .map { result ->
                    Gson().fromJson<BaseResponse<BaseItems2<CutShareInfo>>>(result,
                        object : TypeToken<BaseResponse<BaseItems2<CutShareInfo>>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<BaseItems2<CutShareInfo>>>() {

                    override fun onSuccess(t: BaseResponse<BaseItems2<CutShareInfo>>?) {
                        t?.let {
                            it.data?.let {
                                // The response nests the object in data.items. A null at any level
                                // leaves cutShareInfo unchanged, so a stale value can remain.
                                it.items?.let {
                                    cutShareInfo.value = it
                                }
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

                    }

                })

        addDisposable(disposable)
    }

    /**
     * 拼团详情
     */
    fun getPintuanInfo(context: Context, orderId: String) {

        val json = JSONObject()
        try {
            json.put("order_id", orderId)
        } catch (t: Exception) {
            return
        }

        val disposable = HttpUtils.postWithObserver("mall/huodong/pintuan/pintuanInfo",
                json.toString())
                .map { result ->
                    Gson().fromJson<BaseResponse<PintuanDetailInfoBean>>(result,
                        object : TypeToken<BaseResponse<PintuanDetailInfoBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<PintuanDetailInfoBean>>() {

                    override fun onSuccess(t: BaseResponse<PintuanDetailInfoBean>?) {
                        t?.let {
                            it.data?.let {
                                pintuanInfo.value = it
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

                    }

                })

        addDisposable(disposable)
    }
}
