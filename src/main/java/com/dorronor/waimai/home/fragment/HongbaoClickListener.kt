/*
 * Any click goes to the advlink of the first content entry through JHRoute, so the list must hold
 * at least one entry.
 */
package com.dorronor.waimai.home.fragment

import android.view.View
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.HomeHongbaoBean

internal class HongbaoClickListener(private val content: MutableList<HomeHongbaoBean.ContentBean>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        JHRoute.route(content[0].advlink)
    }
}
