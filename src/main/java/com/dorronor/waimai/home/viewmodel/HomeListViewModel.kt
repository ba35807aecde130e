/*
 * Fetches one page of home-list items and publishes it to observers. requestData posts a JSON body
 * with page, type and product_type to client/index/getLists, runs the request on the IO scheduler
 * and delivers the result on the main thread. A success always ends in a PageData on listData. A
 * network failure only sets failedPage and may show a toast. The subscription is passed to
 * register with this view model.
 */
package com.dorronor.waimai.home.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.PageData
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.register
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.mall.net.AbsApiSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import org.json.JSONObject

class HomeListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Every success callback posts a PageData tagged with the requested page. A null body, a
     * nonzero error, data that is not BaseItems, or a parse exception all give an empty list, so
     * observers cannot tell an empty page from a bad response.
     */
    val listData: MutableLiveData<PageData<List<Any>>> = MutableLiveData()
    /** The page whose request failed. */
    val failedPage: MutableLiveData<Int> = MutableLiveData()

    val gson = Gson()

    /**
     * 列表数据
     */
    fun requestData(
        page: Int,
        type: String,
        clazzType: Type,
        productType: String?
    ) {
        // org.json drops a key whose value is null, so a null productType leaves product_type out
        // of the body.
        val requestStr = JSONObject().apply {
            put("page", page)
            put("type", type)
            put("product_type", productType)
        }.toString()
        HttpUtils.postWithObserver("client/index/getLists", requestStr).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
            AbsApiSubscriber<String>() {
            override fun onSuccess(t: String?) {

                if (t == null) {
                    listData.value = PageData(page, listOf())
                    return
                }
                try {
                    // clazzType must describe a BaseResponse type, or the safe cast gives null and
                    // an empty page is published.
                    val response = gson.fromJson<Any>(t, clazzType) as? BaseResponse<*>
                    val data = if (response == null || response.error != 0) {
                        listOf()
                    } else {
                        // The cast is unchecked, so items keep whatever element type Gson built
                        // from clazzType.
                        val baseItems = response.data as? BaseItems<Any>
                        if (baseItems != null) {
                            baseItems.items ?: listOf()
                        } else {
                            listOf()
                        }
                    }
                    // For example, error 0 with three items on page 2 publishes PageData(2, those
                    // three items).
                    listData.value = PageData(page, data)
                } catch (e: Exception) {
                    listData.value = PageData(page, listOf())
                }
            }

            override fun onFailure(t: Throwable?, error: String?) {
                t?.printStackTrace()
                failedPage.value = page
                // The exception's own message wins over the error string. With neither, no toast
                // is shown.
                if (t is IllegalStateException) {
                    Toast.makeText(
                        getApplication(),
                        t.message,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (error != null) {
                    Toast.makeText(
                        getApplication(),
                        error,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }).register(this)
    }
}
