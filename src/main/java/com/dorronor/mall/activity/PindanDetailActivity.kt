/*
 * Shows the pintuan detail of one order and lets the user share or save a picture of its card.
 * onCreate binds the views, registers observers on OrderOperatorViewModel and asks it for the info
 * of the orderId extra. Each result reaches initData, which fills the card, draws a QR code of the
 * share link and switches between the countdown and the finished state. The share buttons render
 * cvCard to a bitmap and hand it to a ShareAction. Two of them and the save button also write that
 * bitmap to the gallery through saveBitmap.
 */
package com.dorronor.mall.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.classic.common.MultipleStatusView
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.widget.CountdownView
import com.dorronor.waimai.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * Implements UMShareListener so the activity itself can be passed to setCallback for every share
 * it starts.
 */
class PindanDetailActivity : AppCompatActivity(), UMShareListener {
    @BindView(com.yimiaoss.waimai.R.id.title_tv)
    lateinit var titleTv: TextView

    @BindView(com.yimiaoss.waimai.R.id.back_iv)
    lateinit var backIv: ImageView

    @BindView(R.id.cl_share_container)
    lateinit var clShareContainer: ConstraintLayout

    @BindView(com.yimiaoss.waimai.R.id.tv_wx)
    lateinit var tvWx: TextView

    @BindView(com.yimiaoss.waimai.R.id.tv_circle_friends)
    lateinit var tvCircleFriends: TextView

    @BindView(com.yimiaoss.waimai.R.id.tv_qq)
    lateinit var tvQq: TextView

    @BindView(com.yimiaoss.waimai.R.id.tv_qq_zone)
    lateinit var tvQqZone: TextView

    @BindView(com.yimiaoss.waimai.R.id.tv_save)
    lateinit var tvSave: TextView

    @BindView(R.id.cl_pindan_info)
    lateinit var clPindanInfo: ConstraintLayout

    @BindView(R.id.ll_head_images)
    lateinit var llHeadImages: LinearLayout

    @BindView(R.id.tv_pindan_status)
    lateinit var tvPindanStatus: TextView

    @BindView(R.id.cv_card)
    lateinit var cvCard: CardView

    @BindView(R.id.iv_customer_pic)
    lateinit var ivCustomerPic: ImageView

    @BindView(R.id.tv_customer_name)
    lateinit var tvCustomerName: TextView

    @BindView(R.id.tv_shop_name)
    lateinit var tvShopName: TextView

    @BindView(R.id.iv_application_icon)
    lateinit var ivApplicationIcon: ImageView

    @BindView(R.id.iv_goods_pic)
    lateinit var ivGoodsPic: ImageView

    @BindView(R.id.tv_goods_name)
    lateinit var tvGoodsName: TextView

    @BindView(R.id.tv_goods_price)
    lateinit var tvGoodsPrice: TextView

    @BindView(R.id.tv_original_price)
    lateinit var tvOriginalPrice: TextView

    @BindView(R.id.iv_qr_code)
    lateinit var ivQrCode: ImageView

    @BindView(R.id.tv_go_home)
    lateinit var tvGoHome: TextView

    @BindView(R.id.nsv_list)
    lateinit var nsvList: NestedScrollView

    @BindView(com.yimiaoss.waimai.R.id.msv_multiple)
    lateinit var msvMultiple: MultipleStatusView

    @BindView(com.yimiaoss.waimai.R.id.cvCountdown)
    lateinit var cvCountdown: CountdownView

    private lateinit var viewModel: OrderOperatorViewModel

    val TAG = PindanDetailActivity::class.java.simpleName

    /**
     * Rendered from cvCard each time it is read, so every share and save reflects the card as it
     * currently is.
     */
    private val shareBitmap
        get() = Utils.getBitmapFromView(cvCard)

