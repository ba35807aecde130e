/*
 * Fetches the details of one bargain log entry by its id and publishes the parsed data through
 * bargainDetailsData. The Rx subscription is handed to the base class so it is disposed when the
 * view model is cleared. Network and parse errors are only printed, so observers see no update on
 * failure.
 */
package com.dorronor.mall.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.BargainDetailBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

@Deprecated("拼单详情用网页")
class BargainDetailsViewModel(application: Application) : BaseViewModel(application) {
    var state: MutableLiveData<ViewState> = MutableLiveData()
    var bargainDetailsData:MutableLiveData<BargainDetailBean> = MutableLiveData()
    fun requestBargainId(logId: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("log_id",logId)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // The reply arrives as a raw JSON string and is parsed with Gson. The anonymous TypeToken
        // keeps the generic BaseResponse<BargainDetailBean> type that erasure would otherwise
        // drop.
        val subscribe = HttpUtils.postWithObserver("mall/huodong/cut/cutlog_detail", jsonObject.toString())
            .map(object : Function<String, BaseResponse<BargainDetailBean>> {
                override fun apply(json: String): BaseResponse<BargainDetailBean> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<BargainDetailBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<BaseResponse<BargainDetailBean>> {
                bargainDetailsData.value = it.data
            }, Consumer<Throwable> { t -> t.printStackTrace() })
        addDisposable(subscribe)
    }
}
