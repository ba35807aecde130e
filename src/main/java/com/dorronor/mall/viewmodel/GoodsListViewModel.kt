/*
 * Loads the mall category list and the goods list for one category, and publishes the results, a
 * view state and a message text through LiveData fields that a screen reads via the getters. Each
 * request posts through HttpUtils, parses the JSON reply with Gson on an io thread, and delivers
 * callbacks on the main thread, where LiveData values can be set directly. The state starts at
 * STATE_LOADING and is moved to content or empty by the category request; either request sets it
 * to error on failure.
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
import com.dorronor.mall.model.CateInfoBean
import com.dorronor.mall.model.GoodsListBean
import com.dorronor.mall.net.AbsApiSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class GoodsListViewModel(application: Application) : BaseViewModel(application) {
    private val state = MutableLiveData<ViewState>()// 界面状态
    private val tip = MutableLiveData<String?>()// 提示
    private val cateResults = MutableLiveData<List<CateInfoBean>>()// 分类数据
    private val goodsResults = MutableLiveData<List<GoodsListBean>>()// 商品数据

    init {
        // Set in the constructor, so an observer that attaches later still receives STATE_LOADING,
        // because LiveData replays its latest value.
        state.value = ViewState.STATE_LOADING
    }

    fun requestCates() {
        // Posts an empty string as the body; the anonymous TypeToken subclass keeps the nested
        // generic type so Gson builds BaseResponse<BaseItems<CateInfoBean>> rather than plain
        // maps.
        val disposable = HttpUtils.postWithObserver(
            "mall/cate/items",
            "")
            .map { json ->
                Gson().fromJson<BaseResponse<BaseItems<CateInfoBean>>>(json,
                    object : TypeToken<BaseResponse<BaseItems<CateInfoBean>>>() {}.type)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                AbsApiSubscriber<BaseResponse<BaseItems<CateInfoBean>>>() {
                override fun onSuccess(t: BaseResponse<BaseItems<CateInfoBean>>?) {
                    t?.let {
                        t.data?.let {
                            val items = it.items
                            // A null or empty items list gives STATE_EMPTY and leaves cateResults
                            // as it was; a null response or null data changes nothing, so the
                            // state stays STATE_LOADING.
                            if (items != null && items.isNotEmpty()) {
                                state.value = ViewState.STATE_CONTENT
                                cateResults.value = items
                            } else {
                                state.value = ViewState.STATE_EMPTY
                            }
                        }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    t?.printStackTrace()
                    // Prefers the error text, then the throwable's message; if both are null or
                    // empty the tip keeps its old value. For example, error "" with message
                    // "timeout" gives the tip "timeout".
                    when {
                        !TextUtils.isEmpty(error) -> {
                            tip.value = error
                        }
                        t != null && !TextUtils.isEmpty(t.message) -> {
                            tip.value = t.message
                        }
                    }

                    state.value = ViewState.STATE_ERROR

                }
            })

        addDisposable(disposable)
    }

    /**
     * Only a non-empty title is sent, so null and "" both leave the title key out of the body.
     */
    fun requestGoodsList(context: Context, cateId: String, title: String? = null) {
        val json = JSONObject()
        try {
            json.put("cate_id", cateId)
            title?.let {
                if (it.isNotEmpty()) {
                    json.put("title", it)
                }
            }

        } catch (t: Exception) {
            // If building the body throws, no request is sent and neither tip nor state changes.
            t.printStackTrace()
            return
        }


        val disposable = HttpUtils.postWithObserver("mall/product/items",
            json.toString())
            .map { result ->
                Gson().fromJson<BaseResponse<BaseItems<GoodsListBean>>>(result,
                    object : TypeToken<BaseResponse<BaseItems<GoodsListBean>>>() {}.type)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribeWith(object :
                AbsApiSubscriber<BaseResponse<BaseItems<GoodsListBean>>>() {
                override fun onSuccess(t: BaseResponse<BaseItems<GoodsListBean>>?) {
                    t?.let {
                        t.data?.let {
                            // Items are published as they arrive, null or empty included; success
                            // does not touch the state.
                            goodsResults.value = it.items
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

                    // Shares the one state field with requestCates, so a failed goods request also
                    // puts the screen in STATE_ERROR.
                    state.value = ViewState.STATE_ERROR

                }
            })

        addDisposable(disposable)
    }

    fun getCateResults(): MutableLiveData<List<CateInfoBean>> {
        return cateResults
    }

    fun getState(): MutableLiveData<ViewState> {
        return state
    }

    fun getTip(): MutableLiveData<String?> {
        return tip
    }

    fun getGoodsResults(): MutableLiveData<List<GoodsListBean>> {
        return goodsResults
    }

}
