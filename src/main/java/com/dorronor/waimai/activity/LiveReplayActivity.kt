/*
 * Shows a paged list of one shop's live replays with a shop header above it. initView reads the
 * intent extras, builds the list and header, and wires pull-to-refresh and load-more to
 * requestData; autoRefresh starts the first load. requestData posts shop_id and page, stops
 * whichever indicator is running, fills the header from the shop data, and replaces or appends
 * list items depending on page. The header's follow button calls requestLiveSubscribe and keeps
 * the subStatus field in step with the server's reply, so later taps toggle in the right
 * direction.
 */
package com.dorronor.waimai.activity

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.google.gson.Gson
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.LiveReplayListAdapter
import com.dorronor.waimai.fragment.LivePageFragment
import com.dorronor.waimai.model.LiveListDataBean
import com.dorronor.waimai.model.OrderingPersonBean
import kotlinx.android.synthetic.main.activity_live_replay.*
import org.json.JSONObject

/**
 * Lists a shop's live replays in pages, with a header showing the shop and a follow button. Each
 * screen keeps its own page number, shop id, status and follow state.
 */
class LiveReplayActivity : BaseActivity() {
    companion object {
        /**
         * Writes msg to the debug log under a fixed tag; the request callbacks below log through
         * LivePageFragment.logd instead.
         */
        fun logd(msg: String) {
            Log.d("jyw", msg)
        }
    }

    private var mLRvAdapter: LRecyclerViewAdapter? = null
    lateinit var mLiveReplayAdapter: LiveReplayListAdapter
    lateinit var headView: View
    lateinit var mShopLogo: ImageView
    lateinit var mShopName: TextView
    lateinit var mShopSubDesc: TextView
    lateinit var mShopSubBtn: TextView
    private val gson = Gson()
    /**
     * Pages are 1-based: page 1 means a refresh (finishRefresh, list replaced), any other value
     * means a load-more (finishLoadMore, items appended).
     */
    private var page = 1
    private var shopId = ""
    /**
     * Only the value "2" is forwarded to the server; initView overwrites this default with the
     * intent extra or "".
     */
    private var status = "0"
    /**
     * "0" means not followed and "1" means followed; set from each successful response and flipped
     * after a successful follow or unfollow call.
     */
    private var subStatus = "0"

    override fun initData() {

    }

    override fun initView() {
        setContentView(R.layout.activity_live_replay)

        val title = intent.getStringExtra("title")
        // A missing extra becomes "", so no status field is sent.
        status = intent.getStringExtra("status") ?: ""
        shopId = intent.getStringExtra("shop_id") ?: ""

        mTitle.setTitle(title)

        mRvReplayList.layoutManager = LinearLayoutManager(this@LiveReplayActivity, LinearLayoutManager.VERTICAL, false)
        mLiveReplayAdapter = LiveReplayListAdapter(this@LiveReplayActivity)
        mLRvAdapter = LRecyclerViewAdapter(mLiveReplayAdapter)
        // The header wrapper, not the plain list adapter, is the one set on the RecyclerView, so
        // the header sits above the replay items.
        var wapperAdapter = HeaderViewAdapter(mLiveReplayAdapter)
        headView =
            LayoutInflater.from(this).inflate(R.layout.live_replay_headview, findViewById(android.R.id.content), false)
        mShopLogo = headView.findViewById(R.id.mShopLogo)
        mShopName = headView.findViewById(R.id.mShopName)
        mShopSubDesc = headView.findViewById(R.id.mShopSubDesc)
        mShopSubBtn = headView.findViewById(R.id.mShopSubBtn)

        // Stays hidden until a response carries a shop with a non-empty shop_id.
        headView.visibility = View.GONE
        wapperAdapter.addHeaderView(headView)
        mRvReplayList.adapter = wapperAdapter

        srlMain.setOnRefreshListener {
            page = 1
            logd("刷新 == page == $page")
            requestData()
        }
        srlMain.setOnLoadMoreListener {
            // The page is raised before the request is sent. A failed load-more lowers it again,
            // so the next attempt asks for the same page.
            ++page
            logd("加载更多 == page == $page")
            requestData()
        }
        // autoRefresh fires the refresh listener, so page 1 is requested on start without a direct
        // call to requestData.
        srlMain.autoRefresh()
    }

