/*
 * Drives a shop list that can be narrowed by top tabs, a category popup, a sort popup and a filter
 * popup. The constructor finds the three header rows, wires each one to open its popup below
 * anchor, then builds the popups and the tabs. Each choice writes into shared query fields
 * (category id, sort key, delivery, price range, page) and calls requestShopList. That method
 * posts these fields with the location and any FilterBean entries, then fills RvNearbyAdapter on
 * the main thread. The host must call setRecyclerView before results can show, setRefreshLayout to
 * turn on paging, and setNestedScrollView so header taps can scroll the page.
 */
package com.dorronor.mall.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.widget.WaiMaiShopCategoryPopWin
import com.dorronor.mall.widget.WaiMaiShopFilterPopWin
import com.dorronor.mall.widget.WaiMaiShopSortPopWin
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MyThreeMenuAdapter
import com.dorronor.waimai.model.FilterBean
import com.dorronor.waimai.model.HomeCategory
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.widget.MyGridRvMenuDecoration
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 商家列表分类
 */
class WaiMaiShopCategory(private val ctx: Context,
                         private val view: View,
                         private val anchor: View,
                         private val from: String,
                         private val scrollHeight: Int,
                         var waimaiList: HomeShopItems?,
                         private val tablist : List<HpShopBean.TabInfoBean>?,
                         private val defaultx : String = "") {


    /**
     * Null until setRecyclerView runs, so replies that arrive before then pass through the safe
     * calls and show nothing.
     */
    private var mNearbyAdapter: RvNearbyAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Set by setRefreshLayout. Its load-more callback is the only code here that raises mPage
     * above 1.
     */
    private var srlMain: SmartRefreshLayout? = null
    /**
     * Optional. While it is null, taps on headers and tabs open popups and filter the list without
     * scrolling.
     */
    private var mNestedScrollView: NestedScrollView? = null

    private val llCategory: LinearLayout
    private val tvCategory: TextView
    private val llSort: LinearLayout
    private val tvSort: TextView
    private val llFilter: LinearLayout
    private val tvFilter: TextView

    /**
     * True from a load-more tap until that request's reply or error. It tells requestShopList to
     * append the results and close the footer instead of replacing the list.
     */
    private var isLoadMore: Boolean = false

    /**
     * Page sent with each request. Every filter, sort, category or tab change sets it back to 1,
     * load more adds one, and a failed load-more takes it back down.
     */
    private var mPage = 1
    private var mCateId = ""
    private var mSort = ""
    private var mDelivery = ""
    private var mCoupons = ""
    private var mFeatures = ""
    /**
     * Lower and upper price bounds joined into average_price. With the max empty the value is just
     * "0"; with a max of "50" it becomes "0-50".
     */
    private var mMinePrice = "0"
    private var mMaxPrice = ""

    /**
     * These are assigned by the init helpers below, after the click listeners above them are set
     * up. That is fine because the listeners read them only when tapped, and by then init has
     * created all three.
     */
    private lateinit var mCategoryPopWin: WaiMaiShopCategoryPopWin
    private lateinit var mSortPopWin: WaiMaiShopSortPopWin
    private lateinit var mFilterPopWin: WaiMaiShopFilterPopWin
    /**
     * Null until setThreeMenuRecyclerView runs. The filter listener notifies it so the
     * quick-filter grid redraws after a filter change.
     */
    private var mThreeMenuAdapter: MyThreeMenuAdapter? = null

    init {
        llCategory = view.findViewById(com.yimiaoss.waimai.R.id.llCategory)
        tvCategory = view.findViewById(com.yimiaoss.waimai.R.id.tvCategory)
        llSort = view.findViewById(R.id.llSort)
        tvSort = view.findViewById(R.id.tvSort)
        llFilter = view.findViewById(com.yimiaoss.waimai.R.id.llFilter)
        tvFilter = view.findViewById(com.yimiaoss.waimai.R.id.tvFilter)

        // Each header tap colors its label, scrolls the page to scrollHeight and opens that
        // header's popup anchored to anchor.
        llCategory.setOnClickListener {
            tvCategory.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx).asCustom(mCategoryPopWin).atView(anchor).show()
        }
        llSort.setOnClickListener {
            tvSort.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx).asCustom(mSortPopWin).atView(anchor).show()
        }
        llFilter.setOnClickListener {
            tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
            mNestedScrollView?.scrollTo(0, scrollHeight)
            XPopup.get(ctx).asCustom(mFilterPopWin).atView(anchor).show()
            mFilterPopWin.RefreshAdapter()
        }

        // Runs after the header listeners are attached. It builds the three popups and then the
        // tabs.
        initCategory()
        initSort()
        initFilter()
        initTab()
    }

    /**
     * 顶部tab
     */
    private fun initTab() {

        // One listener shared by every tab. It restyles all siblings of the tapped view, then
        // reloads page 1 with the tab's category and delivery values.
        val listener: (View) -> Unit = {
            mNestedScrollView?.scrollTo(0, scrollHeight)
            val parent = it.parent as ViewGroup
            val childCount = parent.childCount
            val clickIndex = parent.indexOfChild(it)
            for (i in 0 until childCount) {
                // Every child of the tab row must be a TextView, or this cast throws. Tapping the
                // second of three children gives clickIndex 1: that child turns dark and bold and
                // gets the underline, and the other two turn grey and plain.
                val child = parent.getChildAt(i) as TextView
                child.setTextColor(ContextCompat.getColor(ctx,
                        if (clickIndex == i) R.color.color_222222
                        else R.color.color_999999))
                child.typeface = if (clickIndex == i) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                if (clickIndex == i){
                    // setCompoundDrawables draws a drawable only within the bounds it already has,
                    // so the bounds are set to the drawable's minimum size first.
                    val drawable = ctx.resources.getDrawable(R.drawable.tabbtn_bottom_line)
                    drawable.setBounds(0,0, drawable.minimumWidth,drawable.minimumHeight)
                    child.setCompoundDrawables(null, null,null, drawable)
                }else{
                    child.setCompoundDrawables(null, null,null, null)
                }
            }
            //cate_id
            val tabInfo = it.tag as? HpShopBean.TabInfoBean
            mCateId = tabInfo?.cate_id ?: ""
            mDelivery  = tabInfo?.pei_filter ?: ""
            mPage = 1
            requestShopList()
        }

        // defaultx decides how many list entries become tabs after tv_tab: "two" uses one entry,
        // "three" two, "four" three. If the value matches none of these, or tablist is too short
        // for it, control falls through to the bottom, where the tab listeners are cleared.
        if (defaultx == "two"){
            if (tablist != null && tablist.size >= 1){
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(listener)
                view.findViewById<TextView>(R.id.tv_tab_1).let {
                    it.tag = tablist[0]
                    it.text = tablist[0].title
                    it.setOnClickListener(listener)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).setOnClickListener(null)
                return
            }
        }

        if (defaultx == "three"){
            if (tablist != null && tablist.size >= 2){
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(listener)
                view.findViewById<TextView>(R.id.tv_tab_1).let {
                    it.tag = tablist[0]
                    it.text = tablist[0].title
                    it.setOnClickListener(listener)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).let {
                    it.tag = tablist[1]
                    it.text = tablist[1].title
                    it.setOnClickListener(listener)
                }
                return
            }
        }

        if (defaultx == "four"){
            if (tablist != null && tablist.size >= 3){
                view.findViewById<View>(R.id.tv_tab).setOnClickListener(listener)
                view.findViewById<TextView>(R.id.tv_tab_1).let {
                    it.tag = tablist[0]
                    it.text = tablist[0].title
                    it.setOnClickListener(listener)
                }
                view.findViewById<TextView>(R.id.tv_tab_2).let {
                    it.tag = tablist[1]
                    it.text = tablist[1].title
                    it.setOnClickListener(listener)
                }
                view.findViewById<TextView>(R.id.tv_tab_3).let {
                    it.tag = tablist[2]
                    it.text = tablist[2].title
                    it.setOnClickListener(listener)
                }
                return
            }
        }

        // Fallback: these tabs stop reacting to taps.
        view.findViewById<View>(R.id.tv_tab).setOnClickListener(null)
        view.findViewById<View>(R.id.tv_tab_1).setOnClickListener(null)
        view.findViewById<View>(R.id.tv_tab_2).setOnClickListener(null)
    }

    private fun initCategory() {
        mCategoryPopWin = WaiMaiShopCategoryPopWin(ctx)
        // A category picked here overwrites mCateId, including one set earlier by a tab. The label
        // shows the chosen title.
        mCategoryPopWin.setListener { title, cateId ->
            tvCategory.text = title
            mCateId = cateId
            mPage = 1
            requestShopList()
        }
        // The category tree is fetched from the server. The popup has no items until this call
        // succeeds.
        HttpUtils.postUrlWithBaseResponse(ctx, "client/waimai/cate/index", "", false,
                object : OnRequestSuccess<BaseResponse<HomeCategory>>() {
                    override fun onSuccess(s: String, data: BaseResponse<HomeCategory>) {
                        super.onSuccess(s, data)
                        mCategoryPopWin.setPrimaryDataList(data.data.items)
                    }
                })
    }

    private fun initSort() {
        mSortPopWin = WaiMaiShopSortPopWin(ctx)
        mSortPopWin.setListener { title, sort ->
            tvSort.text = title
            mSort = sort
            mPage = 1
            requestShopList()
        }
        // Titles and keys are matched by index. Picking the second title, 距离最近, sends "juli" as
        // order.
        val sortTitle = ArrayList<String>()
        val sortList = ArrayList<String>()
        sortTitle.add(ctx.getString(R.string.智能排序))
        sortTitle.add(ctx.getString(R.string.距离最近))
        sortTitle.add(ctx.getString(R.string.评分最高))
        sortTitle.add(ctx.getString(R.string.销量最高))
        sortTitle.add(ctx.getString(R.string.最早送达))
        sortTitle.add(ctx.getString(R.string.起送最低价))
        sortList.add("default")
        sortList.add("juli")
        sortList.add("score")
        sortList.add("sales")
        sortList.add("ptime")
        sortList.add("price")
        mSortPopWin.setSortTitle(sortTitle)
        mSortPopWin.setSortDataList(sortList)
    }

    private fun initFilter() {
        mFilterPopWin = WaiMaiShopFilterPopWin(ctx)
        // The popup hands back all five filter values together. They replace the stored ones even
        // when unchanged, and the list reloads from page 1.
        mFilterPopWin.setListener { delivery, coupons, features, minPrice, maxPrice ->
            mDelivery = delivery
            mCoupons = coupons
            mFeatures = features
            mMinePrice = minPrice
            mMaxPrice = maxPrice

            mPage = 1
            mThreeMenuAdapter?.notifyDataSetChanged()
            requestShopList()
        }
        // Same index pairing as the sort lists: 平台送 maps to roof_pei, 商家送 to shop_pei and 自提 to
        // is_ziti.
        val title = java.util.ArrayList<String>()
        val rtitle = java.util.ArrayList<String>()
        title.add(ctx.getString(R.string.平台送))
        title.add(ctx.getString(R.string.商家送))
        title.add(ctx.getString(R.string.自提))
        rtitle.add("roof_pei")
        rtitle.add("shop_pei")
        rtitle.add("is_ziti")
        mFilterPopWin.setFilterDeliveryTitle(title)
        mFilterPopWin.setFilterDelivery(rtitle)

        // Four coupon titles paired with four keys by position.
        val couponsTitle = java.util.ArrayList<String>()
        val couponsRtitle = java.util.ArrayList<String>()
        couponsTitle.add(ctx.getString(R.string.满减优惠))
        couponsTitle.add(ctx.getString(R.string.满返优惠))
        couponsTitle.add(ctx.getString(R.string.首单优惠))
        couponsTitle.add(ctx.getString(R.string.进店领券))
        couponsRtitle.add("manjian")
        couponsRtitle.add("manfan")
        couponsRtitle.add("youhui_first")
        couponsRtitle.add("coupon")
        mFilterPopWin.setFilterCouponsTitle(couponsTitle)
        mFilterPopWin.setFilterCoupons(couponsRtitle)

        // Five feature titles paired with five keys by position.
        val featureTitle = java.util.ArrayList<String>()
        val featureRtitle = java.util.ArrayList<String>()
        featureTitle.add(ctx.getString(R.string.新店开业))
        featureTitle.add(ctx.getString(R.string.在线支付))
        featureTitle.add(ctx.getString(R.string.到店支付))
        featureTitle.add(ctx.getString(R.string.免费配送))
        featureTitle.add(ctx.getString(R.string.零元起送))
        featureRtitle.add("is_new")
        featureRtitle.add("online_pay")
        featureRtitle.add("is_daofu")
        featureRtitle.add("free_pei")
        featureRtitle.add("zero_amount")
        mFilterPopWin.setFilterBizFeatureTitle(featureTitle)
        mFilterPopWin.setFilterBizFeature(featureRtitle)
    }

    /**
     * 请求商铺列表
     */
    private fun requestShopList() {

        // Builds the request body from the current stored query fields.
        val jsonObject = JSONObject()
        // Always sent as the string "1", apart from the page number below.
        jsonObject.put("index", "1")
        jsonObject.put("lng", Api.LON)
        jsonObject.put("lat", Api.LAT)
        jsonObject.put("cate_id", mCateId)
        jsonObject.put("average_price",
                if (!TextUtils.isEmpty(mMaxPrice)) "$mMinePrice-$mMaxPrice" else mMinePrice)
        jsonObject.put("page", mPage)
        jsonObject.put("order", mSort)
        jsonObject.put("pei_filter", mDelivery)

        // These entries are put after the fixed keys. JSONObject.put replaces an existing key, so
        // a FilterBean entry named, for example, cate_id overrides the value set above.
        FilterBean.getData()?.let {
            for (bean in it) {
                jsonObject.put(bean.key, bean.value)
            }
        }
        Log.d("jyw","筛选参数 == " + jsonObject.toString())

        // The map step runs off the main thread because of subscribeOn, so the JSON is parsed in
        // the background. Only the consumers run on the main thread.
        HttpUtils.postWithObserver("client/waimai/shop/shoplist", jsonObject.toString())
                .map {
                    Gson().fromJson<BaseResponse<HomeShopItems>>(it,
                            object : TypeToken<BaseResponse<HomeShopItems>>() {}.type)
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // For a load-more, the new page is appended and the footer is closed. For any
                    // other request, the list is cleared and replaced.
                    if (isLoadMore) {
                        isLoadMore = false
                        srlMain?.finishLoadMore()
                        mNearbyAdapter?.addItemDataList(it.data.items)
                    } else {
                        mNearbyAdapter?.clear()
                        mNearbyAdapter?.addItemDataList(it.data.items)
                    }
                }, Consumer {
                    Log.e("error", it.message.toString())
                    // Undoes the page step for a failed load-more: a failed request for page 3
                    // leaves mPage at 2, so the next pull asks for page 3 again.
                    if (isLoadMore && mPage > 1) mPage--
                    isLoadMore = false
                    srlMain?.finishLoadMore()
                })
    }

    fun setRecyclerView(style: String, recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        mNearbyAdapter = RvNearbyAdapter(ctx, style)
        mRecyclerView?.adapter = mNearbyAdapter
        mRecyclerView?.layoutManager = LinearLayoutManager(ctx)
        // The list passed to the constructor is shown once and then dropped, so a later call to
        // this method starts with an empty adapter.
        waimaiList?.run {
            mNearbyAdapter?.clear()
            mNearbyAdapter?.addItemDataList(this.items)
        }
        waimaiList = null
    }

    fun setRefreshLayout(refreshLayout: SmartRefreshLayout) {
        srlMain = refreshLayout
        // The flag is set before the page is raised and the request is sent, so the reply is
        // appended and not treated as a fresh list.
        srlMain?.setOnLoadMoreListener {
            isLoadMore = true
            mPage++
            requestShopList()
        }
    }

    fun setNestedScrollView(nestedScrollView: NestedScrollView) {
        mNestedScrollView = nestedScrollView
    }

    /**
     * Clears the stored query fields except the price bounds, and restores the header label
     * colors. It leaves the label texts and the list as they are.
     */
    private fun reset() {
        mPage = 1
        mCateId = ""
        mSort = ""
        mDelivery = ""
        mCoupons = ""
        mFeatures = ""
        tvCategory.setTextColor(Color.parseColor("#333333"))
        tvFilter.setTextColor(Color.parseColor("#333333"))
        tvSort.setTextColor(Color.parseColor("#333333"))
    }

    fun setThreeMenuRecyclerView(data: HpShopBean?, rvThreeMenu: RecyclerView?) {
        rvThreeMenu?.run {
            // A return inside the inline run leaves the whole method, so a null data adds no
            // layout, adapter or decoration.
            if (data == null) return
            // The quick-filter items are laid out in four columns, spaced by the dp_12 decoration.
            layoutManager = GridLayoutManager(ctx, 4)
            mThreeMenuAdapter = MyThreeMenuAdapter(ctx)
            // Tapping a quick-filter item re-queries the shop list from page 1 with the current
            // filters. The choices reach the request through FilterBean.
            mThreeMenuAdapter?.setOnItemClickListener(MyThreeMenuAdapter.OnItemClickListener {
                mPage = 1
                requestShopList()
            })
            val dimension = ctx.resources.getDimensionPixelSize(R.dimen.dp_12)
            val mMyGridRvHomeMenuDecoration = MyGridRvMenuDecoration(dimension, this)
            adapter = mThreeMenuAdapter
            addItemDecoration(mMyGridRvHomeMenuDecoration)
            // quick_filter.content may be null; in that case the grid stays empty until
            // setThreeMenuData supplies items.
            val content = data.quick_filter.content
            content?.run {
                mThreeMenuAdapter?.setData(this)
            }
        }
    }

    /**
     * Has no effect until setThreeMenuRecyclerView has created the adapter.
     */
    fun setThreeMenuData(list: List<HpShopBean.QuickFilterBean.ContentBean>) {
        mThreeMenuAdapter?.setData(list)
    }

}
