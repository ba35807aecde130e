/*
 * Shows the detail page of a mall product that may be in a flash-sale, bargain or group-buy
 * activity, and lets the user share it, collect it, take coupons, pick a spec and buy. onCreate
 * reads the product id from the intent and asks GoodsDetailViewModel for the detail; LiveData
 * observers then send page state, toasts, the loaded detail and share data back into this screen.
 * initData hands each part of the detail to its own setter: banner, shop, evaluation, activity
 * buttons, coupons and specs, service tags and the share card. Scrolling fades the title bar in,
 * moves the tab indicator and shows or hides a floating small video. Video playback state is
 * shared through static fields on SmallVideoUtil and Api, which the banner, the scroll handler,
 * the lifecycle methods and the full-screen return path all read and write.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Api.TOKEN
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toFloatValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.common.utils.Utils.LoadCircslPicture
import com.dorronor.common.utils.Utils.LoadStrPicture
import com.dorronor.common.utils.Utils.convertDate
import com.dorronor.common.utils.Utils.getLoginIntent
import com.dorronor.common.utils.Utils.parseLong
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.adapter.EvaluationPhotoAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.CouponseDialog
import com.dorronor.mall.dialog.SpecificationsDialog
import com.dorronor.mall.holder.NetWorkImageHolderView
import com.dorronor.mall.model.GoodsDetailShareBean
import com.dorronor.mall.model.GoodsDetailsBean
import com.dorronor.mall.model.PhotoInfoBean
import com.dorronor.mall.model.ShopCouponsBean
import com.dorronor.mall.model.ShopInfoBean
import com.dorronor.mall.model.StockInfoBean
import com.dorronor.mall.model.TabEntity
import com.dorronor.mall.utils.GlideSimpleLoader
import com.dorronor.mall.viewmodel.GoodsDetailViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.SmallVideoUtil
import com.dorronor.waimai.widget.MyConvenientBanner
import com.zhy.view.flowlayout.FlowLayout

import kotlinx.android.synthetic.main.activity_qiang_gou_goods_detail.*

import kotlin.jvm.JvmStatic

/**
 * The activity is its own click listener so that the bottom buttons inflated at runtime can share
 * one handler that dispatches on each button's tag.
 */
class QiangGouGoodsDetailActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Extra keys written by buildIntent and read back in onCreate.
         */
        const val INTENT_PARAM_PRODUCTID = "productId"
        const val INTENT_PARAM_SHAREID = "shareId"
        /**
         * Tags set on the inflated bottom buttons; onClick compares against them, so a button left
         * without a tag does nothing when pressed.
         */
        const val BUTTON_ACTION_BUY = "buy"
        const val BUTTON_ACTION_TIP = "tip"

        @JvmStatic
        fun buildIntent(context: Context, productId: String, shareId: String? = null): Intent {
            val intent = Intent(context, QiangGouGoodsDetailActivity::class.java)
            intent.putExtra(INTENT_PARAM_PRODUCTID, productId)
            intent.putExtra(INTENT_PARAM_SHAREID, shareId)
            return intent
        }

        fun logd(msg: String){
            Log.d("jyw" ,msg)
        }

        /**
         * Request code for the full-screen video screen; onActivityResult treats it apart from
         * every other request code.
         */
        const val REQUEST_PLAY_VIDEO: Int = 0x201
    }

    val TAG = QiangGouGoodsDetailActivity::class.java.canonicalName
    /**
     * Written by the spec dialog's select callback together with buyCount.
     */
    var selectStockInfoBean: StockInfoBean? = null
    /**
     * Assigned at the start of initData. showSpecificationsDialog reads it, and every listener
     * that can reach that method is attached only after the detail has loaded.
     */
    private lateinit var goodsDetail: GoodsDetailsBean
    private lateinit var viewModel: GoodsDetailViewModel
    private lateinit var iwHelper: ImageWatcherHelper
    /**
     * Copied from the detail in setActivityInfo; "0" later tells the spec dialog that the purchase
     * does not join the activity.
     */
    private lateinit var huodongType: String
    /**
     * Both share dialogs are built once, on the first request that carries data, and are reused
     * after that; the two are cached separately because they are built from different share data.
     */
    var shareDialog: ActivityDetailDialog? = null
    var rewardShareDialog: ActivityDetailDialog? = null
    /**
     * Starts at 1 and is replaced whenever the spec dialog reports a selection.
     */
    private var buyCount = 1
    /**
     * Set to true for every huodong_type other than "0". It switches prices to the activity price
     * and turns on the purchase limit check.
     */
    private var inActivity: Boolean = false
    var specificationsDialog: SpecificationsDialog? = null
    /**
     * True when the detail has spec groups. Without them the buy action skips the spec dialog and
     * confirms one unit straight away.
     */
    private var specSupport: Boolean = false
    var shareId : String ?= null
    var productId : String?= null
    /**
     * Views are set up before the ViewModel is fetched, and the observers are registered before
     * the detail request goes out, so the response always has a UI to land in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qiang_gou_goods_detail)
        // On API 21 and above the status bar is made translucent so the content can draw under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        shareId = intent.getStringExtra(INTENT_PARAM_SHAREID)
        productId = intent.getStringExtra(INTENT_PARAM_PRODUCTID)
        initView()
        viewModel = ViewModelProviders.of(this).get(GoodsDetailViewModel::class.java)
        initObserver()
        // When the intent carries no product id, no detail request is made.
        productId?.let { viewModel.requestGoodsDetail(it) }
        // Used only by showImage, which can only be reached from a banner click after the detail
        // has loaded.
        iwHelper = ImageWatcherHelper.with(this, GlideSimpleLoader())
    }

    private fun initObserver() {
        // Maps each ViewState to a state of the multi-state view; any value not listed shows the
        // error view.
        viewModel.state.observe(this, Observer {
            when (it) {
                ViewState.STATE_EMPTY -> msvMultiple.showEmpty()
                ViewState.STATE_ERROR -> msvMultiple.showError()
                ViewState.STATE_CONTENT -> msvMultiple.showContent()
                else -> msvMultiple.showError()
            }
        })
        viewModel.tip.observe(this, Observer { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })
        // Only a non-null detail is passed on to initData.
        viewModel.goodsDetail.observe(this, Observer { it?.let { initData(it) } })
        viewModel.shareDataNoType.observe(this, Observer { showShareDialogNoType(it) })
        viewModel.shareDataWithType.observe(this, Observer { showShareDialogWithType(it) })
    }

    /**
     * Called first with null (from the share icon), which requests the share data. The ViewModel
     * then posts to shareDataNoType, whose observer calls back with real data, and that call
     * builds and caches the dialog. let(show) returns Unit, so the run block runs only while no
     * dialog has been cached yet.
     */
    private fun showShareDialogNoType(shareData: GoodsDetailShareBean?) {
        shareDialog?.let(ActivityDetailDialog::show) ?: run {
            if (shareData == null) {
                viewModel.requestShareData(this, productId!!)
                return
            }
            shareDialog = ActivityDetailDialog(this ,shareContentView(shareData) , shareData.items.share_info).apply {
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    /**
     * Works like showShareDialogNoType, but requests the share data with type "1" and caches its
     * dialog in rewardShareDialog, so the commission share and the plain share never replace each
     * other.
     */
    private fun showShareDialogWithType(shareData: GoodsDetailShareBean?) {
        rewardShareDialog?.let(ActivityDetailDialog::show) ?: run {
            if (shareData == null) {
                viewModel.requestShareData(this, productId!!, "1")
                return
            }
            rewardShareDialog = ActivityDetailDialog(this ,shareContentView(shareData) , shareData.items.share_info).apply {
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    /**
     * Returns a builder lambda rather than a view, so the dialog can inflate the content into its
     * own parent when it needs it.
     */
    private fun shareContentView(shareData: GoodsDetailShareBean): (parentView: ViewGroup) -> View {
        return { parentView: ViewGroup ->
            val shareItemBean = shareData.items
            val shareView = LayoutInflater.from(this).inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
            LoadStrPicture(this, shareItemBean.photo, shareView.findViewById(R.id.ivGoodsPic))
            shareView.findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(shareData.items.qrBitmap)
            shareView.findViewById<TextView>(R.id.tv_goods_name).text = shareItemBean.title
            shareView.findViewById<TextView>(R.id.tv_shop_name).text = shareItemBean.shop_title
            // An activity product shows its activity price; otherwise it shows the lowest price.
            shareView.findViewById<TextView>(R.id.tv_goods_price).text = if (inActivity) shareItemBean.huodong_price.moneyFormat() else shareItemBean.min_price.moneyFormat()
            val originalPriceTv = shareView.findViewById<TextView>(R.id.tv_original_price)
            val builder = SpannableStringBuilder()
            // The strikethrough span covers exactly the appended max-price text.
            builder.append(shareItemBean.max_price.moneyFormat() ,StrikethroughSpan() , SPAN_EXCLUSIVE_EXCLUSIVE)
            originalPriceTv.text = builder
            // The struck-through original price only makes sense next to an activity price, so it
            // is hidden otherwise.
            if(!inActivity){
                shareView.findViewById<TextView>(R.id.tv_original_price).visibility = GONE
            }
            // Types "1", "2" and "3" each map to an activity label; any other value yields null,
            // and no tag is added.
            when (shareItemBean.huodong_type) {
                "1" -> {
                    getString(R.string.mall_抢购活动)
                }
                "2" -> {
                    getString(R.string.mall_砍价活动)
                }
                "3" -> {
                    getString(R.string.mall_拼团活动)
                }
                else -> {
                    null
                }
            }?.let {
                val tagTv = TextView(this)
                tagTv.text = it
                tagTv.setTextColor(Color.WHITE)
                // 8sp white text on the activity tag background.
                tagTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8F)
                tagTv.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                // -2 is WRAP_CONTENT for both width and height.
                shareView.findViewById<FlowLayout>(R.id.fl_title).addView(tagTv, -2, -2)
            }
            // The sharer's avatar and nickname are filled in only for a logged-in user, meaning
            // TOKEN is non-empty.
            if (TextUtils.isEmpty(TOKEN).not()) {
                shareData.items.userinfo.let { userInfo ->
                    LoadCircslPicture(this, userInfo.face, shareView.findViewById(R.id.ivCustomerPic))
                    shareView.findViewById<TextView>(R.id.tv_customer_name).text = userInfo.nickname
                }
            }
            shareView
        }
    }

    /**
     * Dispatches on the view tag, so one listener serves whichever buttons setActivityInfo
     * created.
     */
    override fun onClick(v: View?) {
        when (v?.tag) {
            BUTTON_ACTION_BUY -> {
                showSpecificationsDialog()
            }
            BUTTON_ACTION_TIP -> {
                if (TextUtils.isEmpty(TOKEN)) {
                    startActivity(getLoginIntent(this))
                } else {
                    // productId is non-null here because the detail, and with it this button, is
                    // only loaded when the intent supplied an id.
                    viewModel.requestNotify(this, productId!!)
                }
            }
        }
    }

    /**
     * The title bar background and the tabs start fully transparent; calculateAlpha fades them in
     * as the page scrolls.
     */
    private fun initView() {
        llTitle.background.mutate().alpha = 0
        ctlTab.alpha = 0F
        // Each scroll event updates the floating video, the title fade and the selected tab, in
        // that order.
        nsvList.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            isShowMyVideoSmall(v, scrollY, oldScrollY)
            calculateAlpha(v)
            calculateIndicatorPosition(v)
        })
        ctlTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab positions depend on whether setEvaluationInfo removed the evaluation tab.
                // With three tabs, 1 is evaluations and 2 is details; with two tabs, 1 is details.
                // Each target subtracts the title bar height so the section lands just below the
                // overlaid bar.
                when (position) {
                    0 -> {
                        nsvList.scrollTo(nsvList.scrollX, 0)
                    }
                    1 -> {
                        if (ctlTab.tabCount > 2) {
                            nsvList.scrollTo(nsvList.scrollX, clEvaluation.top - llTitle.height)
                        } else {
                            nsvList.scrollTo(nsvList.scrollX, wvDetail.top - llTitle.height)
                        }
                    }
                    2 -> {
                        nsvList.scrollTo(nsvList.scrollX, wvDetail.top - llTitle.height)
                    }
                }
            }

            override fun onTabReselect(position: Int) {}
        })
        // Passing null means the first tap fetches share data, and later taps reuse the cached
        // dialog.
        ivShare.setOnClickListener { showShareDialogNoType(null) }
        ivBack.setOnClickListener { finish() }
        // setCompoundDrawables uses each drawable's own bounds, unlike the WithIntrinsicBounds
        // variant, so all three icons are given explicit 18dp square bounds.
        val rect = Rect(0, 0, dp2px(18 ,this).toInt(), dp2px(18 ,this).toInt())
        val customerDrawable = getDrawable(R.mipmap.mall_icon_customer_service)
        customerDrawable?.bounds = rect
        val shopDrawable = getDrawable(R.mipmap.mall_icon_shop)
        shopDrawable?.bounds = rect
        val collectionDrawable = getDrawable(R.mipmap.mall_icon_collection)
        collectionDrawable?.bounds = rect
        tvCustomerService.setCompoundDrawables(null, customerDrawable, null, null)
        tvShop.setCompoundDrawables(null, shopDrawable, null, null)
        tvCollection.setCompoundDrawables(null, collectionDrawable, null, null)


        // Closing the floating video sets isManualClose, which stops the scroll handler from
        // reopening it until the user scrolls back above the threshold.
        iv_small_close.setOnClickListener {
            my_small_video.visibility = View.GONE
            SmallVideoUtil.setIsShowSmall(false,small_video_view)
            isManualClose = true
        }

        // The shared static video position and the manual-close flag are reset for every new
        // instance of the screen.
        isManualClose = false
        SmallVideoUtil.currentPosition = 0
        Api.currentVideoPosition = 0
    }
    private var isManualClose = false
    /**
     * 底部滑动时 小视频显示开关
     */
    private fun isShowMyVideoSmall(v: NestedScrollView?, scrollY: Int, oldScrollY: Int) {
        // Api.currentPageIsShouldSmallVideo is set by setBanner only when the first banner item is
        // a video, and it is cleared while another banner page is selected.
        if (Api.currentPageIsShouldSmallVideo) {
            if (v == null) {
                return
            }
            val isMyManualClickPause = SmallVideoUtil.isMyManualClickPause
            logd("是我手动点击的暂停吗？ == $isMyManualClickPause")
            // A pause the user made by hand is respected; scrolling neither shows the floating
            // video nor resumes playback.
            if (isMyManualClickPause){
                return
            }
            val scallY = v.getScrollY()
            // The threshold is half the screen width; on a 1080px-wide screen the floating video
            // appears once scrollY passes 540.
            val halfScreenWidth = this.resources
                .displayMetrics.widthPixels / 2
            if (scallY > halfScreenWidth) {
                if (!isManualClose) {
                    // A finished video is not shown again; only the shared position is reset to 0.
                    if (SmallVideoUtil.isVideoFinished) {
                        logd("scallY > screenWidth / 2检测到视频放完了...")
                        Api.currentVideoPosition = 0
                    } else {
                        // The floating video is shown only while playback has not been paused; the
                        // main player is paused and the small player takes over.
                        if (!SmallVideoUtil.isVideoPaused) {
                            my_small_video.visibility = View.VISIBLE
                            Jzvd.goOnPlayOnPause()
                            SmallVideoUtil.setIsShowSmall(true,small_video_view)
                        }
                    }
                }
            } else {
                my_small_video.visibility = View.GONE
                logd("old = $oldScrollY -- new = $scallY")
                // A positive oldScrollY minus scallY means the page moved up. The main player
                // resumes only once scallY is below half the width minus 5px (535 on a 1080px
                // screen), which gives a small margin at the threshold.
                if (oldScrollY - scallY > 0){ //向上滚动
                    if (scallY < halfScreenWidth - 5) {
                        Jzvd.goOnPlayOnResume()
                        SmallVideoUtil.setIsShowSmall(false,small_video_view)
                    }
                }
                // Returning above the threshold clears the manual close, so the floating video may
                // appear again on the next scroll down.
                isManualClose = false
            }
            // The big player's controller is hidden on every qualifying scroll event.
            SmallVideoUtil.hideBigVideoController()
        } else {
            Log.d("jyw", "当前不允许播放小视频 也没有视频商品详情...")
        }
    }


    /**
     * Stops the small player and releases every Jzvd player so no playback outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        SmallVideoUtil.stop(small_video_view)
        Jzvd.releaseAllVideos()
    }

    /**
     * Selects the tab of the last section whose top has passed under the title bar. Example: title
     * height 150, wvDetail.top 2000, scrollY 1900 gives detailHeight -50, so the details tab is
     * selected (index 2 with evaluations, 1 without).
     */
    private fun calculateIndicatorPosition(v: NestedScrollView?) {
        v ?: return
        val scrollY = v.scrollY
        val evaluationHeight = clEvaluation.top - llTitle.height - scrollY
        val detailHeight = wvDetail.top - llTitle.height - scrollY
        val hasEvaluation = clEvaluation.visibility == View.VISIBLE
        when {
            detailHeight <= 0 -> ctlTab.currentTab = if (hasEvaluation) 2 else 1
            // The evaluation check is only applied while that section is visible, because its tab
            // is removed when it is hidden.
            evaluationHeight <= 0 && hasEvaluation -> ctlTab.currentTab = 1
            else -> ctlTab.currentTab = 0
        }
    }

    /**
     * alpha is scrollY divided by the screen width, clamped to 0..1. For example, scrollY 540 on a
     * 1080px screen gives 0.5, so the background alpha is 127 and the tabs are half opaque. mutate
     * keeps the alpha change off other views that share the same drawable state.
     */
    private fun calculateAlpha(v: NestedScrollView?) {
        v ?: return
        var alpha = v.scrollY * 1F / resources.displayMetrics.widthPixels
        if (alpha > 1) {
            alpha = 1F
        }
        if (alpha < 0) {
            alpha = 0F
        }
        llTitle.background.mutate().alpha = (alpha * 255).toInt()
        ctlTab.alpha = alpha
    }

    /**
     * Can run more than once, because the coupon dialog asks for the detail again. The setters
     * that add child views clear their containers first.
     */
    private fun initData(goodsDetail: GoodsDetailsBean) {
        this.goodsDetail = goodsDetail
        wvDetail.webChromeClient = WebChromeClient()
        wvDetail.webViewClient = WebViewClient()
        wvDetail.settings.defaultTextEncodingName = "UTF-8"
        // The intro is loaded as an HTML string only when it is non-empty.
        goodsDetail.intro?.takeIf(String::isNotEmpty)?.let {
            wvDetail.loadData(it, "text/html;charset=UTF-8", "UTF-8")
        }

        // setBanner reads photos[0], so it is only called with a non-empty list.
        goodsDetail.photos?.takeIf(List<PhotoInfoBean>::isNotEmpty)?.let { setBanner(it) }
        goodsDetail.shopinfo?.let { shopInfo ->
            setShopInfo(shopInfo, goodsDetail)
        }
        setEvaluationInfo(goodsDetail)
        setActivityInfo(goodsDetail)
        setCouponsAndSpec(goodsDetail)
        setService(goodsDetail)
        setShareInfo(goodsDetail)
        // A non-positive end time hides the deadline row; otherwise it is shown as a yyyy-MM-dd
        // date.
        if (toLongValue(goodsDetail.end_time) <= 0) {
            llDeadline.visibility = GONE
        } else {
            llDeadline.visibility = VISIBLE
            tvDeadline.text = convertDate(toLongValue(goodsDetail.end_time), "yyyy-MM-dd")
        }
        // is_collect equal to "1" marks the item as collected, which selects the view and switches
        // it to the filled icon at 20dp.
        tvCollection.isSelected = "1" == goodsDetail.is_collect
        val collectionDrawable = getDrawable(if (tvCollection.isSelected) R.mipmap.mall_icon_shoucang else R.mipmap.mall_icon_collection)
        val iconSize = dp2px(20 ,this).toInt()
        val rect = Rect(0, 0, iconSize, iconSize)
        collectionDrawable?.bounds = rect
        tvCollection.setCompoundDrawables(null, collectionDrawable, null, null)
        tvCollection.setOnClickListener {
            if (TextUtils.isEmpty(TOKEN)) {
                startActivity(getLoginIntent(this))
            } else {
                // Sends 1 when the item is not collected yet and 0 when it is, so each tap asks
                // for the opposite of the current state.
                viewModel.changeCollectionStatus(this, productId!!, if (it.isSelected.not()) 1 else 0)
            }
        }
    }

    /**
     * The share card is shown only when the commission parses to a value above 0. The tip text is
     * a fixed first line followed by the formatted commission sentence, with the commission number
     * itself shown larger and in red.
     */
    private fun setShareInfo(goodsDetail: GoodsDetailsBean) {
        cvShare.visibility = if (toDoubleValue(goodsDetail.commission) > 0) VISIBLE else GONE
        if (goodsDetail.commission != null) {
            if (toDoubleValue(goodsDetail.commission) > 0) {
                val builder = SpannableStringBuilder()
                val tip1 = getString(R.string.mall_share_tip2) + "\n"
                builder.append(tip1)
                val commissionText = getString(R.string.mall_share_tip_format, goodsDetail.commission)
                val commissionValue = goodsDetail.commission.toString()
                // The span offsets are the number's index in the formatted sentence plus the first
                // line's length, since that line sits before it in the builder. If the number is
                // not found, return@also skips the append as well, and only the first line is
                // shown.
                commissionText.indexOf(commissionValue).also {
                    if (it < 0) {
                        return@also
                    }
                    val commissionValueColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.mall_color_F54343))
                    // true makes the 17 a dp size rather than a pixel size.
                    val size = AbsoluteSizeSpan(17, true)
                    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.mall_color_333333))
                    builder.append(commissionText, colorSpan, SPAN_EXCLUSIVE_EXCLUSIVE)
                    val commissionColorStart = it + tip1.length
                    builder.setSpan(commissionValueColor, commissionColorStart, commissionColorStart + commissionValue.length + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(size, commissionColorStart, commissionColorStart + commissionValue.length + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                tvShareTip.text = builder
                // A logged-out user only gets a toast here, where other actions open the login
                // screen.
                cvShare.setOnClickListener {
                    if (TextUtils.isEmpty(TOKEN)) {
                        Toast.makeText(this, R.string.mall_login_tip, Toast.LENGTH_SHORT).show()
                    } else {
                        showShareDialogWithType(null)
                    }
                }
            }
        }
    }

    /**
     * A null label list gives no tags. Each label becomes a tag view with a 10dp end margin, added
     * after the container has been cleared.
     */
    private fun setService(goodsDetail: GoodsDetailsBean) {
        val serviceList = goodsDetail.label_list ?: ArrayList()
        llTipTagContainer.removeAllViews()
        serviceList.forEach {
            val tv = getServiceTagView(it)
            val margin = ViewGroup.MarginLayoutParams(-2, -2)
            val padding = dp2px(10 ,this).toInt()
            margin.setMarginEnd(padding)
            llTipTagContainer.addView(tv, margin)
        }
    }

    /**
     * 12sp grey text with a 12dp service icon drawn at its start.
     */
    private fun getServiceTagView(service: String): TextView {
        val tv = TextView(this)
        tv.setTextColor(ContextCompat.getColor(tv.context, R.color.mall_color_999999))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
        val iconSize = dp2px(12 ,this).toInt()
        val rect = Rect(0, 0, iconSize, iconSize)
        val drawable = getDrawable(R.mipmap.mall_icon_service)
        drawable?.setBounds(rect)
        tv.setCompoundDrawables(drawable, null, null, null)
        tv.text = service
        return tv
    }

    /**
     * huodong_type "0" means no activity is running. With an empty huodong field the page shows
     * the lowest price and a plain buy button. Otherwise an activity is upcoming, and the page
     * shows its start time, a reminder button and a buy button. Any other type is a running
     * activity, with the activity price, the struck-through max price, the stock, a countdown and
     * a grab button.
     */
    private fun setActivityInfo(goodsDetail: GoodsDetailsBean) {
        goodsDetail.rules?.takeIf(String::isNotEmpty)?.let { tvRule.text = it }
        clRule.visibility = if (goodsDetail.rules.isNotEmpty()) VISIBLE else GONE
        // The buttons are cleared first, so a reload does not stack duplicate buttons.
        llActionContainer.removeAllViews()
        tvGoodsDesc.text = goodsDetail.title
        huodongType = goodsDetail.huodong_type
        when (goodsDetail.huodong_type) {
            "0" -> {
                inActivity = false
                if (TextUtils.isEmpty(goodsDetail.huodong)) {
                    tvPrice.text = goodsDetail.min_price.moneyFormat()
                    clActivityInfo.setBackgroundColor(Color.WHITE)
                    groupNoActivity.visibility = GONE
                    groupBeforeActivity.visibility = GONE
                    val buttonView = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                    buttonView.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
                    buttonView.tag = BUTTON_ACTION_BUY
                    buttonView.setOnClickListener(this)
                    buttonView.setText(R.string.mall_立即购买)
                    llActionContainer.addView(buttonView)
                    tvPrice.setTextColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
                } else {
                    tvPrice.text = goodsDetail.min_price.moneyFormat()
                    groupBeforeActivity.visibility = GONE
                    // Builds a two-line tip: the formatted start time, then the start text with
                    // the trailing label coloured red.
                    tvBeforeActivityTip.text = SpannableStringBuilder().apply {
                        append(convertDate(parseLong(goodsDetail.huodong_stime), getString(R.string.mall_time_format)))
                        append("\n")
                        append(getString(R.string.mall_start))
                        val span = ForegroundColorSpan(ContextCompat.getColor(this@QiangGouGoodsDetailActivity, R.color.mall_color_F54343))
                        append(getString(R.string.mall_抢购), span, SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // is_warn "1" means a reminder is already set. That button is greyed out and
                    // gets no tag or listener, so pressing it does nothing.
                    val isTip = "1" == goodsDetail.is_warn
                    val tipButton = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                    tipButton.setBackgroundColor(ContextCompat.getColor(this, if (isTip) R.color.mall_color_999999 else R.color.mall_color_FFC055))
                    tipButton.setText(if (isTip) R.string.mall_tip else R.string.mall_活动提醒)
                    if (isTip.not()) {
                        tipButton.tag = BUTTON_ACTION_TIP
                        tipButton.setOnClickListener(this)
                    }
                    llActionContainer.addView(tipButton)
                    val buttonView = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                    buttonView.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
                    buttonView.tag = BUTTON_ACTION_BUY
                    buttonView.setText(R.string.mall_立即购买)
                    buttonView.setOnClickListener(this)
                    llActionContainer.addView(buttonView)
                }
            }
            else -> {
                inActivity = true
                tvPrice.text = goodsDetail.huodong_price.moneyFormat()
                val spannable = SpannableString(goodsDetail.max_price.moneyFormat())
                val span = StrikethroughSpan()
                spannable.setSpan(span, 0, spannable.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                tvOriginalPrice.text = spannable
                tvStock.text = getString(R.string.mall_stock_format, goodsDetail.stock)
                tvBeforeActivityTip.visibility = GONE
                val buttonView = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                // ltime is multiplied by 1000 before it is passed as the deadline, so 3600 becomes
                // 3,600,000.
                cvCountdown.setDeadline(toLongValue(goodsDetail.qiang.ltime) * 1000)
                buttonView.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
                buttonView.text = getString(R.string.mall_立即抢购)
                buttonView.tag = BUTTON_ACTION_BUY
                buttonView.setOnClickListener(this)
                llActionContainer.addView(buttonView)
            }
        }
    }

    /**
     * Coupons and specs each show their row only when their list is non-empty; the click listeners
     * are attached only in those cases.
     */
    private fun setCouponsAndSpec(goodsDetail: GoodsDetailsBean) {
        val coupons = goodsDetail.coupons
        val couponsSupport = coupons?.isNotEmpty() == true
        clCoupons.visibility = if (couponsSupport) VISIBLE else GONE
        specSupport = goodsDetail.attrgroups?.isNotEmpty() == true
        clSpecifications.visibility = if (specSupport) VISIBLE else GONE
        if (specSupport) {
            tvSpecifications.setOnClickListener { showSpecificationsDialog() }
        }
        if (couponsSupport) {
            tvGetCoupons.setOnClickListener { showCouponsDialog(goodsDetail) }
            if (coupons.size > 1) {
                // Sorts the detail's own coupon list in place by threshold, lowest first, so the
                // tags and the coupon dialog both see this order.
                coupons.sortBy { it.order_amount.toIntValue() }
            }
            llCoupons.removeAllViews()
            // At most four coupon tags are shown, each with an 8dp end margin.
            for (i in 0 until coupons.size.coerceAtMost(4)) {
                val view = getCouponsTagView(coupons[i])
                val margin = ViewGroup.MarginLayoutParams(-2, -2)
                val padding = dp2px(8 ,this).toInt()
                margin.setMarginEnd(padding)
                llCoupons.addView(view, margin)
            }
        }
        if (goodsDetail.attrgroups?.isNotEmpty() == true) {
            val stringBuilder = StringBuilder(getString(R.string.mall_请选择))
            goodsDetail.attrgroups.forEach { stringBuilder.append(it.title).append(",") }
            // Joins the group titles with commas after the prompt and drops the trailing comma, so
            // titles A and B give the prompt followed by "A,B".
            tvSpecifications.hint = stringBuilder.substring(0, stringBuilder.length - 1)
        }
    }

    /**
     * A threshold of 0 or less uses the single-amount format; otherwise the format shows both the
     * threshold and the discount.
     */
    private fun getCouponsTagView(coupons: ShopCouponsBean.ItemsBean): TextView {
        val view = TextView(this)
        view.setTextColor(ContextCompat.getColor(view.context, R.color.mall_color_F54343))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
        view.setBackgroundResource(R.mipmap.mall_coupons_bg)
        view.gravity = Gravity.CENTER
        if (coupons.order_amount.toIntValue() <= 0) {
            view.text = getString(R.string.mall_coupons_tag_format, coupons.coupon_amount)
        } else {
            view.text = getString(R.string.mall_coupons_tag_format2, coupons.order_amount, coupons.coupon_amount)
        }
        val padding = dp2px(5 ,this).toInt()
        view.setPadding(padding, 0, padding, 0)
        return view
    }

    private fun showCouponsDialog(goodsDetail: GoodsDetailsBean) {
        val dialog = CouponseDialog(this, goodsDetail.coupons)
        // After the dialog changes coupon data, the detail is requested again, which reruns
        // initData.
        dialog.updateDataAction = { viewModel.requestGoodsDetail(productId!!) }
        dialog.show()
    }

    /**
     * With no comment, or a comment without an id, the section is hidden and tab index 1 is
     * removed before the tabs are set. The tab and scroll code check for this case.
     */
    private fun setEvaluationInfo(goodsDetail: GoodsDetailsBean) {
        val tabs = resources.getStringArray(R.array.mall_goods_detail).map { TabEntity(it) } as ArrayList<CustomTabEntity>
        val comment = goodsDetail.comment
        if (comment == null || TextUtils.isEmpty(comment.comment_id)) {
            clEvaluation.visibility = GONE
            tabs.removeAt(1)
            ctlTab.setTabData(tabs)
            return
        }
        ctlTab.setTabData(tabs)
        clEvaluation.visibility = VISIBLE
        tvEvaluationCount.text = getString(R.string.mall_评价format, goodsDetail.comments)
        tvUserName.text = comment.nickname
        tvEvaluationTime.text = convertDate(comment.dateline, "yyyy-MM-dd HH:mm:ss")
        tvEvaluationContent.text = comment.content
        // An empty comment body hides its text view.
        if (tvEvaluationContent.text.isEmpty()) {
            tvEvaluationContent.visibility = GONE
        }
        if (comment.face.isNotEmpty()) {
            LoadCircslPicture(this, comment.face, ivUserIcon)
        }
        goodsDetail.commenturl?.let { tvAllEvaluation.setOnClickListener(allEvaluationClickListener(it, this)) }
        rbRating.rating = toFloatValue(comment.score)
        if (TextUtils.isEmpty(comment.stock_name)) {
            tvSpecName.visibility = GONE
        } else {
            tvSpecName.visibility = VISIBLE
            tvSpecName.text = comment.stock_name
        }
        // Photos show in a four-column grid, or the grid is hidden when there are none.
        if (comment.photos != null && comment.photos.isNotEmpty()) {
            rvPhotos.layoutManager = GridLayoutManager(this, 4)
            val adapter = EvaluationPhotoAdapter(this, 4, 8)
            adapter.addData(comment.photos)
            adapter.setOnItemClickListener(evaluationPhotoClickListener(comment.photos, this))
            rvPhotos.adapter = adapter
            rvPhotos.visibility = VISIBLE
        } else {
            rvPhotos.visibility = GONE
        }
    }

    /**
     * The shop row's enter button and the bottom shop button share one listener that opens the
     * shop home page with the shop id.
     */
    private fun setShopInfo(shopInfo: ShopInfoBean, goodsDetail: GoodsDetailsBean) {
        LoadCircslPicture(this, shopInfo.logo, ivShopLogo)
        tvShopName.text = shopInfo.title
        tvAttention.text = getString(R.string.mall_关注度format, shopInfo.collects)
        tvGoodsCount.text = getString(R.string.mall_商品数量format, shopInfo.products)
        tvCustomerService.setOnClickListener(QiangGouShopInfoClickListener(goodsDetail))
        val intoShopClickListener = { _: View ->
            startActivity(Intent(this, MallShopHomeActivity::class.java).apply { putExtra("shopId", shopInfo.shop_id) })
        }
        tvIntoShop.setOnClickListener(intoShopClickListener)
        tvShop.setOnClickListener(intoShopClickListener)
    }

    /**
     * When the first item is of type "video", it is loaded into the small player and the shared
     * flags are set, and the page indicator stays hidden while that video page shows. The banner
     * is a square as wide as the screen and does not loop.
     */
    private fun setBanner(photos: List<PhotoInfoBean>) {
        var firstIsVideo = false
        if (photos[0].type == "video"){
            val videoUrl = photos[0].photo
            SmallVideoUtil.setVideoPath(this,videoUrl , small_video_view)
            firstIsVideo = true
            Api.currentPageIsShouldSmallVideo = true
        }else{
            firstIsVideo = false
            Api.currentPageIsShouldSmallVideo = false
        }
        SmallVideoUtil.firstIsVideo = firstIsVideo
        val banner = MyConvenientBanner<PhotoInfoBean>(this)
        banner.setPages(object : CBViewHolderCreator<NetWorkImageHolderView> {
            override fun getLayoutId(): Int {
                return R.layout.mall_item_image_layout
            }

            override fun createHolder(itemView: View): NetWorkImageHolderView {
                return NetWorkImageHolderView(itemView ,this@QiangGouGoodsDetailActivity)
            }
        }, photos).setCanLoop(false)
        val mWidth = resources.displayMetrics.widthPixels
        flBannerContainer.addView(banner, mWidth, mWidth)
        if(SmallVideoUtil.firstIsVideo){
            tvBannerIndicator.visibility = View.GONE
        }else{
            tvBannerIndicator.visibility = View.VISIBLE
        }
        tvBannerIndicator.text = "1/${photos.size}"
        banner.setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            // When the first item is a video, pages after it are counted without it. For items
            // [video, a, b], position 2 shows "2/2". Leaving the video page pauses it unless it
            // has finished and clears the floating-video flag; coming back resumes it unless the
            // user paused it.
            override fun onPageSelected(position: Int) {
                var cPosition = position
                var size = photos.size
                if (position == 0){
                    if(SmallVideoUtil.firstIsVideo){
                        tvBannerIndicator.visibility = View.GONE
                    }else{
                        tvBannerIndicator.visibility = View.VISIBLE
                    }
                }else{
                    if(SmallVideoUtil.firstIsVideo){
                        cPosition = if (position > 0) position - 1 else position
                        size -= 1
                    }
                    tvBannerIndicator.visibility = View.VISIBLE
                }
                tvBannerIndicator.text = (cPosition + 1).toString() + "/" + size
                if (position != 0 && firstIsVideo){
                    if (SmallVideoUtil.isVideoFinished){
                        logd("onPageSelected 检测到主图视频已经播放完成了")
                        Api.currentVideoPosition = 0
                    }else{
                        Jzvd.goOnPlayOnPause()
                        Log.d("jyw", "不是第一页 暂停...")
                        Api.currentPageIsShouldSmallVideo = false
                    }
                }
                if (position == 0 && firstIsVideo){
                    val isMyManualClickPause = SmallVideoUtil.isMyManualClickPause
                    logd("是我手动点击的暂停吗？ == $isMyManualClickPause")
                    if (!isMyManualClickPause) {
                        Jzvd.goOnPlayOnResume()
                        Log.d("jyw", "是第一页 播放...")
                        Api.currentPageIsShouldSmallVideo = true
                    }
                }
            }
        })
        banner.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                showImage(position, photos.map { Uri.parse(it.photo) })
            }
        })
    }

    /**
     * Jzvd playback follows the activity lifecycle: it resumes here and pauses in onPause.
     */
    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()
        logd("onPause -- ")
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Works on a copy so the caller's list is not changed. When the first banner item is a video,
     * it is dropped and the index shifts down by one, clamped to 0. Clicking position 2 opens
     * image 1, and clicking the video page opens image 0.
     */
    fun showImage(position: Int, photos: List<Uri>) {
        val actualList = mutableListOf<Uri>()
        photos.forEach {
            actualList.add(it)
        }
        var p = position
        if (SmallVideoUtil.firstIsVideo){
            actualList.removeAt(0)
            p -= 1
            if (p < 0){
                p = 0
            }
        }
        iwHelper.show(actualList, p)
    }

    private fun showSpecificationsDialog(confirmAction: (context: Context, buyCount: Int, limitCount: Int) -> Unit = QiangGouSpecificationsCallback(this)) {
        // A limit applies only during an activity whose is_limit is "2". A limit of zero or less
        // shows a toast and stops, and no limit at all is Int.MAX_VALUE.
        val limitCount = if (inActivity && "2" == goodsDetail.qiang.is_limit) {
            val count = goodsDetail.qiang.limit_num.toIntValue()
            if (count <= 0) {
                ToastUtil.show(R.string.mall_buy_limit)
                return
            }
            count
        } else Int.MAX_VALUE
        // A product without specs needs a login, then confirms one unit straight away.
        if (specSupport.not()) {
            if (TextUtils.isEmpty(TOKEN)) {
                startActivity(getLoginIntent(this))
                return
            }
            confirmAction(this, 1, limitCount)
            return
        }
        // The cached dialog is reused, but it is given the current confirm action each time.
        val dialog = specificationsDialog
        if (dialog != null) {
            dialog.onConfirmListener = confirmAction
            dialog.show()
            return
        }
        specificationsDialog = SpecificationsDialog(this)
        // A length that does not parse as an Int is passed as 0.
        specificationsDialog!!.setData(goodsDetail.length.toIntOrNull()
                ?: 0, goodsDetail.stock_items, goodsDetail.attrgroups, goodsDetail.max_price, goodsDetail.min_price, limitCount, goodsDetail.photo)
        specificationsDialog?.let {
            it.onSelectListener = { stockInfoBean, buyCount ->
                //需要保存 - 1.buyCount 2.stockInfoBean
                selectStockInfoBean = stockInfoBean
                this.buyCount = buyCount
                tvSpecifications.text = stockInfoBean.stock_real_name
            }
            // For a product not in an activity, the dialog is told that the purchase does not join
            // one.
            if ("0" == huodongType) {
                it.joinActivity = false
            }
            it.onConfirmListener = confirmAction
            it.show()
        }
    }

    /**
     * On return from the full-screen video, isMainVideoBack is marked "1". Only the state logged
     * as STATE_NORMAL starts a background runnable for the main video; every other state is only
     * logged. Any other request that returns RESULT_OK closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PLAY_VIDEO){
            logd("从全屏页面返回了..." + Api.currentVideoPosition)
            SmallVideoUtil.isMainVideoBack = "1"

            val av = SmallVideoUtil.currentBigAGVideo
            if (av != null) {
                logd("商品主图视频又开始播放了....")
                when (av.state) {
                    -1 -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_IDLE")
                    }
                    0 -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_NORMAL")
                        Thread(QiangGouOnActivityResultRunnable(av, this)).start()
                    }
                    5 -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_PLAYING")
                    }
                    6 -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_PAUSE")
                    }
                    7 -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_AUTO_COMPLETE")
                    }
                    8 -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_ERROR")
                    }
                }
            }
        }else{
            if (resultCode == Activity.RESULT_OK){
                finish()
            }
        }
    }

    /**
     * Runs QiangGouLoopCheckRunnable on a new background thread.
     */
    fun setLoopCheck() {
        Thread(QiangGouLoopCheckRunnable(this)).start()
    }
    /**
     * Opens the full-screen player with the URL and the current position as extras. The request
     * code makes onActivityResult take the video-return branch.
     */
    fun onUserClickVideoFullScreen(videoUrl: String, currentPosi: Long) {
        Log.d("jyw", "用户点击了主图视频中的全屏展示功能 = $videoUrl == $currentPosi")
        logd("onUserClickVideoFullScreen 1-- " )
        val intent  = Intent(this@QiangGouGoodsDetailActivity, GoodVideoFullscreenActivity::class.java)
        intent.putExtra("url" , videoUrl)
        intent.putExtra("position" , currentPosi)
        startActivityForResult(intent , REQUEST_PLAY_VIDEO)
        logd("onUserClickVideoFullScreen 2-- " )

    }
}