    fun requestData() {
        var jsonObj = JSONObject()
        jsonObj.put("shop_id", shopId)
        jsonObj.put("page", page) // 分页(int)
        // Example: status "" or "0" gives the body {"shop_id":…, "page":1}; status "2" adds
        // "status":"2".
        if ("2" == status) {
            jsonObj.put("status", status)
        }
        HttpUtils.postUrl(
            this,
            "client/live/index/shop",
            jsonObj.toString(),
            false,
            object : OnRequestSuccessCallback {
                override fun onBeforeAnimate() {
                }

                override fun onErrorAnimate() {
                    LivePageFragment.logd("获取数据失败...")
                    ToastUtil.show("获取数据失败")
                    // On page 1 only the refresh indicator stops; page is lowered only after a
                    // failed load-more.
                    if (1 == page) {
                        srlMain.finishRefresh()
                    } else {
                        srlMain.finishLoadMore()
                        --page
                    }
                }

                override fun onSuccess(url: String?, s: String?) {
                    LivePageFragment.logd("获取数据成功 == ${s}")

                    // The indicator is stopped before parsing, so it also ends when the body is
                    // empty or reports an error.
                    if (1 == page) {
                        srlMain.finishRefresh()
                    } else {
                        srlMain.finishLoadMore()
                    }

                    // An empty body leaves the list and header as they were.
                    if (!TextUtils.isEmpty(s)) {
                        val liveListBean = gson.fromJson(s, LiveListDataBean::class.java)
                        // An error value of "0" marks success; any other value shows the server's
                        // message.
                        if ("0" == liveListBean.error) { // 成功

                            val mShop = liveListBean.data.shop
                            val mItems = liveListBean.data.items

                            // The logo, name and follower text all open the shop, using the id
                            // captured from this response.
                            if (null != mShop && !TextUtils.isEmpty(mShop.shop_id)) {
                                headView.visibility = View.VISIBLE
                                mShopLogo.setOnClickListener {
                                    goShop(mShop.shop_id)
                                }
                                mShopName.setOnClickListener {
                                    goShop(mShop.shop_id)
                                }
                                mShopSubDesc.setOnClickListener {
                                    goShop(mShop.shop_id)
                                }
                            } else {
                                headView.visibility = View.GONE
                            }

                            // The header views are filled whenever a shop object is present, even
                            // if its empty id keeps the header hidden.
                            mShop?.let {
                                Glide.with(this@LiveReplayActivity).load(mShop.logo).into(mShopLogo)
                                mShopName.setText(mShop.title)
                                // The follower count is put into the localized format string.
                                mShopSubDesc.setText(String.format(getString(R.string.n人已关注), mShop.sub_count))
                                // Any value other than "0" is treated as followed.
                                if ("0" == mShop.is_subscribe) {
                                    subStatus = "0"
                                    mShopSubBtn.setText(getString(R.string.关注))
                                    mShopSubBtn.setBackgroundResource(R.drawable.attention_btn_shape)
                                } else {
                                    subStatus = "1"
                                    mShopSubBtn.setText(getString(R.string.已关注))
                                    mShopSubBtn.setBackgroundResource(R.drawable.attention_btn_shape_unsub)
                                }

                                // The listener is replaced on each response; it reads the
                                // subStatus field at tap time, so a tap after a toggle goes the
                                // other way.
                                mShopSubBtn.setOnClickListener {
                                    if ("0" == subStatus) {
                                        ToastUtil.show("正在关注店铺...")
                                        // The current state is passed in; requestLiveSubscribe
                                        // sends its opposite.
                                        requestLiveSubscribe(mShop.shop_id, subStatus) { success ->
                                            if (success) {
                                                ToastUtil.show("关注店铺成功")
                                                subStatus = "1"
                                                mShopSubBtn.setText(getString(R.string.已关注))
                                                mShopSubBtn.setBackgroundResource(R.drawable.attention_btn_shape_unsub)
                                            } else {
                                                ToastUtil.show("关注店铺失败")
                                            }
                                        }
                                    } else {
                                        ToastUtil.show("正在取消关注...")
                                        requestLiveSubscribe(mShop.shop_id, subStatus) { success ->
                                            if (success) {
                                                ToastUtil.show("取消关注成功")
                                                subStatus = "0"
                                                mShopSubBtn.setText(getString(R.string.关注))
                                                mShopSubBtn.setBackgroundResource(R.drawable.attention_btn_shape)
                                            } else {
                                                ToastUtil.show("取消关注失败")
                                            }
                                        }
                                    }
                                }
                            }

                            // Page 1 replaces the list; later pages are appended to it.
                            if (1 == page) {
                                mLiveReplayAdapter.setData(mItems)
                            } else {
                                mLiveReplayAdapter.addData(mItems)
                            }

                        } else {
                            // A refused load-more asks for the same page next time.
                            if (1 != page) --page
                            ToastUtil.show(liveListBean.message)
                        }
                    }
                }
            })
    }

    fun goShop(shopId: String) {
        // The shop opens only when the id is non-empty and parses to a number above zero.
        if (!TextUtils.isEmpty(shopId) && Integer.parseInt(shopId) > 0) {
            startActivity(ShopActivity.buildMultiPersonOrderingIntent(this@LiveReplayActivity, shopId, OrderingPersonBean()))
        }
    }

    /**
     * Posts the target follow state for shopId. The callback gets true only when the server
     * returns error "0", and false on a network error or any other error code. An empty body
     * invokes the callback with neither value.
     */
    fun requestLiveSubscribe(shopId: String, subStatus: String, callback: ((Boolean) -> Unit)?) {
        var jsonObj = JSONObject()
        jsonObj.put("shop_id", shopId)
        // The state is inverted: subStatus "0" sends "1" (follow), and "1" sends "0" (unfollow).
        jsonObj.put("status", if ("1" == subStatus) "0" else "1")
        HttpUtils.postUrl(
            this,
            "client/live/subscribe/subscribe",
            jsonObj.toString(),
            false,
            object : OnRequestSuccessCallback {
                override fun onBeforeAnimate() {
                }

                override fun onErrorAnimate() {
                    LivePageFragment.logd("获取数据失败...")
                    callback?.invoke(false)
                }

                override fun onSuccess(url: String?, s: String?) {
                    LivePageFragment.logd("获取数据成功 == ${s}")
                    if (!TextUtils.isEmpty(s)) {
                        // The list bean is reused only to read the error and message fields.
                        val liveListBean = gson.fromJson(s, LiveListDataBean::class.java)
                        if ("0" == liveListBean.error) { // 成功
                            callback?.invoke(true)
                        } else {
                            callback?.invoke(false)
                            ToastUtil.show(liveListBean.message)
                        }
                    }
                }
            })
    }
}
