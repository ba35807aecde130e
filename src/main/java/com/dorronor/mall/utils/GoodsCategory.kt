/*
 * Shows a product list under a toolbar with three controls: sort, filter and sales. Each control
 * tap clears the shared query fields, highlights its own label, and then either opens a popup
 * whose choice sends a request or sends the request at once. Results land in whichever list
 * adapter setRecyclerView created. A load-more pull appends the next page and undoes the page step
 * if the request fails. The filter popup is built from categories taken either from a preloaded
 * goodsBean or from a request made on the first filter tap.
 */
package com.dorronor.mall.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.HpGoodsCardAdapter
import com.dorronor.mall.adapter.HpGoodsListAdapter
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yimiaoss.waimai.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * `anchor` is where both popups attach, and `scrollHeight` is the offset the scroll view jumps to
 * on each control tap. `goodsBean` is a preloaded first page that setRecyclerView uses once.
 */
@SuppressLint("CheckResult")
class GoodsCategory constructor(
    private val ctx: Context,
    private val view: View,
    private val anchor: View,
    private val scrollHeight: Int,
    private val isMallGoods: Boolean = false,
    var goodsBean: GoodsBean?
) {

    /**
     * These lookups run at construction, so `view` must already contain all six ids.
     */
    private val llCategory: LinearLayout = view.findViewById(R.id.llCategory)
    private val tvCategory: TextView = view.findViewById(R.id.tvCategory)

    private val llFilter: LinearLayout = view.findViewById(R.id.llFilter)
    private val tvFilter: TextView = view.findViewById(R.id.tvFilter)

    private val llSales: LinearLayout = view.findViewById(R.id.llSales)
    private val tvSales: TextView = view.findViewById(R.id.tvSales)

    /**
     * The sort popup is built in init before any tap can reach it. The filter popup exists only
     * once categories arrive, which is why the filter tap checks isInitialized.
     */
    private lateinit var mSortPopWin: SortPopWin2
    private lateinit var mFilterPopWin: FilterPopWin2

    private var mRecyclerView: RecyclerView? = null
    private var isLoadMore = false
    private var srlMain: SmartRefreshLayout? = null
    private var mNestedScrollView: NestedScrollView? = null
    private var mGoodsCardAdapter: HpGoodsCardAdapter? = null
    private var mGoodsListAdapter: HpGoodsListAdapter? = null

    /**
     * These fields hold the query state that requestGoodsList sends. Empty strings are sent as
     * they are.
     */
    private var mPage = 1
    private var mType = ""
    private var mSort = ""
    private var mSales = ""
    private var mFilterCategory = ""
    private var mFilterType = ""
    private var mFilterYuyue = ""

    init {
        // reset runs first, so picking a sort drops any earlier filter or sales choice.
        llCategory.setOnClickListener {
            reset()
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx)
                .asCustom(mSortPopWin)
                .atView(anchor)
                .show()
            mNestedScrollView?.scrollTo(0, scrollHeight)
        }

        llFilter.setOnClickListener {
            // Without categories, the first tap only starts the fetch, and requestCategory's
            // success handler clicks again to open the popup. If the fetch fails, nothing opens
            // and the next tap tries again.
            if (!::mFilterPopWin.isInitialized) {
                requestCategory()
                return@setOnClickListener
            }
            reset()
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx)
                .asCustom(mFilterPopWin)
                .atView(anchor)
                .show()
            mNestedScrollView?.scrollTo(0, scrollHeight)
        }

        // No popup here: after reset the order becomes "sales" and page 1 is requested at once.
        llSales.setOnClickListener {
            reset()
            tvSales.setTextColor(Color.parseColor("#FF4D5B"))
            mSales = "sales"
            mNestedScrollView?.scrollTo(0, scrollHeight)
            requestGoodsList()
        }

        initSort()
        initSales()
    }

    private fun requestCategory() {
        // Because map sits before observeOn, JSON parsing runs on the io thread and only the
        // callbacks run on the main thread.
        HttpUtils.postWithObserver("mall/cate/items", "")
            .map {
                Gson().fromJson<BaseResponse<MallCateBean>>(
                    it,
                    object : TypeToken<BaseResponse<MallCateBean>>() {}.type
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    initFilter(response.data.items)
                    // Only a filter tap fetches the categories, so that tap's popup opens now.
                    llFilter.performClick()
                },
                { error -> Log.e("tag", error.message ?: "") }
            )
    }

    private fun initSort() {
        mSortPopWin = SortPopWin2(ctx)
        // Titles and values are matched by position. In the mall list, the title at index 2 is
        // sent as order "price".
        val sortList = if (isMallGoods)
            arrayListOf("综合评分", "新品优先", "价格从低到高")
        else arrayListOf("综合评分", "包邮", "电子券", "实物", "价格从低到高")

        val dataList = if (isMallGoods)
            arrayListOf("score", "new", "price")
        else arrayListOf("score", "freight", "ticket", "material", "price")

        mSortPopWin.setSortTitle(sortList)
        mSortPopWin.setSortDataList(dataList)

        // The chosen title replaces the category label, so the label shows the sort in force.
        mSortPopWin.setListener { text, value ->
            XPopup.get(ctx).dismiss()
            mSort = value
            tvCategory.text = text
            requestGoodsList()
        }
    }

    private fun initSales() {

    }

    private fun initFilter(category: List<MallCateBean.ItemsBean>) {

        // Each call builds a new popup, so a later call replaces the earlier popup and its
        // selection.
        mFilterPopWin = FilterPopWin2(ctx)

        val cateTitles = arrayListOf<String>()
        val cateData = arrayListOf<String>()

        // Titles and cate_id values are added in step, so the indices stay aligned.
        category.forEach {
            cateTitles.add(it.title)
            cateData.add(it.cate_id)
        }
        mFilterPopWin.setFilterCateTitle(cateTitles)
        mFilterPopWin.setFilterCateData(cateData)

        // These two option groups are fixed, and each title pairs with the code at the same index.
        val typeTitles = arrayListOf("实物", "电子券")
        val typeData = arrayListOf("1", "2")
        mFilterPopWin.setFilterTypeTitle(typeTitles)
        mFilterPopWin.setFilterTypeData(typeData)

        val yuyueTitles = arrayListOf("免预约", "需预约")
        val yuyueData = arrayListOf("1", "2")
        mFilterPopWin.setFilterYuyueTitle(yuyueTitles)
        mFilterPopWin.setFilterYuyueData(yuyueData)

        // All three filter fields are overwritten together. mSort and mSales stay empty because
        // the filter tap already ran reset.
        mFilterPopWin.setListener { category2, type, needYuyue ->
            XPopup.get(ctx).dismiss()
            mFilterCategory = category2
            mFilterType = type
            mFilterYuyue = needYuyue
            requestGoodsList()
        }
    }

    /**
     * After a sales tap the body is order "sales", the other fields "" and page 1.
     */
    private fun requestGoodsList() {
        try {
            val params = JSONObject().apply {
                // Each control tap resets both fields before setting at most one of them, so at
                // most one is non-empty.
                put("order", if (mSales.isEmpty()) mSort else mSales)
                put("cate_id", mFilterCategory)
                put("type", mFilterType)
                put("need_yuyue", mFilterYuyue)
                put("page", mPage)
            }
            HttpUtils.postWithObserver("mall/product/index", params.toString())
                .map {
                    Gson().fromJson<BaseResponse<GoodsBean>>(
                        it,
                        object : TypeToken<BaseResponse<GoodsBean>>() {}.type
                    )
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        setData(response.data.items)
                    },
                    { error ->
                        Log.e("tag", error.message ?: "")
                        // A failed load-more undoes the page step: if page 3 fails, mPage returns
                        // to 2 and the next pull asks for 3 again. A failed first-page request
                        // leaves the list as it was.
                        if (isLoadMore) {
                            isLoadMore = false
                            mPage -= 1
                            srlMain?.finishLoadMore(false)
                        }
                    }
                )
        } catch (t: Throwable) {
            throw t
        }
    }

    /**
     * isLoadMore chooses between appending and replacing. It is cleared here so the next ordinary
     * request replaces the list.
     */
    private fun setData(products: List<GoodsBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            srlMain?.finishLoadMore()
            // Both adapters are updated, and a call on an adapter not yet created is skipped
            // through ?.
            mGoodsCardAdapter?.data?.addAll(products)
            mGoodsListAdapter?.data?.addAll(products)
        } else {
            // Results from a non-load-more request replace the whole list.
            mGoodsCardAdapter?.data?.clearAndAdd(products)
            mGoodsListAdapter?.data?.clearAndAdd(products)
        }
    }

    /**
     * Every control tap calls this, then recolours its own label. Setting the page back to 1 makes
     * each new query start from the first page.
     */
    private fun reset() {
        mPage = 1
        mSort = ""
        mSales = ""
        mFilterCategory = ""
        mFilterType = ""
        mFilterYuyue = ""

        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvSales.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
    }

    /**
     * Used only for the scroll on control taps; until it is set, taps do not scroll.
     */
    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        mNestedScrollView = nestedScrollView
    }

    /**
     * Load-more keeps the current query and only advances the page. The flag tells setData to
     * append and the error handler to undo the page step.
     */
    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            mPage += 1
            requestGoodsList()
        }
    }

    /**
     * show is true only when button equals "hide". Type "one" gives a single-column list and "two"
     * gives a two-column grid; any other value creates no adapter. A preloaded goodsBean builds
     * the filter popup without a request and fills the first page, then is set to null so a second
     * call does not apply it again.
     */
    fun setRecyclerView(button: String, type: String, style: String, color: String, recyclerView: RecyclerView) {
        mType = type
        mRecyclerView = recyclerView
        val show = "hide" == button
        when (mType) {
            "one" -> {// 一行一个
                mGoodsListAdapter = HpGoodsListAdapter(show, style, color)
                mRecyclerView?.adapter = mGoodsListAdapter
                mRecyclerView?.layoutManager = LinearLayoutManager(ctx)
            }

            "two" -> {// 一行两个
                mGoodsCardAdapter = HpGoodsCardAdapter(show, style, color)
                mRecyclerView?.adapter = mGoodsCardAdapter
                mRecyclerView?.layoutManager = GridLayoutManager(ctx, 2)
            }

        }

        goodsBean?.let {
            it.cate_items?.let { items ->
                initFilter(items)
            }

            it.items?.let { products ->
                setData(products)
            }
        }

        goodsBean = null
    }
}
