/*
 * Builds one home-page module view for each server-described bean, choosing the layout, adapter
 * and layout manager from style strings such as defaultX, adminClass, from or lifefrom. Each parse
 * function inflates a fresh view, fills it, attaches click listeners and returns it for the caller
 * to add to its page; nothing is kept between calls. Taps end in one of three ways: a
 * JHRoute.route call on a link, an activity start, or a notice dialog. The shop, goods, news, life
 * and tab modules do only part of their work when called and leave the rest to a global layout
 * listener that runs once the view has been laid out. The top-level extension toView and the
 * listener classes near the end serve these builders, and each listener holds the bean it needs
 * when tapped.
 */
package com.dorronor.mall.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.CommunityListAdapter
import com.dorronor.common.adapter.HomeDiscountGoodsAdapter
import com.dorronor.common.adapter.HomeRecommendShopAdapter
import com.dorronor.common.adapter.HouseListAdapter
import com.dorronor.common.adapter.JobListAdapter
import com.dorronor.common.adapter.SecondHandListAdapter
import com.dorronor.common.adapter.TopicListAdapter
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.parseColor
import com.dorronor.common.utils.toLongValue
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.widget.UPMarqueeView
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.adapter.HpBargainCardAdapter
import com.dorronor.mall.adapter.HpBargainLargeAdapter
import com.dorronor.mall.adapter.HpBargainListAdapter
import com.dorronor.mall.adapter.HpCouponAreaAdapter
import com.dorronor.mall.adapter.HpGroupBuyCardAdapter
import com.dorronor.mall.adapter.HpGroupBuyLargeAdapter
import com.dorronor.mall.adapter.HpGroupBuyListAdapter
import com.dorronor.mall.adapter.HpRecommendCardAdapter
import com.dorronor.mall.adapter.HpRecommendLargeAdapter
import com.dorronor.mall.adapter.HpRecommendListAdapter
import com.dorronor.mall.adapter.HpRecommendProductAdapter
import com.dorronor.mall.adapter.HpRushBuyCardAdapter
import com.dorronor.mall.adapter.HpRushBuyLargeAdapter
import com.dorronor.mall.adapter.HpRushBuyListAdapter
import com.dorronor.mall.adapter.MallCateVpAdapter
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.widget.CountdownView
import com.dorronor.mall.widget.dp2px
import com.dorronor.mall.widget.RvItemDecoration
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.HorizontalCenterSnapHelper
import com.dorronor.waimai.adapter.SameCityTuijianAdapter
import com.dorronor.waimai.home.adapter.HomeNewShopAdapter
import com.dorronor.waimai.home.adapter.HomePageAdapter
import com.dorronor.waimai.home.adapter.HomeStoreProductAdapter
import com.dorronor.waimai.home.adapter.HomeStoreReservationAdapter
import com.dorronor.waimai.home.adapter.HomeStoreVouchersAdapter
import com.dorronor.waimai.home.adapter.HpTabAdapter
import com.dorronor.waimai.home.fragment.HomeListFragment
import com.dorronor.waimai.model.CombineActivityInfoBean
import com.dorronor.waimai.model.FilterBean
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeNewShopInfoBean
import com.dorronor.waimai.model.HomeSameCityInfoRecommend
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.HpTabConfigBean
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.model.StoreProductModel
import com.dorronor.waimai.utils.GlideImageLoader
import com.dorronor.waimai.widget.RecommendWrapRecyclerView
import com.liaoinstan.springview.utils.DensityUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import kotlin.DeprecationLevel
import kotlin.math.ceil

import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Keeps no per-call state: every parse function works only from its arguments, so calling one
 * again gives a new, independent view.
 */
object HpModuleParser {
    val TAG: String = HpModuleParser::class.java.canonicalName

