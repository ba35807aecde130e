/*
 * Hosts a mall web page in a WebView and serves as the native side of that page's JavaScript
 * bridge. The fragment reads a URL from its arguments, makes it absolute against Api.ROUTE_URL,
 * syncs cookies and loads it. Every later navigation passes through judgeOverrideUrlLoading, which
 * sends phone, app-scheme and native-route links out of the web view. Page scripts call the
 * WebInterface methods through BasicJSInterface to open native screens, share, pay or read
 * location. Results come back through onActivityResult, the two view models' observers and the
 * location callback, and the page can also configure the title bar's right buttons to invoke
 * bridge methods by name.
 */
package com.dorronor.mall.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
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
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.dorronor.common.utils.getCallPhoneDialog
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.parseResult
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
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.utils.ScreenUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.android.synthetic.main.mall_fragment_web.*
import kotlinx.android.synthetic.main.mall_goods_dtail_share_layout.view.*

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type

/**
 * Implements WebInterface so the bridge can call back into it, and AMapLocationListener so
 * location fixes arrive in onLocationChanged.
 */
class WebFragment : Fragment(), WebInterface, AMapLocationListener {
    /**
     * Last URL that judgeOverrideUrlLoading loaded into the web view itself.
     */
    private var currentUrl: String? = null
    /**
     * Built by initPopupWindow only when the page configures more than one right button; until
     * then showPopupWindow does nothing.
     */
    private var popupWindow: CompatPopupWindow? = null
    /**
     * Starts as the absolute launch URL, then is replaced with the current page URL on every
     * overridden navigation. As a result, a login result reloads the page the user was on, and
     * isTrustedUrl compares against that page's host.
     */
    private var originUrl: String? = null
    private var universalItemAdapter: UniversalItemAdapter<RightButtonConfigBean>? = null
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until onActivityResult
     * answers it and clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Created in initWebView and null before that, so the safe calls elsewhere do nothing until
     * the view is set up.
     */
    private var basicJSInterface: BasicJSInterface? = null
    /**
     * Both view models are scoped to this fragment, and initObserver observes their outputs.
     */
    private val orderOperatorViewModel: OrderOperatorViewModel by viewModels()
    private val webPayViewModel: WebPayViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.mall_fragment_web, container, false)
    }

    /**
     * The page asked to close, so this ends the hosting activity, unless that activity is
     * MainActivity (see finishActivity).
     */
    override fun appNativeCloseWeb() {
        finishActivity()
    }

    /**
     * Runs after onCreateView, so the synthetic view references and viewLifecycleOwner exist.
     * initView installs the web view and bridge before any observer can push a URL into it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initObserver()
    }

    /**
     * Each observer is bound to the view lifecycle, so callbacks stop once the view is destroyed;
     * tip and share values are treated as non-null.
     */
    private fun initObserver() {
        orderOperatorViewModel.getTip().observe(viewLifecycleOwner, Observer { ToastUtil.show(it!!) })
        orderOperatorViewModel.getCutShareInfo().observe(viewLifecycleOwner, Observer {
            showCutInfoShareDialog(it!!)
        })
        orderOperatorViewModel.getPintuanInfo().observe(viewLifecycleOwner, Observer {
            showPintuanInfoDialog(it!!)
        })
        webPayViewModel.tip.observe(viewLifecycleOwner, Observer { ToastUtil.show(it!!) })
        // A non-null payment result URL replaces the current page; null values are ignored.
        webPayViewModel.paymentResultUrl.observe(viewLifecycleOwner, Observer {
            it?.let {
                wvWeb.loadUrl(it)
            }
        })
    }

    /**
     * Cut share data fetched by the view model arrives here. The dialog receives a view-building
     * function rather than a finished view, and touching outside does not dismiss it.
     */
    private fun showCutInfoShareDialog(cutShareInfo: CutShareInfo) {
        val activity = requireContext() as Activity
        val contentView = getCutInfoContentView(cutShareInfo)
        val dialog = ActivityDetailDialog(activity, contentView, cutShareInfo.share_info)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Same dialog as the cut share, fed from the pintuan detail's items and their share_info.
     */
    private fun showPintuanInfoDialog(pintuanDetailInfoBean: PintuanDetailInfoBean) {
        val activity = requireContext() as Activity
        val contentView = getPintuanInfoContentView(pintuanDetailInfoBean)
        val dialog =
            ActivityDetailDialog(activity, contentView, pintuanDetailInfoBean.items.share_info)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Returns a function that inflates the share card into the given parent without attaching it,
     * so the caller decides where the view goes. The card shows the photo, title, activity price,
     * a struck-through max_price, a QR code of the share link, and the buyer's avatar and
     * nickname; the shop name row is hidden.
     */
    private fun getPintuanInfoContentView(pintuanDetailInfoBean: PintuanDetailInfoBean): (parentView: ViewGroup) -> View {

        return {
            val items: PintuanDetailInfoBean.ItemsBean = pintuanDetailInfoBean.items
            val inflate = LayoutInflater.from(requireContext())
                .inflate(R.layout.mall_goods_dtail_share_layout, it, false)
            Utils.LoadStrPicture(requireContext(), items.photo, inflate.ivGoodsPic)
            val tvGoodsName = inflate.findViewById<TextView>(R.id.tv_goods_name)
            tvGoodsName.text = items.title
            val tvShopName = inflate.findViewById<TextView>(R.id.tv_shop_name)
            tvShopName.visibility = View.GONE
            val tvGoodsPrice = inflate.findViewById<TextView>(R.id.tv_goods_price)
            tvGoodsPrice.text = items.huodong_price.moneyFormat()
            val tvOriginalPrice = inflate.findViewById<TextView>(R.id.tv_original_price)
            // Appending with a span marks the whole original price with a strikethrough in one
            // call.
            val stringBuilder = SpannableStringBuilder()
            stringBuilder.append(
                items.max_price.moneyFormat(),
                StrikethroughSpan(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvOriginalPrice.text = stringBuilder
            //生成二维码
            var shareLink = items.share_link
            // Without a share_link no QR code is drawn, and ivQrCode keeps whatever the layout
            // gives it.
            if (shareLink != null) {
                // Links starting with "http" are used as they are. Example: base "base/" with link
                // "/p/1" drops the doubled slash and gives "base/p/1"; link "p/1" is simply
                // appended, giving "base/p/1".
                if (!shareLink.startsWith("http")) {
                    //相对链接
                    if (Api.ROUTE_URL.endsWith("/") && shareLink.startsWith("/")) {
                        //若ROUTE_URl 以 “/” 结尾，shareLink以 “/” 开始
                        shareLink = Api.ROUTE_URL.substring(0, Api.ROUTE_URL.length - 1) + shareLink
                    } else {
                        //若以上情况都没有
                        shareLink = Api.ROUTE_URL + shareLink
                    }
                }
                // Encodes the absolute link as a 400 by 400 pixel QR bitmap.
                val bitmap: Bitmap? = CodeUtils.createImage(
                    shareLink,
                    400,
                    400,
                    null
                )
                inflate.ivQrCode.setImageBitmap(bitmap)
            }
            // Adds a small white 8sp tag label to fl_title in code, marking the card's activity
            // type.
            val activityTitle = getString(R.string.mall_拼团活动)
            val flowTitle = inflate.fl_title
            val textView = TextView(requireContext())
            textView.text = activityTitle
            textView.setTextColor(Color.WHITE)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            textView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            flowTitle.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // With no userinfo, the customer avatar and name views keep their layout defaults.
            val userInfo = items.userinfo
            if (userInfo != null) {
                Utils.LoadCircslPicture(requireContext(), userInfo.face, inflate.findViewById(R.id.ivCustomerPic))
                val tvCustomerName = inflate.findViewById<TextView>(R.id.tv_customer_name)
                tvCustomerName.text = userInfo.nickname
            }
            inflate
        }
    }

    /**
     * Builds the cut share card the same way as the pintuan card, with two differences. The QR
     * bitmap comes ready-made from cutShareInfo, and the current price slot shows fixed "¥?" text.
     */
    private fun getCutInfoContentView(cutShareInfo: CutShareInfo): (parentView: ViewGroup) -> View {

        return {
            val inflate = LayoutInflater.from(requireContext())
                .inflate(R.layout.mall_goods_dtail_share_layout, it, false)
            Utils.LoadStrPicture(requireContext(), cutShareInfo.photo, inflate.ivGoodsPic)
            inflate.ivQrCode.setImageBitmap(cutShareInfo.qrBitmap)
            val tvGoodsName = inflate.findViewById<TextView>(R.id.tv_goods_name)
            tvGoodsName.text = cutShareInfo.title
            val tvShopName = inflate.findViewById<TextView>(R.id.tv_shop_name)
            tvShopName.visibility = View.GONE
            val tvGoodsPrice = inflate.findViewById<TextView>(R.id.tv_goods_price)
            tvGoodsPrice.text = "¥?"
            val tvOriginalPrice = inflate.findViewById<TextView>(R.id.tv_original_price)
            val stringBuilder = SpannableStringBuilder()
            stringBuilder.append(
                cutShareInfo.price.moneyFormat(),
                StrikethroughSpan(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvOriginalPrice.text = stringBuilder
            val activityTitle = getString(R.string.mall_砍价活动)
            val flowTitle = inflate.fl_title
            val textView = TextView(requireContext())
            textView.text = activityTitle
            textView.setTextColor(Color.WHITE)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            textView.setBackgroundResource(R.drawable.mall_bg_activity_tag_shape)
            flowTitle.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The name line is the formatted string of nickname and cut_price, with the cut_price
            // text coloured.
            val userInfo = cutShareInfo.userinfo
            if (userInfo != null) {
                Utils.LoadCircslPicture(requireContext(), userInfo.face, inflate.findViewById(R.id.ivCustomerPic))
                val tvCustomerName = inflate.findViewById<TextView>(R.id.tv_customer_name)
                val sP = SpannableStringBuilder()
                val fotmatStr =
                    getString(R.string.mall_cut_info_foramt, userInfo.nickname, userInfo.cut_price)
                // ColorStateList is only used to extract the single colour value for the span.
                val colorStateList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.mall_color_F54343
                        )
                    )
                val textAppearanceSpan = ForegroundColorSpan(colorStateList.defaultColor)
                // Locates cut_price inside the formatted text so it can be coloured. Example: text
                // "X cut 3.50" with cut_price "3.50" gives index 6 and a span from 6 to 10. A null
                // cut_price, or one not found, gives -1 and no span.
                val index = userInfo.cut_price?.let { fotmatStr.indexOf(it, 0, false) } ?: -1
                sP.append(fotmatStr)
                if (userInfo.cut_price != null && index >= 0) {
                    sP.setSpan(
                        textAppearanceSpan,
                        index,
                        userInfo.cut_price!!.length + index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                tvCustomerName.text = sP
            }
            inflate
        }
    }

    /**
     * Resolves and loads the launch URL and wires up the title bar buttons. Settings and the
     * bridge are installed by initWebView before the first loadUrl, and cookies are synced for the
     * URL before it is requested.
     */
    private fun initView() {
        //设置状态栏
        ScreenUtils.setImmersive(context, cl_title)

        originUrl = arguments?.getString(PARAM_URL)
        // Relative launch URLs are joined to Api.ROUTE_URL the same way as share links, avoiding a
        // doubled slash. An empty or missing argument is left unchanged, and an empty string is
        // loaded.
        originUrl?.let {
            if(it.isNullOrEmpty().not()){
                if (!it.startsWith("http")) {
                    //相对链接
                    if (Api.ROUTE_URL.endsWith("/") && it.startsWith("/")) {
                        //若ROUTE_URl 以 “/” 结尾，originUrl以 “/” 开始
                        originUrl = Api.ROUTE_URL.substring(0, Api.ROUTE_URL.length - 1) + it
                    } else {
                        //若以上情况都没有
                        originUrl = Api.ROUTE_URL + it
                    }
                }
            }
        }

        // Pages under "freecar/pages" get no native title bar; see hideTitle.
        if (originUrl?.contains("freecar/pages") == true) {
            hideTitle()
        }

        initWebView()

        CookieUtils.synchronizedCookie(originUrl, null)

        wvWeb.loadUrl(originUrl.orEmpty())

        ivClose.setOnClickListener {
            finishActivity()
        }
        ivMore.setOnClickListener {
            showPopupWindow()
        }
        // Back first walks the web history through the bridge's jsGobackBeforePage. With no
        // history, it switches MainActivity to its home tab, or otherwise closes the activity.
        ivBack.setOnClickListener {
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
        // Inside MainActivity this page is a tab, so the close button is hidden.
        if (context is MainActivity) {
            ivClose.visibility = View.GONE
        }
    }

    /**
     * Shows the multi-button menu under ivMore; taps while the menu is already showing are
     * ignored.
     */
    private fun showPopupWindow() {
        popupWindow?.let {
            if (!it.isShowing) {
                it.showAsDropDown(ivMore, 0, 0)
            }
        }
    }

    /**
     * Removes the title bar and gives the web view full-parent constraints with a top margin equal
     * to the status bar height. This keeps page content below the status bar in the immersive
     * layout.
     */
    private fun hideTitle() {
        cl_title.visibility = View.GONE
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        val heightStatus = getStatusBarHeight(requireContext() as Activity)
        Log.d("dev", "状态栏高度 == $heightStatus")

        layoutParams.setMargins(0, heightStatus, 0, 0)
        wvWeb.setLayoutParams(layoutParams)
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initWebView() {
        val webSettings = wvWeb.settings
        with(webSettings) {
            // Appends app markers directly to the default user agent so pages can tell they are
            // running inside this app.
            userAgentString = "${userAgentString}ijh.mall.android;com.dorronor.android;ijh.waimai.android"
            domStorageEnabled = true
            // 开启 database storage API 功能
            databaseEnabled = true
            // Geolocation permission data is stored in the app-private "database" directory.
            val cacheDirPath: String =
                requireContext().applicationContext.getDir("database", Context.MODE_PRIVATE).path
            setGeolocationDatabasePath(cacheDirPath)
            setGeolocationEnabled(true)
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = true
            domStorageEnabled = true
            val appCachePath =
                requireContext().applicationContext.getDir("cache", Context.MODE_PRIVATE).path
            setAppCachePath(appCachePath)
            setAppCacheEnabled(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The bridge holds this fragment as its WebInterface, and page scripts see it under the
        // name "JHAPP".
        basicJSInterface = BasicJSInterface(this)
        // The bridge is on every page, but its calls run only while the page shown is on a trusted host.
        basicJSInterface!!.setGate { isTrustedUrl(wvWeb?.url) }
        wvWeb.addJavascriptInterface(basicJSInterface!!, "JHAPP")

        // Every navigation is taken over here: judgeOverrideUrlLoading always returns true, so the
        // web view never follows a link on its own.
        wvWeb.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url
                // Records the page that triggered the navigation before routing. This changes
                // which host isTrustedUrl accepts and which page is reloaded after login.
                originUrl = view.url
                return judgeOverrideUrlLoading(view, url.toString())
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Network images are held back while the page loads and released in
                // onPageFinished, so text and layout appear first.
                webSettings.blockNetworkImage = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webSettings.blockNetworkImage = false
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)

            }
        }
        wvWeb.webChromeClient = object : WebChromeClient() {

            // Shows the page's document title in the native title bar when the view has one.
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
                if (tvTitle != null) {
                    tvTitle.text = title
                }
            }

            // Grants geolocation to every requesting origin for this request only; the false flag
            // means the grant is not remembered.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Keeps the page's callback and opens the app's photo selector. Returning true tells
            // the web view the callback will be answered, which onActivityResult does.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                this@WebFragment.filePathCallback = filePathCallback
                this@WebFragment.selectPhoto(REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5, 9, 60)
                return true
            }

        }

        // Long-pressing an image whose address starts with "http" downloads and saves it. The
        // press is always consumed, so the web view's default long-press handling never runs.
        wvWeb.setOnLongClickListener {
            val hitTestResult = wvWeb.hitTestResult
            val type = hitTestResult.type
            //判断图片的种类
            if (WebView.HitTestResult.IMAGE_TYPE == type ||
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
                val result = hitTestResult.extra
                if (result != null && result.startsWith("http")) {
                    saveImage(result)
                }
                Log.e(TAG,"result:$result");
            }
            true
        }
    }

    /**
     * Glide loads the image as a bitmap and hands it to SaveBitmapTarget once it is ready.
     */
    private fun saveImage(imageUrl: String) {
        Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl)
            .into(
                SaveBitmapTarget(requireContext())
            )
    }

    /**
     * Routes one navigation and always returns true, checking in this order. A "tel:" number opens
     * the call dialog; a listed app scheme opens through ACTION_VIEW; a native route link goes to
     * JHRoute, with login links starting the login screen instead. Anything else loads in this web
     * view and becomes currentUrl.
     */
    private fun judgeOverrideUrlLoading(
        webview: WebView,
        url: String
    ): Boolean {
        if (checkCallPhoneUrl(url)) {
            return true
        }
        try { // 防止崩溃 (如果手机上没有安装处理某个scheme开头的url的APP，
            // 会导致crash)
            if (url.startsWith("weixin://") //微信
                || url.startsWith("alipays://") //支付宝
                || url.startsWith("mailto://") //邮箱
                || url.startsWith("tel://") //电话
                || url.startsWith("baiduboxapp://")
                || url.startsWith("baiduboxlite://")
                || url.startsWith("dianping://")
            ) { //以上是处理逻辑
                // If no installed app handles the scheme, startActivity throws; the catch below
                // then swallows the navigation and the page stays where it was.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                )
                return true
            } else if (JHRoute.isNativeLink(url)) {
                if (url.contains("passport/login")) {
                    appNativeLoginApp()
                } else {
                    JHRoute.route(url)
                }
                return true
            }
        } catch (e: Exception) {
            return true
        } //处理结束
        webview.loadUrl(url)
        currentUrl = url
        return true
    }

    /**
     * Compares only the host, ignoring case, against the hosts of originUrl and Api.ROUTE_URL;
     * scheme, port and path are not checked. Example: host "Shop.Host" matches a base whose host
     * is "shop.host". A null URL, a URL without a host, or a null originUrl all compare false.
     */
    private fun isTrustedUrl(url: String?): Boolean {
        val host = Uri.parse(url ?: return false).host ?: return false
        return listOf(originUrl, Api.ROUTE_URL).any { host.equals(Uri.parse(it ?: "").host, true) }
    }

    /**
     * Accepts "tel:" followed by at least one character. Example: "tel:123" shows a call dialog
     * for "123", while "tel:" alone returns false and falls through to the scheme list.
     */
    private fun checkCallPhoneUrl(url: String?): Boolean {
        val callPhone = !TextUtils.isEmpty(url) && url!!.startsWith("tel:") && url.length > "tel:".length
        if (callPhone) {
            val phoneNumber = url!!.substring("tel:".length)
            val callPhoneDialog = getCallPhoneDialog(requireContext(), phoneNumber)
            callPhoneDialog.show()
        }
        return callPhone
    }

    /**
     * Dispatches on the request codes from the companion object. Mall pay and login need
     * RESULT_OK; the pay screen and file chooser are handled whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_PAY_FOR_MALL -> {
                    wvWeb.reload()
                }
                REQUEST_CODE_LOGIN -> {
                    // After login, cookies are synced again for the page being shown before it is
                    // reloaded.
                    CookieUtils.synchronizedCookie(originUrl, "")
                    wvWeb.loadUrl(originUrl.orEmpty())
                }
            }
        }
        // ToPayNewActivity may return a BACK_URL; when it does, that page replaces the current
        // one.
        if (REQUEST_CODE_PAY == requestCode) {
            if (data != null) {
                val url = data.getStringExtra(ToPayNewActivity.BACK_URL)
                if (url != null) {
                    wvWeb.loadUrl(url)
                }
            }
            return
        }
        if (requestCode == REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5) {
            // A chooser result with no waiting callback is dropped.
            if (filePathCallback == null) {
                return
            }
            // parseResult turns the picker result into file paths. When there are none, null is
            // delivered so the page's file input is released.
            val result = parseResult(data, resultCode)
            if(result.isNullOrEmpty()){
                filePathCallback?.onReceiveValue(null)
            }else{
                // Each path is wrapped in a FileProvider content URI so the web view can read the
                // file.
                filePathCallback?.onReceiveValue(result.map { FileProvider.getUriForFile(requireContext(), "com.yimiaoss.waimai.fileprovider", File(it))}.toTypedArray())
            }
            // Clearing the callback means it is never answered twice, and the next chooser starts
            // fresh.
            filePathCallback = null
            return
        }
    }

    /**
     * Configures the title bar's right side from the page. An empty list hides both controls, one
     * item becomes a text button, and two or more show ivMore with a popup list. Example: three
     * items hide tvRightText and build a popup with three rows.
     */
    override fun configRightButton(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        if (rightButtonConfigBeans.isEmpty()) {
            tvRightText.visibility = View.GONE
            ivMore.visibility = View.GONE
            return
        }
        val multi = rightButtonConfigBeans.size > 1
        tvRightText.visibility = if (multi) View.GONE else View.VISIBLE
        ivMore.visibility = if (multi) View.VISIBLE else View.GONE
        if (multi) {
            initPopupWindow(rightButtonConfigBeans)
        } else {
            val item = rightButtonConfigBeans[0]
            tvRightText.text = item.title
            // A tap runs the configured bridge method, passing its JSON params decoded to that
            // method's parameter type.
            tvRightText.setOnClickListener {
                var paramsObject: Any? = null
                //查找js调用natvie下对应方法的paramter的type
                val paramType: Type? = basicJSInterface?.getMethodParamType(item.function_name)
                // If the bridge reports no parameter type, the method is invoked with null.
                if (paramType != null) {
                    //根据json string转对应写的type类型
                    paramsObject = Gson().fromJson<Any>(item.params, paramType)
                }
                // Failures from lookup, access or the method itself are caught and shown as a
                // debug toast instead of crashing.
                try {
                    //调用JS接口实例中的方法，传递参数
                    basicJSInterface?.invokeMethod(
                        item.function_name,
                        paramsObject
                    )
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
     * Runs on every multi-item configuration, replacing both the adapter and the popup. Rows
     * dispatch exactly like the single text button and then close the popup.
     */
    private fun initPopupWindow(rightButtonConfigBeans: List<RightButtonConfigBean>) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.mall_popup_item_layout, null)
        val rvListView = contentView.findViewById<RecyclerView>(R.id.rv_list)
        universalItemAdapter = UniversalItemAdapter(requireContext())
        universalItemAdapter?.setOnItemClickListener(object :
            BaseListener<RightButtonConfigBean> {
            override fun onItemClick(position: Int, item: RightButtonConfigBean) {
                var paramsObject: Any? = null
                //查找js调用natvie下对应方法的paramter的type
                val paramType = basicJSInterface?.getMethodParamType(item.function_name)
                if (paramType != null) {
                    //根据json string转对应写的type类型
                    paramsObject = Gson().fromJson<Any>(item.params, paramType)
                }
                try {
                    //调用JS接口实例中的方法，传递参数
                    basicJSInterface?.invokeMethod(
                        item.function_name,
                        paramsObject
                    )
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
        rvListView.layoutManager = LinearLayoutManager(requireContext())
        rvListView.adapter = universalItemAdapter
        universalItemAdapter?.addData(rightButtonConfigBeans)
        // Outside touches dismiss the popup, and the popup does not take focus away from the
        // activity.
        popupWindow = CompatPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isTouchable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = false
        popupWindow?.setBackgroundDrawable(ColorDrawable())
    }

    /**
     * Shares directly to one platform chosen by type: "pyq" goes to WEIXIN_CIRCLE, "qq" to QQ, and
     * any other value, including null, to WEIXIN. The thumbnail is the page's image URL, or the
     * launcher icon when that URL is empty.
     */
    override fun appNativeShareWithType(shareTypeBean: ShareTypeBean) {
        val web = UMWeb(shareTypeBean.link)
        web.title = shareTypeBean.title
        val img: UMImage = if (!TextUtils.isEmpty(shareTypeBean.imgUrl)) {
            UMImage(context, shareTypeBean.imgUrl)
        } else {
            UMImage(context, R.mipmap.ic_launcher)
        }
        val type = shareTypeBean.type
        val platform: SHARE_MEDIA = when (type) {
            "pyq" -> {
                SHARE_MEDIA.WEIXIN_CIRCLE
            }
            "qq" -> {
                SHARE_MEDIA.QQ
            }
            else -> {
                SHARE_MEDIA.WEIXIN
            }
        }

        web.setThumb(img)
        web.description = shareTypeBean.desc
        ShareAction(requireContext() as Activity).withMedia(web)
            .setPlatform(platform)
            .setCallback(shareListener).share()
    }

    /**
     * On success, a toast is shown for every platform except WEIXIN, and then the hosting activity
     * is closed unless it is MainActivity. Errors and cancels only show a toast. context is
     * checked because callbacks can arrive after the fragment detaches.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA?) {}
        override fun onResult(platform: SHARE_MEDIA?) {
            context?.takeIf { SHARE_MEDIA.WEIXIN != platform }?.let {
                Toast.makeText(it, R.string.share_success, Toast.LENGTH_SHORT).show()
            }
            finishActivity()
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            t?.printStackTrace()
            context?.let {
                Toast.makeText(it, R.string.share_fail, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            context?.let {
                Toast.makeText(it, R.string.取消, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens the app's share dialog rather than a fixed platform, falling back to the launcher icon
     * and the app name when the image or title is null.
     */
    override fun appNativeShareInfo(webShareInfoBean: WebShareInfoBean) {
        val item = ShareItem()
        if (webShareInfoBean.imgUrl != null) {
            item.logo = webShareInfoBean.imgUrl
        } else {
            item.setREImageRocs(R.mipmap.ic_launcher)
        }
        if (webShareInfoBean.title != null) {
            item.title = webShareInfoBean.title
        } else {
            item.title = getString(com.umeng.R.string.app_name)
        }
        item.description = webShareInfoBean.desc
        item.url = webShareInfoBean.link
        val shareDialog = ShareDialog(requireContext() as Activity)
        shareDialog.setItem(item)
        shareDialog.show()
    }

    /**
     * Sends amount, order id, return URL and API to the payment screen; the return URL comes back
     * in onActivityResult under REQUEST_CODE_PAY.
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

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the activities
     * above it; finishActivity then closes this host as well.
     */
    override fun appNativeGoBackToHomePage() {
        val intent = Intent(requireContext(), MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = "com.android.app.home"
        startActivity(intent)
        finishActivity()
    }

    override fun appNativeReloadWebViewCurrentPage() {
        wvWeb.reload()
    }

    override fun appNativeLoadLinkUrl(url: String) {
        wvWeb.loadUrl(url)
    }

    override fun appNativeGetNavigationInfo(navigationInfoBean: NavigationInfoBean?) {

    }

    override fun appNativeGetWebTopMenuInfo(data: WebMenuJsonBean?) {

    }

    /**
     * Location is fetched once, and the result reaches the page through onLocationChanged.
     */
    override fun appNativeGetLocation() {
        startLocation()
    }

    /**
     * Code payment runs in WebPayViewModel, and its tip and paymentResultUrl outputs are handled
     * by the observers in initObserver.
     */
    override fun appNativePayByCode(webPaymentJson: WebPaymentJson) {
        webPayViewModel.requestPay(webPaymentJson, requireContext())
    }

    override fun appNativePushToShopYellowPage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, YellowPageActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id)
        startActivity(intent)
    }

    override fun appNativePushToShopHomePage(shopInfoBean: ShopInfoBean?) {
        val intent = Intent(context, MallShopHomeActivity::class.java)
        intent.putExtra("shopId", shopInfoBean!!.shop_id)
        startActivity(intent)
    }

    /**
     * Opens the detail screen that matches true_type: "0" and "1" share one screen, and any other
     * value opens nothing. Returns early on a null bean or a detached fragment.
     */
    override fun appNativePushToProductDetail(goodsInfoBean: GoodsInfoBean?) {
        goodsInfoBean?: return
        val context = this.context ?: return

        when (goodsInfoBean.true_type) {
            "0"->{
                context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, goodsInfoBean.product_id))
            }
            "1"->{
                context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, goodsInfoBean.product_id))
            }
            "2"->{//砍价
                context.startActivity(BargainGoodsDetailsActivity.buildIntent(context, goodsInfoBean.product_id))
            }
            "3"->{//拼团
                context.startActivity(PintuanGoodsDetailsActivity.buildIntent(context, goodsInfoBean.product_id))
            }
        }
    }


    override fun appNativePreviewImages(images: List<String>) {

    }


    /**
     * Creates the location client on first use and reuses it afterwards.
     */
    private fun startLocation() {
        if (mLocationClient == null) {
            initLocation()
        }
        mLocationClient?.startLocation()
    }

    private var mLocationClient: AMapLocationClient? = null

    /**
     * 初始化定位
     */
    private fun initLocation() {
        mLocationClient = AMapLocationClient(context)
        val locationOption = AMapLocationClientOption()
        //初始化定位
        //设置定位回调监听
        mLocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位参数
        //单次定位
        locationOption.isOnceLocationLatest = true
        locationOption.isNeedAddress = false
        mLocationClient?.setLocationOption(locationOption)
    }

    /**
     * Stops the client after each fix, so every request produces one callback. An errorCode of 0
     * passes longitude and latitude to the page as strings; a null location shows a failure toast,
     * and other error codes report nothing.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        mLocationClient?.stopLocation()
        if (aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                basicJSInterface?.appSetJSLocation(wvWeb, aMapLocation.longitude.toString(), aMapLocation.latitude.toString())
            }
        } else {
            ToastUtil.show(R.string.mall_定位失败)
        }
    }

    /**
     * The login result arrives under REQUEST_CODE_LOGIN, which re-syncs cookies and reloads
     * originUrl.
     */
    override fun appNativeLoginApp() {
        startActivityForResult(Utils.getLoginIntent(context), REQUEST_CODE_LOGIN)
    }

    override fun appNativeSetTitle(title: String?) {
        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
    }

    /**
     * Opens the shop ordering screen with a fresh OrderingPersonBean and CLEAR_TOP; a null shop
     * does nothing.
     */
    override fun appNativePushToShopDetail(shopInfoBean: ShopInfoBean?) {
        shopInfoBean?.let {
            val intent =
                ShopActivity.buildMultiPersonOrderingIntent(context, it.shop_id, OrderingPersonBean())
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

    }

    /**
     * Dispatches the page's order actions by order_function; an empty or unknown function does
     * nothing.
     */
    override fun mallOrderOperation(nativOrderMethodBean: NativOrderMethodBean) {
        if (TextUtils.isEmpty(nativOrderMethodBean.order_function)) {
            return
        }
        val data = nativOrderMethodBean.params
        when (nativOrderMethodBean.order_function) {
            "confirm" -> {
                data?.let {
                    // Without a token, the login screen opens instead of the order form. With a
                    // token, OrderSubmitActivity starts with no purchase limit and this page
                    // closes.
                    if (TextUtils.isEmpty(Api.TOKEN)) {
                        startActivity(Utils.getLoginIntent(context))
                    } else {
                        startActivity(OrderSubmitActivity.buildIntent(requireContext(),
                            it.product_id,
                            it.stock_id,
                            it.number.toIntValue(),
                            it.solebuy,
                            limitCount = Int.MAX_VALUE))
                        finishActivity()
                    }
                }
            }
            "share" -> {
                // "cut" shares fetch cut info by log_id, and anything else fetches pintuan info by
                // order_id; the results arrive in the observers set up in initObserver.
                if ("cut" == data.from) {
                    orderOperatorViewModel.getCutShareInfo(requireContext(), data.log_id)
                } else {
                    orderOperatorViewModel.getPintuanInfo(requireContext(), data.order_id)
                }
            }
            "show_code" -> {
                data?.let {
                    // pick_end_time is multiplied by 1000, so "60" becomes 60000. The last flag is
                    // true only for order_status "8".
                    showPickCodeDialog(
                        PickCodeInfo(
                            it.shop_title,
                            it.number.toIntValue(),
                            it.stock_name,
                            it.pick_end_time.toLongValue() * 1000,
                            it.pick_code,
                            "8" == it.order_status
                        )
                    )
                }
            }
            "pay" -> {
                // Adds order_end_time to order_create_time and multiplies the sum by 1000; for
                // example, 900 and 1000 give 1,900,000. The result returns under
                // REQUEST_CODE_PAY_FOR_MALL and reloads the page on success.
                val invalidTime = (Utils.parseLong(data.order_end_time) + Utils.parseLong(data.order_create_time)) * 1000
                startActivityForResult(MallPayActivity.buildIntent(requireContext(),
                    data.order_id,
                    Utils.parseDouble(data.order_amount),
                    invalidTime), REQUEST_CODE_PAY_FOR_MALL)
            }
        }
    }

    /**
     * Closes the host only when it is an Activity other than MainActivity, so every close request
     * is ignored while this page is a MainActivity tab.
     */
    private fun finishActivity() {
        context?.let {
            if (it is Activity && it !is MainActivity) {
                it.finish()
            }
        }
    }

    private fun showPickCodeDialog(data: PickCodeInfo) {
        val dialog = PickCodeDialog(requireContext(), data)
        dialog.show()
    }


    /**
     * The request codes are distinct so onActivityResult can tell the four kinds of result apart.
     */
    companion object {
        private val TAG: String = WebFragment::class.java.canonicalName

        private const val PARAM_URL = "url"
        private const val REQUEST_CODE_PAY_FOR_MALL = 18
        private const val REQUEST_CODE_LOGIN = 19
        private const val REQUEST_CODE_PAY = 20
        private const val REQUEST_CODE_FILECHOOSER_FOR_ANDROID_5 = 21

        /**
         * Passes the URL through the fragment's arguments, where initView reads it under
         * PARAM_URL.
         */
        @JvmStatic
        fun newInstance(url: String): Fragment {
            val args = Bundle()
            args.putString(PARAM_URL, url)
            val webFragment = WebFragment()
            webFragment.arguments = args
            return webFragment
        }
    }
}
