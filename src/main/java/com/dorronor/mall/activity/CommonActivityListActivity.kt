/*
 * Shows one of four kinds of mall product lists (group-buy, rush-buy, bargain, or all products),
 * picked by the "type" intent extra, with sort, sales and filter controls and paged loading.
 * onCreate reads the extras, builds the matching adapter and sort popup, then starts two requests:
 * the category list and the first page. Every list request goes through requestActivityList, which
 * builds its parameters from the shared mSort, mSales, mFilter* and mPage fields and sends the
 * response to the set*Data method for the current type. The sales, sort and filter taps first call
 * reset to clear those fields, then change one field and request again. The isLoadMore flag tells
 * the result handlers whether to append a page or replace the list.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.AllMallProductListAdapter
import com.dorronor.mall.adapter.YpBargainListAdapter
import com.dorronor.mall.adapter.YpGroupBuyListAdapter
import com.dorronor.mall.adapter.YpRushBuyListAdapter
import com.dorronor.mall.model.BargainProductBean
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.GroupBuyProductBean
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.model.RushBuyProductBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.GsonConvertForRx
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * 商城通用活动列表
 */
class CommonActivityListActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned only inside getActivityType, so that method must run before anything reads mType
     * directly; onCreate does this through initTitle.
     */
    private lateinit var mType: String
    /**
     * Page number sent to the server. It starts at 1, goes up by one on each load-more, is set
     * back to 1 by reset, and goes down by one again if a load-more request fails.
     */
    private var mPage = 1
    /**
     * Sort key sent as "order" while mSales is empty; set from the sort popup's data list.
     */
    private var mSort = "score"
    /**
     * When not empty, this replaces mSort as the "order" value.
     */
    private var mSales = ""
    /**
     * Category id sent as "cate_id"; an empty string means no category was picked.
     */
    private var mFilterCategory = ""
    private var mFilterType = ""
    private var mFilterYuyue = ""
    /**
     * Set true just before a load-more request and cleared by whichever result or failure handler
     * runs next, so that handler appends the page and ends the footer spinner.
     */
    private var isLoadMore = false
    private lateinit var mRushBuyListAdapter: YpRushBuyListAdapter
    private lateinit var mGroupBuyListAdapter: YpGroupBuyListAdapter
    private lateinit var mBargainListAdapter: YpBargainListAdapter
    private lateinit var mAllMallProductListAdapter: AllMallProductListAdapter
    private lateinit var mSortPopWin: SortPopWin2
    /**
     * Created only in initFilter once the category request succeeds, so it can stay uninitialized
     * if that request fails.
     */
    private lateinit var mFilterPopWin: FilterPopWin2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_common_activity_list)
        ButterKnife.bind(this)
        findViewById<TextView>(R.id.tvTitle).text = initTitle()
        // Only pull-up paging is turned on; there is no pull-down refresh, so the list is only
        // replaced by the sort, sales or filter actions.
        findViewById<SmartRefreshLayout>(R.id.srlMain).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.srlMain).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page goes up before the request; onListRequestFailed lowers it again if this
                // page fails.
                mPage++
                isLoadMore = true
                requestActivityList()
            }
        })
        // A cateId passed by the caller sets the first request's category, so the first page is
        // already filtered.
        var cate_id = intent.getStringExtra("cateId")
        if(!cate_id.isNullOrEmpty()){
            mFilterCategory = cate_id
        }
        // initAdapter must run before requestActivityList, because the result handlers use the
        // adapter field for the current type.
        initAdapter()
        initSort()
        initSales()
        // The two requests run at the same time. The filter popup exists only after this one
        // returns, and until then tapping filter does nothing.
        requestCategory() // 请求分类
        requestActivityList() // 请求列表
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCategory).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSales).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llFilter).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_dd).setOnClickListener(this)
    }

    /**
     * Reads the type on each call and stores it in mType; if the extra is missing, it falls back
     * to "groupBuy".
     */
    private fun getActivityType(): String {
        mType = intent.getStringExtra("type") ?: "groupBuy"
        return mType
    }

    /**
     * Only one adapter field gets set, the one for the current type. Any other type value leaves
     * all of them uninitialized and the RecyclerView empty.
     */
    private fun initAdapter() {
        when (getActivityType()) {
            "groupBuy" -> {
                mGroupBuyListAdapter = YpGroupBuyListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mGroupBuyListAdapter
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            }
            "rushToBuy" -> {
                mRushBuyListAdapter = YpRushBuyListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mRushBuyListAdapter
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            }
            "bargainList" -> {
                mBargainListAdapter = YpBargainListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mBargainListAdapter
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            }
            "all" -> {
                mAllMallProductListAdapter = AllMallProductListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mAllMallProductListAdapter
                // The all-products list is shown as a two-column grid, while the three activity
                // types use a single-column list.
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = GridLayoutManager(this, 2)
            }
        }
    }

    /**
     * For the three activity types the title is fixed; for "all" it comes from the "title" extra,
     * or an empty string if that extra is missing.
     */
    private fun initTitle(): String {
        return when (getActivityType()) {
            "groupBuy" -> "拼团商品"
            "rushToBuy" -> "抢购商品"
            "bargainList" -> "砍价商品"
            "all" -> intent.getStringExtra("title") ?: ""
            else -> ""
        }
    }

    /**
     * The "iv_dd" icon opens the user's own record page for the current activity type; for "all"
     * the icon does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> this.finish()
            R.id.iv_dd -> {
                when (getActivityType()) {
                    "groupBuy" -> startActivity(Intent(this, com.dorronor.mall.activity.MyPintuanActivity::class.java))
                    "rushToBuy" -> startActivity(Intent(this, com.dorronor.mall.activity.MyQianggouActivity::class.java))
                    "bargainList" -> startActivity(Intent(this, com.dorronor.mall.activity.MyBargainActivity::class.java))
                }
            }
            R.id.llCategory -> {
                reset()
                findViewById<TextView>(R.id.tvCategory).setTextColor(Color.parseColor("#FF4D5B"))
                // The sort popup only sets mSort and requests again when an item is picked;
                // opening it only clears the state and highlights the tab.
                XPopup.get(this).asCustom(mSortPopWin).atView(findViewById(R.id.llCommonCategory)).show()
            }
            // Example: with mSort "score", tapping sales runs reset (page 1, sort ""), then sets
            // mSales to "sales", so the request sends order "sales" and page 1.
            R.id.llSales -> {
                reset()
                mSales = "sales"
                findViewById<TextView>(R.id.tvSales).setTextColor(Color.parseColor("#FF4D5B"))
                requestActivityList()
            }
            R.id.llFilter -> {
                // Returns early while the category request has not yet created the popup, so
                // nothing is reset or highlighted.
                if (!::mFilterPopWin.isInitialized) return
                reset()
                findViewById<TextView>(R.id.tvFilter).setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mFilterPopWin).atView(findViewById(R.id.llCommonCategory)).show()
            }
        }
    }

    private fun initSales() {

    }

    /**
     * Fills the filter popup with the categories on success; on failure it only logs, so the
     * filter popup is never created.
     */
    private fun requestCategory() {
        HttpUtils.postWithObserver("mall/cate/items", "")
                .map(object : GsonConvertForRx<BaseResponse<MallCateBean>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    initFilter(response.data.items)
                }, { e ->
                    Log.e("tag", e.message ?: "")
                })
    }

    /**
     * Picks the endpoint and the response type from mType, and all four use the same parameter
     * object. Each success goes to its type's set*Data method and each failure goes to
     * onListRequestFailed.
     */
    private fun requestActivityList() {
        val params = JSONObject().apply {
            // Example: mSales "" and mSort "price" give order "price"; once mSales is "sales",
            // that wins over any mSort.
            put("order", if (mSales.isEmpty()) mSort else mSales)
            put("cate_id", mFilterCategory)
            put("type", mFilterType)
            put("need_yuyue", mFilterYuyue)
            put("page", mPage)
        }
        // A type outside these four sends no request at all.
        when (mType) {
            "groupBuy" -> {
                HttpUtils.postWithObserver("mall/huodong/pintuan/index", params.toString())
                        .map(object : GsonConvertForRx<BaseResponse<GroupBuyProductBean>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            setGroupBuyData(response.data.items)
                        }, { e ->
                            e.printStackTrace()
                            onListRequestFailed()
                        })
            }
            "rushToBuy" -> {
                HttpUtils.postWithObserver("mall/huodong/qiang/index", params.toString())
                        .map(object : GsonConvertForRx<BaseResponse<RushBuyProductBean>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            setRushBuyData(response.data.items)
                        }, { e ->
                            e.printStackTrace()
                            onListRequestFailed()
                        })
            }
            "bargainList" -> {
                HttpUtils.postWithObserver("mall/huodong/cut/items", params.toString())
                        .map(object : GsonConvertForRx<BaseResponse<BargainProductBean>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            setBargainData(response.data.items)
                        }, { e ->
                            e.printStackTrace()
                            onListRequestFailed()
                        })
            }
            "all" -> {
                HttpUtils.postWithObserver("mall/product/index", params.toString())
                        .map(object : GsonConvertForRx<BaseResponse<GoodsBean>>() {})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            setData(response.data.items)
                        }, { e ->
                            e.printStackTrace()
                            onListRequestFailed()
                        })
            }
        }
    }

    /**
     * Works like the three other set*Data methods, but on the all-products adapter. A load-more
     * result is added to the end of the list; any other result goes to clearAndAdd.
     */
    private fun setData(products: List<GoodsBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            // Ends the footer loading spinner that the load-more listener started.
            findViewById<SmartRefreshLayout>(R.id.srlMain)?.finishLoadMore()
            mAllMallProductListAdapter.data?.addAll(products)
        } else {
            mAllMallProductListAdapter.data?.clearAndAdd(products)
        }
    }

    /**
     * The titles and keys are parallel lists, matched by index, so the popup gives back the title
     * for the tab text and the key for mSort.
     */
    private fun initSort() {
        mSortPopWin = SortPopWin2(this)
        val sortCate = arrayListOf("综合评分", "实物", "价格从低到高")
        val sortData = arrayListOf("score", "material", "price")
        mSortPopWin.setSortTitle(sortCate)
        mSortPopWin.setSortDataList(sortData)
        mSortPopWin.setListener(object : SortPopWin2.OnItemClickListener {
            override fun onClick(cate: String, data: String) {
                mSort = data
                findViewById<TextView>(R.id.tvCategory).text = cate
                requestActivityList()
                // The popup is closed only after the new request has started.
                XPopup.get(this@CommonActivityListActivity).dismiss()
            }
        })
    }

    /**
     * Needs to run on the main thread because it creates a popup view; requestCategory's observeOn
     * makes sure of this.
     */
    private fun initFilter(category: List<MallCateBean.ItemsBean>) {
        mFilterPopWin = FilterPopWin2(this)
        Log.d("jyw", "initFilter 初始化的时候 == " + getActivityType())
        // On the all-products screen the category section is hidden, because the category comes
        // from the caller's cateId.
        val needShowCate = getActivityType() != "all"
        if (!needShowCate) {
            mFilterPopWin.setIsShowCate(false)
        }

        val filterCategoryTitles = ArrayList<String>()
        val filterCategoryData = ArrayList<String>()
        // Titles and ids are added in the same loop so that index i in both lists refers to the
        // same category.
        category.forEach { item ->
            filterCategoryTitles.add(item.title)
            filterCategoryData.add(item.cate_id)
        }
        mFilterPopWin.setFilterCateTitle(filterCategoryTitles)
        mFilterPopWin.setFilterCateData(filterCategoryData)
        // 如果有则切换过来，默认选中当前分类
        var cate_id = intent.getStringExtra("cateId")
        if(!cate_id.isNullOrEmpty()){
            mFilterPopWin.setSelectedCate(cate_id)
        }

        // Each title is paired by index with the value sent as "type"; the same pairing is used
        // for the appointment options below.
        val filterType = arrayListOf("实物", "电子券")
        val filterTypeData = arrayListOf("1", "2")
        mFilterPopWin.setFilterTypeTitle(filterType)
        mFilterPopWin.setFilterTypeData(filterTypeData)
        val filterYuyue = arrayListOf("免预约", "需预约")
        val filterYuyueData = arrayListOf("1", "2")
        mFilterPopWin.setFilterYuyueTitle(filterYuyue)
        mFilterPopWin.setFilterYuyueData(filterYuyueData)
        // The popup gives back the chosen category id, type value and appointment value, which
        // become the new filter fields for a fresh request.
        mFilterPopWin.setListener(object : FilterPopWin2.OnItemClickListener {
            override fun onClick(cate: String, data: String, yuyue: String) {
                // For "all", the category sent is always the caller's cateId and never the popup's
                // category, since that section is hidden.
                if(getActivityType() == "all"){
                    var cate_id = intent.getStringExtra("cateId")
                    if(!cate_id.isNullOrEmpty()){
                        mFilterCategory = cate_id
                    }
                }else{
                    mFilterCategory = cate
                }
                mFilterType = data
                mFilterYuyue = yuyue
                requestActivityList()
                XPopup.get(this@CommonActivityListActivity).dismiss()
            }
        })
    }

    /**
     * Same append-or-replace rule as setData, applied to the group-buy adapter; setRushBuyData and
     * setBargainData below do the same for their adapters.
     */
    private fun setGroupBuyData(products: List<GroupBuyProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
            mGroupBuyListAdapter.data.addAll(products)
        } else {
            mGroupBuyListAdapter.data.clearAndAdd(products)
        }
    }

    private fun setRushBuyData(products: List<RushBuyProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
            mRushBuyListAdapter.data.addAll(products)
        } else {
            mRushBuyListAdapter.data.clearAndAdd(products)
        }
    }

    private fun setBargainData(products: List<BargainProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
            mBargainListAdapter.data.addAll(products)
        } else {
            mBargainListAdapter.data.clearAndAdd(products)
        }
    }

    /**
     * Only a failed load-more needs cleanup. The page goes back so the next pull asks for the same
     * page again, and the spinner stops. A failed first-page request leaves the list as it was.
     */
    private fun onListRequestFailed() {
        if (isLoadMore) {
            isLoadMore = false
            // The check keeps the page from going below 1.
            if (mPage > 1) mPage--
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
        }
    }

    /**
     * Clears the sort, sales and filter state and sets the three tab labels back to their normal
     * color before the caller sets one of them again.
     */
    private fun reset() {
        mPage = 1
        // Sort is cleared to an empty string here, not set back to "score".
        mSort = ""
        mSales = ""
        // For "all", the caller's cateId is kept, so resetting never drops the category the screen
        // was opened with.
        if (getActivityType() == "all") {
            val cate_id = intent.getStringExtra("cateId")
            if (!cate_id.isNullOrEmpty()) {
                mFilterCategory = cate_id
            }
        } else {
            mFilterCategory = ""
        }
        mFilterType = ""
        mFilterYuyue = ""
        findViewById<TextView>(R.id.tvCategory).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tvSales).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tvFilter).setTextColor(Color.parseColor("#333333"))
    }

    /**
     * Builds the intent this screen reads: "type" is always set, while "title" and "cateId" are
     * added only when they are not empty, so the screen's defaults apply otherwise.
     */
    companion object {
        @JvmStatic
        fun buildItent(context: Context, type: String, cateId: String?, title:String = ""): Intent {
            return Intent(context, CommonActivityListActivity::class.java).apply {
                putExtra("type", type)
                // An empty title is left out, so initTitle falls back to an empty string for
                // "all".
                if(title.length > 0){
                    putExtra("title", title)
                }
                // A null or empty cateId is left out, so onCreate and initFilter see no category
                // and keep mFilterCategory empty.
                if (!cateId.isNullOrEmpty()) {
                    putExtra("cateId", cateId)
                }
            }
        }
    }
}
