/*
 * Shows a full-height bottom sheet where the user picks how to pay an order, then hands the chosen
 * payment to a listener. The constructor decides the mode. When balance covers orderAmount, the
 * balance and the third-party rows act as single-choice buttons. Otherwise the balance is a toggle
 * that can be combined with exactly one third-party row. Every click goes through onClick to the
 * handler for the current mode, which then calls changeTextStatus to redraw the amount hints. The
 * throttled confirm stream checks the selection, builds the JSON request, notifies
 * onPaymentListener and dismisses.
 */
package com.dorronor.waimai.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.view.RxView
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_payment_layout.*
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class PaymentDialog(val mContext: Context,
                    val orderId: String,
                    private val orderAmount: Double,
                    private val balance: Double,
                    var onPaymentListener: OnPaymentListener? = null) : BottomSheetDialog(mContext, R.style.Dialog), View.OnClickListener {
    /**
     * Assigned only when confirm passes validation, so reading it before the first confirm throws.
     */
    lateinit var code: String
    private val TAG = PaymentDialog::class.java.simpleName
    private var singleSelectMode = true
    /**
     * Subscription to the confirm button's clicks; it is kept so it can be disposed when the
     * dialog leaves its window.
     */
    private var clickDisposable: Disposable? = null

    init {
        // 余额足够支付订单时为单选模式, 否则余额可与第三方支付组合
        singleSelectMode = balance >= orderAmount
    }

    /**
     * Stays null if the layout has no design_bottom_sheet container, and onStart then skips the
     * sheet setup.
     */
    private var mBehavior: BottomSheetBehavior<FrameLayout>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_payment_layout)
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            mBehavior = BottomSheetBehavior.from(bottomSheet)
        }

        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams

        initClickEvent()

        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append(mContext.getString(R.string.应支付金额))
        stringBuilder.append(NumberFormatUtils.getInstance().format(orderAmount),
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FF725C)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTitle.text = stringBuilder
        // Initial selection: single mode starts on the balance row; combined mode starts with the
        // balance plus ivAli, so a third party covers the shortfall.
        if (singleSelectMode) {
            ivMoney.isSelected = true
        } else {
            ivMoney.isSelected = true
            ivAli.isSelected = true
        }
        // With no balance, the balance row is deselected and cannot be clicked, leaving only
        // third-party choices.
        if (balance <= 0) {
            ivMoney.isSelected = false
            clMoney.isEnabled = false
        }
        // Picks the drawable by mode, one for single choice and one for toggling.
        ivMoney.setBackgroundResource(if (singleSelectMode) R.drawable.btn_dx_selector else R.drawable.btn_fx_selector)

        changeTextStatus()

        // The friend row is shown only when the stored value under "wxFriend" is "1".
        if ("1" == Hawk.get<String>("wxFriend")) {
            clWechatFriend.visibility = View.VISIBLE
        } else {
            clWechatFriend.visibility = View.GONE
        }
    }

    private fun initClickEvent() {
        ivClose.setOnClickListener {
            dismiss()
        }
        clMoney.setOnClickListener(this)
        clAli.setOnClickListener(this)
        clWechat.setOnClickListener(this)
        clWechatFriend.setOnClickListener(this)
        // throttleFirst drops further taps within one second of an accepted one. filter then lets
        // a tap through only if checkValide approves the current selection.
        clickDisposable = RxView.clicks(btConfirm)
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter { checkValide() }
                .subscribe {
                    code = getPayCode()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("order_id", orderId)
                        jsonObject.put("code", code)
                        // In combined mode the code never names the balance, so whether balance is
                        // used travels separately as use_money 1 or 0.
                        if (!singleSelectMode) {
                            jsonObject.put("use_money", if (ivMoney.isSelected) 1 else 0)
                        }
                        // Removes any dismiss listener, so the dismiss() below is not reported as
                        // a cancel once payment has been handed off.
                        setOnDismissListener(null)
                        onPaymentListener?.onPayment(jsonObject.toString(), code)
                        dismiss()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Disposes the confirm subscription only if it exists and is not already disposed.
        if (clickDisposable?.run {
                    if (isDisposed) null else this
                } != null) {
            clickDisposable?.dispose()
        }
    }

    /**
     * The checks run in order, so the first selected row wins. In combined mode the balance is
     * skipped because it is sent as use_money, and "friend" is the fallback when neither ivAli nor
     * ivWechat is selected.
     */
    private fun getPayCode(): String {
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
     * 校验支付方式的选择, [singleSelectMode] true代表余额单选 false代表余额复选模式
     * */
    private fun checkValide(): Boolean {
        // Xor over the flags is true when an odd number of them are set. Single mode passes when
        // exactly one of the four is selected: only ivAli gives true, none gives false. Combined
        // mode ignores ivMoney and counts only the third-party flags.
        return if (singleSelectMode) {
            (ivMoney.isSelected xor ivAli.isSelected) xor ivWechat.isSelected xor ivWechatFriend.isSelected
        } else ivAli.isSelected xor ivWechat.isSelected xor ivWechatFriend.isSelected
    }

    override fun onStart() {
        super.onStart()
        // Skipping the collapsed state and expanding makes the sheet open fully and close in one
        // swipe instead of stopping half-way.
        mBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onClick(v: View?) {
        if (singleSelectMode) {
            changeSelectStatusForSingleMode(v!!)
        } else {
            changeSelectStatusForMultipleMode(v!!)
        }
    }

    /**
     * Selects the clicked row and clears the other three, so exactly one choice stays set.
     */
    private fun changeSelectStatusForSingleMode(v: View) {
        ivMoney.isSelected = v.id == com.yimiaoss.waimai.R.id.clMoney
        ivAli.isSelected = v.id == com.yimiaoss.waimai.R.id.clAli
        ivWechat.isSelected = v.id == com.yimiaoss.waimai.R.id.clWechat
        ivWechatFriend.isSelected = v.id == com.yimiaoss.waimai.R.id.clWechatFriend
        changeTextStatus()
    }

    private fun changeSelectStatusForMultipleMode(v: View) {

        // Clicking the balance only toggles it. If no ivAli or ivWechat remains selected, ivAli is
        // forced on and the friend choice cleared, so a third party still pays the difference.
        if (v.id == com.yimiaoss.waimai.R.id.clMoney) {
            ivMoney.isSelected = !ivMoney.isSelected

            //假如支付宝和微信都没有选中,那么支付宝默认会变成选中状态,作用是需要第三方补全差价
            if (!ivAli.isSelected && !ivWechat.isSelected) {
                ivAli.isSelected = true
                ivWechatFriend.isSelected = false
            }
            changeTextStatus()
            return
        }

        // Clicking an already selected third-party row does nothing, so it cannot be deselected
        // and one third party always stays chosen.
        if (v.id == com.yimiaoss.waimai.R.id.clAli && ivAli.isSelected) {
            return
        }
        if (v.id == com.yimiaoss.waimai.R.id.clWechat && ivWechat.isSelected) {
            return
        }
        if (v.id == com.yimiaoss.waimai.R.id.clWechatFriend && ivWechatFriend.isSelected) {
            return
        }
        ivAli.isSelected = v.id == com.yimiaoss.waimai.R.id.clAli
        ivWechat.isSelected = v.id == com.yimiaoss.waimai.R.id.clWechat
        ivWechatFriend.isSelected = v.id == com.yimiaoss.waimai.R.id.clWechatFriend
        // Choosing the friend option drops the balance.
        if (ivWechatFriend.isSelected) {
            ivMoney.isSelected = false
        }
        changeTextStatus()
    }

    private fun changeTextStatus() {
        var pay_tip_format = R.string.pay_tip_format
        // Single mode: the balance row shows the balance, and the selected third-party row shows
        // the full order amount.
        if (singleSelectMode) {
            val tipText = mContext.getString(pay_tip_format, NumberFormatUtils.getInstance().format(orderAmount))
            tvMoneyTip.text = if (ivMoney.isSelected) "" + NumberFormatUtils.getInstance().format(balance) else ""
            tvAliTip.text = if (ivAli.isSelected) tipText else ""
            tvWechatTip.text = if (ivWechat.isSelected) tipText else ""
        } else {
            tvMoneyTip.text = getMoneyTip()
            // Combined mode: with the balance selected, the third party is told the remainder. For
            // example, order 50 and balance 30 give 20 with pay_tip_format2; without the balance
            // it shows 50 with pay_tip_format.
            val newOrderAmount = if (ivMoney.isSelected) {
                orderAmount - balance
            } else {
                orderAmount
            }
            pay_tip_format = if (ivMoney.isSelected) {
                R.string.pay_tip_format2
            } else {
                R.string.pay_tip_format
            }
            val tipText = mContext.getString(pay_tip_format, NumberFormatUtils.getInstance().format(newOrderAmount))
            tvAliTip.text = if (ivAli.isSelected) tipText else ""
            tvWechatTip.text = if (ivWechat.isSelected) tipText else ""
        }
    }

    /**
     * Wraps the formatted balance in a SpannableString, with no spans added.
     */
    private fun getMoneyTip(): SpannableString {
        val text = NumberFormatUtils.getInstance().format(balance)
        return SpannableString(text)
    }

    /**
     * Receives the JSON request text and the chosen code when confirm succeeds.
     */
    interface OnPaymentListener {
        fun onPayment(paymentParam: String, code: String)
    }
}
