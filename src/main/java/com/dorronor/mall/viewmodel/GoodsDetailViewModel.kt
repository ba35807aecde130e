/*
 * Drives a product detail screen: it loads the product, starts a first price cut, fetches share
 * data, toggles the favourite flag, posts a huodong_warn request and lists delivery addresses.
 * Every request builds a JSON body, posts it through HttpUtils, parses the reply with Gson into a
 * BaseResponse, switches to the main thread and hands the subscription to addDisposable. Results
 * land in separate LiveData fields, while tip collects both server error texts and success
 * messages from any call. changeCollectionStatus and requestNotify feed back into
 * requestGoodsDetail, so a successful change reloads goodsDetail and then shows the server message
 * as a tip.
 */
package com.dorronor.mall.viewmodel

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.AddressBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.CutPriceBean
import com.dorronor.mall.model.GoodsDetailShareBean
import com.dorronor.mall.model.GoodsDetailsBean
import com.dorronor.mall.net.AbsApiSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * Only state starts with a value; the other LiveData stay empty until their request replies, and
 * addressList may receive null.
 */
class GoodsDetailViewModel(application: Application) : BaseViewModel(application) {
    /**
     * 请求状态
     */
    val state = MutableLiveData<ViewState>().apply { value = ViewState.STATE_LOADING }

    /**
     * 商品详情
     */
    val goodsDetail = MutableLiveData<GoodsDetailsBean>()

    /**
     * 提示数据
     */
    val tip = MutableLiveData<String>()

    /**
     * 首刀结果
     */
    val cutResult = MutableLiveData<CutPriceBean>()

    /**
     * 无类型的分享数据
     * @see GoodsDetailShareBean
     */
    val shareDataNoType = MutableLiveData<GoodsDetailShareBean>()

    /**
     * 有类型的分享数据
     * @see GoodsDetailShareBean
     */
    val shareDataWithType = MutableLiveData<GoodsDetailShareBean>()

    /**
     * 地址列表
     */
    val addressList = MutableLiveData<List<AddressBean>?>()

