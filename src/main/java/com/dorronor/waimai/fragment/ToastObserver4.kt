/*
 * Shows each String it observes as a toast through ToastUtil.
 */
package com.dorronor.waimai.fragment

import androidx.lifecycle.Observer
import com.dorronor.mall.ToastUtil

internal object ToastObserver4 : Observer<String> {
    override fun onChanged(t: String?) {
        ToastUtil.show(t!!)
    }

}
