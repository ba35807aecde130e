/*
 * Hosts a web page in a WebView and acts as the native side of a JavaScript bridge, so page
 * scripts can drive the title bar, menus, sharing, payment, login, location and navigation to
 * native screens. BasicJSInterface is registered as "JHAPP" and calls back into the WebInterface
 * methods here, and it only runs calls while the shown page's host matches the start URL or
 * Api.ROUTE_URL. Two view models fetch share and payment data, and LiveData observers turn their
 * results into toasts, dialogs or page loads. Screens started for a result (payment, login, photo
 * picker) report back through onActivityResult, which reloads the page, loads a return URL or
 * answers the pending file-chooser callback. The start URL comes from the fragment arguments and
 * must be resolved before the cookies are synced and the first load happens.
 */
package com.dorronor.waimai.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.model.ShareTypeBean
import com.dorronor.common.model.WebPaymentJson
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.SaveBitmapTarget
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.getCallPhoneDialog
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.parseColor
import com.dorronor.common.utils.parseResult
import com.dorronor.common.utils.px2dp
import com.dorronor.common.utils.selectPhoto
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.adapter.UniversalItemAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.dialog.PickCodeInfo
import com.dorronor.mall.model.CutShareInfo
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.NavigationInfoBean
import com.dorronor.mall.model.PintuanDetailInfoBean
import com.dorronor.mall.model.WebMenuJsonBean
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.mall.viewmodel.WebPayViewModel
import com.dorronor.mall.web.BasicJSInterface
import com.dorronor.mall.web.CookieUtils
import com.dorronor.mall.web.WebInterface
import com.dorronor.mall.web.pojo.GoodsInfoBean
import com.dorronor.mall.web.pojo.NativOrderMethodBean
import com.dorronor.mall.web.pojo.PaymentInfoBean
import com.dorronor.mall.web.pojo.RightButtonConfigBean
import com.dorronor.mall.web.pojo.ShopInfoBean
import com.dorronor.mall.web.pojo.WebShareInfoBean
import com.dorronor.mall.widget.CompatPopupWindow
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.adapter.WebViewMenuAdapter
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.utils.ScreenUtils
import com.dorronor.waimai.widget.WebViewMenuTitle
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils

import java.io.File
import java.lang.reflect.InvocationTargetException

import kotlinx.android.synthetic.main.mall_goods_dtail_share_layout.view.*
import kotlinx.android.synthetic.main.mall_popup_item_layout.view.*
import kotlinx.android.synthetic.main.new_web_view.*

import org.json.JSONObject

/**
 * Receives bridge calls through WebInterface and the one-shot location fix through
 * AMapLocationListener, then reacts on the hosting screen.
 */
