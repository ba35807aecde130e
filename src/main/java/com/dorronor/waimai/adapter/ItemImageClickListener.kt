package com.dorronor.waimai.adapter

import android.content.Intent
import android.view.View
import com.dorronor.waimai.model.LiveListDataBean.DataBean.LiveItemBean

/**
 * Opens the live room of a stream, a web page; the web screen is named by string so that the
 * live lists build before it does.
 */
class ItemImageClickListener(private val item: LiveItemBean) : View.OnClickListener {
    override fun onClick(v: View) {
        v.context.startActivity(Intent().setClassName(v.context, "com.dorronor.mall.activity.WebActivity").putExtra("url", item.link))
    }
}

/** A replay opens in its live room too. */
typealias ReplayImageClickListener = ItemImageClickListener