    /**
     * 首页热搜关键词
     */
    fun parseHotSearchKey(parent: ViewGroup, data: HpKeywordBean): View {
        // Inflating with the parent and attachToRoot false gives the root layout params of the
        // parent's type without adding it; the caller must add the returned view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_hotsearch_key, parent, false)
        val contain = view.findViewById<LinearLayout>(R.id.ll_hot_search)
        // Clears any children the layout already holds, so the row holds exactly one TextView for
        // each keyword.
        contain.removeAllViews()
        // The count is taken once so the loop can tell which keyword is last.
        val len = data.content.size
        data.content.forEachIndexed { index, it ->
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Each chip starts with 8dp on both sides, so two neighbouring chips end up 16dp
                // apart.
                marginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    parent.context.resources.displayMetrics
                ).toInt()
                marginEnd = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    parent.context.resources.displayMetrics
                ).toInt()
            }

            // The outer chips lose their outer margin so the row lines up with its edges. With
            // three keywords: chip 0 gets start 0 and end 8dp, chip 1 gets 8dp on both sides, chip
            // 2 gets start 8dp and end 0. A single keyword has no margin at all.
            if (index == 0) {
                lp.marginStart = 0
            }
            if (index == len - 1) {
                lp.marginEnd = 0
            }
            val keyWord = it.keyword
            val tv = TextView(parent.context)
            tv.text = keyWord
            // data.color is held without a leading '#', which is added here; Color.parseColor
            // throws IllegalArgumentException when the result is not a valid colour.
            tv.setTextColor(Color.parseColor("#" + data.color))
            tv.layoutParams = lp
            tv.setBackgroundResource(R.drawable.hottext_background_shape)
            tv.setPadding(
                DensityUtil.dip2px(parent.context, 10f),
                DensityUtil.dip2px(parent.context, 2f),
                DensityUtil.dip2px(parent.context, 10f),
                DensityUtil.dip2px(parent.context, 2f)
            )
            // The listener captures this chip's own keyword, so each chip searches for its own
            // text.
            tv.setOnClickListener(HotSearchKeyClickListener(keyWord, parent, len, data, contain))
            contain.addView(tv)
        }
        // The module background changes only when the bean names a colour; otherwise the layout's
        // own background stays. The other modules follow the same rule.
        if (!TextUtils.isEmpty(data.background_color)) {
            view.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return view
    }

    /**
     * 首页分类模块
     */
    fun parseCategory(parent: ViewGroup, data: HpCategoryBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_category, parent, false)
        // The height is set in code because it depends on the style and the item count. Base is
        // dp_104 (one row). "four" with more than 4 items, or "five" with more than 5, gets two
        // rows minus 16dp. Any other style gets a fixed 244dp. "four" with up to 4 items, or
        // "five" with up to 5, keeps the one-row base.
        val layoutParams = view.layoutParams
        var h = parent.context.resources.getDimensionPixelSize(R.dimen.dp_104)
        if (data.defaultX == "four" && data.content.size > 4) {
            h = h * 2 - DensityUtil.dip2px(parent.context, 16f)
        } else if (data.defaultX == "five" && data.content.size > 5) {
            h = h * 2 - DensityUtil.dip2px(parent.context, 16f)
        } else if (data.defaultX != "four" && data.defaultX != "five") {
            h = DensityUtil.dip2px(parent.context, 244f)
        }
        layoutParams.height = h
        view.layoutParams = layoutParams
        val cateContainVp = view.findViewById<ViewPager>(R.id.vpCategory)
        val dotsContain = view.findViewById<LinearLayout>(R.id.llDots)
        // Only onPageSelected does any work: dot i stands for page i, so the selected page's dot
        // takes the darker colour and every other dot the lighter one.
        cateContainVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                for (i in 0 until dotsContain.childCount) {
                    if (i == position) {
                        dotsContain.getChildAt(i).setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        dotsContain.getChildAt(i).setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // A style outside "five", "four" and "six" keeps the height chosen above but gets no
        // adapter and no dots, so the pager stays empty.
        when (data.defaultX) {
            "five" -> {
                // One page holds two rows of five, so ten items. For example, 12 categories give
                // ceil(1.2) = 2 pages and 2 dots, and 10 give exactly 1.
                val len = ceil((data.content.size.toFloat() / 10)).toInt()
                for (i in 0 until len) {
                    val tv = View(parent.context)
                    // The first dot starts out dark to match page 0, before any page change has
                    // happened.
                    if (i == 0) {
                        tv.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                    val lp = LinearLayout.LayoutParams(
                        DensityUtil.dip2px(parent.context, 12f),
                        DensityUtil.dip2px(parent.context, 1f)
                    )
                    lp.marginStart = DensityUtil.dip2px(parent.context, 8f)
                    dotsContain.addView(tv, lp)
                }
                // The 5 given here is the number of items per row; the "six" case passes the same
                // value.
                val cateVpAdapter = MallCateVpAdapter(parent.context, 5, data.defaultX)
                cateVpAdapter.setData(data)
                cateVpAdapter.setOnCateClickListener(CategoryItemClickListener)
                cateContainVp.adapter = cateVpAdapter
            }
            "four" -> {
                // One page holds two rows of four, so eight items. For example, 9 categories give
                // ceil(9/8) = 2 dots.
                val len = ceil((data.content.size.toFloat() / 8)).toInt()
                for (i in 0 until len) {
                    val tv = View(parent.context)
                    if (i == 0) {
                        tv.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                    val lp = LinearLayout.LayoutParams(
                        DensityUtil.dip2px(parent.context, 12f),
                        DensityUtil.dip2px(parent.context, 1f)
                    )
                    lp.marginStart = DensityUtil.dip2px(parent.context, 8f)
                    dotsContain.addView(tv, lp)
                }
                val cateVpAdapter2 = MallCateVpAdapter(parent.context, 4, data.defaultX)
                cateVpAdapter2.setData(data)
                cateVpAdapter2.setOnCateClickListener(CategoryItemClickListener3)
                cateContainVp.adapter = cateVpAdapter2
            }
            "six" -> {  // 与五坑样式布局,除了轮播点,其余一致
                dotsContain.visibility = View.GONE
                val cateVpAdapter2 = MallCateVpAdapter(parent.context, 5, data.defaultX)
                cateVpAdapter2.setData(data)
                cateVpAdapter2.setOnCateClickListener(CategoryItemClickListener4)
                cateContainVp.adapter = cateVpAdapter2
            }
        }
        // A single page needs no indicator, so the dot row shows only when there are at least two
        // pages.
        if (dotsContain.childCount <= 1) {
            dotsContain.visibility = View.GONE
        } else {
            dotsContain.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(data.background_color)) {
            view.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return view
    }

    /**
     * 首页banner
     */
    fun parseBanner(parent: ViewGroup, data: HpBannerBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_looper_banner, parent, false)
        val banner = view.findViewById<Banner>(R.id.lyBanner)
        val dm = parent.context.resources.displayMetrics
        val lp = banner.layoutParams
        // The usable width is the screen width less 12dp on each side, and the height then follows
        // the aspect ratio in adminClass. At 1080px wide and density 3: 1080 - 72 = 1008, so p54
        // gives 806, p169 gives 567, p41 252, p31 336 and p72 288. An unknown adminClass keeps the
        // layout's own height.
        val contentWidth = dm.widthPixels - 12.dp2px(parent.context).toInt() * 2

        when (data.adminClass) {
            "p54" -> {// 5:4
                lp.height = (contentWidth / 1.25).toInt()
            }
            "p11" -> {
                lp.height = contentWidth
            }
            "p169" -> {// 16:9
                lp.height = (contentWidth / (16f / 9f)).toInt()
            }
            "p41" -> {// 4:1
                lp.height = (contentWidth / 4.toDouble()).toInt()
            }
            "p31" -> {// 3:1
                lp.height = (contentWidth / 3.toDouble()).toInt()
            }
            "p72" -> {// 7:2
                lp.height = (contentWidth / (3.5)).toInt()
            }
        }
        banner.layoutParams = lp
        // The image URLs keep the order of data.content, so banner page i matches content[i],
        // which the item listener relies on.
        val urls = ArrayList<Any>()
        data.content.forEach {
            urls.add(it.banner)
        }
        banner.run {
            isAutoPlay(true)
            setDelayTime(1500)
            setImages(urls)
            setImageLoader(GlideImageLoader(true))
            // A "hide" banner is given only a whole-view click listener and start() is never
            // called for it. Every other value gets a per-page listener and is started, with a
            // 1500 ms delay between pages.
            if ("hide" == data.banner_lunbo) {
                setOnClickListener(BannerClickListener(data))
            } else {
                setOnBannerListener(BannerItemClickListener(data))
                start()
            }
        }
        if (!TextUtils.isEmpty(data.background_color)) {
            view.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return view
    }

    /**
     * 首页抢购
     */
    fun parseRushBuy(parent: ViewGroup, data: HpRushBuyBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_rush_to_buy, parent, false)
        val ivTitle = view.findViewById<ImageView>(R.id.ivTitle)
        // The title picture loads and opens the full rush-buy list only for style "show"; any
        // other style hides it.
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener(RushBuyTitleClickListener(parent))
        } else {
            ivTitle.visibility = View.GONE
        }
        // With no items the module is hidden and returned before the list is built, so no adapter
        // is created.
        if (data.items == null || data.items.isEmpty()) {
            view.visibility = View.GONE
            return view
        }
        val rv = view.findViewById<RecyclerView>(R.id.rvRushBuy)
        // "small" and "big" are single-column lists and "middle" is a two-column grid. Any other
        // value leaves the RecyclerView without a layout manager or adapter.
        when (data.defaultX) {
            "small" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                // The adapter receives newX.color at construction, before the items are added to
                // its data list.
                val adapter = HpRushBuyListAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "big" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRushBuyLargeAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                // Only the rush-buy grid adds this spacing decoration; the group-buy, bargain and
                // recommend grids do not.
                rv.addItemDecoration(RvItemDecoration(parent.context, 8, true))
                val adapter = HpRushBuyCardAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return view
    }

    /**
     * 首页团购
     */
    fun parseGroupBuy(parent: ViewGroup, data: HpGroupBuyBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_group_buy, parent, false)
        val ivTitle = view.findViewById<ImageView>(R.id.ivTitle)
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener(GroupBuyTitleClickListener(parent))
        } else {
            ivTitle.visibility = View.GONE
        }
        // Unlike the rush-buy module, this one only switches visibility and then goes on to build
        // the list either way.
        view.visibility = if (data.items == null || data.items.isEmpty()) View.GONE else View.VISIBLE
        val rv = view.findViewById<RecyclerView>(R.id.rvGroupBuy)
        when (data.defaultX) {
            "small" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpGroupBuyListAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "big" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                // Only the large style is given the module's button config, besides the colour.
                val adapter = HpGroupBuyLargeAdapter(data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                val adapter = HpGroupBuyCardAdapter(data.newX.color)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return view
    }

    /**
     * 首页砍价
     */
    fun parseBargain(parent: ViewGroup, data: HpBargainBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_bargain, parent, false)
        val ivTitle = view.findViewById<ImageView>(R.id.ivTitle)
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener(BargainTitleClickListener(parent))
        } else {
            ivTitle.visibility = View.GONE
        }
        // The visibility is decided before the list is built, with the same rule as the group-buy
        // module.
        view.visibility = if (data.items == null || data.items.isEmpty()) View.GONE else View.VISIBLE
        val rv = view.findViewById<RecyclerView>(R.id.rvBargain)
        when (data.defaultX) {
            "small" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                // All three bargain styles are given the same three values (newX.style,
                // newX.color, button) and differ only in adapter and layout manager.
                val adapter = HpBargainListAdapter(data.newX.style, data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "big" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpBargainLargeAdapter(data.newX.style, data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                val adapter = HpBargainCardAdapter(data.newX.style, data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return view
    }

    /**
     * 首页精品推荐
     */
    fun parseRecommend(parent: ViewGroup, data: HpRecommendBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_recommend, parent, false)
        val ivTitle = view.findViewById<ImageView>(R.id.ivTitle)
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap()
                .load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener(RecommendTitleClickListener(parent))
        } else {
            ivTitle.visibility = View.GONE
        }
        // Hides the module when there are no items but still builds the list, with the same three
        // styles as the bargain module.
        view.visibility = if (data.items == null || data.items.isEmpty()) View.GONE else View.VISIBLE
        val rv = view.findViewById<RecyclerView>(com.yimiaoss.waimai.R.id.rvRecommend)
        when (data.defaultX) {
            "small" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRecommendListAdapter(data.newX.style, data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "big" -> {
                rv.layoutManager = LinearLayoutManager(parent.context)
                val adapter = HpRecommendLargeAdapter(data.newX.style, data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
            "middle" -> {
                rv.layoutManager = GridLayoutManager(parent.context, 2)
                val adapter = HpRecommendCardAdapter(data.newX.style, data.newX.color, data.button)
                adapter.data.addAll(data.items)
                rv.adapter = adapter
            }
        }
        return view
    }

    /**
     * 首页店铺列表
     */
    fun parseShop(
        parent: ViewGroup,
        data: HpShopBean,
        statusBarHeight: Int,
        actionBarHeight: Int,
        waimaiData: HomeShopItems?,
        mallData: ShopListBean?
    ): View {
        val screenHeight = parent.context.resources.displayMetrics.heightPixels
        // "all" selects the mall shop layout; every other value selects the takeaway layout.
        val view = if (data.from == "all")// 商城
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_shop, parent, false)
        else  //外卖
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_waimai_shop, parent, false)
        val refresh = view.findViewById<SmartRefreshLayout>(com.yimiaoss.waimai.R.id.srlMain)
        // The inner refresh layout is kept but its refresh is switched off here; this builder
        // changes nothing else on it.
        refresh.setEnableRefresh(false)
        val rvShops = view.findViewById<RecyclerView>(R.id.rvShops)
        val rv_three_menu = view.findViewById<RecyclerView>(R.id.rv_three_menu)
        val llProductClass = view.findViewById<View>(com.yimiaoss.waimai.R.id.llShopCategory)
        val clProductClass = view.findViewById<View>(R.id.cl_titleTag)
        val isShowThreeMenu: Boolean
        // The quick-filter menu shows only when quick_filter exists and its open flag is "1". The
        // chosen flag is also handed to the layout listener.
        if (data.quick_filter != null) {
            if (data.quick_filter.open == "1") {
                isShowThreeMenu = true
                rv_three_menu.visibility = View.VISIBLE
            } else {
                isShowThreeMenu = false
                rv_three_menu.visibility = View.GONE
            }
        } else {
            isShowThreeMenu = false
            rv_three_menu.visibility = View.GONE
        }
        // Called on every build of a shop module, before the layout listener that works with the
        // filter lists is registered.
        FilterBean.init()
        val llShopCategory = view.findViewById<View>(com.yimiaoss.waimai.R.id.llShopCategory)
        // The shop list and category bar are set up in ShopLayoutListener, which runs once the
        // view has been laid out. Everything it needs is passed in, including whichever of
        // waimaiData and mallData the caller supplied.
        view.viewTreeObserver.addOnGlobalLayoutListener(
            ShopLayoutListener(view,
                parent,
                data,
                llShopCategory,
                mallData,
                rvShops,
                isShowThreeMenu,
                rv_three_menu,
                refresh,
                waimaiData,
                clProductClass,
                llProductClass)
        )
        return view
    }

    /**
     * 首页商品
     */
    fun parseGoods(
        parent: ViewGroup,
        data: HpGoodsBean,
        statusBarHeight: Int,
        actionBarHeight: Int,
        goodsBean: GoodsBean?
    ): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_goods, parent, false)
        // The cast holds only when the parent hands out LinearLayout.LayoutParams, so this module
        // has to be placed in a LinearLayout.
        val lp = view.layoutParams as LinearLayout.LayoutParams
        val dm = parent.context.resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        // The module fills the screen width and the screen height less the action bar. For
        // example, 1920px tall with a 168px bar gives a height of 1752.
        lp.width = screenWidth
        lp.height = screenHeight - actionBarHeight
        view.requestLayout()
        data.newX.style
        val refresh = view.findViewById<SmartRefreshLayout>(com.yimiaoss.waimai.R.id.srlMain)
        refresh.setEnableRefresh(false)
        val rvShopGoods = view.findViewById<RecyclerView>(R.id.rvShopGoods)
        val llGoodsCategory = view.findViewById<View>(R.id.llGoodsCategory)
        // Filling the goods list and the category bar is left to GoodsGlobalLayoutListener, which
        // gets the views, the bean and the optional goodsBean.
        view.viewTreeObserver.addOnGlobalLayoutListener(
            GoodsGlobalLayoutListener(view,
                parent, llGoodsCategory, goodsBean, data, rvShopGoods, refresh)
        )
        return view
    }

    /**
     * 首页优惠模块
     */
    fun parseActivity(parent: ViewGroup, data: HpActivityBean): View {
        // Each style reads a fixed number of content entries by index, so content must hold at
        // least: stB 2, stC 3, stD 4, stE 4, stF 6, stG 1, stH 6, stI 4. stA hands the whole list
        // to an adapter.
        val view: View = when (data.defaultX) {
            "stA" -> {  // 1模式
                val v1 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_1, parent, false)

                val ivTitle = v1.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    // Each style attaches its own title listener class; the title shows only when
                    // title.banner is non-empty.
                    ivTitle.setOnClickListener(ActivityClickListener1(data))
                } else {
                    ivTitle.visibility = View.GONE
                }

                val rv = v1.findViewById<RecyclerView>(R.id.rv_coupons)
                // The coupons scroll sideways in a single row.
                rv.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)

                val couponAreaAdapter = HpCouponAreaAdapter()
                couponAreaAdapter.data.addAll(data.content)
                rv.adapter = couponAreaAdapter
                v1
            }
            "stB" -> {  // 2模式
                val v2 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_2, parent, false)

                val ivTitle = v2.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener2(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivLeft = v2.findViewById<ImageView>(R.id.iv_left)
                // In every tile style the image index and the click class index match (here
                // content[0] with the left click, content[1] with the right). Keep them paired
                // when tiles move.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeft)
                ivLeft.setOnClickListener(ActivityStyleBLeftClick(data))
                val ivRight = v2.findViewById<ImageView>(R.id.iv_right)
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivRight)
                ivRight.setOnClickListener(ActivityStyleBRightClick(data))
                v2
            }
            "stC" -> {  // 3模式
                val v3 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_4, parent, false)

                val ivTitle = v3.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener5(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivLeft = v3.findViewById<ImageView>(R.id.iv_left)
                // The left tile takes entry 0, the top tile entry 1 and the bottom tile entry 2,
                // the same indices the three click classes read.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeft)
                ivLeft.setOnClickListener(ActivityStyleCLeftClick(data))

                val ivTop = v3.findViewById<ImageView>(R.id.iv_top)
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivTop)
                ivTop.setOnClickListener(ActivityStyleCTopClick(data))

                val ivBottom = v3.findViewById<ImageView>(R.id.iv_bottom)
                Utils.LoadRoundPicture(parent.context, data.content[2].banner, ivBottom)
                ivBottom.setOnClickListener(ActivityStyleCBottomClick(data))
                v3
            }
            "stD" -> {  // 4模式
                val v4 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_5, parent, false)

                val ivTitle = v4.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener9(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val leftTop = v4.findViewById<ImageView>(R.id.iv_left_top)
                // The four-tile grid reads entries 0 to 3 in the order left top, right top, left
                // bottom, right bottom.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, leftTop)
                leftTop.setOnClickListener(ActivityStyleDLeftTopClick(data))

                val rightTop = v4.findViewById<ImageView>(R.id.iv_right_top)
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, rightTop)
                rightTop.setOnClickListener(ActivityStyleDRightTopClick(data))

                val leftBottom = v4.findViewById<ImageView>(R.id.iv_left_bottom)
                Utils.LoadRoundPicture(parent.context, data.content[2].banner, leftBottom)
                leftBottom.setOnClickListener(ActivityStyleDLeftBottomClick(data))

                val rightBottom = v4.findViewById<ImageView>(R.id.iv_right_bottom)
                Utils.LoadRoundPicture(parent.context, data.content[3].banner, rightBottom)
                rightBottom.setOnClickListener(ActivityStyleDRightBottomClick(data))
                v4
            }
            "stE" -> {  // 5模式
                val v5 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_6, parent, false)

                val ivTitle = v5.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener14(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val bigThumb = v5.findViewById<ImageView>(R.id.iv_big_thumb)
                // From this style on, tiles load through Glide directly rather than
                // Utils.LoadRoundPicture, with the big picture first and the small right one last.
                Glide.with(parent.context).asBitmap().load(data.content[0].banner).into(bigThumb)
                bigThumb.setOnClickListener(ActivityStyleEBigThumbClick(data))

                val bigLeft = v5.findViewById<ImageView>(R.id.iv_big_left)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(bigLeft)
                bigLeft.setOnClickListener(ActivityStyleEBigLeftClick(data))

                val smallLeft = v5.findViewById<ImageView>(R.id.iv_small_left)
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner).into(smallLeft)
                smallLeft.setOnClickListener(ActivityStyleESmallLeftClick(data))

                val smallRight = v5.findViewById<ImageView>(R.id.iv_small_right)
                Glide.with(parent.context).asBitmap().load((data.content[3])?.banner).into(smallRight)
                smallRight.setOnClickListener(ActivityStyleESmallRightClick(data))
                v5
            }
            "stF" -> {  // 6模式
                val v6 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_7, parent, false)

                val ivTitle = v6.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener19(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val leftTop = v6.findViewById<ImageView>(R.id.iv_left)
                // Six tiles: the two large ones take entries 0 and 1, the left pair 2 and 3, and
                // the right pair 4 and 5.
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner).into(leftTop)
                leftTop.setOnClickListener(ActivityStyleFLeftClick(data))

                val rightTop = v6.findViewById<ImageView>(R.id.iv_right)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(rightTop)
                rightTop.setOnClickListener(ActivityStyleFRightClick(data))

                val leftOne = v6.findViewById<ImageView>(R.id.iv_left_one)
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner).into(leftOne)
                leftOne.setOnClickListener(ActivityStyleFLeftOneClick(data))

                val leftTwo = v6.findViewById<ImageView>(R.id.iv_left_two)
                Glide.with(parent.context).asBitmap()
                    .load((data.content[3])?.banner).into(leftTwo)
                leftTwo.setOnClickListener(ActivityStyleFLeftTwoClick(data))

                val rightOne = v6.findViewById<ImageView>(R.id.iv_right_one)
                Glide.with(parent.context).asBitmap().load((data.content[4])?.banner).into(rightOne)
                rightOne.setOnClickListener(ActivityStyleFRightOneClick(data))

                val rightTwo = v6.findViewById<ImageView>(R.id.iv_right_two)
                Glide.with(parent.context).asBitmap()
                    .load((data.content[5])?.banner).into(rightTwo)
                rightTwo.setOnClickListener(ActivityStyleFRightTwoClick(data))
                v6
            }
            "stG" -> {  // 7模式
                val v7 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_coupon_area_3, parent, false)

                val ivTitle = v7.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener26(data))
                } else {
                    ivTitle.visibility = View.GONE
                }

                val bigThumb = v7.findViewById<ImageView>(R.id.iv_big_thumb)
                // The single-picture style needs only content[0].
                Glide.with(parent.context).asBitmap().load(data.content[0].banner).into(bigThumb)
                bigThumb.setOnClickListener(ActivityStyleGBigThumbClick(data))
                v7
            }
            "stH" -> {  // 8模式
                val v8 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_act_style_8, parent, false)

                val ivTitle = v8.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener28(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val topLeft = v8.findViewById<ImageView>(R.id.iv_top_left)
                // The top row takes entries 0 to 2 from left to right and the bottom row entries 3
                // to 5.
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner).into(topLeft)
                topLeft.setOnClickListener(ActivityStyleHTopLeftClick(data))

                val topMiddle = v8.findViewById<ImageView>(R.id.iv_top_middle)
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(topMiddle)
                topMiddle.setOnClickListener(ActivityStyleHTopMiddleClick(data))

                val topRight = v8.findViewById<ImageView>(R.id.iv_top_right)
                Glide.with(parent.context).asBitmap().load((data.content[2])?.banner).into(topRight)
                topRight.setOnClickListener(ActivityStyleHTopRightClick(data))

                val bottomLeft = v8.findViewById<ImageView>(R.id.iv_bottom_left)
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner).into(bottomLeft)
                bottomLeft.setOnClickListener(ActivityStyleHBottomLeftClick(data))

                val bottomMiddle = v8.findViewById<ImageView>(R.id.iv_bottom_middle)
                Glide.with(parent.context).asBitmap().load((data.content[4])?.banner).into(bottomMiddle)
                bottomMiddle.setOnClickListener(ActivityStyleHBottomMiddleClick(data))

                val bottomRight = v8.findViewById<ImageView>(R.id.iv_bottom_right)
                Glide.with(parent.context).asBitmap().load((data.content[5])?.banner).into(bottomRight)
                bottomRight.setOnClickListener(ActivityStyleHBottomRightClick(data))
                v8
            }
            "stI" -> {  // 9模式
                val v9 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mall_hpm_act_style_9, parent, false)
                // Only this style sets its background here, from background_color with a '#'
                // added. When background_color is non-empty, the shared step after the when sets
                // the background again with Utils.parseColor.
                v9.setBackgroundColor(("#" + data.background_color).parseColor())

                val ivTitle = v9.findViewById<ImageView>(R.id.iv_title)
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener(ActivityClickListener35(data))
                } else {
                    ivTitle.visibility = View.GONE
                }
                val topLeft = v9.findViewById<ImageView>(R.id.iv_top_left)
                // The four corners take entries 0 to 3 in the order top left, top right, bottom
                // left, bottom right.
                Glide.with(parent.context).asBitmap().load((data.content[0])?.banner).into(topLeft)
                topLeft.setOnClickListener(ActivityStyleITopLeftClick(data))

                val topRight = v9.findViewById<ImageView>(R.id.iv_top_right)
                Glide.with(parent.context).asBitmap().load((data.content[1])?.banner).into(topRight)
                topRight.setOnClickListener(ActivityStyleITopRightClick(data))

                val bottomLeft = v9.findViewById<ImageView>(R.id.iv_bottom_left)
                Glide.with(parent.context).asBitmap().load((data.content[2])?.banner).into(bottomLeft)
                bottomLeft.setOnClickListener(ActivityStyleIBottomLeftClick(data))

                val bottomRight = v9.findViewById<ImageView>(R.id.iv_bottom_right)
                Glide.with(parent.context).asBitmap()
                    .load((data.content[3])?.banner).into(bottomRight)
                bottomRight.setOnClickListener(ActivityStyleIBottomRightClick(data))
                v9
            }
            else -> {
                // An unknown style gives a blank View, so the page shows no content for this
                // module.
                View(parent.context)
            }
        }
        // Applies to every style, including the blank one from the else branch.
        if (!TextUtils.isEmpty(data.background_color)) {
            view.setBackgroundColor(Utils.parseColor(data.background_color))
        }
        return view
    }

    /**
     * Shows the notice text when data.open is "1" and hides the whole view otherwise; a tap goes
     * through bindStateAndJump.
     */
    fun parserGonggao(parent: ViewGroup, data: HomeGonggaoBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_gonggao_layout, parent, false)

        val tv_gonggao = view.findViewById<TextView>(R.id.tv_gonggao)
        // Any value other than "1", including null, hides the notice.
        if (!data.open.equals("1")) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            tv_gonggao.text = data.gonggao?.title
        }

        // The listener is attached even when the notice is hidden; it reads the link and title at
        // tap time.
        tv_gonggao.setOnClickListener {
            bindStateAndJump(it.context, data.gonggao?.resid, data.defaultX, data.gonggao?.advlink, data.gonggao?.title)
        }
        return view
    }

    /*推荐商品*/
    fun parseRecommendProduct(parent: ViewGroup, data: HpRecommendProduct): View {
        // Built in code, with no layout file: a full-width vertical list whose height follows its
        // content.
        val view = RecyclerView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.layoutManager = LinearLayoutManager(parent.context)
        val adapter = HpRecommendProductAdapter(parent.context, data.defaultX)
        adapter.addData(data.items)
        view.adapter = adapter
        return view
    }

    /**
     * Horizontal list of discount goods under an optional title picture; item taps go to
     * DiscountGoodsClickListener.
     */
    fun parseDisCountGoods(parent: ViewGroup, data: MyDisCountGoodsBean): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.waimai_discountgoods_view, parent, false)
        val rvDisCountGoods = view.findViewById<RecyclerView>(R.id.rvDisCountGoods)
        val ivTitle = view.findViewById<ImageView>(R.id.iv_title)
        if (!TextUtils.isEmpty(data.title.banner)) {
            Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
            ivTitle.setOnClickListener(DiscountTitleClickListener(data))
        } else {
            ivTitle.visibility = View.GONE
        }

        // The goods scroll sideways in one row.
        rvDisCountGoods.layoutManager =
            LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)

        val homeDiscounAdapter = HomeDiscountGoodsAdapter(parent.context)
        homeDiscounAdapter.addData(data.items)
        homeDiscounAdapter.onItemClickListener =
            DiscountGoodsClickListener(parent)

        rvDisCountGoods.adapter = homeDiscounAdapter
        return view
    }

    /**
     * "two" builds a sideways carousel with dots that pages one shop at a time; any other style
     * builds a vertical nearby-shop list.
     */
    fun parseRecommendShop(parent: ViewGroup, data: HpRecommendShop): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.waimai_shop_tuijian_view, parent, false)
        val rvWaimaiShop = view.findViewById<RecyclerView>(R.id.rvWaimaiShop)
        val llDots = view.findViewById<LinearLayout>(R.id.llDots)
        if ("two" == data.defaultX) {
            // One dot is made for each shop, and only when there are at least two, so a single
            // shop shows no dots. The first dot starts out dark.
            if (data.items != null && data.items.size > 1) {
                val shops = data.items
                val hintSize = shops.size
                for (i in 0 until hintSize) {
                    val tv = View(parent.context)
                    if (i == 0) {
                        tv.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        tv.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                    val lp =
                        LinearLayout.LayoutParams(
                            DensityUtil.dip2px(parent.context, 12f),
                            DensityUtil.dip2px(parent.context, 1f)
                        )
                    lp.marginStart = DensityUtil.dip2px(parent.context, 8f)
                    llDots.addView(tv, lp)
                }
            }

            rvWaimaiShop.layoutManager =
                LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = HomeRecommendShopAdapter(parent.context)
            adapter.addData(data.items)
            adapter.onItemClickListener =
                RecommendShopItemClickListener<Any>(parent)
            rvWaimaiShop.adapter = adapter

            // Handler() with no arguments uses the calling thread's Looper, so this must run on a
            // thread that has one. BannerTask first runs 4000 ms after the build and is given the
            // list, the handler and the dots.
            val handler = Handler()
            val runnable = BannerTask(rvWaimaiShop, handler, llDots)
            handler.postDelayed(runnable, 4000)

            // PagerSnapHelper makes every fling stop with one shop centred, so the carousel moves
            // one shop at a time.
            val helper: PagerSnapHelper = PagerSnapHelper()
            helper.attachToRecyclerView(rvWaimaiShop)

        } else {
            // The nearby list uses RvNearbyAdapter, which also gets data.youhui; the items go in
            // through addItemDataList, not addData.
            rvWaimaiShop.layoutManager =
                LinearLayoutManager(parent.context, LinearLayoutManager.VERTICAL, false)
            val adapter = RvNearbyAdapter(parent.context, data.youhui)
            adapter.addItemDataList(data.items)
            rvWaimaiShop.adapter = adapter
        }
        return view
    }

    /*同城推荐*/
    @Deprecated(message = "同城信息5.2弃用", level = DeprecationLevel.ERROR)
    fun parserSameCityTuijian(parent: ViewGroup, sameCityTuijianBean: HomeSameCityInfoRecommend): View {
        // Marked deprecated at level ERROR, so Kotlin code that calls it does not compile. The
        // header holds the title picture and the list below it.
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.samecity_tuijian_layout, parent, false)
        val headView = inflater.inflate(R.layout.samecity_tuijian_head_layout, parent, false)
        val rv_samecity_tuijian = view.findViewById<RecommendWrapRecyclerView>(R.id.rv_samecity_tuijian)
        val iv_headImg = headView.findViewById<ImageView>(R.id.tuijian_head_img)
        // With no title at all the head picture keeps the visibility the layout gives it; with a
        // title it shows only for "show" with a non-empty photo.
        sameCityTuijianBean.title?.let {
            if (it.style.equals("show") && !TextUtils.isEmpty(it.photo)) {
                iv_headImg.visibility = View.VISIBLE
                Glide.with(parent.context).load(it.photo).into(iv_headImg)
            } else {
                iv_headImg.visibility = View.GONE
            }
        }
        // The head listener is attached whether or not the picture shows.
        iv_headImg.setOnClickListener(SameCityHeadClickListener(sameCityTuijianBean))

        rv_samecity_tuijian.layoutManager = LinearLayoutManager(parent.context)
        val samecityTuijianAdapter = SameCityTuijianAdapter(parent.context)
        rv_samecity_tuijian.adapter = samecityTuijianAdapter
        // The head view goes into the wrapping RecyclerView as a header, after the adapter has
        // been set and before the bean is handed to the adapter.
        rv_samecity_tuijian.addHeaderView(headView)
        samecityTuijianAdapter.setSameCityInfoRecommendBean(sameCityTuijianBean)

        return view
    }

    /**
     * 首页news组件
     */
    fun parseNewsComponent(
        parent: ViewGroup,
        data: NewsComponent,
        actionBarHeight: Int,
        statusBarHeight: Int
    ): View {
        // The news module builds its navigation bar and list in NewsComponentLayoutListener once
        // laid out; only pull-to-refresh is switched off at build time.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_news, parent, false)

        // 上下拉
        val refresh = view.findViewById<SmartRefreshLayout>(com.yimiaoss.waimai.R.id.srlMain)
        refresh.setEnableRefresh(false)
        // 分类导航
        val navBar = view.findViewById<MagicIndicator>(R.id.mi_indicator)
        // 主体列表
        val rv = view.findViewById<RecyclerView>(com.yimiaoss.waimai.R.id.rvList)
        // viewTreeObserver is reached with ?. here, so the listener is added only when an observer
        // is returned.
        view.viewTreeObserver?.addOnGlobalLayoutListener(
            NewsComponentLayoutListener(view,
                parent, navBar, rv, refresh, data)
        )
        return view
    }

    /**
     * 首页生活组件
     */
    fun parseLifeComponent(
        parent: ViewGroup,
        data: LifeComponent,
        nestedScrollView: SuperNestedScrollView
    ): View {
        // Unlike the shop, goods and news modules, this one does not switch off refresh here; the
        // refresh layout and the outer nested scroll view both go to the layout listener.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_hpm_life, parent, false)
        // 上下拉
        val refresh = view.findViewById<SmartRefreshLayout>(com.yimiaoss.waimai.R.id.srlMain)
        // 分类导航
        val navBar = view.findViewById<MagicIndicator>(R.id.mi_indicator)
        view.viewTreeObserver?.addOnGlobalLayoutListener(
            LifeComponentGlobalLayoutListener(view,
                nestedScrollView, refresh, parent, data)
        )
        return view
    }

    /**
     * 首页生活推荐组件
     */
    fun parseLifeRecommend(parent: ViewGroup, data: HpLifeRecommendBean): View {
        val context = parent.context
        // Both stay null when lifefrom matches none of the cases below, leaving the list with no
        // adapter and no layout manager.
        var adapter: BaseRvAdapter<LifeInfoBean>? = null
        var layoutManager: RecyclerView.LayoutManager? = null
        val lifeRecommendLayout = LayoutInflater.from(parent.context).inflate(R.layout.item_life_recommend_layout, parent, false)
        val riMarketTitleInfo = data.title
        // The ad picture and its listener are set only when the bean has a title.
        riMarketTitleInfo?.let {
            val riMarketIvActive = lifeRecommendLayout.findViewById<ImageView>(R.id.iv_ad)
            Utils.LoadStrPicture(context, it.photo, riMarketIvActive)
            riMarketIvActive.setOnClickListener(LifeRecommendTitleClickListener(it))
        }
        // The meaning of defaultX "1" differs by source: community "1" is a single column and
        // anything else a two-column grid; second "1" is a two-column grid and anything else a
        // single column.
        when (data.lifefrom) {
            "life" -> {
                adapter = TopicListAdapter(context, data.defaultX, "")
                layoutManager = LinearLayoutManager(context)
            }
            "community" -> {
                adapter = CommunityListAdapter(context, data.defaultX)
                layoutManager = if ("1" == data.defaultX) {
                    LinearLayoutManager(context)
                } else {
                    GridLayoutManager(context, 2)
                }
            }
            "second" -> {
                adapter = SecondHandListAdapter(context, data.defaultX)
                layoutManager = if ("1" == data.defaultX) {
                    GridLayoutManager(context, 2)
                } else {
                    LinearLayoutManager(context)
                }
            }
            "house" -> {
                adapter = HouseListAdapter(context, data.defaultX)
                // For house posts, "1" lists them vertically and any other value lays them out in
                // one sideways row.
                val orientation =
                    if ("1" == data.defaultX) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL
                layoutManager = LinearLayoutManager(context, orientation, false)
            }
            "job" -> {
                adapter = JobListAdapter(context, data.defaultX)
                layoutManager = LinearLayoutManager(context)
            }
        }
        // The safe call skips adding items when no adapter was chosen.
        adapter?.addData(data.items)
        val recyclerView =
            lifeRecommendLayout.findViewById<RecyclerView>(R.id.rv_list)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        return lifeRecommendLayout
    }

    /**
     * 首页咨询推荐组件
     */
    fun parseNewsRecommend(parent: ViewGroup, newsRecommend: HpNewsRecommend): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_news_recommend_layout, parent, false)
        val iv_arrow = view.findViewById<View>(com.yimiaoss.waimai.R.id.iv_arrow)
        // The arrow opens the module's own link, while taps on ticker items go to
        // NewsRecommendItemClickListener.
        iv_arrow.setOnClickListener(NewsRecommendArrowClickListener(parent, newsRecommend))

        val context = parent.context
        val iv_image = view.findViewById<ImageView>(R.id.iv_image)
        Utils.LoadStrPicture(context, newsRecommend.title.photo, iv_image)

        val up_mview = view.findViewById<UPMarqueeView>(R.id.up_mview)
        // The ticker receives its items before setViews is called.
        up_mview.setData(newsRecommend.items)
        up_mview.setViews()
        up_mview.setOnItemClickListener(NewsRecommendItemClickListener)
        return view
    }

    /*新店铺优惠*/
    fun parseNewShopPreferential(parent: ViewGroup, shopData: HomeNewShopInfoBean): View {
        // A titled sideways list of new shops; both the "more" link and the item taps use
        // listeners holding the whole bean.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.hp_new_shop_preferential_layout, parent, false)

        val tv_more = view.findViewById<View>(R.id.tv_more)
        tv_more.setOnClickListener(NewShopPreferentialClickListener(shopData))

        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        tv_title.text = shopData.title

        view.findViewById<RecyclerView>(R.id.rv_list).apply {
            // Inside apply, context is the RecyclerView's own context.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = HomeNewShopAdapter(context).apply {
                addData(shopData.content)
                onItemClickListener = NewShopPreferentialItemListener(shopData)
            }
        }
        return view
    }


    /**
     * 合并首页运营活动模块
     */
    fun parseCombineActivity(parent: ViewGroup, combineData: CombineActivityInfoBean): View {
        // Four tiles and five 8dp gaps share the width left after 12dp on each side. At 1080px and
        // density 3: (1080 - 72 - 120) / 4 = 222px per tile.
        val space = 8.dp2px(parent.context).toInt()
        val maxWidth = (
                (parent.context.resources.displayMetrics.widthPixels.toFloat()
                        - 12.dp2px(parent.context) * 2 - space * 5) / 4
            ).toInt()
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.hp_combine_layout, parent, false)
        // A smart cast that lets the block below use view as a ViewGroup; the inflated root must
        // be one.
        view as ViewGroup
        // The left half is filled only when one is present; the label lets the tile lambdas name
        // the ActivityInfoBean receiver for its from and advlink.
        combineData.one?.run left@{
            view.findViewById<TextView>(R.id.tv_left_title).text = this.title
            val llLeft = view.findViewById<ViewGroup>(R.id.ll_left)
            this.content?.forEachIndexed { index, it ->
                val itemView = it.toView(llLeft, this@left.from, this@left.advlink)
                llLeft.addView(itemView)
                // The cast needs ll_left to be a LinearLayout. The fixed width keeps tiles the
                // same size whatever their text.
                itemView.layoutParams = (itemView.layoutParams as LinearLayout.LayoutParams).apply {
                    width = maxWidth
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Only the second tile gets a start margin, which separates the pair; tile 0
                    // keeps none.
                    if (index == 1) {
                        marginStart = space
                    }
                }
            }

            val countdownView = view.findViewById<CountdownView>(R.id.cv_left)
            val currentTime = System.currentTimeMillis()
            // ltime is in seconds and is turned into milliseconds to compare with the clock. An
            // ltime 60 seconds ahead gives an endTime 60000 ms after now, so it is not past.
            val endTime = toLongValue(this.ltime) * 1000
            val isPast = endTime < currentTime
            // The countdown shows only for "miaosha" activities that have not ended; any other
            // from value hides it.
            countdownView.visibility = if ("miaosha" == this.from && !isPast) View.VISIBLE else View.GONE
            // The deadline is set whenever the end is still ahead, even when the countdown is
            // hidden because from is not "miaosha".
            if (!isPast) countdownView.setDeadline(endTime)
        }

        // The right half repeats the left half's steps with its own views, tiles and countdown.
        combineData.two?.run right@{
            val llRight = view.findViewById<ViewGroup>(R.id.ll_right)
            view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tv_right_title).text = this.title
            this.content?.forEachIndexed { index, it ->
                val itemView = it.toView(llRight, this@right.from, this@right.advlink)
                llRight.addView(itemView)
                itemView.layoutParams = (itemView.layoutParams as LinearLayout.LayoutParams).apply {
                    width = maxWidth
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    if (index == 1) {
                        marginStart = space
                    }
                }
            }

            val countdownView = view.findViewById<CountdownView>(R.id.cv_right)
            val currentTime = System.currentTimeMillis()
            val endTime = toLongValue(this.ltime) * 1000
            val isPast = endTime < currentTime
            countdownView.visibility = if ("miaosha" == this.from && !isPast) View.VISIBLE else View.GONE
            if (!isPast) countdownView.setDeadline(endTime)
        }

        return view
    }

    /**
     * 首页导航组件
     */
    fun parseTab(parent: ViewGroup, tabConfigBean: HpTabConfigBean, fragmentManager: FragmentManager): View {
        // Builds a sideways tab bar over a ViewPager with one fragment per open tab.
        val tabView = LayoutInflater.from(parent.context).inflate(R.layout.item_hp_tab_component, parent, false)
        // Only tabs whose open flag is "1" are kept. With no config at all the list is null: the
        // bar gets null data and the pager is left without an adapter.
        val list = tabConfigBean.config?.filter {
            "1" == it.open
        }
        val rvTab: RecyclerView = tabView.findViewById(R.id.rv_tab)
        rvTab.layoutManager = LinearLayoutManager(rvTab.context, RecyclerView.HORIZONTAL, false)
        // The snap helper is given the same RecyclerView it serves.
        val navigatorAdapter = HpTabAdapter(rvTab.context).apply {
            addData(list)
            snapHelper = HorizontalCenterSnapHelper(rvTab)
        }
        rvTab.adapter = navigatorAdapter
        // 主体列表
        val viewPager: ViewPager = tabView.findViewById(R.id.vp_container)
        if (list != null) {
            // Fragment i is made from tab i's type, product_type, defaultX and button, so tab
            // positions and pager pages stay in the same order.
            val fragments = list.map {
                HomeListFragment.newInstance(it.type, it.product_type, it.defaultX, it.button)
            }
            viewPager.adapter = HomePageAdapter(fragmentManager, fragments)
            // A tap on a tab goes to TabItemClickListener, which is given the pager.
            navigatorAdapter.setOnItemClickListener(TabItemClickListener<Any>(viewPager))
            // 设置页面切换监听器
            viewPager.addOnPageChangeListener(
                TabPageChangeListener(list, fragmentManager, navigatorAdapter)
            )
            // The attach listener gets the pager, the fragments, the tabs, the fragment manager
            // and the tab adapter.
            viewPager.addOnAttachStateChangeListener(
                TabAttachStateListener(viewPager, fragments, list, fragmentManager, navigatorAdapter)
            )
        }
        // TabLayoutListener receives only the root view, and unregisters itself after its first
        // layout pass.
        tabView.viewTreeObserver?.addOnGlobalLayoutListener(
            TabLayoutListener(tabView)
        )
        return tabView
    }

    /*店铺限时商品*/
    fun parseStoreProduct(parent: ViewGroup, data: StoreProductModel): View {
        // A titled sideways list of store items, with the adapter chosen by data.from: "quan" for
        // vouchers, "yuyue" for reservations, anything else for products.
        val storeProductTitleLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.hp_store_product_layout, parent, false)

        val tv_more = storeProductTitleLayout.findViewById<View>(R.id.tv_more)
        tv_more.setOnClickListener(StoreProductClickListener(data))

        val tv_title = storeProductTitleLayout.findViewById<TextView>(R.id.tv_title)
        tv_title.text = data.title

        val countdownView = storeProductTitleLayout.findViewById<CountdownView>(R.id.cv_left)
        val currentTime = System.currentTimeMillis()
        // ltime is in seconds and becomes milliseconds; the countdown shows only for "miaosha"
        // items that have not ended.
        val endTime = toLongValue(data.ltime) * 1000
        val isExpired = endTime < currentTime
        countdownView.visibility = if ("miaosha" == data.from && !isExpired) View.VISIBLE else View.GONE
        if (!isExpired) countdownView.setDeadline(endTime)

        val rv_list = storeProductTitleLayout.findViewById<RecyclerView>(R.id.rv_list)
        rv_list.layoutManager = LinearLayoutManager(rv_list.context, RecyclerView.HORIZONTAL, false)

        // Each branch pairs its adapter with its own item listener class, so the two must change
        // together.
        if (data.from == "quan") {
            // 店铺优惠券
            rv_list.adapter = HomeStoreVouchersAdapter(rv_list.context).apply {
                addData(data.content)
                onItemClickListener = StoreProductItemListener1<Any>(data)
            }
        } else if (data.from == "yuyue") {
            // 店铺预约
            rv_list.adapter = HomeStoreReservationAdapter(rv_list.context).apply {
                addData(data.content)
                onItemClickListener = StoreProductItemListener2<Any>(data)
            }
        } else {
            // 店铺商品
            rv_list.adapter = HomeStoreProductAdapter(rv_list.context, data.from).apply {
                addData(data.content)
                onItemClickListener = StoreProductItemListener3<Any>(data)
            }
        }
        return storeProductTitleLayout
    }
}

