/*
 * Adds a best-rated shops block above the search list that the parent screen builds. It sorts by
 * score, with no location or page. The block stays hidden until that request succeeds. Its adapter
 * holds all the results and shows them a few at a time. Tapping a shop opens it.
 */
package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.mall.model.BaseItems
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.RecommendShopCycleAdapter
import com.dorronor.waimai.model.HotSearchData
import org.json.JSONObject

/**
 * Search for takeaway shops: the shop list with a search box and no category, and above it the
 * best-rated shops, five at a time ("换一批" shows the next five).
 */
class NewSearchActivity : NewBusinessListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent sees this is the search subclass, so it shows the search box and sends no
        // category request.
        super.onCreate(savedInstanceState)
        // A local adapter, separate from the parent's private result adapter.
        val adapter = RecommendShopCycleAdapter(this)
        adapter.setOnItemClickListener(object : BaseListener<HotSearchData.ShopInfo> {
            override fun onItemClick(position: Int, item: HotSearchData.ShopInfo) {
                startActivity(Intent(this@NewSearchActivity, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, item.shop_id))
            }
        })
        findViewById<RecyclerView>(R.id.rv_recommend_shop).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Moving through the recommendations is left to the adapter; no new request is made.
        findViewById<View>(R.id.tv_next_shops).setOnClickListener { adapter.nextPage() }
        // Asks for the shops in score order, with no location or page, and passes false where the
        // list requests pass true.
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/shop/shoplist", JSONObject().put("order", "score").toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<HotSearchData.ShopInfo>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<HotSearchData.ShopInfo>>?) {
                    // The adapter gets every returned shop; an empty reply gives it an empty list.
                    adapter.setTotalData(data?.data?.items.orEmpty())
                    adapter.notifyDataSetChanged()
                    // The section stays hidden unless the request succeeds.
                    findViewById<View>(R.id.ll_recommend_shop).visibility = View.VISIBLE
                }
            })
    }
}
