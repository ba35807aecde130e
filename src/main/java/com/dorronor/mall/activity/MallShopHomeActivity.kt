/*
 * Shows a mall shop's home screen. onCreate posts the shop id from the launching intent to the
 * shop detail endpoint and maps the reply on an IO thread. Back on the main thread, it fills the
 * header and builds one ShopHomeItemsFragment tab per category. The share block from that reply is
 * kept in shareInfo, so the share button does nothing while it is null, which lasts at least until
 * the request succeeds. The back, search, yellow page and share views all go through onClick, and
 * the search and yellow page screens get the same shop id.
 */
package com.dorronor.mall.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.flyco.tablayout.SlidingTabLayout
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.adapter.ShopHomePagerAdapter
import com.dorronor.mall.fragment.ShopHomeItemsFragment
import com.dorronor.mall.model.ShopDetailBean
import com.dorronor.mall.model.YpShareInfoBean
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.zhy.view.flowlayout.FlowLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class MallShopHomeActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Share block of the loaded shop detail; it stays null until the request succeeds, and
     * showShareDialog returns early while it is null.
     */
    private var shareInfo: ShopDetailBean.ShareInfo? = null
    /**
     * Subscription of the detail request, kept so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_shop_home)
        val jsonObject = JSONObject()
        // An absent extra is still sent, as an empty shop_id, because getShopId falls back to an
        // empty string.
        jsonObject.put("shop_id", getShopId())
        // Network work and mapping run on the IO scheduler; observeOn moves both consumers to the
        // main thread, which the view updates below need.
        disposable = HttpUtils.postWithObserver(URL, jsonObject.toString())
            .map(ShopDetailMapper())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<BaseResponse<ShopDetailBean>> { response ->
                    val data = response.data
                    val detail = data.detail
                    shareInfo = detail.share
                    val tvShopLabel = findViewById<TextView>(R.id.tvShopLabel)
                    tvShopLabel.setText(detail.title)
                    val tvHots = findViewById<TextView>(R.id.tvHots)
                    // The count and a fixed suffix are joined, so a count of 120 is shown as
                    // 120人气.
                    tvHots.setText(detail.views.toString() + "人气")
                    val tvViews = findViewById<TextView>(R.id.tvViews)
                    tvViews.setText(detail.collects.toString() + "关注")
                    val llHeader = findViewById<LinearLayout>(R.id.llHeader)
                    llHeader.setBackgroundResource(R.mipmap.ic_shop_background)
                    Glide.with(this)
                        .asBitmap()
                        .load(detail.logo)
                        .into(findViewById<ImageView>(R.id.ivShopLogo))
                    // titles and fragments are filled in the same loop, so index i of each list
                    // belongs to the same category when both are handed to the pager adapter; for
                    // example, two cates give two tabs.
                    val titles = ArrayList<String>()
                    val fragments = ArrayList<Fragment>()
                    for (cate in detail.cates) {
                        titles.add(cate.title)
                        val fragment = ShopHomeItemsFragment()
                        val args = Bundle()
                        // Each fragment gets its category and shop through these argument keys; an
                        // empty cates list leaves the pager with no pages.
                        args.putString("cateId", cate.cate_id)
                        args.putString("shopId", detail.shop_id)
                        fragment.arguments = args
                        fragments.add(fragment)
                    }
                    val viewPager = findViewById<ViewPager>(R.id.viewPager)
                    viewPager.adapter = ShopHomePagerAdapter(supportFragmentManager,
            titles, fragments)
                    val tabLayout = findViewById<SlidingTabLayout>(R.id.tabLayout)
                    // Must follow the adapter assignment, since the tab layout builds its tabs
                    // from the pager's adapter.
                    tabLayout.setViewPager(findViewById(R.id.viewPager))
                }, Consumer<Throwable> { throwable ->
                    Log.e("error", throwable.message ?: "")
                })
        // Listeners are registered right away, before the request answers; of these, only the
        // share button depends on the loaded data.
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
        findViewById<View>(R.id.rlSearchBar).setOnClickListener(this)
        findViewById<View>(R.id.tvYellowPage).setOnClickListener(this)
        findViewById<View>(R.id.ivShare).setOnClickListener(this)
    }

    override fun onDestroy() {
        // Disposing first drops a pending response, so the success consumer does not run against
        // this finished activity.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun getShopId(): String {
        // Falls back to an empty string when the intent has no shopId extra, so callers always get
        // a non-null id.
        return intent.getStringExtra("shopId") ?: ""
    }

    /**
     * Handles the four views registered in onCreate; any other id falls through with no action.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBack -> finish()
            R.id.ivShare -> {
                showShareDialog()
            }
            R.id.rlSearchBar -> {
                val searchIntent = Intent(this, MallShopInsideSearchActivity::class.java)
                searchIntent.putExtra("shopId", getShopId())
                startActivity(searchIntent)
            }
            R.id.tvYellowPage -> {
                val yellowPageIntent = Intent(this, YellowPageActivity::class.java)
                yellowPageIntent.putExtra("shopId", getShopId())
                startActivity(yellowPageIntent)
            }
        }
    }

    private fun showShareDialog() {
        // Nothing is shown if the detail has not loaded or came without a share block.
        shareInfo ?: return
        val shareItem = ShareItem()
        // A missing photo falls back to the launcher icon and a missing title to the app name; the
        // intro, link and mini-program fields are copied as they are, nulls included.
        if (shareInfo?.photo != null) {
            shareItem.logo = shareInfo?.photo
        } else {
            shareItem.setREImageRocs(R.mipmap.ic_launcher)
        }
        if (shareInfo?.title != null) {
            shareItem.title = shareInfo?.title
        } else {
            shareItem.title = getString(R.string.app_name)
        }
        shareItem.description = shareInfo?.intro
        shareItem.url = shareInfo?.link
        shareItem.wx_app_id = shareInfo?.wx_app_id
        shareItem.wx_app_url = shareInfo?.wx_app_url
        shareItem.have_wx_app = shareInfo?.have_wx_app
        val dialog = ShareDialog(this)
        dialog.setItem(shareItem)
        dialog.show()
    }

    // Inflates the shop share poster and fills it from the yellow page share info
    private fun shareContentView(ypShareInfoBean: YpShareInfoBean): (ViewGroup) -> View {
        // Returns a factory rather than a view, so the caller supplies the parent; inflating with
        // attachToRoot false leaves adding the poster to the caller.
        return { parentView: ViewGroup ->
            val share = LayoutInflater.from(this).inflate(R.layout.mall_yp_share_layout,
            parentView, false)
            Utils.LoadStrPicture(this, ypShareInfoBean.banner, share.findViewById<View>
                (R.id.ivGoodsPic) as ImageView
            )
            Utils.LoadStrPicture(this, ypShareInfoBean.qrcode, share.findViewById<View>
                (R.id.ivQrCode) as ImageView
            )
            Utils.LoadCircslPicture(this, ypShareInfoBean.shop_logo,
            share.findViewById(R.id.iv_shop_logo))
            share.findViewById<TextView>(R.id.tv_shop_name).text = ypShareInfoBean.shop_title
            share.findViewById<TextView>(R.id.tv_business_time).text = ypShareInfoBean.shop_yy_time
            val flowLayout = share.findViewById<FlowLayout>(R.id.fl_tag)
            // Tags are added only when the list is non-null and non-empty; each one becomes a chip
            // from getTagView, in list order.
            if (ypShareInfoBean.shop_tags != null && !ypShareInfoBean.shop_tags.isEmpty()) {
                for (tag in ypShareInfoBean.shop_tags) {
                    val tagView = getTagView(tag)
                    flowLayout.addView(tagView)
                }
            }
            // The customer avatar and name are filled only when a login token is present;
            // otherwise those views keep their layout defaults.
            if (!TextUtils.isEmpty(Api.TOKEN)) {
                Utils.LoadCircslPicture(this, ypShareInfoBean.userinfo.face,
                share.findViewById<ImageView>(R.id.ivCustomerPic))
                share.findViewById<TextView>(R.id.tv_customer_name).text = ypShareInfoBean.userinfo.nickname
            }
            share.findViewById<TextView>(R.id.tv_address).text = ypShareInfoBean.shop_addr
            share
        }
    }

    /**
     * Builds one white 10sp chip on a rounded blue background, with bottom and end margins so
     * chips in the FlowLayout are spaced apart.
     */
    private fun getTagView(tagName: String): TextView {
        val tagTextView = TextView(this)
        tagTextView.text = tagName
        tagTextView.setTextColor(Color.WHITE)
        tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.parseColor("#189EF0"))
        // The corner radius, padding and margin all come from dp2px; padding and margin are cut to
        // whole pixels by toInt.
        gradientDrawable.cornerRadius = dp2px(2, this)
        val padding = dp2px(5, this).toInt()
        gradientDrawable.setPadding(padding, padding, padding, padding)
        tagTextView.background = gradientDrawable
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = dp2px(8, this).toInt()
        layoutParams.bottomMargin = margin
        layoutParams.marginEnd = margin
        tagTextView.layoutParams = layoutParams
        return tagTextView
    }

    companion object {
        /**
         * Relative path of the shop detail endpoint that onCreate posts to.
         */
        private const val URL = "mall/shop/detail"
    }
}