/**
 * Inflates one combine-activity tile into the given parent without attaching it. "quan" gives a
 * voucher tile and every other from value gives a product tile. A tap on either kind routes to
 * link, which may be null.
 */
fun CombineActivityInfoBean.ActivityInfoBean.ContentBean.toView(parent: ViewGroup, from: String, link: String? = null): View {
    return if (from == "quan") {
        LayoutInflater.from(parent.context).inflate(R.layout.hp_item_vouchers_layout, parent, false).apply {
            findViewById<ImageView>(R.id.iv_header_image).loadImage(store_logo)
            findViewById<TextView>(R.id.tv_title).text = product_name
            // The voucher line is the string resource formatted with old_price; the price below it
            // goes through moneyFormat.
            findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.代金券format, old_price)
            findViewById<TextView>(R.id.tv_price).text = price.moneyFormat(NumberFormatUtils.getInstance())
            // A fresh id from View.generateViewId keeps each tile's id unique in the hierarchy,
            // since the same layout is inflated more than once.
            id = View.generateViewId()
            setOnClickListener {
                JHRoute.route(link)
            }
        }
    } else {
        LayoutInflater.from(parent.context).inflate(R.layout.hp_item_product_layout, parent, false).apply {
            id = View.generateViewId()
            findViewById<ImageView>(R.id.iv_image).loadImage(photo)
            findViewById<TextView>(R.id.tv_title).text = product_name
            findViewById<TextView>(R.id.tv_price).text = price.moneyFormat(NumberFormatUtils.getInstance())
            findViewById<TextView>(R.id.tv_old_price).apply {
                // The strikethrough span covers the whole formatted old price, from 0 to its
                // length.
                val ssb = SpannableString(old_price.moneyFormat(NumberFormatUtils.getInstance()))
                ssb.setSpan(StrikethroughSpan(), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = ssb
            }
            findViewById<ImageView>(R.id.iv_tag).apply {
                // The tag picture shows only for "huodong" with a tag_photo, but it is loaded
                // whenever tag_photo is non-empty, whatever the style.
                visibility = if (from == "huodong" && !tag_photo.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (!tag_photo.isNullOrEmpty()) {
                    loadImage(tag_photo)
                }
            }
            findViewById<TextView>(R.id.tv_tag).apply {
                // The text tag shows for "tuan" only with tuan_text, and for "miaosha" only with
                // discount_rate; every other style hides it.
                visibility = if (from == "tuan" && !tuan_text.isNullOrEmpty()) {
                    View.VISIBLE
                } else if (from == "miaosha") {
                    if (discount_rate.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                } else {
                    View.GONE
                }
                // The text is tuan_text for "tuan" and discount_rate for every other style, even
                // when the tag stays hidden.
                text = if (from == "tuan") {
                    tuan_text
                } else {
                    discount_rate
                }
            }
            setOnClickListener {
                JHRoute.route(link)
            }
        }
    }
}

/**
 * Opens the link of one tile of an activity module; the tiles of a style are numbered in the order
 * the module lists them.
 */
internal open class ActivityTileClick(private val data: HpActivityBean, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Reads the entry when tapped, so it routes whatever content holds at that index then;
        // index must be within content.
        JHRoute.route(data.content[index].advlink)
    }
}

/**
 * Each subclass only fixes the index; the number must match the content entry the builder loads
 * into the same tile.
 */
internal class ActivityStyleBLeftClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleBRightClick(data: HpActivityBean) : ActivityTileClick(data, 1)

internal class ActivityStyleCLeftClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleCTopClick(data: HpActivityBean) : ActivityTileClick(data, 1)
internal class ActivityStyleCBottomClick(data: HpActivityBean) : ActivityTileClick(data, 2)

internal class ActivityStyleDLeftTopClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleDRightTopClick(data: HpActivityBean) : ActivityTileClick(data, 1)
internal class ActivityStyleDLeftBottomClick(data: HpActivityBean) : ActivityTileClick(data, 2)
internal class ActivityStyleDRightBottomClick(data: HpActivityBean) : ActivityTileClick(data, 3)

internal class ActivityStyleEBigThumbClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleEBigLeftClick(data: HpActivityBean) : ActivityTileClick(data, 1)
internal class ActivityStyleESmallLeftClick(data: HpActivityBean) : ActivityTileClick(data, 2)
internal class ActivityStyleESmallRightClick(data: HpActivityBean) : ActivityTileClick(data, 3)

internal class ActivityStyleFLeftClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleFRightClick(data: HpActivityBean) : ActivityTileClick(data, 1)
internal class ActivityStyleFLeftOneClick(data: HpActivityBean) : ActivityTileClick(data, 2)
internal class ActivityStyleFLeftTwoClick(data: HpActivityBean) : ActivityTileClick(data, 3)
internal class ActivityStyleFRightOneClick(data: HpActivityBean) : ActivityTileClick(data, 4)
internal class ActivityStyleFRightTwoClick(data: HpActivityBean) : ActivityTileClick(data, 5)

internal class ActivityStyleGBigThumbClick(data: HpActivityBean) : ActivityTileClick(data, 0)

internal class ActivityStyleHTopLeftClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleHTopMiddleClick(data: HpActivityBean) : ActivityTileClick(data, 1)
internal class ActivityStyleHTopRightClick(data: HpActivityBean) : ActivityTileClick(data, 2)
internal class ActivityStyleHBottomLeftClick(data: HpActivityBean) : ActivityTileClick(data, 3)
internal class ActivityStyleHBottomMiddleClick(data: HpActivityBean) : ActivityTileClick(data, 4)
internal class ActivityStyleHBottomRightClick(data: HpActivityBean) : ActivityTileClick(data, 5)

internal class ActivityStyleITopLeftClick(data: HpActivityBean) : ActivityTileClick(data, 0)
internal class ActivityStyleITopRightClick(data: HpActivityBean) : ActivityTileClick(data, 1)
internal class ActivityStyleIBottomLeftClick(data: HpActivityBean) : ActivityTileClick(data, 2)
internal class ActivityStyleIBottomRightClick(data: HpActivityBean) : ActivityTileClick(data, 3)

/**
 * A tap on a goods module's title picture opens the full list of that kind of goods.
 */
internal open class ModuleTitleClick(private val parent: ViewGroup, private val type: String, private val title: Int = 0) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val context = parent.context
        // Uses the parent's context to start the list activity with type and a null third
        // argument. A title of 0 means no resource, so an empty title is passed; otherwise the
        // resource string is looked up.
        context.startActivity(CommonActivityListActivity.buildItent(context, type, null, if (title == 0) "" else context.getString(title)))
    }
}