    /**
     * This call takes no context and so composes no DialogTransformer. collectionTip is the
     * message shown after a reload triggered by a favourite or huodong_warn change, and it is
     * shown after a successful reply even when the body carries no data.
     */
    fun requestGoodsDetail(productId: String, collectionTip: String? = null) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val subscribeWith =
            HttpUtils.postWithObserver("mall/product/detail", jsonObject.toString())
                .map(object : Function<String, BaseResponse<GoodsDetailsBean>> {
                    override fun apply(json: String): BaseResponse<GoodsDetailsBean> {
                        // Gson builds the typed response from the raw JSON string, and the
                        // anonymous TypeToken subclass keeps the generic argument that erasure
                        // would drop. Every request below repeats this pattern.
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<GoodsDetailsBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    AbsApiSubscriber<BaseResponse<GoodsDetailsBean>>() {
                    override fun onSuccess(t: BaseResponse<GoodsDetailsBean>?) {
                        // state turns to content only with non-null data, so a reply without data
                        // leaves the loading state in place.
                        t?.data?.let {
                            goodsDetail.value = it
                            state.value = ViewState.STATE_CONTENT
                        }
                        if (!TextUtils.isEmpty(collectionTip)) {
                            tip.value = collectionTip
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                        // Only this request moves the screen to the error state; failures of the
                        // other calls here just set tip.
                        state.value = ViewState.STATE_ERROR
                    }
                })
        addDisposable(subscribeWith)
    }

    /**
     * 开启首刀
     * @param productId 商品id
     * @param count 商品数量
     * @param attrStockId 多规格商品的规格id
     * @param addrId 配送地址id
     * @param isZiti 是否是到店自取
     */
    fun requestFirstCut(productId: String, count: Int, attrStockId: String?, addrId: String?, isZiti: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
            jsonObject.put("number", count)
            jsonObject.put("is_ziti", isZiti)
            // addrId is sent whenever it is non-null, even if empty, whereas attrStockId is left
            // out when null or empty. For example, addrId "" with attrStockId "" sends addr_id but
            // no attr_stock_id.
            if (addrId != null){
                jsonObject.put("addr_id",addrId)
            }
            if (!TextUtils.isEmpty(attrStockId)) {
                jsonObject.put("attr_stock_id", attrStockId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val subscribeWith =
                HttpUtils.postWithObserver("mall/huodong/cut/open_huohong", jsonObject.toString())
                        .map(object : Function<String, BaseResponse<CutPriceBean>> {
                            override fun apply(json: String): BaseResponse<CutPriceBean> {
                                return Gson().fromJson(json, object : TypeToken<BaseResponse<CutPriceBean>>() {}.type)
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object :
                                AbsApiSubscriber<BaseResponse<CutPriceBean>>() {
                            override fun onSuccess(t: BaseResponse<CutPriceBean>?) {

                                // A reply without data leaves cutResult unchanged, so observers
                                // get no signal for it.
                                t?.data?.let {
                                    cutResult.value = it
                                }
                            }

                            override fun onFailure(t: Throwable?, error: String?) {
                                t?.printStackTrace()
                                if (!TextUtils.isEmpty(error)) {
                                    tip.value = error
                                } else if (t != null && !TextUtils.isEmpty(t.message)) {
                                    tip.value = t.message
                                }
                            }
                        })
        addDisposable(subscribeWith)
    }

    /**
     * type selects which LiveData receives the result, so share data with and without a type can
     * be observed separately.
     */
    fun requestShareData(context: Context, productId: String, type: String? = null) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
            // A null or empty type is left out of the body; for example, type "" sends only
            // product_id.
            type?.takeIf { it.isNotEmpty() }?.let {
                jsonObject.put("type", it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val subscribeWith =
            HttpUtils.postWithObserver("mall/product/share", jsonObject.toString())
                .map(object : Function<String, BaseResponse<GoodsDetailShareBean>> {
                    override fun apply(json: String): BaseResponse<GoodsDetailShareBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<GoodsDetailShareBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object :
                    AbsApiSubscriber<BaseResponse<GoodsDetailShareBean>>() {
                    override fun onSuccess(t: BaseResponse<GoodsDetailShareBean>?) {

                        // The same emptiness test decides the target, so null and "" both go to
                        // shareDataNoType. The data is assigned even when it is null.
                        if (TextUtils.isEmpty(type)) {
                            shareDataNoType.value = t?.data
                        } else {
                            shareDataWithType.value = t?.data
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                    }
                })
        addDisposable(subscribeWith)
    }

    /**
     * 改变收藏状态
     * @param productId 商品Id
     * @param status 收藏状态
     */
    fun changeCollectionStatus(context: Context, productId: String, status: Int) {
        val jsonObject = JSONObject()
        try {
            // The product id is sent as can_id together with the fixed type mall_product, and
            // status is passed through unchanged.
            jsonObject.put("can_id", productId)
            jsonObject.put("status", status)
            jsonObject.put("type", "mall_product")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val subscribeWith =
            HttpUtils.postWithObserver("mall/collect/collect", jsonObject.toString())
                .map(object : Function<String, BaseResponse<Any>> {
                    override fun apply(json: String): BaseResponse<Any> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<Any>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(t: BaseResponse<Any>?) {
                        // On success the detail is reloaded and the server message is passed on,
                        // so tip is set only after the fresh detail arrives. If that message is
                        // empty, no tip is shown, and if the reload fails, tip gets its error
                        // instead.
                        requestGoodsDetail(productId, t?.message)
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                    }
                })
        addDisposable(subscribeWith)
    }

    /**
     * Posts the product id to huodong_warn and, like changeCollectionStatus, reloads the detail on
     * success with the server message as the tip.
     */
    fun requestNotify(context: Context, productId: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val subscribeWith =
            HttpUtils.postWithObserver("mall/product/huodong_warn", jsonObject.toString())
                .map(object : Function<String, BaseResponse<Any>> {
                    override fun apply(json: String): BaseResponse<Any> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<Any>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<Any>>() {
                    override fun onSuccess(t: BaseResponse<Any>?) {
                        requestGoodsDetail(productId, t?.message)
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                    }
                })
        addDisposable(subscribeWith)
    }

    /**
     * Always requests page 1, so only the addresses on that page reach addressList.
     */
    fun requestAddressList(context: Context) {
        val subscribeWith = HttpUtils.postWithObserver("client/member/addr/index", JSONObject().put("page", 1).toString())
                .map(object : Function<String, BaseResponse<BaseItems<AddressBean>?>> {
                    override fun apply(json: String): BaseResponse<BaseItems<AddressBean>?> {
                        // The TypeToken names the non-null BaseItems type. Kotlin nullability does
                        // not exist at runtime, so the result still fits the declared nullable
                        // return.
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<BaseItems<AddressBean>>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribeWith(object : AbsApiSubscriber<BaseResponse<BaseItems<AddressBean>?>>() {
                    override fun onSuccess(t: BaseResponse<BaseItems<AddressBean>?>?) {
                        // Missing data or missing items both publish null, so observers must
                        // handle a null list.
                        addressList.value = t?.data?.items
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        if (!TextUtils.isEmpty(error)) {
                            tip.value = error
                        } else if (t != null && !TextUtils.isEmpty(t.message)) {
                            tip.value = t.message
                        }
                    }
                })
        addDisposable(subscribeWith)
    }
}
