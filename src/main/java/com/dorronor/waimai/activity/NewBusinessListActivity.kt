/*
 * Lists takeaway shops in one layout that serves two screens. The subclass check in onCreate
 * decides whether the search box shows. A plain list loads one category at once. The search screen
 * loads nothing until the search button is tapped. Both paths go through request, which adds the
 * user's location and page 1. Each reply replaces the whole list.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.home.adapter.HomeListAdapter
import com.dorronor.waimai.model.HomeShopItems
import org.json.JSONObject

/**
 * Takeaway shops near the user (client/waimai/shop/shoplist) of one category ("cate_id"), or
 * matching typed words when opened as [NewSearchActivity].
 */
open class NewBusinessListActivity : AppCompatActivity() {
    /**
     * Lazy, so the adapter is built with this activity only when onCreate first attaches it.
     */
    private val adapter by lazy { HomeListAdapter(this, "waimai", null, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_list)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // True only for the search subclass; it picks the search bar, the title and whether the
        // category list loads at once.
        val search = this is NewSearchActivity
        findViewById<View>(R.id.ll_search).visibility = if (search) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.title_tv).setText(if (search) R.string.搜索商家 else R.string.商家列表)
        // Searches by the trimmed box text.
        findViewById<View>(R.id.tv_search).setOnClickListener {
            request(JSONObject().put("title", findViewById<EditText>(R.id.et_search).text.trim().toString()))
        }
        if (!search) request(JSONObject().put("cate_id", intent.getStringExtra("cate_id")))
    }

    /**
     * Only the first page is ever asked for, so results past it are not shown.
     */
    private fun request(param: JSONObject) {
        param.put("lng", Api.LON).put("lat", Api.LAT).put("page", 1)
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/shop/shoplist", param.toString(), true,
            object : OnRequestSuccess<BaseResponse<HomeShopItems>>() {
                override fun onSuccess(url: String?, data: BaseResponse<HomeShopItems>?) {
                    adapter.clearData()
                    // Clearing first means each reply replaces the list instead of adding to it; a
                    // missing body leaves it empty.
                    adapter.addData(ArrayList<Any>(data?.data?.items.orEmpty()))
                }
            })
    }
}
