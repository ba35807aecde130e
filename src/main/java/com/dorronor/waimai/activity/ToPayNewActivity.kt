/*
 * Runs checkout in three steps. The pay button fetches the profile and opens PaymentDialog with
 * the balance. The chosen parameters are posted to pay the order. The reply then goes to
 * WaiMaiPay, or, for friend pay, to a WeChat share or a web page. Every success ends in paid().
 * Completion can come from the WaiMaiPay callback, a return from the friend-pay page, or a
 * weixin_pay_success RefreshEvent.
 */
package com.dorronor.waimai.activity

import com.dorronor.mall.activity.WebActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.dialog.SelectFriendTypeDialog
import com.dorronor.waimai.model.MineProfileBean
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Pays an order: its amount and pay-by time, then the method picked in PaymentDialog (the
 * balance from client/member/info), sent to the API extra or client/payment/order; a friend pays
 * on the friend-pay page or through a WeChat share of it. Paid, it ends with RESULT_OK and the
 * BACK_URL it was given.
 */
class ToPayNewActivity : AppCompatActivity() {
    companion object {
        const val MONEY = "money"
        const val ORDER_ID = "order_id"
        const val BACK_URL = "back_url"
        const val FROM = "from"
        const val API = "api"
        const val TO_WEBVIEW = "webview"
        const val TO_WAIMAI = "waimai"
        const val TO_PAOTUI = "paotui"
        /**
         * This is the request code for the friend-pay WebActivity, and onActivityResult reacts
         * only to it.
         */
        private const val REQUEST_FRIEND_PAY = 18

        @JvmStatic
        fun startActivity(activity: Activity?, orderId: String?, money: Double, from: String) {
            // This starter passes no API or BACK_URL, so pay() posts to client/payment/order and
            // the result carries a null BACK_URL.
            activity?.startActivity(Intent(activity, ToPayNewActivity::class.java)
                .putExtra(ORDER_ID, orderId).putExtra(MONEY, money).putExtra(FROM, from))
        }
    }

    /**
     * A missing order id becomes an empty string, so the order-number text and PaymentDialog never
     * get null.
     */
    private val orderId by lazy { intent.getStringExtra(ORDER_ID).orEmpty() }
    /**
     * A missing amount is read as 0.0.
     */
    private val money by lazy { intent.getDoubleExtra(MONEY, 0.0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_pay)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.支付订单)
        findViewById<TextView>(R.id.tv_amount).text = money.moneyFormat()
        findViewById<TextView>(R.id.tv_order_id).text = getString(R.string.订单号s, orderId)
        // countdownTime holds a deadline in epoch milliseconds; 0 or a missing extra leaves the
        // countdown text empty. Only hour and minute are shown in the device's time zone, e.g. a
        // deadline at 14:05 prints 14:05.
        val until = intent.getLongExtra("countdownTime", 0L)
        findViewById<TextView>(R.id.tv_countdown).text =
            if (until > 0) getString(R.string.pay_before_format, SimpleDateFormat("HH:mm", Locale.CHINA).format(until)) else ""
        findViewById<View>(R.id.bt_pay).setOnClickListener { choosePayment() }
        // The activity stays registered until onDestroy, so any weixin_pay_success event posted
        // while it exists calls paid().
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun choosePayment() {
        // The profile is fetched on every tap, so the dialog always gets the balance as it is at
        // that moment.
        HttpUtils.postUrlWithBaseResponse(this, "client/member/info", "", true, object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
            override fun onSuccess(url: String?, data: BaseResponse<MineProfileBean>?) {
                PaymentDialog(this@ToPayNewActivity, orderId, money, data?.data?.money.toDoubleValue(), object : PaymentDialog.OnPaymentListener {
                    override fun onPayment(paymentParam: String, code: String) = pay(paymentParam, code)
                }).show()
            }
        })
    }

    private fun pay(param: String, code: String) {
        // The custom API is used only when FROM is TO_WEBVIEW and the API extra is non-empty; FROM
        // waimai with any API still posts to client/payment/order.
        val api = intent.getStringExtra(API)?.takeIf { TO_WEBVIEW == intent.getStringExtra(FROM) && it.isNotEmpty() } ?: "client/payment/order"
        HttpUtils.postUrlWithBaseResponse(this, api, param, true, object : OnRequestSuccess<BaseResponse<Data_WaiMai_PayOrder>>() {
            override fun onSuccess(url: String?, data: BaseResponse<Data_WaiMai_PayOrder>?) {
                // An empty reply still goes on with a blank order, so the chosen code reaches the
                // next step.
                val order = data?.data ?: Data_WaiMai_PayOrder()
                order.payCode = code
                // Friend pay does not pay here. After a WeChat share, only a weixin_pay_success
                // event can finish this screen; returning from the web page calls paid().
                if ("friend" == code) {
                    SelectFriendTypeDialog(this@ToPayNewActivity).apply {
                        onSelectListener = { wechat ->
                            if (wechat) ShareAction(this@ToPayNewActivity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(UMWeb(order.friendpay_link)).share()
                            else startActivityForResult(Intent(this@ToPayNewActivity, WebActivity::class.java)
                                .putExtra("url", order.friendpay_link), REQUEST_FRIEND_PAY)
                        }
                    }.show()
                } else {
                    // A false result leaves this screen open.
                    WaiMaiPay(this@ToPayNewActivity) { if (it) paid() }.pay(code, order)
                }
            }
        })
    }

    private fun paid() {
        // Hands back the BACK_URL given at start unchanged, or null if there was none.
        setResult(RESULT_OK, Intent().putExtra(BACK_URL, intent.getStringExtra(BACK_URL)))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every return from the friend-pay page calls paid(), whatever its result code.
        if (requestCode == REQUEST_FRIEND_PAY) paid()
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        // Only the weixin_pay_success message counts; other RefreshEvents are ignored.
        if ("weixin_pay_success" == event.getmMsg()) paid()
    }
}
