/*
 * Builds a home page whose sections are chosen by the server, and keeps that page in step with the
 * user's location, cart and login state. Once the privacy dialog has been accepted, an AMap
 * single-shot location fix or a manually picked address sets the coordinates, and `requestModule`
 * loads the page JSON. `initModule` then turns each module wrapper into a view in `llModule`, or
 * into a change to the header, background, floating red packet or cart button. Barrage items come
 * from the page load and from a 60-second polling timer; they are queued in a channel and shown
 * one every ten seconds by a coroutine. EventBus events and visibility changes refresh list
 * adapters and the cart badge, and after a login they request red packets.
 */
package com.dorronor.waimai.home.fragment

import android.Manifest
import android.animation.AnimatorInflater
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.HongbaoData
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.model.PrivacyProtocolInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.DownUtils
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.WebViewActivityStarter
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.getStatusBarHeight
import com.dorronor.common.utils.initThirdLibrary
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBackgroundBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpBarrageBean
import com.dorronor.mall.model.HpBarrageItemBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpHeaderBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.utils.HpJsonParser
import com.dorronor.mall.utils.HpModuleParser
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopCartActivity
import com.dorronor.waimai.activity.WaiMaiActivity
import com.dorronor.waimai.dialog.RedPackage_Dialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.listener.AppBarStateChangeListener
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.CombineActivityInfoBean
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeHongbaoBean
import com.dorronor.waimai.model.HomeNewShopInfoBean
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.HpTabConfigBean
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.model.StoreProductModel
import com.dorronor.waimai.utils.ScreenUtils
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.math.abs
import kotlin.math.max

import kotlinx.android.synthetic.main.fragment_new_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * The fragment is its own location, POI-search and scroll listener. `CoroutineScope by
 * MainScope()` makes `launch` run on the main thread, and `cancel()` in `onDestroy` ends every
 * barrage coroutine started here.
 */
