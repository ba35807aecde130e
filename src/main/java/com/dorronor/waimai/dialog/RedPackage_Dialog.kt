/*
 * Inflates the offer layout on create and wires three buttons, each of which dismisses the dialog
 * first. The two action buttons then start WebActivity with the packet URL or ShopActivity with
 * the shop id.
 */
package com.dorronor.waimai.dialog

import com.dorronor.mall.activity.WebActivity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity

/**
 * The home red-packet offer: 领取 opens the packet's page, 去使用 opens the shop it is for.
 */
class RedPackage_Dialog(context: Context?, private val getHongbao: String?, private val shopId: String?) :
    Dialog(context!!, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_red_package_layout)
        findViewById<View>(R.id.tvGet).setOnClickListener {
            dismiss()
            // The URL travels under the "url" extra and is passed along even when null.
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", getHongbao))
        }
        findViewById<View>(R.id.tvUse).apply {
            // Without a shop id there is no shop to open, so the use button is hidden.
            visibility = if (shopId.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                dismiss()
                context.startActivity(Intent(context, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, shopId))
            }
        }
        findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }
}