class NewWebFragment : androidx.fragment.app.Fragment(), WebInterface,AMapLocationListener {
    /**
     * Pending file-chooser callback, held from onShowFileChooser until the picker result arrives
     * in onActivityResult, then set back to null so it is answered once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Built by initPopupWindow when the page configures more than one right button; while it is
     * null, showPopupWindow does nothing.
     */
    private var popupWindow: CompatPopupWindow? = null
    private var basicJSInterface: BasicJSInterface? = null
    private lateinit var mInflater: LayoutInflater
    private var universalItemAdapter: UniversalItemAdapter<RightButtonConfigBean>? = null
    private lateinit var orderOperatorViewModel: OrderOperatorViewModel
    private lateinit var webPayViewModel: WebPayViewModel
    private val TAG = NewWebFragment::class.java.canonicalName
    private var mRvMenuAdapter: WebViewMenuAdapter? = null
    private var mNeedShowMenu = true
    /**
     * Page URL last reported by the web menu info or the start URL; isShowBackIcon compares it
     * with originUrl to decide whether the back arrow shows.
     */
    private var mCurrentPageUrl = ""
    /**
     * Created lazily on the first location request and reused for later ones.
     */
    private var mLocationClient: AMapLocationClient? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_web_view, container, false)
    }

    /**
     * The view models must exist before initView and initObserver use them, and both need the
     * inflated layout, so this work waits until after onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
         orderOperatorViewModel = ViewModelProviders.of(this).get(OrderOperatorViewModel::class.java)
         webPayViewModel = ViewModelProviders.of(this).get(WebPayViewModel::class.java)
        mInflater = LayoutInflater.from(context)
        initView()
        initObserver()
    }

    private fun initObserver() {
        // Observing with the view's lifecycle removes the observers when the view is destroyed, so
        // no callback touches wvWeb after that.
        val lifecycleOwner = viewLifecycleOwner
        orderOperatorViewModel.getTip().observe(lifecycleOwner, Observer<String?> { ToastUtil.show(it) })
        orderOperatorViewModel.getCutShareInfo().observe(lifecycleOwner, Observer { showCutInfoShareDialog(it) })
        orderOperatorViewModel.getPintuanInfo().observe(lifecycleOwner, Observer { showPintuanInfoDialog(it) })
        webPayViewModel.tip.observe(lifecycleOwner, Observer<String> { ToastUtil.show(it) })
        // A null result URL is ignored; any other value replaces the current page, for example the
        // page shown after a payment.
        webPayViewModel.paymentResultUrl.observe(lifecycleOwner, Observer {
            it?.let { wvWeb.loadUrl(it) }
        })
    }

    private fun showCutInfoShareDialog(cutShareInfo: CutShareInfo) {
        // The dialog needs an Activity, so this relies on the fragment being hosted by one.
        ActivityDetailDialog(context as Activity, getCutInfoContentView(cutShareInfo), cutShareInfo.share_info)
                .apply { setCanceledOnTouchOutside(false) }
                .show()
    }
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        ActivityDetailDialog(context as Activity, getPintuanInfoContentView(pintuanDetailInfoBean), pintuanDetailInfoBean.items.share_info)
                .apply { setCanceledOnTouchOutside(false) }
                .show()
    }


    /**
     * Returns a builder rather than a view, so the dialog can inflate the content against its own
     * parent when it needs it.
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (parentView: ViewGroup) -> View {
        return fun(parentView: ViewGroup): View {
            val item = pintuanDetailInfoBean.items
            val ctx = requireContext()
            val inflater = LayoutInflater.from(ctx)
            // Inflated with attachToRoot false so the parent only supplies layout params, and the
            // dialog decides where the view is added.
            val view = inflater.inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
            Utils.LoadStrPicture(ctx, item.photo, view.ivGoodsPic)
            view.tv_goods_name.text=item.title
            view.tv_shop_name.visibility=GONE
            view.tv_goods_price.text=item.huodong_price.moneyFormat()
            val builder = SpannableStringBuilder()
            // The max price is struck through so it reads as the old price next to the group-buy
            // price.
            builder.append("${item.max_price.moneyFormat()}", StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.tv_original_price.text=builder
            var shareLink = item.share_link
            // With no share link the QR image stays empty; a relative link is first joined to
            // Api.ROUTE_URL.
            if (shareLink != null) {
                if (!shareLink.startsWith("http")) {
                    // Drops one slash when both sides have one, so a base "base/" and a path "/a"
                    // give "base/a" instead of "base//a".
                    val comUrl = if (Api.ROUTE_URL.endsWith("/") && shareLink.startsWith("/")) {
                        Api.ROUTE_URL.substring(0, Api.ROUTE_URL.length - 1)
                    } else {
                        Api.ROUTE_URL
                    }
                    shareLink = "$comUrl$shareLink"
                }
                // Encodes the full link as a 400 by 400 pixel QR bitmap with no logo in the
                // centre.
                val bitmap: Bitmap = CodeUtils.createImage(shareLink, 400, 400, null)
                view.ivQrCode.setImageBitmap(bitmap)
            }
            val string = getString(R.string.mall_拼团活动)
            val layout = view.fl_title
            val enterpriseActivityTag = TextView(ctx)
            enterpriseActivityTag.text = string
            enterpriseActivityTag.setTextColor(Color.WHITE)
            enterpriseActivityTag.textSize = 8f
            enterpriseActivityTag.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            // Adds a small white-on-shape tag with the activity name to the title container; each
            // call of the builder adds one new tag.
            layout.addView(enterpriseActivityTag, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The user row is filled only when the item carries user info.
            item.userinfo?.let { userInfo ->
                Utils.LoadCircslPicture(ctx, userInfo.face, view.ivCustomerPic)
                view.tv_customer_name.text=userInfo.nickname
            }

            return view
        }
    }


    private fun getCutInfoContentView(cutShareInfo: CutShareInfo): (ViewGroup) -> View {
        return fun(parentView: ViewGroup): View {
            val ctx = requireContext()
            val inflater = LayoutInflater.from(ctx)
            val view = inflater.inflate(R.layout.mall_goods_dtail_share_layout, parentView, false)
            Utils.LoadStrPicture(ctx, cutShareInfo.photo, view.ivGoodsPic)
            // The QR bitmap comes ready-made from the share info, not built from a link as in the
            // group-buy view.
            view.ivQrCode.setImageBitmap(cutShareInfo.getQrBitmap())
            view.tv_goods_name.text=cutShareInfo.title
            view.tv_shop_name.visibility=GONE
            // Shows a fixed placeholder instead of a current price, and the original price below
            // is struck through.
            view.tv_goods_price.text="¥?"
            val builder = SpannableStringBuilder()
            builder.append("${cutShareInfo.price.moneyFormat()}", StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.tv_original_price.text=builder
            val string = getString(R.string.mall_砍价活动)
            val layout = view.fl_title
            val enterpriseActivityTag = TextView(ctx)
            enterpriseActivityTag.text = string
            enterpriseActivityTag.setTextColor(Color.WHITE)
            enterpriseActivityTag.textSize = 8f
            enterpriseActivityTag.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            layout.addView(enterpriseActivityTag, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            cutShareInfo.userinfo?.let {
                Utils.LoadCircslPicture(ctx, it.face, view.ivCustomerPic)
                val builder = SpannableStringBuilder()
                // Builds the line from the nickname and cut amount, then colors the first place
                // the amount appears; if tip is "Amy cut 5.00" and cut_price is "5.00", index is 8
                // and the span covers 8 to 12.
                val tip = getString(R.string.mall_cut_info_foramt, it.nickname, it.cut_price)
                val colorSpan = ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.mall_color_F54343))
                val index = it.cut_price?.let {
                    tip.indexOf(it)
                } ?: -1
                builder.append(tip)
                // A missing cut price or one not found in the text gives -1, and the line is then
                // shown without color.
                if (index >= 0) {
                    builder.setSpan(colorSpan, index, index + it.cut_price!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                view.tv_customer_name.text=builder
            }
            return view
        }
    }

    private fun initView() {
        // Pads the title bar by the status bar height and sets its height to that plus 44dp, so
        // the bar sits under a see-through status bar.
        cl_title.setPadding(0, ScreenUtils.getStatusBarSize(context), 0, 0);
        cl_title.layoutParams.height=ScreenUtils.getStatusBarSize(context)+44.dp2px(requireContext()).toInt()
        cl_title.requestLayout()
        // A relative start URL is joined to Api.ROUTE_URL by the same slash rule as share links; a
        // full http or https URL is kept as it is.
        originUrl = arguments?.getString(PARAM_URL)
        if (!TextUtils.isEmpty(originUrl)) {
            if (!originUrl!!.startsWith("http")) {
                originUrl = if (Api.ROUTE_URL.endsWith("/") && originUrl!!.startsWith("/")) {
                    val substring = Api.ROUTE_URL.substring(0, Api.ROUTE_URL.length - 1)
                    substring + originUrl
                } else {
                    //不包含
                    Api.ROUTE_URL + originUrl
                }
            }
        }
        initWebView()
        //通过cookie把状态栏高度传给网页
        val ctx = requireContext()
        // Cookies are set and synced before the first load so the first request already carries
        // the status bar height, given in dp, with a bottom height of 0.
        CookieUtils.addCommonCookie("KT-iOSInfo",
                JSONObject().put("topHeight", ScreenUtils.getStatusBarSize(ctx).px2dp(ctx)).put("bottomHeight", 0).toString())
        CookieUtils.synchronizedCookie(originUrl,null)
        // toString turns a null start URL into the text "null", which isShowBackIcon then compares
        // against.
        mCurrentPageUrl = originUrl.toString()
        wvWeb.loadUrl(originUrl ?: "")
        ivJnClose.setOnClickListener { finishActivity() }
        ivJnMore.setOnClickListener { showMenu(cl_title) }
        ivMore.setOnClickListener { showPopupWindow() }
        ivBack.setOnClickListener {
            // While the WebView has history, the back arrow asks the page to step back through the
            // bridge; otherwise the main screen switches to its home tab and any other host
            // closes.
            if (wvWeb.canGoBack()) {
                basicJSInterface?.jsGobackBeforePage(wvWeb)
            } else {
                if (context is MainActivity) {
                    (context as MainActivity).selectHomePage()
                } else {
                    finishActivity()
                }
            }
        }
        isShowBackIcon(mCurrentPageUrl)
    }

    /**
     * Hides the title bar and pins the WebView under the status bar with a top margin of the
     * status bar height, in place of any earlier layout constraints.
     */
    private fun hideTitle() {
        cl_title.visibility= GONE
        var params=ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT)

        var statusBar= getStatusBarHeight(context as Activity)

            Log.d("jyw","状态栏高度 == "+statusBar)
            params.setMargins(0,statusBar,0,0)
        wvWeb.layoutParams=params
    }


    /**
     * Looks up the system dimension "status_bar_height" by name and returns it in pixels.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    private fun isShowBackIcon(curUrl: String) {
        // The back arrow shows only for a non-empty URL that differs from the start URL, so on the
        // start page it stays hidden.
        if (originUrl.toString() != curUrl && curUrl != "") {
            ivBack.visibility = View.VISIBLE
        } else {
            ivBack.visibility = View.GONE
        }
    }

    override fun appNativeGetWebTopMenuInfo(data: WebMenuJsonBean?) {
        // Any open menu is closed first, so a new menu from the page replaces the old one instead
        // of staying over it.
        closeMenu()
        data?.let {
            v_menuview.setTitle(it.title)
            v_menuview.setIvIcon(it.icon)
            val items = it.items
            // The page's own URL is stored here, which can show or hide the back arrow.
            mCurrentPageUrl = it.page
            isShowBackIcon(mCurrentPageUrl)
            val data = arrayListOf<HpCategoryBean.ContentBean>()
            items.forEach {
                val item = HpCategoryBean.ContentBean()
                // Each web menu item is copied into a category bean, with the item icon stored as
                // its banner, because the menu view takes that type.
                item.banner = it.icon
                item.title = it.title
                item.function_name = it.function_name
                item.params = it.params
                data.add(item)
            }
            v_menuview.setMenuData(data)
        }
    }


    override fun appNativeCloseWeb() {
        finishActivity()
    }

    override fun appNativeGetNavigationInfo(navigationInfoBean: NavigationInfoBean?) {
        // Returns early when the fragment has no context, so updates that arrive after detaching
        // are dropped.
        if (navigationInfoBean == null||null==context) return
        // Only the exact value "1" hides the title; any other value, null included, keeps it.
        val isHideTitle = ("1" == navigationInfoBean.is_hiden_nav)//是否隐藏标题栏
        //html页面的高度是否能包含titleBar的高度
        modifyLayoutDependency(isHideTitle)
        cl_title.setBackgroundColor(navigationInfoBean.getTitleBarBackgroundColor())//设置标题栏宝航背景色

        // 是否是黑色的状态栏字体，然后设置状态栏字体的颜色
        val isDarkFont = ("0" != navigationInfoBean.backBtn_color_is_black)
        activity?.let {
            // Assigning the flag replaces all other system UI flags on the window, and 0 clears
            // them all.
            it.window?.decorView?.systemUiVisibility = if (isDarkFont)
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
        }


        // 返回按钮是否是黑色的
        val backDrawable=ContextCompat.getDrawable(requireContext(),R.drawable.mall_ic_arrow_back_black_24dp)
        if ("0" != navigationInfoBean.backBtn_color_is_black){
            // mutate gives this drawable its own state, so the tint does not change other users of
            // the same resource.
            backDrawable?.mutate()?.setTint(ContextCompat.getColor(requireContext(),R.color.color_333333))

        } else {
            backDrawable?.mutate()?.setTint(Color.WHITE)
        }
        ivBack.setImageDrawable(backDrawable)

        tvTitle.setVisibility(if (isHideTitle) View.GONE else View.VISIBLE)
        // Only "1" sets the title text; otherwise the existing text stays and only its color is
        // reset.
        if ("1" == navigationInfoBean.is_have_title) {
            tvTitle.text = navigationInfoBean.getText()
            tvTitle.setTextColor(navigationInfoBean.getTextColor().parseColor("#", ContextCompat.getColor(requireContext(), R.color.color_333333)))

        } else {
            tvTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_333333))
        }
    }

    /**
     * When the title is hidden the WebView's top is tied to the parent top so the page takes the
     * title area; otherwise it sits below cl_title.
     */
    private fun modifyLayoutDependency(hideTitleBr: Boolean) {
        val layoutParams = wvWeb.layoutParams
        // Only ConstraintLayout params have these constraint fields, so other params are left
        // unchanged.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.apply {
                topToBottom = if (hideTitleBr) ConstraintLayout.LayoutParams.UNSET else R.id.cl_title
                topToTop = if (hideTitleBr) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
            }
            // Setting the params again makes the view lay itself out with the new constraints.
            wvWeb.layoutParams=layoutParams
        }
    }

    private fun showMenu(view: View) {
        // Each call sets the listeners again before showing the menu, so the handlers always use
        // the current bridge.
        if (mNeedShowMenu) {
            logd("展示网页定制菜单 == ")
            v_menuview.visibility= View.VISIBLE
            v_menuview.setOnCloseClickListener(View.OnClickListener {
                v_menuview.visibility=View.GONE
            })
            v_menuview.setOnItemClickListener(object :WebViewMenuTitle.OnItemClickListener{
                override fun onItemClicked(position: Int, data: HpCategoryBean.ContentBean?, view: String?) {
                    // A "back" item only closes the menu; any other item closes it and runs the
                    // page function named by the item with its params.
                    if ("back" == view) {
                        closeMenu()
                    } else {
                        closeMenu()
                        val function_name = data!!.function_name
                        val params=data.params
                        logd("掉了这个方法 == $function_name")
                        basicJSInterface?.NativeInvokeMethod(function_name,params)
                    }
                }
            })
        }
    }

    private fun closeMenu() {
        v_menuview.visibility = View.GONE
    }


    private fun showPopupWindow() {
        // The drop-down opens under the more icon only if it is not already showing.
        popupWindow?.run {
            if (!isShowing) {
                showAsDropDown(ivMore, 0, 0)
            }
        }
    }
    /**
     * Resolved start URL; the trust check, login reload and back-arrow check all compare against
     * it.
     */
    internal var originUrl: String? = null
    private fun initWebView() {
        val webSettings = wvWeb.settings
        //添加标识
        val ua = webSettings.userAgentString + "ijh.mall.android;com.dorronor.android;ijh.waimai.android"
        webSettings.userAgentString = ua
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // Geolocation and app cache data go to private app directories under the application
        // context.
        val dir = requireContext().applicationContext.getDir("database", Context.MODE_PRIVATE)
        webSettings.setGeolocationDatabasePath(dir.path)
        webSettings.setGeolocationEnabled(true)
        webSettings.javaScriptEnabled = true
        //加载缓存否则网络
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        val appCacheDir = requireContext().applicationContext.getDir("cache", Context.MODE_PRIVATE)
        webSettings.setAppCachePath(appCacheDir.path)
        webSettings.setAppCacheEnabled(true)
        // Compatibility mode lets an HTTPS page load some HTTP content, such as images, instead of
        // blocking all of it.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        basicJSInterface = BasicJSInterface(this)
        // The bridge is on every page, but its calls run only while the page shown is on a trusted host.
        basicJSInterface!!.setGate { isTrustedUrl(wvWeb?.url) }
        // Pages reach the bridge as window.JHAPP.
        wvWeb.addJavascriptInterface(basicJSInterface!!, "JHAPP")
        wvWeb.webViewClient = object : WebViewClient() {
            // Every navigation goes through judgeOverrideUrlLoading, which always returns true, so
            // the WebView never loads a URL by itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return judgeOverrideUrlLoading(view, url)
            }
        }
        wvWeb.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Titles starting with "http" are skipped, because the WebView reports the URL as
                // the title when a page has none.
                if (!title.startsWith("http")) {
                    tvTitle?.text = title
                }
                logd("获取到的网页标题 == $title")
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Grants location to every origin that asks, without keeping the choice (retain
                // false), so each later request is granted again.
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // Keeps the callback for onActivityResult and opens the photo picker for up to 9
                // images at quality 60; returning true tells the WebView the callback will be
                // answered.
                this@NewWebFragment.filePathCallback=filePathCallback
                selectPhoto(requestCode = REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5,selectCount = 9, quality = 60)
                return true
            }
        }

        wvWeb.setOnLongClickListener(View.OnLongClickListener { v ->
            val hitTestResult = wvWeb.hitTestResult
            val type = hitTestResult.type
            if (WebView.HitTestResult.IMAGE_TYPE == type || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
                val result = hitTestResult.extra
                if (!TextUtils.isEmpty(result) && result.startsWith("http")) {
                    saveImage(result)
                }
                Log.e(TAG, "result:$result")
            }
            // Returning true consumes every long press, image or not, so the WebView's own
            // long-press handling never runs.
            true
        })

    }


    /**
     * Shares a web link straight to one platform; "pyq" picks the WeChat moments target, "qq"
     * picks QQ, and any other value falls back to WeChat.
     */
    override fun appNativeShareWithType(shareTypeBean: ShareTypeBean) {
        val webUrl = shareTypeBean.link
        val web = UMWeb(webUrl)
        web.title = shareTypeBean.title
        // With no image URL, the launcher icon is used as the thumbnail.
        val image :UMImage= if (!TextUtils.isEmpty(shareTypeBean.imgUrl)) {
            UMImage(context, shareTypeBean.imgUrl)
        } else {
            UMImage(context, R.mipmap.ic_launcher)
        }
        val type=when(shareTypeBean.type){
                "pyq"->SHARE_MEDIA.WEIXIN_CIRCLE
                "qq"->SHARE_MEDIA.QQ
                else->SHARE_MEDIA.WEIXIN
        }
        web.setThumb(image)
        web.description = shareTypeBean.getDesc()
        val shareAction = ShareAction(context as Activity)
        // The result goes to shareListener, which may close the host screen on success.
        shareAction.withMedia(web).setPlatform(type).setCallback(shareListener).share()
    }
    /**
     * Fills a share item with fallbacks (launcher icon, app name) and opens the share dialog, but
     * only when the link is non-empty; an empty link is only logged.
     */
    override fun appNativeShareInfo(webShareInfoBean: WebShareInfoBean) {
        var item = ShareItem();
        if (webShareInfoBean.imgUrl != null) {
            item.logo = webShareInfoBean.imgUrl;
        } else {
            item.setREImageRocs(R.mipmap.ic_launcher);
        }
        if (webShareInfoBean.title != null) {
            item.title = webShareInfoBean.title;
        } else {
            item.title = getString(R.string.app_name)
        }
        var shareUrl = webShareInfoBean.link
        if (shareUrl == null || shareUrl.isEmpty()) {
            Log.w(TAG, "分享链接为空")
        } else {
            item.description = webShareInfoBean.desc
            item.url = webShareInfoBean.link
            ShareDialog(context as Activity).apply {
                setItem(item)
            }.show()
        }

    }

    /**
     * Opens the payment screen with the amount as a double; on return, onActivityResult loads the
     * BACK_URL the payment screen hands back.
     */
    override fun appNativePayOrderWithInfo(paymentInfoBean: PaymentInfoBean) {
        val intent = Intent(context, ToPayNewActivity::class.java)
        intent.putExtra(ToPayNewActivity.MONEY, toDoubleValue(paymentInfoBean.amount))
        intent.putExtra(ToPayNewActivity.ORDER_ID, paymentInfoBean.order_id)
        intent.putExtra(ToPayNewActivity.BACK_URL, paymentInfoBean.rebackurl)
        intent.putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WEBVIEW)
        intent.putExtra(ToPayNewActivity.API, paymentInfoBean.api)
        startActivityForResult(intent, REQUEST_CODE_PAY)
    }


    override fun appNativeGoBackToNativePage() {
        finishActivity()
    }

    override fun appNativeGoBackToHomePage() {
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP removes screens above an existing MainActivity, and the action tells it to
        // show home; this screen is then closed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = "com.android.app.home"
        startActivity(intent);
        finishActivity()
    }

    override fun appNativeReloadWebViewCurrentPage() {
        wvWeb.reload()
    }

    override fun appNativeLoadLinkUrl(url: String) {
        wvWeb.loadUrl(url)
    }

    /**
     * Starts one location fix; the result reaches the page in onLocationChanged.
     */
    override fun appNativeGetLocation() {
        startLocation()
    }

    /**
     * The payment request runs in the view model; its tip and result URL arrive through the
     * observers set in initObserver.
     */
    override fun appNativePayByCode(webPaymentJson: WebPaymentJson) {
        webPayViewModel.requestPay(webPaymentJson,requireContext())

    }

    /**
     * shopInfoBean must not be null; the !! throws NullPointerException otherwise.
     */
    override fun appNativePushToShopYellowPage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, YellowPageActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id);
        startActivity(intent)
    }

    override fun appNativePushToShopHomePage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, MallShopHomeActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id);
        startActivity(intent);
    }

    /**
     * A null bean is ignored; the context check also drops calls that arrive after the fragment is
     * detached.
     */
    override fun appNativePushToProductDetail(goodsInfoBean: GoodsInfoBean?) {
        if(goodsInfoBean==null)return
//        base_type 产品类型;(0:外卖，1：购物，2：砍价，3：拼团,4:秒杀)
//        true_type 产品子类型
//        0-> 普通商品
//        1->快枪
//        2->砍价
//        3->拼团
        context?.run {
            // Types "0" and "1" both open the flash-sale detail screen, "2" opens bargain, "3"
            // opens group-buy, and any other type does nothing.
            when (goodsInfoBean.true_type) {
                "0" -> {
                    startActivity(QiangGouGoodsDetailActivity.buildIntent(this,goodsInfoBean.product_id))
                }
                "1" -> {
                    startActivity(QiangGouGoodsDetailActivity.buildIntent(this,goodsInfoBean.product_id))
                }
                "2" -> {
                    startActivity(BargainGoodsDetailsActivity.buildIntent(this,goodsInfoBean.product_id))

                }
                "3" -> {
                    startActivity(PintuanGoodsDetailsActivity.buildIntent(this,goodsInfoBean.product_id))
                }
                else -> {
                }
            }
        }

    }

    /**
     * The client is built on first use only; every call starts a new fix with the same settings.
     */
    private fun startLocation() {
        if (mLocationClient == null) {
            initLocation()
        }
        // 启动定位
        mLocationClient?.startLocation()
    }
    /**
     * Sets up a high-accuracy, single, latest fix without address lookup, and reports it to this
     * fragment.
     */
    private fun initLocation() {
        /**
         * 初始化定位
         */
        mLocationClient = AMapLocationClient(context)
        /**
         * 初始化AMapLocationClientOption对象
         */
        val mLocationOption = AMapLocationClientOption()
        /**
         * 设置定位回调监听
         */
        mLocationClient?.setLocationListener(this)
        /**
         * 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
         */
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        /**
         * 设置定位一次
         */
        mLocationOption.isOnceLocationLatest = true
        /**
         * 设置是否需要地址信息
         */
        mLocationOption.isNeedAddress = false
        /**
         * 给定位客户端对象设置定位参数
         */
        mLocationClient?.setLocationOption(mLocationOption)
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Location stops on the first callback, so each request gives at most one result.
        mLocationClient?.stopLocation()
        if (amapLocation != null) {
            // Only error code 0 sends longitude then latitude, as strings, to the page; other
            // error codes are dropped without a message, and only a null location shows the
            // failure toast.
            if (amapLocation.errorCode == 0) {
                basicJSInterface?.appSetJSLocation(wvWeb,amapLocation.longitude.toString(),amapLocation.latitude.toString())
            }
        } else {
            ToastUtil.show(R.string.mall_定位失败)
        }
    }

    /**
     * The result is handled in onActivityResult, where a successful login reloads the start URL
     * with fresh cookies.
     */
    override fun appNativeLoginApp() {
        val loginIntent = Utils.getLoginIntent(context)
        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
    }

    override fun appNativeSetTitle(title: String?) {
        tvTitle.text=title
    }

    /**
     * CLEAR_TOP reuses an existing shop screen and removes screens above it.
     */
    override fun appNativePushToShopDetail(shopInfoBean: ShopInfoBean?) {
        shopInfoBean?.let {
            val intent = ShopActivity.buildSelectProductIntent(context, it.shop_id, it.product_id).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            };
            startActivity(intent)

        }
    }

    /**
     *  mall 订单操作方法
     *  order_function=取餐码“show_code”
     *  支付“pay”
     *  分享 ：砍价“share”
     *  拼团“share”
     *  下单 “confirm”
     *
     * */
    override fun mallOrderOperation(nativOrderMethodBean: NativOrderMethodBean) {
        // An empty function name is ignored, and names not listed below are ignored as well.
        if (TextUtils.isEmpty(nativOrderMethodBean.order_function)) return
        var params=nativOrderMethodBean.params
        when (nativOrderMethodBean.order_function) {
            "show_code" -> {
//                显示取餐信息
                params?.let {
                    // Number and end time go through the safe int and long converters, and the
                    // last flag is true only when order_status is exactly "8".
                    showPickCodeDialog(PickCodeInfo(it.shop_title,it.number.toIntValue(),it.stock_name,it.pick_end_time.toLongValue(),it.pick_code,"8"==it.order_status))
                }
            }
            "pay" -> {
                // Adds the two parsed times and multiplies by 1000; for example 600 and 1000 give
                // 1600000.
                val pickCodeTime = (Utils.parseLong(params.order_end_time) + Utils.parseLong(params.order_create_time)) * 1000
                startActivityForResult(MallPayActivity.buildIntent(
                        requireContext(),
                        params.order_id,
                        Utils.parseDouble(params.order_amount),
                        pickCodeTime),REQUEST_CODE_PAY_FOR_MALL)
            }
            "share" -> {
                // A "cut" share loads bargain info by log id; any other value loads group-buy info
                // by order id, and the results come back through the LiveData observers.
                if ("cut" == params.from) {
//                  砍价
                    orderOperatorViewModel.getCutShareInfo(requireContext(),params.log_id)
                }else{
                    orderOperatorViewModel.getPintuanInfo(requireContext(),params.order_id)
                }

            }
            "confirm" -> {
                params?.let {
                    // Without a token the login screen opens and the whole method returns, so no
                    // order screen is started.
                    if(TextUtils.isEmpty(Api.TOKEN)){
                        val signInIntent = Utils.getLoginIntent(context)
                        startActivity(signInIntent)
                        return
                    }
                    startActivity(OrderSubmitActivity.buildIntent(
                        requireContext(),
                        it.product_id,
                        it.stock_id,
                        it.number.toIntValue(),
                        it.solebuy,
                        null,null,
                        Int.MAX_VALUE))
                    // This screen closes once the order submit screen is open.
                    finishActivity()
                }
            }
        }
    }

    /**
     * Closes the host only when it is an Activity other than MainActivity; inside the main screen
     * this does nothing, so the tab stays.
     */
    private fun finishActivity() {
        if(context is Activity&&context !is MainActivity){
            (context as Activity).finish()
        }
    }

    private fun showPickCodeDialog(data: PickCodeInfo) {
        PickCodeDialog(requireContext(),data).show()
    }


    override fun appNativePreviewImages(images: List<String>) {

    }


    /**
     * Umeng share callback: a finished share shows a toast (not for WeChat) and then always closes
     * the host screen; cancel and error only show a toast.
     */
    private val shareListener: UMShareListener = object : UMShareListener {

        override fun onResult(media: SHARE_MEDIA) {
            context?.run {
                if (SHARE_MEDIA.WEIXIN != media)
                    Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show()
            }
            finishActivity()

        }


        override fun onCancel(media: SHARE_MEDIA) {
            context?.run {
                Toast.makeText(context, R.string.取消, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(media: SHARE_MEDIA, throwable: Throwable?) {
            if (null != throwable) {
                throwable.printStackTrace()
            }
            context?.run {
                Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onStart(p0: SHARE_MEDIA?) {
        }

    }


    /**
     * Glide loads the image as a bitmap and hands it to SaveBitmapTarget, which receives it when
     * loading ends.
     */
    private fun saveImage(imageUrl: String) {
        Glide.with(requireContext()).asBitmap().load(imageUrl).into(SaveBitmapTarget(requireContext()))
    }

    /**
     * Sends every navigation somewhere and always returns true: phone links open a call dialog,
     * listed app schemes go to the system, native routes go to JHRoute, and everything else loads
     * in this WebView.
     */
    internal fun judgeOverrideUrlLoading(webview: WebView, url: String): Boolean {
        //处理打电话
        if (checkCallPhoneUrl(url)) return true
        try {
            if (url.startsWith("weixin://")
                    || url.startsWith("alipays://")
                    || url.startsWith("mailto://")
                    || url.startsWith("tel://")
                    || url.startsWith("baiduboxapp://")
                    || url.startsWith("baiduboxlite://")
                    || url.startsWith("dianping://")
            ) {
                // startActivity throws when no app handles the scheme; the catch below swallows
                // that and still reports the URL as handled.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            } else if (JHRoute.isNativeLink(url)) {
                if (url.contains("passport/login")) {
                    appNativeLoginApp()
                } else {
                    //                    跳转
                    JHRoute.route(url)
                }
                return true
            }
        } catch (e: Exception) {
            return true
        }
        // Loading the URL here keeps the navigation in this WebView and records it as currentUrl.
        webview.loadUrl(url)
        currentUrl = url

        return true
    }

    private var currentUrl: String? = null

    /**
     * Gate for the bridge: a URL counts only when its host equals, ignoring case, the host of
     * originUrl or of Api.ROUTE_URL; a null URL or one with no host fails.
     */
    private fun isTrustedUrl(url: String?): Boolean {
        val host = Uri.parse(url ?: return false).host ?: return false
        return listOf(originUrl, Api.ROUTE_URL).any { host.equals(Uri.parse(it ?: "").host, true) }
    }

    /**
     * Handles "tel:" URLs longer than four characters; "tel:123" shows a call dialog for "123",
     * while a bare "tel:" is not handled and returns false.
     */
    private fun checkCallPhoneUrl(url: String): Boolean {
        val isTelPattern = !TextUtils.isEmpty(url) && url.startsWith("tel:") && url.length > 4
        if (isTelPattern) {
            val phoneString = url.substring(4)
            getCallPhoneDialog(requireContext(),phoneString).show()
        }
        return isTelPattern
    }

    /**
     * Payment return, login, mall payment and photo picker results come back here, told apart by
     * request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Mall payment and login react only to RESULT_OK; login resyncs cookies and loads the
        // start URL again.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_PAY_FOR_MALL == requestCode) {

                wvWeb.reload()
            } else if (REQUEST_CODE_LOGIN == requestCode) {
                CookieUtils.synchronizedCookie(originUrl,"")
                wvWeb.loadUrl(originUrl?:"")
            }
        }
        // For the web payment any result code counts, and the page loads the BACK_URL whenever the
        // payment screen returned one.
        if (REQUEST_CODE_PAY == requestCode) {
            data?.getStringExtra(ToPayNewActivity.BACK_URL)?.let {
                wvWeb.loadUrl(it)
            }
        }else if (REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 == requestCode) {
            // Without a pending callback there is nothing to answer, since the chooser was not
            // opened by this WebView.
            if (filePathCallback == null) return
            val filePaths = parseResult(data, resultCode)
            // An empty or missing selection answers null, which the WebView treats as a cancelled
            // choice.
            if (filePaths.isNullOrEmpty()) {
                filePathCallback?.onReceiveValue(null)
            } else {

                // Each picked file path is turned into a content Uri through the app's
                // FileProvider, so the WebView receives Uris, not raw paths.
                filePathCallback?.onReceiveValue(filePaths.map { FileProvider.getUriForFile(requireContext(),"com.yimiaoss.waimai.fileprovider",File(it)) }.toTypedArray())
            }
            // Clearing the callback lets the next chooser request store a new one.
            filePathCallback = null
        }
    }


    companion object {
        /**
         * Argument key for the start URL, written by newInstance and read by initView.
         */
        private const val PARAM_URL = "url"
        /**
         * Request codes 18 to 21 are all different, so onActivityResult can tell the screens
         * apart.
         */
        private const val REQUEST_CODE_PAY = 20
        private const val REQUEST_CODE_LOGIN = 19
        private const val REQUEST_CODE_PAY_FOR_MALL = 18
        private const val REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 = 21
        fun logd(msg: String) {
            Log.d("jyw", msg)
        }

        /**
         * The URL goes in the arguments, so it is still there when the system recreates the
         * fragment.
         */
        @JvmStatic
        fun newInstance(url: String): androidx.fragment.app.Fragment {
            return NewWebFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_URL, url)
                }
            }
        }
    }

    /**
     * No buttons hides both controls; one button shows as text that runs its function; more than
     * one hides the text and shows the more icon with a popup list.
     */
    override fun configRightButton(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        if(rightButtonConfigBeans.isEmpty()){
            tvRightText.visibility= GONE
            ivMore.visibility= GONE
            return
        }
        val hasMultiButton=rightButtonConfigBeans.size>1
        tvRightText.visibility=if (hasMultiButton)GONE else VISIBLE
        ivMore.visibility=if (hasMultiButton)VISIBLE else GONE
        if (hasMultiButton) {
            initPopupWindow(rightButtonConfigBeans)
        } else {
            val item =rightButtonConfigBeans.get(0)
            tvRightText.text=item.title
            tvRightText.setOnClickListener {
                // The bridge gives the parameter type of the named function, Gson parses the
                // item's JSON params into it, and null is passed when no type is known.
                val methodTypetoken = basicJSInterface?.getMethodParamType(item.function_name)
                val paramType: Any? = methodTypetoken?.let {
                    Gson().fromJson<Any?>(item.params, it)
                }
                // Reflection errors from a missing, failing or inaccessible method are caught and
                // shown as a debug toast instead of crashing.
                try {
                    basicJSInterface?.invokeMethod(item.function_name, paramType)
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    ToastUtil.debugShow(R.string.调用本地方法出错)
                }
            }
        }
    }

    /**
     * Builds a list popup of the right buttons; tapping an entry runs its function the same way as
     * the single text button and then closes the popup.
     */
    private fun initPopupWindow(rightButtonConfigBeans:List<RightButtonConfigBean>) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.mall_popup_item_layout, null)
        val recyclerView = view.rv_list
        universalItemAdapter = UniversalItemAdapter<RightButtonConfigBean>(requireContext()).apply {
            setOnItemClickListener(object : BaseListener<RightButtonConfigBean> {
                override fun onItemClick(position: Int, bean: RightButtonConfigBean) {
                    val methodTypetoken = basicJSInterface?.getMethodParamType(bean.function_name)
                    val paramType: Any? = methodTypetoken?.let {
                        Gson().fromJson<Any?>(bean.params, it)
                    }
                    try {
                        basicJSInterface?.invokeMethod(bean.function_name, paramType)
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                        ToastUtil.debugShow(R.string.调用本地方法出错)
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                        ToastUtil.debugShow(R.string.调用本地方法出错)
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                        ToastUtil.debugShow(R.string.调用本地方法出错)
                    }
                    popupWindow?.dismiss()
                }
            })
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = universalItemAdapter
        universalItemAdapter?.addData(rightButtonConfigBeans)
        // The popup wraps its content, closes on outside touches and takes no focus, so the page
        // keeps focus while it is open.
        popupWindow = CompatPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isTouchable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = false
        popupWindow?.setBackgroundDrawable(ColorDrawable())
    }

}
