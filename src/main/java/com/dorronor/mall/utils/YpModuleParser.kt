/*
 * Builds the view for one module of a shop page: comments, coupons, rush-buy, bargain, group-buy
 * or recommend. Each function inflates that module's layout against the parent without attaching
 * it, so the caller must add the returned view itself. It then sets the title from the bean, wires
 * the "view all" control and fills a RecyclerView through a new adapter holding the bean's items.
 * The object keeps no state, so the functions can be called in any order and any number of times.
 * Only the comment module needs an Activity, for its photo preview, and only the coupon module
 * checks login before navigating.
 */
package com.dorronor.mall.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.ShopCouponsActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.adapter.YpBargainAdapter
import com.dorronor.mall.adapter.YpCommentAdapter
import com.dorronor.mall.adapter.YpCouponsAdapter
import com.dorronor.mall.adapter.YpGroupBuyAdapter
import com.dorronor.mall.adapter.YpRecommendAdapter
import com.dorronor.mall.adapter.YpRushBuyAdapter
import com.dorronor.mall.model.YpBargainBean
import com.dorronor.mall.model.YpCommentBean
import com.dorronor.mall.model.YpCouponBean
import com.dorronor.mall.model.YpGroupBuyBean
import com.dorronor.mall.model.YpRecommendBean
import com.dorronor.mall.model.YpRushBuyBean
import com.dorronor.waimai.R

/**
 * 优品各模块视图的解析
 */
object YpModuleParser {

    // 评价
    fun parseComment(
        activity: Activity,
        parent: ViewGroup,
        data: YpCommentBean
    ): View {
        // Passing parent with attachToRoot false lets the root's layout params resolve against the
        // parent without adding the view to it.
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.mall_ypm_comment,
                parent,
                false
            )
        // A null or empty list hides the module with GONE so it takes no space, but binding still
        // continues so the returned view is complete.
        if (data.items.isNullOrEmpty()) {
            view.visibility = View.GONE
        }
        val tvTitle = view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTitle)
        tvTitle.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            // The target URL is Api.ROUTE_URL followed by the evaluate path and shop id, so a
            // shop_id of 12 ends in "willing/evaluate?shop_id=12".
            parent.context.startActivity(
                WebActivity.buildIntent(
                    parent.context,
                    Api.ROUTE_URL + "willing/evaluate?shop_id=${data.shop_id}"
                )
            )
        }
        // A new preview helper is made on each call and bound to the given activity, which is why
        // this function takes an Activity besides the parent.
        val imageWatcherHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        val rvComment = view.findViewById<RecyclerView>(R.id.rvComment)
        rvComment.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpCommentAdapter()
        // The items list is nullable here, so it is only appended when present; addAll adds to
        // whatever the new adapter already holds.
        data.items?.let { adapter.data.addAll(it) }
        adapter.setPreviewClickListener(object : YpCommentAdapter.OnPreviewClickListener {
            // The adapter reports the tapped photo's index and the list of photo URIs, and show
            // opens the preview at that index within the list.
            override fun onClick(position: Int, photos: List<Uri>) {
                imageWatcherHelper.show(photos, position)
            }
        })
        rvComment.adapter = adapter
        return view
    }

    // 礼券
    fun parseCoupon(
        parent: ViewGroup,
        data: YpCouponBean,
        couponsClick: (() -> Unit)? = null
    ): View {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_ypm_coupon, parent, false)
        val tvTitle = view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTitle)
        tvTitle.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            // TextUtils.isEmpty treats a null or zero-length token as not logged in, so the user
            // is sent to the login screen and the coupon list is not opened.
            if (TextUtils.isEmpty(Api.TOKEN)) {
                it.context.startActivity(Utils.getLoginIntent(it.context))
                return@setOnClickListener
            }
            val intent = Intent(parent.context, ShopCouponsActivity::class.java)
            intent.putExtra("shopId", data.shop_id)
            // This flag is needed to start an activity from a Context that is not an Activity,
            // since parent.context is used here without checking its kind.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            parent.context.startActivity(intent)
        }
        val rvCoupons = view.findViewById<RecyclerView>(com.yimiaoss.waimai.R.id.rvCoupons)
        rvCoupons.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpCouponsAdapter()
        // The optional callback is handed to the adapter unchanged and stays null when the caller
        // passes none.
        adapter.onCouponsClick = couponsClick
        // Unlike the comment module, these items are added without a null check, and an empty list
        // leaves the title showing above an empty list.
        adapter.data.addAll(data.items)
        rvCoupons.adapter = adapter
        return view
    }

    // 抢购
    fun parseRushBuy(
        parent: ViewGroup, data: YpRushBuyBean
    ): View {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_ypm_rush_to_buy, parent, false)
        val tvTitle = view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTitle)
        tvTitle.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {

        }
        val rvRushBuy = view.findViewById<RecyclerView>(R.id.rvRushBuy)
        // A grid with two columns shows the rush-buy items two per row.
        rvRushBuy.layoutManager = GridLayoutManager(parent.context, 2)
        val adapter = YpRushBuyAdapter()
        adapter.data.addAll(data.items)
        rvRushBuy.adapter = adapter
        return view
    }

    // 砍价
    fun parseBargain(
        parent: ViewGroup, data: YpBargainBean
    ): View {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_ypm_bargain, parent, false)
        val tvTitle = view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTitle)
        tvTitle.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {

        }
        val rvBargain = view.findViewById<RecyclerView>(R.id.rvBargain)
        // Bargain items are shown in a plain vertical list.
        rvBargain.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpBargainAdapter()
        adapter.data.addAll(data.items)
        rvBargain.adapter = adapter
        return view
    }

    // 拼团
    fun parseGroupBuy(
        parent: ViewGroup, data: YpGroupBuyBean
    ): View {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_ypm_group_buy, parent, false)
        val tvTitle = view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTitle)
        tvTitle.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {

        }
        val rvGroupBuy = view.findViewById<RecyclerView>(R.id.rvGroupBuy)
        // Group-buy items are also shown in a vertical list.
        rvGroupBuy.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpGroupBuyAdapter()
        adapter.data.addAll(data.items)
        rvGroupBuy.adapter = adapter
        return view
    }

    // 推荐
    fun parseRecommend(
        parent: ViewGroup, data: YpRecommendBean
    ): View {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mall_ypm_recommend, parent, false)
        val tvTitle = view.findViewById<TextView>(com.yimiaoss.waimai.R.id.tvTitle)
        tvTitle.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {

        }
        val rvRecommend = view.findViewById<RecyclerView>(com.yimiaoss.waimai.R.id.rvRecommend)
        // The recommend list scrolls sideways rather than vertically, and the false argument keeps
        // items in normal, not reversed, order.
        rvRecommend.layoutManager =
            LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        val adapter = YpRecommendAdapter()
        adapter.data.addAll(data.items)
        rvRecommend.adapter = adapter
        return view
    }
}
