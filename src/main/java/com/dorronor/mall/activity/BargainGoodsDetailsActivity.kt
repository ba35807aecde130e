/*
 * Shows one product's detail screen and drives its bargain flow. onCreate wires the views, creates
 * a GoodsDetailViewModel and subscribes to its LiveData before it requests the detail for the
 * productId extra. The goodsDetail observer calls initData, which fills every section and builds
 * the action buttons. Each button carries a string tag that onClick dispatches on. The cut path
 * runs through the spec dialog, then for pei_type "3" an address list and address dialog, then
 * requestFirstCut, whose result opens the next screen and finishes this one. A leading banner
 * video is coordinated through shared SmallVideoUtil and Api fields, including the return from the
 * fullscreen player.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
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

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.model.AddressBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toFloatValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity.Companion.logd
import com.dorronor.mall.adapter.EvaluationPhotoAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.CouponseDialog
import com.dorronor.mall.dialog.SelectAddressDialog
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
import com.dorronor.waimai.activity.AddAddressActivity
import com.dorronor.waimai.utils.SmallVideoUtil
import kotlinx.android.synthetic.main.activity_bargain_goods_details.*
import kotlinx.android.synthetic.main.mall_goods_dtail_share_layout.view.*
import kotlin.math.min

/**
 * Implements View.OnClickListener itself, so every tagged action button created in setActivityInfo
 * can share onClick as its listener.
 */
class BargainGoodsDetailsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These are the tag values compared in onClick and the extra keys read back in onCreate.
     * buildIntent and onCreate both depend on these exact keys.
     */
    companion object {
        const val BUTTON_ACTION_BUY = "buy"
        const val BUTTON_ACTION_CUT = "cut"
        const val BUTTON_ACTION_TIP = "tip"
        const val INTENT_PARAM_PRODUCTID = "productId"
        const val INTENT_PARAM_SHAREID = "shareId"

        /**
         * Builds the launch intent. shareId defaults to null, and onCreate reads it back into
         * shareId with getStringExtra.
         */
        @JvmStatic
        fun buildIntent(context: Context, productId: String, shareId: String? = null): Intent {
            val intent = Intent(context, BargainGoodsDetailsActivity::class.java)
            intent.putExtra(INTENT_PARAM_PRODUCTID, productId)
            intent.putExtra(INTENT_PARAM_SHAREID, shareId)
            return intent
        }
    }

    /**
     * Set when the user closes the small video window, and reset to false at the end of initView.
     */
    private var isManualClose = false

    val TAG = BargainGoodsDetailsActivity::class.java.simpleName
    /**
     * True only when the loaded detail has at least one attribute group. It is decided in
     * setCouponsAndSpec and checked by showSpecificationsDialog, which either opens the dialog or
     * confirms directly with count 1.
     */
    private var specSupport: Boolean = false

    var productId: String? = null
    /**
     * Assigned only in initData. The buttons that reach onClick, the spec dialog and the address
     * dialog are created in that same pass, so those paths run only after a detail has arrived.
     */
    lateinit var goodsDetail: GoodsDetailsBean
    lateinit var viewModel: GoodsDetailViewModel

    /**
     * Set by setActivityInfo: false when huodong_type is "0", true otherwise. The share card reads
     * it to pick the price and to show or hide the struck-through original price.
     */
    var inActivity: Boolean = false
    var shareId: String? = null
    /**
     * Built once on first use and then reused; see showSpecificationsDialog.
     */
    var specificationsDialog: SpecificationsDialog? = null
    /**
     * Cached share dialog shared by both share paths. Whichever of showShareDialogNoType or
     * showShareDialogWithType builds it first, later calls of either one just show it again.
     */
    var shareDialog: ActivityDetailDialog? = null
    var rewardShareDialog: ActivityDetailDialog? = null
        private set
    private var buyCount: Int = 1

    //pei_type=3 时点击我要砍价所选的数量，选好地址后发起砍价时使用
    var selectGoodsCount = 0
    /**
     * Holds the last list delivered by the addressList observer, which is passed to the address
     * dialog.
     */
    private var addressData: List<AddressBean>? = null
    /**
     * Stock chosen in the spec dialog's select listener. Its attr_stock_id goes into
     * requestFirstCut and is null when no stock was picked.
     */
    var selectStockInfoBean: StockInfoBean? = null

    /**
     * Dispatches on the view's tag. A view without a String tag matches no branch and nothing
     * happens.
     */
    override fun onClick(view: View?) {
        when (view?.tag as String?) {
            BUTTON_ACTION_BUY -> {
                showSpecificationsDialog()
            }
            // Cutting needs a login. With an empty token the login screen opens and nothing else
            // happens.
            BUTTON_ACTION_CUT -> {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this@BargainGoodsDetailsActivity))
                    return
                }
                if (!TextUtils.isEmpty(productId)) {
                    // Passes its own confirm action instead of the default one. The second lambda
                    // argument is the chosen count, which is 1 when specSupport is false and the
                    // dialog is skipped.
                    showSpecificationsDialog { _, goodsCount, _ ->
                        val delivery = if ("3" == goodsDetail.pei_type) {
                            "0"
                        } else {
                            "1"
                        }
                        // delivery is only passed in the else branch, where pei_type is not "3",
                        // so there it is always "1". For pei_type "3" the count is parked in
                        // selectGoodsCount and an address list is requested; the addressList
                        // observer then opens the address dialog, which sends the cut request.
                        if ("3" == goodsDetail.pei_type) {
                            viewModel.requestAddressList(this@BargainGoodsDetailsActivity)
                            selectGoodsCount = goodsCount
                        } else {
                            viewModel.requestFirstCut(
                                productId!!,
                                goodsCount,
                                selectStockInfoBean?.attr_stock_id,
                                addrId = null, isZiti = delivery
                            )
                        }
                    }
                }
            }
            // The activity reminder also requires a login; after that the view model is asked to
            // register the reminder for productId.
            BUTTON_ACTION_TIP -> {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this@BargainGoodsDetailsActivity))
                    return
                }
                viewModel.requestNotify(this@BargainGoodsDetailsActivity, productId!!)
            }
        }
    }

    /**
     * Opens an address picker over addressData. The cut request is sent from the selection
     * callback, using the picked addr_id.
     */
    private fun showSelectAddressDialog(goodsCount: Int) {
        val selectAddressDialog = SelectAddressDialog(this@BargainGoodsDetailsActivity, addressData)
        // This callback is reached through the pei_type "3" path in onClick, so delivery resolves
        // to "0" here. Example: picking address 12 for 2 units sends productId, 2, the selected
        // stock id, addrId 12 and isZiti "0".
        selectAddressDialog.onSelectedListener = { selectAddressItem ->
            val delivery = if ("3" == goodsDetail.pei_type) {
                "0"
            } else {
                "1"
            }
            viewModel.requestFirstCut(productId!!, goodsCount, selectStockInfoBean?.attr_stock_id, addrId = selectAddressItem.addr_id, isZiti = delivery)

        }
        // Adding an address starts AddAddressActivity with the ADD type. The dialog that is
        // already open keeps the list it was built with.
        selectAddressDialog.onAddAddressClickListener = {
            val intent = Intent(this@BargainGoodsDetailsActivity, AddAddressActivity::class.java)
            intent.putExtra("type", AddAddressActivity.ADD)
            startActivity(intent)
        }
        selectAddressDialog.show()
    }

    /**
     * The order matters. Views are set up before the observers that write to them, the view model
     * exists before initObserver subscribes, and the detail request goes out only after every
     * observer is registered. Without a productId extra no request is made and the page keeps its
     * initial state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bargain_goods_details)
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the status bar is made translucent, so content, including the
            // banner, draws beneath it. initView then fades the title bar in as the page scrolls.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        initView()
        viewModel = ViewModelProviders.of(this).get(GoodsDetailViewModel::class.java)
        initObserver()
        shareId = intent.getStringExtra(INTENT_PARAM_SHAREID)
        productId = intent.getStringExtra(INTENT_PARAM_PRODUCTID)
        productId?.let {
            viewModel.requestGoodsDetail(it)
        }

        // Image viewer used by showImage and by the review photo grid. It is created before any of
        // their click handlers can run.
        iwHelper = ImageWatcherHelper.with(this@BargainGoodsDetailsActivity, GlideSimpleLoader())
    }

    /**
     * Every observer is bound to this activity's lifecycle, so updates arrive only while it is
     * started and stop once it is destroyed.
     */
    private fun initObserver() {
        viewModel.state.observe(this@BargainGoodsDetailsActivity, Observer {
            // STATE_CONTENT, STATE_EMPTY and STATE_ERROR map to the matching multi-state view. Any
            // other value, null included, shows the error view.
            when (it) {
                ViewState.STATE_CONTENT -> {
                    msvMultiple.showContent()
                }
                ViewState.STATE_EMPTY -> {
                    msvMultiple.showEmpty()
                }
                ViewState.STATE_ERROR -> {
                    msvMultiple.showError()
                }
                else -> {
                    msvMultiple.showError()
                }
            }
        })
        viewModel.tip.observe(this@BargainGoodsDetailsActivity, Observer {
            Toast.makeText(this@BargainGoodsDetailsActivity, it, Toast.LENGTH_SHORT).show()
        })
        // A null detail is ignored. Each non-null value reruns initData over the whole page.
        viewModel.goodsDetail.observe(this@BargainGoodsDetailsActivity, Observer {
            it?.let {
                this.initData(it)
            }
        })
        // Only a non-null result with a url moves on. Example: a url whose query has log_id=88
        // opens BargainDetailsActivity with "88", while a url without log_id is opened in
        // WebActivity instead. Either way this screen then finishes.
        viewModel.cutResult.observe(this@BargainGoodsDetailsActivity, Observer { cutPriceBean ->
            cutPriceBean?.run {
                Log.e(TAG, "url=$url")
                if (url != null) {
                    startActivity(Uri.parse(url).getQueryParameter("log_id")?.let { BargainDetailsActivity.buildIntent(this@BargainGoodsDetailsActivity, it) }
                        ?: WebActivity.buildIntent(this@BargainGoodsDetailsActivity, url!!))
                    finish()
                }
            }
        })
        // Both share observers feed the same cached shareDialog, and the first data delivered
        // builds it.
        viewModel.shareDataNoType.observe(this@BargainGoodsDetailsActivity, Observer { shareData ->
            showShareDialogNoType(shareData)
        })

        viewModel.shareDataWithType.observe(this@BargainGoodsDetailsActivity, Observer { shareData ->
            showShareDialogWithType(shareData)
        })
        // Each delivered list, null included, is stored and immediately opens the address dialog
        // for the count saved in selectGoodsCount.
        viewModel.addressList.observe(this@BargainGoodsDetailsActivity, Observer { addressList: List<AddressBean>? ->
            addressData = addressList
            showSelectAddressDialog(selectGoodsCount)
        })
    }


    /**
     * Handles three cases in order. A cached dialog is shown again. With no data, a share-data
     * request goes out and its observer calls back into this method with the data. With data, the
     * dialog is built once, made non-dismissable by outside touches, and shown.
     */
    private fun showShareDialogNoType(shareData: GoodsDetailShareBean?) {
        if (shareDialog != null) {
            shareDialog?.show()
        } else if (shareData == null) {
            viewModel.requestShareData(this@BargainGoodsDetailsActivity, productId!!)
        } else {
            shareDialog =
                ActivityDetailDialog(this@BargainGoodsDetailsActivity, shareContentView(shareData), shareData.items.share_info)
            shareDialog?.setCanceledOnTouchOutside(false)
            shareDialog?.show()
        }
    }

    /**
     * Follows the same three cases as showShareDialogNoType, except that the share-data request
     * passes type "1" and its reply arrives through shareDataWithType.
     */
    private fun showShareDialogWithType(shareData: GoodsDetailShareBean?) {
        if (shareDialog != null) {
            shareDialog?.show()
        } else if (shareData == null) {
            viewModel.requestShareData(this@BargainGoodsDetailsActivity, productId!!, type = "1")
        } else {
            shareDialog =
                ActivityDetailDialog(this@BargainGoodsDetailsActivity, shareContentView(shareData), shareData.items.share_info)
            shareDialog?.setCanceledOnTouchOutside(false)
            shareDialog?.show()
        }
    }

    /**
     * Returns a function rather than a view, so the dialog decides when to inflate the card and
     * under which parent. The inflate call does not attach the card (attachToRoot false), leaving
     * attachment to the caller.
     */
    private fun shareContentView(shareData: GoodsDetailShareBean): (ViewGroup) -> View {
        return fun(parentView: ViewGroup): View {
            val shareContentView = LayoutInflater.from(this@BargainGoodsDetailsActivity)
                .inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
            shareData.items.run {
                Utils.LoadStrPicture(this@BargainGoodsDetailsActivity, photo, shareContentView.ivGoodsPic)
                shareContentView.ivQrCode.setImageBitmap(qrBitmap)
                shareContentView.tv_goods_name.text = title
                shareContentView.tv_shop_name.text = shop_title
                // inActivity comes from the last setActivityInfo pass, so the price follows the
                // loaded detail: huodong_price in an activity, min_price otherwise. huodong_type
                // "2" then overrides it with a question-mark price.
                shareContentView.tv_goods_price.text = moneyFormat(if (inActivity) huodong_price else min_price)
                //免费领取显示？
                if ("2" == huodong_type) {
                    shareContentView.tv_goods_price.text = "¥？"
                }
                // max_price is appended with a strikethrough span that covers exactly that text.
                // The line is hidden below when the product is not in an activity.
                var s = SpannableStringBuilder()
                s.append(moneyFormat(max_price), StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                shareContentView.tv_original_price.text = s

                if (!inActivity) {
                    shareContentView.tv_original_price.visibility = View.GONE
                }
                // Only huodong_type "1", "2" and "3" get a small tag label added to the title row;
                // any other value adds nothing.
                val tagText: String? = when (huodong_type) {
                    "1" -> {
                        //商城抢购
                        getString(R.string.mall_抢购活动)
                    }
                    "2" -> {
                        //免费领取
                        getString(R.string.mall_砍价活动)
                    }
                    "3" -> {
                        //拼团
                        getString(R.string.mall_拼团活动)
                    }
                    else -> {
                        null
                    }
                }
                if (tagText != null) {
                    val tagView = TextView(this@BargainGoodsDetailsActivity)
                    tagView.text = tagText
                    tagView.setTextColor(Color.WHITE)
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
                    tagView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
                    shareContentView.fl_title.addView(tagView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                // The sharer's avatar and nickname are filled only for a logged-in user. Otherwise
                // those views keep their layout defaults.
                if (!TextUtils.isEmpty(Api.TOKEN)) {
                    Utils.LoadCircslPicture(this@BargainGoodsDetailsActivity, userinfo.face, shareContentView.ivCustomerPic)
                    shareContentView.tv_customer_name.text = userinfo.nickname
                }
            }
            return shareContentView
        }
    }



    /**
     * Can run more than once for the same screen, so each section setter either clears its
     * container or overwrites its views before it adds content.
     */
    private fun initData(goodsDetail: GoodsDetailsBean) {
        this.goodsDetail = goodsDetail
        wvDetail.webChromeClient = WebChromeClient()
        wvDetail.webViewClient = WebViewClient()
        // An empty or null intro, photo list or shopinfo leaves its section untouched.
        goodsDetail.intro?.takeIf { it.isNotEmpty() }?.let {
            wvDetail.loadData(it, "text/html", "UTF-8")
        }
        goodsDetail.photos?.takeIf { it.isNotEmpty() }?.let {
            setBanner(it)
        }
        goodsDetail.shopinfo?.let {
            setShopInfo(it, goodsDetail)
        }
        setEvaluationInfo(goodsDetail)
        setActivityInfo(goodsDetail)
        setCouponsAndSpec(goodsDetail)
        setService(goodsDetail)
        setShareInfo(goodsDetail)
        // An end_time whose toLongValue is 0 or less hides the deadline row. Any other value is
        // formatted as a year-month-day date.
        if (goodsDetail.end_time.toLongValue() <= 0L) {
            llDeadline.visibility = View.GONE
        } else {
            llDeadline.visibility = View.VISIBLE
            tvDeadline.text = Utils.convertDate(goodsDetail.end_time.toLongValue(), "yyyy-MM-dd")
        }
        // The selection reflects is_collect "1" as of this load, and the icon is picked from it.
        tvCollection.isSelected = "1" == goodsDetail.is_collect
        val drawable = getDrawable(
            if (tvCollection.isSelected)
                R.mipmap.mall_icon_shoucang
            else R.mipmap.mall_icon_collection
        )
        // Bounds are set by hand because setCompoundDrawables draws with the bounds already on the
        // drawable. Each icon becomes a 20dp square.
        val wh = 20.dp2px(this@BargainGoodsDetailsActivity).toInt()
        drawable?.setBounds(Rect(0, 0, wh, wh))
        tvCollection.setCompoundDrawables(null, drawable, null, null)
        // A click sends the opposite of the current selection: 1 to collect when not selected, 0
        // otherwise. The selection itself is not flipped here; it changes only when initData runs
        // again with a new is_collect.
        tvCollection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this@BargainGoodsDetailsActivity))
                    return
                }
                this@BargainGoodsDetailsActivity.viewModel.changeCollectionStatus(
                    this@BargainGoodsDetailsActivity,
                    productId!!,
                    if (!v.isSelected) 1 else 0
                )
            }
        })
    }

    /**
     * Always hides the share card, whatever the detail holds.
     */
    private fun setShareInfo(goodsDetail: GoodsDetailsBean) {
        cvShare.visibility = View.GONE
    }

    /**
     * 服务标签
     */
    private fun setService(goodsDetail: GoodsDetailsBean) {
        // A null label_list yields no tags. The container is cleared first so a reload does not
        // duplicate them, and each tag gets a 10dp end margin.
        val tags: MutableList<String> = goodsDetail.label_list ?: mutableListOf()
        llTipTagContainer.removeAllViews()
        for (tag in tags) {
            val tagView = getServiceTagView(tag)
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.marginEnd = 10.dp2px(this).toInt()
            llTipTagContainer.addView(tagView, layoutParams)
        }
    }

    /**
     * Builds one grey 12sp label with a 12dp service icon on its start side.
     */
    private fun getServiceTagView(service: String): TextView {
        val textView = TextView(this@BargainGoodsDetailsActivity)
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.mall_color_999999))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        val wh = 12.dp2px(this@BargainGoodsDetailsActivity).toInt()
        val drawable = getDrawable(R.mipmap.mall_icon_service)
        drawable?.setBounds(Rect(0, 0, wh, wh))
        textView.setCompoundDrawables(drawable, null, null, null)
        textView.text = service
        return textView
    }

    /**
     * Picks the page mode from huodong_type. "0" is a plain product whose buttons depend on
     * whether huodong is set. Any other value shows the cut button, the countdown and the
     * free-price label.
     */
    private fun setActivityInfo(goodsDetail: GoodsDetailsBean) {
        goodsDetail.rules?.takeIf { it.isNotEmpty() }?.let {
            tvRule.text = it
        }
        // The rules block is visible exactly when rules is non-empty, and its text is assigned
        // only in that case.
        clRule.visibility = if (goodsDetail.rules.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The action buttons are rebuilt from scratch on every load, so the container is emptied
        // first.
        llActionContainer.removeAllViews()
        tvGoodsDesc.text = goodsDetail.title
        if ("0" == goodsDetail.huodong_type) {
            //普通商品
            inActivity = false
            // Without a huodong value only one buy button is added, and the price turns red.
            if (TextUtils.isEmpty(goodsDetail.huodong)) {
                groupBeforeActivity.visibility = View.GONE
                clActivityInfo.setBackgroundColor(Color.WHITE)
                groupNoActivity.visibility = View.INVISIBLE
                val buyView = LayoutInflater.from(this@BargainGoodsDetailsActivity).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                buyView.setBackgroundColor(ContextCompat.getColor(this@BargainGoodsDetailsActivity, R.color.mall_color_F54343))
                buyView.tag = BUTTON_ACTION_BUY
                buyView.setOnClickListener(this)
                llActionContainer.addView(buyView)
                tvPrice.setTextColor(ContextCompat.getColor(this@BargainGoodsDetailsActivity, R.color.mall_color_F54343))
            } else {
                groupBeforeActivity.visibility = View.GONE
                // With huodong set, the before-activity text is built from huodong_stime in the
                // mall time format, a line break, and a word highlighted in red.
                tvBeforeActivityTip.text = SpannableStringBuilder().apply {
                    append(Utils.convertDate(Utils.parseLong(goodsDetail.huodong_stime), getString(R.string.mall_time_format)))
                    append("\n")
                    append(getString(R.string.mall_start))
                    append(
                            getString(R.string.mall_砍价), ForegroundColorSpan(
                            ContextCompat.getColor(
                                    this@BargainGoodsDetailsActivity,
                                    R.color.mall_color_F54343)
                            ),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val tipView = LayoutInflater.from(this@BargainGoodsDetailsActivity).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                // is_warn "1" means a reminder already exists. The button then turns grey, shows
                // mall_tip and gets no tag or listener, so onClick never sees it.
                val hasTip = "1" == goodsDetail.is_warn
                tipView.setBackgroundColor(
                        ContextCompat.getColor(
                                this@BargainGoodsDetailsActivity,
                                if (hasTip) R.color.mall_color_999999 else R.color.mall_color_FFC055
                        )
                )
                tipView.setText(if (hasTip) R.string.mall_tip else R.string.mall_活动提醒)
                if (!hasTip) {
                    tipView.tag = BUTTON_ACTION_TIP
                    tipView.setOnClickListener(this)
                }
                llActionContainer.addView(tipView)
                val buyView = LayoutInflater.from(this@BargainGoodsDetailsActivity).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
                buyView.setBackgroundColor(
                        ContextCompat.getColor(
                                this@BargainGoodsDetailsActivity,
                                R.color.mall_color_F54343
                        )
                )
                buyView.tag = BUTTON_ACTION_BUY
                buyView.setText(R.string.mall_立即购买)
                buyView.setOnClickListener(this)
                llActionContainer.addView(buyView)
            }
            // Both sub-branches for huodong_type "0" show min_price.
            tvPrice.text = moneyFormat(goodsDetail.min_price)
        } else {
            //砍价商品
            inActivity = true
            // The original price is struck through across its full length.
            tvOriginalPrice.text = SpannableString(moneyFormat(goodsDetail.max_price)).apply {
                setSpan(StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val cutView = LayoutInflater.from(this@BargainGoodsDetailsActivity).inflate(R.layout.mall_item_text_layout, llActionContainer, false) as TextView
            cutView.setBackgroundColor(
                    ContextCompat.getColor(
                            this@BargainGoodsDetailsActivity,
                            R.color.mall_color_F54343
                    )
            )
            cutView.text = getString(R.string.mall_我要砍价)
            cutView.tag = BUTTON_ACTION_CUT
            cutView.setOnClickListener(this)
            llActionContainer.addView(cutView)
            val cutInfo = goodsDetail.cut_info
            // ltime is multiplied by 1000 before it is given to the countdown. Example: 3600
            // becomes 3,600,000.
            cvCountdown.setDeadline(cutInfo.ltime.toLongValue() * 1000)
            // The join label shows cut_info.number, and tvPrice shows the free label instead of a
            // price.
            tvJoinLabel.text = getString(R.string.mall_join_format, cutInfo.number)
            tvPrice.setText(R.string.mall_free)
        }
    }

    /**
     * Sets specSupport and wires the coupon and spec sections. showSpecificationsDialog reads
     * specSupport, so it depends on this having run.
     */
    private fun setCouponsAndSpec(goodsDetail: GoodsDetailsBean) {
        // A null coupon list counts as no coupons.
        val hasCoupons = goodsDetail.coupons?.isNotEmpty() ?: false
        clCoupons.visibility = if (hasCoupons) View.VISIBLE else View.GONE
        val specifications = goodsDetail.attrgroups
        specSupport = specifications != null && specifications.isNotEmpty()
        clSpecifications.visibility = if (specSupport) View.VISIBLE else View.GONE
        if (specSupport) {
            tvSpecifications.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showSpecificationsDialog()
                }
            })
        }
        val coupons = goodsDetail.coupons
        if (hasCoupons) {
            tvGetCoupons.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showCouponsDialog(goodsDetail)
                }
            })
            // With coupons present, at most the first 4 after sorting are shown as tags, each with
            // an 8dp end margin. Example: 6 coupons give 4 tags.
            coupons?.run {
                // Coupons are sorted by order threshold in place, so the list shared with the coupons
                // dialog is reordered too.
                if (size > 1) {
                    sortWith(BargainGoodsDetailsActivitySortByComparator())
                }
                llCoupons.removeAllViews()
                for (index in 0 until min(size, 4)) {
                    val tagView = getCouponsTagView(this[index])
                    val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.marginEnd = 8.dp2px(this@BargainGoodsDetailsActivity).toInt()
                    llCoupons.addView(tagView, layoutParams)
                }
            }
        }
        // The hint lists each attribute group title after a prompt. Example: titles "Color" and
        // "Size" give the prompt plus "Color,Size,", and the substring drops the final comma.
        if (specifications != null && specifications.isNotEmpty()) {
            val specText = StringBuilder()
            specText.append(getString(R.string.mall_请选择))
            specifications.forEach {
                specText.append(it.title)
                specText.append(",")
            }
            tvSpecifications.hint = specText.toString().run { substring(0, length - 1) }
        }
    }

    /**
     * A coupon whose order_amount is 0 or less shows only its coupon_amount. Otherwise both the
     * threshold and the amount go into the second format.
     */
    private fun getCouponsTagView(coupons: ShopCouponsBean.ItemsBean): TextView {
        val textView = TextView(this@BargainGoodsDetailsActivity)
        textView.setTextColor(
                ContextCompat.getColor(
                        textView.context,
                        R.color.mall_color_F54343
                )
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        textView.setBackgroundResource(R.mipmap.mall_coupons_bg)
        textView.gravity = Gravity.CENTER
        if (coupons.order_amount.toIntValue() <= 0) {
            textView.text = getString(R.string.mall_coupons_tag_format, coupons.coupon_amount)
        } else {
            textView.text = getString(R.string.mall_coupons_tag_format2, coupons.order_amount, coupons.coupon_amount)
        }
        val horizontalPadding = 5.dp2px(this@BargainGoodsDetailsActivity).toInt()
        textView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        return textView
    }

    /**
     * The dialog gets the same, already sorted coupon list. When it reports an update, the whole
     * detail is requested again.
     */
    private fun showCouponsDialog(goodsDetail: GoodsDetailsBean) {
        val couponseDialog = CouponseDialog(this@BargainGoodsDetailsActivity, goodsDetail.coupons)
        couponseDialog.updateDataAction = {
            viewModel.requestGoodsDetail(productId!!)
        }
        couponseDialog.show()
    }

    /**
     * Tab titles are read from the mall_goods_detail array on every call. The review tab is kept
     * only when a comment with a non-empty comment_id exists.
     */
    private fun setEvaluationInfo(goodsDetail: GoodsDetailsBean) {

        val tabTitles = resources.getStringArray(R.array.mall_goods_detail)

        val tabEntityList = ArrayList<CustomTabEntity>(tabTitles.size)
        tabTitles.forEach {
            tabEntityList.add(TabEntity(it))
        }
        goodsDetail.comment?.takeIf { !it.comment_id.isNullOrEmpty() }?.run {
            ctlTab.setTabData(tabEntityList)
            clEvaluation.visibility = View.VISIBLE
            tvEvaluationCount.text = getString(R.string.mall_评价format, goodsDetail.comments)
            tvUserName.text = nickname
            tvEvaluationTime.text = Utils.convertDate(dateline, "yyyy-MM-dd HH:mm:ss")
            tvEvaluationContent.text = content
            // Checked after the assignment, so a null or empty content hides the line.
            if (tvEvaluationContent.text.isNullOrEmpty()) {
                tvEvaluationContent.visibility = View.GONE
            }
            face.takeIf { it.isNotEmpty() }?.let {
                Utils.LoadCircslPicture(this@BargainGoodsDetailsActivity, it, ivUserIcon)
            }
            // The all-reviews link is wired only when commenturl is non-null.
            goodsDetail.commenturl?.let { commentUrl ->
                tvAllEvaluation.setOnClickListener {
                    startActivity(WebActivity.buildIntent(this@BargainGoodsDetailsActivity, commentUrl))
                }
            }
            // score is converted with toFloatValue for the rating bar.
            rbRating.rating = score.toFloatValue()
            if (stock_name.isNullOrEmpty()) {
                tvSpecName.visibility = View.GONE
            } else {
                tvSpecName.visibility = View.VISIBLE
                tvSpecName.text = stock_name
            }
            if (photos.isNullOrEmpty()) {
                rvPhotos.visibility = View.GONE
            } else {
                // Photos show in a 4-column grid. Tapping one opens all review photos in the image
                // viewer at that position.
                rvPhotos.layoutManager = GridLayoutManager(this@BargainGoodsDetailsActivity, 4)
                val adapter = EvaluationPhotoAdapter(this@BargainGoodsDetailsActivity, 4, 8)
                adapter.addData(photos)
                rvPhotos.adapter = adapter
                rvPhotos.visibility = View.VISIBLE
                adapter.setOnItemClickListener { position, _ ->
                    iwHelper.show(photos.map { Uri.parse(it) }, position)
                }
            }
        } ?: run {
            // Without a review, the section is hidden and the second tab title is removed.
            // onTabSelect checks the tab count and calculateIndicatorPosition checks this
            // visibility, so both can tell the two-tab layout from the three-tab one.
            clEvaluation.visibility = View.GONE
            tabEntityList.removeAt(1)
            ctlTab.setTabData(tabEntityList)
        }
    }

    /**
     * Fills the shop header. tvIntoShop and tvShop both open the shop home with this shop_id.
     */
    private fun setShopInfo(shopInfo: ShopInfoBean, goodsDetail: GoodsDetailsBean) {
        Utils.LoadCircslPicture(this@BargainGoodsDetailsActivity, shopInfo.logo, ivShopLogo)
        tvShopName.text = shopInfo.title
        tvAttention.text = getString(R.string.mall_关注度format, shopInfo.collects)
        tvGoodsCount.text = getString(R.string.mall_商品数量format, shopInfo.products)
        //呼叫商家
        tvCustomerService.setOnClickListener {
            // Reads the phone from goodsDetail.shopinfo at click time and opens the dialer with it
            // prefilled. ACTION_DIAL only prefills the number and needs no call permission.
            it.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + goodsDetail.shopinfo.phone)))
        }
        val clickAction: (View) -> Unit = {
            val intent = Intent(this@BargainGoodsDetailsActivity, MallShopHomeActivity::class.java)
            intent.putExtra("shopId", shopInfo.shop_id)
            startActivity(intent)
        }
        tvIntoShop.setOnClickListener(clickAction)
        tvShop.setOnClickListener(clickAction)
    }


    /**
     * initData calls this only for a non-empty photo list, so the first item exists. That first
     * item decides whether the page starts with a video.
     */
    private fun setBanner(mutableList: MutableList<PhotoInfoBean>) {
        var isFirstVideo = false

        // A leading "video" item is handed to SmallVideoUtil and marks the page as allowed to play
        // the small video. SmallVideoUtil.firstIsVideo records the same flag for the rest of the
        // code.
        if ("video" == (mutableList.get(0).type)) {
            isFirstVideo = true
            SmallVideoUtil.setVideoPath(
                this@BargainGoodsDetailsActivity,
                mutableList.get(0).getPhoto(), small_video_view
            )
            Api.currentPageIsShouldSmallVideo = true
        } else {
            isFirstVideo = false
            Api.currentPageIsShouldSmallVideo = false
        }
        SmallVideoUtil.firstIsVideo = isFirstVideo

        // A new banner is built on every call. It does not loop, so page indexes map one-to-one to
        // list items.
        val convenientBanner = ConvenientBanner<PhotoInfoBean>(this@BargainGoodsDetailsActivity)
        convenientBanner.setPages(
            object : CBViewHolderCreator<NetWorkImageHolderView> {
                override fun createHolder(itemView: View): NetWorkImageHolderView {
                    return NetWorkImageHolderView(itemView, this@BargainGoodsDetailsActivity)
                }

                override fun getLayoutId(): Int {
                    return R.layout.mall_item_image_layout
                }
            },
            mutableList
        )
        convenientBanner.setCanLoop(false)
        val width = resources.displayMetrics.widthPixels
        // Old banners are removed walking backwards, so removing a child never shifts an index
        // still to be visited.
        for (i in flBannerContainer.childCount - 1 downTo 0) {
            if (flBannerContainer.getChildAt(i) is ConvenientBanner<*>) {
                flBannerContainer.removeViewAt(i)
            }
        }
        // The screen width is used for both sides, making the banner square.
        flBannerContainer.addView(convenientBanner, width, width)
        if (SmallVideoUtil.firstIsVideo) {
            tvBannerIndicator.visibility = View.GONE
        } else {
            tvBannerIndicator.visibility = View.VISIBLE
        }
        // The indicator starts at "1/size" but is hidden while the first page is a video.
        tvBannerIndicator.text = "1" + "/" + mutableList.size
        convenientBanner.setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            }

            // When the first item is a video, the pages after it are numbered without it. Example:
            // with 4 items and a video first, index 2 gives "2/3"; without a video, index 2 gives
            // "3/4".
            override fun onPageSelected(index: Int) {
                var len = mutableList.size
                var posi = index
                if (index == 0) {
                    if (SmallVideoUtil.firstIsVideo) {
                        tvBannerIndicator.visibility = View.GONE
                    } else {
                        tvBannerIndicator.visibility = View.VISIBLE
                    }
                } else {
                    if (SmallVideoUtil.firstIsVideo) {
                        posi = if (posi > 0) posi - 1 else posi
                        len = len - 1
                    }
                    tvBannerIndicator.visibility = View.VISIBLE
                }
                tvBannerIndicator.text = (posi + 1).toString() + "/" + len
                // Leaving the video page does one of two things. If playback had finished, the
                // shared video position is reset; otherwise playback is paused and the play flag
                // is cleared.
                if (index != 0 && isFirstVideo) {
                    //如果不是第一页 并且第一个是视频就暂停第一个
                    if (SmallVideoUtil.isVideoFinished) {
                        logd("onPageSelected 检测到主图视频已经播放完成了")
                        Api.currentVideoPosition = 0
                    } else {
                        Jzvd.goOnPlayOnPause()
                        Log.d("jyw", "不是第一页 暂停...")
                        Api.currentPageIsShouldSmallVideo = false
                    }

                }
                //回到第一页且第一个是视频时，未手动暂停则继续播放
                if (index == 0 && isFirstVideo) {
                    // Returning to the video page resumes playback unless the user paused it by
                    // hand.
                    val myManualClickPause = SmallVideoUtil.isMyManualClickPause
                    logd("是我手动点击的暂停吗？ == $myManualClickPause")
                    if (!myManualClickPause) {
                        Jzvd.goOnPlayOnResume()
                        Log.d("jyw", "是第一页 播放...")
                        Api.currentPageIsShouldSmallVideo = true
                    }
                }
            }
        })
        // Tapping a banner page opens the image viewer over all items, and showImage adjusts for a
        // leading video.
        convenientBanner.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(index: Int) {
                showImage(index,
                    mutableList.map {
                        Uri.parse(it.photo)
                    })
            }
        })
    }

    private lateinit var iwHelper: ImageWatcherHelper

    /**
     * The list is copied, so the caller's list is not changed. When the first item is a video, its
     * entry is dropped and the index shifts down by one, clamped at 0. Example: tapping index 3
     * shows image 2, and tapping index 0 (the video) shows image 0.
     */
    fun showImage(index: Int, mutableList: List<Uri>) {
        val uriList = mutableListOf<Uri>()
        mutableList?.forEach {
            uriList?.add(it)
        }
        var index = index
        if (SmallVideoUtil.firstIsVideo) {
            uriList?.removeAt(0) //第一个是视频的情况下 要去掉那个
            --index
            if (index < 0) index = 0
        }
        iwHelper.show(uriList, index) // 展示图片地址图片
    }


    /**
     * Sets up the scroll-driven title fading and tab tracking, the share, back and small-video
     * close buttons, and the bottom bar icons. It then resets the shared video positions.
     */
    private fun initView() {
        val background: Drawable = llTitle.background
        // mutate() gives this view its own drawable state, so fading it leaves other users of the
        // same resource unchanged.
        background.mutate().alpha = 0
        ctlTab.alpha = 0f
        nsvList.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Each scroll updates the title opacity first and then the highlighted tab.
                calculateAlpha(v)
                calculateIndicatorPosition(v)
            }
        })
        ctlTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        nsvList.scrollTo(nsvList.scrollX, 0)
                    }
                    // Tab 1 targets the review section when three tabs exist, and the detail web
                    // view otherwise. Each target is offset by the title bar height, so the
                    // section starts just below the overlaid bar.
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

            override fun onTabReselect(position: Int) {

            }
        })
        ivShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showShareDialogNoType(null)
            }
        })
        ivBack.setOnClickListener {
            finish()
        }
        // Compound drawables need explicit bounds, so all three bottom icons are sized to 18dp
        // squares.
        val wh = 18.dp2px(this@BargainGoodsDetailsActivity).toInt()
        val drawableService = getDrawable(R.mipmap.mall_icon_customer_service)
        drawableService?.setBounds(Rect(0, 0, wh, wh))
        var drawableShop = getDrawable(R.mipmap.mall_icon_shop)
        drawableShop?.setBounds(Rect(0, 0, wh, wh))
        var drawableCollection = getDrawable(R.mipmap.mall_icon_collection)
        drawableCollection?.setBounds(Rect(0, 0, wh, wh))
        tvCustomerService.setCompoundDrawables(null, drawableService, null, null)
        tvShop.setCompoundDrawables(null, drawableShop, null, null)
        tvCollection.setCompoundDrawables(null, drawableCollection, null, null)
        // Hides the small video window and sets isManualClose.
        iv_small_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                my_small_video.visibility = View.GONE
                SmallVideoUtil.setIsShowSmall(false, small_video_view)
                isManualClose = true
            }
        })
        // Clears the manual-close flag and the shared video positions, so the page starts fresh.
        isManualClose = false
        SmallVideoUtil.currentPosition = 0
        Api.currentVideoPosition = 0
    }

    //是否显示视频小窗口
    private fun isShowMyVideoSmall(
        v: NestedScrollView?,
        scrollY: Int,
        oldScrollY: Int
    ) {
        if (Api.currentPageIsShouldSmallVideo) {
            v?.let {
                val myManualClickPause = SmallVideoUtil.isMyManualClickPause
                logd("是我手动点击的暂停吗？ == $myManualClickPause")
                if (!myManualClickPause) {
                    val scallY = v.scrollY //垂直距离
                    val screenHeight = resources.displayMetrics.widthPixels //宽度=高度
                    if (scallY > screenHeight / 2) {
                        if (!isManualClose) {
                            if (SmallVideoUtil.isVideoFinished) {
                                logd("scallY > screenWidth / 2检测到视频放完了...")
                                Api.currentVideoPosition = 0
                            } else {
                                if (!SmallVideoUtil.isVideoPaused) {
                                    my_small_video.visibility = View.VISIBLE
                                    Jzvd.goOnPlayOnPause()
                                    SmallVideoUtil.setIsShowSmall(true, small_video_view)
                                }
                            }
                        }
                    } else {
                        my_small_video.visibility = View.GONE
                        logd("old = " + oldScrollY + " -- new = " + scallY)
                        if (oldScrollY - scallY > 0) { //向上滚动
                            if (scallY < (screenHeight / 2 - 5)) {
                                Jzvd.goOnPlayOnResume()
                                SmallVideoUtil.setIsShowSmall(false, small_video_view)
                            }
                        }
                        isManualClose = false
                    }
                    SmallVideoUtil.hideBigVideoController()
                }
            }
        } else {
            Log.d("jyw", "当前不允许播放小视频 也没有视频商品详情...")
        }
    }

    /**
     * Stops the small video view and releases every Jzvd player when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        SmallVideoUtil.stop(small_video_view)
        Jzvd.releaseAllVideos()
    }

    /**
     * Works in reverse of onTabSelect: it picks the tab whose section top has reached the bottom
     * of the title bar. Example: wvDetail.top 2000, title height 150 and scrollY 1900 give
     * detailDiff -50, so the detail tab is selected (2 with reviews, 1 without).
     */
    private fun calculateIndicatorPosition(v: NestedScrollView?) {
        v?.let {
            val scrollY = it.scrollY
            val rewardShareDiff = clEvaluation.top - llTitle.height - scrollY
            val detailDiff = wvDetail.top - llTitle.height - scrollY
            val showReward = clEvaluation.visibility == View.VISIBLE
            // The detail check runs first, so once both differences are 0 or less the detail tab
            // wins.
            if (detailDiff <= 0) {
                //显示图文详情
                ctlTab.currentTab = if (showReward) 2 else 1
            } else if (rewardShareDiff <= 0 && showReward) {
                //显示评价
                ctlTab.currentTab = 1
            } else {
                //显示商品详情
                ctlTab.currentTab = 0
            }
        }
    }

    /**
     * Opacity grows linearly with scrollY over one screen width and is clamped to 0..1. Example:
     * width 1080 and scrollY 540 give 0.5, so the background alpha becomes 127 and the tabs are
     * half opaque.
     */
    private fun calculateAlpha(v: NestedScrollView?) {
        v?.let {
            val pivot = it.scrollY
            var alphaScale = pivot * 1.0f / resources.displayMetrics.widthPixels
            when {
                alphaScale > 1 -> alphaScale = 1f
                alphaScale < 0 -> alphaScale = 0f
            }
            val background = llTitle.background
            background.mutate().setAlpha((alphaScale * 255).toInt())
            ctlTab.alpha = alphaScale
        }
    }

    /**
     * The default confirm action is a BargainSpecConfirmAction for this activity. The cut path in
     * onClick passes its own action instead.
     */
    private fun showSpecificationsDialog(confirmAction: (Context, Int, Int) -> Unit = BargainSpecConfirmAction(this)) {
        // Without attribute groups there is nothing to pick. After a login check, the action runs
        // at once with the values 1 and 1.
        if (!specSupport) {
            if (TextUtils.isEmpty(Api.TOKEN)) {
                startActivity(Utils.getLoginIntent(this@BargainGoodsDetailsActivity))
                return
            }
            confirmAction(this@BargainGoodsDetailsActivity, 1, 1)
            return
        }
        // The dialog is built and filled with setData only once. Later calls keep its data and
        // only swap the confirm listener, so the latest caller's action is the one that runs.
        if (specificationsDialog != null) {
            specificationsDialog?.onConfirmListener = confirmAction
            specificationsDialog?.show()
        } else {
            specificationsDialog = SpecificationsDialog(this@BargainGoodsDetailsActivity)
            specificationsDialog?.let { it ->
                val limit = goodsDetail.length.toIntOrNull() ?: 0
                // The purchase limit comes from length, and a non-numeric value becomes 0.
                it.setData(
                    limit,
                    goodsDetail.stock_items,
                    goodsDetail.attrgroups,
                    goodsDetail.max_price,
                    goodsDetail.min_price,
                    goodsDetail.buy_number.toIntValue(),
                    goodsDetail.photo
                )
                // Each selection stores the stock and the count, and shows the stock's name in the
                // spec row.
                it.onSelectListener = { stockInfo, count ->
                    selectStockInfoBean = stockInfo
                    buyCount = count
                    tvSpecifications.text = stockInfo.stock_real_name
                }
                it.onConfirmListener = confirmAction
                it.joinActivity = false
                it.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_PLAY_VIDEO is the request code of the fullscreen video screen started in
        // onUserClickVideoFullScreen; any other result that is OK closes this screen.
        if (requestCode == QiangGouGoodsDetailActivity.REQUEST_PLAY_VIDEO) {
            // Marks the main video as returned, then acts on the big player's state. Only
            // STATE_NORMAL triggers a restore; every other state is only logged.
            logd("从全屏页面返回了..." + Api.currentVideoPosition)
            SmallVideoUtil.isMainVideoBack = "1"
            val bigJzvd = SmallVideoUtil.currentBigAGVideo
            if (bigJzvd != null) {
                logd("商品主图视频又开始播放了....")
                when (bigJzvd.state) {
                    Jzvd.STATE_ERROR -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_ERROR")
                    }
                    Jzvd.STATE_IDLE -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_IDLE")
                    }
                    Jzvd.STATE_NORMAL -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_NORMAL")
                        // A background thread waits 500 ms and then posts back to the UI thread,
                        // because view work must run there. setLoopCheck then waits another 500 ms
                        // before it shows the back button and tabs, about one second in all.
                        val thread = Thread(Runnable {
                            try {
                                Thread.sleep(500)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            runOnUiThread(Runnable { //要在ui线程中执行。
                                bigJzvd.backFullWithoutAnim()
                                setLoopCheck()
                            })
                        })
                        thread.start()
                    }
                    Jzvd.STATE_PAUSE -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_PAUSE")
                    }
                    Jzvd.STATE_PLAYING -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_PLAYING")
                    }
                    Jzvd.STATE_AUTO_COMPLETE -> {
                        logd("商品主图视频又开始播放前状态 == Jzvd.STATE_AUTO_COMPLETE")
                    }
                }
            }
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Waits 500 ms off the UI thread, then on the UI thread shows ivBack and ctlTab if the back
     * view is still present.
     */
    fun setLoopCheck() {
        val thread = Thread(Runnable {
            try {
                Thread.sleep(500)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            runOnUiThread(Runnable { //要在ui线程中执行。
                if (ivBack != null) {
                    ivBack?.visibility = View.VISIBLE
                    ctlTab?.visibility = View.VISIBLE
                }
            })
        })
        thread.start()
    }


    /**
     * Starts the fullscreen player and passes the video url and current playback position as the
     * "url" and "position" extras.
     */
    fun onUserClickVideoFullScreen(videoUrl: String, currentPosi: Long) {
        Log.d("jyw", "用户点击了主图视频中的全屏展示功能 = $videoUrl == $currentPosi")
        logd("onUserClickVideoFullScreen 1-- ")
        val intent = Intent(this@BargainGoodsDetailsActivity, GoodVideoFullscreenActivity::class.java)
        intent.putExtra("url", videoUrl)
        intent.putExtra("position", currentPosi)
        startActivityForResult(intent, QiangGouGoodsDetailActivity.REQUEST_PLAY_VIDEO)
        logd("onUserClickVideoFullScreen 2-- ")
    }
}
