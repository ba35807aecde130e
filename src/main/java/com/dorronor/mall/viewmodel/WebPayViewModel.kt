/*
 * Takes a payment request from a web page, posts its params as JSON to the given api on an IO
 * thread, parses the reply into a pay order, and hands that order to WaiMaiPay along with the pay
 * type read from params["code"]. Outcomes reach the screen through two LiveData fields.
 * paymentResultUrl receives the stored rebackUrl when the server returns no order, when WaiMaiPay
 * reports success, or when a "weixin_pay_success" RefreshEvent arrives. tip receives failure text.
 * The object registers with EventBus on creation and unregisters in onCleared, and requestPay must
 * run first so rebackUrl is set before any callback fires.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.model.WebPaymentJson
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class WebPayViewModel(application: Application) : BaseViewModel(application), WaiMaiPay.OnPayListener {

    /**
     * Observers navigate here once payment is done; it carries the latest request's rebackUrl,
     * which may be null.
     */
    val paymentResultUrl: MutableLiveData<String>
    /**
     * Failure text, preferring the server's error string over the exception message.
     */
    val tip: MutableLiveData<String>
    private var waimaiPay: WaiMaiPay? = null
    /**
     * Kept from the latest request so the later asynchronous callbacks know which page to return
     * to.
     */
    private var rebackUrl: String? = null

    init {
        EventBus.getDefault().register(this)
        paymentResultUrl = MutableLiveData()
        tip = MutableLiveData()
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    fun requestPay(webPaymentJson: WebPaymentJson, context: Context) {
        //支付业务
        // Made for each request, so a re-created screen pays with its own live context.
        waimaiPay = WaiMaiPay(context, this)
        rebackUrl = webPaymentJson.rebackurl
        // getRequest throws when params lack "code" or cannot be serialized; the user then sees a
        // toast and no request is sent.
        val request = try {
            getRequest(webPaymentJson)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show(R.string.payment_params_error)
            return
        }
        val subscriber = request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer<BaseResponse<Data_WaiMai_PayOrder>>(context, true)).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data_WaiMai_PayOrder>>() {
                    override fun onSuccess(t: BaseResponse<Data_WaiMai_PayOrder>?) {
                        if (t != null) {
                            val error = t.error
                            val data = t.data
                            val message = t.message
                            // Only error == 0 is acted on; any other code posts nothing to tip or
                            // paymentResultUrl.
                            if (error == 0) {
                                if (data != null) {
                                    waimaiPay?.pay(webPaymentJson.code, data)
                                } else {
                                    // A successful reply without order data leaves nothing to pay,
                                    // so the flow goes straight to the result page.
                                    paymentResultUrl.value = rebackUrl
                                }
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error))
                            tip.value = error
                        else if (t != null && !TextUtils.isEmpty(t.message))
                            tip.value = t.message
                    }
                })
        addDisposable(subscriber)
    }


    private fun getRequest(webPaymentJson: WebPaymentJson): Flowable<BaseResponse<Data_WaiMai_PayOrder>> {
        val params = webPaymentJson.params
        // The params map becomes the request body, e.g. {"code":"wx","id":"1"} is sent as that
        // JSON string.
        val paramsJson = JSONObject(params as Map<*, *>).toString()
        // Stored on the object so onSuccess can pass it to pay; a missing key throws here, and
        // requestPay catches it.
        webPaymentJson.code = webPaymentJson.params["code"] ?: throw IllegalArgumentException("缺少支付类型")

        // parse the raw response into the typed pay order response
        return HttpUtils.postWithObserver(webPaymentJson.api, paramsJson).map(object : Function<String, BaseResponse<Data_WaiMai_PayOrder>> {
            override fun apply(json: String): BaseResponse<Data_WaiMai_PayOrder> =
                    Gson().fromJson(json, object : TypeToken<BaseResponse<Data_WaiMai_PayOrder>>() {}.type)
        })
    }


    /**
     * WaiMaiPay callback; a failed payment changes nothing, so the page stays where it is.
     */
    override fun onFinish(success: Boolean) {
        if (success) {
            paymentResultUrl.value = rebackUrl
        }
    }

    /**
     * A success broadcast over EventBus has the same effect as onFinish(true).
     */
    @Subscribe
    fun onMessageEvent(event: RefreshEvent) {
        if ("weixin_pay_success" == event.mMsg) {
            paymentResultUrl.value = rebackUrl
        }
    }

}
