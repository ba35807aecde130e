/*
 * Runs the payment screen for one order. The order id, amount and deadline come from the intent
 * made by buildIntent, and the user's balance is loaded through MallPayViewModel. The isSelected
 * flags of the balance, Alipay, WeChat and friend-pay icons are the shared state that the click
 * handlers change and that checkValide, getPayCode and changeTextStatus read. The confirm button's
 * clicks are throttled and validated before requestPay is called, and the view model's pay-order
 * LiveData then decides the next step. That step is to close for balance payment, open a web page
 * for friend pay, or hand the order to WaiMaiPay. A countdown runs toward the deadline, and the
 * EventBus registration and Rx subscriptions made in onCreate are released in onDestroy.
 */
package com.dorronor.mall.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.view.RxView
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.ToastUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.mall.viewmodel.MallPayViewModel
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.text.NumberFormat
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MallPayActivity : AppCompatActivity() {

    val ivBack: ImageView by lazy { findViewById<ImageView>(R.id.iv_back) }
    val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_title) }
    val tvMore: TextView by lazy { findViewById<TextView>(R.id.tv_more) }
    val vBg: View by lazy { findViewById<View>(R.id.v_bg) }
    val tvPaymentAmount: TextView by lazy { findViewById<TextView>(R.id.tv_payment_amount) }
    val tvTime: TextView by lazy { findViewById<TextView>(R.id.tv_time) }
    val ivMoney: ImageView by lazy { findViewById<ImageView>(R.id.iv_money) }
    val clMoney: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_money) }
    val ivAli: ImageView by lazy { findViewById<ImageView>(R.id.iv_ali) }
    val clAli: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_ali) }
    val ivWechat: ImageView by lazy { findViewById<ImageView>(R.id.iv_wechat) }
    val clWechat: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_wechat) }
    val btConfirm: Button by lazy { findViewById<Button>(R.id.bt_confirm) }
    val tvMoneyTip: TextView by lazy { findViewById<TextView>(R.id.tv_money_tip) }
    val tvAliTip: TextView by lazy { findViewById<TextView>(R.id.tv_ali_tip) }
    val tvWechatTip: TextView by lazy { findViewById<TextView>(R.id.tv_wechat_tip) }
    /**
     * These two views are looked up with ids from com.yimiaoss.waimai.R, not from the R imported
     * for the other views.
     */
    val clWechatFriend :View by lazy {findViewById<View>(com.yimiaoss.waimai.R.id.clWechatFriend)}
    val ivWechatFriend :ImageView by lazy {findViewById<ImageView>(com.yimiaoss.waimai.R.id.ivWechatFriend)}

    /**
     * 下单所需要的一些基本信息
     */
    private lateinit var orderId: String
    private var orderMoney: Double = 0.0
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis(); 0 means no countdown
     * is shown.
     */
    private var endTimestamp: Long = 0L

    /**
     * Overwritten by getPayCode on every confirm that passes checkValide.
     */
    private var code = "alipay"
    private lateinit var nf: NumberFormat

    /**
     * Created on the first external payment and reused afterwards, so the listener given on later
     * calls is not used.
     */
    private var pay: WaiMaiPay? = null

    /**
     * 余额
     */
    private lateinit var balance: String
    /**
     * Stays true until user info arrives, then is true only when balance >= orderMoney.
     */
    private var singleSelectMode: Boolean = true

    /**
     * 可释放RxJava订阅的组件
     */
    private lateinit var compositeDisposable: CompositeDisposable


    private lateinit var viewModel: MallPayViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_order_layout)
        // Lets onMessageEvent receive RefreshEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        nf = NumberFormatUtils.getInstance()
        compositeDisposable = CompositeDisposable()
        viewModel = ViewModelProviders.of(this).get(MallPayViewModel::class.java)

        tvTitle.setText(R.string.支付页面)
        // Replaced by the listener set later in onCreate, which also ends in goBack for iv_back.
        ivBack.setOnClickListener { goBack() }
        intent.apply {
            // Missing extras fall back to an empty id, a 0.0 amount and a 0 timestamp.
            orderId = getStringExtra(INTENT_PARAM_ORDER_ID) ?: ""
            orderMoney = getDoubleExtra(INTENT_PARAM_ORDER_MONET, 0.0)
            endTimestamp = getLongExtra(INTENT_PARAM_ORDER_END_TIMESTAMP, 0L)
        }

        tvPaymentAmount.text = nf.format(orderMoney)
        initObserver()
        viewModel.requestUserInfo(this)
        // throttleFirst drops further clicks within one second of a passed click, and filter
        // blocks the request unless checkValide holds.
        compositeDisposable.add(RxView.clicks(btConfirm)
            .throttleFirst(1, TimeUnit.SECONDS)
            .filter { checkValide() }
            .subscribe {
                code = getPayCode()
                // The value is 1 only in multi-select mode with balance ticked; paying fully by
                // balance in single mode uses the "money" code with 0 instead.
                val useBalance = if (singleSelectMode) 0 else if (ivMoney.isSelected) 1 else 0
                viewModel.requestPay(this, orderId, code, useBalance)
            })
        setTime()
        ivBack.setOnClickListener { onViewClicked(it) }
        clMoney.setOnClickListener { onViewClicked(it) }
        clAli.setOnClickListener { onViewClicked(it) }
        clWechat.setOnClickListener { onViewClicked(it) }
        clWechatFriend.setOnClickListener { onViewClicked(it) }
        // The friend-pay row is shown only when the value stored under "wxFriend" is exactly "1";
        // a missing value hides it.
        if ("1"==Hawk.get<String>("wxFriend")){
            clWechatFriend.visibility = View.VISIBLE
        }else{
            clWechatFriend.visibility = View.GONE
        }
    }

    private fun initObserver() {
        val tipObserver = Observer<String?> { it?.let { it1 -> ToastUtils.showCentreToast(it1) } }
        viewModel.getTip().observe(this, tipObserver)

        viewModel.getUserInfo().observe(this, androidx.lifecycle.Observer {
            if (null == it)
                return@Observer
            balance = it.money
            // For example, a balance of "30" against an order of 50.0 gives multi-select, while
            // "80" gives single-select.
            singleSelectMode = balance.toDoubleValue() >= orderMoney
            if (singleSelectMode) {   //单选模式
                ivMoney.isSelected = true
            } else {    //多选模式
                // In multi-select mode, balance and Alipay are preselected so checkValide passes
                // at once.
                ivMoney.isSelected = true
                ivAli.isSelected = true
            }
            // A balance of zero or less leaves the balance row unticked and disabled. In
            // single-select mode this can only happen when orderMoney <= 0, and then nothing is
            // selected.
            if (balance.toDoubleValue() <= 0) {
                ivMoney.isSelected = false
                clMoney.isEnabled = false
            }
            ivMoney.setBackgroundResource(if (singleSelectMode) R.drawable.btn_dx_selector else R.drawable.btn_fx_selector)
            changeTextStatus()

        })

        viewModel.getPayOrderInfo().observe(this, androidx.lifecycle.Observer {
            // When the server reports payment from balance, the screen closes with no external
            // payment call.
            if ("money" == it?.payCode) {
                goBack()
            } else if ("friend"==it?.payCode){
               // A null friendpay_link leaves the screen open with no action.
               it?.friendpay_link?.let {
                   val intent = WebActivity.buildIntentWithoutFlag(this, it)
                   startActivityForResult(intent, REQUEST_CODE_FRIEND_PAY)
               }
            } else {
                // Any other code goes to WaiMaiPay, and the !! throws if the LiveData emits null.
                payOrder(it!!.payCode, it)
            }
        })
    }

    /**
     * Any result that returns with this request code closes the screen, whatever the resultCode.
     */
    val REQUEST_CODE_FRIEND_PAY :Int=18

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            REQUEST_CODE_FRIEND_PAY->{
                goBack()
            }
        }
    }

    private fun dealWithPayOrder(code: String, data: Data_WaiMai_PayOrder, onPayListener: WaiMaiPay.OnPayListener) {
        if (null == pay) {
            pay = WaiMaiPay(this, onPayListener)
        }
        pay!!.pay(code, data)
    }

    private fun payOrder(code: String, data: Data_WaiMai_PayOrder) {
        dealWithPayOrder(code, data, WaiMaiPay.OnPayListener {
            // Only success closes the screen; a failure leaves it open so the user can confirm
            // again.
            if (it) {
                goBack()
            }
        })
    }

    private fun goBack() {
        // Every exit path, including the back arrow, reports RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }


    @SuppressLint("CheckResult")
    private fun setTime() {
        if (endTimestamp > 0) {
            // Whole seconds left, truncated toward zero. For example, 125,400 ms left gives 125,
            // and being 500 ms past the deadline gives 0, not a negative value.
            val count = (endTimestamp - System.currentTimeMillis()) / 1000
            if (count < 0) {
                doOnTimeout()
                return
            }
            // interval emits 0, 1, 2 and so on, and take(1 + count) yields count + 1 ticks, so the
            // label counts from count down to 0 (125 shows 2 minutes and 5 seconds first).
            // onComplete then calls doOnTimeout.
            val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(1 + count)
                .map { getString(R.string.pay_time_format, (count - it) / 60, ((count - it) % 60)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tvTime.text = it }, { it.printStackTrace() }, { doOnTimeout() })

            // Added so that onDestroy disposes the countdown.
            compositeDisposable.add(disposable)
        }
    }

    private fun doOnTimeout() {
        tvTime.setText(R.string.支付超时)
        //超时后替换确认按钮的点击监听，不再发起支付
        btConfirm.setOnClickListener { }
    }

    private fun changeSelectStatusForSingleMode(view: View) {
        // Exactly one row ends up selected: the one that was clicked.
        ivMoney.isSelected = view.id == R.id.cl_money
        ivAli.isSelected = view.id == R.id.cl_ali
        ivWechat.isSelected = view.id == R.id.cl_wechat
        ivWechatFriend.isSelected = view.id == com.yimiaoss.waimai.R.id.clWechatFriend
        changeTextStatus()
    }

    private fun changeSelectStatusForMultipleMode(view: View) {
        if (view.id == R.id.cl_money) {
            ivMoney.isSelected = !ivMoney.isSelected
            //切换余额后，若其余支付方式均未选中，则默认选中支付宝
            if (!ivAli.isSelected && !ivWechat.isSelected && !ivWechatFriend.isSelected)
                ivAli.isSelected = true
            changeTextStatus()
        } else {
            // Clicking the already-selected external row is ignored so that it cannot be
            // deselected.
            if (view.id == R.id.cl_ali && ivAli.isSelected ||
                view.id == R.id.cl_wechat && ivWechat.isSelected ||
                view.id == com.yimiaoss.waimai.R.id.clWechatFriend && ivWechatFriend.isSelected
            ) {
                return
            }
            ivAli.isSelected = view.id == R.id.cl_ali
            ivWechat.isSelected = view.id == R.id.cl_wechat
            ivWechatFriend.isSelected = view.id == com.yimiaoss.waimai.R.id.clWechatFriend
            changeTextStatus()
        }
    }

    /**
     * @description
     * 需要区分单选模式和多选模式
     */
    private fun changeTextStatus() {
        if (singleSelectMode) { //余额足够支付所需金额，单选模式
            // In single-select mode, the tip beside the selected method shows the full order
            // amount. The friend row has no tip view.
            val content = NumberFormatUtils.getInstance().format(orderMoney).let { getString(R.string.pay_tip_format, it) }
            tvMoneyTip.text = if (ivMoney.isSelected) content else ""
            tvAliTip.text = if (ivAli.isSelected) content else ""
            tvWechatTip.text = if (ivWechat.isSelected) content else ""
        } else { //余额不足，多选模式
            tvMoneyTip.text = getMoneyTip()
            val money =
                if (ivMoney.isSelected) orderMoney - balance.toDoubleValue() else orderMoney
            val content = getString(
                if (ivMoney.isSelected) R.string.pay_tip_format2 else R.string.pay_tip_format,
                NumberFormatUtils.getInstance().format(money)
            )
            tvAliTip.text = if (ivAli.isSelected) content else ""
            tvWechatTip.text = if (ivWechat.isSelected) content else ""
        }

    }

    /**
     * Colours the formatted balance from where it first appears to the end of the text. index > 0
     * skips the colour when the amount is absent or sits at the very start.
     */
    private fun getMoneyTip(): SpannableString {
        return if (ivMoney.isSelected) {
            val result =
                NumberFormatUtils.getInstance().format(Utils.parseDouble(balance))
            val content = getString(R.string.pay_tip_format3, result)
            SpannableString(content).apply {
                val index = content.indexOf(result)
                if (index > 0) {
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                this@MallPayActivity,
                                R.color.color_FF725C
                            )
                        ), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else {
            SpannableString("")
        }
    }

    private fun checkValide(): Boolean {
        // A chain of xor is true when an odd number of flags is set. The selection handlers leave
        // at most one flag set per group, so this amounts to requiring exactly one.
        return if (singleSelectMode) ivMoney.isSelected xor ivAli.isSelected xor ivWechat.isSelected xor ivWechatFriend.isSelected
        else ivAli.isSelected xor ivWechat.isSelected xor ivWechatFriend.isSelected

    }

    private fun getPayCode(): String {
        // Checks follow the order shown, and "friend" is the fallback. In multi-select mode
        // balance is sent separately as useBalance, so it is not returned here.
        return if (singleSelectMode) {
            when {
                ivMoney.isSelected -> "money"
                ivAli.isSelected -> "alipay"
                ivWechat.isSelected -> "wxpay"
                else -> "friend"
            }
        } else {
            when {
                ivAli.isSelected -> "alipay"
                ivWechat.isSelected -> "wxpay"
                else -> "friend"
            }
        }
    }

    /**
     * The row click targets and the back arrow route through here, and each row's handler depends
     * on singleSelectMode.
     */
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.cl_money, R.id.cl_ali, R.id.cl_wechat ,com.yimiaoss.waimai.R.id.clWechatFriend -> {
                if (singleSelectMode)
                    changeSelectStatusForSingleMode(view)
                else
                    changeSelectStatusForMultipleMode(view)
            }

            R.id.iv_back -> goBack()
            else -> {
            }
        }
    }

    @Subscribe
    fun onMessageEvent(event: RefreshEvent) {
        // Closes the screen when a RefreshEvent carries the message "weixin_pay_success".
        if ("weixin_pay_success" == event.getmMsg())
            goBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels the countdown and the confirm-click subscription.
        if (!compositeDisposable.isDisposed)
            compositeDisposable.dispose()
    }

    companion object {

        private const val INTENT_PARAM_ORDER_ID = "orderId"
        private const val INTENT_PARAM_ORDER_MONET = "orderMoney"
        private const val INTENT_PARAM_ORDER_END_TIMESTAMP = "orderEndTimestamp"

        /**
         * The keys written here match the ones read in onCreate. endTimestamp is in epoch
         * milliseconds, and 0 disables the countdown.
         */
        @JvmStatic
        fun buildIntent(
            context: Context,
            orderId: String,
            money: Double,
            endTimestamp: Long
        ): Intent {
            val intent = Intent(context, MallPayActivity::class.java)
            intent.apply {
                putExtra(INTENT_PARAM_ORDER_ID, orderId)
                putExtra(INTENT_PARAM_ORDER_MONET, money)
                putExtra(INTENT_PARAM_ORDER_END_TIMESTAMP, endTimestamp)
            }
            return intent
        }
    }

}
