/*
 * Binds shop comment rows with avatar, nickname, date, rating, product, reply and a strip of photo
 * thumbnails, and opens a web page for the comment's shop when a row is tapped. Each thumbnail
 * forwards its taps to the listener registered with setPreviewClickListener, passing its index and
 * all of the comment's photos as Uris, so a host screen can show a preview starting at that photo.
 */
package com.dorronor.mall.adapter

import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.model.YpCommentBean
import com.dorronor.mall.widget.CircleImage
import com.dorronor.waimai.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class YpCommentAdapter : CommonRecyclerAdapter<YpCommentBean.ItemsBean>(R.layout.mall_rv_item_comment) {
    override fun onBindData(holder: CommonHolder, item: YpCommentBean.ItemsBean) {
        Glide.with(holder.itemView.context)
            .asBitmap()
            .load(item.face)
            .into(holder.itemView.findViewById<CircleImage>(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = item.nickname
        val simpleDateFormat = SimpleDateFormat(holder.itemView.context.getString(R.string.评论日期F), Locale.CHINESE)
        // dateline is in seconds; multiplying the Int by 1000L makes the product a Long, so large
        // second counts become milliseconds without Int overflow.
        val format: String =
            simpleDateFormat.format(Date(item.dateline.toInt() * 1000L))
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = format
        holder.itemView.findViewById<RatingBar>(R.id.rbRating).rating =
            item.score.toFloat()
        holder.itemView.findViewById<TextView>(R.id.tvProductName).text = "【${item.title}】"
        holder.itemView.findViewById<TextView>(R.id.tvProductType).text = item.stock_name
        holder.itemView.findViewById<TextView>(R.id.tvComments).text = item.content
        holder.itemView.findViewById<TextView>(R.id.tvBusinessReply).text = item.reply
        holder.itemView.findViewById<TextView>(R.id.tvStart).text = item.zan

        // Rows are recycled, so thumbnails added for a previous item are cleared before this
        // item's photos are added.
        holder.itemView.findViewById<LinearLayout>(R.id.llPreview).removeAllViews()
        for ((index: Int, url: String) in item.photos.withIndex()) {
            // Each thumbnail is a 70dp square converted to pixels for the current display density,
            // with a 10dp end margin between thumbnails.
            val params = LinearLayout.LayoutParams(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 70F,
                    holder.itemView.context.resources.displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 70F,
                    holder.itemView.context.resources.displayMetrics
                ).toInt()
            )
            val imageView = ImageView(holder.itemView.context)
            params.marginEnd = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10F,
                holder.itemView.context.resources.displayMetrics
            ).toInt()
            imageView.layoutParams = params
            Glide.with(holder.itemView.context)
                .asBitmap()
                .load(url)
                .into(imageView)
            imageView.setOnClickListener {
                // The listener is read at click time, so one set after binding still takes effect;
                // with none set, the tap does nothing.
                if (mListener != null) {
                    mListener!!.onClick(index, item.photos.map { Uri.parse(it) })
                }
            }
            holder.itemView.findViewById<LinearLayout>(R.id.llPreview).addView(imageView)
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: YpCommentBean.ItemsBean) {
        itemView.context.startActivity(
            WebActivity.buildIntent(
                itemView.context,
                Api.ROUTE_URL + "willing/evaluate?shop_id=" + item.shop_id
            )
        )
    }

    /**
     * Implemented by the host to receive the tapped thumbnail's index and the full photo list of
     * that comment.
     */
    interface OnPreviewClickListener {
        fun onClick(position: Int, photos: List<Uri>)
    }


    private var mListener: OnPreviewClickListener? = null

    fun setPreviewClickListener(listener: OnPreviewClickListener) {
        mListener = listener
    }
}
