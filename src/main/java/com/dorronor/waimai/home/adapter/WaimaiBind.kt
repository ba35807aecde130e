/*
 * Fills one shop row of the home list from a ShopItems model. onItemBind sets the logo, title,
 * score, cart badge, rank badge, delivery-type tag, fee texts and feature flags, and wires the
 * clicks. The activity tags are rebuilt on every bind by createActivityItem inside ll_activity.
 * showActivity and hideActivity then switch the first child of ll_activity between a max-line
 * value of -1 and 1. item.showActivity records which of the two states the row's toggle last
 * chose. createViewHolder inflates item_rv_nearby and passes it through wrapCardView.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.loadImage
import com.dorronor.common.widget.LabelView
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.ShopItems
import com.dorronor.waimai.overlay.PeiTypeBean
import com.dorronor.waimai.widget.MaxLineFlowLayout
import com.liaoinstan.springview.utils.DensityUtil

import java.util.Locale

class WaimaiBind(adapter: HomeListAdapter) : BindHelper(adapter) {


    /**
     * itemData is cast straight to ShopItems, so any other type throws ClassCastException. Rows
     * are recycled, so each visibility is set in both branches and no earlier bind leaves anything
     * behind.
     */
    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        val item = itemData as ShopItems
        val context = holder.itemView.context
        holder.getView<View>(R.id.mLiveStreamTagView).visibility = if ("1" == item.is_live) View.VISIBLE else View.GONE
        holder.getView<ImageView>(R.id.iv_logo).loadImage(item.logo)
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.getView<TextView>(R.id.tv_score).text = item.avg_score
        holder.getView<TextView>(R.id.tv_sell_count).text = item.sales_label
        // The badge count comes from the saved cart for this shop_id and is shown only when above
        // zero. For example, a count of 3 shows "3", and a count of 0 hides the badge.
        val commoCount = SaveCommodityUtils.getShopCartCommCount(item.shop_id)
        holder.getView<TextView>(R.id.tv_shop_car_count).let {
            it.visibility = if (commoCount > 0) View.VISIBLE else View.GONE
            it.text = String.format(Locale.CHINESE, "%d", commoCount)
        }
        // When a rank is present, its badge becomes visible and a tap routes to rank.link.
        // Otherwise the whole ll_bang block is hidden.
        if (item.rank != null) {
            holder.getView<View>(R.id.ll_bang).let {
                it.visibility = View.VISIBLE
                it.setOnClickListener { _ ->
                    JHRoute.route(item.rank.link)
                }
            }
            holder.getView<TextView>(R.id.tv_bang).text = item.rank.label
            holder.getView<ImageView>(R.id.iv_bang).loadImage(item.rank.icon)
        } else {
            holder.getView<View>(R.id.ll_bang).visibility = View.GONE
        }
        // The proofing label is shown only when yyst is exactly "0". Any other value, including
        // null, hides it.
        holder.getView<TextView>(R.id.tv_has_proofing).visibility = if ("0" == item.yyst) View.VISIBLE else View.GONE
        holder.getView<TextView>(R.id.tv_tips).let {
            it.visibility = if (TextUtils.isEmpty(item.tips_label).not()) View.VISIBLE else View.GONE
            it.text = item.tips_label
        }

        val peiType = item.peiType

        // The delivery tag gets a stroked background from buildDrawable with 4dp side padding and
        // 2dp bottom padding. Its text colour is peiType.color, passed through Utils.parseColor.
        holder.getView<TextView>(R.id.tv_delivery).let {
            val drawable = buildDrawable(peiType, context)
            it.background = drawable
            it.setPadding(
                DensityUtil.dip2px(context, 4f), 0,
                DensityUtil.dip2px(context, 4f),
                DensityUtil.dip2px(context, 2f)
            )
            it.setTextColor(Utils.parseColor(peiType.color))
            it.text = peiType.label
        }

        holder.getView<View>(R.id.iv_new_shop).visibility = if ("1" == item.is_new) View.VISIBLE else View.GONE

        holder.getView<LabelView>(R.id.lv_label).let {

            // The tag label needs both a non-new shop and a non-null tag_info. Because of this it
            // is never visible at the same time as iv_new_shop.
            val hasTag = "1" != item.is_new && item.tag_info != null
            it.visibility = if (hasTag) View.VISIBLE else View.GONE
            if (hasTag) {
                it.visibility = View.VISIBLE
                it.setBgColor(Utils.parseColor(item.tag_info.color))
                it.setText(item.tag_info.title)
            }
        }

        // min_amount is parsed to a double first, so the minimum-order text always goes through
        // the shared number format rather than showing the raw string.
        val deliveryPrice = NumberFormatUtils.getInstance().format(Utils.parseDouble(item.min_amount))
        holder.getView<TextView>(R.id.tv_start_delivery).text = String.format("起送%s", deliveryPrice)


        // With reduced delivery, the main text shows the reduced fee and the tag shows the normal
        // fee struck through. For example, reduceEd_freight "2" and freight "5" give "配送￥2起"
        // beside a crossed-out "￥5".
        if ("1" == item.is_reduce_pei) {

            holder.getView<TextView>(R.id.tv_delivery_money).text = String.format("配送￥%s起", item.reduceEd_freight)
            val text = String.format("￥%s", item.freight)
            val spannable = SpannableString(text)
            spannable.setSpan(
                StrikethroughSpan(), 0, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.getView<TextView>(R.id.tv_delivery_price_tag).text = spannable
        } else {
            val price: String
            // A parsed freight of zero or less shows the free-delivery string. The strike tag is
            // cleared to "" so a recycled row does not keep an old crossed-out price.
            if (Utils.parseDouble(item.freight) <= 0) {
                price = context.getString(R.string.免费配送)
            } else {
                price = String.format("配送￥%s", item.freight)
            }
            holder.getView<TextView>(R.id.tv_delivery_money).text = price
            holder.getView<TextView>(R.id.tv_delivery_price_tag).text = ""
        }
        holder.getView<TextView>(R.id.tv_time).text = String.format("%s分钟", item.pei_time)
        holder.getView<TextView>(R.id.tv_distance).text = item.juli_label

        //活动
        var activityList = item.huodong?:arrayListOf()
        // With more than three activities, the expand toggle is shown and the list starts
        // collapsed through hideActivity. With three or fewer, the toggle is hidden and all tags
        // are left as built.
        if (activityList.isNotEmpty() && activityList.size > 3) {
            holder.getView<View>(R.id.rl_activity_count).visibility = View.VISIBLE
            createActivityItem(holder, item, activityList)
            hideActivity(holder)
        } else {
            holder.getView<View>(R.id.rl_activity_count).visibility = View.GONE
            createActivityItem(holder, item, activityList)
        }
        holder.getView<View>(R.id.tv_ziti).visibility = if ("1" == item.is_ziti) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.tv_refund).visibility = if ("1" == item.is_refund) View.VISIBLE else View.GONE
        // rl_features is hidden on every bind whatever the item holds.
        holder.getView<View>(R.id.rl_features).visibility = View.GONE
        // Tapping the row opens ShopActivity, passing shop_id under ShopActivity.SHOP_ID.
        holder.getView<View>(R.id.cl_item).setOnClickListener {
            val intent = Intent(
                context,
                ShopActivity::class.java
            )
            intent.putExtra(ShopActivity.SHOP_ID, item.shop_id)
            context.startActivity(intent)
        }
        // Each tap flips item.showActivity and applies the matching show or hide. The flag is
        // stored on the model, so it belongs to the item and not to the recycled view.
        holder.getView<View>(R.id.rl_activity_count).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (item.showActivity) {
                    item.showActivity = false
                    hideActivity(holder)
                } else {
                    item.showActivity = true
                    showActivity(holder)
                }
            }
        })

    }

    /**
     * The layout is changed only when ll_activity's first child is a MaxLineFlowLayout. It passes
     * -1 where hideActivity passes 1, and it swaps the arrow to the up icon.
     */
    private fun showActivity(holder: BaseViewHolder) {
        val ll_activity = holder.getView<LinearLayout>(R.id.ll_activity)
        if (ll_activity.childCount > 0 && ll_activity.getChildAt(0) is MaxLineFlowLayout) {
            val flowlayout = ll_activity.getChildAt(0) as MaxLineFlowLayout
            flowlayout.setMaxLine(-1)
        }
        holder.getView<ImageView>(R.id.iv_nearby_arrow).setImageResource(R.mipmap.ic_nearby_arrow_up)
    }

    /**
     * Sets max lines to 1 on the same first child and swaps the arrow to the down icon.
     */
    private fun hideActivity(holder: BaseViewHolder) {
        val ll_activity = holder.getView<LinearLayout>(R.id.ll_activity)
        if (ll_activity.childCount > 0 && ll_activity.getChildAt(0) is MaxLineFlowLayout) {
            val flowlayout = ll_activity.getChildAt(0) as MaxLineFlowLayout
            flowlayout.setMaxLine(1)
        }
        holder.getView<ImageView>(R.id.iv_nearby_arrow).setImageResource(R.mipmap.ic_nearby_arrow_down)
    }

    /**
     * The old tags are removed before the null check. A null list therefore leaves ll_activity
     * empty, with no ziti or refund tags either. Margins and paddings here are raw pixel values,
     * not dp.
     */
    private fun createActivityItem(holder: BaseViewHolder, item: ShopItems, huodongList: List<ShopItems.HuodongBean>?) {
        val context = holder.itemView.context
        val ll_activity = holder.getView<LinearLayout>(R.id.ll_activity)
        ll_activity.removeAllViews()
        val activityView = LayoutInflater.from(context).inflate(R.layout.item_nearby_activity2, ll_activity, false) as ViewGroup
        if (huodongList == null) {
            return
        }

        val size = huodongList!!.size
        for (i in 0 until size) {
            val delActivity = huodongList[i]
            val params = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.marginStart = 8
            params.marginEnd = 8
            params.topMargin = 4
            //自定义添加的textview
            val textView1 = TextView(context)
            textView1.text = delActivity.title
            textView1.setPadding(8, 4, 8, 4)
            textView1.textSize = 10f
            textView1.setBackgroundResource(R.drawable.bg_stroke_nearby)
            // The colour is used without a "#" prefix check and is fed to Color.parseColor. A
            // value that does not parse as a colour throws IllegalArgumentException and aborts the
            // bind.
            textView1.setTextColor(Color.parseColor("#" + delActivity.color))
            activityView.addView(textView1, params)
        }
        // The ziti and refund tags are always added after the activity tags. When their flag is
        // not "1" they are added with visibility GONE, so they take no space.
        val zitiTextView = TextView(context)
        val zitiParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        zitiParams.marginStart = 8
        zitiParams.marginEnd = 8
        zitiParams.topMargin = 4
        val refundTextView = TextView(context)
        val refundParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        refundParams.marginStart = 8
        refundParams.marginEnd = 8
        refundParams.topMargin = 4
        if ("1" == item.is_ziti) {
            zitiTextView.visibility = View.VISIBLE
            zitiTextView.setText(R.string.支持自提)
            zitiTextView.setPadding(8, 4, 8, 4)
            zitiTextView.textSize = 10f
            zitiTextView.setBackgroundResource(R.drawable.bg_stroke_nearby_gray)
        } else {
            zitiTextView.visibility = View.GONE
        }
        if ("1" == item.is_refund) {
            refundTextView.visibility = View.VISIBLE
            refundTextView.setText(R.string.极速退款)
            refundTextView.setPadding(8, 4, 8, 4)
            refundTextView.textSize = 10f
            refundTextView.setBackgroundResource(R.drawable.bg_stroke_nearby_gray)
        } else {
            refundTextView.visibility = View.GONE
        }
        activityView.addView(zitiTextView, zitiParams)
        activityView.addView(refundTextView, refundParams)
        // The container is attached only after all children are added. show and hide later look it
        // up as ll_activity's first child.
        ll_activity.addView(activityView)
    }

    /**
     * Builds a 1dp outline in line_color and adds a "#" prefix when the value lacks one.
     * cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left. Only the
     * top-left and bottom-right corners get the 3dp radius; the other two stay square.
     */
    private fun buildDrawable(
        peiType: PeiTypeBean,
        context: Context
    ): Drawable {
        val drawable = GradientDrawable()
        val strokeWidth = dp2px(1, context).toInt()
        val dp3 = dp2px(3, context)
        drawable.setStroke(strokeWidth, Color.parseColor(if (peiType.line_color.startsWith("#")) peiType.line_color else "#${peiType.line_color}"))
        drawable.cornerRadii = floatArrayOf(dp3, dp3, 0f, 0f, dp3, dp3, 0f, 0f)
        return drawable
    }

    /**
     * The row layout is inflated against the parent without being attached. It is then wrapped by
     * wrapCardView before being handed to BaseViewHolder.
     */
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_rv_nearby, parent, false)
        return BaseViewHolder(wrapCardView(itemView))
    }
}
