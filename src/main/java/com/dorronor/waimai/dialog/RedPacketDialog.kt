/*
 * Builds the packet list on create. The header gets the offer title, and one row per packet is
 * inflated and appended to llList. Amounts go through moneyFormat, and the expiry goes through
 * Utils.convertDate. A null item list leaves the list empty.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.model.HongbaoData
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R

/**
 * The red packets recommended to the user: amount, threshold, title and expiry of each.
 */
class RedPacketDialog(context: Context, private val hongBao: HongbaoData.HongBao) : Dialog(context, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_red_packet_layout)
        findViewById<TextView>(R.id.tvTitle).text = hongBao.title
        val list = findViewById<LinearLayout>(R.id.llList)
        hongBao.items?.forEach {
            // Inflating with the list as parent but without attaching keeps the row's layout
            // params; addView then attaches it below the previous row.
            val row = LayoutInflater.from(context).inflate(R.layout.item_vip_red_packet_layout, list, false)
            row.findViewById<TextView>(R.id.tv_price).text = it.amount.moneyFormat()
            // The threshold line fills the price_limit string with the formatted minimum amount.
            row.findViewById<TextView>(R.id.tv_price_limit).text = context.getString(R.string.price_limit, it.min_amount.moneyFormat())
            row.findViewById<TextView>(R.id.tv_title).text = it.title
            // The 有效期至 string is handed to Utils.convertDate together with the packet's ltime.
            row.findViewById<TextView>(R.id.tv_time_limit).text = Utils.convertDate(it.ltime, context.getString(R.string.有效期至))
            // The row layout carries a claim button, which is hidden because this dialog only
            // lists the packets.
            row.findViewById<View>(R.id.tv_get).visibility = View.GONE
            list.addView(row)
        }
        findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }
}
