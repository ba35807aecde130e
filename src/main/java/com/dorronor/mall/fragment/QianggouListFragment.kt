/*
 * Shows a paged, pull-to-refresh list of mall orders for one status code, and a tabbed screen that
 * holds several such lists. QianggouListFragment reads its status and rush-buy flag from its
 * arguments and asks QianggouListViewModel for pages from the refresh layout's refresh and
 * load-more callbacks. It renders the pageData, state and tip LiveData it observes. Row buttons
 * are routed by an action string to OrderOperatorViewModel calls or to other screens, and a true
 * operator result starts a new refresh. currentPage is shared between callbacks and observers:
 * refresh resets it to 1, load-more raises it, and an error steps it back.
 */
package com.dorronor.mall.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.PindanDetailActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.adapter.FragmentAdapter
import com.dorronor.mall.adapter.OrderListAdapter
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.OrderItemBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.viewmodel.QianggouListViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R

import kotlinx.android.synthetic.main.qianggou_list_fragment.*

class QianggouListFragment : Fragment() {
    private val TAG = QianggouListFragment::class.java.simpleName
    // Page numbers start at 1, and a response for page 1 replaces the whole list instead of
    // appending to it.
    private var currentPage = 1
    // Sent unchanged with every list request; it stays 0 when the fragment has no arguments.
    private var orderStatus: Int = 0
    // Stays null unless the rush-buy flag was set, in which case it is "qiang"; every list request
    // passes it on.
    private var from: String? = null
    private lateinit var viewModel: QianggouListViewModel
    private lateinit var orderOperator: OrderOperatorViewModel
    private lateinit var adapter: OrderListAdapter
    // Holds the last value given to setUserVisibleHint; onResume refreshes only when it is true,
    // so tabs that are not showing do not reload.
    private var isVisiable = false

    companion object {

        private const val ORDER_STATUS = "orderStatus"
        private const val IS_QIANGGOU = "isQianggou"

        /**
         * onCreate reads these arguments, so they are set here before the fragment is attached;
         * for example, newInstance(5, true) yields orderStatus 5 and from "qiang".
         */
        fun newInstance(orderStatus: Int, isQianggou:Boolean): Fragment {
            val fragment = QianggouListFragment()
            val args = Bundle()
            args.putInt(ORDER_STATUS, orderStatus)
            args.putBoolean(IS_QIANGGOU, isQianggou)
            fragment.arguments = args
            return fragment
        }
    }