    /**
     * When non-null, saveBitmap returns without inserting again, and the save button also shows
     * mall_save_success.
     */
    var saveUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pindan_detail)
        // Binding has to come before initObserver and the request, because the observers write
        // straight into the bound views.
        ButterKnife.bind(this)
        viewModel = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
        initObserver()
        // Without an orderId extra no request is made, and the views keep their layout state.
        intent.getStringExtra("orderId")?.let { viewModel.getPintuanInfo(this, it) }
        titleTv.setText(R.string.mall_拼团详情)
        backIv.setOnClickListener {
            finish()
        }
    }

    /**
     * Tips from the view model are shown as toasts, and each PintuanDetailInfoBean it posts
     * refills the whole card through initData.
     */
    private fun initObserver() {
        viewModel.getTip().observe(this, Observer {
            com.dorronor.mall.ToastUtil.show(it)
        })
        viewModel.getPintuanInfo().observe(this, Observer {
            initData(it)
        })
    }

    /**
     * Overwrites the views on every call, so a repeated result simply replaces what was shown.
     */
    private fun initData(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val items = pintuanDetailInfoBean.items
        Utils.LoadStrPicture(this, items.photo, ivGoodsPic)
        // A null userinfo leaves the avatar and nickname as they were.
        items.userinfo?.let {
            Utils.LoadStrPicture(this, it.face, ivCustomerPic)
            tvCustomerName.text = it.nickname
        }
        tvGoodsName.text = items.title
        tvShopName.text = items.shop_title
        tvGoodsPrice.text = moneyFormat(items.huodong_price)
        val priceText = SpannableString(moneyFormat(items.price))
        // The span covers 0 until length, so the whole formatted original price is struck through.
        priceText.setSpan(StrikethroughSpan(), 0, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvOriginalPrice.text = priceText
        items.share_link?.let {
            // relative share links are resolved against the route URL
            val shareUrl = if (it.startsWith("http")) it else Api.ROUTE_URL + it

            // Encodes the resolved URL as a 400 by 400 pixel QR image with a null last argument.
            // For example, a share_link of "/detail" is encoded as Api.ROUTE_URL + "/detail".
            val qrCodeBitmap = CodeUtils.createImage(shareUrl, 400, 400, null)
            ivQrCode.setImageBitmap(qrCodeBitmap)
        }
        // Only statuses "1" and "2" are handled. Any other value leaves the status text, the
        // go-home button and the countdown untouched.
        when (items.status) {
            "1" -> {
                // The format string is filled with items.diff.
                tvPindanStatus.text = getString(R.string.mall_拼团format, items.diff)
                tvGoHome.visibility = View.GONE
                // For example, an end_time of "1800" becomes a deadline of 1800000 below.
                cvCountdown.visibility = View.VISIBLE
                // end_time arrives as a string of seconds; the countdown takes milliseconds.
                cvCountdown.setDeadline(items.end_time.toLongValue() * 1000)
            }
            "2" -> {
                tvPindanStatus.text = getString(R.string.mall_拼单成功)
                tvGoHome.visibility = View.VISIBLE
                cvCountdown.visibility = View.GONE
            }
        }
    }

    @OnClick(com.yimiaoss.waimai.R.id.tv_circle_friends, com.yimiaoss.waimai.R.id.tv_wx,
            com.yimiaoss.waimai.R.id.tv_qq, com.yimiaoss.waimai.R.id.tv_qq_zone,
            com.yimiaoss.waimai.R.id.tv_save)
    /**
     * One handler serves all five buttons. Only the save button skips ShareAction, and the when
     * block picks the platform for the rest.
     */
    fun onClick(v: View) {
        var shareAction: ShareAction? = null
        if (v.id != com.yimiaoss.waimai.R.id.tv_save)
            shareAction = ShareAction(this)
        when (v.id) {
            com.yimiaoss.waimai.R.id.tv_wx -> shareAction?.setPlatform(SHARE_MEDIA.WEIXIN)
            com.yimiaoss.waimai.R.id.tv_circle_friends -> {
                // Shares to the circle and to QZone first write the card to the gallery. The
                // WEIXIN and QQ shares do not.
                saveBitmap()
                shareAction?.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            com.yimiaoss.waimai.R.id.tv_qq -> shareAction?.setPlatform(SHARE_MEDIA.QQ)
            com.yimiaoss.waimai.R.id.tv_qq_zone -> {
                saveBitmap()
                shareAction?.setPlatform(SHARE_MEDIA.QZONE)
            }
            com.yimiaoss.waimai.R.id.tv_save -> {
                saveBitmap()
                // saveBitmap already shows its own toast when the insert succeeds. This second
                // message depends only on saveUrl being set.
                if (saveUrl != null)
                    Toast.makeText(this, R.string.mall_save_success, Toast.LENGTH_SHORT).show()
            }
        }
        // Reached only for the four share buttons. The card is rendered as it is now, with this
        // activity receiving the share callbacks.
        if (shareAction != null) {
            shareAction.withMedia(UMImage(this, shareBitmap))
            shareAction.setCallback(this)
            shareAction?.share()
        }
    }

    /**
     * Writes the current card bitmap into the device's image store under the title and description
     * "shareImg". It skips the insert entirely while saveUrl is non-null.
     */
    private fun saveBitmap() {
        if (saveUrl != null)
            return
        // insertImage returns the new content URI as a string, or null when the insert fails.
        // TextUtils.isEmpty treats null as empty, so a failed insert sends no broadcast and shows
        // no toast.
        val savedUri = MediaStore.Images.Media.insertImage(contentResolver, shareBitmap, "shareImg",
                "shareImg")
        if (!TextUtils.isEmpty(savedUri)) {
            // let the gallery pick up the new image
            sendBroadcast(Intent("com.android.camera.NEW_PICTURE", Uri.parse(savedUri)))
            ToastUtil.show(R.string.保存成功)
            Log.e(TAG, savedUri)
        }
    }

    /**
     * All four share callbacks have empty bodies, so the start, result, cancel and error of a
     * share cause no reaction in this activity.
     */
    override fun onStart(p0: SHARE_MEDIA?) {

    }

    override fun onResult(p0: SHARE_MEDIA?) {

    }

    override fun onCancel(p0: SHARE_MEDIA?) {

    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {

    }
}
