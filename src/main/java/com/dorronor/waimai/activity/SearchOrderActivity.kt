/*
 * Searches the user's takeaway orders on the device, because the order index request takes only a
 * page number. Each search clears the results. It then walks the pages one by one, keeping orders
 * whose shop title or any product name contains the words. Later pages are asked for from inside
 * each reply. A counter makes replies from an older search drop out.
 */
package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.ShopOrderModel
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.WaiMaiOrderAdapter
import org.json.JSONObject

/**
 * Finds the user's takeaway orders (client/waimai/order/index) whose shop or products contain the
 * typed words; a found order opens its detail or its shop.
 */
class SearchOrderActivity : AppCompatActivity() {
    /**
     * Built lazily with this activity when onCreate first uses it.
     */
    private val adapter by lazy { WaiMaiOrderAdapter(this) }
    /**
     * Shared with the adapter, so adapter positions index straight into it in the click handler.
     */
    private val found = ArrayList<ShopOrderModel>()
    /**
     * Counts searches; each page request carries the value it started with.
     */
    private var searchId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_order)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        adapter.setOnClickListener(object : WaiMaiOrderAdapter.OnClickListener {
            override fun OnClick(msg: String, pos: Int) {
                // The position comes from the adapter, whose list is found itself.
                val order = found[pos]
                when (msg) {
                    "all" -> startActivity(Intent(this@SearchOrderActivity, OrderDetailsActivity::class.java)
                        .putExtra(OrderDetailsActivity.ORDER_ID, order.order_id))
                    "goShop" -> startActivity(Intent(this@SearchOrderActivity, ShopActivity::class.java)
                        .putExtra(ShopActivity.SHOP_ID, order.shop_id))
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.tv_search).setOnClickListener { search(findViewById<EditText>(R.id.et_search).text.trim().toString()) }
    }

    private fun search(words: String) {
        // Bumping the counter makes replies still arriving for an earlier search return early.
        searchId++
        found.clear()
        // The old results vanish at once rather than when the first page arrives.
        adapter.setDataList(found)
        adapter.notifyDataSetChanged()
        searchPage(words, 1, searchId)
    }

    private fun searchPage(words: String, page: Int, id: Int) {
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/order/index", JSONObject().put("page", page).toString(), true,
            object : OnRequestSuccess<BaseResponse<BaseItems<ShopOrderModel>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<ShopOrderModel>>?) {
                    // Ignores a reply from a search that has since been replaced.
                    if (id != searchId) return
                    val items = data?.data?.items
                    // Matching is case-sensitive; empty words match every order, since every
                    // string contains "".
                    items?.filterTo(found) { order ->
                        order.shop_title.orEmpty().contains(words) ||
                            order.products.orEmpty().any { group -> group.product.orEmpty().any { it.product_name.orEmpty().contains(words) } }
                    }
                    adapter.setDataList(found)
                    adapter.notifyDataSetChanged()
                    // Keeps asking until a page comes back empty or missing; three full pages of
                    // orders make four requests.
                    if (!items.isNullOrEmpty()) searchPage(words, page + 1, id)
                }
            })
    }
}