class NewHomeFragment : Fragment(), AMapLocationListener,
    PoiSearch.OnPoiSearchListener,
    NestedScrollView.OnScrollChangeListener,
    CoroutineScope by MainScope() {

    /**
     * These views are set by `configSearchBar` from whichever header layout it inflates, and each
     * is null until a header module arrives. `rlSearchBar` is set only by the `short_so` style,
     * and `rlAddress`/`rlSearchBox` only by the other three styles.
     */
    private var rlSearchBox: RelativeLayout? = null
    private var rlSearchBar: RelativeLayout? = null
    private var rlAddress: RelativeLayout? = null
    private var tvAddress: TextView? = null

    /**
     * Holds 44dp in pixels once `configSearchBar` has run, and is passed to the shop, news and
     * goods parsers. A header module that comes later in the same response leaves those parsers
     * with 0 on the first load.
     */
    private var mHeight: Int = 0
    /**
     * Minimum pixel width of the short search bar in `onScrollChange`. For example, 112dp at
     * density 3 gives 336px.
     */
    private var mSearchBarWidth: Float = 0f
    /**
     * Address returned by `ReceivingAddressActivity`. When it is set and the address text is
     * empty, `configSearchBar` shows it instead of running a POI lookup.
     */
    private var selectAddress: String? = null

    /**
     * Set to true when `requestRedPackage` is called before the privacy protocol has been
     * accepted.
     */
    private var shouldRequestRedPackage = false
    /**
     * City id for which red packets were last requested. `requestModule` requests again only when
     * `Api.CITY_ID` differs, so each city change triggers one request; while both values are null,
     * no request is made.
     */
    private var preCityId: String? = null

    private val TAG = NewHomeFragment::class.java.canonicalName

    /**
     * Set by the login event and consumed on the next un-hide. This delays the red-packet request
     * until the page is shown again.
     */
    private var loginFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from `onCreate` to `onDestroy`, which is longer than the view lives,
        // so event handlers must cope with a missing view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels the `MainScope`, which stops the barrage producer coroutines and the consumer
        // coroutine.
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer would otherwise keep polling through its `onFinish` chain. The consumer job
        // calls `requireView()`, which throws once the view is gone, so both are stopped together
        // with the view.
        mBarrageTimer.cancel()
        barrageJob?.cancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the fragment manager attaches the returned view to
        // `container` itself.
        return layoutInflater.inflate(R.layout.fragment_new_home, container, false)
    }

    /**
     * Carries no thread mode, so with EventBus's default it runs on the thread that posted the
     * event.
     */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (event.message == WaiMai_HomeFragment.REFRESH_SHOPITEM) {
            // No view (the event came after the view was destroyed but before onDestroy) means no
            // cart button to refresh.
            val fb_shop_car: RelativeLayout? = view?.findViewById(R.id.fb_shop_car)
            if (fb_shop_car?.visibility == VISIBLE) {
                updateCommodityCount()
            }
        } else if ("loginSuccess" == event.message) {
            // The red-packet request waits for `onHiddenChanged(false)` rather than running while
            // the page may be hidden.
            loginFlag = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top padding equals the status bar height, which pushes the app bar content below the
        // status bar.
        val appBarLayout: AppBarLayout = requireView().findViewById(R.id.appBarLayout)
        appBarLayout.setPadding(
            (lyRoot as CoordinatorLayout).left,
            ScreenUtils.getStatusBarSize(requireActivity()),
            lyRoot.right,
            lyRoot.bottom
        )
        mSearchBarWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            112f,
            resources.displayMetrics
        )
        srlMain.setEnableLoadMore(false) //关闭加载更多功能
        nsvMain.addOnScrollChangeListener(this)
        // A pull-to-refresh reloads the page with the current `mLng`/`mLat`. Both callbacks of
        // `requestModule` call `finishRefresh`.
        srlMain.setOnRefreshListener {
            requestModule()
        }
        // Opens the address picker with `location_by_self`; the picked address is applied in
        // `onActivityResult` under `REQUEST_ADDRESS`.
        tv_locate.setOnClickListener {
            val intent = Intent(context, ReceivingAddressActivity::class.java)
            intent.putExtra("location_by_self", true)
            startActivityForResult(intent, REQUEST_ADDRESS)
        }
        tv_reload.setOnClickListener {
            // The client is set to locate once, so stopping and starting it again asks for one new
            // fix. `mGpsLocation` is `lateinit`, so `initLocation` must already have run.
            mGpsLocation.stopLocation()
            mGpsLocation.startLocation()
        }
        // The consumer starts before any item exists and suspends on the empty channel until
        // `configBarrage` or `getBarrage` sends items.
        startShowBarrage()
        if (context is MainActivity) {
            checkUpdate()
        }
        // Only inside `MainActivity` does the page check for updates and hide the cart button;
        // `initModule` may show the button again for a shop module.
        if (context is MainActivity) {
            fb_shop_car.visibility = GONE
        }
        val layoutParams = clBtnContainer.layoutParams as FrameLayout.LayoutParams
        // Places the button container 4dp below the status bar.
        layoutParams.topMargin =
            (ScreenUtils.getStatusBarSize(context) + 4.dp2px(requireContext())).toInt()
        clBtnContainer.layoutParams = layoutParams
        // 用户隐私弹窗相关
        ivJnClose.setOnClickListener {
            activity?.finish()
        }
        // Hawk defaults to true, so on first run the privacy dialog is shown and location starts
        // only from its callback. Otherwise location is set up and started immediately.
        val showProtocol = Hawk.get("showPrivacyProtocol", true)
        if (showProtocol) {
            requestPrivacyProtocol()
        } else {
            initLocation()
            startLocation()
        }
    }

    /**
     * Request code for the unknown-sources settings screen; it differs from `REQUEST_ADDRESS`
     * (0x123, which is 291).
     */
    private val REQUEST_UNKNOWN_SOURCE_CODE = 18

    private val rxPermissions by lazy { RxPermissions(this) }

    /**
     * Within one hour (3,600,000 ms) of a recorded denial, and while coarse location is still not
     * granted, the system prompt is skipped and the manual-location dialog is shown directly. For
     * example, a denial at T followed by a call at T+30min shows the dialog, while a call at
     * T+61min asks again. The stored default of 0 means the first run always asks.
     */
    private fun startLocation() {
        fun requestLocation() {
            rxPermissions
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe { granted ->
                    if (granted) {
                        mGpsLocation.startLocation()
                    } else {
                        // Storing the denial time feeds the one-hour check above on the next call.
                        Hawk.put(Api.LAST_REQUEST_LOCATION_DENIED, System.currentTimeMillis())
                        onLocationPermissionDenied()
                    }
                }
        }

        val lastRequestTime = Hawk.get(Api.LAST_REQUEST_LOCATION_DENIED, 0L)
        val now = System.currentTimeMillis()
        if (now - lastRequestTime < 1000L * 60L * 60L
            && !rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            onLocationPermissionDenied()
        } else {
            requestLocation()
        }
    }

    /**
     * The client is configured for a single high-accuracy fix, and results go to
     * `onLocationChanged`. This must run before `startLocation` or the retry button, both of which
     * use `mGpsLocation`.
     */
    private fun initLocation() {
        mGpsLocation = AMapLocationClient(context)
        mGpsLocationOps = AMapLocationClientOption()
        mGpsLocationOps.setOnceLocation(true)
        mGpsLocationOps.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mGpsLocation.setLocationOption(mGpsLocationOps)
        mGpsLocation.setLocationListener(this)
        // 预取号，供一键登录使用
        JVerificationInterface.preLogin(context, 5000) { _, _ -> }
    }

    companion object {
        /**
         * Shared by the three places that open the address picker and checked in
         * `onActivityResult`.
         */
        private const val REQUEST_ADDRESS = 0x123
    }

    /**
     * Holds the downloaded package between opening the install-permission settings and returning
     * to `onActivityResult`.
     */
    private var apkFile: File? = null

    /**
     * `DownUtils` hands a downloaded file to `onUpdate`. On Android O and later, installing needs
     * the unknown-sources permission. Without it, the user gets a toast, the settings screen opens
     * for a result and the file is kept in `apkFile`; `onActivityResult` then tries to install it.
     * Earlier versions install at once.
     */
    private fun checkUpdate() {
        context?.let { mContext ->
            DownUtils.getAppver(
                mContext,
                false,
                object : DownUtils.onUpdateListener {
                    override fun onUpdate(file: File) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (mContext.packageManager.canRequestPackageInstalls()) {
                                DownUtils.installApk(mContext, file)
                            } else {
                                Toast.makeText(mContext, "请设置允许安装未知来源软件！", Toast.LENGTH_SHORT)
                                    .show()
                                //请设置允许app安装的权限
                                val intent =
                                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                startActivityForResult(intent, REQUEST_UNKNOWN_SOURCE_CODE)
                                apkFile = file
                            }
                        } else {
                            DownUtils.installApk(mContext, file)
                        }
                    }
                }
            )
        }
    }

    /**
     * The dialog cannot be cancelled and offers only the manual-location button, so the user's way
     * on is to pick an address. `R.string.permission_tip` is formatted with the app name.
     */
    private fun onLocationPermissionDenied() {
        val appName = getString(R.string.app_name)
        fun gotoLocationManual() {
            val intent = Intent(context, ReceivingAddressActivity::class.java)
            intent.putExtra("location_by_self", true)
            startActivityForResult(intent, REQUEST_ADDRESS)
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.定位权限)
            .setMessage(getString(R.string.permission_tip, appName))
            .setPositiveButton(R.string.手动定位) { di, _ ->
                gotoLocationManual()
                di.dismiss()
            }
            .setCancelable(false)
            .create()
        // Dialog buttons exist only once the dialog is shown, so the text colour is set in the
        // show listener.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.BLACK)
        }
        dialog.show()

    }

    /**
     * An AMap `errorCode` of 0 means success. The coordinates are stored both here and in the
     * global `Api`, and the page is then loaded. On failure the failure banner is shown and the
     * host still gets `initialSuccessful()`, which on success is called from `initModule`.
     */
    override fun onLocationChanged(location: AMapLocation) {
        if (location.errorCode == 0) {
            location_failed.visibility = GONE
            mCityCode = location.cityCode
            mLng = location.longitude
            Api.LON = mLng
            mLat = location.latitude
            Api.LAT = mLat
            requestModule() //请求首页数据
        } else {
            location_failed.visibility = VISIBLE
            when (val currentContext = activity) {
                is MainActivity -> {
                    currentContext.initialSuccessful()
                }
                is WaiMaiActivity -> {
                    currentContext.initialSuccessful()
                }
            }
        }
    }

    /**
     * Set only in `initLocation`, which runs after privacy acceptance, or at once if acceptance is
     * already stored. Any access before that throws.
     */
    private lateinit var mGpsLocation: AMapLocationClient
    private lateinit var mGpsLocationOps: AMapLocationClientOption

    /**
     * Fetches the privacy text and links. On success the dialog shows only when `data` is present;
     * on failure it falls back to the default text with no links.
     */
    private fun requestPrivacyProtocol() {
        HttpUtils.postUrlWithBaseResponse(context, "magic/privacy_policy", "",
            false, object : OnRequestSuccess<BaseResponse<PrivacyProtocolInfoBean>>() {
                override fun onSuccess(
                    url: String?,
                    data: BaseResponse<PrivacyProtocolInfoBean>?
                ) {
                    super.onSuccess(url, data)
                    data?.data?.let {
                        //弹出隐私弹窗
                        showPrivacyProtocolDialog(it.intro, it.link, it.privacy_policy)
                    }
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    e?.printStackTrace()
                    showPrivacyProtocolDialog()
                }
            })
    }

    /**
     * The defaults are evaluated at each call. The dialog's callback initialises third-party
     * libraries and then the location client, before starting location; that order is needed
     * because `startLocation` uses `mGpsLocation`.
     */
    private fun showPrivacyProtocolDialog(
        content: String? = getString(R.string.default_privacy_protocol_content),
        link: String? = null, privacyLink: String? = null
    ) {
        PrivacyProtocolDialog(
            requireContext(), content, link, privacyLink
        ) {
            context?.initThirdLibrary()
            initLocation()
            startLocation()
        }.show()

    }

    /**
     * Inside `WaiMaiActivity` the micropage endpoint is posted `{"micropage_id":"waimai"}`;
     * anywhere else the index endpoint is posted an empty body.
     */
    private fun requestModule() {
        var jsonStr = ""
        val url = if (context is WaiMaiActivity) {
            jsonStr = JSONObject().put("micropage_id", "waimai").toString()
            "client/index/micropage"
        } else {
            "client/index/index"
        }
        HttpUtils.postWithObserver(url, jsonStr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                if (view == null) return@subscribe
                // An exception anywhere in `initModule` stops the remaining modules but is caught,
                // so the banner is still hidden and the refresh still finishes.
                try {
                    initModule(json)
                    if (preCityId != Api.CITY_ID) {
                        preCityId = Api.CITY_ID
                        requestRedPackage()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                location_failed.visibility = GONE
                srlMain.finishRefresh()
            }, {
                // On error, `finishRefresh` is called only while a view exists; the
                // location-failure banner is left as it is.
                if (view != null) srlMain.finishRefresh()
                Log.e(TAG, it.message.toString())
            })

    }

    /**
     * Rebuilt on every `initModule`, and run from `onResume` and `onHiddenChanged(false)` to
     * redraw list adapters.
     */
    private val updateListListeners = ArrayList<UpdateListListener>()

    private fun initModule(json: String?) {
        // If a `srlMain` exists among `llModule`'s descendants, nested scrolling of both touch
        // types is ended on `nsvMain` with that layout as the target, before the module views are
        // removed.
        val refreshLayout = llModule.findViewById<SmartRefreshLayout>(R.id.srlMain)
        refreshLayout?.also {
            nsvMain.onStopNestedScroll(refreshLayout, ViewCompat.TYPE_TOUCH)
            nsvMain.onStopNestedScroll(refreshLayout, ViewCompat.TYPE_NON_TOUCH)
        }
        // Old module views and their listeners are dropped before rebuilding. New views are added
        // in wrapper order, and module names not matched below are skipped.
        llModule.removeAllViews()
        updateListListeners.clear()
        val gson = Gson()
        // `wrappers` hold each module's config; `itemsMap` holds list payloads under the keys
        // `waimai`, `mall`, `barrage` and `product`.
        val wrappers = HpJsonParser.parse(json)
        val itemsMap = HpJsonParser.parseListItem(json)
        // The cart button is hidden by default and shown again only by a `shop` module whose
        // `from` is not `all`.
        fb_shop_car.visibility = GONE
        for (wrapper in wrappers) {
            when (wrapper.module) {
                "header" -> {
                    val bean = gson.fromJson(wrapper.element, HpHeaderBean::class.java)
                    // The header uses the coordinates and city code current at the time of this
                    // load for its POI lookup.
                    configSearchBar(bean, mLng, mLat, mCityCode)
                }
                "waimai_shop" -> {
                    val bean = gson.fromJson(wrapper.element, HpRecommendShop::class.java)
                    val view = HpModuleParser.parseRecommendShop(llModule, bean)
                    (view as? RecyclerView)?.also {
                        it.adapter?.also { adapter ->
                            updateListListeners.add(object : UpdateListListener {
                                override fun onUpdateList() {
                                    adapter.notifyDataSetChanged()
                                }
                            })
                        }
                    }
                    llModule.addView(view)
                }
                "waimai_product" -> {
                    val bean = gson.fromJson(wrapper.element, HpRecommendProduct::class.java)
                    llModule.addView(HpModuleParser.parseRecommendProduct(llModule, bean))
                }
                "banner" -> {
                    val bean = gson.fromJson(wrapper.element, HpBannerBean::class.java)
                    llModule.addView(HpModuleParser.parseBanner(llModule, bean))
                }
                "tuijian" -> {
                    val bean = gson.fromJson(wrapper.element, HpRecommendBean::class.java)
                    llModule.addView(HpModuleParser.parseRecommend(llModule, bean))
                }
                "activity" -> {
                    val bean = gson.fromJson(wrapper.element, HpActivityBean::class.java)
                    llModule.addView(HpModuleParser.parseActivity(llModule, bean))
                }
                "newstuijian" -> {
                    val bean = gson.fromJson(wrapper.element, HpNewsRecommend::class.java)
                    llModule.addView(HpModuleParser.parseNewsRecommend(llModule, bean))
                }
                "lifetuijian" -> {
                    val bean = gson.fromJson(wrapper.element, HpLifeRecommendBean::class.java)
                    llModule.addView(HpModuleParser.parseLifeRecommend(llModule, bean))
                }
                "fixbox" ->
                    gson.fromJson(wrapper.element, HomeHongbaoBean::class.java).also { bean ->
                        if ("1" == bean.open) {
                            fb_hongbao.visibility = VISIBLE
                            val content = bean.content
                            Utils.LoadUrlImage(
                                context,
                                content[0].banner,
                                iv_home_hongbao
                            )
                            iv_home_hongbao.setOnClickListener(HongbaoClickListener(content))
                        } else {
                            fb_hongbao.visibility = GONE
                        }
                    }
                "cut" -> {
                    val bean = gson.fromJson(wrapper.element, HpBargainBean::class.java)
                    llModule.addView(HpModuleParser.parseBargain(llModule, bean))
                }
                "pintuan" -> {
                    val bean = gson.fromJson(wrapper.element, HpGroupBuyBean::class.java)
                    llModule.addView(HpModuleParser.parseGroupBuy(llModule, bean))
                }
                "qiang" -> {
                    val bean = gson.fromJson(wrapper.element, HpRushBuyBean::class.java)
                    llModule.addView(HpModuleParser.parseRushBuy(llModule, bean))
                }
                "shop" -> {
                    // The takeaway and mall shop lists are each optional and may be passed as null
                    // to `parseShop`.
                    val shopItems = itemsMap["waimai"]?.let {
                        gson.fromJson(it, HomeShopItems::class.java)
                    }
                    val mallItems = itemsMap["mall"]?.let {
                        gson.fromJson(it, ShopListBean::class.java)
                    }
                    val bean = gson.fromJson(wrapper.element, HpShopBean::class.java)
                    // A `from` value of `all` hides the cart button; any other value shows it with
                    // the current count and opens the cart when tapped.
                    if ("all" != bean.from) {
                        fb_shop_car.visibility = VISIBLE
                        updateCommodityCount()
                        fb_shop_car.setOnClickListener {
                            startActivity(
                                Intent(
                                    context,
                                    ShopCartActivity::class.java
                                )
                            )
                        }
                    } else {
                        fb_shop_car.visibility = GONE
                    }
                    val view = HpModuleParser.parseShop(
                        llModule,
                        bean, mHeight, getStatusBarHeight(requireActivity()),
                        shopItems, mallItems
                    )
                    // `rvShops` may be missing from the returned view; the safe calls make the
                    // listener do nothing in that case.
                    val recycler = view.findViewById<RecyclerView>(R.id.rvShops)
                    updateListListeners.add(object : UpdateListListener {
                        override fun onUpdateList() {
                            recycler?.adapter?.notifyDataSetChanged()
                        }
                    })
                    llModule.addView(view)
                }
                "news" -> {
                    val bean = gson.fromJson(wrapper.element, NewsComponent::class.java)
                    llModule.addView(
                        HpModuleParser.parseNewsComponent(
                            llModule, bean, mHeight, getStatusBarHeight(
                                requireActivity()
                            )
                        )
                    )
                }
                "store_product" -> {
                    val bean = gson.fromJson(wrapper.element, StoreProductModel::class.java)
                    llModule.addView(HpModuleParser.parseStoreProduct(llModule, bean))
                }
                "barrage" -> {
                    val bean = gson.fromJson(wrapper.element, HpBarrageBean::class.java)
                    // A `TypeToken` keeps the generic item type that `BaseItems` needs for Gson. A
                    // missing `barrage` entry gives null items, and then only the timer feeds the
                    // queue.
                    val items: List<HpBarrageItemBean.ItemsBean>? =
                        itemsMap["barrage"]?.let {
                            gson.fromJson<BaseItems<HpBarrageItemBean.ItemsBean>>(
                                it,
                                object : TypeToken<BaseItems<HpBarrageItemBean.ItemsBean>>() {}.type
                            )?.items
                        }
                    configBarrage(bean, items)
                }
                "background" -> {
                    val bean = gson.fromJson(wrapper.element, HpBackgroundBean::class.java)
                    configBackground(bean)
                }
                "cate" -> {
                    val bean = gson.fromJson(wrapper.element, HpCategoryBean::class.java)
                    llModule.addView(HpModuleParser.parseCategory(llModule, bean))
                }
                "keyword" -> {
                    val bean = gson.fromJson(wrapper.element, HpKeywordBean::class.java)
                    llModule.addView(HpModuleParser.parseHotSearchKey(llModule, bean))
                }
                "product" -> {
                    val goodsBean = itemsMap["product"]?.let {
                        gson.fromJson(it, GoodsBean::class.java)
                    }
                    val bean = gson.fromJson(wrapper.element, HpGoodsBean::class.java)
                    llModule.addView(
                        HpModuleParser.parseGoods(
                            llModule,
                            bean,
                            mHeight,
                            getStatusBarHeight(requireActivity()),
                            goodsBean
                        )
                    )
                }
                "lifelist" -> {
                    val bean = gson.fromJson(wrapper.element, LifeComponent::class.java)
                    llModule.addView(
                        HpModuleParser.parseLifeComponent(llModule, bean, nsvMain)
                    )
                }
                "waimai_discount" -> {
                    val bean = gson.fromJson(wrapper.element, MyDisCountGoodsBean::class.java)
                    llModule.addView(HpModuleParser.parseDisCountGoods(llModule, bean))
                }
                "gonggao" -> {
                    val bean = gson.fromJson(wrapper.element, HomeGonggaoBean::class.java)
                    llModule.addView(HpModuleParser.parserGonggao(llModule, bean))
                }
                "sproduct" -> {
                    val bean = gson.fromJson(wrapper.element, CombineActivityInfoBean::class.java)
                    llModule.addView(HpModuleParser.parseCombineActivity(llModule, bean))
                }
                "newstore" -> {
                    val bean = gson.fromJson(wrapper.element, HomeNewShopInfoBean::class.java)
                    llModule.addView(HpModuleParser.parseNewShopPreferential(llModule, bean))
                }
                "alllists" -> {
                    val bean = gson.fromJson(wrapper.element, HpTabConfigBean::class.java)
                    llModule.addView(
                        HpModuleParser.parseTab(llModule, bean, childFragmentManager)
                    )
                }
            }
            // Runs after every module. A positive `interceptHeight` left by a parser is kept;
            // otherwise the value is forced to `Int.MAX_VALUE`.
            if (nsvMain.interceptHeight <= 0) {
                nsvMain.interceptHeight = Int.MAX_VALUE
            }
        }

        // The host is told that setup has finished. Inside `WaiMaiActivity` the button container
        // is also shown.
        when (val currentContext = activity) {
            is MainActivity -> {
                currentContext.initialSuccessful()
            }
            is WaiMaiActivity -> {
                currentContext.initialSuccessful()
                clBtnContainer.visibility = VISIBLE
            }
        }
    }

    /**
     * Redraws every registered list, then copies `Api.address` into the address view only when
     * that address is non-empty and different from what is shown.
     */
    override fun onResume() {
        super.onResume()
        for (updateListListener in updateListListeners) {
            updateListListener.onUpdateList()
        }
        if (!Api.address.isNullOrEmpty()) {
            val oldAddress = tvAddress?.text?.toString()

            val newAddress = Api.address
            if (newAddress != oldAddress) {
                tvAddress?.setText(Api.address)
            }
        }
    }

    /**
     * Show/hide transactions do not call `onResume`, so the same list refresh runs here. A pending
     * login then triggers the red-packet request once.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e(TAG, "hidden:$hidden")
        if (!hidden) {
            for (updateListListener in updateListListeners) {
                updateListListener.onUpdateList()
            }
            if (loginFlag) {
                onLoginStateChange(true)
                loginFlag = false
            }
        }
    }

    /**
     * Coordinates stay 0.0 until a location fix or a picked address sets them. The city code
     * defaults to "0", or becomes "" when the picker returns no `cityCode`.
     */
    private var mLng: Double = 0.0

    private var mLat: Double = 0.0
    private var mCityCode: String = "0"
    private val mBarrageTimer = RequestBarrageTimer()
    /**
     * With unlimited capacity, `send` never suspends, so items pile up while the consumer waits
     * ten seconds between items.
     */
    private var barrageChannel = Channel<HpBarrageItemBean.ItemsBean>(Channel.UNLIMITED)
    private var barrageJob: Job? = null

    private fun onLoginStateChange(state: Boolean) {
        if (state) {
            requestRedPackage()
        }
    }

    /**
     * Skipped inside `WaiMaiActivity`, and deferred through `shouldRequestRedPackage` until the
     * privacy protocol has been accepted. The dialog shows only when there is at least one item
     * and the fragment is still attached.
     */
    private fun requestRedPackage() {
        if (context is WaiMaiActivity) {
            return
        }
        val showProtocol = Hawk.get("showPrivacyProtocol", true)
        if (!showProtocol) {
            HttpUtils.postUrlWithBaseResponse(
                context,
                "client/waimai/index/getTjHongbao",
                "", false,
                object : OnRequestSuccess<BaseResponse<HongbaoData>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<HongbaoData>?) {
                        super.onSuccess(url, data)
                        data?.data?.hongBao?.items.takeIf {
                            it != null && it.isNotEmpty() && context != null
                        }?.also {
                            RedPacketDialog(
                                context!!,
                                data!!.data.hongBao
                            ).show()
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        e?.printStackTrace()
                    }
                })
        } else {
            shouldRequestRedPackage = true
        }
    }

    /**
     * Colours arrive without '#', which is prepended, so "FF5500" becomes "#FF5500"; the colour is
     * also stored in `Api.backgroundColor`. The image height keeps the image's aspect ratio at
     * screen width: a 750x300 image on a 1080px-wide screen gives a ratio of 0.4 and a height of
     * 432px.
     */
    private fun configBackground(hpBackgroundBean: HpBackgroundBean) {
        if (!TextUtils.isEmpty(hpBackgroundBean.background_color)) {
            requireView().findViewById<CoordinatorLayout>(R.id.lyRoot)
                .setBackgroundColor(Color.parseColor("#".plus(hpBackgroundBean.background_color)))
            Api.backgroundColor = hpBackgroundBean.background_color
        }
        if (!TextUtils.isEmpty(hpBackgroundBean.background)) {
            Glide.with(this)
                .asBitmap()
                .load(hpBackgroundBean.background)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val drawable = BitmapDrawable(resources, resource)
                        val ratio =
                            drawable.intrinsicHeight * 1f / drawable.intrinsicWidth
                        requireView().findViewById<ImageView>(R.id.ivBackground)
                            .let { ivBackground ->
                                val layoutParams = ivBackground.layoutParams
                                layoutParams.height =
                                    (ratio * resources.displayMetrics.widthPixels).toInt()
                                requireView().findViewById<ImageView>(R.id.ivBackground).layoutParams =
                                    layoutParams
                                requireView().findViewById<ImageView>(R.id.ivBackground)
                                    .setImageDrawable(
                                        drawable
                                    )
                            }
                    }
                })
        }
    }

    /**
     * Sets `mHeight` and the toolbar's collapsed height to 44dp, removes the previous search view
     * and inflates one of four layouts chosen by `defaultX`; any other value adds no view. Text
     * colours take `searchBean.color` with '#' prepended.
     */
    private fun configSearchBar(
        searchBean: HpHeaderBean,
        lng: Double,
        lat: Double,
        cityCode: String?
    ) {
        mHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            44f,
            resources.displayMetrics
        ).toInt()
        requireView().findViewById<CollapsingToolbarLayout>(R.id.toolBarLayout).minimumHeight =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                44f,
                resources.displayMetrics
            ).toInt() //设置CollapsingToolbarLayout最低高度
        /**
         * <li>搜索样式：1、长条搜索样式（无天气）：long_so;
         * 2、短搜索样式（有包括地址）：short_so;
         * 3、长搜索样式（有天气和地址）：have_weather; */
        requireView().findViewById<CollapsingToolbarLayout>(R.id.toolBarLayout).removeAllViews()
        val defaultX = searchBean.defaultX
        var rootSearchView: View? = null
        when (defaultX) {
            "long_so" -> {
                Log.e("view", "so_long")
                rootSearchView = LayoutInflater.from(context).inflate(
                    R.layout.search_box_1,
                    requireView().findViewById(R.id.toolBarLayout), false
                )
                val tvSearch = rootSearchView.findViewById<TextView>(R.id.tv_search)
                val ivLocation = rootSearchView.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = rootSearchView.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = rootSearchView.findViewById(R.id.rl_address)
                tvAddress = rootSearchView.findViewById(R.id.tv_address)
                rlSearchBox = rootSearchView.findViewById(R.id.rl_search_box)
                tvAddress?.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.arrowd)
                    .into(ivArrowDown)
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.location)
                    .into(ivLocation)
                tvSearch.text = searchBean.so_title
                //设置样式
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                    appBarLayout.background =
                        ColorDrawable(Color.parseColor("#".plus(searchBean.background_color)))
                }
            }
            "short_so" -> {
                Log.e("view", "so_short")
                //设置样式
                rootSearchView = LayoutInflater.from(context).inflate(
                    R.layout.search_box_2,
                    requireView().findViewById(R.id.toolBarLayout), false
                )
                val tvSearch = rootSearchView.findViewById<TextView>(R.id.tv_search)
                val ivLocation = rootSearchView.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = rootSearchView.findViewById<ImageView>(R.id.iv_arrow_down)
                tvAddress = rootSearchView.findViewById(R.id.tv_address)
                rlSearchBar = rootSearchView.findViewById(R.id.rl_search_bar)
                tvAddress?.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.arrowd)
                    .into(ivArrowDown)
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.location)
                    .into(ivLocation)
                tvSearch.text = searchBean.so_title
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    rootSearchView.setBackgroundColor(Color.parseColor("#".plus(searchBean.background_color)))
                }
            }
            "long_so_two" -> {
                // Fades the search background as the bar collapses. For example, an offset of -60
                // with a `totalScrollRange` of 120 gives a fraction of 0.5 and an alpha of 0.5.
                Log.e("view", "so_long")
                rootSearchView = LayoutInflater.from(context).inflate(
                    R.layout.search_box_1_2,
                    requireView().findViewById(R.id.toolBarLayout), false
                )
                val tvSearch = rootSearchView.findViewById<TextView>(R.id.tv_search)
                val ivLocation = rootSearchView.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = rootSearchView.findViewById<ImageView>(R.id.iv_arrow_down)
                val flBackground = rootSearchView.findViewById<FrameLayout>(R.id.fl_background)
                rlAddress = rootSearchView.findViewById(R.id.rl_address)
                tvAddress = rootSearchView.findViewById(R.id.tv_address)
                rlSearchBox = rootSearchView.findViewById(R.id.rl_search_box)
                tvAddress?.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.arrowd)
                    .into(ivArrowDown)
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.location)
                    .into(ivLocation)
                tvSearch?.text = searchBean.so_title
                //添加滚动监听器
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                    .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                        // 随着折叠逐渐隐藏搜索框背景
                        val fraction = abs(verticalOffset) * 1f / appBarLayout.totalScrollRange
                        flBackground?.alpha = 1f - fraction
                    })
                //设置样式
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                    appBarLayout.background =
                        ColorDrawable(Color.parseColor("#".plus(searchBean.background_color)))
                }
            }
            "have_weather" -> {
                Log.e("view", "have_weather")
                //设置样式
                val weatherBean = searchBean.weather
                rootSearchView = LayoutInflater.from(context)
                    .inflate(
                        R.layout.search_box_3,
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.toolBarLayout),
                        false
                    )
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    rootSearchView.setBackgroundColor(
                        Color.parseColor(
                            "#".plus(
                                searchBean.background_color
                            )
                        )
                    )
                }
                val tvSearch = rootSearchView.findViewById<TextView>(R.id.tv_search)
                val ivLocation = rootSearchView.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = rootSearchView.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = rootSearchView.findViewById(R.id.rl_address)
                tvAddress = rootSearchView.findViewById(R.id.tv_address)
                rlSearchBox =
                    rootSearchView.findViewById<RelativeLayout>(R.id.rl_search_box)
                tvSearch.text = searchBean.so_title
                tvAddress?.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.arrowd)
                    .into(ivArrowDown)
                Glide.with(requireContext()).asBitmap()
                    .load(searchBean.location)
                    .into(ivLocation)
                val ivWeather = rootSearchView.findViewById<ImageView>(R.id.iv_weather)
                Glide.with(requireContext()).asBitmap()
                    .load(weatherBean.icon)
                    .into(ivWeather)
                val tvDegree = rootSearchView.findViewById<TextView>(R.id.tv_degree)
                tvDegree.text = weatherBean.temperature
                tvDegree.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                val tvWeather = rootSearchView.findViewById<TextView>(R.id.tv_weather)
                tvWeather.text = weatherBean.title
                tvWeather.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                val tvAirQuality = rootSearchView.findViewById<TextView>(R.id.tv_air_quality)
                tvAirQuality.text =
                    weatherBean.indicator
                tvAirQuality.setTextColor(Color.parseColor("#".plus(searchBean.color)))
                //添加滚动监听器
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(
                    object : AppBarStateChangeListener() {
                        override fun onStateChanged(
                            appBarLayout: AppBarLayout,
                            state: State
                        ) {
                            // The address row is visible only while the bar is fully expanded, and
                            // transparent in any other state.
                            if (state === State.EXPANDED) {
                                rlAddress?.alpha = 1f
                            } else {
                                rlAddress?.alpha = 0f
                            }
                        }
                    })

            }
        }
        // Applies to every style, after any style-specific background, through `Utils.parseColor`.
        if (!TextUtils.isEmpty(searchBean.background_color)) {
            rootSearchView?.setBackgroundColor(Utils.parseColor(searchBean.background_color))
        }
        rootSearchView?.apply {
            requireView().findViewById<CollapsingToolbarLayout>(R.id.toolBarLayout).addView(this)
        }
        // A picked address is shown only when the address view is empty; in every other case a POI
        // search near the coordinates fills the address in.
        if (!TextUtils.isEmpty(selectAddress)) {
            if (TextUtils.isEmpty(tvAddress?.text.toString())) {
                tvAddress?.setText(selectAddress)
                Api.address = selectAddress
            } else {
                searchPoi(lng, lat, cityCode)
            }
        } else {
            searchPoi(lng, lat, cityCode)
        }
        tvAddress?.setOnClickListener { view ->
            val intent = Intent()
            intent.setClass(view.context, ReceivingAddressActivity::class.java)
            startActivityForResult(intent, REQUEST_ADDRESS)
        }
        // The search target follows `searchBean.so`: `waimai` opens `NewSearchActivity`, while
        // `mall` and `life` open the mall search; any other value does nothing.
        rlSearchBox?.setOnClickListener { view ->
            when (searchBean.so) {
                "waimai" -> {
                    val intent = Intent()
                    intent.setClass(view.context, NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall", "life" -> {
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }
        rlSearchBar?.setOnClickListener { view ->
            when (searchBean.so) {
                "waimai" -> {
                    val intent = Intent()
                    intent.setClass(view.context, NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall", "life" -> {
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }
    }


    private fun searchPoi(lng: Double, lat: Double, cityCode: String?) {
        // Searches by POI type alone within 3000 m of the point. `LatLonPoint` takes latitude
        // first, so the arguments are swapped relative to this method's parameters.
        val query = PoiSearch.Query(
            "",  // 搜索关键字
            "学校|商务住宅|门牌信息",  // 要查询的POI类型
            cityCode
        ) // 城市区号
        val poiSearch = PoiSearch(context, query) // 初始化poiSearch对象

        poiSearch.bound =
            PoiSearch.SearchBound(
                LatLonPoint(lat, lng),
                3000
            ) // 设置周边搜索的中心点以及区域
        poiSearch.setOnPoiSearchListener(this) // 设置数据返回的监听器
        poiSearch.searchPOIAsyn() // 开始搜索
    }

    /**
     * Single-item lookups are not used; only `searchPOIAsyn` results in `onPoiSearched` fill the
     * address.
     */
    override fun onPoiItemSearched(poiItem: PoiItem, code: Int) {
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // A non-success code or a null result leaves the address unchanged. An empty result shows
        // the locating placeholder, which is then also stored in `Api.address`.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) return
        // 用第一个搜索结果作为地址显示
        tvAddress?.apply {
            text = when {
                result.pois.isEmpty() ->
                    "正在定位..."

                else -> {
                    val firstOrNull = result.pois.firstOrNull()
                    firstOrNull?.title!!
                }
            }
        }
        Api.address = tvAddress?.text.toString()
    }

    override fun onScrollChange(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The background image moves up exactly as far as the content scrolls.
        requireView().findViewById<ImageView>(R.id.ivBackground).translationY = -scrollY.toFloat()
        rlSearchBar?.let {
            val collapsingToolbarLayout =
                requireView().findViewById<CollapsingToolbarLayout>(R.id.toolBarLayout)
            // Widens the short search bar as the page scrolls. amount is the scroll offset
            // relative to the toolbar height, capped at 1: the bar grows from mSearchBarWidth up
            // to the full width of its row (inside the row's padding and the bar's start margin).
            val amount = (1f * scrollY / collapsingToolbarLayout.height).coerceAtMost(1f)
            val layoutParams = rlSearchBar!!.layoutParams
            val row = rlSearchBar!!.parent as View
            val fullWidth = row.width - row.paddingLeft - row.paddingRight -
                ((layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0)
            val translationY = max(fullWidth * amount, mSearchBarWidth)
            layoutParams?.let { params ->
                params.width = translationY.toInt()
            }
            rlSearchBar!!.requestLayout()
        }
        // Runs on every scroll event past 200px, so the animation restarts each time.
        if (scrollY > 200) {
            hideShopCar()
        }
    }

    /**
     * The button slides in from the right while fading from 0.5 to 1 over 300 ms, and `fillAfter`
     * keeps the final state. For example, a screen width of 1080 with `right` 1040 and `width` 100
     * gives a start offset of 90px.
     */
    private fun hideShopCar() {
        val alphaAnimation = AlphaAnimation(0.5f, 1f)
        alphaAnimation.duration = 300
        val translationX =
            ScreenUtils.getScreenSize(context).widthPixels - fb_shop_car.right + fb_shop_car.width / 2
        val translateAnimation = TranslateAnimation(translationX.toFloat(), 0f, 0f, 0f)
        translateAnimation.duration = 300
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        animationSet.addAnimation(alphaAnimation)
        animationSet.addAnimation(translateAnimation)
        fb_shop_car.startAnimation(animationSet)
    }

    /**
     * The avatar is shown only when `show_face` is "1". The first items are queued, and the timer
     * then starts polling every 60 s.
     */
    private fun configBarrage(
        barrageBean: HpBarrageBean,
        barrageItems: List<HpBarrageItemBean.ItemsBean>?
    ) {
        ivLogo.visibility =
            if (barrageBean.show_face == "1") View.VISIBLE else View.GONE
        barrageItems?.apply {
            appendBarrageToChannel(this)
        }
        mBarrageTimer.start()
    }

    /**
     * 60 s countdown with no tick work. Each finish restarts the timer and then fetches new
     * barrage items, so polling continues until onDestroyView cancels it.
     */
    inner class RequestBarrageTimer : CountDownTimer(60 * 1000, 1000) {

        override fun onFinish() {
            mBarrageTimer.start()
            getBarrage()
        }

        /**
         * Unused: there is no per-second work, only the `onFinish` chain.
         */
        override fun onTick(millisUntilFinished: Long) {
        }

    }

    private fun getBarrage() {
        // The JSON is parsed on the io thread inside `map`, before the switch to the main thread.
        // Null items are ignored and errors are only printed.
        HttpUtils.postWithObserver("client/index/getBarrage", "")
            .map { json ->
                Gson().fromJson<BaseResponse<HpBarrageItemBean>>(
                    json,
                    object : TypeToken<BaseResponse<HpBarrageItemBean>>() {}.type
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ barrage: BaseResponse<HpBarrageItemBean> ->
                barrage.data.items?.apply {
                    appendBarrageToChannel(this)
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun appendBarrageToChannel(barrageItems: List<HpBarrageItemBean.ItemsBean>) {
        // Each batch is sent from its own main-scope coroutine, so callers never block, and items
        // within a batch keep their order.
        launch {
            barrageItems.forEach {
                barrageChannel.send(it)
            }
        }
    }

    private fun startShowBarrage() {
        // Takes one item every 10 s. The channel is never closed, so the loop suspends until more
        // items arrive, and it ends only when `barrageJob` or the scope is cancelled.
        barrageJob = launch {
            for (bean in barrageChannel) {
                showBarrage(bean)
                delay(10000)
            }
        }

    }

    /**
     * Uses `requireView()`, so it must run only while the view exists. The show animator starts at
     * once and the hide animator starts 4000 ms later, which leaves about 6 s before the next
     * item.
     */
    private fun showBarrage(bean: HpBarrageItemBean.ItemsBean) {
        if (requireView().findViewById<View>(R.id.lyBarrage).visibility != View.VISIBLE) {
            requireView().findViewById<View>(R.id.lyBarrage).visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.lyBarrage).clearAnimation()
        Glide.with(requireContext()).asBitmap()
            .load(bean.photo)
            .into(ivLogo)
        // Combines the item's title and formatted time with the order suffix text.
        val barrage = bean.title + " " + bean.format_time + "下了单›"
        tvBarrage.text = barrage
        val scaleToXAnimator =
            AnimatorInflater.loadAnimator(
                context,
                R.animator.anim_obj_barrage_show
            )
        scaleToXAnimator.setTarget(requireView().findViewById<View>(R.id.lyBarrage))
        scaleToXAnimator.start()
        val hideAnimator =
            AnimatorInflater.loadAnimator(
                context,
                R.animator.anim_obj_barrage_hide
            )
        hideAnimator.startDelay = 4000
        hideAnimator.setTarget(requireView().findViewById<View>(R.id.lyBarrage))
        hideAnimator.start()
    }


    /**
     * Reads the count from the local cart store on the io thread. The badge is shown only when the
     * count is above 0; on error it is hidden and set to "0".
     */
    private fun updateCommodityCount() {
        ShopCarOperator.getInstance().shopcarCommodityCount
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ integer ->
                if (integer > 0) {
                    tv_commodity_count.visibility = View.VISIBLE
                    tv_commodity_count.text = integer.toString()
                } else {
                    tv_commodity_count.visibility = View.GONE
                }
            }, {
                tv_commodity_count.text = "0"
                tv_commodity_count.visibility = View.GONE
                it.printStackTrace()
            })
    }

    /**
     * Public entry point for the host to reload the page with the current coordinates.
     */
    fun refreshData() {
        Log.d("devlog", "home页面开始刷新数据了...")
        requestModule()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADDRESS) {
            // The picker returns `address`, `cityCode`, `lng` and `lat`. Missing coordinates
            // become 0.0 and a missing city code becomes "". The values are stored here and in
            // `Api` before the page is reloaded.
            if (resultCode == Activity.RESULT_OK) {
                val selectAddress = data?.getStringExtra("address")
                val cityCode = data?.getStringExtra("cityCode")
                try {
                    this.selectAddress = selectAddress
                    tvAddress?.text = selectAddress
                    Api.address = this.selectAddress
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mLng = data?.getDoubleExtra("lng", 0.0) ?: 0.0
                Api.LON = mLng
                mLat = data?.getDoubleExtra("lat", 0.0) ?: 0.0
                Api.LAT = mLat
                mCityCode = cityCode ?: ""
                requestModule()
            }
        } else if (requestCode == REQUEST_UNKNOWN_SOURCE_CODE) {
            // Installation is attempted whatever result code the settings screen returns, as long
            // as a file was kept and the fragment is still attached.
            if (apkFile != null) {
                if (context != null) {
                    DownUtils.installApk(context, apkFile)
                }
            }
        }
    }

    /**
     * Only `content[0]` is used. An `is_hdurl` of "0" opens the red-packet dialog with
     * `get_hongbao` and `shop_id`. A value of "1" opens a web page, and `activity_type` "2" adds a
     * right icon and its jump URL. Any other value does nothing.
     */
    inner class HongbaoClickListener(val content: List<HomeHongbaoBean.ContentBean>) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            when (content[0].is_hdurl) {
                "0" -> //红包
                {
                    val dialog = RedPackage_Dialog(
                        context,
                        content[0].get_hongbao, content[0].shop_id
                    )
                    dialog.show()
                }
                "1" -> //活动
                {
                    if ("2" == content[0].activity_type) {
                        WebViewActivityStarter(context)
                            .setUrl(content[0].url)
                            .setWebViewTitle(content[0].title)
                            .setRightIcon(content[0].logo)
                            .setRightActionUrl(content[0].jump_url)
                            .show()
                    } else {
                        WebViewActivityStarter(context)
                            .setWebViewTitle(content[0].title)
                            .setUrl(content[0].url)
                            .show()
                    }
                }
            }
        }

    }

}
