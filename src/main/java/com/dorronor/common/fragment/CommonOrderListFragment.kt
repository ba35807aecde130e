/*
 * Shows one paged, pull-to-refresh list of orders of several kinds and turns each row's action
 * string into navigation, a confirmation dialog or a server request. Page loads go through
 * requestData: page 1 replaces the adapter's contents and later pages append, with currentPage
 * shared between the refresh and load-more listeners. Mutating actions go either through
 * OrderOperatorViewModel, whose LiveData results show a toast, refresh the list or open a dialog,
 * or through dealWithOrder, which posts with this fragment as callback so onSuccess dispatches on
 * the request path. Most successful changes end in autoRefresh, which reloads from page 1.
 */
package com.dorronor.common.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.activity.RunHelpBuyActivity
import com.dorronor.common.activity.RunHelpDeloveryActivity
import com.dorronor.common.activity.RunOrderDetailsActivity
import com.dorronor.common.activity.RunOrderEvaluationActivity
import com.dorronor.common.adapter.CommonOrderListAdapter
import com.dorronor.common.dialog.TipDialog
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.model.ProductModle
import com.dorronor.common.model.SharedResponse
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ApplyForRefundActivity
import com.dorronor.waimai.activity.LookMerchantEvaluationActivity
import com.dorronor.waimai.activity.MerchantEvaluationActivity
import com.dorronor.waimai.activity.OrderDetailsActivity
import com.dorronor.waimai.activity.OrderDetailsGMSActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.dialog.CallDialog
import com.dorronor.waimai.utils.ScreenUtils
import com.dorronor.waimai.widget.MySlideRecyclerView
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zhy.view.flowlayout.FlowLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.json.JSONObject

/**
 * Implements OnRequestSuccessCallback so dealWithOrder can pass itself to HttpUtils.postUrl and
 * get the raw response string back in onSuccess, together with the path it was posted to.
 */
class CommonOrderListFragment : Fragment(), OnRequestSuccessCallback {
    /**
     * Page last requested by the list listeners: set back to 1 on refresh, raised by one on load
     * more, and lowered again by onFailure only when the failed page is still the current one.
     */
    private var currentPage = 1

    /**
     * Assigned in onActivityCreated; the action handlers and initObserver read it, so both depend
     * on that assignment having run.
     */
    private lateinit var orderOperator: OrderOperatorViewModel

    /**
     * Created in initView; requestData's success callback clears and fills it, and its click
     * callback drives all row actions.
     */
    private lateinit var adapter: CommonOrderListAdapter

