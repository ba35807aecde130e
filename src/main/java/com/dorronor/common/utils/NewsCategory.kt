/*
 * Binds a news list and a category tab strip to one paged news request. The init block fills the
 * RecyclerView with the items already in newsComponent, hooks load-more on the SmartRefreshLayout
 * and builds the category navigator. Both load-more and category taps end in requestPageData,
 * which updates the adapter when the response arrives. currentCateId and currentPage are the
 * shared state that both paths read and change, and that response handling checks against.
 * setNestedScrollView is optional: until it is called, a category switch does not scroll anything.
 */
package com.dorronor.common.utils

import android.content.Context

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.adapter.CateNavigatorAdapter
import com.dorronor.common.adapter.NewsAdapter
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.model.NewsInfoBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.json.JSONObject

class NewsCategory(
    private val context: Context, indicator: MagicIndicator,
    recyclerView: RecyclerView, private val refresh: SmartRefreshLayout,
    newsComponent: NewsComponent, private var adapter: NewsAdapter = NewsAdapter(context)
) {

    /**
     * Set only through setNestedScrollView; scrollHeight is the y offset restored on every
     * category change.
     */
    private var nestedScrollView: NestedScrollView? = null
    private var scrollHeight: Int = 0
    private var currentPage: Int = 0
    private var currentCateId: String = ""

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.addData(newsComponent.news_items)
        recyclerView.adapter = adapter

        // Each load-more request asks for the page after the last one sent, in the currently
        // selected category; the counter steps back if that request fails.
        refresh.setOnLoadMoreListener {
            // After init currentPage is 1, so the first load-more sends page 2; if that fails the
            // error handler returns it to 1.
            currentPage++
            requestPageData(currentCateId, currentPage)
        }

        val commonNavigator = CommonNavigator(context)
        val cateAdapter = CateNavigatorAdapter()
        val helper = FragmentContainerHelper(indicator)
        cateAdapter.onCateSelectListener = { cateInfoBean, index ->
            if (currentCateId != cateInfoBean.cate_id) {
                currentCateId = cateInfoBean.cate_id
                currentPage = 1
                requestPageData(currentCateId, currentPage)
                helper.handlePageSelected(index)
                // Safe call, so without setNestedScrollView the switch happens without scrolling.
                nestedScrollView?.scrollTo(0, scrollHeight)
            }
        }

        cateAdapter.addData(newsComponent.cate_items)

        commonNavigator.adapter = cateAdapter
        indicator.navigator = commonNavigator

        // The starting items count as page 1 of category id "0", so a tap on id "0" is ignored and
        // paging continues from 2.
        currentPage = 1
        currentCateId = "0"
    }

    fun setNestedScrollView(view: NestedScrollView, scrollHeight: Int) {
        this.nestedScrollView = view
        this.scrollHeight = scrollHeight
    }

    /**
     * Sends {"cate_id", "page"} as JSON and parses the reply with Gson inside the stream, so a
     * parse failure also reaches the error consumer.
     */
    private fun requestPageData(cate_id: String, page: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("cate_id", cate_id)
        jsonObject.put("page", page)

        HttpUtils.postWithObserver(
            "news/news/getNews",
            jsonObject.toString()
        ).map(object : Function<String, BaseResponse<BaseItems<NewsInfoBean>>> {
            override fun apply(json: String): BaseResponse<BaseItems<NewsInfoBean>> {
                // The anonymous TypeToken subclass keeps the nested generic arguments, so Gson
                // builds NewsInfoBean items rather than untyped maps.
                return Gson().fromJson(
                    json,
                    object : TypeToken<BaseResponse<BaseItems<NewsInfoBean>>>() {}.type
                )
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // Results for a category that is no longer selected are dropped. Page 1 replaces the
            // list, and later pages add to it.
            if (cate_id == currentCateId) {
                if (page == 1) adapter.clearData()
                adapter.addData(it.data.items)
                adapter.notifyDataSetChanged()
            }
            // Called even for dropped stale results, so the load-more footer is always released.
            refresh.finishLoadMore()
        }, Consumer {
            it.printStackTrace()
            // Only the latest page of the current category steps back: page 3 failing while
            // currentPage is 3 gives 2, and the next load-more retries 3. Page 1 never steps back
            // to 0.
            if (cate_id == currentCateId && page == currentPage && page > 1) currentPage--
            refresh.finishLoadMore(false)
        })
    }
}
