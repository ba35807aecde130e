/*
 * When a banner is clicked, its position selects an entry in the bean's content list, and that
 * entry's advlink is routed.
 */
package com.dorronor.mall.utils

import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.model.HpBannerBean
import com.youth.banner.listener.OnBannerListener

internal class BannerItemClickListener(private val data: HpBannerBean) :
        OnBannerListener {
    override fun OnBannerClick(position: Int) {
        // The position must be a valid index into content, or the lookup throws.
        data.content[position].let {
            JHRoute.route(it.advlink)
        }
    }

}
