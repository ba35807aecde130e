/*
 * Shows a list of MineFunctionBean.Functions rows, each with an icon, a title and an intro line. A
 * tapped row acts in priority order. A non-empty phone dials through Utils.platformPhone whether
 * or not the user is logged in. Otherwise a logged-in user either opens DiancanTipActivity for
 * type order_reminder or is routed by link. A user who is not logged in gets the login screen.
 */
package com.dorronor.waimai.mine.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.DiancanTipActivity
import com.dorronor.waimai.model.MineFunctionBean

/**
 * The list is held by reference, and getItemCount reads its size on each call.
 */
class RvNewMineFunctionAdapter(val context: Context, val data: List<MineFunctionBean.Functions>) :
    RecyclerView.Adapter<RvNewMineFunctionAdapter.ViewHolder>() {

    /**
     * Looks up the four row views once per inflated row, so binding does not search the layout
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlItem: RelativeLayout = view.findViewById(R.id.rlItem)
        val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        val tvTitle: TextView = view.findViewById(com.yimiaoss.waimai.R.id.tvTitle)
        val tvSubTitle: TextView = view.findViewById(R.id.tvSubTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.rv_item_mine_function, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The photo field is loaded into the icon as a bitmap.
        Glide.with(context).asBitmap().load(data[position].photo).into(holder.ivIcon)
        holder.tvTitle.text = data[position].title
        holder.tvSubTitle.text = data[position].intro
        holder.rlItem.setOnClickListener {
            val showText = data[position]?.phone
            // A null or empty phone falls through to the login check. A phone such as "123" dials
            // and stops there.
            if (!showText.isNullOrEmpty()) {
                Utils.platformPhone(context, data[position].phone)
                return@setOnClickListener
            }
            if (Auth.hasLogin()) {
                // 开始跳转
                // 如果是点餐提醒
                if(data[position].type =="order_reminder"){
                    val intent = Intent(context,DiancanTipActivity::class.java)
                    context.startActivity(intent)
                }else{
                    // 路由
                    JHRoute.route(data[position].link)
                }
            } else {
                // Only the login screen starts, with no route or activity for the tapped row.
                context.startActivity(Utils.getLoginIntent(context))
            }
        }
    }
}