    fun getTAG() :String{
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            orderStatus = it.getInt(ORDER_STATUS, 0)
            // A missing or false flag leaves from as null.
            if(it.getBoolean(IS_QIANGGOU,false)){
                from = "qiang"
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.qianggou_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both ViewModels are scoped to this fragment, so each tab keeps its own list state; they
        // must exist before initObserver runs and before any listener fires.
        viewModel = ViewModelProviders.of(this).get(QianggouListViewModel::class.java)
        orderOperator = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        rvList.layoutManager = LinearLayoutManager(context)
        adapter = OrderListAdapter(requireContext())
        rvList.adapter = adapter
        // Action strings come from the adapter, and any string not matched below is ignored
        // because the when has no else branch.
        adapter.onActionClickListener = { action, item ->
            when (action) {
                "del" -> {
                    // Delete, confirm and cancel do not touch the list here; their outcome comes
                    // back through getOperatorResult, which refreshes the list when it is true.
                    orderOperator.deleteOrder(requireContext(), item.order_id)
                }
                "share" -> {
                    // Items whose source is "cut" share their cut detail page (nothing happens when
                    // its link is null); all other items open the group's share page.
                    if ("cut" == item.from) {
                        //降价拍
                        item.link_urls?.cut_detail?.let {
                            startActivity(WebActivity.buildIntent(requireContext(), it))
                        }
                    } else {
                        //拼团
                        startActivity(Intent(requireContext(), PindanDetailActivity::class.java).putExtra("orderId", item.order_id))
                    }
                }
                "show_code" -> {
                    // Number and pick end time are converted from the item's fields, and the last
                    // flag is true only when order_status is the string "8".
                    val info = PickCodeInfo(
                        item.product_name,
                        item.number.toIntValue(),
                        item.stock_name,
                        item.pick_end_time.toLongValue(),
                        item.pick_code,
                        "8" == item.order_status
                    )
                    PickCodeDialog(requireContext(), info).show()


                }
                "show_comment" -> {//查看评价
                    item.link_urls?.cha_pingjia?.let {
                        startActivity(WebActivity.buildIntent(requireContext(), it))
                    }
                }
                "confirm" -> {
                    orderOperator.confirmOrder(requireContext(), item.order_id)
                }
                "refund" -> {
                    item.link_urls?.tuikuan?.let {//申请退款
                        startActivity(
                            WebActivity.buildIntent(
                                requireContext(),
                                it
                            )
                        )
                    }
                }
                "refund_rate" -> {
                    item.link_urls?.tuikuan_info?.let {//退款进度
                        startActivity(
                            WebActivity.buildIntent(
                                requireContext(),
                                it
                            )
                        )
                    }
                }
                "cancel" -> {//取消订单
                    orderOperator.cancelOrder(requireContext(), item.order_id)
                }
                "pay" -> {//付款
                    // Payment gets the amount converted to a Double, plus the item's payment end
                    // time.
                    startActivity(
                        MallPayActivity.buildIntent(
                            requireContext(),
                            item.order_id,
                            item.amount.toDoubleValue(),
                            item.getEndPayTime()
                        )
                    )
                }
                "comment" -> {//评价
                    item.link_urls?.pingjia?.let {
                        startActivity(WebActivity.buildIntent(requireContext(), it))
                    }
                }
                "goShop" -> {
                    // The shop page receives the id under the "shopId" extra.
                    val shopId = item.shop_id
                    val intent =
                        Intent(context, MallShopHomeActivity::class.java)
                    intent.putExtra("shopId", shopId)//店铺ID
                    startActivity(intent)
                }
            }
        }
        adapter.setOnItemClickListener(
            object : BaseListener<OrderItemBean> {
                override fun onItemClick(position: Int, item: OrderItemBean) {
                    // Tapping a row opens its order_detail link; nothing happens when link_urls is
                    // null.
                    item.link_urls?.let {
                        startActivity(
                            WebActivity.buildIntent(
                                requireContext(),
                                it.order_detail
                            )
                        )
                    }
                }
            })
        content_view.setOnRefreshListener {
            // The delayed first refresh can fire after the fragment has gone.
            if (context == null) return@setOnRefreshListener
            currentPage = 1
            viewModel.requestOrderList(requireContext(), orderStatus, currentPage, from)
        }
        content_view.setOnLoadMoreListener {
            // The page number is bumped before the request and is rolled back by the error state,
            // so a failed load-more asks for the same page again next time.
            currentPage++
            viewModel.requestOrderList(requireContext(), orderStatus, currentPage, from)
        }
        // Observers are registered before the first refresh is started, so its result is not
        // missed.
        initObserver()
        // The first load is delayed by 500 ms, which is why the refresh listener checks for a
        // missing context.
        content_view.autoRefresh(500)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // content_view is null when this runs before the view exists, and the call is then
        // skipped; the flag is stored either way so onResume can act on it later.
        content_view?.takeIf { isVisibleToUser }?.autoRefresh()
        isVisiable = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        content_view?.takeIf { isVisiable }?.autoRefresh()
    }

    private fun initObserver() {
        // Observers are tied to the view's lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                ViewState.STATE_EMPTY -> {
                    msvMultiple.showEmpty()
                }
                ViewState.STATE_ERROR -> {
                    msvMultiple.showError()
                    // For example, a load-more that raised the page from 2 to 3 and then failed
                    // sets it back to 2; page 1 is never lowered.
                    if (currentPage > 1) {
                        currentPage--
                    }
                    content_view.finishRefresh()
                    content_view.finishLoadMore()
                }
                ViewState.STATE_CONTENT -> {
                    msvMultiple.showContent()
                }
                else -> {
                    // Any other state value is also shown as an error.
                    msvMultiple.showError()
                }
            }
        })
        viewModel.tip.observe(viewLifecycleOwner, Observer {
            context?.let { context ->
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.pageData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Page 1 clears the adapter and ends the refresh animation; a later page, such as
                // 3, appends its items after the current ones and ends load-more.
                if (it.page == 1) {
                    adapter.clearData()
                    content_view.finishRefresh()
                } else {
                    content_view.finishLoadMore()
                }
                adapter.addData(it.data)
                adapter.notifyDataSetChanged()
            }
        })
        orderOperator.getTip().observe(viewLifecycleOwner, Observer {
            context?.let { context ->
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        })
        orderOperator.getOperatorResult().observe(viewLifecycleOwner, Observer {
            // A null or false result is ignored; only a true result reloads the list from page 1.
            if (it != null && it) {
                content_view.autoRefresh()
            }
        })
    }
}

/**
 * The user's mall orders in six state tabs: all of them, or only the rush-buy ones when
 * isAllOrder is false.
 */
class AllOrderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.mall_fragment_all_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When arguments are missing this defaults to true, which means every list gets a rush-buy
        // flag of false.
        val isAllOrder = arguments?.getBoolean(IS_ALL_ORDER) ?: true
        val pages = view.findViewById<ViewPager>(R.id.vpPages)
        // Tabs use status codes in the order 0, 1, 2, 5, 3, 4, and this order must line up with
        // the labels in mall_my_order; each list gets the inverse of isAllOrder as its rush-buy
        // flag.
        pages.adapter = FragmentAdapter(childFragmentManager, listOf(0, 1, 2, 5, 3, 4).map { QianggouListFragment.newInstance(it, !isAllOrder) })
        // With a limit of 6, all six pages stay alive, so switching tabs does not rebuild their
        // lists.
        pages.offscreenPageLimit = 6
        view.findViewById<SlidingTabLayout>(R.id.stlTabs).setViewPager(pages, resources.getStringArray(R.array.mall_my_order))
    }

    companion object {
        private const val IS_ALL_ORDER = "isAllOrder"

        @JvmStatic
        fun newInstance(isAllOrder: Boolean) = AllOrderFragment().apply {
            arguments = Bundle().apply { putBoolean(IS_ALL_ORDER, isAllOrder) }
        }
    }
}
