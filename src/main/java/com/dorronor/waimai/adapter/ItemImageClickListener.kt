/*
 * Opens the stream's link in WebActivity from whichever view was clicked.
 */
package com.dorronor.waimai.adapter

import com.dorronor.mall.activity.WebActivity
import android.content.Intent
import android.view.View
import com.dorronor.waimai.model.LiveListDataBean.DataBean.LiveItemBean

/**
 * Opens the live room of a stream, a web page.
 */
class ItemImageClickListener(private val item: LiveItemBean) : View.OnClickListener {
    override fun onClick(v: View) {
        // Uses the clicked view's context, so the listener holds no activity of its own. A null
        // link is passed on as the url extra as it is.
        v.context.startActivity(Intent(v.context, WebActivity::class.java).putExtra("url", item.link))
    }
}

/** A replay opens in its live room too. */
typealias ReplayImageClickListener = ItemImageClickListener
