/*
 * Shows a group-buy product page and keeps its floating video player and bottom purchase buttons
 * in step with the data and the scroll position. It reads the product, group and share ids from
 * the launching intent and asks GoodsDetailViewModel for the detail. Each detail the ViewModel
 * delivers is rendered by initData into the banner, price and activity block, open groups,
 * coupons, specs, shop, review and HTML description. Every scroll of the NestedScrollView fades
 * the title bar and tabs, moves the tab highlight and decides whether the main-image video moves
 * into a small floating player. The bottom buttons are created at runtime with string tags;
 * onClick routes each tag through showSpecificationsDialog to OrderSubmitActivity, and a RESULT_OK
 * return from that screen finishes this one.
 */
package com.dorronor.mall.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.classic.common.MultipleStatusView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toFloatValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.adapter.EvaluationPhotoAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.CouponseDialog
import com.dorronor.mall.dialog.PinTuanListDialog
import com.dorronor.mall.dialog.PintuanTipDialog
import com.dorronor.mall.dialog.SpecificationsDialog
import com.dorronor.mall.holder.NetWorkImageHolderView
import com.dorronor.mall.model.GoodsDetailShareBean
import com.dorronor.mall.model.GoodsDetailsBean
import com.dorronor.mall.model.PhotoInfoBean
import com.dorronor.mall.model.PintuanInfoBean
import com.dorronor.mall.model.ShopCouponsBean
import com.dorronor.mall.model.ShopInfoBean
import com.dorronor.mall.model.StockInfoBean
import com.dorronor.mall.model.TabEntity
import com.dorronor.mall.utils.GlideSimpleLoader
import com.dorronor.mall.viewmodel.GoodsDetailViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.mall.widget.CircleImage
import com.dorronor.mall.widget.CountdownView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.SmallVideoUtil
import com.zhy.view.flowlayout.FlowLayout
import kotlin.math.min

/**
 * Implements View.OnClickListener so the purchase buttons built in setActivityInfo can register
 * the activity itself; onClick tells them apart by their tag, not by their id.
 */
class PintuanGoodsDetailsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The BUTTON_ACTION values are set as view tags on the generated buttons and matched in
     * onClick, so a new button needs both a tag here and a branch there.
     */
    companion object {
        const val INTENT_PARAM_PRODUCTID = "productId"
        const val INTENT_PARAM_GROUPID = "groupId"
        const val INTENT_PARAM_SHAREID = "shareId"
        const val BUTTON_ACTION_BUY = "buy"
        const val BUTTON_ACTION_TIP = "tip"
        const val BUTTON_ACTION_BUY_ALONE = "buyAlone"
        const val BUTTON_ACTION_BUY_GROUP = "buyGroup"

        /**
         * groupId and shareId default to null and are still put as extras; getStringExtra then
         * returns null, which onCreate stores as is.
         */
        @JvmStatic
        fun buildIntent(context: Context, productId: String, groupId: String? = null, shareId: String? = null): Intent {
            val intent = Intent(context, PintuanGoodsDetailsActivity::class.java)
            intent.putExtra(INTENT_PARAM_PRODUCTID, productId)
            intent.putExtra(INTENT_PARAM_GROUPID, groupId)
            intent.putExtra(INTENT_PARAM_SHAREID, shareId)
            return intent
        }

    }

    /**
     * Holds the class's simple name.
     */
    val TAG = PintuanGoodsDetailsActivity::class.java.simpleName
    /**
     * Filled from the intent in onCreate. Later requests, such as retry, share, collect and order,
     * force it non-null with the !! operator.
     */
    var productId: String? = null
    var groupId: String? = null
    var shareId: String? = null

    private lateinit var iwHelper: ImageWatcherHelper
    /**
     * Created in onCreate before initObserver, because the observers attach to this ViewModel's
     * LiveData.
     */
    lateinit var viewModel: GoodsDetailViewModel
    /**
     * Set at the start of initData. showSpecificationsDialog reads it, so that dialog can only be
     * opened after the first detail has arrived.
     */
    lateinit var goodsDetail: GoodsDetailsBean
    /**
     * Updated by the spec dialog's select listener. Its attr_stock_id is sent with every order; it
     * stays null when no spec has been picked or the product has no spec groups.
     */
    var selectStockInfoBean: StockInfoBean? = null
    /**
     * Written by the spec dialog's select listener. The order intents take their count from the
     * confirm callback's number argument instead.
     */
    var buyCount = 1
    /**
     * Set in setCouponsAndSpec from whether attrgroups is non-empty. When false,
     * showSpecificationsDialog skips the dialog and confirms one item directly.
     */
    var specSupport = false
    /**
     * Built once, from the first untyped share data, and then only shown again, so later share
     * data does not change its content.
     */
    var shareDialog: ActivityDetailDialog? = null
    /**
     * The typed-share dialog. Only this class can assign it; other code can read it.
     */
    var rewardShareDialog: ActivityDetailDialog? = null
        private set
    /**
     * True after the user closes the floating player. While it is set, scrolling past the
     * threshold does not reopen the player; scrolling back above the threshold clears it.
     */
    private var isManualClose: Boolean = false
    /**
     * Created the first time it is needed. setData runs only then, so a detail reloaded later does
     * not reach a dialog that already exists.
     */
    private var specificationsDialog: SpecificationsDialog? = null
    /**
     * Set by setActivityInfo: false when huodong_type is "0", true otherwise. The share card reads
     * it to pick its price and to decide whether to show the struck-through price.
     */
    private var inActivity = false


    /**
     * Suppresses a lint warning for a call in onCreate.
     */
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pintuan_goods_details)

        // On API 21+ the status bar is translucent, so the layout draws under it and the title bar
        // overlays the top of the banner.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Views and scroll listeners are set up before any data arrives. The observers are
        // attached before the first request is sent.
        initView()
        viewModel = ViewModelProviders.of(this).get(GoodsDetailViewModel::class.java)
        initObserver()
        // The ids come from the extras written by buildIntent.
        productId = intent.getStringExtra(INTENT_PARAM_PRODUCTID)
        groupId = intent.getStringExtra(INTENT_PARAM_GROUPID)
        shareId = intent.getStringExtra(INTENT_PARAM_SHAREID)
        // With no product id no request is sent, and the status view stays as the layout first
        // shows it.
        productId?.apply {
            viewModel.requestGoodsDetail(this)
        }
        // Retry sends the same detail request again. Its result reaches the page through the same
        // goodsDetail observer.
        findViewById<MultipleStatusView>(R.id.msvMultiple).setOnRetryClickListener {
            viewModel.requestGoodsDetail(productId!!)
        }

        // The image viewer is created after the first request is sent; only banner and review
        // photo clicks use it.
        iwHelper = ImageWatcherHelper.with(this, GlideSimpleLoader())
    }

    /**
     * Connects the ViewModel's LiveData to the UI; each observer is tied to this activity's
     * lifecycle.
     */
    private fun initObserver() {
        // Any state other than empty, error or content is shown as an error.
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                ViewState.STATE_EMPTY -> findViewById<MultipleStatusView>(R.id.msvMultiple).showEmpty()
                ViewState.STATE_ERROR -> findViewById<MultipleStatusView>(R.id.msvMultiple).showError()
                ViewState.STATE_CONTENT -> findViewById<MultipleStatusView>(R.id.msvMultiple).showContent()
                else -> findViewById<MultipleStatusView>(R.id.msvMultiple).showError()
            }
        })
        viewModel.tip.observe(this, Observer { tip ->
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show()
        })
        // Every non-null detail re-renders the whole page. This also happens after the coupon
        // dialog asks for a reload, so each setter below must clear what it added before.
        viewModel.goodsDetail.observe(this, Observer { goodsDetail ->
            goodsDetail?.apply { initData(this) }
        })
        // Share data requested by showShareDialogNoType and showShareDialogWithType comes back
        // through these two observers. They call the same methods again with non-null data, and
        // that second call builds the dialog.
        viewModel.shareDataNoType.observe(this, Observer { data ->
            showShareDialogNoType(data)
        })
        viewModel.shareDataWithType.observe(this, Observer { data ->
            showShareDialogWithType(data)
        })

    }

    /**
     * Sets up listeners and initial visuals only. All content is filled in later by initData.
     */
    private fun initView() {

        // mutate() gives this background its own drawable state, so changing its alpha does not
        // change other views that share the same drawable. The bar starts fully transparent.
        findViewById<LinearLayout>(R.id.llTitle).background.mutate().alpha = 0
        // The tab bar starts fully transparent; calculateAlpha fades it in on scroll.
        findViewById<CommonTabLayout>(R.id.ctlTab).alpha = 0f
        // Every scroll event runs three steps: title and tab fade, tab highlight, and
        // floating-video handling.
        findViewById<NestedScrollView>(R.id.nsvList).setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            calculateAlpha(v)
            calculateIndicatorPosition(v)
            isShowMyVideoSmall(v, scrollY, oldScrollY)
        }
        // Scroll targets subtract the title bar height, so the section stops just below the bar
        // that overlays the content.
        findViewById<CommonTabLayout>(R.id.ctlTab).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    // Tab 0 jumps to the top of the page.
                    0 -> findViewById<NestedScrollView>(R.id.nsvList).scrollTo(findViewById<NestedScrollView>(R.id.nsvList).scrollX, 0)
                    1 -> {


                        // With three tabs, tab 1 is the review section. setEvaluationInfo removes
                        // that tab when there is no review, and then tab 1 is the HTML detail.
                        if (findViewById<CommonTabLayout>(R.id.ctlTab).tabCount > 2) {
                            findViewById<NestedScrollView>(R.id.nsvList).scrollTo(findViewById<NestedScrollView>(R.id.nsvList).scrollX,
                                    findViewById<View>(R.id.clEvaluation).top - findViewById<LinearLayout>(R.id.llTitle).height)
                        } else {
                            findViewById<NestedScrollView>(R.id.nsvList).scrollTo(findViewById<NestedScrollView>(R.id.nsvList).scrollX,
                                    findViewById<WebView>(R.id.wvDetail).top - findViewById<LinearLayout>(R.id.llTitle).height)
                        }
                    }
                    2 -> {
                        findViewById<NestedScrollView>(R.id.nsvList).scrollTo(findViewById<NestedScrollView>(R.id.nsvList).scrollX,
                                findViewById<WebView>(R.id.wvDetail).top - findViewById<LinearLayout>(R.id.llTitle).height)
                    }
                }
            }

            // Tapping the current tab again does nothing.
            override fun onTabReselect(position: Int) {

            }

        })
        // Passing null makes the method fetch share data the first time; the observer then comes
        // back with the data and builds the dialog.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            showShareDialogNoType(null)
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // setCompoundDrawables uses the bounds already on each drawable, so all three icons get an
        // 18 dp square first.
        val rect = Rect(0, 0, dp2px(18, this).toInt(), dp2px(18, this).toInt())
        val customerService = getDrawable(R.mipmap.mall_icon_customer_service)
        customerService?.bounds = rect
        val shop = getDrawable(R.mipmap.mall_icon_shop)
        shop?.bounds = rect

        val collection = getDrawable(R.mipmap.mall_icon_collection)
        collection?.bounds = rect
        findViewById<TextView>(R.id.tvCustomerService).setCompoundDrawables(null, customerService, null, null)
        findViewById<TextView>(R.id.tvShop).setCompoundDrawables(null, shop, null, null)
        findViewById<TextView>(R.id.tvCollection).setCompoundDrawables(null, collection, null, null)


        //关闭小视频播放的回调监听
        findViewById<ImageView>(R.id.iv_small_close).setOnClickListener {
            // Hides the floating player and switches the small video off.
            findViewById<RelativeLayout>(R.id.my_small_video).visibility = View.GONE
            SmallVideoUtil.setIsShowSmall(false, findViewById<VideoView>(R.id.small_video_view))


            // Set after the player is closed, so the next scroll events do not bring it back at
            // once.
            isManualClose = true
        }
        // Reset on each creation. The shared video position properties are set to 0, so this page
        // starts from position 0 whatever value they held before.
        isManualClose = false
        SmallVideoUtil.currentPosition = 0
        Api.currentVideoPosition = 0
    }

    /**
     * Moves the main-image video between the banner player and the small floating player, based on
     * how far the page has scrolled.
     */
    private fun isShowMyVideoSmall(v: NestedScrollView?, scrollY: Int, oldScrollY: Int) {
        // This flag is only set by setBanner when the first banner item is a video. Leaving banner
        // page 0 clears it, and coming back to page 0 sets it again.
        if (Api.currentPageIsShouldSmallVideo) {
            v?.let {

                val isMyManualClickPause = SmallVideoUtil.isMyManualClickPause
                QiangGouGoodsDetailActivity.logd("是我手动点击的暂停吗？ == $isMyManualClickPause")
                // After the user has paused the video by hand, scrolling neither moves nor resumes
                // it.
                if (!isMyManualClickPause) {
                    val scallY = it.scrollY
                    // The threshold is half the screen width. For example, on a 1080 px wide
                    // screen, scrolling past 540 px counts as having left the banner.
                    val halfScreenWidth = resources.displayMetrics.widthPixels / 2
                    // Past the threshold, the floating player opens only if the user did not close
                    // it and the video has not finished. A finished video only has its shared
                    // position reset to 0.
                    if (scallY > halfScreenWidth) {
                        if (!isManualClose) {

                            if (SmallVideoUtil.isVideoFinished) {
                                QiangGouGoodsDetailActivity.logd("scallY > screenWidth / 2检测到视频放完了...")
                                Api.currentVideoPosition = 0
                            } else {

                                // A paused video stays paused. Otherwise the banner player is
                                // paused and playback switches to the floating view.
                                if (!SmallVideoUtil.isVideoPaused) {
                                    findViewById<RelativeLayout>(R.id.my_small_video).visibility = View.VISIBLE
                                    Jzvd.goOnPlayOnPause()
                                    SmallVideoUtil.setIsShowSmall(true, findViewById<VideoView>(R.id.small_video_view))
                                }
                            }
                        }
                    } else {
                        // Above the threshold, the floating player is always hidden.
                        findViewById<RelativeLayout>(R.id.my_small_video).visibility = View.GONE
                        QiangGouGoodsDetailActivity.logd("old = $oldScrollY -- new = $scallY")
                        // A positive difference means the user is scrolling up. The banner player
                        // resumes only once the offset is more than 5 px above the threshold; for
                        // example, below 535 px on a 1080 px screen.
                        if (oldScrollY - scallY > 0) {
                            if (scallY < halfScreenWidth - 5) {
                                Jzvd.goOnPlayOnResume()
                                SmallVideoUtil.setIsShowSmall(false, findViewById<VideoView>(R.id.small_video_view))
                            }
                        }

                        // Coming back above the threshold re-arms the floating player for the next
                        // time the user scrolls down.
                        isManualClose = false

                    }

                    // The big player's controller is hidden after every scroll step that was not
                    // blocked by a manual pause.
                    SmallVideoUtil.hideBigVideoController()
                }
            }
        } else {
            Log.d("jyw", "当前不允许播放小视频 也没有视频商品详情...")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the floating VideoView and releases every player the Jzvd library holds.
        SmallVideoUtil.stop(findViewById<VideoView>(R.id.small_video_view))
        Jzvd.releaseAllVideos()
    }

    //不分类型的分享
    private fun showShareDialogNoType(shareData: GoodsDetailShareBean?) {
        // Works in two passes. With null data and no dialog yet, it asks the ViewModel for share
        // data. The shareDataNoType observer then calls this method again with the data, and that
        // call builds the cached dialog.
        if (shareDialog != null) {
            shareDialog?.show()
        } else {
            // The untyped request passes only the product id.
            if (shareData == null) {
                viewModel.requestShareData(this, productId!!)
            } else {
                shareDialog = ActivityDetailDialog(this, shareContentView(shareData), shareData.items.share_info)
                shareDialog?.setCanceledOnTouchOutside(false)
                shareDialog?.show()
            }
        }
    }

    //根据活动类型获得的分享
    private fun showShareDialogWithType(shareData: GoodsDetailShareBean?) {
        // The typed share keeps its own dialog, apart from the untyped one.
        if (rewardShareDialog != null) {
            rewardShareDialog?.show()
        } else {
            // The typed request adds "1" as the type, and its result returns through the
            // shareDataWithType observer.
            if (shareData == null) {
                viewModel.requestShareData(this, productId!!, "1")
            } else {
                rewardShareDialog = ActivityDetailDialog(this, shareContentView(shareData), shareData.items.share_info)
                rewardShareDialog?.setCanceledOnTouchOutside(false)
                rewardShareDialog?.show()
            }
        }
    }

    /**
     * Returns a factory, not a view: inflation runs each time the receiver calls the lambda with a
     * parent, and the current state, such as inActivity and the token, is read at that moment.
     */
    private fun shareContentView(shareData: GoodsDetailShareBean): (ViewGroup) -> View {
        return { parent ->
            val shareInfoBean = shareData.items
            val view = LayoutInflater.from(this).inflate(R.layout.mall_goods_dtail_share_layout, parent, false)
            Utils.LoadStrPicture(this, shareInfoBean.photo, view.findViewById<ImageView>(com.yimiaoss.waimai.R.id.ivGoodsPic))
            view.findViewById<ImageView>(com.yimiaoss.waimai.R.id.ivQrCode).setImageBitmap(shareData.items.qrBitmap)
            view.findViewById<TextView>(R.id.tv_goods_name).text = shareInfoBean.title
            view.findViewById<TextView>(R.id.tv_shop_name).text = shareInfoBean.shop_title
            // Shows the activity price while in an activity and the minimum price otherwise. The
            // value is read when the view is built, which is after setActivityInfo has run.
            view.findViewById<TextView>(R.id.tv_goods_price).text = moneyFormat(if (inActivity) shareInfoBean.huodong_price else shareInfoBean.min_price)
            view.findViewById<TextView>(R.id.tv_original_price).apply {
                val spannableStringBuilder = SpannableStringBuilder()
                // The struck-through price is the max price, and it is hidden outside an activity.
                spannableStringBuilder.append(moneyFormat(shareInfoBean.max_price), StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setText(spannableStringBuilder)
            }
            if (!inActivity) {
                view.findViewById<TextView>(R.id.tv_original_price).visibility = View.GONE
            }
            // Only huodong_type "1", "2" or "3" adds a tag label; any other value adds nothing to
            // the flow layout.
            val tag = when (shareInfoBean.huodong_type) {
                "1" -> getString(R.string.mall_抢购活动)
                "2" -> getString(R.string.mall_砍价活动)
                "3" -> getString(R.string.mall_拼团活动)
                else -> null
            }
            val flTitle = view.findViewById<FlowLayout>(com.yimiaoss.waimai.R.id.fl_title)
            tag?.let {
                val tv = TextView(this)
                tv.text = tag
                tv.setTextColor(Color.WHITE)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                tv.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                flTitle.addView(tv, WRAP_CONTENT, WRAP_CONTENT)

            }

            // User avatar and nickname appear only when a token is present; without one those
            // views keep their layout defaults.
            if (!TextUtils.isEmpty(Api.TOKEN)) {
                Utils.LoadCircslPicture(this, shareInfoBean.userinfo.face, view.findViewById<ImageView>(R.id.ivCustomerPic))
                view.findViewById<TextView>(R.id.tv_customer_name).text = shareInfoBean.userinfo.nickname
            }
            view
        }
    }


    //设置tab位置
    private fun calculateIndicatorPosition(v: NestedScrollView?) {
        // Each distance is a section's top minus the title bar height minus the scroll offset;
        // zero or less means the section has reached the bottom of the bar. The detail is checked
        // first because it lies below the review. Example: review top 2000, bar 150, scroll 1900
        // gives -50, so tab 1 is highlighted while the detail distance is still positive.
        v?.let {
            val scrollY = it.scrollY
            val evaluationDistance = findViewById<View>(R.id.clEvaluation).top - findViewById<LinearLayout>(R.id.llTitle).height - scrollY
            val detailDistance = findViewById<WebView>(R.id.wvDetail).top - findViewById<LinearLayout>(R.id.llTitle).height - scrollY

            val haveEvaluation = findViewById<View>(R.id.clEvaluation).visibility == View.VISIBLE
            // Without a review section the detail is tab 1, which matches the two-tab data set by
            // setEvaluationInfo.
            if (detailDistance <= 0) {
                findViewById<CommonTabLayout>(R.id.ctlTab).currentTab = if (haveEvaluation) 2 else 1
            } else if (evaluationDistance <= 0 && haveEvaluation) {
                findViewById<CommonTabLayout>(R.id.ctlTab).currentTab = 1
            } else {
                findViewById<CommonTabLayout>(R.id.ctlTab).currentTab = 0
            }
        }

    }

    //计算ActionBar透明度
    private fun calculateAlpha(v: NestedScrollView?) {
        // Alpha is scrollY divided by the screen width, clamped to 0..1. Example: width 1080 and
        // scroll 270 give 0.25, so the background alpha is 63 and the tab alpha is 0.25. Both are
        // fully opaque once the scroll reaches one screen width, which is the height of the square
        // banner.
        v?.let {
            val scrollY = it.scrollY
            var currentY = scrollY * 1f
            val screenWidth = resources.displayMetrics.widthPixels
            val alphaPercent = currentY * 1f / screenWidth
            val alphaFloat = when {
                alphaPercent > 1 -> 1f
                alphaPercent < 0 -> 0f
                else -> alphaPercent
            }
            // The background alpha uses the 0..255 scale, while the view alpha for the tab layout
            // uses the 0..1 scale.
            findViewById<LinearLayout>(R.id.llTitle).background.mutate().alpha = (alphaFloat * 255).toInt()
            findViewById<CommonTabLayout>(R.id.ctlTab).alpha = alphaFloat
        }
    }

    /**
     * Expects a non-empty list; initData calls it only then. If the first item is a video, that
     * URL is also loaded into the floating VideoView, and both shared flags record that the page
     * has a video.
     */
    private fun setBanner(photos: List<PhotoInfoBean>) {
        var firstIsVideo2 = false
        if (photos[0].type == "video") {

            SmallVideoUtil.setVideoPath(this, photos[0].photo, findViewById<VideoView>(R.id.small_video_view))
            firstIsVideo2 = true
            Api.currentPageIsShouldSmallVideo = true
        } else {
            firstIsVideo2 = false
            Api.currentPageIsShouldSmallVideo = false
        }
        SmallVideoUtil.firstIsVideo = firstIsVideo2


        // A non-looping banner, sized screenWidth × screenWidth, is added into the container.
        val convenientBanner = ConvenientBanner<PhotoInfoBean>(this)
        convenientBanner.setPages(object : CBViewHolderCreator<NetWorkImageHolderView> {
            override fun createHolder(itemView: View): NetWorkImageHolderView {
                return NetWorkImageHolderView(itemView, this@PintuanGoodsDetailsActivity)
            }

            override fun getLayoutId(): Int {
                return R.layout.mall_item_image_layout
            }

        }, photos)
        convenientBanner.setCanLoop(false)
        val screenWidth = resources.displayMetrics.widthPixels
        findViewById<FrameLayout>(R.id.flBannerContainer).addView(convenientBanner, screenWidth, screenWidth)
        // The page counter is hidden while a leading video is on screen.
        if (SmallVideoUtil.firstIsVideo) {
            findViewById<TextView>(R.id.tvBannerIndicator).visibility = View.GONE

        } else {
            findViewById<TextView>(R.id.tvBannerIndicator).visibility = View.VISIBLE

        }
        // Starts as "1/N" with N counting every item; the page listener replaces the text on each
        // page change.
        findViewById<TextView>(R.id.tvBannerIndicator).text = "1/${photos.size}"

        convenientBanner.setOnPageChangeListener(object : OnPageChangeListener {

            // With a leading video, pages after it are counted without the video. Example: 5 items
            // with a video first, position 2 shows "2/4". Without a video, the same position shows
            // "3/5".
            override fun onPageSelected(position: Int) {
                var index = position
                var sumPhotos = photos.size
                // Page 0 shows the counter only when it is an image.
                if (position == 0) {

                    if (SmallVideoUtil.firstIsVideo) {
                        findViewById<TextView>(R.id.tvBannerIndicator).visibility = View.GONE

                    } else {
                        findViewById<TextView>(R.id.tvBannerIndicator).visibility = View.VISIBLE

                    }
                } else {
                    // Positions after the video shift down by one.
                    if (SmallVideoUtil.firstIsVideo) {
                        // 当前是有视频的页面...
                        if (index > 0) {
                            index -= 1
                        }
                        sumPhotos -= 1
                    }
                    findViewById<TextView>(R.id.tvBannerIndicator).visibility = View.VISIBLE

                }
                findViewById<TextView>(R.id.tvBannerIndicator).text = "${index + 1}/${sumPhotos}"
                // Leaving page 0 pauses the banner video unless it has finished. It also clears
                // the small-video flag, so scrolling will not open the floating player while an
                // image page is showing.
                if (position != 0) {
                    if (firstIsVideo2) {


                        if (SmallVideoUtil.isVideoFinished) {
                            QiangGouGoodsDetailActivity.logd("onPageSelected 检测到主图视频已经播放完成了")
                            Api.currentVideoPosition = 0
                        } else {
                            Jzvd.goOnPlayOnPause()
                            Log.d("jyw", "不是第一页 暂停...")
                            Api.currentPageIsShouldSmallVideo = false
                        }

                    }
                }
                // Returning to page 0 resumes the video and allows the floating player again,
                // unless the user paused it by hand.
                if (position == 0) {
                    if (firstIsVideo2) {
                        val isMyManualClickPause = SmallVideoUtil.isMyManualClickPause
                        QiangGouGoodsDetailActivity.logd("是我手动点击的暂停吗？ == $isMyManualClickPause")
                        if (!isMyManualClickPause) {
                            Jzvd.goOnPlayOnResume()
                            Log.d("jyw", "是第一页 播放...")
                            Api.currentPageIsShouldSmallVideo = true

                        }


                    }
                }


            }


            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

            }

        })
        // All item URIs are passed, the video included; showImage removes it.
        convenientBanner.setOnItemClickListener(OnItemClickListener { position ->
            showImage(position, photos.map { Uri.parse(it.photo) })
        })
    }

    /**
     * Opens the full-screen viewer for banner images.
     */
    fun showImage(position: Int, photos: List<Uri>) {
        var position = position
        // 首项为视频时去掉它，位置减1
        val photoUris = ArrayList<Uri>()
        // Copied into a mutable list, so the video entry can be removed without changing the
        // caller's list.
        photos.forEach { uri ->
            photoUris.add(uri)
        }
        // Uses the shared flag set by setBanner. Example: tapping position 3 with a leading video
        // opens image 2 of N-1; tapping the video itself at position 0 is clamped to 0 and opens
        // the first image.
        if (SmallVideoUtil.firstIsVideo) {
            photoUris.removeAt(0)
            position -= 1
            if (position < 0) {
                position = 0
            }
        }
        iwHelper.show(photoUris, position)
    }

    /**
     * Shows or hides the coupon and spec rows, fills the coupon tags and builds the spec hint.
     */
    private fun setCouponsAndSpec(goodsDetail: GoodsDetailsBean) {
        // A null or empty coupon list hides the coupon row.
        val couponsEnable = !goodsDetail.coupons.isNullOrEmpty()
        findViewById<ConstraintLayout>(R.id.clCoupons).visibility = if (couponsEnable) View.VISIBLE else View.GONE
        specSupport = !goodsDetail.attrgroups.isNullOrEmpty()
        findViewById<ConstraintLayout>(R.id.clSpecifications).visibility = if (specSupport) View.VISIBLE else View.GONE
        if (specSupport) {
            // Tapping the spec row places an order the same way as the plain buy button:
            // joinActivity false and "1" as the fifth argument.
            findViewById<TextView>(R.id.tvSpecifications).setOnClickListener {
                showSpecificationsDialog(false) { context, number, spec ->
                    startActivityForResult(OrderSubmitActivity.buildIntent(context, productId!!, selectStockInfoBean?.attr_stock_id, number,
                            "1", null, shareId, spec), 1)
                }
            }
        }
        if (couponsEnable) {
            val coupons = goodsDetail.coupons
            findViewById<TextView>(R.id.tvGetCoupons).setOnClickListener {
                showCouponsDialog(goodsDetail)
            }
            // Sorts the list in place, by order_amount ascending, so the lowest thresholds appear
            // first.
            if (coupons.size > 1) {
                coupons.sortBy { toIntValue(it.order_amount) }
            }
            // Cleared before filling, because initData can run more than once. At most four tags
            // are shown, each with an 8 dp end margin.
            findViewById<LinearLayout>(R.id.llCoupons).removeAllViews()
            (0 until Math.min(coupons.size, 4)).forEach { index ->
                val layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                layoutParams.marginEnd = dp2px(8, this).toInt()
                findViewById<LinearLayout>(R.id.llCoupons).addView(getCouponsTagView(coupons[index]), layoutParams)
            }
        }
        
        // The hint is the mall_请选择 string followed by the group titles, comma-separated; the
        // trailing comma is cut off. Example: groups "Color" and "Size" give that string plus
        // "Color,Size".
        goodsDetail.attrgroups?.takeIf { it.isNotEmpty() }?.let { specGroups ->
            val text = StringBuilder(getString(R.string.mall_请选择))
            specGroups.forEach { group ->
                text.append(group.title).append(",")
            }
            findViewById<TextView>(R.id.tvSpecifications).hint = text.substring(0, text.length - 1)
        }
    }

    /**
     * Builds one red, centered coupon tag with 5 dp horizontal padding.
     */
    private fun getCouponsTagView(coupons: ShopCouponsBean.ItemsBean): TextView {
        val textView = TextView(this)
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.mall_color_F54343))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        textView.setBackgroundResource(R.mipmap.mall_coupons_bg)
        textView.gravity = Gravity.CENTER
        // An order_amount of zero or less uses the one-argument format with only the coupon
        // amount; otherwise the threshold and the amount are both formatted.
        if (toIntValue(coupons.order_amount) <= 0) {
            textView.text = getString(R.string.mall_coupons_tag_format, coupons.coupon_amount)
        } else {
            textView.text = getString(R.string.mall_coupons_tag_format2, coupons.order_amount, coupons.coupon_amount)
        }
        val padding = dp2px(5, this).toInt()
        textView.setPadding(padding, 0, padding, 0)
        return textView
    }

    private fun setService(goodsDetail: GoodsDetailsBean) {
        // A null label list is treated as empty.
        val serviceList = goodsDetail.label_list ?: ArrayList()
        // Cleared first, so a re-render does not duplicate the tags; each tag has a 10 dp end
        // margin.
        findViewById<LinearLayout>(R.id.llTipTagContainer).removeAllViews()
        serviceList.forEach { item ->
            val serviceView = getServiceTagView(item)
            val layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            layoutParams.marginEnd = dp2px(10, this).toInt()
            findViewById<LinearLayout>(R.id.llTipTagContainer).addView(serviceView, layoutParams)
        }
    }

    /**
     * A grey 12 sp label with a 12 dp service icon on its left.
     */
    private fun getServiceTagView(service: String): TextView {
        val tvTitle = TextView(this)
        tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.mall_color_999999))
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        val drawableSize = dp2px(12, this).toInt()
        val rect = Rect(0, 0, drawableSize, drawableSize)
        val leftDrawable = getDrawable(R.mipmap.mall_icon_service)
        leftDrawable?.bounds = rect
        tvTitle.setCompoundDrawables(leftDrawable, null, null, null)
        tvTitle.text = service
        return tvTitle
    }

    /**
     * Opens the coupon dialog with the current coupon list.
     */
    private fun showCouponsDialog(goodsDetail: GoodsDetailsBean) {
        val dialog = CouponseDialog(this, goodsDetail.coupons)
        // After the dialog reports a change, the detail is requested again, and the observer
        // re-renders the whole page.
        dialog.updateDataAction = {
            viewModel.requestGoodsDetail(productId!!)
        }
        dialog.show()
    }

    /**
     * Fills the shop card and wires its three actions.
     */
    private fun setShopInfo(shopInfo: ShopInfoBean, goodsDetail: GoodsDetailsBean) {
        Utils.LoadCircslPicture(this, shopInfo.logo, findViewById<CircleImage>(R.id.ivShopLogo))
        findViewById<TextView>(R.id.tvShopName).text = shopInfo.title
        findViewById<TextView>(R.id.tvAttention).text = getString(R.string.mall_关注度format, shopInfo.collects)
        findViewById<TextView>(R.id.tvGoodsCount).text = getString(R.string.mall_商品数量format, shopInfo.products)
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        findViewById<TextView>(R.id.tvCustomerService).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + goodsDetail.shopinfo.phone))
            it.context.startActivity(intent)
        }
        // The "into shop" text and the bottom shop icon open the same shop home screen, with the
        // same shopId extra.
        findViewById<TextView>(R.id.tvIntoShop).setOnClickListener {
            val intent = Intent(this, MallShopHomeActivity::class.java)
            intent.putExtra("shopId", shopInfo.shop_id)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvShop).setOnClickListener {
            val intent = Intent(this, MallShopHomeActivity::class.java)
            intent.putExtra("shopId", shopInfo.shop_id)
            startActivity(intent)
        }

    }

    /**
     * Builds the tab data here, so the number of tabs depends on whether a review exists.
     */
    private fun setEvaluationInfo(goodsDetail: GoodsDetailsBean) {
        val mTitles = resources.getStringArray(R.array.mall_goods_detail)
        val mTabEntities = ArrayList<CustomTabEntity>()
        mTitles.forEach {
            mTabEntities.add(TabEntity(it))
        }
        // A null comment or an empty comment_id counts as no review: the section is hidden and the
        // tab at index 1 is removed before the tabs are set. The tab listener and
        // calculateIndicatorPosition rely on this two-tab layout.
        if (goodsDetail.comment == null || TextUtils.isEmpty(goodsDetail.comment.comment_id)) {
            findViewById<View>(R.id.clEvaluation).visibility = View.GONE
            mTabEntities.removeAt(1)
            findViewById<CommonTabLayout>(R.id.ctlTab).setTabData(mTabEntities)
            return
        }
        // The review section is made visible again here, because an earlier render may have hidden
        // it.
        findViewById<CommonTabLayout>(R.id.ctlTab).setTabData(mTabEntities)
        findViewById<View>(R.id.clEvaluation).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvEvaluationCount).text = getString(R.string.mall_评价format, goodsDetail.comments)
        val commentBean = goodsDetail.comment
        findViewById<TextView>(R.id.tvUserName).text = commentBean.nickname
        findViewById<TextView>(R.id.tvEvaluationTime).text = Utils.convertDate(commentBean.dateline, "yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.tvEvaluationContent).text = commentBean.content
        // Empty review text hides the content view.
        if (findViewById<TextView>(R.id.tvEvaluationContent).text.isEmpty()) {
            findViewById<TextView>(R.id.tvEvaluationContent).visibility = View.GONE
        }
        // The avatar loads only for a non-empty face URL; otherwise the view keeps whatever image
        // it already had.
        commentBean.face?.takeIf { it.length > 0 }?.also { url ->
            Utils.LoadCircslPicture(this, url, findViewById<CircleImage>(R.id.ivUserIcon))
        }
        // "All reviews" opens commenturl with ACTION_VIEW; with no URL the text gets no click
        // listener.
        goodsDetail.commenturl?.also { allEvaluationUrl ->
            findViewById<TextView>(R.id.tvAllEvaluation).setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(allEvaluationUrl)))
            }
        }
        // The score string is converted to a float for the rating bar.
        findViewById<RatingBar>(R.id.rbRating).rating = toFloatValue(commentBean.score)

        if (TextUtils.isEmpty(commentBean.stock_name)) {
            findViewById<TextView>(R.id.tvSpecName).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSpecName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSpecName).text = commentBean.stock_name
        }
        // A non-empty photo list fills a 4-column grid; clicking a photo opens the image viewer at
        // that index over the same list. A null or empty list hides the grid.
        val photoList = commentBean.photos
        photoList?.takeIf { it.isNotEmpty() }?.also { photos ->
            findViewById<RecyclerView>(R.id.rvPhotos).layoutManager = GridLayoutManager(this, 4)
            val photoAdapter = EvaluationPhotoAdapter(this, 4, 8)
            photoAdapter.addData(photos)
            findViewById<RecyclerView>(R.id.rvPhotos).adapter = photoAdapter
            findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.VISIBLE
            photoAdapter.setOnItemClickListener { position, _ ->
                iwHelper.show(photos.map { Uri.parse(it) }, position)
            }
        }
        if (photoList.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rvPhotos).visibility = View.GONE
        }
    }

    /**
     * Chooses one of three layouts for the price block and bottom buttons, based on huodong_type
     * and huodong.
     */
    private fun setActivityInfo(goodsDetail: GoodsDetailsBean) {
        // Rule text is set only when it is non-empty, and the rule row is visible only then.
        goodsDetail.rules?.apply {
            if (this.isNotEmpty()) {
                findViewById<TextView>(R.id.tvRule).text = this
            }
        }
        findViewById<ConstraintLayout>(R.id.clRule).visibility = if (goodsDetail.rules.isNotEmpty()) View.VISIBLE else View.GONE
        // Cleared first, so a re-render does not stack a second set of buttons.
        findViewById<LinearLayout>(R.id.llActionContainer).removeAllViews()
        findViewById<TextView>(R.id.tvGoodsDesc).text = goodsDetail.title
        // Type "0" with an empty huodong is a plain product with a single buy button. Type "0"
        // with huodong set is a product whose activity has not started: it shows the start time, a
        // reminder button and a buy button. Any other type is a running group buy.
        if ("0" == goodsDetail.huodong_type) {//常规商品
            inActivity = false
            if (TextUtils.isEmpty(goodsDetail.huodong)) {//普通商品
                findViewById<TextView>(R.id.tvPrice).text = moneyFormat(goodsDetail.min_price)
                findViewById<ConstraintLayout>(R.id.clActivityInfo).setBackgroundColor(Color.WHITE)
                findViewById<TextView>(R.id.tvOriginalPrice).visibility = View.GONE
                findViewById<TextView>(R.id.tvGroupTip).visibility = View.GONE
                findViewById<TextView>(R.id.tvBeforeActivityTip).visibility = View.GONE
                findViewById<View>(R.id.v_bg3).visibility = View.GONE
                // This buy button sets no text, so it shows what the inflated layout already
                // holds.
                val buy = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, findViewById<LinearLayout>(R.id.llActionContainer), false) as TextView
                buy.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
                buy.tag = BUTTON_ACTION_BUY
                buy.setOnClickListener(this)
                findViewById<LinearLayout>(R.id.llActionContainer).addView(buy)
                findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
            } else {
                findViewById<TextView>(R.id.tvPrice).text = moneyFormat(goodsDetail.min_price)
                findViewById<TextView>(R.id.tvOriginalPrice).visibility = View.GONE
                findViewById<TextView>(R.id.tvGroupTip).visibility = View.GONE
                // Two lines: the start time, with huodong_stime parsed to a long before
                // formatting, then the start text followed by the group-buy word in red.
                findViewById<TextView>(R.id.tvBeforeActivityTip).apply {
                    val spannableStringBuilder = SpannableStringBuilder()
                    spannableStringBuilder.append(Utils.convertDate(Utils.parseLong(goodsDetail.huodong_stime), getString(R.string.mall_time_format)))
                    spannableStringBuilder.append("\n")
                    spannableStringBuilder.append(getString(R.string.mall_start))
                    spannableStringBuilder.append(getString(R.string.mall_拼团), ForegroundColorSpan(ContextCompat.getColor(this@PintuanGoodsDetailsActivity, R.color.mall_color_F54343)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setText(spannableStringBuilder)
                }
                val notice = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, findViewById<LinearLayout>(R.id.llActionContainer), false) as TextView
                // is_warn "1" means a reminder already exists: the button turns grey and gets
                // neither a tag nor a listener, so it does nothing when tapped.
                val isNotice = "1" == goodsDetail.is_warn
                notice.setBackgroundColor(ContextCompat.getColor(this, if (isNotice) R.color.mall_color_999999 else R.color.mall_color_FFC055))
                notice.setText(if (isNotice) R.string.mall_tip else R.string.mall_活动提醒)
                if (!isNotice) {
                    notice.tag = BUTTON_ACTION_TIP
                    notice.setOnClickListener(this)
                }
                findViewById<LinearLayout>(R.id.llActionContainer).addView(notice)
                val buy = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, findViewById<LinearLayout>(R.id.llActionContainer), false) as TextView
                buy.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
                buy.tag = BUTTON_ACTION_BUY
                buy.setText(R.string.mall_立即购买)
                buy.setOnClickListener(this)
                findViewById<LinearLayout>(R.id.llActionContainer).addView(buy)
            }
        } else {//活动商品
            // Both minimums start from the product-level prices, and each non-null stock item can
            // only lower them. Example: min_price 99, huodong_price 79, stocks (95, 75) and (105,
            // 85) give 95 for buying alone and 75 for the group.
            inActivity = true
            var minStock = toDoubleValue(goodsDetail.min_price)
            var minActivityStock = toDoubleValue(goodsDetail.huodong_price)
            goodsDetail.stock_items?.forEach { stock ->
                if (stock != null) {
                    if (toDoubleValue(stock.price) < minStock) {
                        minStock = toDoubleValue(stock.price)
                    }
                    if (toDoubleValue(stock.huodong_price) < minActivityStock) {
                        minActivityStock = toDoubleValue(stock.huodong_price)
                    }
                }
            }
            // The main price shows the lowest group price, and the max price is struck through
            // beside it.
            findViewById<TextView>(R.id.tvPrice).text = moneyFormat(minActivityStock)
            findViewById<View>(R.id.v_bg3).visibility = View.GONE
            findViewById<TextView>(R.id.tvOriginalPrice).apply {
                val spannableString = SpannableString(moneyFormat(goodsDetail.max_price))
                spannableString.setSpan(StrikethroughSpan(), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setText(spannableString)
            }
            // The group-size tip is filled from pintuan.number.
            findViewById<TextView>(R.id.tvGroupTip).text = getString(R.string.mall_group_limit, goodsDetail.pintuan.number)
            // Each of the two buttons shows its price above its label, joined by a newline.
            val buyAlone = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, findViewById<LinearLayout>(R.id.llActionContainer), false) as TextView
            buyAlone.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_FFC055))
            buyAlone.text = moneyFormat(minStock) + "\n" + getString(R.string.mall_单独购买)
            buyAlone.tag = BUTTON_ACTION_BUY_ALONE
            buyAlone.setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llActionContainer).addView(buyAlone)
            val buyGroup = LayoutInflater.from(this).inflate(R.layout.mall_item_text_layout, findViewById<LinearLayout>(R.id.llActionContainer), false) as TextView
            buyGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.mall_color_F54343))
            buyGroup.tag = BUTTON_ACTION_BUY_GROUP
            buyGroup.text = moneyFormat(minActivityStock) + "\n" + getString(R.string.mall_我要开团)
            buyGroup.setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llActionContainer).addView(buyGroup)
        }
    }

    /**
     * Lists the open groups this product can join.
     */
    private fun setPintuanInfo(pintuanInfo: PintuanInfoBean?) {
        val pinTuanGroups = pintuanInfo?.groups
        // A null info, null groups or an empty group list hides the whole section.
        if (pintuanInfo == null || pinTuanGroups == null || pinTuanGroups.isEmpty()) {
            findViewById<ConstraintLayout>(R.id.clPintuanInfo).visibility = View.GONE
            return
        }
        // The header count uses every group, and one row is added per group after the container is
        // cleared.
        findViewById<TextView>(R.id.tvPintuanTip).text = getString(R.string.mall_group_count, pinTuanGroups.size)
        findViewById<LinearLayout>(R.id.llPintuanContainer).removeAllViews()
        pinTuanGroups.forEach { group ->
            findViewById<LinearLayout>(R.id.llPintuanContainer).addView(getPintuanView(findViewById<LinearLayout>(R.id.llPintuanContainer), group))
        }
        // "View more" opens the list dialog with the same group list.
        findViewById<TextView>(R.id.tvViewMore).setOnClickListener {
            showMoreGroupDialog(pintuanInfo)
        }

    }

    /**
     * Builds the "more" bubble that takes the third avatar slot when a group needs more than three
     * people.
     */
    private fun getMoreView(): TextView {
        val textView = TextView(this)
        textView.setText(R.string.mall_更多)
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        // The corner radius of 15 dp is half the 30 dp size, which makes the bubble a circle.
        val imageSize = dp2px(30, this).toInt()
        val lp = ViewGroup.LayoutParams(imageSize, imageSize)
        textView.layoutParams = lp
        val drawable = GradientDrawable()
        drawable.setCornerRadius(dp2px(15, this))
        drawable.setColor(Color.parseColor("#EEEEEE"))
        textView.background = drawable
        textView.gravity = Gravity.CENTER
        return textView
    }

    /**
     * Inflates one group row: avatars, the number of people still missing, a countdown and a join
     * button.
     */
    private fun getPintuanView(viewGroup: ViewGroup, pintuanGroupInfo: PintuanInfoBean.PintuanGroupInfo): View {
        val view = LayoutInflater.from(this).inflate(R.layout.mall_list_item_pintuan_info_layout, viewGroup, false)
        val milImages = view.findViewById<ViewGroup>(com.yimiaoss.waimai.R.id.milImages)
        getHeadViews(milImages, pintuanGroupInfo).forEach { milImages.addView(it) }
        // Missing people equals number minus count. Example: number 5 and count 3 show 2.
        view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTip).text = getString(R.string.mall_差人format, toIntValue(pintuanGroupInfo.number) - toIntValue(pintuanGroupInfo.count))
        view.findViewById<CountdownView>(com.yimiaoss.waimai.R.id.cvCountdown).setDeadline(toLongValue(pintuanGroupInfo.end_time) * 1000)//单位是秒
        // The join button opens the confirm dialog for this group.
        view.findViewById<View>(com.yimiaoss.waimai.R.id.btJoinTeam).setOnClickListener {
            showJoinGroupDialog(pintuanGroupInfo)
        }
        return view
    }

    /**
     * Returns at most three views: member avatars first, default heads for empty places, and, for
     * groups needing more than three people, the first two views plus a "more" bubble. If there
     * are more faces than the group size, the list is empty.
     */
    private fun getHeadViews(parent: ViewGroup, pintuanGroupInfo: PintuanInfoBean.PintuanGroupInfo): ArrayList<View> {
        val resultList = ArrayList<View>()
        val needCount = toIntValue(pintuanGroupInfo.number)
        val icons = pintuanGroupInfo.face
        // Example: group size 5 with 2 faces gives 2 avatars plus 1 default head, which makes 3.
        // Because 5 > 3, the result is those first two avatars and the "more" bubble. Group size 2
        // with 1 face gives one avatar and one default head.
        if (icons.size <= needCount) {
            val temp = ArrayList<View>()
            val inflater = LayoutInflater.from(this)
            (0 until min(3, icons.size)).forEach { index ->
                val imageView = inflater.inflate(R.layout.mall_item_pintuan_image_layout, parent, false) as ImageView
                Utils.LoadCircslPicture(this, icons[index], imageView)
                temp.add(imageView)
            }
            (0 until min(3, needCount) - temp.size).forEach {
                val imageView = inflater.inflate(R.layout.mall_item_pintuan_image_layout, parent, false) as ImageView
                imageView.setImageResource(R.mipmap.mall_icon_default_head)
                temp.add(imageView)
            }
            // When more than three people are needed, temp always holds exactly three views, so
            // taking the first two is within range.
            if (needCount > 3) {
                resultList.addAll(temp.subList(0, 2))
                resultList.add(getMoreView())
            } else {
                resultList.addAll(temp)
            }
        }
        return resultList
    }

    /**
     * The dialog's join listener is built from this activity.
     */
    private fun showJoinGroupDialog(pintuanGroupInfo: PintuanInfoBean.PintuanGroupInfo) {
        val dialog = PintuanTipDialog(this, pintuanGroupInfo)
        dialog.joinGroupListener = PintuanJoinGroupAction(this)
        dialog.show()
    }

    /**
     * Choosing a group in the full list opens the same confirm dialog as a row's join button.
     */
    private fun showMoreGroupDialog(pintuanInfo: PintuanInfoBean) {
        val dialog = PinTuanListDialog(this, pintuanInfo.groups)
        dialog.joinGroupListener = { pintuanGroupInfo ->
            showJoinGroupDialog(pintuanGroupInfo)
        }
        dialog.show()
    }

    /**
     * Renders a whole detail. It stores the detail first, because showSpecificationsDialog reads
     * it later.
     */
    private fun initData(goodsDetail: GoodsDetailsBean) {
        this.goodsDetail = goodsDetail
        // Fresh default clients are set on each render. The intro HTML is loaded only when it is
        // non-empty.
        findViewById<WebView>(R.id.wvDetail).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.wvDetail).webViewClient = WebViewClient()

        goodsDetail.intro?.takeIf { it.isNotEmpty() }?.also { html ->
            findViewById<WebView>(R.id.wvDetail).loadData(html, "text/html", "UTF-8")
        }
        goodsDetail.photos?.takeIf { it.isNotEmpty() }?.also { banners ->
            setBanner(banners)
        }
        goodsDetail.shopinfo?.also { shopInfoBean ->
            setShopInfo(shopInfoBean, goodsDetail)
        }
        // Optional sections run only when their data exists. setActivityInfo sets inActivity,
        // which the share card reads later when the dialog builds its view.
        setShareInfo(goodsDetail)
        setEvaluationInfo(goodsDetail)
        setActivityInfo(goodsDetail)
        setPintuanInfo(goodsDetail.pintuan)
        setCouponsAndSpec(goodsDetail)
        setService(goodsDetail)
        // A deadline row appears only for a positive end_time, formatted as a date.
        if (toLongValue(goodsDetail.end_time) > 0) {
            findViewById<LinearLayout>(R.id.llDeadline).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDeadline).text = Utils.convertDate(toLongValue(goodsDetail.end_time), "yyyy-MM-dd")
        } else {
            findViewById<LinearLayout>(R.id.llDeadline).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvCollection).apply {
            // is_collect "1" marks the item as collected; the icon is swapped to match, at 20 dp.
            isSelected = "1" == goodsDetail.is_collect
            val drawableSize = dp2px(20, this@PintuanGoodsDetailsActivity).toInt()
            val rect = Rect(0, 0, drawableSize, drawableSize)
            val drawable = getDrawable(if (isSelected) R.mipmap.mall_icon_shoucang else R.mipmap.mall_icon_collection)
            drawable?.bounds = rect
            setCompoundDrawables(null, drawable, null, null)
            // Without a token, the login screen opens. Otherwise, 0 is sent for an item that is
            // collected and 1 for one that is not.
            setOnClickListener {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this@PintuanGoodsDetailsActivity))
                    return@setOnClickListener
                }
                viewModel.changeCollectionStatus(this@PintuanGoodsDetailsActivity, productId!!, if (isSelected) 0 else 1)
            }
        }

    }

    /**
     * Shows the commission card only when the commission is greater than 0.
     */
    private fun setShareInfo(goodsDetail: GoodsDetailsBean) {
        findViewById<CardView>(R.id.cvShare).visibility = if (toDoubleValue(goodsDetail.commission) > 0) View.VISIBLE else View.GONE
        goodsDetail.commission?.takeIf { toDoubleValue(it) > 0 }?.also { commission ->
            val spannableStringBuilder = SpannableStringBuilder()
            // The text is the prefix line, then the formatted tip. Span positions are shifted by
            // the prefix length, because the commission index is found inside the tip alone.
            val prefix = getString(R.string.mall_share_tip2) + "\n"
            spannableStringBuilder.append(prefix)
            val text = getString(R.string.mall_share_tip_format, commission)
            // If the commission does not appear in the formatted tip, only the prefix line is
            // shown.
            val index = text.indexOf(commission).takeIf { it >= 0 }
            index?.also {
                val startIndex = it + prefix.length
                val red = ForegroundColorSpan(ContextCompat.getColor(this, R.color.mall_color_F54343))
                val largeText = AbsoluteSizeSpan(17, true)
                spannableStringBuilder.append(text, ForegroundColorSpan(ContextCompat.getColor(this, R.color.mall_color_333333)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Red color and 17 dp size cover the amount plus the following character. Example:
                // a 10-character prefix and "3.50" at index 4 of the tip give a range from 14 to
                // 19.
                spannableStringBuilder.setSpan(red, startIndex, startIndex + commission.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(largeText, startIndex, startIndex + commission.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.tvShareTip).text = spannableStringBuilder
            // Without a token, a toast is shown; otherwise the typed share is opened.
            findViewById<CardView>(R.id.cvShare).setOnClickListener {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    Toast.makeText(this, R.string.mall_login_tip, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                showShareDialogWithType(null)
            }
        }
    }

    /**
     * Both paths end in confirmAction with a context, a count and a spec value. joinActivity
     * defaults to true, and only the group-buy button relies on that default.
     */
    fun showSpecificationsDialog(joinActivity: Boolean = true, confirmAction: (context: Context, number: Int, spec: Int) -> Unit) {
        // Without spec groups no dialog is shown: the user is sent to log in if there is no token,
        // or else one item is confirmed with buy_number as the spec value.
        if (!specSupport) {//直接下单
            if (TextUtils.isEmpty(Api.TOKEN)) {
                startActivity(Utils.getLoginIntent(this))
                return
            }
            confirmAction(this, 1, toIntValue(goodsDetail.buy_number))
            return
        }

        if (specificationsDialog == null) {
            specificationsDialog = SpecificationsDialog(this)
            // length is parsed to 0 when it is not a number. The select listener copies the chosen
            // stock and count into the fields and shows the stock name on the spec row.
            specificationsDialog?.setData(goodsDetail.length.toIntOrNull()
                    ?: 0, goodsDetail.stock_items, goodsDetail.attrgroups, goodsDetail.max_price, goodsDetail.min_price, toIntValue(goodsDetail.buy_number), goodsDetail.photo)
            specificationsDialog?.onSelectListener = { stockInfoBean, buyCount ->
                selectStockInfoBean = stockInfoBean
                this.buyCount = buyCount
                findViewById<TextView>(R.id.tvSpecifications).text = stockInfoBean.stock_real_name
            }
        }
        // These two are reset on every call, so the confirm runs the action of the most recent
        // caller.
        specificationsDialog?.joinActivity = joinActivity
        specificationsDialog?.onConfirmListener = { context, buyCount, selectSpecIds ->
            confirmAction(context, buyCount, selectSpecIds)

        }
        specificationsDialog?.show()
    }

    /**
     * Routes each generated purchase button by its tag. Order screens start with request code 1,
     * and onActivityResult finishes this page when that screen returns RESULT_OK.
     */
    override fun onClick(v: View?) {
        when (v?.tag ?: null) {
            // Plain buy and buy-alone both pass "1" as the fifth argument and open the dialog with
            // joinActivity false.
            BUTTON_ACTION_BUY -> {
                showSpecificationsDialog(false) { context, number, spec ->

                    startActivityForResult(OrderSubmitActivity.buildIntent(context, productId!!, selectStockInfoBean?.attr_stock_id, number,
                            "1", null, shareId, spec), 1)
                }
            }
            // The reminder needs a token; without one, the login screen opens instead.
            BUTTON_ACTION_TIP -> {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this))
                    return
                }
                viewModel.requestNotify(this, productId!!)
            }
            BUTTON_ACTION_BUY_ALONE -> showSpecificationsDialog(false) { context, number, spec ->
                startActivityForResult(OrderSubmitActivity.buildIntent(context, productId!!, selectStockInfoBean?.attr_stock_id, number,
                        "1", null, shareId, spec), 1)
            }
            // The group buy keeps joinActivity true and passes null as the fifth argument.
            BUTTON_ACTION_BUY_GROUP -> showSpecificationsDialog { context, number, spec ->
                startActivityForResult(OrderSubmitActivity.buildIntent(context, productId!!, selectStockInfoBean?.attr_stock_id, number,
                        null, null, shareId, spec), 1)
            }
            else -> {
            }
        }
    }


    /**
     * Handles returns from the full-screen video and from the order screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_PLAY_VIDEO is the request code used by onUserClickVideoFullScreen. Returning from full screen
        // restarts the main video only if it is in the normal state.
        if (requestCode == QiangGouGoodsDetailActivity.REQUEST_PLAY_VIDEO) {
            QiangGouGoodsDetailActivity.logd("从全屏页面返回了..." + Api.currentVideoPosition)
            SmallVideoUtil.isMainVideoBack = "1"

            // Only the normal state starts a background thread with the restart runnable; the
            // other states are just logged.
            SmallVideoUtil.currentBigAGVideo?.also {
                QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放了....")
                when (it.state) {
                    Jzvd.STATE_IDLE -> {
                        QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放前状态 == Jzvd.STATE_IDLE")
                    }
                    Jzvd.STATE_NORMAL -> {
                        QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放前状态 == Jzvd.STATE_NORMAL")

                        Thread(PintuanOnActivityResultRunnable(it, this)).start()
                    }
                    Jzvd.STATE_PLAYING -> {
                        QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放前状态 == Jzvd.STATE_PLAYING")

                    }
                    Jzvd.STATE_PAUSE -> {
                        QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放前状态 == Jzvd.STATE_PAUSE")
                    }
                    Jzvd.STATE_AUTO_COMPLETE -> {
                        QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放前状态 == Jzvd.STATE_AUTO_COMPLETE")

                    }
                    Jzvd.STATE_ERROR -> {
                        QiangGouGoodsDetailActivity.logd("商品主图视频又开始播放前状态 == Jzvd.STATE_ERROR")

                    }
                }
            }


        } else {
            // Any other request code, such as the order's 1, closes this page on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

    }

    /**
     * The thread only posts hideBigVideoController to the UI thread.
     */
    fun setLoopCheck() {
        Thread {
            runOnUiThread { SmallVideoUtil.hideBigVideoController() }
        }.start()
    }

    /**
     * Sends the video URL and current position as the "url" and "position" extras; the return is
     * handled by the video branch of onActivityResult.
     */
    fun onUserClickVideoFullScreen(videoUrl: String, currentPosi: Long) {
        Log.d("jyw", "用户点击了主图视频中的全屏展示功能 = $videoUrl == $currentPosi")
        QiangGouGoodsDetailActivity.logd("onUserClickVideoFullScreen 1-- ")
        val intent = Intent(this, GoodVideoFullscreenActivity::class.java)
        intent.putExtra("url", videoUrl)
        intent.putExtra("position", currentPosi)
        startActivityForResult(intent, QiangGouGoodsDetailActivity.REQUEST_PLAY_VIDEO)
        QiangGouGoodsDetailActivity.logd("onUserClickVideoFullScreen 2-- ")

    }


}
