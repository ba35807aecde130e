/*
 * Shows a paged list of followed live entries and lets each item toggle its follow state. The
 * refresh layout drives paging: a pull-to-refresh or autoRefresh resets page to 1 and reloads,
 * while load-more increments page before requesting. requestLiveList uses page both for the
 * request and to decide whether to replace or append the adapter data and which refresh indicator
 * to stop. A follow toggle from the adapter goes to requestLiveSubscribe, which reports the
 * outcome through the item's callback and then reloads from page 1. The page counter lives in the
 * companion object, so every instance of this fragment shares it.
 */
package com.dorronor.waimai.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.LiveListAdapter
import com.dorronor.waimai.model.LiveListDataBean
import com.dorronor.waimai.widget.LivelistItemDecoration
import com.liaoinstan.springview.utils.DensityUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_live_attentionlist_page.*
import org.json.JSONObject

class LiveAttentionListFragment : LiveBaseFragment() {

    lateinit var  mContext : Context
    lateinit var liveListAdapter: LiveListAdapter
    private val gson = Gson()
     companion object{
        // Starts at 1 and is reset to 1 on every refresh and every accepted follow toggle; only
        // load-more raises it.
        var page:Int = 1
        fun logd(msg: String) {
            Log.d("jyw", msg)
        }
     }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_live_attentionlist_page, container, false)

        return inflate
    }

    /**
     * Showing the fragment again triggers autoRefresh, which goes through the refresh listener and
     * reloads page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden){
            srlMain.autoRefresh()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reset here because page is shared across instances and may still hold a value left by an
        // earlier one.
        page = 1
        mContext = this@LiveAttentionListFragment.activity!!
        mRvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        liveListAdapter = LiveListAdapter(context!!)
        // Spacing of 8 dp is converted to pixels for the current screen density.
        mRvList.addItemDecoration(
                LivelistItemDecoration(
                        DensityUtil.dip2px(mContext, 8f),
                        mRvList
                )
        )
        mRvList.adapter = liveListAdapter

        // Only the tv_attention action is handled; any other action type is logged and ignored.
        liveListAdapter.onClickListener = { actionType, shop_id, status, callback ->
            logd("点击了 " + actionType)
            when (actionType) {
                "tv_attention" -> {
                    requestLiveSubscribe(shop_id,status,callback)
                }
            }
        }

        srlMain.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                requestLiveList()
                logd("刷新...")
            }
        })

        srlMain.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                logd("加载更多...")
                // Incrementing before the request makes requestLiveList append; after page 1, the
                // next call asks for page 2 and uses addData.
                page++
                requestLiveList()

            }
        })

        srlMain.autoRefresh()
    }

    /**
     * The callback tells the adapter whether the server accepted the change. It gets false on a
     * network error or a non-zero error code, and is not called when the response body is empty.
     */
    private fun requestLiveSubscribe(shopId: String, status: String,callback :((subUnsub: Boolean)->Unit)) {
        val jsonObject = JSONObject()
        jsonObject.put("shop_id",shopId)
        // Sends the opposite of the current status: a current "1" sends "0", and anything else
        // sends "1".
        if ("1" == status){
            jsonObject.put("status","0")
        }else{
            jsonObject.put("status","1")
        }
        HttpUtils.postUrl(context,
                "client/live/subscribe/subscribe",
                jsonObject.toString(),
                false,
                object :OnRequestSuccessCallback{
                    override fun onBeforeAnimate() {}
                    override fun onErrorAnimate() {
                        logd("获取数据失败...")
                        if (callback != null){
                            callback(false)
                        }
                    }
                    override fun onSuccess(url: String?, responseStr: String?) {
                        logd("获取数据成功 == $responseStr")
                        if (!TextUtils.isEmpty(responseStr)){
                            // Only the error and message fields of the parsed bean are used here.
                            val dataList = gson.fromJson(responseStr, LiveListDataBean::class.java)
                            if ("0" == dataList.error){
                                if (callback != null){
                                    callback(true)
                                }
                                // Reloads from page 1, replacing the list.
                                page = 1
                                requestLiveList()
                            }else{
                                if (callback != null){
                                    callback(false)
                                }
                                ToastUtil.show(dataList.message)
                            }
                        }
                    }

                })
    }

    /**
     * The page value is read when building the request and again in the callbacks, where it
     * selects the indicator to stop and whether to replace or append.
     */
    private fun requestLiveList() {
        val jsonObject = JSONObject()
        jsonObject.put("page",page)
        HttpUtils.postUrl(context,
                "client/live/subscribe/index",
                jsonObject.toString(),
                false,
                object : OnRequestSuccessCallback {
                    override fun onBeforeAnimate() {

                    }

                    // Stops whichever indicator matches the request kind: page 1 ends the refresh,
                    // and later pages end the load-more.
                    override fun onErrorAnimate() {
                        logd("获取数据失败...")
                        if (page == 1){
                            srlMain.finishRefresh()
                        }else{
                            srlMain.finishLoadMore()
                        }
                    }

                    override fun onSuccess(url: String?, responseStr: String?) {
                        logd("获取数据成功 == $responseStr")
                        // Indicators are stopped before parsing, so they end even when the body is
                        // empty or reports an error.
                        if (page == 1){
                            srlMain.finishRefresh()
                        }else{
                            srlMain.finishLoadMore()
                        }
                        if (!TextUtils.isEmpty(responseStr)) {
                            val dataList = gson.fromJson(responseStr, LiveListDataBean::class.java)
                            if ("0" == dataList.error) {
                                val data = dataList.data
                                val itemList = data.items
                                // For page 1 the adapter's items are replaced with the response
                                // items; for page 3 they are appended after those already shown.
                                if (page == 1) {
                                    liveListAdapter.setData(itemList)
                                } else {
                                    liveListAdapter.addData(itemList)
                                }
                            } else {
                                ToastUtil.show(dataList.message)
                            }
                        }
                    }
                })
    }
}
