/*
 * Loads one page of orders from mall/order/orderlist, requested by status, page and an optional
 * from value, and publishes it as PageData tagged with the requested page number. The flow matches
 * the pintuan list: post the request, parse with Gson, then update LiveData on the main thread.
 * state goes to STATE_CONTENT or STATE_ERROR, pageData receives the list, and tip carries failure
 * or end-of-list text.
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
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.OrderItemBean
import com.dorronor.mall.model.PageData
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class QianggouListViewModel(application: Application) : BaseViewModel(application) {
    val state = MutableLiveData<ViewState>().apply { value = ViewState.STATE_LOADING }
    val tip = MutableLiveData<String>()
    val pageData = MutableLiveData<PageData<List<OrderItemBean>>>()

    fun requestOrderList(context: Context, status: Int, page: Int, from: String?) {
        val json = JSONObject()
        try {
            json.put("status", status)
            json.put("page", page)
            // from is sent only when it is non-null and non-empty.
            if (!from.isNullOrEmpty()) {
                json.put("from", from)
            }
        } catch (e: Exception) {
            // If building the body fails, no request is made and state stays where it was.
            e.printStackTrace()
            return
        }

        val subscriber = HttpUtils.postWithObserver("mall/order/orderlist", json.toString())
                .map { response ->
                    Gson().fromJson<BaseResponse<BaseItems<OrderItemBean>>>(response,
                            object : TypeToken<BaseResponse<BaseItems<OrderItemBean>>>() {}.type)
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<BaseItems<OrderItemBean>>>() {
                    override fun onSuccess(t: BaseResponse<BaseItems<OrderItemBean>>?) {
                        // Set before data is checked, so a reply with null data still ends loading
                        // without emitting a page.
                        state.value = ViewState.STATE_CONTENT
                        val temp = t?.data
                        if (temp != null) {
                            val list = temp.items
                            // Example: page 2 returning no items sets tip to mall_no_more_data and
                            // still emits PageData(2, []). Page 1 with no items emits PageData(1,
                            // []) without a tip.
                            if (page > 1 && list.isEmpty()) {
                                tip.value = getApplication<Application>().getString(R.string.mall_no_more_data)
                            }
                            pageData.value = PageData(page, list)
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                        // Set after tip, whether or not any message text was found.
                        state.value = ViewState.STATE_ERROR
                    }
                })
        addDisposable(subscriber)
    }
}
