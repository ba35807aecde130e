/*
 * Shows a filterable, paged shop list for the mall: the category and sort tabs open popups, the
 * filter tab applies a distance sort, and grid chips toggle extra filters. Every choice edits the
 * shared query state (page, category id, sort key, selected chips) and calls requestShopList,
 * which posts that state as JSON and on the main thread either appends a page or replaces the
 * adapter's list. The constructor binds the tabs, builds both popups and the adapter, and can seed
 * the list from a preloaded result. Callers then attach the list, the optional scroll view and the
 * refresh layout, whose autoRefresh sends the first request.
 */
package com.dorronor.mall.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.HpShopListAdapter
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.widget.MallShopCategoryPopWin2
import com.dorronor.mall.widget.MallShopSortPopWin2
import com.dorronor.waimai.adapter.MyThreeMenuAdapter
import com.dorronor.waimai.widget.MyGridRvMenuDecoration
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yimiaoss.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * scrollHeight is the y offset the NestedScrollView jumps to when a tab is tapped; a non-empty
 * cateId becomes the starting category; mallList, when given, fills the list and the category
 * popup before any request.
 */
class MallShopCategory
    (private val ctx: Context, private val view: View, private val anchor: View,
     private val scrollHeight: Int, cateId: String? = null,
     mallList: ShopListBean?) {
    /**
     * 分类下拉框
     */

    private lateinit var mCategoryPopWin: MallShopCategoryPopWin2

    /**
     * 排序下拉框
     */
    private lateinit var mSortPopWin: MallShopSortPopWin2
    // Tab containers and their labels are bound once in init from view; tapping a container resets
    // all three label colors, then highlights its own.
    private val llCategory: LinearLayout
    private val tvCategory: TextView
    private val llSort: LinearLayout
    private val tvSort: TextView
    private val llFilter: LinearLayout
    private val tvFilter: TextView
    private var srlMain: SmartRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mNestedScrollView: NestedScrollView? = null
    private var mShopListAdapter: HpShopListAdapter? = null
    // 1-based page sent as "page": set to 1 by refresh, chip toggles and reset(), raised on
    // load-more, and lowered again when a load-more request fails while above 1.
    private var mPage = 1
    // Sent as "mall_cate_id"; stays "" until a category is picked or a non-empty cateId is passed
    // in.
    var mCateId = ""
    // Sent as "groupby": "views" or "score" from the sort popup, "juli" from the filter tab, ""
    // after reset().
    private var mSort = ""
    // Tells the response handlers to append rather than replace; only the load-more listener sets
    // it, and both handlers clear it.
    private var isLoadMore = false
    // Chips currently on; each contributes its key and val to the request body.
    private val threeMenuCate = ArrayList<HpShopBean.QuickFilterBean.ContentBean>()

    private fun initNearbyBiz() {

    }
    /**
     * 分类下拉框
     */
    private fun initCategory() {
        mCategoryPopWin = MallShopCategoryPopWin2(ctx)
        mCategoryPopWin.setListener(object : MallShopCategoryPopWin2.OnItemClickListener {
            override fun onClick(title: String, cateId: String) {
                // No page reset is needed here because the tab click already ran reset(), which
                // set mPage to 1.
                XPopup.get(ctx).dismiss()
                tvCategory.text = title
                mCateId = cateId
                requestShopList()
            }
        })
    }

    /**
     * 排序pop
     */
    private fun initSort() {
        mSortPopWin = MallShopSortPopWin2(ctx)
        mSortPopWin.setListener(object : MallShopSortPopWin2.OnItemClickListener {
            override fun onClick(title: String, sort: String) {
                XPopup.get(ctx).dismiss()
                tvSort.text = title
                mSort = sort
                requestShopList()
            }
        })
        // Titles and values are parallel: the title at index i is shown and the value at index i
        // arrives as sort, so 按人气 sends "views".
        val titles = ArrayList<String>()
        val values = ArrayList<String>()
        titles.add("按人气")
        titles.add("按星级")
        values.add("views")
        values.add("score")
        mSortPopWin.setSortTitle(titles)
        mSortPopWin.setSortDataList(values)
    }

    /**
     * 商家列表
     *
     * @param recyclerView
     */
    fun setRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        // The adapter already exists because init creates it, so the list shows any preloaded
        // shops at once.
        mRecyclerView?.adapter = mShopListAdapter
        mRecyclerView?.layoutManager = LinearLayoutManager(ctx)
    }

    /**
     * 三级菜单
     *
     * @param data
     * @param rvThreeMenu
     */
    fun setThreeMenuRecyclerView(data: HpShopBean?, rvThreeMenu: RecyclerView?) {
        // With either argument null the chip grid is left untouched.
        if (rvThreeMenu != null && data != null) {
            val layoutManager = GridLayoutManager(ctx, 4)
            rvThreeMenu.layoutManager = layoutManager
            val adapter = MyThreeMenuAdapter(ctx)
            adapter.setOnItemClickListener(object : MyThreeMenuAdapter.OnItemClickListener {
                override fun onItemClicked(bean: HpShopBean.QuickFilterBean.ContentBean) {
                    // Tapping a chip twice removes it again, so the next request no longer carries
                    // its key.
                    if (threeMenuCate.contains(bean)) {
                        threeMenuCate.remove(bean)
                    } else {
                        threeMenuCate.add(bean)
                    }
                    mPage = 1
                    requestShopList()
                }
            })
            // 12dp converted to pixels, used by the decoration as the gap between the four
            // columns.
            val spacing = ctx.resources.getDimensionPixelSize(com.dorronor.waimai.R.dimen.dp_12)
            val myGridRvMenuDecoration = MyGridRvMenuDecoration(spacing, rvThreeMenu)
            rvThreeMenu.adapter = adapter
            rvThreeMenu.addItemDecoration(myGridRvMenuDecoration)
            val bean = data.quick_filter
            bean.content?.let { adapter.setData(it) }
        }
    }

    /**
     * 刷新加载
     *
     * @param refreshLayout
     */
    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        srlMain?.setOnLoadMoreListener {
            // Set before the request so the response handler appends instead of replacing the
            // list.
            isLoadMore = true
            // The page advances before the request. A request that fails moves it back, so
            // the next load-more asks for that page again.
            mPage++
            requestShopList()
        }
        srlMain?.setOnRefreshListener {
            // Leaves isLoadMore false, so the reply replaces the list and refreshes the category
            // popup.
            mPage = 1
            requestShopList()
        }
        // Triggers the refresh listener, which sends the first request with page 1.
        srlMain?.autoRefresh()
    }

    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        mNestedScrollView = nestedScrollView
    }
    /**
     * 列表
     */
    private fun requestShopList() {
        // Example body: page 1, the current coordinates, mall_cate_id "", groupby "views", then
        // one entry per chip; a chip whose key matches an earlier key overwrites that value.
        val json = JSONObject()
        json.put("page", mPage)
        json.put("lng", Api.LON)
        json.put("lat", Api.LAT)
        json.put("mall_cate_id", mCateId)
        json.put("groupby", mSort)
        for (bean in threeMenuCate) {
            json.put(bean.key, bean.`val`)
        }
        HttpUtils.postWithObserver("mall/shop/items", json.toString())
                // parse the raw response into the shop list model
                .map {
                    Gson().fromJson<BaseResponse<ShopListBean>>(it,
                            object : TypeToken<BaseResponse<ShopListBean>>() {}.type)
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseResponse<ShopListBean>> {
                    // A load-more reply is appended to the existing items; any other reply
                    // replaces them.
                    if (isLoadMore) {
                        isLoadMore = false
                        srlMain?.finishLoadMore()
                        mShopListAdapter?.data?.addAll(it.data.items)
                    } else {
                        mShopListAdapter?.data?.clearAndAdd(it.data.items)
                        srlMain?.finishRefresh()
                        // Category options are refreshed only from page-1 replies, not from
                        // appended pages.
                        it.data.cate_items?.let { cates -> mCategoryPopWin.setCategoryDataList(cates) }
                    }
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    if (isLoadMore) {
                        isLoadMore = false
                        // Rolls back the increment made by the load-more listener;
                        // finishLoadMore(false) marks the attempt as failed.
                        if (mPage > 1) mPage--
                        srlMain?.finishLoadMore(false)
                    } else {
                        srlMain?.finishRefresh(false)
                    }
                })
    }

    private fun reset() {
        // Chips in threeMenuCate and the label texts are kept; only the page, category, sort and
        // label colors return to defaults.
        mPage = 1
        mCateId = ""
        mSort = ""
        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
        tvSort.setTextColor(Color.parseColor("#333333"))
    }

    init {
        llCategory = view.findViewById(R.id.llCategory)
        tvCategory = view.findViewById(R.id.tvCategory)
        // llSort and tvSort come from a different R class than the other tab views.
        llSort = view.findViewById(com.dorronor.waimai.R.id.llSort)
        tvSort = view.findViewById(com.dorronor.waimai.R.id.tvSort)
        llFilter = view.findViewById(R.id.llFilter)
        tvFilter = view.findViewById(R.id.tvFilter)
        llCategory.setOnClickListener {
            if (mNestedScrollView != null) {
                // Scrolls so the tab bar sits at scrollHeight before the popup opens beneath
                // anchor.
                mNestedScrollView!!.scrollTo(0, scrollHeight)
            }
            reset()
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx).asCustom(mCategoryPopWin).atView(anchor).show()
        }
        llSort.setOnClickListener {
            if (mNestedScrollView != null) {
                mNestedScrollView!!.scrollTo(0, scrollHeight)
            }
            reset()
            tvSort.setTextColor(Color.parseColor("#FF4D5B"))
            XPopup.get(ctx).asCustom(mSortPopWin).atView(anchor).show()
        }
        llFilter.setOnClickListener {
            reset()
            // Set after reset(), which would otherwise clear it; this tab requests page 1 directly
            // without a popup.
            mSort = "juli"
            if (mNestedScrollView != null) {
                mNestedScrollView!!.scrollTo(0, scrollHeight)
            }
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            requestShopList()
        }
        // A null or empty cateId leaves mCateId as "".
        if (cateId != null) {
            if (cateId.isNotEmpty()) {
                mCateId = cateId
            }
        }
        // Must run before the mallList seeding below, because mCategoryPopWin is lateinit and
        // setCategoryDataList would throw if it were not yet assigned.
        initCategory()
        initSort()
        initNearbyBiz()
        mShopListAdapter = HpShopListAdapter()
        if (mallList != null) {
            mallList.items?.let { mShopListAdapter?.data?.clearAndAdd(it) }
            mallList.cate_items?.let { mCategoryPopWin.setCategoryDataList(it) }
        }
    }
}
