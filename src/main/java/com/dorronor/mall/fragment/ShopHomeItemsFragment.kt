/*
 * Lists one shop's products for one category in a two-column grid. It loads page 1 from lazyLoads
 * and appends later pages when the user pulls up to load more. Both paths call getShopItems, which
 * posts cate_id, shop_id and page, parses the body with Gson on the io scheduler and updates the
 * adapter on the main thread. isLoadMore tells the handlers whether to append or replace, and
 * mPage is stepped back whenever a load-more fails or is cut off.
 */
package com.dorronor.mall.fragment

import android.util.Log
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.ShopHomeItemsAdapter
import com.dorronor.mall.model.ShopHomeItemsBean
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_shop_home_items.*
import org.json.JSONObject

class ShopHomeItemsFragment : LazyFragment() {

    private var mPage = 1
    private var mCateId = ""
    private var mShopId = ""
    private var mDisposable: Disposable? = null

    /**
     * Once the request is disposed its handlers never run, so an in-flight load-more is undone
     * here: if mPage was 3, it returns to 2, and the next load-more asks for page 3 again.
     */
    override fun onDestroyView() {
        mDisposable?.dispose()
        if (isLoadMore) {
            isLoadMore = false
            mPage -= 1
        }
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_shop_home_items
    }

    override fun initViews() {
        mCateId = arguments?.getString("cateId") ?: ""
        mShopId = arguments?.getString("shopId") ?: ""
        // Pull-to-refresh is off, so only load-more and lazyLoads fetch data.
        srlMain.isEnableRefresh = false
        srlMain.setOnLoadMoreListener {
            isLoadMore = true
            // The page is raised before the request, so the error handler and onDestroyView must
            // lower it again.
            mPage += 1
            getShopItems()
        }
        itemsAdapter = ShopHomeItemsAdapter()
        rvShopItems.adapter = itemsAdapter
        rvShopItems.itemAnimator = DefaultItemAnimator()
        rvShopItems.layoutManager = GridLayoutManager(context, 2)
    }

    /**
     * Stays true from the load-more listener until the success handler, the error handler or
     * onDestroyView clears it.
     */
    private var isLoadMore: Boolean = false

    /**
     * getShopItems uses this, so initViews must have run first.
     */
    private lateinit var itemsAdapter: ShopHomeItemsAdapter

    override fun lazyLoads() {
        // The success handler replaces the list here, since isLoadMore is false, unless a
        // load-more is still pending.
        mPage = 1
        getShopItems()
    }

    private fun getShopItems() {
        val requestJsonObj = JSONObject()
        requestJsonObj.put("cate_id", mCateId)
        requestJsonObj.put("shop_id", mShopId)
        requestJsonObj.put("page", mPage)
        // Only the newest request is kept, and that is the one onDestroyView disposes.
        mDisposable = HttpUtils.postWithObserver("mall/shop/product_items", requestJsonObj.toString())
            .map(object : Function<String, BaseResponse<ShopHomeItemsBean>> {
                // parse the raw response body into the typed response
                override fun apply(json: String): BaseResponse<ShopHomeItemsBean> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<ShopHomeItemsBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // A failed load-more is handled in the error consumer, which clears isLoadMore,
                // finishes the load-more and steps mPage back.
                if (isLoadMore) {
                    isLoadMore = false
                    srlMain.finishLoadMore()
                    itemsAdapter.data.addAll(it.data!!.items)
                } else {
                    // First-page path: the list is replaced rather than appended to.
                    itemsAdapter.data.clearAndAdd(it.data!!.items)
                }
            }, Consumer {
                // A failed first-page load is only logged and leaves the current list as it is.
                Log.e("error", it.message ?: "")
                if (isLoadMore) {
                    isLoadMore = false
                    mPage -= 1
                    srlMain.finishLoadMore(false)
                }
            })
    }
}
