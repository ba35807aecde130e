/*
 * A stateless singleton listener for marquee items: each clicked item's link is handed straight to
 * JHRoute.route.
 */
package com.dorronor.mall.utils

import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.widget.UPMarqueeView

internal object NewsRecommendItemClickListener : UPMarqueeView.OnItemClickListener {
    override fun onItemClick(bean: HpNewsRecommend.NewsInfoBean) {

        JHRoute.route(bean.link)
    }
}