/**
 * The rush-buy, group-buy and bargain titles pass no title resource, so their list screens get an
 * empty title.
 */
internal class RushBuyTitleClickListener(parent: ViewGroup) : ModuleTitleClick(parent, "rushToBuy")

internal class GroupBuyTitleClickListener(parent: ViewGroup) : ModuleTitleClick(parent, "groupBuy")

internal class BargainTitleClickListener(parent: ViewGroup) : ModuleTitleClick(parent, "bargainList")

/**
 * The only title listener that passes a title resource; it also asks for type "all".
 */
internal class RecommendTitleClickListener(parent: ViewGroup) : ModuleTitleClick(parent, "all", R.string.mall_精品推荐)

/**
 * A banner that does not turn its pages is one picture: a tap opens the first page's link.
 */
internal class BannerClickListener(private val data: HpBannerBean) : View.OnClickListener {
    override fun onClick(view: View) {
        // Nothing happens when content is null or empty.
        data.content?.firstOrNull()?.let { JHRoute.route(it.advlink) }
    }
}

/**
 * A tap on a hot search word searches the mall for it.
 */
internal class HotSearchKeyClickListener(
    private val keyWord: String?,
    private val parent: ViewGroup,
    count: Int,
    data: HpKeywordBean,
    container: LinearLayout
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The keyword is passed to the search screen as it is, even when null.
        parent.context.startActivity(MallSearchActivity.buildIntent(parent.context, keyWord))
    }
}

