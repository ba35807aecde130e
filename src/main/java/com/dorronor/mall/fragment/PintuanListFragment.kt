/*
 * Shows one type of group-buy order as a paged, pull-to-refresh list, and turns row actions into
 * payments, web pages, dialogs or order operations. PintuanListViewModel supplies the list state,
 * toast messages and pages. OrderOperatorViewModel runs cancel, delete, confirm and share lookups,
 * and reports back through its own LiveData. Refresh and load-more listeners request pages, and
 * the page observer either replaces or appends rows and advances the page counter. Both view
 * models must exist before initView runs, because the listeners and observers it installs call
 * into them.
 */
package com.dorronor.mall.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.classic.common.MultipleStatusView
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.adapter.PintuanListAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.PageData
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.model.PintuanOrderItemBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.viewmodel.PintuanListViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zhy.view.flowlayout.FlowLayout

class PintuanListFragment : Fragment() {
    val TAG = PintuanListFragment::class.java.simpleName
    /**
     * Assigned in onActivityCreated before initView; touching either view model earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PintuanListViewModel
    private lateinit var orderOprator: OrderOperatorViewModel
    /**
     * Created in initView, and used by the action handlers and the page observer.
     */
    private lateinit var adapter: PintuanListAdapter

    /**
     * Sent with every list request. It is replaced in onCreate by the value that newInstance
     * stored.
     */
    private var orderType = 1
    /**
     * Holds the last page that actually arrived. For example, after page 1 loads it is 1,
     * load-more asks for 2, and it becomes 2 only when page 2 is delivered.
     */
    private var currentPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 only when there is no arguments bundle at all. A bundle that lacks the
        // key yields Bundle.getInt's default of 0.
        orderType = arguments?.getInt(ORDER_TYPE) ?: 1
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.pintuan_list_fragment, container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment, so each list instance keeps its own state
        // and operations.
        viewModel = ViewModelProviders.of(this).get(PintuanListViewModel::class.java)
        orderOprator = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
                LinearLayoutManager(context)
        adapter = PintuanListAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        // Dispatches on the action string from the adapter. An unmatched string does nothing,
        // because the when has no else branch.
        adapter.onActionClickListener = { action, bean ->
            when (action) {
                //去付款
                "pay" -> {
                    startActivity(
                            MallPayActivity.buildIntent(
                                    requireContext(),
                                    bean.order_id,
                                    bean.amount.toDoubleValue(),
                                    bean.endPayTime
                            )
                    )
                }
                //取消订单
                "cancel" -> {
                    // Only starts the operation. Its toast comes through getTip, and a true
                    // getOperatorResult triggers a full refresh.
                    orderOprator.cancelOrder(requireContext(), bean.order_id)
                }
                //邀请好友
                "share" -> {
                    // The fetched detail arrives through the getPintuanInfo LiveData, whose
                    // observer opens the share dialog.
                    orderOprator.getPintuanInfo(requireContext(), bean.order_id)
                }
                //删除订单
                "del" -> {
                    orderOprator.deleteOrder(requireContext(), bean.order_id)
                }
                //评价
                "comment" -> {
                    // Nothing opens when link_urls or this particular link is null. The other
                    // web-link actions below behave the same way.
                    bean.link_urls?.pingjia?.let {
                        startActivity(WebActivity.buildIntent(requireContext(), it))
                    }
                }
                //晒单
                "show_comment" -> {
                    bean.link_urls?.cha_pingjia?.let {
                        startActivity(WebActivity.buildIntent(requireContext(), it))
                    }
                }
                //查看消费码
                "show_code" -> {
                    // The final flag is true only when order_status is exactly the string "8"; any
                    // other status, including null, gives false.
                    val pickCodeInfo = PickCodeInfo(
                            bean.product_name,
                            bean.product_number.toIntValue(),
                            bean.stock_name,
                            bean.pick_end_time.toLongValue(),
                            bean.pick_code,
                            "8" == bean.order_status
                    )
                    val dialog = PickCodeDialog(requireContext(), pickCodeInfo)
                    dialog.show()
                }
                //确认收货
                "confirm" -> {
                    orderOprator.confirmOrder(requireContext(), bean.order_id)
                }
                //退款
                "refund" -> {
                    bean.link_urls?.tuikuan?.let {
                        startActivity(WebActivity.buildIntent(requireContext(), it))
                    }
                }
                //售后
                "refund_rate" -> {
                    bean.link_urls?.tuikuan_info?.let {
                        startActivity(WebActivity.buildIntent(requireContext(), it))
                    }
                }
                "goShop" -> {
                    val intent = Intent(context, MallShopHomeActivity::class.java)
                    intent.putExtra("shopId", bean.shop_id)
                    startActivity(intent)
                }
            }
        }
        // Opens the order_detail page of the tapped row. A row whose link_urls is null is ignored.
        adapter.setOnItemClickListener(object : BaseListener<PintuanOrderItemBean> {
            override fun onItemClick(position: Int, bean: PintuanOrderItemBean?) {
                bean!!.link_urls?.let {
                    startActivity(WebActivity.buildIntent(requireContext(), it.order_detail))
                }
            }
        })

