/*
 * A paged list of the user's errand orders. onResume reloads page 1 each time the screen returns,
 * and pull-to-refresh also loads page 1. Load-more asks for page + 1. page advances only when a
 * response arrives, and page 1 replaces the list while later pages append. Each bound row reports
 * to onAction, which opens details, payment, evaluation or the order form. It can also post a
 * cancel, reminder or confirm and then reload page 1. Subclasses change path, itemLayout, holder
 * and onAction to list another kind of order.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.activity.RunHelpBuyActivity
import com.dorronor.common.activity.RunHelpDeloveryActivity
import com.dorronor.common.activity.RunOrderDetailsActivity
import com.dorronor.common.activity.RunOrderEvaluationActivity
import com.dorronor.common.adapter.AbsCommonOrderViewHolder
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.RunOrderViewHolder
import com.dorronor.common.dialog.TipDialog
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ToPayNewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject

/**
 * The user's errand orders (client/paotui/order/index), paged, with the actions each row allows.
 * Another kind of order list overrides the path, the row and its actions.
 */
open class Run_OrderFragment : Fragment() {

    /**
     * The request body is only {"page": n}, so an overriding path must accept the same shape.
     */
    protected open val path = "client/paotui/order/index"
    protected open val itemLayout = R.layout.list_item_run_order_layout
    /**
     * Must return a holder whose bindData suits itemLayout. The adapter casts every holder to
     * AbsCommonOrderViewHolder.
     */
    protected open fun holder(view: View): AbsCommonOrderViewHolder = RunOrderViewHolder(view)

    /**
     * The last page that loaded. It starts at 1, so the first load-more asks for 2.
     */
    private var page = 1
    private lateinit var adapter: BaseRvAdapter<CommonOrderItemBean>
    /**
     * The view is looked up on every access and requireView is needed, so this is only usable
     * while the fragment's view exists.
     */
    private val srlRefresh get() = requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_run_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = object : BaseRvAdapter<CommonOrderItemBean>(requireContext()) {
            override fun getLayoutResourceId(viewType: Int) = itemLayout
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
                holder(inflater.inflate(itemLayout, parent, false))
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                (holder as AbsCommonOrderViewHolder).onActionClickListener = ::onAction
                holder.bindData(data[position])
            }
        }
        view.findViewById<RecyclerView>(R.id.rvList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Refresh and load-more both go through request. The page number is passed in and stored
        // only when the response arrives.
        srlRefresh.setOnRefreshListener { request(1) }
        srlRefresh.setOnLoadMoreListener { request(page + 1) }
    }

    override fun onResume() {
        super.onResume()
        // Returning from payment, evaluation or the order form shows updated statuses, because
        // page 1 is requested on every resume.
        request(1)
    }

    private fun request(page: Int) {
        HttpUtils.postUrlWithBaseResponse(context, path, JSONObject().put("page", page).toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<CommonOrderItemBean>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<CommonOrderItemBean>>?) {
                    // The response can arrive after the view is destroyed. Then nothing is
                    // touched, because the list and srlRefresh need the view.
                    if (view == null) return
                    // Example: after page 2 has loaded, a refresh sets page back to 1, and the
                    // next load-more asks for 2 again.
                    this@Run_OrderFragment.page = page
                    // Page 1 replaces the list and later pages append. A null or empty later page
                    // adds nothing.
                    if (page == 1) adapter.clearData()
                    adapter.addData(data?.data?.items)
                }

                override fun onAfter() {
                    if (view == null) return
                    // One handler serves both gestures, so both indicators are finished whichever
                    // one started the request.
                    srlRefresh.finishRefresh()
                    srlRefresh.finishLoadMore()
                }
            })
    }

    protected open fun onAction(action: String, item: CommonOrderItemBean) {
        // Rows without an order_id ignore every action.
        val orderId = item.order_id ?: return
        // Keys carry the "run_" prefix that RunOrderViewHolder adds. A key with no branch here,
        // such as "run_order_list", does nothing.
        when (action) {
            "run_detail" -> RunOrderDetailsActivity.startActivity(activity, orderId)
            "run_cancel" -> TipDialog(context, object : TipDialog.setTipDialogCilck {
                // The cancel request is posted only after the user confirms. The negative button
                // just closes the dialog.
                override fun setPositiveListener() = post("client/paotui/order/canel", orderId)
                override fun setNegativeListener() {}
            }).setMessage(getString(R.string.common_是否确定取消订单)).show()
            "run_cui" -> post("client/paotui/order/cui", orderId)
            "run_confirm" -> post("client/paotui/order/confirm", orderId)
            "run_pay" -> ToPayNewActivity.startActivity(activity, orderId, Utils.parseDouble(item.pei_amount), ToPayNewActivity.TO_PAOTUI)
            "run_comment" -> RunOrderEvaluationActivity.startActivity(activity, orderId)
            "run_again" -> startActivity(
                if ("mai" == item.from) RunHelpBuyActivity.generateIntent(activity, null, null, MyApplication.runXiaoFei, true, orderId)
                else RunHelpDeloveryActivity.generateIntent(activity, null, null, null, null, MyApplication.runXiaoFei, true, orderId)
            )
        }
    }

    /**
     * Shared by cancel, cui and confirm. It posts {"order_id": id} and, on success, reloads page 1
     * so the row shows its new status and buttons.
     */
    private fun post(path: String, orderId: String) {
        HttpUtils.postUrlWithBaseResponse(context, path, JSONObject().put("order_id", orderId).toString(), true,
            object : OnRequestSuccess<BaseResponse<Any>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Any>?) = request(1)
            })
    }
}
