/*
 * Runs the mall product search screen. A keyword comes from the text box, a history tag, a
 * hot-search tag or an intent extra, and is posted to "mall/product/search" together with the
 * current sort and filter fields. Results are shown page by page, with pull-up load-more adding
 * the next page. The request parameters live in fields shared by every path: mKeyword, mPage,
 * mSort, mSales, the three filter fields and isLoadMore. reset() clears the conditions before each
 * sort, sales or filter choice. Search history is stored in the LitePal SearchHistory table and
 * reloaded on an IO thread into a tag layout.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.SearchProductAdapter
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.model.MallHotSearchBean
import com.dorronor.mall.model.SearchProductBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.dorronor.waimai.R
import com.dorronor.waimai.litepal.SearchHistory
import com.lxj.xpopup.XPopup
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagView

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mall_search.*

import org.json.JSONObject
import org.litepal.crud.DataSupport

/**
 * 商城搜索页面
 */
class MallSearchActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Built in initSort; when the user picks an entry, its callback sets mSort and sends a new
     * request.
     */
    private lateinit var mSortPopWin: SortPopWin2
    private lateinit var mProductAdapter: SearchProductAdapter

    /**
     * Changes only when a search actually starts (search button or hot tag), so typing alone never
     * alters the request; it is also handed to the adapter as keyWords.
     */
    var mKeyword: String = ""
    /**
     * One-based page sent to the server. It is reset to 1 by a new search or reset(), raised by
     * load-more, and lowered again when a load-more request fails.
     */
    private var mPage: Int = 1
    /**
     * Sort key from the sort popup, such as "price"; it is sent only while mSales is empty.
     */
    private var mSort: String = ""
    private var mSales: String = ""
    private var mFilterCategory: String = ""
    private var mFilterType: String = ""
    private var mFilterYuyue: String = ""
    private lateinit var mFilterPopWin: FilterPopWin2
    /**
     * True from a load-more trigger until its response arrives, and tells setData whether to
     * append or replace.
     */
    private var isLoadMore: Boolean = false
    lateinit var historyTagAdapter: TagAdapter<SearchHistory>
    /**
     * Backing list shared with historyTagAdapter. It is refilled in place, so notifyDataChanged
     * shows the new rows without building a new adapter.
     */
    var mSearchHistories = ArrayList<SearchHistory>()
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_search)

        // Only pull-up loading is used. Each pull moves to the next page and flags isLoadMore, so
        // the result is appended.
        srlMain.setEnableRefresh(false)
        srlMain.setOnLoadMoreListener {
            mPage++
            isLoadMore = true
            requestSearchList()
        }
        mProductAdapter = SearchProductAdapter()
        rvProducts.adapter = mProductAdapter
        rvProducts.layoutManager = LinearLayoutManager(this)

        // When the box is emptied, the results are cleared and the history and hot-search section
        // (nsvMain) is shown again. Non-empty text does nothing here.
        RxTextView.textChanges(etSearch)
                .map{it.isEmpty()}
                .subscribe{
                    if (it){
                        mProductAdapter.data.clear()
                        nsvMain.visibility = View.VISIBLE
                    }
                }
        initSort()
        initSales()
        // The filter popup is only built once this category request succeeds.
        requestCategory()
        getHotSearchKeyword()

        // initHistory must run before updateHistorySearchData, because the update calls
        // historyTagAdapter.notifyDataChanged.
        initHistory()
        updateHistorySearchData()

        ivBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        // Deletes every SearchHistory row and then reloads the list; the empty result hides the
        // history block.
        ivClean.setOnClickListener {
            DataSupport.deleteAll(SearchHistory::class.java)
            updateHistorySearchData()
        }
        // The extra set by buildIntent triggers the same path as tapping search, including the
        // empty-keyword toast and saving to history.
        var keyword = intent.getStringExtra(INTENT_PARAM_KEY_WORDS)
        if (keyword != null) {
            etSearch.setText(keyword)
            tvSearch.performClick()
        }


    }

    private fun initHistory() {
        val inflater = LayoutInflater.from(this)
        historyTagAdapter = object : TagAdapter<SearchHistory>(mSearchHistories) {
            override fun getView(parent: FlowLayout, position: Int, searchHistory: SearchHistory): View {
                val tag = inflater.inflate(R.layout.item_search_tag_layout, parent, false) as TextView
                tag.text = searchHistory.searchContent
                return tag
            }
        }
        tflHistorySearch.adapter = historyTagAdapter
        // The keyword is read from the first child of the TagView, the TextView inflated above,
        // and runs through the search button. Returning true marks the click as handled.
        tflHistorySearch.setOnTagClickListener { view, position, parent ->
            if (view is TagView) {
                val originalView = view.getChildAt(0) as TextView
                val keyword = originalView.text.toString()
                etSearch.setText(keyword)
                etSearch.clearFocus()
                tvSearch.performClick()
            }
            true
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBack -> {
                finish()
            }
            // reset() runs first, so a chosen sort replaces any sales or filter conditions. No
            // request is sent until an entry is picked in the popup.
            R.id.llCategory -> {
                reset()
                tvCategory.setTextColor(Color.parseColor("#FF4D5B"))

                XPopup.get(this)
                        .asCustom(mSortPopWin)
                        .atView(llCommonCategory)
                        .show()
            }
            R.id.llSales -> {
                reset()
                // mSales is sent as the order, with the other conditions cleared by reset().
                mSales = "sales"
                tvSales.setTextColor(Color.parseColor("#FF4D5B"))
                requestSearchList()
            }
            // As with sorting, the request waits for the filter popup's listener.
            R.id.llFilter -> {
                reset()
                tvFilter.setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this)
                        .asCustom(mFilterPopWin)
                        .atView(llCommonCategory)
                        .show()
            }
            // An empty keyword only shows a toast. Otherwise the page restarts at 1 while the
            // current sort and filter fields are kept.
            R.id.tvSearch -> {
                mKeyword = etSearch.text.toString()
                if (mKeyword.isEmpty()) {
                    Toast.makeText(this, "搜索词不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // The keyword is saved before the request, whether or not the request succeeds.
                addHistorySearch(etSearch.text.toString())
                // 新的搜索从第一页开始
                mPage = 1
                requestSearchList()
            }

        }
    }

    private fun initSales() {

    }

    /**
     * Duplicates are found by an exact searchContent match. A keyword already stored returns
     * early, with no save and no refresh.
     */
    private fun addHistorySearch(searchKey: String) {
        val searchHistory = SearchHistory()
        searchHistory.searchContent = searchKey
        val list = DataSupport.where("searchContent=?", searchKey)
                .find(SearchHistory::class.java)
        if (list != null && list.size > 0) {
            //有了
            return
        }
        searchHistory.save()
        updateHistorySearchData()
    }

    /**
     * Reads on the IO scheduler and updates the views on the main thread. showHis is true when the
     * list is null or empty; the history block is then hidden and the backing list left empty.
     */
    private fun updateHistorySearchData() {
        var histories = getHistorySearchFlowable()
        histories.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { his: List<SearchHistory> ->
                    var showHis = his == null || his.isEmpty()
                    rlHistorySearch.isGone = showHis
                    mSearchHistories.clear()
                    if (!showHis) {
                        mSearchHistories.addAll(his)
                    }
                    historyTagAdapter.notifyDataChanged()
                }
    }

    /**
     * Emits one list holding all stored rows and then completes, so each subscription reads the
     * table once.
     */
    private fun getHistorySearchFlowable(): Flowable<List<SearchHistory>> {
        return Flowable.create({ emitter: FlowableEmitter<List<SearchHistory>> ->
            emitter.onNext(DataSupport.findAll(SearchHistory::class.java))
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Hot keywords are fetched once per screen. A tag click sets mKeyword and requests page 1
     * directly, so these keywords are not saved to history and the current conditions stay.
     */
    private fun getHotSearchKeyword() {
        HttpUtils.postWithObserver("mall/product/hotSearch", "")
                .map(object : Function<String, BaseResponse<MallHotSearchBean>> {
                    override fun apply(json: String): BaseResponse<MallHotSearchBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<MallHotSearchBean>>() {}.type)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    tflHotSearch.adapter = object : TagAdapter<String>(it.data.items) {
                        override fun getView(parent: FlowLayout, position: Int, keyword: String): View {
                            val tag = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag_layout, parent, false) as TextView
                            tag.text = keyword
                            return tag
                        }
                    }
                    tflHotSearch.setOnTagClickListener { view, position, parent ->
                        if (view is TagView) {
                            val originalView = view.getChildAt(0) as TextView
                            mKeyword = originalView.text.toString()
                            etSearch.setText(mKeyword)
                            // 新的搜索从第一页开始
                            mPage = 1
                            requestSearchList()
                        }
                        true
                    }
                }, {
                    Log.e("tag", it.message ?: "")
                })
    }

    /**
     * Failures are only logged, in which case the filter popup is never built.
     */
    private fun requestCategory() {
        HttpUtils.postWithObserver("mall/cate/items", "")
                .map(object : Function<String, BaseResponse<MallCateBean>> {
                    override fun apply(json: String): BaseResponse<MallCateBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<MallCateBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    initFilter(it.data.items)
                }, {
                    Log.e("tag", it.message ?: "")
                })

    }

    /**
     * Example: keyword "x" with the price sort on page 1 sends title "x", order "price", empty
     * cate_id, type and need_yuyue, and page 1. After a sales tap, order becomes "sales", because
     * a non-empty mSales wins over mSort.
     */
    fun requestSearchList() {
        var obj = JSONObject();
        obj.put("title", mKeyword)
        obj.put("order", if (mSales.isEmpty()) mSort else mSales)
        obj.put("cate_id", mFilterCategory)
        obj.put("type", mFilterType)
        obj.put("need_yuyue", mFilterYuyue)
        obj.put("page", mPage)
        HttpUtils.postWithObserver("mall/product/search", obj.toString())
                .map(object : Function<String, BaseResponse<SearchProductBean>> {
                    override fun apply(json: String): BaseResponse<SearchProductBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<SearchProductBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On error a failed load-more steps the page back, clears isLoadMore and ends
                    // the footer loading.
                    setData(it.data.items)

                }, {
                    // Only a failed load-more is rolled back; a failed first-page request leaves
                    // the shown list unchanged.
                    Log.e("tag", it.message ?: "")
                    if (isLoadMore) {
                        isLoadMore = false
                        mPage--
                        srlMain.finishLoadMore()
                    }
                })

    }

    /**
     * Titles and keys are paired by index: the title is shown in the popup and the matching key is
     * sent as order. The chosen title also replaces the category label.
     */
    private fun initSort() {
        mSortPopWin = SortPopWin2(this)
        var sortList = arrayListOf("综合评分", "包邮", "电子券", "实物", "价格从低到高")
        var sortKeys = arrayListOf("score", "freight", "ticket", "material", "price")
        mSortPopWin.setSortTitle(sortList)
        mSortPopWin.setSortDataList(sortKeys)
        mSortPopWin.setListener { sort: String, sortKey: String ->
            XPopup.get(this@MallSearchActivity).dismiss()
            mSort = sortKey
            tvCategory.text = sort
            this@MallSearchActivity.requestSearchList()
        }
    }

    /**
     * Category titles and cate_id values come from the response and are paired by index, as are
     * the fixed type and reservation options with their values "1" and "2".
     */
    private fun initFilter(items: List<MallCateBean.ItemsBean>) {
        mFilterPopWin = FilterPopWin2(this)


        var list = ArrayList<String>()
        var keyList = ArrayList<String>()
        items.forEach {
            list.add(it.title)
            keyList.add(it.cate_id)
        }
        mFilterPopWin.setFilterCateTitle(list)
        mFilterPopWin.setFilterCateData(keyList)

        //初始化实物
        var typetitle = arrayListOf("实物", "电子券")
        var typedata = arrayListOf("1", "2")
        mFilterPopWin.setFilterTypeTitle(typetitle)
        mFilterPopWin.setFilterTypeData(typedata)

        //获取预约
        var yuytitle = arrayListOf("免预约", "需预约")
        var yuydata = arrayListOf("1", "2")
        mFilterPopWin.setFilterYuyueTitle(yuytitle)
        mFilterPopWin.setFilterYuyueData(yuydata)

        // The chosen values go straight into the request fields, which reset() had cleared, and
        // page 1 is requested.
        mFilterPopWin.setListener { cate: String, type: String, yuyue: String ->
            XPopup.get(this@MallSearchActivity).dismiss()
            mFilterCategory = cate
            mFilterType = type
            mFilterYuyue = yuyue
            this@MallSearchActivity.requestSearchList()
        }
    }

    /**
     * Any result hides the history section. A load-more page is appended and always hides the
     * empty view. Otherwise the list goes through clearAndAdd, and the empty view shows only when
     * the page has no items.
     */
    private fun setData(products: List<SearchProductBean.ItemsBean>) {
        nsvMain.visibility = View.GONE
        mProductAdapter.keyWords = mKeyword
        if (isLoadMore) {
            isLoadMore = false
            srlMain.finishLoadMore()
            mProductAdapter.data.addAll(products)
            empty.visibility = View.GONE
        } else {
            mProductAdapter.data.clearAndAdd(products)
            empty.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns the page to 1, clears every condition and greys all three labels, before the caller
     * highlights its own label in red.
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
     * The keyword extra is added only when non-null, and onCreate then starts the search at once.
     */
    companion object {
        private const val INTENT_PARAM_KEY_WORDS = "keyWords"

        @JvmStatic
        fun buildIntent(context: Context, keyWords: String? = null): Intent {
            val intent = Intent(context, MallSearchActivity::class.java)
            if (keyWords != null) {
                intent.putExtra(INTENT_PARAM_KEY_WORDS, keyWords)
            }
            return intent
        }
    }


}
