/*
 * A stateless singleton item listener: the clicked category entry's own advlink goes to
 * JHRoute.route, and the position is ignored.
 */
package com.dorronor.mall.utils

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.model.HpCategoryBean

internal object CategoryItemClickListener4 : BaseListener<HpCategoryBean.ContentBean> {
    override fun onItemClick(position: Int, bean: HpCategoryBean.ContentBean) {
        JHRoute.route(bean.advlink)
    }
}
