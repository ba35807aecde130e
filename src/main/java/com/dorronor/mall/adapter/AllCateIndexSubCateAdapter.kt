/*
 * Lists subcategories with an image and a title, and opens CommonActivityListActivity for the
 * tapped one. Clicks always pass the type "all", so goCommonActivityListActivity maps it to the
 * "all" action and includes the title.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.model.MallCateBean
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R

class AllCateIndexSubCateAdapter :
    CommonRecyclerAdapter<MallCateBean.ItemsBean.SubCateBean>(R.layout.mall_allcate_subcateitem) {

    override fun onBindData(
        holder: CommonHolder,
        item: MallCateBean.ItemsBean.SubCateBean
    ) {
        holder.apply {
            Glide.with(itemView.context).asBitmap().load(item.photo).into(itemView.findViewById<ImageView>(R.id.ivPhoto))
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
        }
    }

    override fun onItemClicked(
        itemView: View,
        position: Int,
        item: MallCateBean.ItemsBean.SubCateBean
    ) {
        goCommonActivityListActivity(itemView.context, "all", item.cate_id, item.title)
    }

    fun goCommonActivityListActivity(context: Context, type: String, cateId: String, title: String = "") {
        // Maps the short type to an action name; any unrecognised type falls back to "rushToBuy",
        // the same as "qiang".
        val actionType = when (type) {
            "all" -> {
                "all"
            }
            "cut" -> {
                "bargainList"
            }
            "tuan" -> {
                "groupBuy"
            }
            "qiang" -> {
                "rushToBuy"
            }
            else -> {
                "rushToBuy"
            }
        }

        // Only the "all" action forwards the title; the other actions build the intent from the
        // action and category id alone.
        val intent: Intent = if (actionType == "all") {
            CommonActivityListActivity.buildItent(
                MyApplication.getContext(),
                actionType, cateId, title
            )
        } else {
            CommonActivityListActivity.buildItent(
                MyApplication.getContext(),
                actionType, cateId
            )
        }
        // Started from the caller's context, which for item clicks is the tapped view's context,
        // while the intent itself was built with the application context.
        context.startActivity(intent)
    }
}