    companion object {
        /**
         * Passed to startActivityForResult for the refund screen and matched again in
         * onActivityResult.
         */
        const val REQUEST_CODE_APPLY_REFUND = 18
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Fetches page 1 as soon as the view is requested; onResume also triggers autoRefresh,
        // which asks for page 1 again through the refresh listener.
        requestData(1)
        return inflater.inflate(R.layout.fragment_common_order_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // Obtained after initView and before initObserver, because initObserver subscribes to its
        // LiveData.
        orderOperator = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        initObserver()

        ScreenUtils.setImmersive(context, requireView().findViewById<LinearLayout>(R.id.llTitle))
    }

    override fun onResume() {
        super.onResume()
        // autoRefresh runs the OnRefreshListener set in initView, so every resume reloads the list
        // from page 1.
        val srlRefresh: SmartRefreshLayout? = requireView().findViewById(R.id.srlRefresh)
        if (srlRefresh != null) {
            srlRefresh.autoRefresh()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A show/hide transaction does not call onResume, so becoming visible again reloads here
        // instead.
        if (!hidden) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
        }
    }

    /**
     * Wires the refresh and load-more listeners, the link button, the list and the mapping from
     * row action strings to what each one does.
     */
    private fun initView() {
        //刷新事件
        val srlRefresh = requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh)
        srlRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting to 1 makes the success callback clear the adapter before adding the
                // new rows.
                currentPage = 1
                requestData(currentPage)
            }
        })
        srlRefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page is advanced before the request and rolled back in onFailure if that
                // load-more fails, so the next try asks for the same page.
                currentPage++
                requestData(currentPage)
            }
        })
        requireView().findViewById<TextView>(R.id.tvRun).setOnClickListener {
            // The link is read from Hawk at click time, so a value stored later is used; a missing
            // or empty link does nothing because TextUtils.isEmpty is true for both null and "".
            val link = Hawk.get<String>("runOrderLink")
            if (!TextUtils.isEmpty(link)) {
                startActivity(WebActivity.buildIntent(requireContext(), link))
            }
        }

        val rvList = requireView().findViewById<MySlideRecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(context)
        adapter = CommonOrderListAdapter(requireContext())
        rvList.adapter = adapter

        // The adapter reports an action string plus the row's bean; a string not listed below
        // matches no branch and is ignored.
        adapter.onActionClickListener = { action, itemBean ->
            when (action) {
                "waimai_topay" -> {
                    payForWaimai(itemBean)
                }
                "waimai_CancleOrder" -> {
                    itemBean.order_id?.let {
                        // A non-empty title makes orderConfirm ask for confirmation before
                        // posting.
                        orderConfirm("取消订单", "client/waimai/order/chargeback", it)
                    }
                }
                "waimai_CancleOrder2" -> {
                    itemBean.order_id?.let {
                        // Same path as above, but the empty title makes orderConfirm post at once
                        // without a dialog.
                        orderConfirm("", "client/waimai/order/chargeback", it)
                    }
                }
                "waimai_reminder" -> {
                    itemBean.order_id?.let {
                        orderConfirm("确认催单", "client/waimai/order/remind", it)
                    }
                }
                "waimai_toevaluate" -> {
                    // Opens the evaluation screen with the order's products reduced to one entry
                    // per product_id.
                    getDistinctedProducts(itemBean)
                }
                "waimai_lookevaluate" -> {//商家评价详情
                    itemBean.comment_id?.let {
                        val intent = Intent(context, LookMerchantEvaluationActivity::class.java)
                        intent.putExtra("comment_id", it)
                        intent.putExtra("peitype", itemBean.pei_type)
                        startActivity(intent)
                    }
                }
                "waimai_goShop" -> {
                    if (itemBean.shop_id != null) {
                        val intent = Intent(context, ShopActivity::class.java)
                        intent.putExtra(ShopActivity.SHOP_ID, itemBean.shop_id)
                        startActivity(intent)
                    }
                }
                "waimai_confirm" -> {
                    itemBean.order_id?.let {
                        orderConfirm("确认收货", "client/waimai/order/confirm", it)
                    }
                }
                "waimai_again" -> {//再来一单
                    shopCreatOrder(itemBean)
                }
                "waimai_all" -> {//外卖订单详情
                    val intent = Intent()
                    when {
                        // The detail screen is picked by MyApplication.MAP; both screens get the
                        // order id under the same OrderDetailsActivity.ORDER_ID key.
                        MyApplication.MAP == Api.GAODE -> intent.setClass(
                                requireContext(),
                                OrderDetailsActivity::class.java
                        )
                        MyApplication.MAP == Api.GOOGLE -> intent.setClass(
                                requireContext(),
                                OrderDetailsGMSActivity::class.java
                        )
                    }
                    intent.putExtra(OrderDetailsActivity.ORDER_ID, itemBean.order_id)
                    requireContext().startActivity(intent)
                }
                "waimai_refundorder" -> {//退款申请
                    // The refund screen's result comes back in onActivityResult, which posts the
                    // refund with the reason and order id it returns.
                    startActivityForResult(
                            ApplyForRefundActivity.buildIntent(requireContext(), itemBean.order_id, itemBean.phone),
                            REQUEST_CODE_APPLY_REFUND
                    )
                }
                "waimai_refund_detail" -> {//退款详情
                    requireContext().startActivity(WebActivity.buildIntent(requireContext(), itemBean.refund_url))
                }
                "waimai_kefu" -> {//申请客服介入
                    itemBean.order_id?.let {
                        orderConfirm("申请客服介入", "client/waimai/order/kefu", it)
                    }
                }
                "waimai_order_list" -> {
                    startActivity(CommonOrderListActivity.buildIntent(requireContext(),CommonOrderListActivity.ORDER_TYPE_WAIMAI))
                }

                "comment" -> {//评价
                    itemBean.link_urls?.apply {
                        pingjia?.apply {
                            startActivity(WebActivity.buildIntent(requireContext(), this))
                        }
                    }
                }

                "cancel" -> {//取消订单
                    // Result and message arrive through the getOperatorResult and getTip
                    // observers, so a successful cancel, delete or confirm refreshes the list
                    // there.
                    orderOperator.cancelOrder(requireContext(), itemBean.order_id)
                }

                "del" -> {//删除订单
                    orderOperator.deleteOrder(requireContext(), itemBean.order_id)
                }
                "confirm" -> {//确认收货
                    orderOperator.confirmOrder(requireContext(), itemBean.order_id)
                }
                "refund" -> {//申请退款
                    itemBean.link_urls?.apply {
                        tuikuan?.let {
                            startActivity(WebActivity.buildIntent(requireContext(), it))
                        }
                    }
                }
                "refund_rate" -> {//退款进度
                    itemBean.link_urls?.apply {
                        tuikuan_info?.let {
                            startActivity(WebActivity.buildIntent(requireContext(), it))
                        }
                    }
                }
                "pay" -> {//去付款
                    startActivity(
                            MallPayActivity.buildIntent(
                                    requireContext(),
                                    itemBean.order_id, itemBean.amount.toDoubleValue(),
                                    itemBean.endPayTime

                            )
                    )
                }
                "mall_order_list" -> {
                    startActivity(CommonOrderListActivity.buildIntent(requireContext(),CommonOrderListActivity.ORDER_TYPE_MALL))
                }
                "mall_Detail" -> {//商城订单详情
                    itemBean.link_urls?.apply {
                        startActivity(WebActivity.buildIntent(requireContext(), order_detail))
                    }
                }
                "tang_shi_order_list" -> {
                    startActivity(CommonOrderListActivity.buildIntent(requireContext(),CommonOrderListActivity.ORDER_TYPE_TANG_SHI))
                }
                "tang_shi_all" -> {
                    startActivity(WebActivity.buildIntent(requireContext(), itemBean.link))
                }
                "run_order_list" -> {
                    startActivity(CommonOrderListActivity.buildIntent(requireContext(),CommonOrderListActivity.ORDER_TYPE_RUN))
                }
                "run_cancel" -> {//取消订单
                    // Only the positive button posts; the path must stay spelled exactly as
                    // onSuccess compares it, or the refresh after success will not run.
                    CallDialog(activity)
                            .setMessage("是否确定取消订单")
                            .setTipTitle("取消订单")
                            .setPositiveButton("确定", View.OnClickListener {
                                dealWithOrder("client/paotui/order/canel", itemBean.order_id)
                            })
                            .setNegativeButton("取消", null)
                            .show()
                }
                "run_pay" -> {//去付款
                    ToPayNewActivity.startActivity(
                            activity,
                            itemBean.order_id,
                            Utils.parseDouble(itemBean.pei_amount),
                            ToPayNewActivity.TO_PAOTUI
                    )
                }
                "run_cui" -> {//催单
                    dealWithOrder("client/paotui/order/cui", itemBean.order_id)
                }
                "run_confirm" -> {//确认收货
                    dealWithOrder("client/paotui/order/confirm", itemBean.order_id)
                }
                "run_comment" -> {//去评价
                    RunOrderEvaluationActivity.startActivity(activity, itemBean.order_id)
                }
                "run_detail" -> {//订单详情
                    itemBean.order_id?.let {
                        RunOrderDetailsActivity.startActivity(activity, it)
                    }
                }
                "run_again" -> {//再来一单
                    // The from field picks between the two run screens; any other value, null
                    // included, does nothing.
                    if ("mai" == itemBean.from) {//跑腿的代买
                        val intent = RunHelpBuyActivity.generateIntent(
                                activity,
                                null,
                                null,
                                MyApplication.runXiaoFei,
                                true,
                                itemBean.order_id
                        )
                        startActivity(intent)
                    } else if ("song" == itemBean.from) {//跑腿的代送
                        val intent = RunHelpDeloveryActivity.generateIntent(
                                activity,
                                null,
                                null,
                                null,
                                null,
                                MyApplication.runXiaoFei,
                                true,
                                itemBean.order_id
                        )
                        startActivity(intent)
                    }
                }
                "share" -> {
                    // A "cut" order opens its web page; any other value asks the ViewModel for
                    // pintuan info, which the getPintuanInfo observer shows through
                    // showPintuanInfoDialog.
                    if ("cut" == itemBean.from) {//砍价
                        //跳转到h5分享
                        itemBean.link_urls?.apply {
                            cut_detail?.let {
                                startActivity(WebActivity.buildIntent(requireContext(), it))
                            }
                        }
                    } else {//拼团
                        orderOperator.getPintuanInfo(requireContext(), itemBean.order_id)
                    }
                }
                "goShop" -> {
                    val intent = Intent(context, MallShopHomeActivity::class.java)
                    intent.putExtra("shopId", itemBean.shop_id)
                    startActivity(intent)
                }
                "show_comment" -> {
                    itemBean.link_urls?.apply {
                        cha_pingjia?.let {
                            startActivity(WebActivity.buildIntent(requireContext(), it))
                        }
                    }
                }
                "show_code" -> {
                    // Count and pick end time are converted with toIntValue and toLongValue; the
                    // last argument is true only when order_status is exactly "8".
                    val data = PickCodeInfo(
                            itemBean.product_name,
                            itemBean.number.toIntValue(),
                            itemBean.stock_name,
                            itemBean.pick_end_time.toLongValue(),
                            itemBean.pick_code,
                            "8" == itemBean.order_status
                    )

                    val pickCodeDialog = PickCodeDialog(requireContext(), data)
                    pickCodeDialog.show()
                }
            }
        }
    }


    /**
     * Observers are bound to the fragment's own lifecycle, so they deliver only while it is at
     * least started and stop when it is destroyed.
     */
    private fun initObserver() {
        orderOperator.getTip().observe(this, Observer {
            context?.let { c -> Toast.makeText(c, it, Toast.LENGTH_SHORT).show() }
        })

        orderOperator.getOperatorResult().observe(this, Observer {
            // The value is a nullable Boolean, so both null and false leave the list alone.
            if (it != null && it) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
            }
        })

        orderOperator.getPintuanInfo().observe(this, Observer {
            showPintuanInfoDialog(it)
        })
    }

    /**
     * The fragment's context is cast to Activity for the dialog, which cannot be dismissed by
     * touching outside it.
     */
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        ActivityDetailDialog(
                context as Activity,
                getPintuanInfoContentView(pintuanDetailInfoBean),
                pintuanDetailInfoBean.items.share_info
        ).apply {
            setCanceledOnTouchOutside(false)
        }.show()
    }

    /**
     * Returns a builder rather than a view: ActivityDetailDialog calls it with its parent, and
     * only then is the share layout inflated and filled.
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (parentView: ViewGroup) -> View {
        return { parentView ->
            val pintuanDetail = pintuanDetailInfoBean.items
            val portrait = LayoutInflater.from(requireContext())
                    .inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)

            Utils.LoadStrPicture(requireContext(), pintuanDetail.photo, portrait.findViewById(com.yimiaoss.waimai.R.id.ivGoodsPic))

            portrait.findViewById<TextView>(R.id.tv_goods_name).setText(pintuanDetail.title)
            portrait.findViewById<TextView>(R.id.tv_shop_name).visibility = View.GONE
            portrait.findViewById<TextView>(R.id.tv_goods_price).text = pintuanDetail.huodong_price.moneyFormat()
            portrait.findViewById<TextView>(R.id.tv_original_price).apply {
                val builder = SpannableStringBuilder()
                // The whole formatted max_price is struck through; SPAN_EXCLUSIVE_EXCLUSIVE keeps
                // the span from spreading to text inserted at either end.
                builder.append(pintuanDetail.max_price.moneyFormat(), StrikethroughSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(builder)
            }

            // A link that does not start with "http" is joined onto Api.ROUTE_URL, with one slash
            // dropped when both sides have it; for example base "x/" and link "/p" give "x/p",
            // while base "x" and link "p" give "xp".
            pintuanDetail.share_link?.let {
                var base = Api.ROUTE_URL
                var url = it
                if (!url.startsWith("http")) {
                    if (base.endsWith("/") && url.startsWith("/")) {
                        base = base.substring(0, base.length - 1)
                    }
                    url = base + url
                }
                // The QR image is 400 by 400 pixels and has no logo in the middle.
                val qrcodeBitmap =
                        CodeUtils.createImage(url, 400, 400, null)
                portrait.findViewById<ImageView>(com.yimiaoss.waimai.R.id.ivQrCode).setImageBitmap(qrcodeBitmap)
            }

            // A linked set keeps tags in insertion order and drops duplicates; here it holds a
            // single tag.
            val tvTitle = linkedSetOf<String>().apply {
                add(getString(R.string.mall_拼团活动))
            }

            portrait.findViewById<FlowLayout>(com.yimiaoss.waimai.R.id.fl_title).apply {
                // Each tag becomes a white 8sp TextView on the tag background, added at
                // wrap-content size.
                tvTitle.forEach { t ->
                    TextView(requireContext()).apply {
                        text = t
                        setTextColor(Color.WHITE)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                        setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                    }.let {
                        addView(it, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    }
                }
            }

            // Avatar and nickname are filled only when userinfo is present; otherwise the layout
            // keeps its defaults.
            pintuanDetail.userinfo?.apply {
                Utils.LoadCircslPicture(requireContext(), face, portrait.findViewById(R.id.ivCustomerPic))
                portrait.findViewById<TextView>(R.id.tv_customer_name).text = nickname
            }

            portrait
        }
    }

    /**
     * Posts {"page": page} to the order index and either replaces or extends the list, depending
     * on the page number.
     */
    private fun requestData(page: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page", page)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        HttpUtils.postUrlWithBaseResponse(context, "client/order/index", jsonObject.toString(), true, object : OnRequestSuccess<BaseResponse<BaseItems<CommonOrderItemBean>>>() {
            override fun onSuccess(url: String, data: BaseResponse<BaseItems<CommonOrderItemBean>>?) {
                super.onSuccess(url, data)
                // Page 1 ends the refresh indicator and clears old rows; any other page ends the
                // load-more indicator and keeps them.
                if (page == 1) {
                    adapter.clearData()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishLoadMore()
                }
                // A missing data, data.data or items leaves the adapter unchanged, but
                // notifyDataSetChanged still runs, so an empty page-1 response shows an empty
                // list.
                data?.data?.items?.let { listData ->
                    adapter.addData(listData)
                }
                adapter.notifyDataSetChanged()
            }


            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
                // Rolls back only if no newer request moved currentPage; for example a failed
                // load-more of page 3 sets 2, but if a refresh reset it to 1 meanwhile it stays 1.
                if (page > 1 && currentPage == page) {
                    currentPage = page - 1
                }
                // Both indicators are finished because a failed request may have been either a
                // refresh or a load more.
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishLoadMore()
            }
        })

    }


    /**
     * Opens the pay screen with amount, order id and a countdown value of (pay_ltime * 60 +
     * dateline) * 1000; for example pay_ltime "15" and dateline "1000" give (900 + 1000) * 1000 =
     * 1900000.
     */
    fun payForWaimai(itemBean: CommonOrderItemBean) {
        val intent = Intent(activity, ToPayNewActivity::class.java)
        intent.putExtra(ToPayNewActivity.MONEY, itemBean.amount.toDouble())
        intent.putExtra(ToPayNewActivity.ORDER_ID, itemBean.order_id)
        intent.putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WAIMAI)
        intent.putExtra("countdownTime", (Utils.parseInt(itemBean.pay_ltime) * 60 + Utils.parseLong(itemBean.dateline)) * 1000)
        startActivity(intent)
    }

    //外卖的再来一单
    fun shopCreatOrder(itemBean: CommonOrderItemBean) {
        // The shop's saved cart is cleared before any check, so it is emptied even when the
        // reorder then fails with the error toast.
        SaveCommodityUtils.clearShopCart(itemBean.shop_id)
        itemBean.products?.let { productBeans ->
            if (productBeans.size == 1) {
                val allProduct = productBeans[0].product
                val arrayList = ArrayList<ProductModle>()

                for (modle in allProduct) {
                    // Items with huangou_id above 0 are left out; for example entries with ids "0"
                    // and "3" pass only the first one on.
                    if (Utils.parseInt(modle.huangou_id) > 0) {//换购的不加入购物车
                        continue
                    }

                    arrayList.add(modle)
                }

                val intent = Intent(activity, ShopActivity::class.java)
                intent.putExtra(ShopActivity.SHOP_ID, itemBean.shop_id)
                // The filtered list goes to the shop screen as a Serializable extra under
                // ORDER_AGAIN; an all-filtered order still opens the shop with an empty list.
                intent.putExtra(ShopActivity.ORDER_AGAIN, arrayList as Serializable)
                startActivity(intent)
                return
            }
        }

        Toast.makeText(context, R.string.mall_程序出错, Toast.LENGTH_SHORT).show()
    }

    //商品评价获取
    fun getDistinctedProducts(itemBean: CommonOrderItemBean) {
        // A null or empty product list returns without opening anything.
        if (itemBean.products == null || itemBean.products.size == 0) {
            return
        }
        // Flattens the product lists of all entries, keeps the first product for each product_id,
        // collects them into an ArrayList off the main thread and opens the evaluation screen on
        // it; two entries that both hold product_id 5 yield one item.
        Observable.fromIterable(itemBean.products)
                .filter { t -> t.product != null && t.product.size > 0 }
                .flatMap { t -> Observable.fromIterable(t.product) }
                .distinct { productModle ->
                    productModle.product_id
                }
                .toList { ArrayList<ProductModle>() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ArrayList<ProductModle>> { productModles ->
                    goToEvaluation(productModles, itemBean)
                })
    }

    /**
     * Copies the shop and order fields into an OrderInfoBean and passes it to the evaluation
     * screen as a Serializable extra under "model".
     */
    private fun goToEvaluation(productModles: ArrayList<ProductModle>, itemBean: CommonOrderItemBean) {
        for (modle in productModles) {
            // Logs each product name at error level before the screen opens.
            Log.e("TAG", "goToEvaluation: " + modle.product_name)
        }
        val bean = MerchantEvaluationActivity.OrderInfoBean()
        bean.shop_logo = itemBean.shop_logo
        bean.shop_title = itemBean.shop_title
        bean.products = productModles
        bean.time = itemBean.time
        bean.order_id = itemBean.order_id
        bean.spend_number = itemBean.spend_number
        bean.jifen_total = itemBean.jifen_total
        bean.pei_type = itemBean.pei_type
        val intent = Intent(context, MerchantEvaluationActivity::class.java)
        intent.putExtra("model", bean as Serializable)
        startActivity(intent)
    }


    /**
     * Posts order id and reason to the payback path; a null reason stops early with a toast, and
     * the reply is parsed with Gson.
     */
    private fun requsetRefund(orderId: String, reason: String?) {
        if (reason == null) {
            ToastUtil.show("理由不能为空！")
            return
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("order_id", orderId)
            jsonObject.put("reason", reason)
            HttpUtils.postUrl(activity, "client/waimai/order/payback", jsonObject.toString(), true, object : OnRequestSuccessCallback {
                override fun onBeforeAnimate() {

                }

                override fun onErrorAnimate() {
                }

                override fun onSuccess(url: String?, result: String?) {
                    val sharedResponse = Gson().fromJson(result, SharedResponse::class.java)
                    // Error "0" counts as success and also refreshes the list; any other code only
                    // shows the server's message.
                    if ("0" == sharedResponse.error) {
                        ToastUtil.show(sharedResponse.message)
                        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
                    } else {
                        ToastUtil.show(sharedResponse.message)
                    }
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK from the refund request code with a data intent; missing extras
        // are passed on as empty strings.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_APPLY_REFUND && data != null) {
            val reason = data.getStringExtra(ApplyForRefundActivity.INTENT_PARAM_REASON)
            val orderId = data.getStringExtra(ApplyForRefundActivity.INTENT_PARAM_ORDERID)
            requsetRefund(orderId ?: "", reason ?: "")
        }
    }

    /**
     * An empty title posts the request at once; otherwise a TipDialog shows the title, and only
     * its positive button posts.
     */
    fun orderConfirm(title: String, api: String, orderId: String) {
        if (TextUtils.isEmpty(title)) {
            dealWithOrder(api, orderId)
            return
        }

        TipDialog(context, object : TipDialog.setTipDialogCilck {
            override fun setPositiveListener() {
                dealWithOrder(api, orderId)
            }

            override fun setNegativeListener() {
            }
        }).apply {
            setMessage(title)
            // Relabels the dialog's two buttons; the negative listener above is empty, so it only
            // closes the dialog.
            this.setSettextcolor { positive, negative ->
                positive.text = "确认"
                negative.text = "取消"
            }
        }.show()
    }

    /**
     * Posts {"order_id": order_id} to the given path with this fragment as callback; onSuccess
     * receives that same path and uses it to choose the handling.
     */
    fun dealWithOrder(api: String, order_id: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("order_id", order_id)
            HttpUtils.postUrl(activity, api, jsonObject.toString(), true, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * No loading or error animation is shown for these requests, so both hooks are empty.
     */
    override fun onBeforeAnimate() {

    }

    override fun onErrorAnimate() {

    }

    /**
     * Handles replies from dealWithOrder by comparing the path; paths that match none of the
     * checks below are ignored.
     */
    override fun onSuccess(url: String, s: String) {
        val gson = Gson()
        // For the waimai paths the body is parsed as SharedResponse and error "0" means success;
        // other codes go to Utils.exit before the message is shown.
        if ("client/waimai/order/chargeback" == url) {
            val sharedResponse = gson.fromJson(s, SharedResponse::class.java)
            if ("0" == sharedResponse.error) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
            } else {
                Utils.exit(activity, sharedResponse.error)
                ToastUtil.show(sharedResponse.message)
            }
        }

        if ("client/waimai/order/remind" == url) {
            val sharedResponse = gson.fromJson(s, SharedResponse::class.java)
            if ("0" == sharedResponse.error) {
                ToastUtil.show("催单成功")
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
            } else {
                Utils.exit(activity, sharedResponse.error)
                ToastUtil.show(sharedResponse.message)
            }
        }

        if ("client/waimai/order/confirm" == url) {
            val sharedResponse = gson.fromJson(s, SharedResponse::class.java)
            if ("0" == sharedResponse.error) {
                ToastUtil.show(sharedResponse.message)
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
            } else {
                Utils.exit(activity, sharedResponse.error)
                ToastUtil.show(sharedResponse.message)
            }
        }

        // The kefu reply shows the server message on failure without calling Utils.exit.
        if ("client/waimai/order/kefu" == url) {
            val sharedResponse1 = gson.fromJson(s, SharedResponse::class.java)
            if ("0" == sharedResponse1.error) {
                ToastUtil.show("申请成功耐心等待！")
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
            } else {
                ToastUtil.show(sharedResponse1.message)
            }
        }

        // The paotui replies are not parsed; any successful response just reloads the list.
        if (url == "client/paotui/order/confirm") {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
        }
        if (url == "client/paotui/order/canel") {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
        }

        if (url == "client/paotui/order/cui") {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoRefresh()
        }
    }

}
