/*
 * Fills a store row with an HpListStoreBean: logo, name, score text and stars, comment count,
 * average price, category, business name, distance, the user_face image and the comment text. It
 * also shows an optional tinted tag and one inflated row per product, and routes to advlink on
 * tap. Rows are recycled, so every view, including the product container, is reset on each bind.
 * createViewHolder supplies the row layout that onItemBind fills.
 */
package com.dorronor.waimai.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.loadRoundImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.parseColor
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HpListStoreBean

class StoreBind(adapter: HomeListAdapter) : BindHelper(adapter) {

    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        val data = itemData as HpListStoreBean
        val context = holder.itemView.context

        holder.getView<ImageView>(R.id.iv_image).loadRoundImage(data.store_logo, 4)
        holder.getView<TextView>(R.id.tv_shop_name).text = data.store_name
        holder.getView<TextView>(R.id.tv_score).text = data.avg_score
        // The same avg_score value drives both the score text and the star rating.
        holder.getView<RatingBar>(R.id.rb_star).rating = data.avg_score.toFloat()
        holder.getView<TextView>(R.id.tv_comment).text =
            holder.itemView.context.getString(R.string.comment_format, data.comments)
        // The average amount is formatted with the shared NumberFormatUtils instance before it
        // goes into the format string.
        holder.getView<TextView>(R.id.tv_price).text =
            holder.itemView.context.getString(
                R.string.average_price_format,
                data.avg_amount.moneyFormat(NumberFormatUtils.getInstance())
            )
        holder.getView<TextView>(R.id.tv_category).text = data.cate_name
        holder.getView<TextView>(R.id.tv_address).text = data.business_name
        holder.getView<TextView>(R.id.tv_distance).text = data.juli_label
        // apply returns the ImageView, so the visibility is set before loadImage runs; a null or
        // empty user_face hides the image, but loadImage is still called.
        holder.getView<ImageView>(R.id.iv_header_image)
            .apply {
                visibility = if (data.user_face.isNullOrEmpty()) View.GONE else View.VISIBLE
            }.loadImage(data.user_face)

        // An empty or null comment shows the fixed placeholder string instead.
        holder.getView<TextView>(R.id.tv_desc).text =
            if (data.comment.isNullOrEmpty()) context.getString(R.string.暂无评论) else data.comment

        holder.getView<TextView>(R.id.tv_tag).run {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the same background drawable.
            if ((data.text_color ?: "").isNotEmpty()) {
                background.mutate().setTint(data.text_color.parseColor())
            }
            text = data.text
            // The tag is hidden when its text is null or empty.
            visibility = if ((data.text ?: "").isNotEmpty()) View.VISIBLE else View.GONE
        }

        holder.getView<LinearLayout>(R.id.ll_activity).run {
            // Clearing first stops a recycled row from piling up product views from earlier binds;
            // a null products list leaves the container empty.
            removeAllViews()
            val inflater = LayoutInflater.from(context)
            data.products?.forEach {
                // Inflating with attachToRoot false gives LinearLayout params from this container,
                // and addView attaches the view afterwards.
                val inflate =
                    inflater.inflate(R.layout.item_hp_list_product_layout, this, false)
                inflate.findViewById<TextView>(R.id.tv_tag)
                    .apply {
                        text = it.text
                        // Each product tag is tinted without checking text_color, on its own
                        // mutated background.
                        background.mutate().setTint(it.text_color.parseColor())
                    }
                inflate.findViewById<TextView>(R.id.tv_name).text = it.product_name
                addView(inflate)
            }
        }

        holder.itemView.setOnClickListener {
            JHRoute.route(data.advlink)
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_hp_store_layout, parent, false)
        )
    }
}
