/*
 * Renders a shop's promotions sheet from the ShopDetail passed in the intent: coupon list, member
 * red packet, activity tags, delivery fees and hours, and the announcement. onCreate sizes the
 * panel, wires the close button and then calls initData, which fills each section in turn. The
 * coupon adapter reports claims through a listener into mCouponStatus, and closing returns it to
 * the caller. Tapping the red packet either opens login or posts shop_id to the server, with the
 * reply handled by VipRedPacketInfoCallback; requestGetShopRedPacket then claims one packet and
 * dismisses the dialog whether the request succeeds or fails.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MyShopCardRvQuanAdapter
import com.dorronor.waimai.dialog.VipRedPacketDialog
import com.dorronor.waimai.model.VipRedPacketBean

import java.text.NumberFormat

import org.json.JSONException
import org.json.JSONObject

/**
 * Desc : 商家活动界面
 */
class ShopActivityCardActivity : Activity() {

    private var startY: Int = 0
    private var endY: Int = 0
    private var shop_id: String? = null
    /**
     * Set by setActivityInfo: true only when the shop has at least one activity.
     */
    var hasActivities = false
    /**
     * Assigned at the start of initData, so the adapter, layout manager and HTTP calls below must
     * only run after that point.
     */
    internal lateinit var context: Context
    internal val gson = Gson()
    /**
     * Assigned in onCreate before initData runs, because setDeliveryInfo formats every price with
     * it.
     */
    private lateinit var nf: NumberFormat
    var mRedPacketInfo: VipRedPacketBean? = null
    /**
     * Starts false and changes only when the coupon adapter's listener fires; it is returned to
     * the caller under "isGetCouponSuccess" when the sheet closes.
     */
    private var mCouponStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_card)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<LinearLayout>(R.id.ll_out).apply {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // The panel takes 75% of the screen height, e.g. 1920 px gives 1440 px.
                height = (resources.displayMetrics.heightPixels * 0.75).toInt()
            }.let {
                // Assigning the modified params back to the view applies the new height.
                layoutParams = it
            }
        }
        nf = NumberFormatUtils.getInstance()
        findViewById<ImageView>(R.id.mIvclose).setOnClickListener {

            val intentReturn = Intent();
            // The caller reads this flag to learn whether a coupon was claimed while the sheet was
            // open.
            intentReturn.putExtra("isGetCouponSuccess", mCouponStatus);
            //设置返回码和返回携带的数据
            setResult(RESULT_OK, intentReturn);
            finish()
        }
        // Runs last, after nf is ready and the close button is wired.
        initData()
    }


    private fun initData() {
        context = this
        (intent.getSerializableExtra("shop_detail") as ShopDetail)?.let {
            shop_id = it.shop_id
            findViewById<TextView>(R.id.mTvshopName).setText(it.title)
            showHongbaoAndCoupon(it)
            setActivityInfo(it.huodong)
            setDeliveryInfo(it)
            setGonggao(it)
        }
    }

    /**
     * 展示优惠红包和优惠券
     */
    private fun showHongbaoAndCoupon(shopDetail: ShopDetail) {
        val couponEntity = shopDetail.shop_coupon
        // The coupon section is shown only when shop_coupon exists and has a non-empty title;
        // otherwise it is hidden.
        if (couponEntity != null && !TextUtils.isEmpty(couponEntity.title)) {
            // 有优惠券
            findViewById<LinearLayout>(R.id.mllQuan).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_quan).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = MyShopCardRvQuanAdapter(context, shopDetail)
            adapter.setGetStatusChangedListener {
                mCouponStatus = it
            }
            // Items are added before the adapter is attached, so the list is populated on its
            // first layout pass.
            adapter.addData(couponEntity.items)
            findViewById<RecyclerView>(R.id.rv_quan).adapter = adapter
        } else {
            findViewById<LinearLayout>(R.id.mllQuan).visibility = View.GONE
        }

        val redPacketEntity = shopDetail.member_hongbao
        if (redPacketEntity != null && !TextUtils.isEmpty(redPacketEntity.title)) {
            // 有红包
            findViewById<LinearLayout>(R.id.mllRedpackage).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvRedPackTitle).text = redPacketEntity.title
            findViewById<TextView>(R.id.tv_redpack_content).text = redPacketEntity.desc
            findViewById<TextView>(R.id.mTvRedPackPrice).text = Utils.parseDouble(redPacketEntity.hongbao_amount).toString()
            findViewById<TextView>(R.id.mTvRedPackGet).setOnClickListener {
                // With no token the login screen opens instead; after login the user must tap
                // again.
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this))
                } else showRedPacketDialog()
            }
        } else {
            findViewById<LinearLayout>(R.id.mllRedpackage).visibility = View.GONE
        }

        // Status "1" marks the packet as already claimed, and the button is then disabled. A
        // missing entity falls to the "领取" branch, but its section is already hidden.
        if ("1" == redPacketEntity?.status) {
            // 已领
            findViewById<TextView>(R.id.mTvRedPackGet).text = this.getString(R.string.已领)
            findViewById<TextView>(R.id.mTvRedPackGet).isSelected = true
            findViewById<TextView>(R.id.mTvRedPackGet).isEnabled = false
        } else {
            // 领取
            findViewById<TextView>(R.id.mTvRedPackGet).text = this.getString(R.string.领取)
            findViewById<TextView>(R.id.mTvRedPackGet).isSelected = false
        }
    }

    /**
     * Nothing is shown directly here; the package info is fetched first and the reply goes to
     * VipRedPacketInfoCallback.
     */
    private fun showRedPacketDialog() {
        requestVipRedPacketInfo()
    }

    /**
     * 获取vip 红包礼包
     */
    private fun requestVipRedPacketInfo() {

        // Returns silently when not logged in, so no request and no dialog follow.
        if (!Auth.hasLogin()) return

        val param = JSONObject()
        try {
            param.put("shop_id", shop_id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpUtils.postUrl(context, "client/member/hongbaopackage/getShopHongbao", param.toString(), false, VipRedPacketInfoCallback(this))
    }

    /**
     * Claims one packet for this shop. It is called from VipRedPacketSelectAction with the chosen
     * packet and the open dialog.
     */
    fun requestGetShopRedPacket(packetBean: VipRedPacketBean.RedPacketBean, dialog1: VipRedPacketDialog) {

        if (!Auth.hasLogin()) return

        val param = JSONObject()
        try {
            param.put("shop_id", shop_id)
            param.put("hongbao_id", packetBean.hongbao_id)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpUtils.postUrl(context, "client/member/hongbaopackage/upgradeHb", param.toString(), false, object : OnRequestSuccessCallback {
            override fun onSuccess(url: String?, json: String?) {
                Log.d("jyw", "提取红包成功 == $json")
                // An empty response body is treated as a failure and leaves the dialog open.
                if (TextUtils.isEmpty(json)) {
                    ToastUtil.show(this@ShopActivityCardActivity.getString(R.string.程序异常))
                    return
                }
                ToastUtil.show(this@ShopActivityCardActivity.getString(R.string.领取成功))
                dialog1.dismiss()
            }

            override fun onBeforeAnimate() {

            }

            // On a failed request the dialog is closed after the failure toast, just as on
            // success.
            override fun onErrorAnimate() {
                Log.d("jyw", "提取红包失败1")
                ToastUtil.show(this@ShopActivityCardActivity.getString(R.string.领取失败))
                dialog1.dismiss()
            }
        })
    }

    private fun setActivityInfo(huodong: List<ShopDetail.HuodongEntity>?) {
        // A null or empty list hides the whole activity block and clears hasActivities.
        if (huodong == null || huodong.isEmpty()) {
            // 没有商家活动
            hasActivities = false
            findViewById<ConstraintLayout>(R.id.cl_youhui).visibility = View.GONE
            return
        }
        hasActivities = true
        findViewById<ConstraintLayout>(R.id.cl_youhui).visibility = View.VISIBLE
        val text = getString(R.string.活动个数)
        // The activity count fills the format string, e.g. 3 activities yield the "活动个数" text with
        // 3 inserted.
        val activityInfoText = String.format(text, huodong.size)
        findViewById<TextView>(R.id.tv_activity_count2).text = activityInfoText
        // Clearing first keeps repeated calls from stacking duplicate rows.
        findViewById<LinearLayout>(R.id.ll_activity_tag_container).removeAllViews()
        for (i in 0 until huodong.size) {
            val activityInfo = huodong[i]
            // The parent is passed only so the row gets matching LayoutParams; it is attached by
            // addView below.
            val view = LayoutInflater.from(this).inflate(R.layout.item_activity_layout, findViewById<LinearLayout>(R.id.ll_activity_tag_container), false)
            view.findViewById<TextView>(R.id.tv_activity_tag).apply {
                this.text = activityInfo.word
                val color = activityInfo.color
                // Each tag gets its own background built from the activity's color string.
                background = getActivityTagDrawable(color)
            }
            view.findViewById<TextView>(R.id.tv_activity_info).apply {
                this.text = activityInfo.title
            }
            findViewById<LinearLayout>(R.id.ll_activity_tag_container).addView(view)
        }
    }

    /**
     * 动态获取活动标签的背景色
     */
    private fun getActivityTagDrawable(color: String): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Utils.parseColor(color))
        // The 4 dp radius is converted to pixels, e.g. at density 3.0 it becomes 12 px.
        gradientDrawable.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, resources.displayMetrics)
        return gradientDrawable
    }

    private fun setDeliveryInfo(shopDetail: ShopDetail) {
        // An empty freight or "0" is shown as free delivery in the else branch.
        if (!TextUtils.isEmpty(shopDetail.freight) && shopDetail.freight != "0") {
            // When is_reduce_pei is "1", the text shows reduceEd_freight and appends the original
            // freight struck through.
            val isReducePrice = "1" == shopDetail.is_reduce_pei
            val dFText = if (isReducePrice) {
                getString(R.string.起送_送达_配送, nf.format(Utils.parseDouble(shopDetail.min_amount)), shopDetail.pei_time, nf.format(Utils.parseDouble(shopDetail.reduceEd_freight)))
            } else {
                getString(R.string.起送_送达_配送2, nf.format(Utils.parseDouble(shopDetail.min_amount)), shopDetail.pei_time, nf.format(Utils.parseDouble(shopDetail.freight)))
            }
            val sb = SpannableStringBuilder(dFText)
            // The displayed text swaps each "/" for two spaces before any spans are added.
            val dFTextWithoutFreightInfo = dFText.replace("/", "  ")
            val sbWithoutFreightInfo = SpannableStringBuilder(dFTextWithoutFreightInfo)
            if (isReducePrice) {
                val originPrice = nf.format(Utils.parseDouble(shopDetail.freight))
                sb.append(" ")
                sb.append(originPrice)
                val start = dFText.length + 1
                val end = sb.length
                sb.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(AbsoluteSizeSpan(10, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                sbWithoutFreightInfo.append(" ")
                sbWithoutFreightInfo.append(originPrice)
                // The struck price starts one past the text length, skipping the added space; e.g.
                // for 20 chars of text and a price "5", the span covers index 21 to 22.
                val startWithoutFreight = dFTextWithoutFreightInfo.length + 1
                val endWithoutFreight = sbWithoutFreightInfo.length
                sbWithoutFreightInfo.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), startWithoutFreight, endWithoutFreight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sbWithoutFreightInfo.setSpan(StrikethroughSpan(), startWithoutFreight, endWithoutFreight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sbWithoutFreightInfo.setSpan(AbsoluteSizeSpan(10, true), startWithoutFreight, endWithoutFreight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Only the slash-free builder is displayed.
            findViewById<TextView>(R.id.tv_delivery_price).text = sbWithoutFreightInfo
        } else {
            val dFText = String.format(getString(R.string.起送_送达_免配送), nf.format(Utils.parseDouble(shopDetail.min_amount)), shopDetail.pei_time)
            findViewById<TextView>(R.id.tv_delivery_price).text = dFText.replace("/", "  ")
        }

        val sb = StringBuilder()
        // Each delivery window becomes "stime-ltime" plus a tab, e.g. two windows give
        // "10:00-14:00\t17:00-21:00\t".
        for (peiTime in shopDetail.ps_time) {
            val time = peiTime.stime + "-" + peiTime.ltime
            sb.append("$time\t")
        }
        findViewById<TextView>(R.id.tv_delivery_time).text = getString(R.string.delivery_time_format_m, sb.toString())
    }

    private fun setGonggao(shopDetail: ShopDetail) {
        // The announcement block appears only when delcare is non-empty.
        if (!TextUtils.isEmpty(shopDetail.delcare)) {
            findViewById<TextView>(R.id.tv_announcement_detail).text = shopDetail.delcare
            findViewById<ConstraintLayout>(R.id.cl_announcement).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.cl_announcement).visibility = View.GONE
        }
    }
}