/**
 * A tap on the notice opens its link; a notice without a link shows its whole text.
 */
fun bindStateAndJump(context: Context, resid: String?, defaultX: String?, advlink: String?, title: String?) {
    // A non-empty link always wins; with neither a link nor a title the tap does nothing.
    if (!advlink.isNullOrEmpty()) {
        JHRoute.route(advlink)
    } else if (!title.isNullOrEmpty()) {
        // The positive button has no listener, so the dialog only closes when it is pressed.
        AlertDialog.Builder(context).setTitle(R.string.mall_公告).setMessage(title).setPositiveButton(R.string.mall_确定, null).show()
    }
}

/**
 * A tap on the life-posts module's title picture opens its link.
 */
internal class LifeRecommendTitleClickListener(private val title: HpLifeRecommendBean.TitleBean) : View.OnClickListener {
    override fun onClick(view: View) {
        // title.link is passed to JHRoute as it is.
        JHRoute.route(title.link)
    }
}

/**
 * A tap on the news ticker's arrow opens the news module's own link.
 */
internal class NewsRecommendArrowClickListener(parent: ViewGroup, private val data: HpNewsRecommend) : View.OnClickListener {
    override fun onClick(view: View) {
        // Passes null to JHRoute when the module has no title.
        JHRoute.route(data.title?.link)
    }
}

/**
 * A tap on the same-city head picture opens its link.
 */
internal class SameCityHeadClickListener(private val data: HomeSameCityInfoRecommend) : View.OnClickListener {
    override fun onClick(view: View) {
        // Routes title.advlink, or null when the bean has no title.
        JHRoute.route(data.title?.advlink)
    }
}
