package com.dorronor.waimai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.TangShiOrderViewHolder
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * The user's dine-in orders (client/dinein/order/index), paged; a row opens its order page.
 */
class TangShiOrderFragment : Fragment() {

    private var page = 1
    private lateinit var adapter: BaseRvAdapter<CommonOrderItemBean>
    private val srlRefresh get() = requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_run_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = object : BaseRvAdapter<CommonOrderItemBean>(requireContext()) {
            override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_tangshi_order_layout
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
                TangShiOrderViewHolder(inflater.inflate(R.layout.list_item_tangshi_order_layout, parent, false))
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                (holder as TangShiOrderViewHolder).onActionClickListener = { action, item ->
                    if (action == "tang_shi_all") startActivity(WebActivity.buildIntent(requireContext(), item.link))
                }
                holder.bindData(data[position])
            }
        }
        view.findViewById<RecyclerView>(R.id.rvList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        srlRefresh.setOnRefreshListener { request(1) }
        srlRefresh.setOnLoadMoreListener { request(page + 1) }
    }

    override fun onResume() {
        super.onResume()
        request(1)
    }

    private fun request(page: Int) {
        HttpUtils.postUrlWithBaseResponse(context, "client/dinein/order/index", JSONObject().put("page", page).toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<CommonOrderItemBean>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<CommonOrderItemBean>>?) {
                    if (view == null) return
                    this@TangShiOrderFragment.page = page
                    if (page == 1) adapter.clearData()
                    adapter.addData(data?.data?.items)
                }

                override fun onAfter() {
                    if (view == null) return
                    srlRefresh.finishRefresh()
                    srlRefresh.finishLoadMore()
                }
            })
    }
}
