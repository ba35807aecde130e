/*
 * Loads one page of bargain items filtered by a state code and reports the outcome through three
 * LiveData. viewState moves from loading to content or error, pageData carries the page number
 * with its item list, and tip carries user-facing messages. Each request posts page and state as
 * JSON, parses the reply with Gson and delivers the result on the main thread. Its subscription is
 * registered with the base class for disposal.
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
import com.dorronor.mall.model.BargainItemBean
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.PageData
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class BargainListViewModel(application: Application) : BaseViewModel(application) {
    val tip = MutableLiveData<String>()
    val pageData = MutableLiveData<PageData<List<BargainItemBean>>>()
    /**
     * Starts as STATE_LOADING, so an observer attached before the first reply sees the loading
     * view.
     */
    val viewState = MutableLiveData<ViewState>().apply { value = ViewState.STATE_LOADING }

    fun requestPageData(context: Context?, page: Int, state: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page", page)
            jsonObject.put("state", state)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // A null context ends the call before any request is made, since the context is passed to
        // DialogTransformer below.
        if (context == null) return
        val subscribeWith =
            HttpUtils.postWithObserver("mall/huodong/cut/cut_items", jsonObject.toString())
                .map(object : Function<String, BaseResponse<BaseItems<BargainItemBean>>> {
                    override fun apply(json: String): BaseResponse<BaseItems<BargainItemBean>> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<BaseItems<BargainItemBean>>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object :
                    AbsApiSubscriber<BaseResponse<BaseItems<BargainItemBean>>>() {
                    // The content state is set even when the body has no data, but pageData is
                    // published only when data is non-null.
                    override fun onSuccess(t: BaseResponse<BaseItems<BargainItemBean>>?) {
                        viewState.value = ViewState.STATE_CONTENT
                        t?.data?.let {
                            val items = it.items
                            // An empty or missing list past the first page means the end was
                            // reached. For example, page 3 with no items sets the no-more-data tip
                            // and still publishes PageData(3, items), while an empty page 1 sets
                            // no tip.
                            if (page > 1 && (items == null || items.isEmpty()))
                                tip.value =
                                    getApplication<MyApplication>().getString(R.string.mall_no_more_data)
                            pageData.value = PageData(page = page, data = items)
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // The server error text wins over the exception message. If both are
                        // empty, tip keeps its old value, while the view state still switches to
                        // error.
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                        viewState.value = ViewState.STATE_ERROR
                    }
                })
        addDisposable(subscribeWith)
    }
}
