/*
 * Searches one shop's products by keyword and shows the matches in a two-column grid that pages in
 * more on load-more. A tap on the search button resets to page 1 and posts the keyword, the shop
 * id from the "shopId" extra and the page number to the product-items endpoint. The JSON reply is
 * parsed off the main thread and applied on it. The isLoadMore flag, set only by the load-more
 * listener, decides whether results are appended or go through clearAndAdd, and a failed load-more
 * steps the page back.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.ShopHomeItemsAdapter
import com.dorronor.mall.model.ShopHomeItemsBean
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mall_inside_search.*
import org.json.JSONObject

class MallShopInsideSearchActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Page number sent with every request: reset to 1 by a new search or an emptied box, raised
     * before each load-more and lowered again if that load fails.
     */
    private var mPage = 1
    private var mKeyword = ""
    private lateinit var itemsAdapter: ShopHomeItemsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_inside_search)
        ivBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        // Pull-to-refresh is off, so load-more is the only gesture that triggers a request here.
        srlMain.setEnableRefresh(false)
        srlMain.setOnLoadMoreListener {
            // The page is raised before the request, so the first load-more after a search asks
            // for page 2.
            mPage++
            isLoadMore = true
            requestSearchList()
        }
        itemsAdapter = ShopHomeItemsAdapter()
        rvProducts.adapter = itemsAdapter
        rvProducts.itemAnimator = DefaultItemAnimator()
        rvProducts.layoutManager = GridLayoutManager(this, 2)
        // Only an emptied box acts here, resetting the page and dropping the listed items; typing
        // alone never sends a search.
        RxTextView.textChanges(etSearch).map { it.isEmpty() }.subscribe {
            if (it) {
                mPage = 1;
                itemsAdapter.data.clear()
            }
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBack -> finish()
            R.id.tvSearch -> {
                // A new search always starts from page 1, whatever was paged before.
                mPage = 1
                mKeyword = etSearch.text.toString()
                if (mKeyword.isEmpty()) {
                    Toast.makeText(this, "搜索词不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    requestSearchList()
                }

            }

        }
    }

    private fun requestSearchList() {
        val `object` = JSONObject()
        `object`.put("keyword", mKeyword)
        `object`.put("shop_id", getShopId())
        `object`.put("page", mPage)
        HttpUtils.postWithObserver("mall/shop/product_items", `object`.toString())
                .map {
                    Gson().fromJson<BaseResponse<ShopHomeItemsBean>>(it, object : TypeToken<BaseResponse<ShopHomeItemsBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // For example, a search fills page 1 through clearAndAdd, then load-more sets
                    // mPage to 2 and this branch appends that page's items after the first.
                    if (isLoadMore) {
                        isLoadMore = false
                        srlMain.finishLoadMore()
                        itemsAdapter.data.addAll(it.data.items)
                    } else {
                        itemsAdapter.data.clearAndAdd(it.data.items)
                    }
                }, {
                    // Errors are logged; a failed load-more steps the page back, clears the flag
                    // and ends the spinner.
                    Log.e("error", it.message ?: "")
                    if (isLoadMore) {
                        isLoadMore = false
                        mPage--
                        srlMain.finishLoadMore()
                    }
                })
    }

    /**
     * A missing extra falls back to an empty string, which is then posted as shop_id.
     */
    private fun getShopId() = intent.getStringExtra("shopId") ?: ""

    private var isLoadMore = false
}
