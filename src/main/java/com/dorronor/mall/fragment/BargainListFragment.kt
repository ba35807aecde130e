/*
 * Shows a paged, pull-to-refresh list of bargain orders of one type, and sends each row's buttons
 * to payment, web pages, order operations or the shop screen. The type comes from the arguments
 * set by newInstance and goes with every page request to BargainListViewModel. Refresh and
 * load-more only send requests; the pageData observer then replaces or appends the adapter's rows
 * and moves currentPage forward, so the counter advances only when a later page arrives.
 * OrderOperatorViewModel runs cancel, confirm and delete, and a true result starts a fresh
 * refresh. Views are looked up by id each time they are used rather than kept in fields.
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
import androidx.recyclerview.widget.RecyclerView

import com.classic.common.MultipleStatusView
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.adapter.BargainListAdapter
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.BargainItemBean
import com.dorronor.mall.viewmodel.BargainListViewModel
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class BargainListFragment : Fragment() {

    companion object {
        /**
         * The order type is put in the arguments Bundle under ARG_ORDER_TYPE rather than passed to
         * a constructor, so it is still there when the framework recreates the fragment; onCreate
         * reads it back.
         */
        fun newInstance(type: Int) = BargainListFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_ORDER_TYPE, type)
            }
        }

        const val ARG_ORDER_TYPE = "orderType"
    }

    private lateinit var viewModel: BargainListViewModel
    private lateinit var orderOperator: OrderOperatorViewModel
    private lateinit var adapter: BargainListAdapter
    val TAG = BargainListAdapter::class.java.simpleName
    /**
     * Order type sent with every page request; it stays 0 when the fragment was created without
     * arguments.
     */
    private var viewType: Int = 0
    /**
     * This counts the last page received. Load-more asks for the page after it, and a refresh
     * resets it to 1.
     */
    private var currentPage: Int = 1
    /**
     * Last value given to setUserVisibleHint, so that onResume refreshes only a page that was last
     * marked visible.
     */
    private var isVisiable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            viewType = it.getInt(ARG_ORDER_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.bargain_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment, so each instance keeps its own list state
        // and operation results apart from the other order types.
        viewModel = ViewModelProviders.of(this).get(BargainListViewModel::class.java)
        orderOperator = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(context)
        adapter = BargainListAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        // Rows report a button press as an action string; any string not matched below falls into
        // the empty else branch and does nothing.
        adapter.onActionClickListener = { action, item ->
            when (action) {
                "pay" -> {
                    startActivity(
                        MallPayActivity.buildIntent(
                            requireContext(),
                            item.order_id, toDoubleValue(item.amount),item.getEndPayTime()
                        )
                    )
                }


                "cancel" -> orderOperator.cancelOrder(
                    requireContext(),
                    item.order_id
                )
                "refund" -> item.link_urls?.let { link ->
                    link.tuikuan?.let { url ->
                        startActivity(WebActivity.buildIntent(requireContext(), url))
                    }
                }


                "show_code" -> PickCodeDialog(
                    requireContext(),
                    PickCodeInfo(
                        item.product_name, toIntValue(item.number),
                        item.stock_name, toLongValue(item.pick_end_time), item.pick_code,
                        "8" == item.order_status
                    )
                ).show()

                "confirm" -> orderOperator.confirmOrder(
                    requireContext(),
                    item.order_id
                )

                "del" -> orderOperator.deleteOrder(
                    requireContext(),
                    item.order_id
                )
                "share" -> {

                    // Like the other web-page actions, this does nothing when link_urls or the
                    // needed url is null.
                    item.link_urls?.let { link ->
                        link.cut_detail?.let { url ->
                            startActivity(WebActivity.buildIntent(requireContext(), url))
                        }
                    }
                }

                "refund_rate"->{
                    item.link_urls?.let { link ->
                        link.tuikuan_info?.let { url ->
                            startActivity(WebActivity.buildIntent(requireContext(), url))
                        }
                    }
                }

                "tijiao_order"->{
                    // Opens order submission with the row's product_id, stock_id and number
                    // converted by toIntValue, passing Int.MAX_VALUE as limitCount.
                    startActivity(
                        OrderSubmitActivity.buildIntent(
                            requireContext(),
                            item.product_id, item.stock_id, toIntValue(item.number
                            ), limitCount = Int.MAX_VALUE
                        )
                    )
                }


                "comment" -> {
                    item.link_urls?.let { link ->
                        link.pingjia?.let { url ->
                            startActivity(WebActivity.buildIntent(requireContext(), url))
                        }
                    }
                }

                "show_comment" -> {
                    item.link_urls?.let { link ->
                        link.cha_pingjia?.let { url ->
                            startActivity(WebActivity.buildIntent(requireContext(), url))
                        }
                    }
                }


                "goShop" -> {
                    // The shop id is passed as the extra named shopId.
                    val intent = Intent(context, MallShopHomeActivity::class.java)
                    intent.putExtra("shopId", item.shop_id)
                    startActivity(intent)
                }
                else ->{

                }

            }

        }

        adapter.setOnItemClickListener(object : BaseListener<BargainItemBean> {
            override fun onItemClick(layoutPosition: Int, item: BargainItemBean) {

                // Tapping the body of a row opens the cut_detail page whenever link_urls is
                // present.
                item.link_urls?.let { link ->

                    startActivity(WebActivity.buildIntent(requireContext(), link.cut_detail))

                }

            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
            .setOnRefreshListener {
                // The delayed first refresh can fire after the fragment has gone.
                if (context == null) return@setOnRefreshListener
                currentPage = 1
                viewModel.requestPageData(requireContext(), currentPage, viewType)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
            .setOnLoadMoreListener {
                // Asks for the page after the last one received. Page numbers are 1-based, so the
                // first load-more asks for page 2.
                viewModel.requestPageData(requireContext(), currentPage + 1, viewType)
            }

        // The observers are attached before the first refresh starts. autoRefresh(500) waits half
        // a second, shows the refresh header and fires the refresh listener, which loads page 1.
        initObserver()
        requireView().findViewById<SmartRefreshLayout>(R.id.content_view).autoRefresh(500)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // view is null when the hint arrives before onCreateView, so no refresh runs then; the
        // flag is stored anyway so that onResume can refresh later.
        view?.findViewById<SmartRefreshLayout>(R.id.content_view)?.apply {
            if (isVisibleToUser) {
                autoRefresh()
            }
        }
        isVisiable = isVisibleToUser

    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time a page that was marked visible resumes.
        view?.findViewById<SmartRefreshLayout>(R.id.content_view)?.apply {
            if (isVisiable) {
                autoRefresh()
            }
        }
    }

    private fun initObserver() {
        // The observers are tied to viewLifecycleOwner, so they are removed with the view, and
        // they look up views through requireView.
        viewModel.viewState.observe(viewLifecycleOwner, Observer {
            // Only the error state stops the refresh and load-more indicators; the other states
            // change only the status view. Any state other than the three named ones, null
            // included, shows the error view.
            when (it) {
                ViewState.STATE_ERROR -> {
                    requireView().findViewById<MultipleStatusView>(R.id.msvMultiple).showError()
                    requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                        .finishLoadMore()
                }
                ViewState.STATE_EMPTY -> {
                    requireView().findViewById<MultipleStatusView>(R.id.msvMultiple).showEmpty()
                }
                ViewState.STATE_CONTENT -> {
                    requireView().findViewById<MultipleStatusView>(R.id.msvMultiple).showContent()
                }
                else -> requireView().findViewById<MultipleStatusView>(R.id.msvMultiple).showError()
            }
        })

        // The toast is skipped when the fragment is detached and has no context.
        viewModel.tip.observe(viewLifecycleOwner, Observer { tip ->
            context?.let { Toast.makeText(it, tip, Toast.LENGTH_SHORT).show() }
        })

        viewModel.pageData.observe(viewLifecycleOwner, Observer {
            // Page 1 clears the list and ends the refresh. Any other page appends and raises
            // currentPage by one, whatever page number came back. For example, with currentPage at
            // 1, load-more asks for page 2; when page 2 arrives currentPage becomes 2, and the
            // next load-more asks for page 3.
            it?.let { data ->
                if (data.page == 1) {
                    adapter.clearData()
                    requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                        .finishRefresh()
                } else {
                    currentPage++
                    requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                        .finishLoadMore()
                }
                adapter.addData(data.data)
                // Redraws the whole list, which covers both the clear and the append.
                adapter.notifyDataSetChanged()
            }
        })

        orderOperator.getTip().observe(
            viewLifecycleOwner, Observer { tip ->
                context?.let { Toast.makeText(it, tip, Toast.LENGTH_SHORT).show() }
            }
        )

        orderOperator.getOperatorResult().observe(
            viewLifecycleOwner, Observer { result ->
                result?.let {
                    // A true result from cancel, confirm or delete reloads the list from page 1 so
                    // the changed order shows its new state; false and null do nothing.
                    if (it) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                            .autoRefresh()
                    }

                }
            }
        )
    }
}
