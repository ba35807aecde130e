/*
 * Shows a shop's page, filled from one POST to "mall/shop/yellow" that sends the shopId intent
 * extra. The reply's shop fills the header, contact rows, tags, rating and HTML detail, and its
 * config map builds the module list. setYellowShopInfo caches the phone, entry URL, coordinates
 * and response shop id in fields, and onClick reads them later. Collecting and sharing first check
 * Api.TOKEN and open login if it is empty. A collect reloads the whole page, and share info is
 * fetched once and its dialog reused.
 */
package com.dorronor.mall.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.model.BaseItems2
import com.dorronor.mall.model.YellowPageBean
import com.dorronor.mall.model.YpBargainBean
import com.dorronor.mall.model.YpCommentBean
import com.dorronor.mall.model.YpCouponBean
import com.dorronor.mall.model.YpGroupBuyBean
import com.dorronor.mall.model.YpRecommendBean
import com.dorronor.mall.model.YpRushBuyBean
import com.dorronor.mall.model.YpShareInfoBean
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.mall.utils.BitmapUtils
import com.dorronor.mall.utils.YpModuleParser
import com.dorronor.mall.widget.QRCodeDialog
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ShopMapActivity
import com.dorronor.waimai.widget.MaxLineTagFlowLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mall_yellow_page.*

import kotlin.math.abs

import org.json.JSONObject

/**
 * Listens for the clicks of every row registered in onCreate. Share and collect use their own
 * listeners because they need the login check.
 */
class YellowPageActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Kept so onDestroy can dispose the page-info request and its main-thread callback won't touch
     * views after the activity is destroyed.
     */
    private var yellowInfoRequest: Disposable? = null

    /**
     * Empty until page info loads; a dial click before then opens the dialer with a bare "tel:"
     * URI.
     */
    private var mTel: String = ""
    /**
     * Empty means there is no entry link, and the rlEntry click then does nothing.
     */
    private var mEntry: String = ""
    /**
     * Stays 0.0 until the response carries a lng that parses as a Double.
     */
    private var mLng: Double = 0.0
    private var mLat: Double = 0.0
    /**
     * Built in onCreate before getYellowInfo starts, so setYellowShopInfo can always call
     * setQRCodeUrl on it.
     */
    private lateinit var mQRCodeDialog: QRCodeDialog
    /**
     * Null until share info first arrives; after that the same dialog is shown again on every
     * share click.
     */
    private var shareDialog: Dialog? = null
    /**
     * Shop id from the response, used for navigation; the requests use getShopId instead.
     */
    private var mShopId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_yellow_page)
        ivBack.setOnClickListener(this)
        rlPhone.setOnClickListener(this)
        rlAddress.setOnClickListener(this)
        rlBusinessInfo.setOnClickListener(this)
        rlTakeaway.setOnClickListener(this)
        rlComment.setOnClickListener(this)
        tvQrCode.setOnClickListener(this)
        rlSameCity.setOnClickListener(this)
        tvCall.setOnClickListener(this)
        rlEntry.setOnClickListener(this)

        mQRCodeDialog = QRCodeDialog(this)

        // Fade in the status bar, title and toolbar as the app bar collapses
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val rg = abs(i * 1f) / appBar.totalScrollRange * 255
            // The offset i runs from 0 (expanded) to -totalScrollRange (collapsed), so alpha grows
            // from 0 to 255; e.g. range 300 and i = -150 give 0.5 * 255 = 127.5, which becomes
            // 127.
            window.statusBarColor = Color.argb(rg.toInt(), 255, 255, 255)
            tvTitle.setTextColor(Color.argb(rg.toInt(), 0, 0, 0))
            toolBar.setBackgroundColor(Color.argb(rg.toInt(), 255, 255, 255))
        })

        // A plain WebViewClient makes link navigation load inside this WebView instead of handing
        // the URL to another app.
        wvProductDetails.webViewClient = WebViewClient()
        wvProductDetails.webChromeClient = WebChromeClient()

        // Started after the click listeners are set; views stay as laid out until the response
        // arrives.
        getYellowInfo()

        // The token is checked on each click, so logging in elsewhere takes effect without
        // recreating the screen. Passing null lets showShareDialog reuse a cached dialog or fetch
        // share info.
        ivShare.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this@YellowPageActivity))
                } else {
                    showShareDialog(null)
                }
            }
        })

        ivCollect.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    startActivity(Utils.getLoginIntent(this@YellowPageActivity))
                } else {
                    requestCollect()
                }
            }
        })
    }

    /**
     * Sends can_id (the intent shop id), type and the wanted status, then reloads page info on
     * success so the icon and tag follow the server's is_collect.
     */
    private fun requestCollect() {
        val obj = JSONObject()
        obj.put("can_id", getShopId())
        obj.put("type", "waimai")
        // The tag holds the current collected state set by setYellowShopInfo; status asks for the
        // opposite, 1 to collect and 0 to uncollect. Nothing is sent if the page info has not
        // loaded yet, since the tag is only set there.
        val collected = ivCollect.tag as? Boolean ?: return
        obj.put("status", if (!collected) 1 else 0)
        HttpUtils.postWithObserver("mall/collect/collect", obj.toString())
            .map {
                // Only whether the call succeeds matters; the parsed data is never read.
                Gson().fromJson<BaseResponse<Any>>(it, object : TypeToken<BaseResponse<Any>>() {}.type)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(this, true))
            .subscribeWith(object: AbsApiSubscriber<BaseResponse<Any>?>() {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    getYellowInfo()
                    // The tag still holds the state from before this request. getYellowInfo above
                    // is asynchronous and replaces the tag only when its own response is delivered
                    // later on the main thread. So true means the shop was collected and has just
                    // been removed.
                    if (ivCollect.tag as Boolean) {
                        Toast.makeText(this@YellowPageActivity, "取消收藏", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(this@YellowPageActivity, "收藏成功", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // A failure is only logged; the icon and tag keep their old state.
                override fun onFailure(t: Throwable?, error: String?) {
                    t?.printStackTrace()
                }
            })
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no pending result reaches the views of a destroyed
        // activity.
        yellowInfoRequest?.dispose()
        super.onDestroy()
    }

    /**
     * Also run after a collect and from the coupon module's callback, so everything it fills must
     * tolerate repeated loads; makeTags and initModule clear their containers first.
     */
    private fun getYellowInfo() {
        val obj = JSONObject()
        obj.put("shop_id", getShopId())
        yellowInfoRequest = HttpUtils.postWithObserver("mall/shop/yellow", obj.toString())
            .map {
                // In RxJava 2, map may not return null. A reply with no data becomes an error,
                // goes to the error consumer and is only logged, leaving the screen as it was.
                Gson().fromJson<BaseResponse<YellowPageBean>>(
                    it,
                    object : TypeToken<BaseResponse<YellowPageBean>>() {}.type
                ).data
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Runs on the main thread. The header is filled before the config modules are
                // rebuilt.
                setYellowShopInfo(it)
                initModule(it.config)
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    private fun setYellowShopInfo(pageBean: YellowPageBean) {
        val shop = pageBean!!.shop
        val waimai = pageBean!!.waiMai
        var shopId = shop.shop_id
        // Taken from the response rather than the intent, so takeaway, comment and same-city
        // navigation use the id the server returned.
        mShopId = shopId
        tvTitle.text = shop.title
        Glide.with(this).asBitmap().load(shop.logo).into(ivShopLogo)
        BitmapUtils.setBitmapDrawable(rlSHopBanner, shop.banner)
        tvShopTitle.text = shop.title
        // Only the exact string "1" shows the mall sections. Any other value, including null,
        // hides all eight views below.
        if ("1".equals(shop.have_mall)) {
            tvViews.text = "${shop.views}人气"
            tvCollect.text = "${shop.collects}收藏"
            tvNotice.text = "商家公告:${shop.info}"
            tvBusinessHour.text = "营业时间：${shop.yy_time}"
            tvQrCode.visibility = View.VISIBLE
            rlSameCity.visibility = View.VISIBLE
            rlBusinessHours.visibility = View.VISIBLE
            ivShare.visibility = View.VISIBLE
            clCllection.visibility = View.VISIBLE
            rlComment.visibility = View.VISIBLE
            wvProductDetails.visibility = View.VISIBLE
            llModule.visibility = View.VISIBLE
        } else {
            tvQrCode.visibility = View.GONE
            rlSameCity.visibility = View.GONE
            rlBusinessHours.visibility = View.GONE
            ivShare.visibility = View.GONE
            clCllection.visibility = View.GONE
            rlComment.visibility = View.GONE
            wvProductDetails.visibility = View.GONE
            llModule.visibility = View.GONE
        }
        // Takeaway is controlled separately from have_mall, so a shop can show it with the mall
        // sections hidden.
        rlTakeaway.visibility = if ("1".equals(shop.have_waimai)) View.VISIBLE else View.GONE
        tvPhone.text = shop.phone
        tvAddress.text = shop.addr

        var tags = shop.tags
        // A null or empty list skips makeTags.
        tags = (if (tags.isNullOrEmpty()) null else tags);
        tags?.let {
            makeTags(it)
        }
        if (!TextUtils.isEmpty(shop.score) && !TextUtils.isEmpty(shop.comments)) {
            // The stars are the average of score over comments; e.g. score "45" and comments "10"
            // give 4.5. Both strings must parse as floats, because toFloat throws otherwise.
            rbRating.rating = shop.score.toFloat() / shop.comments.toFloat()
        }
        tvTakeawayInfo.text = waimai?.mj_title
        tvSameCityInfo.text = shop.cates_title
        // The detail is HTML text, not a URL, so it is loaded as data with UTF-8 encoding.
        wvProductDetails.loadData(shop.detail, "text/html", "utf-8")
        mQRCodeDialog.setQRCodeUrl(shop.weixin)
        mTel = shop.phone
        // A null apply_url becomes "", which the rlEntry click treats as no link.
        mEntry = shop.apply_url ?: ""
        // lng and lat that do not parse as doubles leave the previous values in place.
        mLng = shop.lng?.toDoubleOrNull() ?: mLng
        mLat = shop.lat?.toDoubleOrNull() ?: mLat
        if ("1" == pageBean.shop.is_collect) {
            ivCollect.setImageResource(R.mipmap.mall_like)
        } else {
            ivCollect.setImageResource(R.mipmap.ic_mall_yp_like)
        }
        // The Boolean tag is the only collect state requestCollect reads. It is set on every load,
        // and a collect click before the first load is ignored.
        ivCollect.tag = "1" == pageBean.shop.is_collect
    }

    override fun onClick(view: View) {
        // A fresh Intent is made for every click, though only the dial, takeaway and same-city
        // branches use it.
        val intent = Intent()
        when (view.id) {
            R.id.rlPhone, R.id.tvCall -> {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call, so no call permission is involved.
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse("tel:" + mTel)
                startActivity(intent)
            }
            R.id.rlAddress -> {
                // Latitude comes before longitude here. Either is 0.0 if the response never gave a
                // parsable value.
                startActivity(ShopMapActivity.getShopLocationIntent(this, mLat, mLng, ""))
            }
            R.id.rlBusinessInfo -> {
                // Scrolls to the sum of the measured heights of llBusinessItem, llSupportType and
                // llModule, which are 0 before layout. The app bar is collapsed without animation
                // so it doesn't shift the result.
                nsvMain.scrollTo(
                    0,
                    llBusinessItem.measuredHeight + llSupportType.measuredHeight + llModule.measuredHeight
                )
                appBar.setExpanded(false, false)
            }
            R.id.rlTakeaway -> {
                intent.setClass(this, ShopActivity::class.java)
                intent.putExtra(ShopActivity.SHOP_ID, mShopId)
                this.startActivity(intent)
            }
            R.id.rlComment ->
                startActivity(WebActivity.buildIntent(this, Api.ROUTE_URL + "willing/evaluate?shop_id=" + mShopId))
            R.id.tvQrCode -> {
                mQRCodeDialog.show()
            }
            R.id.rlSameCity -> {
                intent.setClass(this, MallShopHomeActivity::class.java)
                intent.putExtra("shopId", mShopId)
                this.startActivity(intent)
            }
            R.id.ivBack -> {
                finish()
            }
            R.id.rlEntry -> {
                // A shop without apply_url has an empty mEntry, so the tap is ignored.
                if (mEntry.length > 0) {
                    startActivity(WebActivity.buildIntent(this, mEntry))
                }
            }
            else -> {}
        }
    }

    /**
     * The shopId extra sent with every request; "" if the activity was started without it.
     */
    private fun getShopId(): String = intent.getStringExtra("shopId") ?: ""

    /**
     * Clears llTags first because every reload calls this again; without it tags would pile up.
     * The margins and padding here are raw pixels, while textSize 10F is in sp.
     */
    private fun makeTags(tags: List<String>) {
        llTags.removeAllViews()
        rlTags.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
        tags.forEach {
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.marginStart = 8
            lp.marginEnd = 8
            lp.topMargin = 4
            TextView(this).apply {
                text = it
                gravity = Gravity.CENTER
                setPadding(8, 4, 8, 4)
                // Each tag gets its own drawable, because one Drawable instance can't be shared as
                // the background of several views.
                background = getDrawable(R.drawable.mall_bg_tags)
                setTextColor(Color.parseColor("#F75656"))
                textSize = 10F

                layoutParams = lp
            }.let { textView ->
                llTags.addView(textView)
            }
        }
    }

    /**
     * Rebuilds llModule from the config map in its iteration order; Gson's LinkedTreeMap keeps the
     * order of the JSON keys. A module is added only when its items list is non-empty, and unknown
     * keys are logged and skipped.
     */
    private fun initModule(module: LinkedTreeMap<String, JsonElement>) {
        val gson = Gson()
        llModule.removeAllViews()
        for ((key, element) in module) {
            when (key) {
                "comment" -> {
                    val bean = gson.fromJson(element, YpCommentBean::class.java)
                    if (bean.items != null && !bean.items!!.isEmpty()) {
                        llModule.addView(YpModuleParser.parseComment(this, llModule, bean))
                    }
                }
                "tuijian" -> {
                    val bean = gson.fromJson(element, YpRecommendBean::class.java)
                    if (bean.items != null && !bean.items!!.isEmpty()) {
                        llModule.addView(YpModuleParser.parseRecommend(llModule, bean))
                    }
                }
                "cut" -> {
                    val bean = gson.fromJson(element, YpBargainBean::class.java)
                    if (bean.items != null && !bean.items!!.isEmpty()) {
                        llModule.addView(YpModuleParser.parseBargain(llModule, bean))
                    }
                }
                "coupon" -> {
                    val bean = gson.fromJson(element, YpCouponBean::class.java)
                    if (bean.items != null && !bean.items!!.isEmpty()) {
                        // The coupon module receives a callback that reloads the whole page, e.g.
                        // after a coupon is taken, which rebuilds all modules.
                        llModule.addView(YpModuleParser.parseCoupon(llModule, bean, {
                            getYellowInfo()
                        }))
                    }
                }
                "pintuan" -> {
                    val bean = gson.fromJson(element, YpGroupBuyBean::class.java)
                    if (bean.items != null && !bean.items!!.isEmpty()) {
                        llModule.addView(YpModuleParser.parseGroupBuy(llModule, bean))
                    }
                }
                "qiang" -> {
                    val bean = gson.fromJson(element, YpRushBuyBean::class.java)
                    if (bean.items != null && !bean.items!!.isEmpty()) {
                        llModule.addView(YpModuleParser.parseRushBuy(llModule, bean))
                    }
                }
                else -> Log.e("module", "not'support module type.")
            }
        }
    }

    /**
     * Three cases: a cached dialog is shown whatever the argument is; a null bean starts
     * requestShareInfo, which calls back here with the result; a bean builds, caches and shows the
     * dialog. Share info is therefore fetched at most once per successful load.
     */
    private fun showShareDialog(ypShareInfoBean: YpShareInfoBean?) {
        if (shareDialog != null) {
            shareDialog!!.show()
        } else if (ypShareInfoBean == null) {
            requestShareInfo()
        } else {
            shareDialog = ActivityDetailDialog(
                this,
                shareContentView(ypShareInfoBean),
                ypShareInfoBean.share_info
            )
            // Touching outside does not close the dialog.
            shareDialog!!.setCanceledOnTouchOutside(false)
            shareDialog!!.show()
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun shareContentView(ypShareInfoBean: YpShareInfoBean): (ViewGroup) -> View {
        return fun(parentView: ViewGroup): View {
            val shareContentView = LayoutInflater.from(this)
                .inflate(R.layout.item_yp_share_layout, parentView, false)
            Utils.LoadStrPicture(
                this,
                ypShareInfoBean.banner,
                shareContentView.findViewById(R.id.iv_shop_head) as ImageView
            )
            Utils.LoadCircslPicture(
                this,
                ypShareInfoBean.shop_logo,
                shareContentView.findViewById(R.id.iv_shop_logo) as ImageView
            );
            (shareContentView.findViewById(R.id.iv_qr_code) as ImageView).setImageBitmap(
                ypShareInfoBean.qrBitmap
            );
            (shareContentView.findViewById(R.id.tv_shop_name) as TextView).setText(
                ypShareInfoBean.shop_title
            );
            (shareContentView.findViewById(R.id.tv_business_time) as TextView).setText(
                ypShareInfoBean.shop_yy_time
            );
            val mtfTags =
                shareContentView.findViewById(R.id.mtf_tags) as MaxLineTagFlowLayout?
            if (ypShareInfoBean.shop_tags != null && ypShareInfoBean.shop_tags!!.isNotEmpty()) {
                mtfTags!!.setAdapter(object :
                    TagAdapter<String>(ypShareInfoBean.shop_tags ?: arrayListOf()) {
                    override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                        return getTagView(s!!)
                    }
                })
            }
            (shareContentView.findViewById(R.id.tv_address) as TextView).setText(
                ypShareInfoBean.shop_addr
            )
            return shareContentView
        }
    }

    /**
     * Builds one tag for the share card. Unlike makeTags, sizes here go through dp2px; its Float
     * results are cut to Int where pixel counts are needed, and the corner radius stays Float.
     */
    fun getTagView(tag: String): TextView {
        val tagsTV = TextView(this)
        tagsTV.text = tag
        tagsTV.setTextColor(Color.RED)
        tagsTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
        val bgDrawable = GradientDrawable()
        bgDrawable.setColor(Color.parseColor("#22F01870"))
        bgDrawable.cornerRadius = 2.dp2px(this)
        val span = 3.dp2px(this).toInt()
        // The padding is set on the drawable, not the TextView. When the drawable becomes the
        // background, the view takes this padding, 3dp on each side.
        bgDrawable.setPadding(span, span, span, span)
        bgDrawable.setStroke(1.dp2px(this).toInt(), Color.RED)
        tagsTV.background = bgDrawable
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Bottom and end margins of 8dp space the tags inside the flow layout, which reads
        // MarginLayoutParams.
        layoutParams.bottomMargin = 8.dp2px(this).toInt()
        layoutParams.marginEnd = 8.dp2px(this).toInt()
        tagsTV.layoutParams = layoutParams
        return tagsTV
    }


    /**
     * Requests share info for the intent shop id and hands the result to showShareDialog. On an
     * error it only logs, shareDialog stays null and the next share click requests again.
     */
    private fun requestShareInfo() {
        val obj = JSONObject()
        obj.put("shop_id", getShopId())
        HttpUtils.postWithObserver("mall/shop/share", obj.toString())
            .map {
                Gson().fromJson<BaseResponse<BaseItems2<YpShareInfoBean>>>(
                    it,
                    object : TypeToken<BaseResponse<BaseItems2<YpShareInfoBean>>>() {}.type
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(this, true))
            .subscribe(Consumer {
                // data.items holds a single YpShareInfoBean here, not a list; a null value is
                // skipped so showShareDialog does not request again.
                it.data?.items?.let { info -> showShareDialog(info) }
            }, Consumer<Throwable> { it.printStackTrace() })
    }
}
