/*
 * Only configures Run_OrderFragment: the request path, the row layout, the view holder type and
 * the row action.
 */
package com.dorronor.waimai.fragment

import android.view.View
import com.dorronor.common.adapter.AbsCommonOrderViewHolder
import com.dorronor.common.adapter.TangShiOrderViewHolder
import com.dorronor.common.fragment.Run_OrderFragment
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R

/**
 * The user's dine-in orders (client/dinein/order/index), paged as the errand list is; a row opens its
 * order page.
 */
class TangShiOrderFragment : Run_OrderFragment() {

    override val path = "client/dinein/order/index"
    override val itemLayout = R.layout.list_item_tangshi_order_layout
    /**
     * Each row view gets a TangShiOrderViewHolder to bind it.
     */
    override fun holder(view: View): AbsCommonOrderViewHolder = TangShiOrderViewHolder(view)

    override fun onAction(action: String, item: CommonOrderItemBean) {
        // Any action other than "tang_shi_all" is ignored. The row's link opens in WebActivity.
        if (action == "tang_shi_all") startActivity(WebActivity.buildIntent(requireContext(), item.link))
    }
}
