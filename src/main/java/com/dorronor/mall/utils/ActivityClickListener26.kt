/*
 * Each tap on the view sends the title advlink of the HpActivityBean given at construction to
 * JHRoute.route.
 */
package com.dorronor.mall.utils

import android.view.View
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.model.HpActivityBean

internal class ActivityClickListener26(private val data: HpActivityBean) :
    View.OnClickListener {
    override fun onClick(view: View) {
        JHRoute.route(data.title.advlink)
    }

}
