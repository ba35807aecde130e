/*
 * Loads one page of pintuan orders from mall/huodong/pintuan/myPintuan and publishes it as
 * PageData tagged with the requested page number. requestOrderList posts status and page and
 * parses the reply with Gson. Then, on the main thread, it moves state to STATE_CONTENT or
 * STATE_ERROR, and tip carries either failure text or end-of-list text.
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
import com.dorronor.mall.model.PageData
import com.dorronor.mall.model.PintuanOrderItemBean
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class PintuanListViewModel(application: Application) : BaseViewModel(application) {
    val state = MutableLiveData<ViewState>().apply { value = ViewState.STATE_LOADING }
    val tip = MutableLiveData<String>()
    val pageData = MutableLiveData<PageData<List<PintuanOrderItemBean>>>()

    fun requestOrderList(context: Context, status: Int, page: Int) {
        val json = JSONObject()
        try {
            json.put("status", status)
            json.put("page", page)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        val subscriber = HttpUtils.postWithObserver("mall/huodong/pintuan/myPintuan", json.toString())
                .map { response ->
                    Gson().fromJson<BaseResponse<BaseItems<PintuanOrderItemBean>>>(response,
                            object : TypeToken<BaseResponse<BaseItems<PintuanOrderItemBean>>>() {}.type)
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<BaseItems<PintuanOrderItemBean>>>() {
                    override fun onSuccess(t: BaseResponse<BaseItems<PintuanOrderItemBean>>?) {
                        // Content state is set before the null check. A reply with null data
                        // therefore still leaves the loading state, but emits no page.
                        state.value = ViewState.STATE_CONTENT
                        val temp = t?.data
                        if (temp != null) {
                            val list = temp.items
                            // An empty first page emits PageData(1, []) with no tip. An empty
                            // later page, say page 3, also sets tip to the mall_no_more_data
                            // string before emitting PageData(3, []).
                            if (page > 1 && list.isEmpty()) {
                                tip.value = getApplication<Application>().getString(R.string.mall_no_more_data)
                            }
                            // The page number travels with the list, so observers know which
                            // request this list answers, even when the list is empty.
                            pageData.value = PageData(page, list)
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // tip takes the error string first, else the throwable's message, else
                        // keeps its old value. state becomes STATE_ERROR in every case.
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                        state.value = ViewState.STATE_ERROR
                    }
                })
        addDisposable(subscriber)
    }
}
