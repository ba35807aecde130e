/*
 * Shows an order preview for one product, lets the user adjust it, then creates and pays for the
 * order. Every change (quantity, delivery type, address, coupon, red packet) calls reloadData,
 * which asks OrderSubmitViewModel for a fresh preview using the current selections; the preview
 * observer then redraws the page through initData. productNumber, peiType, addrId and the tags on
 * tvCouponPrice and tvRedPacketPrice carry the state between one response and the next request.
 * Submitting leads to an order-create result, then PaymentDialog, then MallPayViewModel,
 * WaiMaiPay, a web page or an EventBus event; each of these payment paths ends in goOrderDetail.
 * The EventBus registration in onCreate is undone in onDestroy.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.ButterKnife
import com.classic.common.MultipleStatusView
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.dialog.SelectCouponsDialog
import com.dorronor.mall.model.CouponsBean
import com.dorronor.mall.model.HongbaoBean
import com.dorronor.mall.model.OrderCreateBean
import com.dorronor.mall.model.OrderPreinfoBean
import com.dorronor.mall.viewmodel.MallPayViewModel
import com.dorronor.mall.viewmodel.OrderSubmitViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderSubmitActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created on the first payment and reused afterwards, so the listener passed on that first
     * call stays in effect.
     */
    private var pay: WaiMaiPay? = null
    /**
     * Request code for the friend-pay web page; onActivityResult sends any return with this code
     * to goOrderDetail, whatever the result code.
     */
    val REQUEST_CODE_FRIEND_PAY = 19
    /**
     * Set from the order-create result; goOrderDetail does nothing while this is null.
     */
    private var orderDetailLink: String? = null
    private var paymentDialog: PaymentDialog? = null
    private lateinit var viewModel: OrderSubmitViewModel
    private lateinit var payViewModel: MallPayViewModel
    val backIv: ImageView by lazy { findViewById<ImageView>(R.id.back_iv) }
    val titleTv: TextView by lazy { findViewById<TextView>(R.id.title_tv) }
    val tvSubmit: TextView by lazy { findViewById<TextView>(R.id.tv_submit) }
    val tvOrderPrice: TextView by lazy { findViewById<TextView>(R.id.tv_order_price) }
    val clBottom: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.cl_bottom)
    }
    val tvLogistics: TextView by lazy { findViewById<TextView>(R.id.tv_logistics) }
    val tvShopConsumption: TextView by lazy { findViewById<TextView>(R.id.tv_shop_consumption) }
    val vIndicator: View by lazy { findViewById<View>(R.id.v_indicator) }
    val tvPersonInfo: TextView by lazy { findViewById<TextView>(R.id.tv_person_info) }
    val tvAddressLogistics: TextView by lazy { findViewById<TextView>(R.id.tv_address_logistics) }
    val tvAddressConsumption: TextView by lazy { findViewById<TextView>(R.id.tv_address_consumption) }

    val ivShopLogo: ImageView by lazy { findViewById<ImageView>(R.id.iv_shop_logo) }
    val tvShopName: TextView by lazy { findViewById<TextView>(R.id.tv_shop_name) }
    val ivGoodsPic: ImageView by lazy { findViewById<ImageView>(R.id.iv_goods_pic) }
    val tvGoodsDesc: TextView by lazy { findViewById<TextView>(R.id.tv_goods_desc) }
    val tvGoodsCategory: TextView by lazy { findViewById<TextView>(R.id.tv_goods_category) }
    val tvGoodsPrice: TextView by lazy { findViewById<TextView>(R.id.tv_goods_price) }
    val tvGoodsCount: TextView by lazy { findViewById<TextView>(R.id.tv_goods_count) }
    val clGoodsInfo: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.cl_goods_info)
    }
    val ivAdd: ImageView by lazy { findViewById<ImageView>(R.id.iv_add) }
    val tvCount: TextView by lazy { findViewById<TextView>(R.id.tv_count) }

    val ivSubtract: ImageView by lazy { findViewById<ImageView>(R.id.iv_subtract) }
    val clCount: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.cl_count)
    }
    val tvXiaoji: TextView by lazy { findViewById<TextView>(R.id.tv_xiaoji) }
    val tvDeliveryPrice: TextView by lazy { findViewById<TextView>(R.id.tv_delivery_price) }
    val tvCouponPrice: TextView by lazy { findViewById<TextView>(R.id.tv_coupon_price) }
    val tvRedPacketPrice: TextView by lazy { findViewById<TextView>(R.id.tv_red_packet_price) }
    val etMark: EditText by lazy { findViewById<EditText>(R.id.et_mark) }
    val msvMultiple: MultipleStatusView by lazy { findViewById<MultipleStatusView>(R.id.msv_multiple) }
    val vgLogistics: View by lazy { findViewById<View>(R.id.vg_logistics) }
    val vgShopConsumption: View by lazy { findViewById<View>(R.id.vg_shop_consumption) }
    val clDeliverytype: View by lazy { findViewById<View>(R.id.cl_delivery_type) }
    private lateinit var productId: String
    /**
     * Starts from the intent extra, is changed by the add and subtract buttons, and is then
     * replaced by the server's product number after each successful preview. It is restored from
     * tvCount when the preview request fails.
     */
    private var productNumber: Int = 1
    private var stockId: String? = null
    private var solebuy: String? = null
    private var groupId: String? = null
    private var shareId: String? = null
    /**
     * Null until setAddrInfo gets an address from the server or the address picker returns one;
     * submit treats a value whose toIntValue() is 0 as no address.
     */
    private var addrId: String? = null
    private var limitCount: Int = Int.MAX_VALUE
    /**
     * -1 means the delivery type is not decided yet; initData decides it once from the product's
     * pei_type. deliveryTypeChange sets 1 for delivery and 2 for shop consumption.
     */
    private var peiType = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pintuan_order_submit)
        ButterKnife.bind(this)
        // Needed so that onMessageEvent receives RefreshEvent posts; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(OrderSubmitViewModel::class.java)
        payViewModel = ViewModelProviders.of(this)[MallPayViewModel::class.java]
        // Missing extras fall back to a quantity of 1 and a limit of Int.MAX_VALUE; a missing
        // productId becomes an empty string.
        intent?.run {
            this@OrderSubmitActivity.productId = getStringExtra(INTENT_PARAM_PRODUCTID) ?: ""
            this@OrderSubmitActivity.productNumber = getIntExtra(INTENT_PARAM_NUMBER, 1)
            this@OrderSubmitActivity.stockId = getStringExtra(INTENT_PARAM_STOCKID)
            this@OrderSubmitActivity.solebuy = getStringExtra(INTENT_PARAM_SOLEBUY)
            this@OrderSubmitActivity.groupId = getStringExtra(INTENT_PARAM_GROUPID)
            this@OrderSubmitActivity.shareId = getStringExtra(INTENT_PARAM_SHAREID)
            this@OrderSubmitActivity.limitCount =
                getIntExtra(INTENT_PARAM_LIMIT_COUNT, Int.MAX_VALUE)
        }
        titleTv.setText(R.string.mall_提交订单)
        // Matches the initial highlight to the delivery tab, which is the default when pei_type is
        // "1".
        tvLogistics.isSelected = true
        // Observers are attached before the first reloadData so that the first response is
        // delivered to them.
        initObserver()

        // Retry resends the preview request with whatever selections are current at that moment.
        msvMultiple.setOnRetryClickListener(View.OnClickListener { reloadData() })
        reloadData()
        backIv.setOnClickListener {
            finish()
        }
        initClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun reloadData() {
        // The coupon and red-packet ids are read from the view tags; a tag that is not a String is
        // sent as null.
        viewModel.requestOrderPreinfo(
            this, productId, stockId, productNumber, addrId,
            peiType, solebuy, tvCouponPrice.tag as? String,
            tvRedPacketPrice.tag as? String
        )
    }

    private fun initObserver() {
        // Any value other than the three known states, null included, shows the error view.
        viewModel.state.observe(this, Observer<ViewState?> {
            when (it) {
                ViewState.STATE_EMPTY -> {
                    msvMultiple.showEmpty()
                }
                ViewState.STATE_ERROR -> {
                    msvMultiple.showError()
                }
                ViewState.STATE_CONTENT -> {
                    msvMultiple.showContent()
                }
                else -> {
                    msvMultiple.showError()
                }
            }
        })
        viewModel.tip.observe(this, Observer<String> {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        // A null preview is ignored, so the page keeps its last rendered data.
        viewModel.preinfoOrder.observe(this, Observer<OrderPreinfoBean?> {
            if (it != null)
                initData(it)
        })
        viewModel.orderCreateResult.observe(this, Observer<OrderCreateBean?> {
            if (it != null) {
                // The link is stored before the dialog is shown because every exit path from the
                // dialog calls goOrderDetail, which needs it.
                orderDetailLink = it.link
                showPaymentDialog(it.order_id, it.amount.toDoubleValue(), it.member_money.toDoubleValue())
            }
        })
        // The add button stays disabled until initData re-enables it after the next successful
        // preview. Example: tvCount shows 3 and the user taps add, so productNumber becomes 4; if
        // the request fails, productNumber goes back to 3. This restore is skipped when the count
        // row is hidden.
        viewModel.preInfoError.observe(this, Observer<Boolean?> {
            findViewById<ImageView>(R.id.iv_add).isEnabled = false
            val count: Int = tvCount.text.toString().toIntValue()
            // 恢复为界面上显示的数量
            if (count >= 1) {
                if (clCount.visibility == View.VISIBLE) {
                    productNumber = count
                }
            }
        })
        // 忽略支付提示
        payViewModel.getTip().observe(this, Observer<String?> { })
        // 付钱返回成功
        payViewModel.getPayOrderInfo().observe(this) {
            // "money" goes straight to the order detail, "friend" opens friendpay_link in a web
            // page, and any other code is handed to WaiMaiPay.
            val payCode = it?.payCode
            if (payCode == "money") {
                // 余额支付，成功返回！！
                goOrderDetail()
            } else if (payCode == "friend") {
                val link = it!!.friendpay_link
                if (link != null) {
                    val intent = WebActivity.buildIntentWithoutFlag(this, link)
                    startActivityForResult(intent, REQUEST_CODE_FRIEND_PAY)
                }
            } else {
                payOrder(it!!.payCode, it)
            }
        }
        // A payment failure also goes to the order detail page rather than staying on this page.
        payViewModel.getPayFailure().observe(this) {
            if (it == true) {
                // 支付失败，返回页面
                goOrderDetail()
            }
        }
    }

    private fun payOrder(paymentCode: String, data: Data_WaiMai_PayOrder) {
        dealWithPayOrder(paymentCode, data, WaiMaiPay.OnPayListener {
            goOrderDetail()
        })
    }

    /**
     * EventBus subscriber; only the "weixin_pay_success" message is acted on, and all other
     * messages are ignored.
     */
    @Subscribe
    fun onMessageEvent(event: RefreshEvent) {
        when (event.getmMsg()) {
            "weixin_pay_success" -> {
                // 支付成功，返回页面
                goOrderDetail()
            }
        }
    }

    companion object {
        const val REQUEST_CODE_ADDRESS = 18
        const val INTENT_PARAM_NUMBER = "number"
        const val INTENT_PARAM_PRODUCTID = "productId"
        const val INTENT_PARAM_STOCKID = "stockId"
        const val INTENT_PARAM_SOLEBUY = "solebuy"
        const val INTENT_PARAM_GROUPID = "groupId"
        const val INTENT_PARAM_SHAREID = "shareId"
        const val INTENT_PARAM_LIMIT_COUNT = "limitCount"

        /**
         * @param productId 商品id
         * @param stockId 分类id
         * @param number 数量
         * @param solebuy 优惠购id
         * @param groupId 拼团，团id
         * @param shareId 拼团，团分享id
         */
        fun buildIntent(
            context: Context, productId: String, stockId: String?, number: Int, solebuy: String? = null,
            groupId: String? = null, shareId: String? = null, limitCount: Int
        ): Intent {
            // Null optional arguments are stored as null extras, and onCreate reads them back as
            // null.
            return Intent(context, OrderSubmitActivity::class.java).apply {
                putExtra(INTENT_PARAM_PRODUCTID, productId)
                putExtra(INTENT_PARAM_NUMBER, number)
                putExtra(INTENT_PARAM_STOCKID, stockId)
                putExtra(INTENT_PARAM_SOLEBUY, solebuy)
                putExtra(INTENT_PARAM_GROUPID, groupId)
                putExtra(INTENT_PARAM_SHAREID, shareId)
                putExtra(INTENT_PARAM_LIMIT_COUNT, limitCount)
            }
        }
    }

    private fun dealWithPayOrder(
        code: String,
        data: Data_WaiMai_PayOrder,
        onPayListener: WaiMaiPay.OnPayListener
    ) {
        // Because the instance is reused, a later call with a different listener would not replace
        // the first one.
        if (pay == null) {
            pay = WaiMaiPay(this, onPayListener)
        }
        pay?.pay(code, data)
    }

    private fun showPaymentDialog(orderId: String, orderAmount: Double, balance: Double) {
        // Choosing a payment forwards the parameter and code to payViewModel.requestPay; the
        // result comes back through getPayOrderInfo.
        paymentDialog = PaymentDialog(
            this, orderId, orderAmount, balance,
            object : PaymentDialog.OnPaymentListener {
                override fun onPayment(paymentParam: String, code: String) {
                    payViewModel.requestPay(this@OrderSubmitActivity, paymentParam, code)
                }
            })
        // Dismissing the dialog in any way also leads to the order detail page.
        paymentDialog?.setOnDismissListener {
            goOrderDetail()
        }
        paymentDialog?.show()
    }

    private fun goOrderDetail() {
        // Opens the order link in WebActivity, reports RESULT_OK to the caller and closes this
        // screen.
        orderDetailLink?.let {
            startActivity(WebActivity.buildIntent(this, it))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun initData(orderPreinfoBean: OrderPreinfoBean) {
        // The delivery type is only chosen on the first preview, so later previews keep the user's
        // choice. "1" leaves the toggle visible and sets 1 without reloading. "2" and "3" hide the
        // toggle and reload with 2 or 1. Any other value leaves peiType at -1, so the next preview
        // checks again.
        if (peiType == -1) {
            val type = orderPreinfoBean.product.pei_type
            when (type) {
                "1" -> {
                    // 快递、快递自提,需要用户选择，默认打开快递
                    peiType = 1
                }
                "2" -> {
                    // 到店 到店自提
                    clDeliverytype.visibility = View.GONE
                    deliveryTypeChange(false)
                }
                "3"-> {
                    // 快递 快递自提
                    clDeliverytype.visibility = View.GONE
                    deliveryTypeChange(true)
                }
            }

        }
        // Re-enables the add button after a success, undoing the disable done by the preInfoError
        // observer.
        ivAdd.isEnabled = true
        // setOrderInfo runs last; it overwrites productNumber and the coupon and red-packet tags
        // with the server's values.
        setAddrInfo(orderPreinfoBean)
        setProductInfo(orderPreinfoBean)
        setOrderInfo(orderPreinfoBean)
    }

    private fun initClick() {
        tvLogistics.setOnClickListener(this)
        tvShopConsumption.setOnClickListener(this)
        ivSubtract.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        vgLogistics.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_logistics, R.id.tv_shop_consumption ->
                deliveryTypeChange(v.id == R.id.tv_logistics)
            R.id.iv_subtract -> {
                // The quantity never goes below 1 from this button.
                if (productNumber <= 1) {
                    return
                }
                productNumber--
            reloadData()
            }
            R.id.iv_add -> {
                    // There is no upper check here; the next preview's product number replaces
                    // this value, and a failed request restores it from tvCount.
                    productNumber++
                reloadData()
            }
            R.id.tv_submit -> {
                // With no usable address, submit opens the address picker instead of creating the
                // order.
                if (addrId.toIntValue() == 0) {
                    selectAddress()
                } else {
                    // The remark is taken from etMark at submit time; the coupon and red-packet
                    // tags hold the ids echoed back by the last preview.
                    viewModel.createOrder(this,
                        productId,
                        stockId,
                        productNumber,
                        addrId,
                        peiType, solebuy,
                        tvCouponPrice.tag as? String,
                        tvRedPacketPrice.tag as? String, groupId, shareId,
                        etMark.text.toString())
                }
            }
            R.id.vg_logistics -> {
                selectAddress()
            }
        }
    }

    private fun selectAddress() {
        // Reuses this activity's own intent, so the product extras from buildIntent travel to
        // ReceiveAddressActivity along with addr_id and is_mine.
        intent.setClass(this, ReceiveAddressActivity::class.java)
        this.intent.putExtra("addr_id", addrId)
        this.intent.putExtra("is_mine", false)
        startActivityForResult(intent, REQUEST_CODE_ADDRESS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_ADDRESS -> {
                // The result code is not checked: a return without data sets addrId to null before
                // the preview is reloaded.
                addrId = data?.getStringExtra("addr_id")
                reloadData()
            }
            REQUEST_CODE_FRIEND_PAY ->{
                goOrderDetail()
            }
        }
    }

    private fun deliveryTypeChange(isDelivery: Boolean) {
        tvLogistics.isSelected = isDelivery
        tvShopConsumption.isSelected = !isDelivery
        // If the indicator's params are not ConstraintLayout params, the indicator stays where it
        // is, but the rest of the switch still runs.
        val layoutParams = vIndicator.layoutParams as? ConstraintLayout.LayoutParams
        // Both the start and end constraints are pinned to the chosen tab, which centres the
        // indicator under that tab.
        layoutParams?.startToStart =
            if (isDelivery) R.id.tv_logistics else R.id.tv_shop_consumption
        layoutParams?.endToEnd =
            if (!isDelivery) R.id.tv_shop_consumption else R.id.tv_logistics
        vIndicator.layoutParams = layoutParams
        vgLogistics.visibility = if (isDelivery) View.VISIBLE else View.GONE
        vgShopConsumption.visibility = if (isDelivery) View.GONE else View.VISIBLE
        // Setting peiType before reloadData makes the new request carry the new delivery type.
        peiType = if (isDelivery) 1 else 2
        reloadData()
    }

    /**
     * 优惠券选择弹框
     */
    private fun showSelectCouponsDialog(coupons: List<CouponsBean>) {
        // Opens the coupon picker with the current selection marked; a new choice is stored in the
        // tag and triggers a new preview.
        val positiveButton = getString(R.string.mall_选择优惠券)
        val negativeButton = getString(R.string.mall_不使用优惠券)
        val couponsDialog = SelectCouponsDialog(this, coupons, positiveButton, negativeButton)
        // Pre-selects the coupon id left in the tag by the last preview.
        tvCouponPrice.tag?.let {
            couponsDialog.selectUniqueId = it as? String
        }
        couponsDialog.selectListener = {
            tvCouponPrice.tag = it
            reloadData()
        }
        couponsDialog.show()
    }

    /**
     * 红包选择弹框
     */
    private fun showSelectHongbaoDialog(coupons: List<HongbaoBean>) {
        // Reuses SelectCouponsDialog for red packets, storing the chosen id in tvRedPacketPrice's
        // tag.
        val positiveButton = getString(R.string.mall_选择红包)
        val negativeButton = getString(R.string.mall_不使用红包)
        val couponsDialog = SelectCouponsDialog(this, coupons, positiveButton, negativeButton)
        tvRedPacketPrice.tag?.let {
            couponsDialog.selectUniqueId = it as? String
        }
        couponsDialog.selectListener = {
            tvRedPacketPrice.tag = it
            reloadData()
        }
        couponsDialog.show()
    }

    private fun setOrderInfo(orderPreinfoBean: OrderPreinfoBean) {
        // Hiding the count row for huodong_type "2" also stops the preInfoError observer from
        // restoring productNumber.
        if ("2" == orderPreinfoBean.product.huodong_type) {
            clCount.visibility = View.GONE
        }
        tvXiaoji.text = orderPreinfoBean.product.all_product_price.moneyFormat()
        tvDeliveryPrice.text = orderPreinfoBean.freight.moneyFormat()
        // coupon_id "0" means no coupon is applied. In that case the hint shows how many coupons
        // are available, or mall_暂无 when the list is null or empty.
        if ("0" != orderPreinfoBean.coupon_id) {
            // 设置选中的优惠券
            tvCouponPrice.text = "-${orderPreinfoBean.coupon.moneyFormat()}"
        } else if (orderPreinfoBean.coupon_items != null &&
            orderPreinfoBean.coupon_items.isNotEmpty()
        ) {
            //有优惠券根据数量，无就显示暂无
            tvCouponPrice.text = null
            tvCouponPrice.hint = getString(
                R.string.mall_coupons_tip_format,
                orderPreinfoBean.coupon_items.size
            )
        } else {
            tvCouponPrice.text = null
            tvCouponPrice.setHint(R.string.mall_暂无)
        }
        // The picker opens only when there are coupons; otherwise the click listener is cleared,
        // so tapping does nothing.
        orderPreinfoBean.coupon_items?.takeIf { it.isNotEmpty() }?.run {
            tvCouponPrice.setOnClickListener { showSelectCouponsDialog(this) }
        } ?: tvCouponPrice.setOnClickListener(null)
        // Echoing the server's id into the tag makes the next reloadData or createOrder send the
        // coupon the server actually applied, including "0".
        tvCouponPrice.tag = orderPreinfoBean.coupon_id
        // Same rules as the coupon block: hongbao_id "0" means none is applied, and the hint
        // counts the available red packets.
        if ("0" != orderPreinfoBean.hongbao_id) {
            // 设置选中的红包
            tvRedPacketPrice.text = "-${orderPreinfoBean.hongbao.moneyFormat()}"
        } else if (orderPreinfoBean.hongbao_items != null &&
            orderPreinfoBean.hongbao_items.isNotEmpty()
        ) {
            //有红包根据数量，无就显示暂无
            tvRedPacketPrice.text = null
            tvRedPacketPrice.hint = getString(
                R.string.mall_red_package_tip_format,
                orderPreinfoBean.hongbao_items.size
            )
        } else {
            tvRedPacketPrice.text = null
            tvRedPacketPrice.setHint(R.string.mall_暂无)
        }
        orderPreinfoBean.hongbao_items?.takeIf { it.isNotEmpty() }?.run {
            tvRedPacketPrice.setOnClickListener { showSelectHongbaoDialog(this) }
        } ?: tvRedPacketPrice.setOnClickListener(null)
        // Stores the server's red-packet id so the next request sends it back.
        tvRedPacketPrice.tag = orderPreinfoBean.hongbao_id

        tvOrderPrice.text = orderPreinfoBean.total.moneyFormat()
        // Keeps the local quantity in step with the server's, so add and subtract work from the
        // confirmed number.
        productNumber = orderPreinfoBean.product.number.toIntValue()
        tvCount.text = productNumber.toString()
    }

    private fun setProductInfo(orderPreinfoBean: OrderPreinfoBean) {
        orderPreinfoBean.shop?.run {
            // Each block runs only when its part of the response is non-null.
            Utils.LoadCircslPicture(this@OrderSubmitActivity, logo, ivShopLogo)
            tvShopName.text = title
        }
        orderPreinfoBean.product?.run {
            Utils.LoadStrPicture(this@OrderSubmitActivity, photo, ivGoodsPic)
            tvGoodsDesc.text = title
            tvGoodsCategory.text = stock_name
            // A label from huodong_type is appended after the price: "1", "2" and "3" each add
            // their own resource string, and other values add nothing.
            tvGoodsPrice.text = SpannableStringBuilder().append(price.moneyFormat()).apply {
                when (huodong_type) {
                    "1" -> {
                        append("(" + getString(R.string.mall_抢购价) + ")")
                    }
                    "2" -> {
                        append("(" + getString(R.string.mall_砍成价) + ")")
                    }
                    "3" -> {
                        append("(" + getString(R.string.mall_拼团价) + ")")
                    }
                }
                // Only the first character of the formatted price is drawn at 14 dp; the span's
                // true argument makes the size count in dip.
                setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvGoodsCount.text = "x$number"
        }
    }

    private fun setAddrInfo(orderPreinfoBean: OrderPreinfoBean) {
        val addr = orderPreinfoBean.addr
        // An address counts only when it is present and its addr_id converts to a non-zero int.
        // The server's id is then stored in addrId so that submit can proceed.
        if (addr != null && addr.addr_id.toIntValue() != 0) {
            tvPersonInfo.text = getString(R.string.mall_收货人m) + addr.contact + "  " + addr.mobile
            tvAddressLogistics.text = getString(R.string.mall_收货地址m) + addr.addr
            addrId = addr.addr_id
            findViewById<TextView>(R.id.tv_address_tip).visibility = View.GONE

        } else {
            // With no address, the tip is shown and the contact lines are cleared; addrId keeps
            // whatever value it had before.
            findViewById<TextView>(R.id.tv_address_tip).visibility = View.VISIBLE
            tvPersonInfo.text = null
            tvAddressLogistics.text = null
        }
        // The shop-consumption area shows the shop's address, or an empty string when the response
        // has no shop.
        orderPreinfoBean.shop?.run {
            tvAddressConsumption.text = this.addr
        } ?: run { tvAddressConsumption.text = "" }

    }
}