        // A refresh always restarts from page 1, so the page observer clears the adapter when that
        // page arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.content_view).setOnRefreshListener(
                object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        // The delayed first refresh can fire after the fragment has gone.
                        if (context == null) return
                        currentPage = 1
                        viewModel.requestOrderList(requireContext(), orderType, currentPage)
                    }
                })
        requireView().findViewById<SmartRefreshLayout>(R.id.content_view).setOnLoadMoreListener(
                object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // The next page is requested, and the page counter only moves forward when
                        // that page arrives, so it counts confirmed pages. A refresh sets it back to 1.
                        viewModel.requestOrderList(requireContext(), orderType, currentPage + 1)
                    }
                })
        // The observers are registered before the first automatic refresh, so the first page and
        // state have receivers.
        initObserver()
        // Shows the refresh header and calls onRefresh after a 500 ms delay, which loads page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.content_view).autoRefresh(500)
    }

    /**
     * Remembers the last visibility hint so that onResume refreshes only a tab the pager reports
     * as visible.
     */
    private var isVisiable = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view may not exist yet when the pager sets the hint
        view?.findViewById<SmartRefreshLayout>(R.id.content_view)?.let {
            if (isVisibleToUser) {
                // Reloads page 1 each time the tab becomes visible, but only once the view exists.
                it.autoRefresh()
            }
        }
        // Stored even when the view is still missing, so the later onResume can perform the
        // refresh that was skipped here.
        isVisiable = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        // Each time the fragment resumes while marked visible, the list is reloaded from page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.content_view)?.let {
            if (isVisiable) {
                it.autoRefresh()
            }
        }
    }

    /**
     * Every observer uses the fragment itself as its lifecycle owner.
     */
    private fun initObserver() {
        viewModel.state.observe(
                this,
                Observer { viewState: ViewState? ->
                    if (viewState == null) {
                        requireView().findViewById<MultipleStatusView>(R.id.msvMultiple).showError()
                        return@Observer
                    }
                    when (viewState) {
                        ViewState.STATE_EMPTY -> {
                            requireView().findViewById<MultipleStatusView>(R.id.msvMultiple)
                                    .showEmpty()
                            return@Observer
                        }

                        // On an error, both the refresh and the load-more indicators are stopped.
                        // For empty and content states, the page observer stops them instead when
                        // data arrives.
                        ViewState.STATE_ERROR -> {
                            requireView().findViewById<MultipleStatusView>(R.id.msvMultiple)
                                    .showError()
                            requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                                    .finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.content_view)
                                    .finishLoadMore()
                            return@Observer
                        }

                        ViewState.STATE_CONTENT -> {
                            requireView().findViewById<MultipleStatusView>(R.id.msvMultiple)
                                    .showContent()
                            return@Observer
                        }

                        else -> {
                        }
                    }
                    // Reached only for ViewState values outside the three handled above; those
                    // also show the error layout.
                    requireView().findViewById<MultipleStatusView>(R.id.msvMultiple).showError()
                })
        viewModel.tip.observe(this, Observer { s: String? ->
            context?.let {
                Toast.makeText(
                        it, s,
                        Toast.LENGTH_SHORT
                ).show()
            }
        })

        viewModel.pageData.observe(
                this,
                Observer { data: PageData<List<PintuanOrderItemBean>?>? ->
                    if (data == null) {
                        return@Observer
                    }
                    // Page 1 replaces the list and ends the refresh. Any other page is appended,
                    // ends the load-more, and raises currentPage by exactly one whatever number
                    // the page carries.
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
                    // Rebinds the whole list after every page, not only the new rows.
                    adapter.notifyDataSetChanged()
                })

        orderOprator.getTip().observe(this
        ) { s ->
            context?.let {
                Toast.makeText(
                        it, s,
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
        orderOprator.getOperatorResult().observe(
                this
        ) { result ->
            result?.let {
                // A successful operation reloads from page 1, so cancelled, deleted or confirmed
                // orders show their new state.
                if (it) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.content_view).autoRefresh()
                }
            }
        }

        orderOprator.getPintuanInfo().observe(
                this
        ) { bean ->
            showPintuanInfoDialog(bean!!)
        }
    }

    /**
     * The context is cast to Activity for the dialog, and the dialog cannot be dismissed by
     * tapping outside it. The content is passed as a builder function together with share_info.
     */
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val dialog = ActivityDetailDialog(
                context as Activity,
                getPintuanInfoContentView(pintuanDetailInfoBean), pintuanDetailInfoBean.items.share_info
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Returns a function rather than a view, so the layout is inflated only when the dialog calls
     * it with its parent, which is used for layout params and not attached to.
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (parentView: ViewGroup) -> View {
        return ({ viewGroup ->
            val items = pintuanDetailInfoBean.items
            val view = LayoutInflater.from(requireContext())
                    .inflate(R.layout.mall_goods_dtail_share_layout, viewGroup, false)
            Utils.LoadStrPicture(requireContext(), items.photo, view.findViewById(com.yimiaoss.waimai.R.id.ivGoodsPic))
            view.findViewById<TextView>(R.id.tv_goods_name).text = items.title
            view.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_goods_price).text = moneyFormat(items.huodong_price)
            // The strikethrough covers the whole formatted max_price. SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps any text appended later from being struck through.
            view.findViewById<TextView>(R.id.tv_original_price).text = SpannableStringBuilder().apply {
                append(
                        moneyFormat(items.max_price),
                        StrikethroughSpan(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val shareLink = items.share_link
            if (shareLink != null) {
                var url = shareLink
                // A link without an http prefix is treated as relative to Api.ROUTE_URL. One slash
                // is dropped only when the base ends with "/" and the link starts with "/"; in
                // every other case the two are joined unchanged.
                if (!url.startsWith("http")) {
                    var baseUrl = Api.ROUTE_URL
                    if (baseUrl.endsWith("/") && url.startsWith("/")) {
                        baseUrl = baseUrl.substring(0, baseUrl.length - 1)
                    }
                    url = baseUrl + url
                }
                // Encodes the final URL as a 400 by 400 pixel QR bitmap with no logo. Without a
                // share_link, the QR view keeps its layout default.
                val bitmap = CodeUtils.createImage(url, 400, 400, null)
                view.findViewById<ImageView>(com.yimiaoss.waimai.R.id.ivQrCode).setImageBitmap(bitmap)
            }
            val title = getString(R.string.mall_拼团活动)
            // The flow layout receives one small tag TextView carrying the activity title, with an
            // 8 sp size and the shaped tag background.
            val flTitle = view.findViewById<FlowLayout>(com.yimiaoss.waimai.R.id.fl_title)
            if (null != title) {
                val tv = TextView(requireContext())
                tv.text = title
                tv.setTextColor(-0x1)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8F)
                tv.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                flTitle.addView(tv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            val userinfo = items.userinfo
            // When userinfo is null, the avatar and name views keep their layout defaults.
            if (userinfo != null) {
                Utils.LoadCircslPicture(requireContext(), userinfo.face, view.findViewById(R.id.ivCustomerPic))
                view.findViewById<TextView>(R.id.tv_customer_name).text = userinfo.nickname
            }
            view
        })
    }

    companion object {
        /**
         * The same key is used by newInstance to write the order type and by onCreate to read it.
         */
        private const val ORDER_TYPE = "orderType"

        /**
         * Stores the type in the arguments bundle, which the framework restores when it recreates
         * the fragment, so orderType survives recreation.
         */
        fun newInstance(orderType: Int): Fragment {
            val f = PintuanListFragment()
            val args = Bundle()
            args.putInt(ORDER_TYPE, orderType)
            f.arguments = args
            return f
        }
    }
}
